/*
 * Robolectric test of phone verification on the bookings tab and on the separate verify screen. It
 * checks local rejection of badly formed numbers, a code request that the stub server records, the
 * retry countdown, rejection of a wrong code and login with the right one. It then clears
 * SLDataCore's in-memory map to act as a restart and checks the saved user is read back. Last, it
 * runs "change phone" through an activity started for a result, recreates that screen
 * mid-countdown, and hands the result back to the home activity by hand.
 */
package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J12J18Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.oblalor.android.jujiabibei.activities.SLFragmentActivity;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.fragment.SLHomeBookingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** J13: verifying a phone logs the user in. */
@RunWith(RobolectricTestRunner.class)
public class J13VerifyTest {

    @Before
    public void setUp() throws Exception {
        // Each run gets a new process and server, so no user is logged in at start.
        fresh();
    }

    @Test
    public void aCodeFromTheStandInLogsInTheUserWhoStaysAcrossARestart() throws Exception {
        Activity home = AppDriver.launch();
        tab(home, 3);
        View booking = page(home, SLHomeBookingFragment.class);
        // Ten digits are refused locally with a toast before any request is sent.
        type(booking, R.id.edit_validate_phonenumber, "1381234567");
        booking.findViewById(R.id.btn_validate_or_retry).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        String phone = "13912345678";
        type(booking, R.id.edit_validate_phonenumber, phone);
        booking.findViewById(R.id.btn_validate_or_retry).performClick();
        AppDriver.runUntil(() -> StubServer.codeFor(phone) != null, 8000);
        // After 1200 ms the countdown has moved, and the regex accepts only 290 to 299 seconds in
        // the label.
        AppDriver.run(1200);
        assertTrue(text(booking, R.id.btn_validate_or_retry).matches("\\(29\\ds\\)后可重新获取"));
        assertFalse(booking.findViewById(R.id.btn_validate_or_retry).isEnabled());
        // Picks a code sure to differ from the issued one: "111111" if the server issued "000000",
        // otherwise "000000".
        type(booking, R.id.edit_validate_code, "000000".equals(StubServer.codeFor(phone)) ? "111111" : "000000");
        booking.findViewById(R.id.btn_validate_confirm).performClick();
        AppDriver.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("绑定出错"), 8000);
        assertNull("a wrong code", SLDataCore.getSLUser());
        type(booking, R.id.edit_validate_code, StubServer.codeFor(phone));
        booking.findViewById(R.id.btn_validate_confirm).performClick();
        AppDriver.runUntil(() -> SLDataCore.getSLUser() != null, 8000);
        assertEquals("我的手机号:" + phone, text(booking, R.id.txt_phonenumber));

        // a restart: the process memory is gone, the saved user is read back
        SLDataCore.mObjectMap.clear();
        home = AppDriver.launch();
        tab(home, 3);
        View again = page(home, SLHomeBookingFragment.class);
        // lay_booking being visible shows the logged-in layout was chosen.
        assertEquals(View.VISIBLE, again.findViewById(R.id.lay_booking).getVisibility());
        assertEquals(phone, SLDataCore.getSLUser().isPhone);

        // "change phone" verifies on its own screen, whose result reaches the bookings tab
        again.findViewById(R.id.btn_validate).performClick();
        // The intent started for a result is reused to build the verify activity directly, and
        // later to deliver its result.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        ActivityController<SLFragmentActivity> verifying = Robolectric.buildActivity(SLFragmentActivity.class, asked.intent).setup();
        Activity verify = verifying.get();
        View form = verify.getWindow().getDecorView();
        // the pattern ^1[3458]\d{9}$: the error line shows, and no code is asked for, for a refused number only
        String[] phones = {"13012345678", "14712345678", "18612345678", "12812345678", "16612345678", "17712345678",
                "1381234567", "23812345678", "1381234567a"};
        // Only the first three match ^1[3458]\d{9}$; for example "16612345678" fails because 6 is
        // not in [3458], and "1381234567a" fails on the letter.
        for (int i = 0; i < phones.length; i++) {
            String p = phones[i];
            boolean refused = i >= 3;
            type(form, R.id.edit_validate_phonenumber, p);
            assertEquals(p, refused ? View.VISIBLE : View.INVISIBLE, form.findViewById(R.id.txt_validate_phone_msg).getVisibility());
            if (refused) {
                form.findViewById(R.id.btn_validate_or_retry).performClick();
                assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
                // Proves the refused number never reached the server as a code request.
                assertNull(StubServer.codeFor(p));
            }
        }
        String other = "15812345678";
        type(form, R.id.edit_validate_phonenumber, other);
        form.findViewById(R.id.btn_validate_or_retry).performClick();
        AppDriver.runUntil(() -> StubServer.codeFor(other) != null, 8000);
        // the screen is made anew (turned) during the countdown: no second code can be asked for
        verifying.recreate();
        AppDriver.run(300);
        verify = verifying.get();
        form = verify.getWindow().getDecorView();
        assertFalse(form.findViewById(R.id.btn_validate_or_retry).isEnabled());
        type(form, R.id.edit_validate_code, StubServer.codeFor(other));
        form.findViewById(R.id.btn_validate_confirm).performClick();
        // Confirming the right code finishes the screen, which is polled for up to 8000 ms.
        AppDriver.runUntil(verify::isFinishing, 8000);
        // The test passes the verify screen's result code to home itself, with null data.
        shadowOf(home).receiveResult(asked.intent, shadowOf(verify).getResultCode(), null);
        AppDriver.run(500);
        // The bookings view from before the change now shows the new number.
        assertEquals("我的手机号:" + other, text(again, R.id.txt_phonenumber));
    }
}
