/*
 * Drives the city list and the city search with Robolectric against the stub server. With no city
 * stored, the launched home screen starts the city list for a result. open() builds the requested
 * screen from the recorded intent, and returnTo() feeds its result back to home and waits for the
 * home title to name the city. The tests check the list rows and letter strip, the stored current
 * city id, the cached category file, the data version read from a city data file, and search
 * matching by Chinese name or Latin spelling.
 */
package com.oblalor.android.jujiabibei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.jujiabibei.activities.SLCityActivity;
import com.oblalor.android.jujiabibei.activities.SLSearchCityActivity;
import com.oblalor.android.jujiabibei.datamodel.SLCityEntity;
import com.oblalor.android.jujiabibei.ui.AlphabetIndexLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J3: the city list (letter index, hot cities, located city) and the city search. */
@RunWith(RobolectricTestRunner.class)
public class J03CityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** Starts the screen that the activity asked for a result, with that request. */
    static Activity open(Activity from, ShadowActivity.IntentForResult request, Class<? extends Activity> cls) {
        // Checks the target class before building, so a start of the wrong screen fails here
        // rather than later as a missing view.
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        // Building from the request's own intent gives the screen the same extras the app sent.
        return Robolectric.buildActivity(cls, request.intent).setup().get();
    }

    /** Hands the finished screen's result back and waits for the home title to show the city. */
    static void returnTo(Activity home, ShadowActivity.IntentForResult request, Activity done, String city) throws Exception {
        // Finishing shows the screen has set its result and closed; the code and intent read next
        // are the ones it set.
        assertTrue(done.isFinishing());
        // Robolectric does not deliver results by itself; receiveResult matches the request by its
        // intent and calls home's onActivityResult with that code and data.
        shadowOf(home).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // The home title ends with " - " plus the city name once the choice has been applied.
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(home, " - " + city) != null, 5000));
    }

    @Test
    public void picksACityFromTheListOrTheLocatedCityAndTheHomeReloads() throws Exception {
        Activity home = AppDriver.launch();
        // no city yet: the list opens by itself and cannot be left without a choice
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        Activity list = open(home, pick, SLCityActivity.class);
        // Polls for up to 5000 ms until the located city reads 北京 and its row is visible.
        assertTrue(AppDriver.runUntil(() -> "北京".equals(((TextView) list.findViewById(R.id.sl_city_gps_textview)).getText().toString())
                && list.findViewById(R.id.sl_city_gps_linearlayout).isShown(), 5000));
        // Back is refused while no city has been chosen: the list stays open and a toast asks for
        // a choice.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        assertEquals("您需要选择一个城市!", ShadowToast.getTextOfLatestToast());
        ListView rows = list.findViewById(R.id.sl_pinned_header_list_view);
        assertEquals(7, rows.getCount()); // location header, 3 hot cities, B, G, S
        assertNotNull(AppDriver.findText(list, "热门城市"));

        // dragging on the letter strip jumps to the letter's section and shows the letter big
        AlphabetIndexLayout index = list.findViewById(R.id.sl_city_gjalphabetindexlistview);
        View strip = index.findViewWithTag("mAlphabetLayout");
        // x is the strip's horizontal centre and y sits at 90% of its height, near the bottom,
        // where the last letter S lies.
        float x = strip.getLeft() + strip.getWidth() / 2f, y = strip.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        // DOWN then MOVE at the same point; the selection is checked before UP, while the big
        // letter is still shown.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // Rows are 0 header, 1 to 3 hot cities, 4 B, 5 G, 6 S, so landing on S selects row 6.
        assertEquals(6, rows.getSelectedItemPosition());
        assertNotNull(AppDriver.findText(index, "S"));
        index.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));

        // a hot city is chosen: it is kept and the home tab loads that city's categories
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        // Row 2 is the second hot city; its entity confirms which city the tap chose.
        assertEquals("上海", ((SLCityEntity) rows.getItemAtPosition(2)).cityName);
        returnTo(home, pick, list, "上海");
        // Choosing 上海 stores city id 13, and the home tab then caches its categories in
        // sl_categories_13 under the app directory sl_categories.
        assertEquals("13", GJDataHelper.getCurrentCityInfo(home).cityId);
        assertTrue(AppDriver.runUntil(() -> new File(home.getDir("sl_categories", 0), "sl_categories_13").exists(), 5000));
        assertNotNull(AppDriver.findText(home, "家政服务"));

        // from the home title, the located city is chosen
        home.findViewById(R.id.lay_center_text_container).performClick();
        // Tapping the home title starts the list again for a result; this is the new request.
        pick = shadowOf(home).getNextStartedActivityForResult();
        // A new variable is needed here because the lambda below may only capture effectively
        // final locals.
        Activity again = open(home, pick, SLCityActivity.class);
        assertTrue(AppDriver.runUntil(() -> again.findViewById(R.id.sl_city_gps_linearlayout).isShown(), 5000));
        // Tapping the located row chooses 北京.
        again.findViewById(R.id.sl_city_gps_linearlayout).performClick();
        returnTo(home, pick, again, "北京");
        // the city's data file, where there is one, gives the city's data version
        File data = new File(home.getDir("cityInfor", 0), GJDataHelper.getCurrentCityInfo(home).id + "_cityInfor_data");
        // The data file in the app directory cityInfor is named after the current city's id plus
        // "_cityInfor_data"; its "v" value, 7, is what the current city info should report.
        Files.write(data.toPath(), "{\"v\":\"7\",\"g\":[1]}".getBytes("UTF-8"));
        AppDriver.newProcess(); // kept for the next start
        // After the simulated restart the stored city is still 北京, and its verison field comes
        // from the file's "v" value.
        assertEquals("北京", GJDataHelper.getCurrentCityInfo(home).cityName);
        assertEquals("7", GJDataHelper.getCurrentCityInfo(home).verison);
    }

    @Test
    public void searchFindsByNameOrSpellingAndSaysWhenNothingMatches() throws Exception {
        Activity home = AppDriver.launch();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        Activity list = open(home, pick, SLCityActivity.class);
        // Tapping the search box on the list starts the search screen for a result on the list.
        list.findViewById(R.id.sl_city_search_input).performClick();
        ShadowActivity.IntentForResult search = shadowOf(list).getNextStartedActivityForResult();
        Activity find = open(list, search, SLSearchCityActivity.class);
        ListView found = find.findViewById(R.id.sl_city_filter_listview);
        EditText box = find.findViewById(R.id.search_edit);
        View warning = find.findViewById(R.id.sl_city_filter_warning);
        // With an empty box, all three entries are listed.
        assertEquals(3, found.getCount());

        // A partial Latin spelling matches by its start; "Sh" leaves only 上海.
        box.setText("Sh"); // spelling, as typed
        assertEquals(1, found.getCount());
        assertEquals("上海", ((SLCityEntity) found.getItemAtPosition(0)).cityName);
        // Chinese characters match too; "广" puts 广州 first.
        box.setText("广");
        assertEquals("广州", ((SLCityEntity) found.getItemAtPosition(0)).cityName);
        // A spelling that matches nothing empties the list.
        box.setText("xian");
        assertEquals(0, found.getCount());
        // Searching with no match shows the warning and keeps the screen open.
        find.findViewById(R.id.btn_search_right).performClick();
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertFalse(find.isFinishing());

        // Typing again hides the warning; the full spelling matches 广州, so the search button
        // finishes the screen with RESULT_OK.
        box.setText("guangzhou");
        assertEquals(View.GONE, warning.getVisibility());
        find.findViewById(R.id.btn_search_right).performClick();
        assertTrue(find.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        // Passes RESULT_OK with no data; returnTo then requires the list to have finished and the
        // home title to show 广州.
        shadowOf(list).receiveResult(search.intent, Activity.RESULT_OK, null);
        returnTo(home, pick, list, "广州");
        assertEquals("14", GJDataHelper.getCurrentCityInfo(home).cityId);
        // The searched city's name is kept under search_city in the search_city_history prefs.
        assertEquals("广州", J01StartupTest.prefs("search_city_history").getString("search_city", null));
    }
}
