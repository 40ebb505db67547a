/*
 * Robolectric tests of the home screen's third tab, the call log, driven through the shared step
 * helpers. The first test makes three calls through the same dial path the list of cleaners uses,
 * with one caller twice, then checks grouping with counts, newest-first order, redialing, opening
 * the detail and rate screens, deleting in edit mode, and the first-visit tip. The second test
 * taps the log's title, reads the install-shortcut broadcast, and follows the shortcut's intent
 * until the home pager is on item 2.
 */
package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J12J18Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.oblalor.android.jujiabibei.activities.SLHomeActivity;
import com.oblalor.android.jujiabibei.activities.ShortcutActivity;
import com.oblalor.android.jujiabibei.fragment.SLEmployeeDetailFragment;
import com.oblalor.android.jujiabibei.fragment.SLHomeDialLogFragment;
import com.oblalor.android.jujiabibei.fragment.SLValidateFragment;
import com.oblalor.android.jujiabibei.model.SLEmployee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** J12: the recent calls of tab 2, and J17: its shortcut. */
@RunWith(RobolectricTestRunner.class)
public class J12CallLogTest {

    @Test
    public void listsCallsNewestFirstRedialsOpensRatesAndDeletes() throws Exception {
        // Starts a new process and stub server so the log, the tip flag and the server's contact
        // list all begin empty whatever an earlier test left.
        fresh();
        Activity home = AppDriver.launch();
        dial("王秀兰", "13800001001", "1001", "u1001", "p1001");
        dial("李红梅", "13800001002", "1002", "u1002", "p1002");
        // Repeats the first caller, so the log must group by caller: two rows, with the repeated
        // caller's newest call putting that caller first at count 2.
        dial("王秀兰", "13800001001", "1001", "u1001", "p1001");
        tab(home, 2);
        assertEquals("first-visit tip", View.VISIBLE, home.findViewById(R.id.img_splash).getVisibility());
        View log = page(home, SLHomeDialLogFragment.class);
        // Rows load asynchronously, so this polls for up to 5000 ms rather than asserting at once.
        AppDriver.runUntil(() -> rows(log).size() == 2, 5000);
        // Receiver and label are joined, so the label alone carries the call count in parentheses.
        assertEquals("王秀兰(2)", text(rows(log).get(0), R.id.txt_calllog_receiver) + text(rows(log).get(0), R.id.txt_calllog_label));
        assertEquals("李红梅(1)", text(rows(log).get(1), R.id.txt_calllog_receiver) + text(rows(log).get(1), R.id.txt_calllog_label));

        // re-dial: the count goes up, the call starts, the stand-in gets the provider's ids
        rows(log).get(1).findViewById(R.id.btn_dial).performClick();
        // Redial only shows a confirm dialog; nothing happens until its sure button is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Noting the size lets the record this redial adds be read at index before.
        int before = StubServer.contacts().size();
        confirm.findViewById(R.id.btn_datetime_sure).performClick();
        // Waits for both effects: the label rising from (1) to (2) and a new contact record
        // reaching the server.
        AppDriver.runUntil(() -> "(2)".equals(text(rows(log).get(1), R.id.txt_calllog_label)) && StubServer.contacts().size() > before, 8000);
        assertEquals("(2)", text(rows(log).get(1), R.id.txt_calllog_label));
        // next drains started activities until one whose action is ACTION_CALL, whose data is the
        // tel: URI of row 1's number.
        assertEquals("tel:13800001002", next(home, Intent.ACTION_CALL).getDataString());
        Map<String, Object> c = StubServer.contacts().get(before);
        // Expects the ids that dial was given for this caller, and the category "2" that dial
        // always passes.
        assertEquals("1002 u1002 p1002 2 13800001002", c.get("employeeId") + " " + c.get("employeeUserId") + " "
                + c.get("puid") + " " + c.get("livesCategoryId") + " " + c.get("employeePhone"));

        // Goes through performItemClick so the list's item listener runs; clicking the row view
        // would not reach it.
        tapRow(log, 0);
        Intent detail = next(home, SLEmployeeDetailFragment.class.getName());
        assertEquals("p1001", ((SLEmployee) detail.getSerializableExtra("employee")).puid);

        // 'rate' asks to verify the phone first
        rows(log).get(0).findViewById(R.id.btn_eval).performClick();
        // Rating is started for a result and routes to phone verification, since this fresh run
        // has no verified user.
        assertEquals(SLValidateFragment.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("fragment_class"));

        // edit mode: the dial button deletes its row
        log.findViewById(R.id.txt_title_right).performClick();
        // Toggles edit mode and gives the list 300 ms to redraw its buttons.
        AppDriver.run(300);
        assertEquals("删除", text(rows(log).get(1), R.id.btn_dial));
        rows(log).get(1).findViewById(R.id.btn_dial).performClick();
        AppDriver.runUntil(() -> rows(log).size() == 1, 5000);
        assertEquals("王秀兰", text(rows(log).get(0), R.id.txt_calllog_receiver));

        // Leaving tab 2 and coming back checks that the tip stays hidden after the first visit.
        tab(home, 0);
        tab(home, 2);
        assertNotEquals("the tip shows once", View.VISIBLE, home.findViewById(R.id.img_splash).getVisibility());
    }

    @Test
    public void theDialerTitleInstallsAShortcutThatOpensTheAppOnTab2() throws Exception {
        fresh();
        Activity home = AppDriver.launch();
        tab(home, 2);
        page(home, SLHomeDialLogFragment.class).findViewById(R.id.lay_center_text_container).performClick();
        // The last broadcast sent is taken as the install request from the tap.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT 常用电话",
                install.getAction() + " " + install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortcutActivity.class.getName(), shortcut.getComponent().getClassName());
        // Builds ShortcutActivity from the shortcut intent, then builds the home activity it
        // started.
        View again = open(next(open(shortcut), SLHomeActivity.class.getName())).getWindow().getDecorView();
        // The pager may appear and settle late, so both conditions are polled for up to 8000 ms.
        AppDriver.runUntil(() -> find(again, ViewPager.class) != null && find(again, ViewPager.class).getCurrentItem() == 2, 8000);
        assertEquals(2, find(again, ViewPager.class).getCurrentItem());
    }
}
