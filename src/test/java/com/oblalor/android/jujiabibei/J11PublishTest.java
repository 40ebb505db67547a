/*
 * Robolectric tests of posting a service request, each driving one form from the home screen to
 * the bookings tab against StubServer, which is started once for the class. Helpers chain the
 * steps: launch() builds home, openFromPublishTab() and clickRow() choose a category row, and
 * next() builds whatever screen was started. pickPlace(), pickArea() and pickCustomTime() fill
 * fields through their own screens and dialogs, verifyPhone() types the code the server issued,
 * and assertBooked() follows the form's last intent into home's onNewIntent. Every test starts
 * with no saved user. The refusal tests assert each rule's toast, the pickers' past-time checks
 * and the server's errors.
 */
package com.oblalor.android.jujiabibei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.activities.SLCityActivity;
import com.oblalor.android.jujiabibei.activities.SLSearchPlaceActivity;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.ui.wheelview.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubs.server.StubServer;

/** J11: posting a service request, the five forms, from the launcher to the bookings tab. */
@RunWith(RobolectricTestRunner.class)
public class J11PublishTest {

    @BeforeClass
    public static void server() throws Exception {
        // One server serves the whole class; each test uses its own phone number, from 13800000011
        // to 13800000031, so a code issued in one test cannot answer another.
        AppDriver.startServer();
    }

    @Before
    public void noUser() {
        // Each test starts with no saved user, so the form asks for a phone and a code; the
        // session test saves its own user after this.
        SLDataCore.clearSLUser();
    }

    @Test
    public void genericFormFromPublishTab() throws Exception {
        Activity home = launch();
        Activity form = openFromPublishTab(home, "其他服务");
        // The generic form builds its fields from a template that loads first; 服务地址 appears once
        // that is done.
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(form, "服务地址") != null, 8000));
        // The address field is filled from the located position before anything is typed.
        assertTrue("located address", text(form, R.id.et_line2_value).length() > 0);
        AppDriver.findText(form, "上门服务").performClick();
        AppDriver.findText(form, "有经验").performClick();
        AppDriver.findText(form, "带工具").performClick();
        // The quotes check that the address survives posting and is listed unchanged.
        setText(form, R.id.et_line2_value, "王府井大街1号\"东门\"");
        form.findViewById(R.id.txt_line3_value).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming the picker untouched takes its default time, which must still fill the field.
        picker.findViewById(R.id.btn_complete).performClick();
        assertTrue(text(form, R.id.txt_line3_value).length() > 0);
        verifyPhone(form, "13800000011");
        form.findViewById(R.id.btn_publish).performClick();
        // This form reports success by toast, where the other forms show a result dialog.
        assertTrue(AppDriver.runUntil(() -> "发布成功了.".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertBooked(home, form, "王府井大街1号\"东门\"");
        // The checked options are listed in the booking, separated by a space.
        assertTrue(AppDriver.screenText(home).contains("有经验 带工具"));
    }

    @Test
    public void cleaningBookedFromAProvidersList() throws Exception {
        Activity home = launch();
        tap(AppDriver.findText(home, "保洁"));
        Activity list = next(home);
        // not one of the two nearest, whom the stand-in would send when no provider is chosen
        String provider = "李红梅";
        ListView rows = findList(list.getWindow().getDecorView());
        // More than two rows are needed so the chosen provider lies beyond the two nearest.
        assertTrue(AppDriver.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2, 8000));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are built from the adapter directly, so a row off screen is found too.
            View row = rows.getAdapter().getView(i, null, rows);
            if (AppDriver.findText(row, provider) != null) {
                row.findViewById(R.id.btn_order).performClick();
            }
        }
        Activity form = next(list);
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(form, "房屋面积") != null, 8000));
        // A form opened from a row's book button names that provider.
        assertEquals(provider, text(form, R.id.txt_name));
        pickPlace(form, R.id.et_line2_value, "朝阳", "朝阳区");
        pickCustomTime(form);
        AppDriver.findText(form, "60-100㎡").performClick();
        setText(form, R.id.et_line6, "带吸尘器");
        form.findViewById(R.id.lay_promise).performClick();
        // The promise opens a dialog whose content is clicked before publishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_content).performClick();
        verifyPhone(form, "13800000012");
        form.findViewById(R.id.btn_publish).performClick();
        // Cancel on the result dialog still moves on to the bookings tab, as assertBooked checks.
        awaitResultDialog().findViewById(R.id.btn_datetime_cancel).performClick();
        // The booking is listed under the chosen provider's name.
        assertBooked(home, form, provider);
    }

    @Test
    public void movingFromPublishTabThroughSubCategory() throws Exception {
        Activity home = launch();
        Activity sub = openFromPublishTab(home, "搬家维修");
        clickRow((ListView) sub.findViewById(R.id.lv_category), "搬家");
        Activity form = next(sub);
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(form, "车型") != null, 8000));
        form.findViewById(R.id.et_line7_value).performClick();
        // Each address field opens the area dialog, and two levels fill it as district and street.
        pickArea("东城区", "王府井");
        form.findViewById(R.id.et_line8_value).performClick();
        pickArea("朝阳区", "望京");
        // The move-out field joins district and street with a hyphen.
        assertEquals("东城区-王府井", text(form, R.id.et_line7_value));
        pickCustomTime(form);
        AppDriver.findText(form, "金杯车").performClick();
        verifyPhone(form, "13800000013");
        form.findViewById(R.id.btn_publish).performClick();
        awaitResultDialog().findViewById(R.id.btn_datetime_cancel).performClick();
        assertBooked(home, form, "东城区-王府井");
    }

    @Test
    public void repairFromTheVerticalHome() throws Exception {
        Activity home = launch();
        tap(AppDriver.findText(home, "家电维修"));
        Activity vertical = next(home);
        vertical.findViewById(R.id.layout_reserve).performClick();
        Activity form = next(vertical);
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(form, "冰箱") != null, 8000));
        pickPlace(form, R.id.et_line2_value, "海淀", "海淀区");
        pickCustomTime(form);
        // Choosing the appliance fills in a default brand, 海尔.
        AppDriver.findText(form, "冰箱").performClick();
        assertEquals("海尔", text(form, R.id.et_brand_value));
        form.findViewById(R.id.et_brand_value).performClick();
        // The brand list sits in a dialog; findList takes the first ListView in it.
        clickRow(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "西门子");
        assertEquals("西门子", text(form, R.id.et_brand_value));
        verifyPhone(form, "13800000014");
        form.findViewById(R.id.btn_publish).performClick();
        awaitResultDialog().findViewById(R.id.btn_datetime_cancel).performClick();
        // The listing joins category, appliance and brand.
        assertBooked(home, form, "家电维修-冰箱 西门子");
    }

    @Test
    public void driverFromPublishTab() throws Exception {
        Activity home = launch();
        Activity sub = openFromPublishTab(home, "汽车服务");
        clickRow((ListView) sub.findViewById(R.id.lv_category), "代驾");
        Activity form = next(sub);
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(form, "司机人数") != null, 8000));
        pickPlace(form, R.id.et_line2_value, "三里", "三里屯");
        form.findViewById(R.id.img_driver_add).performClick();
        // From the initial count one add gives 2; after the field is cleared one add gives 1,
        // since empty is taken as 0.
        assertEquals("2", text(form, R.id.et_driver_value));
        // a cleared count counts as none
        setText(form, R.id.et_driver_value, "");
        form.findViewById(R.id.img_driver_add).performClick();
        assertEquals("1", text(form, R.id.et_driver_value));
        // A second add brings the count back to 2, which the listing shows.
        form.findViewById(R.id.img_driver_add).performClick();
        form.findViewById(R.id.lay_promise).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_content).performClick();
        verifyPhone(form, "13800000015");
        form.findViewById(R.id.btn_publish).performClick();
        awaitResultDialog().findViewById(R.id.btn_datetime_cancel).performClick();
        assertBooked(home, form, "代驾-司机人数:2");
    }

    @Test
    public void formRulesStopThePostWithTheirMessages() throws Exception {
        Activity home = launch();
        Activity sub = openFromPublishTab(home, "搬家维修");
        clickRow((ListView) sub.findViewById(R.id.lv_category), "搬家");
        Activity form = next(sub);
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(form, "车型") != null, 8000));
        // The rules fire in order (phone empty, phone format, code, move-out address, time, remark
        // length), and each refusal is asserted before its field is filled.
        assertRefused(form, "手机不能为空");
        setText(form, R.id.txt_phonenumber, "12812345678");
        // 12812345678 has eleven digits yet fails the format rule, so the check goes beyond
        // length.
        assertRefused(form, "手机格式不正确");
        setText(form, R.id.txt_phonenumber, "13800000021");
        assertRefused(form, "验证不能为空");
        // Any non-empty code passes the local check; the server rejects this one at the end.
        setText(form, R.id.edit_validate_code, "000000");
        assertRefused(form, "请填写搬出地址");
        form.findViewById(R.id.et_line7_value).performClick();
        pickArea("海淀区", "中关村");
        form.findViewById(R.id.et_line8_value).performClick();
        pickArea("海淀区", "五道口");
        // Both address fields are filled, so the next publish stops at the time rule.
        assertEquals("海淀区-五道口", text(form, R.id.et_line8_value));
        assertRefused(form, "请选择搬家时间");
        // the custom dialog keeps a time that has passed from the form
        form.findViewById(R.id.txt_line3_value).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        AppDriver.run(200);
        ((WheelView) picker.findViewById(R.id.wheel_hour)).setCurrentItem(0);
        picker.findViewById(R.id.btn_complete).performClick();
        assertEquals("您需要选择更晚的时间", ShadowToast.getTextOfLatestToast());
        // After the refusal the picker stays open and the field stays empty.
        assertTrue(picker.isShowing() && text(form, R.id.txt_line3_value).isEmpty());
        picker.dismiss();
        pickCustomTime(form);
        // 201 copies of one character, one over the 200 limit.
        setText(form, R.id.et_line6, new String(new char[201]).replace('\0', '楼'));
        assertRefused(form, "备注不能超过200字");
        // An empty remark passes, so the post goes out.
        setText(form, R.id.et_line6, "");
        // now sent: the stand-in checks the code, which it never sent
        form.findViewById(R.id.btn_publish).performClick();
        assertTrue(AppDriver.runUntil(() -> "发布出错了:验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // On the server's error the form stays open, with the code row visible for another try.
        assertTrue(!form.isFinishing() && form.findViewById(R.id.lay_code).getVisibility() == View.VISIBLE);
    }

    @Test
    public void genericFormKeepsItsTemplatesRules() throws Exception {
        Activity home = launch();
        Activity form = openFromPublishTab(home, "其他服务");
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(form, "服务地址") != null, 8000));
        setText(form, R.id.txt_phonenumber, "13800000022");
        setText(form, R.id.edit_validate_code, "000000");
        // The generic form's template makes the service mode required.
        assertRefused(form, "请选择服务方式");
        AppDriver.findText(form, "到店服务").performClick();
        AppDriver.findText(form, "上门服务").performClick();
        // The modes exclude each other: choosing 上门服务 unchecks 到店服务.
        assertTrue(!((CompoundButton) AppDriver.findText(form, "到店服务")).isChecked());
        // Clearing the prefilled address trips the address rule.
        setText(form, R.id.et_line2_value, "");
        assertRefused(form, "请填写服务地址");
        setText(form, R.id.et_line2_value, "东直门");
        assertRefused(form, "请选择服务时间");
        form.findViewById(R.id.txt_line3_value).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Yesterday's date is set in the picker, and a past day must be refused.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btn_complete).performClick();
        assertEquals("您不能选择过去的时间.", ShadowToast.getTextOfLatestToast());
        assertTrue(text(form, R.id.txt_line3_value).isEmpty());
    }

    @Test
    public void refusedSessionAsksForTheCodeAgainThenAVerifiedUserPostsWithout() throws Exception {
        Activity home = launch();
        // A saved user whose token and session the server does not accept.
        SLUser stale = new SLUser();
        stale.loginId = "599999";
        stale.loginName = "用户0031";
        stale.isPhone = "13800000031";
        stale.token = "stale";
        stale.sessionId = "stale";
        SLDataCore.saveSLUser(stale);
        Activity sub = openFromPublishTab(home, "汽车服务");
        clickRow((ListView) sub.findViewById(R.id.lv_category), "代驾");
        Activity form = next(sub);
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(form, "司机人数") != null, 8000));
        // With a user saved, the form hides the phone fields.
        assertEquals(View.GONE, form.findViewById(R.id.lay_phone).getVisibility());
        setText(form, R.id.et_line2_value, "东直门");
        form.findViewById(R.id.btn_publish).performClick();
        // The server refuses the stale session, and the form shows the phone fields again.
        assertTrue(AppDriver.runUntil(() -> "发布出错了:请先验证手机号".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals(View.VISIBLE, form.findViewById(R.id.lay_phone).getVisibility());
        verifyPhone(form, "13800000031");
        form.findViewById(R.id.btn_publish).performClick();
        // Sure on the result dialog also finishes the form.
        awaitResultDialog().findViewById(R.id.btn_datetime_sure).performClick();
        assertTrue(form.isFinishing());
        // verified now: the next form asks for no code and the stand-in takes the session
        clickRow((ListView) sub.findViewById(R.id.lv_category), "代驾");
        Activity again = next(sub);
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(again, "司机人数") != null, 8000));
        assertEquals(View.GONE, again.findViewById(R.id.lay_phone).getVisibility());
        setText(again, R.id.et_line2_value, "五道口");
        again.findViewById(R.id.btn_publish).performClick();
        awaitResultDialog().findViewById(R.id.btn_datetime_cancel).performClick();
        // The verified user's post is listed by its address alone.
        assertBooked(home, again, "五道口");
    }

    // ------------------------------------------------------------------ helpers

    /** Publish is refused with the message, and nothing is sent (no progress dialog). */
    static void assertRefused(Activity form, String message) {
        // Publishing is tried and must stop at the given rule.
        form.findViewById(R.id.btn_publish).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // The latest dialog may come from an earlier step; only a progress dialog would mean a
        // post went out.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && !form.isFinishing());
    }

    /** The home screen, with what it started on its way (the feature tour, the city picker) set aside. */
    static Activity launch() throws Exception {
        Activity home = AppDriver.launch();
        // Clearing what the launch started makes next() see only the screens the test starts.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Clicks a text as a finger would: the first view from it upwards that takes clicks. */
    static void tap(View v) {
        // The text view often has no listener; the row or button around it does, so the walk goes
        // up until one is found.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the address field, types a keyword in SLSearchPlaceActivity and takes the place of that name. */
    static void pickPlace(Activity form, int field, String keyword, String name) throws Exception {
        form.findViewById(field).performClick();
        // The address field starts the search screen for a result; the request is taken so that
        // screen can be built by hand.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SLSearchPlaceActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SLSearchPlaceActivity.class, request.intent).setup().get();
        setText(search, R.id.search_edit, keyword);
        ListView places = (ListView) search.findViewById(android.R.id.list);
        // Results are awaited before the name is looked up; more than one row is required.
        AppDriver.runUntil(() -> places.getAdapter().getCount() > 1, 5000);
        clickRow(places, name);
        assertTrue(search.isFinishing());
        // The two activities are built separately, so the search's result code and intent are
        // handed to the form by hand.
        shadowOf(form).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(name, text(form, field));
    }

    /** Turns the custom dialog's wheels to the day after tomorrow, 09:30, and confirms: the form shows that time. */
    static void pickCustomTime(Activity form) throws Exception {
        form.findViewById(R.id.txt_line3_value).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // A short run before the wheels are turned.
        AppDriver.run(200);
        ((WheelView) picker.findViewById(R.id.wheel_date)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.wheel_hour)).setCurrentItem(9);
        ((WheelView) picker.findViewById(R.id.wheel_minute)).setCurrentItem(1);
        picker.findViewById(R.id.btn_complete).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        // Date item 2 is the day after tomorrow, hour item 9 is 09 and minute item 1 is 30; the
        // expected text rebuilds that from today, so the 10th gives the 12th at 09:30.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:30", text(form, R.id.txt_line3_value));
    }

    /** Picks a district, then one of its streets, in the area dialog shown. */
    static void pickArea(String district, String street) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        // The same ListView shows the district's streets after this click, so the street is looked
        // for in it.
        clickRow(list, district);
        clickRow(list, street);
        // Picking the street closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    static ListView findList(View v) {
        // Depth-first search that returns the first ListView found, or null if there is none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog awaitResultDialog() throws Exception {
        // The result dialog is recognised by its cancel button; any other latest dialog, such as a
        // progress dialog, keeps the wait going.
        assertTrue(AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_cancel) != null
                && ShadowDialog.getLatestDialog().isShowing(), 8000));
        return ShadowDialog.getLatestDialog();
    }

    static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Asks the stand-in for a code as the form does, then types the code it sent. */
    static void verifyPhone(Activity form, String phone) throws Exception {
        setText(form, R.id.txt_phonenumber, phone);
        form.findViewById(R.id.btn_validate_or_retry).performClick();
        // The server records the code it sent for this number; the wait ends once one exists.
        assertTrue(AppDriver.runUntil(() -> StubServer.codeFor(phone) != null, 8000));
        setText(form, R.id.edit_validate_code, StubServer.codeFor(phone));
    }

    /** The form went on to the bookings tab of the home screen, which lists the new request. */
    static void assertBooked(Activity home, Activity form, String text) throws Exception {
        Intent tab = shadowOf(form).getNextStartedActivity();
        // Tab index 3 is the bookings tab; -1 means the extra is missing.
        assertEquals(3, tab.getIntExtra("current_item", -1));
        assertTrue(form.isFinishing());
        // home is already built, so the tab intent is delivered to it through onNewIntent by
        // reflection rather than by building a new activity.
        ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ClassParameter.from(Intent.class, tab));
        boolean listed = AppDriver.runUntil(() -> AppDriver.screenText(home).contains(text), 8000);
        // The screen text is the failure message, showing what was listed instead.
        assertTrue(AppDriver.screenText(home), listed);
    }

    static Activity openFromPublishTab(Activity home, String category) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.lv_category);
        clickRow(list, category);
        return next(home);
    }

    static void clickRow(ListView list, String text) throws Exception {
        // Waits up to 5 seconds for rows; with none, the loop is skipped and the error below is
        // thrown.
        AppDriver.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.findText(row, text) != null) {
                // performItemClick calls the list's item listener with the row's position and id,
                // as a touch would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Builds the next screen started from an activity; the home screen's own city picker is passed over. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws Exception {
        Intent intent;
        do {
            // Started intents are queued; the city picker that home starts is skipped until
            // another screen is found, and an empty queue fails the test.
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("nothing started from " + from, intent);
        } while (intent.getComponent().getClassName().equals(SLCityActivity.class.getName()));
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // A short run lets the new screen's first posted work happen before it is used.
        AppDriver.run(300);
        return a;
    }
}
