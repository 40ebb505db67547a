package com.oblalor.android.jujiabibei;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.activities.SLFragmentActivity;
import com.oblalor.android.jujiabibei.db.SimpleLifeTable;
import com.oblalor.android.jujiabibei.model.SLEmployee;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the tests of jobs J5 to J9: from the home grid to a list, rows, dialogs, started screens. */
final class J05J09Steps {

    /** The host of the program's fragment screens. */
    static final String HOST = SLFragmentActivity.class.getName();

    private J05J09Steps() {
    }

    /** A fresh stand-in, none of the app's process-wide caches of an earlier test, and the app on its home tab. */
    static Activity home() throws Exception {
        AppDriver.startServer();
        return AppDriver.launch();
    }

    /** Taps a category of the home grid, then one of its sub-categories, and returns the screen it starts. */
    static Activity openSub(Activity home, String category, String sub) throws Exception {
        View root = home.getWindow().getDecorView();
        // The grid may be drawn anew while the app settles (new categories): tap until the sub-category shows.
        AppDriver.runUntil(() -> {
            if (tappable(root, sub) == null && AppDriver.findText(home, category) != null) {
                ((View) AppDriver.findText(home, category).getParent()).performClick();
            }
            return tappable(root, sub) != null;
        }, 10000);
        tappable(root, sub).performClick();
        return started(HOST);
    }

    /** The first shown text view with this text that takes taps itself. */
    static View tappable(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        View found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = tappable(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Builds and shows the activity of the latest intent started for the class cls. */
    @SuppressWarnings("unchecked")
    static Activity started(String cls) throws Exception {
        Intent intent = startedIntent(cls);
        assertNotNull("started " + cls, intent);
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup().get();
        AppDriver.run(300);
        return a;
    }

    /** The latest started intent whose component class or action is cls, or null; earlier ones are dropped. */
    static Intent startedIntent(String cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (cls.equals(i.getAction()) || (i.getComponent() != null && cls.equals(i.getComponent().getClassName()))) {
                return i;
            }
        }
        return null;
    }

    static Fragment fragment(Activity host) {
        return ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the list screen has its answer. */
    static void awaitList(Activity list) throws Exception {
        AppDriver.runUntil(() -> !(Boolean) field(fragment(list), "isLoading"), 8000);
        AppDriver.run(300);
    }

    /** The names of the providers the list screen holds, in order (shops by their shop name). */
    static List<String> names(Activity list) throws Exception {
        Adapter adapter = (Adapter) field(fragment(list), "mAdapter");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            SLEmployee e = (SLEmployee) adapter.getItem(i);
            names.add(e.commonObject == 2 ? e.store_name : e.name);
        }
        return names;
    }

    /** The row of a list that shows the text. */
    static View row(Activity a, String text) {
        View v = AppDriver.findText(a, text);
        assertNotNull(text, v);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps row pos of a list outside the screen's window (a popup's list). */
    static void pick(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** Taps the confirm button of the latest dialog and returns the text it showed. */
    static String confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        String shown = text(d.getWindow().getDecorView(), R.id.txt_content);
        d.findViewById(R.id.btn_datetime_sure).performClick();
        return shown;
    }

    /** The dial count of the call log's row for a number, 0 without a row. */
    static int dialCount(String number) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                SimpleLifeTable.DialLogTbl.CONTENT_URI, null, "mobile=?", new String[] {number}, null)) {
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("dial_count")) : 0;
        }
    }

    /** Scrolls the list as a finger would, by dy pixels in steps. */
    static void scroll(ListView list, int dy) throws Exception {
        for (int k = 0; k < 10; k++) {
            list.scrollListBy(dy / 10);
            AppDriver.run(50);
        }
    }

    /** A finger drag on the view from one y to another, in small steps. */
    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k <= 11; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, action, 100, from + (to - from) * Math.min(k, 10) / 10, 0));
        }
    }

    /** A field of the object or of a superclass, whatever its access. */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }
}
