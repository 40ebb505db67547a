/*
 * Robolectric tests of the bookings tab and the about screen. They cover posting a request through
 * SLServiceClient and listing it with its orders, then calling and rating an order. They also
 * cover losing the session when the token is replaced or the session lifetime is zero, and logging
 * out from about. The lifetime comes from the system property sl.server.sessionSeconds, which one
 * test sets and tearDown clears; each test calls fresh() itself before launching.
 */
package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J12J18Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.fragment.SLAboutFragment;
import com.oblalor.android.jujiabibei.fragment.SLEmployeeDetailFragment;
import com.oblalor.android.jujiabibei.fragment.SLHomeBookingFragment;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.service.SLServiceClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

/** J15: my bookings on tab 3, and J18: about and log out. */
@RunWith(RobolectricTestRunner.class)
public class J15BookingsTest {

    @After
    public void tearDown() {
        // Cleared after every test so that a lifetime set for one case does not carry into later
        // tests of the run.
        System.clearProperty("sl.server.sessionSeconds");
    }

    @Test
    public void listsPostedRequestsWithOrdersToCallRateAndOpen() throws Exception {
        fresh();
        Activity home = AppDriver.launch();
        login(home, "13512345678");
        View booking = page(home, SLHomeBookingFragment.class);
        // a request posted as the cleaning form posts it (J11)
        Map<String, String> p = new HashMap<String, String>();
        p.put("loginId", SLDataCore.getSLUser().loginId);
        p.put("cityId", "12");
        p.put("livesCategoryId", "2");
        p.put("latlng", "39.915,116.404");
        p.put("address", "东城区王府井大街1号");
        p.put("houseArea", "2");
        // The request goes straight through the service client with the cleaning form's fields;
        // status 0 in the body means it was accepted.
        assertTrue(call(l -> SLServiceClient.getInstance().issueCreateNeedsPost(app(), l, p)).contains("\"status\":0"));

        // The title button refreshes the list so the new request shows; category 2 with houseArea
        // 2 is expected to read 保洁-60-100㎡.
        booking.findViewById(R.id.btn_title_right).performClick();
        AppDriver.runUntil(() -> rows(booking).size() == 1, 8000);
        assertEquals("保洁-60-100㎡", text(rows(booking).get(0), R.id.txt_sub_category));
        assertEquals("东城区王府井大街1号", text(rows(booking).get(0), R.id.txt_service_address));
        // A request that names no provider is expected to come back with two orders.
        assertEquals(2, orders(booking).getChildCount());
        String name = text(orders(booking).getChildAt(0), R.id.txt_name);

        // Counting the contacts first lets the wait below detect the one record that the dial
        // adds, which then sits at index contacts.
        int contacts = StubServer.contacts().size();
        orders(booking).getChildAt(0).findViewById(R.id.btn_booking_dial).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's txt_content holds the number to be dialled; both the call intent's
        // tel: URI and the recorded employeePhone must equal it.
        String phone = text(confirm.findViewById(R.id.txt_content), R.id.txt_content);
        confirm.findViewById(R.id.btn_datetime_sure).performClick();
        AppDriver.runUntil(() -> StubServer.contacts().size() > contacts, 8000);
        assertEquals("tel:" + phone, next(home, Intent.ACTION_CALL).getDataString());
        assertEquals(phone, StubServer.contacts().get(contacts).get("employeePhone"));

        // rated: the order shows it, also after a refresh from the stand-in
        orders(booking).getChildAt(0).findViewById(R.id.btn_eval).performClick();
        Dialog eval = ShadowDialog.getLatestDialog();
        J14RateTest.item(eval, 0).setChecked(true);
        eval.findViewById(R.id.btn_datetime_sure).performClick();
        AppDriver.runUntil(() -> "好评".equals(text(orders(booking).getChildAt(0), R.id.btn_eval)), 8000);
        booking.findViewById(R.id.btn_title_right).performClick();
        AppDriver.runUntil(() -> rows(booking).size() == 1 && "好评".equals(text(orders(booking).getChildAt(0), R.id.btn_eval)), 8000);
        assertEquals("好评", text(orders(booking).getChildAt(0), R.id.btn_eval));

        // Tapping the order itself opens the detail screen of its provider, passed as the
        // serializable employee extra whose name matches the order's txt_name.
        orders(booking).getChildAt(0).performClick();
        assertEquals(name, ((SLEmployee) next(home, SLEmployeeDetailFragment.class.getName()).getSerializableExtra("employee")).name);
    }

    /** A list answered -7 (the token was replaced) or -100 (the session ended) drops the saved user. */
    @Test
    public void aRefusedSessionClearsTheUserAndAsksToVerifyAgain() throws Exception {
        // Two rounds. With null the default lifetime stays, and the token is replaced by verifying
        // the same phone again, which should answer -7. With 0 the session ends at once, so the
        // list the page loads on its own should answer -100.
        for (String ttl : new String[] {null, "0"}) {
            if (ttl != null) {
                System.setProperty("sl.server.sessionSeconds", ttl);
            }
            fresh();
            ShadowToast.reset();
            Activity home = AppDriver.launch();
            // A different phone per round keeps the second login from being the same user as the
            // first.
            String phone = ttl == null ? "13512345670" : "13512345671";
            login(home, phone);
            View booking = page(home, SLHomeBookingFragment.class);
            if (ttl == null) {
                // the same phone verified on another device
                call(l -> SLServiceClient.getInstance().issueGetAuthCodeOrBind(app(), l, "GetCode", "2", "", phone, null));
                call(l -> SLServiceClient.getInstance().issueBind(app(), l, phone, StubServer.codeFor(phone), "1"));
                booking.findViewById(R.id.btn_title_right).performClick();
            }
            // String.valueOf turns a missing toast into "null", so the wait can poll before any
            // toast exists.
            AppDriver.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("用户需要重新绑定!"), 8000);
            // The extra run lets the page finish reacting before the checks of the toast and of
            // the validate panel lay_validate.
            AppDriver.run(300);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户需要重新绑定!"));
            assertEquals(View.VISIBLE, booking.findViewById(R.id.lay_validate).getVisibility());
            // Clearing the in-memory map makes getSLUser read again, so the null shows the user is
            // gone from storage too, not only from memory.
            SLDataCore.mObjectMap.clear();
            assertNull("no user on disk either", SLDataCore.getSLUser());
        }
    }

    @Test
    public void aboutShowsTheVersionAndLogOutAsksToVerifyAgain() throws Exception {
        fresh();
        Activity home = AppDriver.launch();
        login(home, "18612345678");
        View booking = page(home, SLHomeBookingFragment.class);
        // txt_title_right starts the about screen for a result, and the intent names
        // SLAboutFragment in its fragment_class extra.
        booking.findViewById(R.id.txt_title_right).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SLAboutFragment.class.getName(), asked.intent.getStringExtra("fragment_class"));
        Activity about = open(asked.intent);
        assertNotNull(AppDriver.findText(about, about.getString(R.string.sl_versionId)));
        AppDriver.findText(about, "注销").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick();
        // The about screen's result code is handed back to home explicitly, since Robolectric
        // leaves delivering activity results to the test; home reacts to the log-out only after
        // this.
        shadowOf(home).receiveResult(asked.intent, shadowOf(about).getResultCode(), null);
        AppDriver.run(300);
        assertEquals(View.VISIBLE, booking.findViewById(R.id.lay_validate).getVisibility());
        SLDataCore.mObjectMap.clear();
        assertNull(SLDataCore.getSLUser());
    }

    /**
     * The orders of the first booking row are the children of its lay_comment group, and every
     * order check here goes through this.
     */
    private static ViewGroup orders(View booking) {
        return (ViewGroup) rows(booking).get(0).findViewById(R.id.lay_comment);
    }
}
