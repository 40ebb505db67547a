/*
 * Robolectric tests of the providers' map screens, opened with the title bar's right button of a
 * sub-category list. The nanny list opens SLMapActivity with one price-titled marker per provider.
 * The cleaning list opens a map in the host activity whose provider markers carry an SLEmployee in
 * their tag. Each test clicks a marker to show its pop-up, then checks what the pop-up's parts and
 * the bottom bar start: the detail fragment, the dial confirm dialog, and the booking form with or
 * without the chosen provider.
 */
package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J05J09Steps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.oblalor.android.jujiabibei.activities.SLMapActivity;
import com.oblalor.android.jujiabibei.fragment.SLEmployeeDetailFragment;
import com.oblalor.android.jujiabibei.fragment.SLPublishBaojieFragment;
import com.oblalor.android.jujiabibei.fragment.SLPublishFragment;
import com.oblalor.android.jujiabibei.model.SLEmployee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J7 Providers on a map: a marker per provider of the list; a marker's pop-up opens the detail, calls or books. */
@RunWith(RobolectricTestRunner.class)
public class J07MapTest {

    @Test
    public void listMapPopupOpensDetailCallsAndPublishes() throws Exception {
        Activity list = openSub(home(), "家政服务", "保姆");
        awaitList(list);
        // The title bar's right button opens the map of the providers this list loaded.
        list.findViewById(R.id.btn_title_right).performClick();
        Activity map = started(SLMapActivity.class.getName());
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            titles.add(((TextView) mapView.getChildAt(i)).getText().toString());
        }
        // Markers follow the list's order (王秀兰, 郑桂香, 张丽), each titled with that provider's price.
        assertEquals(asList("35元/小时", "30元/小时", "5200元/月"), titles);

        // The run after the click lets the pop-up be built before its texts are looked up.
        AppDriver.findText(map, "30元/小时").performClick();
        AppDriver.run(200);
        assertNotNull(AppDriver.findText(map, "郑桂香"));
        assertNotNull(AppDriver.findText(map, "女 51"));
        map.findViewById(R.id.lay_map_content).performClick();
        Intent detail = startedIntent(HOST);
        assertEquals(SLEmployeeDetailFragment.class.getName(), detail.getStringExtra("fragment_class"));
        // The phone number identifies which provider the pop-up passed to the detail.
        assertEquals("13800001010", ((SLEmployee) detail.getSerializableExtra("employee")).phonenumber);

        map.findViewById(R.id.img_dial).performClick();
        // The dial dialog shows the number of the provider in the open pop-up.
        assertEquals("13800001010", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_content));
        ShadowDialog.getLatestDialog().dismiss();

        map.findViewById(R.id.lay_bottom).performClick();
        // The bottom bar here opens the general publish form, not the cleaning one.
        assertEquals(SLPublishFragment.class.getName(), startedIntent(HOST).getStringExtra("fragment_class"));
    }

    @Test
    public void verticalMapPopupBooksThatProvider() throws Exception {
        Activity list = openSub(home(), "家政服务", "保洁");
        awaitList(list);
        list.findViewById(R.id.btn_title_right).performClick();
        Activity map = started(HOST);
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        List<String> names = new ArrayList<String>();
        View last = null;
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).getTag() != null) { // not the marker of the located position
                last = mapView.getChildAt(i);
                // field() reads the tag's private employee field, which names the provider behind
                // the marker.
                names.add(((SLEmployee) field(last.getTag(), "employee")).name);
            }
        }
        // Only the cleaning list's vip providers get markers, in list order.
        assertEquals(asList("王秀兰", "李红梅"), names);
        // the bottom bar books without a provider while no pop-up is open
        map.findViewById(R.id.layout_bottom).performClick();
        Intent any = startedIntent(HOST);
        assertEquals(SLPublishBaojieFragment.class.getName(), any.getStringExtra("fragment_class"));
        assertNull(any.getSerializableExtra("employee"));

        // last is the final marker that has a tag, here 李红梅's.
        last.performClick();
        AppDriver.run(200);
        assertNotNull(AppDriver.findText(map, "李红梅"));
        assertNotNull(AppDriver.findText(map, "女 39"));
        // 接单0次 shows that the pop-up displays the provider's order count.
        assertNotNull(AppDriver.findText(map, "接单0次"));
        map.findViewById(R.id.layout_reserve).performClick();
        Intent book = startedIntent(HOST);
        assertEquals(SLPublishBaojieFragment.class.getName(), book.getStringExtra("fragment_class"));
        SLEmployee chosen = (SLEmployee) book.getSerializableExtra("employee");
        // The booking carries the provider from the pop-up, matched by both puid and phone.
        assertEquals("p1002", chosen.puid);
        assertEquals("13800001002", chosen.phonenumber);
    }
}
