/*
 * Robolectric tests of notices. The launched app starts SLNoticeService, and fetch() runs it by
 * hand. The first test follows the notices to the tab badge and to the notice list, where rows are
 * opened, marked read and deleted. The second checks that each notice is handed out once, that
 * only the last ten are kept, and that in the background a notification opens the app on its
 * notice. The service built by fetch is kept in a field so tearDown can destroy it after each
 * test.
 */
package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J12J18Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.activities.SLHomeActivity;
import com.oblalor.android.jujiabibei.activities.SLWebViewActivity;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.fragment.SLEmployeeDetailFragment;
import com.oblalor.android.jujiabibei.fragment.SLEmployeesFragment;
import com.oblalor.android.jujiabibei.fragment.SLHomeBookingFragment;
import com.oblalor.android.jujiabibei.fragment.SLNoticeFragment;
import com.oblalor.android.jujiabibei.fragment.SLPublishDaijiaFragment;
import com.oblalor.android.jujiabibei.fragment.SLVerContentFragment;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLNoticeMessage;
import com.oblalor.android.jujiabibei.service.SLNoticeService;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.viewpagerindicator.SLHomeTabPageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J16: notices fetched by SLNoticeService, and the notice list. */
@RunWith(RobolectricTestRunner.class)
public class J16NoticesTest {

    /**
     * Set by fetch(); it stays null when a test never fetched, hence the null check in tearDown.
     */
    private ServiceController<SLNoticeService> service;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void noticesShowAsABadgeAndTheListMarksReadDeletesAndOpensEachKind() throws Exception {
        Activity home = AppDriver.launch();
        fetch();
        // Child 3 of the tab indicator is the bookings tab, and its second child is the unread
        // badge, expected to show 6.
        ViewGroup tab3 = (ViewGroup) find(home.getWindow().getDecorView(), SLHomeTabPageIndicator.class).getChildAt(3);
        AppDriver.runUntil(() -> tab3.getChildAt(1).getVisibility() == View.VISIBLE, 8000);
        assertEquals("6", ((TextView) tab3.getChildAt(1)).getText().toString());

        tab(home, 3);
        // The left title button of the bookings page opens the notice list as its own activity.
        page(home, SLHomeBookingFragment.class).findViewById(R.id.lay_title_left_btn).performClick();
        Activity notices = open(next(home, SLNoticeFragment.class.getName()));
        ListView list = find(notices.getWindow().getDecorView(), ListView.class);
        AppDriver.runUntil(() -> list.getCount() == 6, 5000);
        // newest first; a tap marks the notice read and opens the screen of its kind
        String[] opens = {SLWebViewActivity.class.getName(), SLPublishDaijiaFragment.class.getName(),
                SLVerContentFragment.class.getName(), SLEmployeeDetailFragment.class.getName(),
                SLEmployeesFragment.class.getName(), SLHomeActivity.class.getName()};
        for (int i = 0; i < opens.length; i++) {
            // row() scrolls the item into view first, since only visible rows have child views.
            row(list, i).findViewById(R.id.lay_notice).performClick();
            AppDriver.run(200);
            // next(notices, name) must find a started intent for this row's screen; the class name
            // serves as the message if it does not.
            assertNotNull(opens[i], next(notices, opens[i]));
            assertEquals(5 - i, SLDataCore.getInstance().getNoticeBean().getCount());
        }
        assertEquals(1, ((SLNoticeMessage) SLDataCore.getNoticeMessages().mDataList.get(5)).unread);

        // The right title button puts the list into edit mode, which gives rows their delete
        // button.
        notices.findViewById(R.id.txt_title_right).performClick();
        AppDriver.run(200);
        // Deleting the newest row and confirming leaves five rows with 酒后代驾 on top, and five
        // stored messages.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick();
        AppDriver.runUntil(() -> list.getCount() == 5, 5000);
        assertEquals("酒后代驾", ((TextView) row(list, 0).findViewById(R.id.txt_msg_title)).getText().toString());
        assertEquals(5, SLDataCore.getNoticeMessages().mDataList.size());
    }

    /** Each notice comes once; the last ten are kept; in the background a notification opens the app on it. */
    @Test
    public void noticesComeOnceTheLastTenAreKeptAndANotificationOpensTheApp() throws Exception {
        Activity home = AppDriver.launch();
        // Eight saved notices, old1 to old8; with the six fetched ones that makes 14, and keeping
        // the last ten drops old1 to old4, so the kept list starts at old5 and ends at 9006.
        SLData<SLNoticeMessage> old = new SLData<SLNoticeMessage>();
        old.mDataList = new ArrayList<SLNoticeMessage>();
        for (int i = 1; i <= 8; i++) {
            old.mDataList.add(new SLNoticeMessage());
            old.mDataList.get(i - 1).id = "old" + i;
        }
        SLDataCore.saveNoticeMessages(old);
        // The app's only process is reported as cached, so the service finds the app in the
        // background, the case in which a notification is expected.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                home.getPackageName(), 1, new String[] {home.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        fetch();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.runUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 8000);
        List<SLNoticeMessage> kept = SLDataCore.getNoticeMessages().mDataList;
        assertEquals("10 old5 9006", kept.size() + " " + kept.get(0).id + " " + kept.get(9).id);
        // the service's next fetch, the same request from the same device, gets none of them again
        String again = call(l -> SLServiceClient.getInstance().getOperationNotice(app(), l));
        assertTrue(again, again.contains("\"data\":[]"));

        // The notification's content intent is a PendingIntent; its saved intent carries notice
        // 9001 as the serializable notice extra.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("9001", ((SLNoticeMessage) tap.getSerializableExtra("notice")).id);
        Activity opened = open(tap);
        // Opening that intent must reach the home screen, recognised by its 首页 tab text.
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(opened, "首页") != null, 8000));
    }

    /** Runs the service that the launcher started. */
    private void fetch() {
        // Robolectric records services started during the launch. The one taken here must be
        // SLNoticeService with the REFRESH action; it is then created and given one start command
        // with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SLNoticeService.REFRESH + " " + SLNoticeService.class.getName(),
                started.getAction() + " " + started.getComponent().getClassName());
        service = Robolectric.buildService(SLNoticeService.class, started).create().startCommand(0, 1);
    }

    private static View row(ListView list, int i) throws Exception {
        // setSelection scrolls row i into view, and getChildAt counts from the first visible row,
        // hence the subtraction: row 5 with first visible row 2 is child 3.
        list.setSelection(i);
        AppDriver.run(200);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }
}
