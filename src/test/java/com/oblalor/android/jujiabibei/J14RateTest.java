/*
 * Robolectric tests of rating a provider in the evaluation dialog. The first test rates from a
 * call-log row, then checks the saved rating in three places: the row's label, the comments
 * fetched through SLServiceClient, and the list on the provider's detail screen. The second feeds
 * a series of free texts to a bad rating and checks which are refused with a toast and which are
 * stored. Both reach the dialog through item and tabOf, and read stored comments back through
 * comments.
 */
package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J12J18Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblalor.android.jujiabibei.activities.SLEvalDialog;
import com.oblalor.android.jujiabibei.fragment.SLEmployeeDetailFragment;
import com.oblalor.android.jujiabibei.fragment.SLHomeDialLogFragment;
import com.oblalor.android.jujiabibei.model.SLBooking;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEmployeeComment;
import com.oblalor.android.jujiabibei.model.SLEvalBean;
import com.oblalor.android.jujiabibei.service.SLServiceClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: rating a provider. */
@RunWith(RobolectricTestRunner.class)
public class J14RateTest {

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    @Test
    public void aRatingFromTheCallLogIsSavedListedAndShownOnTheRow() throws Exception {
        Activity home = AppDriver.launch();
        login(home, "13712345678");
        // One dialled provider (id 1001, puid p1001) gives the call log the single row that the
        // test waits for and rates; the same id and puid are used afterwards to fetch its
        // comments.
        dial("王秀兰", "13800001001", "1001", "u1001", "p1001");
        tab(home, 2);
        View log = page(home, SLHomeDialLogFragment.class);
        AppDriver.runUntil(() -> rows(log).size() == 1, 5000);
        rows(log).get(0).findViewById(R.id.btn_eval).performClick();
        Dialog eval = ShadowDialog.getLatestDialog();
        // The dialog opens on the good tab, whose first item reads 准时守约, while the middle tab's
        // first item reads 服务一般, so a tab switch shows in the items.
        assertEquals("准时守约", item(eval, 0).getText());
        tabOf(eval, "中评");
        assertEquals("服务一般", item(eval, 0).getText());
        tabOf(eval, "差评");
        ((EditText) ((LinearLayout) eval.findViewById(R.id.lay_check)).getChildAt(0)).setText("  太差了  ");
        eval.findViewById(R.id.btn_datetime_sure).performClick();
        assertEquals("防止恶意差评，内容最少5个字", ShadowToast.getTextOfLatestToast());
        tabOf(eval, "好评");
        // The rating stored below has content 服务专业, so that is what checking the second good item
        // is expected to send.
        item(eval, 1).setChecked(true);
        eval.findViewById(R.id.btn_datetime_sure).performClick();
        tabOf(eval, "差评"); // while the rating is on its way: the level sent is the one shown
        // The label turns to 已好评 only once the reply has come; the assert after the wait fails the
        // test if the wait ran out instead.
        AppDriver.runUntil(() -> "已好评".equals(text(rows(log).get(0), R.id.btn_eval)), 8000);
        assertEquals("已好评", text(rows(log).get(0), R.id.btn_eval));

        // the provider's comments list it, fetched as the app fetches them, and on its detail screen
        JSONObject listed = comments("1001", "p1001", 1).getJSONObject(0);
        assertEquals("服务专业 137****5678", listed.getString("content") + " " + listed.getString("phone"));
        tapRow(log, 0);
        // The intent started for SLEmployeeDetailFragment is opened as an activity, and the first
        // ListView in its window holds the provider's comments.
        ListView list = find(open(next(home, SLEmployeeDetailFragment.class.getName())).getWindow().getDecorView(), ListView.class);
        // The list fills after the screen opens, so each poll scans every item for an
        // SLEmployeeComment with the rated content; items of other types fail the instanceof check
        // and are skipped.
        assertTrue(AppDriver.runUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object c = list.getItemAtPosition(i);
                if (c instanceof SLEmployeeComment && "服务专业".equals(((SLEmployeeComment) c).content)) {
                    return true;
                }
            }
            return false;
        }, 8000));
    }

    /** Free text counts after trimming and must be 5 to 1000 characters long. */
    @Test
    public void freeTextMustBeFiveToAThousandCharacters() throws Exception {
        Activity home = AppDriver.launch();
        login(home, "13712345679");
        // The dialog is built directly with a hand-made bean (sub category 2, provider 1002/p1002)
        // rather than opened from a row, so no login call log is needed.
        SLEvalDialog eval = new SLEvalDialog(home);
        SLEvalBean bean = new SLEvalBean();
        bean.slBooking = new SLBooking();
        bean.slBooking.subCategoryId = "2";
        bean.slEmployee = new SLEmployee();
        bean.slEmployee.id = "1002";
        bean.slEmployee.puid = "p1002";
        eval.setSlEvalBean(bean);
        // A run of 1000 'a' characters: the new char array is all '\0', and replace turns each of
        // them into 'a'.
        String thousand = new String(new char[1000]).replace('\0', 'a');
        // Trimmed lengths of the cases are 0, 0, 3, 4, 1001, 5 and 1000, so only the last two lie
        // in 5 to 1000 and should be accepted.
        for (String text : new String[] {"", "     ", "  好差劲 ", "四个字的", thousand + "a", " 五个字的话 ", thousand}) {
            // An accepted rating closes the dialog, so it is shown again, and item waits for its
            // items, before the next case; a refused one stays open.
            if (!eval.isShowing()) {
                eval.show();
                item(eval, 0);
            }
            tabOf(eval, "差评");
            ((EditText) ((LinearLayout) eval.findViewById(R.id.lay_check)).getChildAt(0)).setText(text);
            // Resetting first means that a non-null latest toast can only come from this click.
            ShadowToast.reset();
            eval.findViewById(R.id.btn_datetime_sure).performClick();
            boolean refused = ShadowToast.getTextOfLatestToast() != null;
            // Refusal must match the trimmed-length rule exactly; the raw text is the assert
            // message, so a failure names its case.
            assertEquals(text, text.trim().length() < 5 || text.trim().length() > 1000, refused);
            // A refused case waits 0 because the dialog stays open; an accepted one waits for the
            // dialog to close after the reply.
            AppDriver.runUntil(() -> !eval.isShowing(), refused ? 0 : 8000);
        }
        // Type 3 lists the bad ratings of p1002: exactly the two accepted texts, newest first and
        // stored trimmed, so the thousand-character text submitted last comes first.
        JSONArray listed = comments("1002", "p1002", 3);
        assertEquals(2, listed.length());
        assertEquals(thousand, listed.getJSONObject(0).getString("content"));
        assertEquals("五个字的话", listed.getJSONObject(1).getString("content"));
    }

    /** Item i of the tab shown, once the comment items have come. */
    static CompoundButton item(Dialog eval, int i) throws Exception {
        LinearLayout items = (LinearLayout) eval.findViewById(R.id.lay_check);
        // The items arrive after the dialog opens, so this waits until index i exists;
        // J15BookingsTest also calls this method, which is why it is not private.
        AppDriver.runUntil(() -> items.getChildCount() > i, 8000);
        return (CompoundButton) items.getChildAt(i);
    }

    private static void tabOf(Dialog dialog, String title) throws Exception {
        // Tabs are found by their title text anywhere in the dialog's window; the short run after
        // the click lets the switch take effect before the caller reads items.
        AppDriver.findText(dialog.getWindow().getDecorView(), title).performClick();
        AppDriver.run(100);
    }

    private static JSONArray comments(String employeeId, String puid, int type) throws Exception {
        // Asks the way the app does, for page 0 of 10 of the given comment type; the call yields
        // the raw JSON body, and the comments sit under data.commentList.
        String body = call(l -> SLServiceClient.getInstance().getCommentsByEmpolyee(app(), l, employeeId, type, 0, 10, "1", puid));
        return new JSONObject(body).getJSONObject("data").getJSONArray("commentList");
    }
}
