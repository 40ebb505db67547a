package com.oblalor.android.jujiabibei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.db.SLDatabaseHelper;
import com.oblalor.android.jujiabibei.db.SLMyHelper;
import com.oblalor.android.jujiabibei.location.SLLocManager;
import com.oblalor.android.lib.net.ServiceClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Starts the program as a person would: the backend stand-in, then the launcher activity found through the
 * manifest's MAIN/LAUNCHER intent, run past the splash and, on a first start, the feature tour.
 */
public class AppDriver {

    /**
     * A later start is a new process: the program's static fields are gone, preferences and files stay.
     * Robolectric keeps statics from test to test, so every launch starts with this.
     */
    public static void newProcess() throws Exception {
        SLMyHelper.myHelper = null;
        SLDataCore.mObjectMap.clear();
        SLDataCore.sInstance = null;
        setStatic(SLDataCore.class, "uuid", null);
        GJDataHelper.hashtable.clear();
        GJDataHelper.setNearCityInfor(null);
        setStatic(GJDataHelper.class, "currentCityInfo", null);
        setStatic(SLDatabaseHelper.class, "database", null);
        setStatic(SLLocManager.class, "sInstance", null);
        GJApplication.processGuarder = null;
        ServiceClient.getInstance().destory(); // its pooled connections went to an earlier stand-in
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the stand-in with fresh data from its seed (a running one is restarted). */
    public static void startServer() throws Exception {
        StubServer.start(Integer.getInteger("sl.server.port", 8930));
    }

    /** Runs the main looper and background work until the condition holds, at most timeoutMs. */
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void run(long ms) throws Exception {
        runUntil(() -> false, ms);
    }

    /** Launches the app through its launcher intent and returns the home activity showing its tabs. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<? extends Activity> home = Robolectric.buildActivity(cls, launcher).setup();
        final Activity activity = home.get();
        ShadowActivity shadow = shadowOf(activity);
        // The splash stays at least two seconds; a first start then opens the feature tour for a result.
        runUntil(() -> shadow.peekNextStartedActivityForResult() != null || findText(activity, "首页") != null, 8000);
        ShadowActivity.IntentForResult tour = shadow.getNextStartedActivityForResult();
        if (tour != null) {
            Activity feature = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(tour.intent.getComponent().getClassName()), tour.intent)
                    .setup().get();
            shadowOf(feature).receiveResult(tour.intent, Activity.RESULT_OK, null);
            shadow.receiveResult(tour.intent, shadowOf(feature).getResultCode(), null);
        }
        runUntil(() -> findText(activity, "首页") != null, 5000);
        return activity;
    }

    /** The first visible TextView under the activity's window whose text equals the given text. */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the screen shows: the visible texts, one line each, in view order. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
