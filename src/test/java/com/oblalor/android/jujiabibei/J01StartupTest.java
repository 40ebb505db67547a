package com.oblalor.android.jujiabibei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.oblalor.android.jujiabibei.activities.SLCityActivity;
import com.oblalor.android.jujiabibei.activities.SLFeatureActivity;
import com.oblalor.android.jujiabibei.activities.SLHomeActivity;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.db.SLDBManagerBasic;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLFileUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.StubServer;

/** J1: splash, feature tour, tabs, device registration, silent login, location, data versions. */
@RunWith(RobolectricTestRunner.class)
public class J01StartupTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /**
     * A later start is a new process: the program's static fields are gone, preferences and files
     * stay. Robolectric keeps statics from test to test, so each test starts with this too.
     */
    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartShowsSplashThenTourThenTabsAndRegistersLocatesChecksVersions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long t0 = System.currentTimeMillis();
        Activity home = Robolectric.buildActivity(SLHomeActivity.class, launcher).setup().get();
        ShadowActivity shadow = shadowOf(home);
        View splash = home.findViewById(R.id.img_splash);
        // initData copies the assets on a background thread; then the splash stays up to 2 s in all.
        assertTrue(AppDriver.runUntil(() -> prefs("sl_ver").contains("key_sl_ver_category"), 8000));
        shadowOf(Looper.getMainLooper()).idle();
        long spent = System.currentTimeMillis() - t0;
        if (spent < 1900) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900 - spent));
            assertNull(shadow.peekNextStartedActivityForResult());
            assertEquals(View.VISIBLE, splash.getVisibility());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        // a first start shows the feature tour (once initData has handed back); a tap on its last image closes it
        assertTrue(AppDriver.runUntil(() -> shadow.peekNextStartedActivityForResult() != null, 8000));
        ShadowActivity.IntentForResult tour = shadow.getNextStartedActivityForResult();
        assertEquals(SLFeatureActivity.class.getName(), tour.intent.getComponent().getClassName());
        Activity feature = Robolectric.buildActivity(SLFeatureActivity.class, tour.intent).setup().get();
        android.support.v4.view.ViewPager pager = feature.findViewById(R.id.viewpager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertTrue(feature.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feature).getResultCode());
        shadow.receiveResult(tour.intent, Activity.RESULT_OK, null);
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(home, "首页") != null, 5000));
        assertEquals(View.GONE, splash.getVisibility());

        // the device registered, the position was located and its city found
        assertTrue(AppDriver.runUntil(() -> !SLDataCore.DEFAULT_UUID.equals(prefs("sl_uuid").getString("uuid", SLDataCore.DEFAULT_UUID))
                && SLDataCore.getInstance().getLocationInfo() != null, 8000));
        SLLocationInfo loc = SLDataCore.getInstance().getLocationInfo();
        assertEquals(39.915, loc.getLatitude(), 1e-6);
        assertEquals(116.404, loc.getLongitude(), 1e-6);
        assertEquals("北京", loc.getCityName());
        // data versions were checked: the comment lists are not there yet
        assertTrue(AppDriver.runUntil(() -> prefs("sl_pref_data_version").contains("sl_key_data_version_comment_employee"), 5000));
        assertEquals("2:1", prefs("sl_pref_data_version").getString("sl_key_data_version_comment_employee", ""));

        // the copied city database answers, the bundled categories parsed
        assertEquals("北京", SLDBManagerBasic.getCityInfoByCityId(home.getContentResolver(), "12").cityName);
        int district = Integer.parseInt(SLDBManagerBasic.getDistrictsByCityId(12).get(0).districtId);
        assertFalse(SLDBManagerBasic.getStreetsByDistricttId(district).isEmpty());
        SLDataCore.mObjectMap.clear();
        assertEquals(5, SLDataCore.getGJCategoriesFromCacheOrFile("12").mDataList.size());
        assertEquals(3, new File(SLFileUtil.getPathSDCardFirst(home, "sl_image")).list().length);
        // with no city chosen yet the city list opens by itself
        assertEquals(SLCityActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void registersOnlyWhileTheStoredIdIsTheDefaultAndLogsAStoredUserInSilently() throws Exception {
        StubServer.stop();
        try {
            AppDriver.launch();
            AppDriver.run(1500);
            // no answer: the default id stays, so the next start tries again
            assertEquals(SLDataCore.DEFAULT_UUID, SLDataCore.getUUID(RuntimeEnvironment.getApplication()));
        } finally {
            AppDriver.startServer();
        }

        AppDriver.launch();
        assertTrue(AppDriver.runUntil(() -> prefs("sl_uuid").contains("uuid"), 5000));
        String uuid = prefs("sl_uuid").getString("uuid", "");

        // a user verifies a phone (as J13 does it)
        String phone = "13800001111";
        AtomicBoolean done = new AtomicBoolean();
        SLServiceClient.getInstance().issueGetAuthCodeOrBind(RuntimeEnvironment.getApplication(), entry -> done.set(true),
                "GetCode", "2", "", phone, null);
        assertTrue(AppDriver.runUntil(done::get, 5000));
        done.set(false);
        SLServiceClient.getInstance().issueBind(RuntimeEnvironment.getApplication(), entry -> {
            SLUtil.parseLoginResponse(entry, phone, null);
            done.set(true);
        }, phone, StubServer.codeFor(phone), "1");
        assertTrue(AppDriver.runUntil(done::get, 5000));
        String session = prefs("sl_userinfo").getString("sessionId", "");
        assertFalse(session.isEmpty());

        Activity home = AppDriver.launch();
        assertTrue(AppDriver.runUntil(() -> !session.equals(prefs("sl_userinfo").getString("sessionId", session)), 5000));
        assertFalse(prefs("sl_userinfo").getString("Token", "").isEmpty());
        AppDriver.run(1000);
        assertEquals(uuid, SLDataCore.getUUID(home));
        assertEquals(uuid, prefs("sl_uuid").getString("uuid", ""));

        // Back twice within 3.5 s leaves the app
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再次点击即可退出.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void leavingDuringTheSplashStillShowsTheTabsOnReturn() throws Exception {
        AppDriver.launch(); // the first start, with its tour
        AppDriver.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SLHomeActivity> home = Robolectric.buildActivity(SLHomeActivity.class, launcher).setup();
        // the user leaves before the splash is over: the state is saved, then the splash ends
        home.pause().saveInstanceState(new Bundle()).stop();
        AppDriver.run(3000);
        home.restart().start().resume();
        assertTrue(AppDriver.runUntil(() -> AppDriver.findText(home.get(), "首页") != null, 5000));
    }
}
