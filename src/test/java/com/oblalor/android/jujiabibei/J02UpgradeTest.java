/*
 * Checks the upgrade prompt the app shows after its version check against the stub server, which
 * the tests steer with two system properties set before each start. start() clears earlier dialogs
 * and the life-business prefs, launches the app, waits until the check's answer has been stored,
 * and returns the showing dialog titled "发现最新版本". reset() clears both properties after every test,
 * so each test begins with neither set. ownerOf and assertDownload check that OK fires a view
 * intent for the stub's download address and finishes the home screen.
 */
package com.oblalor.android.jujiabibei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** J2: the stand-in reports a newer version; optional (put off, throttled) and forced prompts. */
@RunWith(RobolectricTestRunner.class)
public class J02UpgradeTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before all tests of the class; every start() launches the app against this
        // server.
        AppDriver.startServer();
    }

    @After
    public void reset() {
        // With neither property set, the check reports the app's own version, which the first test
        // relies on to see no offer.
        System.clearProperty("sl.server.latestVersion");
        System.clearProperty("sl.server.forcedUpdate");
    }

    /** Starts the app and returns the upgrade dialog it shows, or null. */
    static Dialog start() throws Exception {
        // Forgets dialogs of earlier launches, so the search below sees only this launch's
        // dialogs.
        ShadowDialog.reset();
        // Clearing this store removes random_code_url, so the wait below cannot pass on a value
        // left by an earlier launch.
        J01StartupTest.prefs("life-business").edit().clear().commit();
        AppDriver.launch();
        // the answer to the check is handled once its extra URLs are stored
        assertTrue(AppDriver.runUntil(() -> J01StartupTest.prefs("life-business").contains("random_code_url"), 5000));
        // Dialogs that lack the title view, or that have already been dismissed, are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.txt_dialog_title);
            if (d.isShowing() && title != null && "发现最新版本".equals(title.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void optionalUpdateIsPutOffAndNotOfferedAgainWithinTheInterval() throws Exception {
        assertNull("same version: nothing offered", start());

        System.setProperty("sl.server.latestVersion", "1.2.0");
        Dialog offer = start();
        assertNotNull(offer);
        assertTrue(((TextView) offer.findViewById(R.id.txt_content)).getText().toString().startsWith("发现最新版本V1.2.0"));
        // On an optional offer, cancel puts the update off and closes the dialog.
        offer.findViewById(R.id.btn_datetime_cancel).performClick();
        assertFalse(offer.isShowing());

        // within the interval the seed gives (UpgradeDays 7) it is not offered again
        assertNull(start());

        // once the interval has passed it is, and OK opens the download address
        J01StartupTest.prefs("GJUpdateInfo").edit().putLong("LastNotifyTime", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        // The backdating above is 8 * 24 * 3600 * 1000L = 691,200,000 ms, one day past the 7-day
        // interval, so this start offers the update again.
        offer = start();
        assertNotNull(offer);
        // Taken before the click, because the click finishes that activity.
        Activity home = ownerOf(offer);
        offer.findViewById(R.id.btn_datetime_sure).performClick();
        assertDownload(home);
    }

    @Test
    public void forcedUpdateCancelClosesTheAppAndOkOpensTheDownload() throws Exception {
        System.setProperty("sl.server.latestVersion", "2.0");
        System.setProperty("sl.server.forcedUpdate", "true");
        Dialog forced = start();
        Activity home = ownerOf(forced);
        // On a forced update, cancel finishes the home screen instead of putting the update off.
        forced.findViewById(R.id.btn_datetime_cancel).performClick();
        assertTrue(home.isFinishing());

        forced = start();
        home = ownerOf(forced);
        forced.findViewById(R.id.btn_datetime_sure).performClick();
        assertDownload(home);
    }

    /**
     * A dialog's context may be a wrapper around its activity, so wrappers are unwrapped until the
     * activity is reached; reaching a context that is neither throws ClassCastException.
     */
    static Activity ownerOf(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    static void assertDownload(Activity home) {
        // Takes the next activity started from the home screen, which is the one the OK tap just
        // started.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected address is built from the stub server's live port, so it matches whichever
        // port the server got.
        assertEquals("http://127.0.0.1:" + StubServer.port() + "/download/app.apk", view.getDataString());
        assertTrue(home.isFinishing());
    }
}
