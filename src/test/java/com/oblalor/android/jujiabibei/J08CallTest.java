package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J05J09Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;

import com.oblalor.android.jujiabibei.model.SLEmployee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.server.StubServer;

/**
 * J8 Call a provider: a confirm dialog, the dial intent, the call log (a second call counts up) and the contact
 * history sent to the stand-in with the provider's ids.
 */
@RunWith(RobolectricTestRunner.class)
public class J08CallTest {

    /** Confirms the dial dialog; returns the number it showed, after checking the call went to that number. */
    static String confirmCall() throws Exception {
        int sent = StubServer.contacts().size();
        String number = confirm();
        Intent call = startedIntent(Intent.ACTION_CALL);
        assertNotNull("call", call);
        assertEquals("tel:" + number, call.getDataString());
        AppDriver.runUntil(() -> StubServer.contacts().size() > sent, 8000);
        return number;
    }

    static void assertContact(String employeeId, String puid, String category, String kind, String phone) {
        Map<String, Object> c = StubServer.contacts().get(StubServer.contacts().size() - 1);
        assertEquals(employeeId, c.get("employeeId"));
        assertEquals(puid, c.get("puid"));
        assertEquals(category, c.get("livesCategoryId"));
        assertEquals(kind, c.get("commonObject"));
        assertEquals(phone, c.get("employeePhone"));
    }

    @Test
    public void callFromTheListIsLoggedCountedAndSent() throws Exception {
        Activity list = openSub(home(), "家政服务", "保姆");
        awaitList(list);
        // The number arrives encrypted; it is shown and dialled decrypted.
        assertNotEquals("13800001001", ((SLEmployee) ((Adapter) field(fragment(list), "mAdapter")).getItem(0)).phonenumber);
        row(list, "王秀兰").findViewById(R.id.btn_dial).performClick();
        assertEquals("13800001001", confirmCall());
        AppDriver.runUntil(() -> dialCount("13800001001") == 1, 8000);
        assertEquals(1, dialCount("13800001001"));
        assertContact("1001", "p1001", "3", "1", "13800001001");

        // Pulled down, the list is fetched again: the stand-in counts the call as an order.
        drag(list.findViewById(R.id.pull_list), 100, 400);
        AppDriver.runUntil(() -> AppDriver.findText(list, "接单1次") != null, 8000);
        assertNotNull(AppDriver.findText(list, "接单1次"));

        row(list, "王秀兰").findViewById(R.id.btn_dial).performClick();
        confirmCall();
        AppDriver.runUntil(() -> dialCount("13800001001") == 2, 8000);
        assertEquals(2, dialCount("13800001001"));
    }

    @Test
    public void callsFromAShopAndItsStaffSendTheirOwnIds() throws Exception {
        Activity list = openSub(home(), "家政服务", "保姆");
        awaitList(list);
        J05ProvidersTest.shops(list);
        row(list, "洁美家政").performClick();
        Activity shop = started(HOST);
        AppDriver.runUntil(() -> AppDriver.findText(shop, "1人") != null, 8000);

        // The shop's detail calls the shop: its store ids go out.
        shop.findViewById(R.id.lay_bottom).performClick();
        assertEquals("01065550001", confirmCall());
        assertContact("2001", "s2001", "3", "2", "01065550001");

        // A person of its staff is called as a person.
        shop.findViewById(R.id.lay_employee_list).performClick();
        Activity staff = started(HOST);
        awaitList(staff);
        row(staff, "王秀兰").findViewById(R.id.btn_dial).performClick();
        assertEquals("13800001001", confirmCall());
        assertContact("1001", "p1001", "3", "1", "13800001001");
        AppDriver.runUntil(() -> dialCount("13800001001") == 1, 8000);
        assertEquals(1, dialCount("01065550001"));
    }
}
