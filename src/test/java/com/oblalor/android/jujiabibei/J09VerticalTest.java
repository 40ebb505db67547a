/*
 * One Robolectric test of the moving sub-category's vertical home screen, opened from the home
 * category grid. It waits for both ad images to load, then checks the provider count and tip, the
 * one-tap booking intent carrying the moving sub-category, and the hotline call. The hotline
 * number comes from the string resources, and the call adds nothing to the count that dialCount
 * reads.
 */
package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J05J09Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.fragment.SLPublishBanjiaFragment;
import com.oblalor.android.jujiabibei.model.SLCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9 Vertical home (moving): the provider count and two ad images, one-tap booking, the hotline. */
@RunWith(RobolectricTestRunner.class)
public class J09VerticalTest {

    @Test
    public void movingHomeShowsCountAndAdsBooksAndDialsTheHotline() throws Exception {
        Activity moving = openSub(home(), "搬家维修", "搬家");
        View ads = moving.findViewById(R.id.sl_ver_content_banjia_layout);
        ImageView left = (ImageView) ads.findViewById(R.id.sl_ver_content_subscribe_left);
        ImageView right = (ImageView) ads.findViewById(R.id.sl_ver_content_subscribe_right);
        // The two ad images load separately, with up to 10 seconds allowed; the screen is checked
        // only after both are set.
        AppDriver.runUntil(() -> left.getDrawable() != null && right.getDrawable() != null, 10000);
        // One person of the stand-in moves in Beijing; both ad images came from it.
        assertEquals("1", ((TextView) moving.findViewById(R.id.sl_ver_content_tip_num)).getText().toString());
        assertEquals("名搬家师傅为您服务", ((TextView) moving.findViewById(R.id.sl_ver_content_tip)).getText().toString());
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertNotNull(left.getDrawable());
        assertNotNull(right.getDrawable());

        moving.findViewById(R.id.layout_reserve).performClick();
        Intent book = startedIntent(HOST);
        assertEquals(SLPublishBanjiaFragment.class.getName(), book.getStringExtra("fragment_class"));
        // The booking carries the moving sub-category, id 61, as the form's category.
        assertEquals("61", ((SLCategory) book.getSerializableExtra("sub_category")).id);

        // The hotline is the number of the strings; the call is not logged.
        moving.findViewById(R.id.sl_ver_content_call).performClick();
        String hotline = moving.getString(R.string.sl_phonenumber);
        // confirm() returns the number the dial dialog showed, which must be the hotline from
        // resources.
        assertEquals(hotline, confirm());
        assertEquals("tel:" + hotline, startedIntent(Intent.ACTION_CALL).getDataString());
        // Half a second gives any log write time to happen, so the zero count means none was made.
        AppDriver.run(500);
        assertEquals(0, dialCount(hotline));
    }
}
