package com.oblalor.android.jujiabibei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.fragment.SLHomeBookingFragment;
import com.oblalor.android.jujiabibei.model.SLDialLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.viewpagerindicator.SLHomeTabPageIndicator;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubs.server.StubServer;

/** Steps of the J12-J18 tests: a fresh start, tabs, rows, J8's dial path, requests, a phone login. */
final class J12J18Steps {

    /** A fresh stand-in, and none of the process-wide caches that an earlier test's app left. */
    static void fresh() throws Exception {
        AppDriver.newProcess();
        AppDriver.startServer();
    }

    /** Taps tab i of the home screen's bottom bar. */
    static void tab(Activity home, int i) throws Exception {
        ((ViewGroup) find(home.getWindow().getDecorView(), SLHomeTabPageIndicator.class)).getChildAt(i).performClick();
        AppDriver.run(300);
    }

    /** The view of the home tab page of class cls. */
    static View page(Activity home, Class<?> cls) {
        Fragment tabs = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The item rows that the list under root shows. */
    static List<View> rows(View root) {
        ListView list = find(root, ListView.class);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int pos = list.getFirstVisiblePosition() + i;
            if (pos >= list.getHeaderViewsCount() && pos < list.getCount() - list.getFooterViewsCount()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Taps a row of the list under root as a person does, which reaches the list's item listener. */
    static void tapRow(View root, int i) {
        ListView list = find(root, ListView.class);
        View row = rows(root).get(i);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** A call as J8 makes it from the list of cleaners: the confirmed dial goes through SLUtil.dial. */
    static void dial(String name, String mobile, String employeeId, String employeeUserId, String puid) throws Exception {
        SLDialLog log = new SLDialLog();
        log.receiver = name;
        log.mobile = mobile;
        log.label = "元/小时";
        log.price_label = "30";
        log.createAt = System.currentTimeMillis();
        log.requiredAt = log.createAt;
        int before = StubServer.contacts().size();
        SLUtil.dial(log, "", "", "", "", employeeId, "保洁", "2", employeeUserId, puid, "1");
        AppDriver.runUntil(() -> StubServer.contacts().size() > before, 10000);
        AppDriver.run(300);
        Thread.sleep(5);
    }

    /** Issues one request through the app's client and returns the body of the answer. */
    static String call(Consumer<RequestListener> request) throws Exception {
        final String[] body = new String[1];
        request.accept(new RequestHandler() {
            @Override
            public void onComplete(RequestEntry entry) {
                body[0] = entry.userData == null ? "" : SLStreamUtil.getStringFromInputStream((InputStream) entry.userData);
            }
        });
        AppDriver.runUntil(() -> body[0] != null, 10000);
        return body[0];
    }

    /** Verifies a phone on the bookings tab (J13 inline) with the code the stand-in sent. */
    static void login(Activity home, String phone) throws Exception {
        tab(home, 3);
        View booking = page(home, SLHomeBookingFragment.class);
        type(booking, R.id.edit_validate_phonenumber, phone);
        booking.findViewById(R.id.btn_validate_or_retry).performClick();
        AppDriver.runUntil(() -> StubServer.codeFor(phone) != null, 10000);
        type(booking, R.id.edit_validate_code, StubServer.codeFor(phone));
        booking.findViewById(R.id.btn_validate_confirm).performClick();
        // logged in, and the list that the login loads has come (its header then tells when)
        AppDriver.runUntil(() -> updated(booking), 10000);
    }

    private static boolean updated(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("上次更新于")) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (updated(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Builds and shows the activity that an intent names. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        AppDriver.run(300);
        return a;
    }

    /** The next activity that from started whose component, "fragment_class" or action is what. */
    static Intent next(Activity from, String what) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            String name = i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
            if (what.equals(name) || what.equals(i.getStringExtra("fragment_class"))) {
                return i;
            }
        }
        return null;
    }

    static GJApplication app() {
        return GJApplication.getContext();
    }
}
