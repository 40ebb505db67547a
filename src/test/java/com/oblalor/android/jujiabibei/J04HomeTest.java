/*
 * Tests the home tab against the stub server's data: the ad pager and its rotating label, the
 * category grid with its expandable sub-category panels, the vertical section, and where each
 * sub-category link type and each ad type leads. launchHome waits until the stored category data
 * version reads "1:0", so the grid is built from current data. tap climbs from a text to the
 * nearest parent that takes clicks. opened and assertWebPage take the next started intent, check
 * its target, build that screen and report the fragment or web page it shows.
 */
package com.oblalor.android.jujiabibei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.activities.SLFragmentActivity;
import com.oblalor.android.jujiabibei.activities.SLWebViewActivity;
import com.oblalor.android.jujiabibei.model.SLAdItem;
import com.oblalor.android.jujiabibei.model.SLCategory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J4: the home tab (ads, category grid, sub-category panels, vertical section) and J10, web pages. */
@RunWith(RobolectricTestRunner.class)
public class J04HomeTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** Starts the app; waits until the home tab's categories are current (fetched again if they were not). */
    static Activity launchHome() throws Exception {
        Activity home = AppDriver.launch();
        // The version is kept under sl_key_data_version_category in sl_pref_data_version; the wait
        // allows up to 8000 ms.
        assertTrue(AppDriver.runUntil(() -> "1:0".equals(J01StartupTest.prefs("sl_pref_data_version")
                .getString("sl_key_data_version_category", "")), 8000));
        // A further 300 ms lets the views be redrawn from the fresh data before the test looks at
        // them.
        AppDriver.run(300);
        return home;
    }

    /** Taps the view that shows the text (or the nearest parent that takes taps). */
    static void tap(View in, String text) {
        View v = AppDriver.findText(in, text);
        assertNotNull(text, v);
        // Text views in the grid may not take clicks themselves, so the loop climbs to the parent
        // that holds the listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Opens the screen that the tap started; returns the class name of the fragment it shows. */
    static String opened(Activity home, String subCategoryId) {
        // Started intents are taken in order, so each call checks the activity started by the tap
        // just made.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SLFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // The sub_category extra carries the tapped SLCategory; its id tells which sub-category
        // opened the screen.
        assertEquals(subCategoryId, ((SLCategory) intent.getSerializableExtra("sub_category")).id);
        FragmentActivity screen = Robolectric.buildActivity(SLFragmentActivity.class, intent).setup().get();
        // Idling the main looper lets the fragment transaction commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        return screen.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName();
    }

    /** J10: the started web page shows the page it was given under its title. */
    static void assertWebPage(Activity home, String urlEnd, String title) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SLWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(SLWebViewActivity.class, intent).setup().get();
        assertNotNull(AppDriver.findText(web, title));
        // The web view is taken as the last child of the layout that holds the action bar.
        ViewGroup root = (ViewGroup) web.findViewById(R.id.sl_actionbar).getParent();
        WebView page = (WebView) root.getChildAt(root.getChildCount() - 1);
        // The last loaded URL is also the failure message, so a mismatch shows the address
        // actually loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith(urlEnd));
    }

    @Test
    public void homeShowsAdsGridPanelsAndVerticalSection() throws Exception {
        Activity home = launchHome();
        ViewPager ads = home.findViewById(R.id.viewpager);
        TextView label = home.findViewById(R.id.txt_price_label);
        assertEquals(3, ads.getAdapter().getCount());
        assertEquals("夏季保洁优惠", label.getText().toString());
        // Idling just over five seconds turns the pager once, from item 0 to 1, and the label
        // follows the new ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(1, ads.getCurrentItem());
        assertEquals("找个好保姆", label.getText().toString());

        // four top categories are shown (one is hidden from the home tab), each opens its panel
        ViewGroup grid = home.findViewById(R.id.container);
        for (String top : new String[] {"一键预约", "家政服务", "搬家维修", "汽车服务"}) {
            assertNotNull(top, AppDriver.findText(grid, top));
        }
        // The fifth top category is hidden from the home tab.
        assertNull(AppDriver.findText(grid, "其他服务"));
        tap(grid, "家政服务");
        assertNotNull(AppDriver.findText(grid, "保姆"));
        assertNotNull(AppDriver.findText(grid, "月嫂"));
        // Opening another category replaces the open panel, so 保姆 disappears and 洗车 appears.
        tap(grid, "汽车服务");
        assertNull(AppDriver.findText(grid, "保姆"));
        assertNotNull(AppDriver.findText(grid, "洗车"));

        ViewGroup vertical = home.findViewById(R.id.vertical_container);
        for (String v : new String[] {"搬家", "家电维修", "保洁", "代驾"}) {
            assertNotNull(v, AppDriver.findText(vertical, v));
        }
    }

    @Test
    public void eachLinkTypeOfASubCategoryOpensItsScreen() throws Exception {
        Activity home = launchHome();
        ViewGroup grid = home.findViewById(R.id.container);
        tap(grid, "家政服务");
        tap(grid, "保姆"); // linkType 0: provider list
        assertEquals("SLEmployeesFragment", opened(home, "3"));
        tap(grid, "保洁"); // 1: cleaning list
        assertEquals("SLEmployeesBaoJieFragment", opened(home, "2"));
        tap(grid, "搬家维修");
        tap(grid, "搬家"); // 2: vertical service home
        assertEquals("SLVerContentFragment", opened(home, "61"));
        tap(grid, "汽车服务");
        tap(grid, "违章查询"); // 3: web page
        assertWebPage(home, "/page/traffic", "违章查询");
        tap(grid, "一键预约"); // 4: the publish form of the id
        // Each row holds the button text, the expected sub-category id and the fragment class the
        // form should show.
        String[][] forms = {{"预约保洁", "2", "SLPublishBaojieFragment"}, {"预约搬家", "61", "SLPublishBanjiaFragment"},
                {"预约维修", "51", "SLPublishWeixiuFragment"}, {"预约代驾", "23", "SLPublishDaijiaFragment"}};
        for (String[] form : forms) {
            tap(grid, form[0]);
            // The button text is the failure message, so a wrong form names the button that opened
            // it.
            assertEquals(form[0], form[2], opened(home, form[1]));
        }
    }

    @Test
    public void eachAdTypeOpensItsScreen() throws Exception {
        Activity home = launchHome();
        ViewPager ads = home.findViewById(R.id.viewpager);
        for (int type = 1; type <= 3; type++) {
            // Moves the pager to the ad for this type without animation; idling then lays out its
            // pages.
            ads.setCurrentItem(type - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < ads.getChildCount(); i++) {
                // Each page's tag is its SLAdItem, and pager children are not kept in position
                // order, so the page is found by its type.
                if (((SLAdItem) ads.getChildAt(i).getTag()).type == type) {
                    ads.getChildAt(i).performClick();
                }
            }
            // Type 1 opens a web page; type 2 opens the provider list and type 3 the publish form,
            // both for sub-category 3.
            if (type == 1) {
                assertWebPage(home, "/page/summer", "夏季保洁优惠");
            } else {
                assertEquals(type == 2 ? "SLEmployeesFragment" : "SLPublishFragment", opened(home, "3"));
            }
        }
    }
}
