/*
 * Robolectric tests of the provider detail screen, driven through the app's own UI. Each test
 * opens the nanny list from home, clicks a provider row and uses the screen that click started.
 * detail() and comments() read the detail fragment's private fields (mEmployeeData, mAdapter)
 * through the shared step helpers, so the tests wait on loaded data rather than fixed delays. The
 * tests cover the shown data and tab counts, the chain from shop to staff list to map, surviving
 * recreation and a pause during loading, the photo viewer's zoom, tap and paging, and comment
 * paging per tab.
 */
package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J05J09Steps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.oblalor.android.jujiabibei.activities.SLFragmentActivity;
import com.oblalor.android.jujiabibei.activities.SLImageViewerActivity;
import com.oblalor.android.jujiabibei.activities.SLMapActivity;
import com.oblalor.android.jujiabibei.model.SLEmployeeComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J6 Provider detail: data, service items, photos in the image viewer, comments by tab and page, the shop. */
@RunWith(RobolectricTestRunner.class)
public class J06DetailTest {

    /** The detail screen of a provider of the nanny list, with its first page of comments. */
    static Activity detail(String name) throws Exception {
        // The provider is reached through the nanny list, so name must be one of that list's rows.
        Activity list = openSub(home(), "家政服务", "保姆");
        awaitList(list);
        row(list, name).performClick();
        Activity detail = started(HOST);
        // Both the comments and the provider data must be in, since either response can land
        // first; the runUntil result is not checked, so a timeout surfaces in the callers'
        // assertions.
        AppDriver.runUntil(() -> comments(detail).size() > 0 && field(fragment(detail), "mEmployeeData") != null, 8000);
        // A short further run lets work posted after the data arrives take effect before callers
        // read the screen.
        AppDriver.run(300);
        return detail;
    }

    /** The comment types of the rows the detail screen shows. */
    static List<Integer> comments(Activity detail) throws Exception {
        // mAdapter holds SLEmployeeComment items, and the cast below relies on that.
        Adapter adapter = (Adapter) field(fragment(detail), "mAdapter");
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only each row's commentType is kept, so tab filtering can be compared by type: two
            // good rows read [1, 1] and one bad row reads [3].
            types.add(((SLEmployeeComment) adapter.getItem(i)).commentType);
        }
        return types;
    }

    static float scale(ImageView photo) {
        // getValues fills the 3x3 matrix row by row; MSCALE_X, the horizontal scale, serves as the
        // photo's zoom.
        float[] m = new float[9];
        photo.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    static void tap(View v, long at) {
        // Down and up at one point 30 ms apart make a short tap; the caller passes the event time
        // so two taps can be spaced as a double tap.
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void detailShowsDataCommentsTheShopStaffAndAddress() throws Exception {
        Activity detail = detail("王秀兰");
        // Each text is also the assertion message, so a failure names the text that is missing.
        for (String text : new String[] {"13800001001", "住家保姆", "4500元/月", "所在店铺", "好评(2)", "中评(1)", "差评(0)"}) {
            assertNotNull(text, AppDriver.findText(detail, text));
        }
        // Three rows match the tab counts of 2 good, 1 neutral and 0 bad.
        assertEquals(3, comments(detail).size());

        // The person's shop, its staff, its address on the map.
        detail.findViewById(R.id.lay_company_info).performClick();
        Activity shop = started(HOST);
        // The shop page counts as loaded once its staff count, 1人, is drawn.
        AppDriver.runUntil(() -> AppDriver.findText(shop, "1人") != null, 8000);
        shop.findViewById(R.id.lay_employee_list).performClick();
        Activity staff = started(HOST);
        awaitList(staff);
        assertEquals(asList("王秀兰"), names(staff));
        shop.findViewById(R.id.lay_company_address).performClick();
        MapView map = (MapView) started(SLMapActivity.class.getName()).findViewById(R.id.bmapView);
        // One child only: the shop's marker, whose text is the shop's name.
        assertEquals(1, map.getChildCount());
        assertEquals("洁美家政", ((TextView) map.getChildAt(0)).getText().toString());
    }

    @Test
    public void aDetailMadeAnewKeepsItsComments() throws Exception {
        Activity list = openSub(home(), "家政服务", "保姆");
        awaitList(list);
        row(list, "王秀兰").performClick();
        // The activity is built by hand from the started intent, so the test holds its controller
        // and can recreate, pause and resume it.
        ActivityController<SLFragmentActivity> detail = Robolectric.buildActivity(SLFragmentActivity.class, startedIntent(HOST)).setup();
        AppDriver.runUntil(() -> comments(detail.get()).size() == 3, 8000);
        // turned: the kept fragment shows its comments once more, not twice
        detail.recreate();
        // After recreate, detail.get() returns the new activity, so comments() reads what that
        // instance shows.
        AppDriver.run(1000);
        assertEquals(3, comments(detail.get()).size());
        // left at once while the good comments load: they show on return
        AppDriver.findText(detail.get(), "好评(2)").performClick();
        // The activity is stopped before the good-comment response is applied, and time passes
        // while it is stopped so the response arrives in that state.
        detail.pause().stop();
        AppDriver.run(1000);
        detail.restart().resume();
        AppDriver.run(500);
        // Only the two type-1 rows remain: the filtered page replaced the three mixed rows.
        assertEquals(asList(1, 1), comments(detail.get()));
    }

    @Test
    public void photoStripOpensTheViewerThatZoomsTogglesAndPages() throws Exception {
        Activity detail = detail("王秀兰");
        // The horizontal list wraps its photos in one container; two children mean two photos, and
        // clicking the second opens the viewer at 2/2.
        ViewGroup strip = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.hlist)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).performClick();
        Activity viewer = started(SLImageViewerActivity.class.getName());
        View root = viewer.getWindow().getDecorView();
        assertEquals("2/2", text(root, R.id.txt_pager));

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        ImageView photo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays out neighbouring pages beside the current one; the current page is
            // the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                photo = (ImageView) pager.getChildAt(i).findViewById(R.id.imageview);
            }
        }
        ImageView shown = photo;
        // The placeholder's width tells a photo that is still loading from the loaded one, so the
        // wait ends only once the real image is set.
        int placeholder = viewer.getResources().getDrawable(R.drawable.sl_pic_dianpu).getIntrinsicWidth();
        AppDriver.runUntil(() -> shown.getWidth() > 0 && shown.getDrawable() != null
                && shown.getDrawable().getIntrinsicWidth() != placeholder, 8000);
        // A double tap zooms in 2.5 times; a single tap hides the title bar.
        float fitted = scale(photo);
        // Both taps share one clock base and lie 100 ms apart, inside the double-tap timeout.
        long t = SystemClock.uptimeMillis();
        tap(photo, t);
        tap(photo, t + 100);
        // The ratio to the fitted scale is checked rather than the absolute scale, which depends
        // on photo and view size; for example, fitted 0.4 must become 1.0.
        assertEquals(2.5f, scale(photo) / fitted, 0.01f);
        AppDriver.run(500);
        // The bar is still visible: the double tap did not also count as a single tap.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.sl_actionbar).getVisibility());
        tap(photo, SystemClock.uptimeMillis());
        // A single tap is confirmed only after the double-tap timeout passes with no second tap,
        // so the run waits past it.
        AppDriver.run(ViewConfiguration.getDoubleTapTimeout() + 300);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.sl_actionbar).getVisibility());

        pager.setCurrentItem(0);
        AppDriver.run(300);
        assertEquals("1/2", text(root, R.id.txt_pager));
    }

    @Test
    public void commentPagesFollowTheTabAndStopAtTheTotal() throws Exception {
        // 郑桂香 has 12 comments: 9 good, 2 neutral, 1 bad; a page holds 10.
        Activity detail = detail("郑桂香");
        // The first page holds 10 of the 12 comments.
        assertEquals(10, comments(detail).size());
        // The footer loads the next page until all 12 are in, then asks for no more.
        ListView list = (ListView) detail.findViewById(R.id.lv_employee_detail);
        // Scrolled far past the end so the footer, mLoadingLayout, is on screen before it is
        // clicked.
        scroll(list, 10000);
        ((View) field(fragment(detail), "mLoadingLayout")).performClick();
        AppDriver.runUntil(() -> comments(detail).size() == 12, 8000);
        scroll(list, 10000);
        ((View) field(fragment(detail), "mLoadingLayout")).performClick();
        assertEquals(12, comments(detail).size());
        // mCurr stays at 2 after two pages, because the second footer click fetched nothing once
        // 12 of 12 were in.
        assertEquals(2, field(fragment(detail), "mCurr"));
        assertNotNull(AppDriver.findText(detail, "无更多内容"));

        // Switched to "good", then at once to "bad": the late page of good comments is dropped.
        scroll(list, -10000);
        AppDriver.findText(detail, "好评(9)").performClick();
        AppDriver.findText(detail, "差评(1)").performClick();
        // The bad tab has a single type-3 row, and the wait ends as soon as it shows.
        AppDriver.runUntil(() -> comments(detail).equals(asList(3)), 8000);
        // A further second gives the late good-comment page time to arrive; the list must still
        // hold only the bad row.
        AppDriver.run(1000);
        assertEquals(asList(3), comments(detail));
    }
}
