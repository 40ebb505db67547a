/*
 * Static helpers that build Intents and start screens, plus two builders for untitled, full-width,
 * centered dialogs. Most screens open in SLFragmentActivity, which gets the fragment to host as a
 * class name under the "fragment_class" extra and may get a "title" extra. The caller's Bundle
 * supplies the other extras. Other targets are dedicated activities (home, map, web view, image
 * viewer, sub-category picker) or the phone app. The class holds no state, so its methods can be
 * called in any order, and each start method launches its target at once.
 */
package com.oblalor.android.jujiabibei.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLFragmentActivity;
import com.oblalor.android.jujiabibei.activities.SLHomeActivity;
import com.oblalor.android.jujiabibei.activities.SLImageViewerActivity;
import com.oblalor.android.jujiabibei.activities.SLMapActivity;
import com.oblalor.android.jujiabibei.activities.SLSelectSubCategoryActivity;
import com.oblalor.android.jujiabibei.activities.SLWebViewActivity;
import com.oblalor.android.jujiabibei.fragment.SLAboutFragment;
import com.oblalor.android.jujiabibei.fragment.SLCompanyEmployeesFragment;
import com.oblalor.android.jujiabibei.fragment.SLEmployeeDetailFragment;
import com.oblalor.android.jujiabibei.fragment.SLEmployeesFragment;
import com.oblalor.android.jujiabibei.fragment.SLHomeBookingFragment;
import com.oblalor.android.jujiabibei.fragment.SLNoticeFragment;
import com.oblalor.android.jujiabibei.fragment.SLPublishFragment;
import com.oblalor.android.jujiabibei.fragment.SLSelectSubCategoryFragment;
import com.oblalor.android.jujiabibei.fragment.SLValidateFragment;
import com.oblalor.android.jujiabibei.fragment.SLVerContentFragment;
import com.oblalor.android.jujiabibei.fragment.SLVerMapFragment;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLImageBean;

import java.util.ArrayList;

public class SLNavigation {

    /**
     * Returns the dialog without showing it. requestFeature must come before setContentView,
     * because Android rejects window features once content is set. The transparent window
     * background leaves only the layout's own drawing visible.
     */
    public static Dialog getCustomDialog(Context context, int layout) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(layout);
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * Same setup as the two-argument overload, with setCancelable applied first; false keeps the
     * back key from dismissing the dialog.
     */
    public static Dialog getCustomDialog(Context context, int layout, boolean cancelable) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(layout);
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * The result goes to the fragment's onActivityResult with request code
     * SLHomeBookingFragment.REQUEST_VALIDATE_CODE.
     */
    public static void startValidate(Activity activity, Fragment fragment) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtra("title", activity.getString(R.string.sl_validate_validate_phone));
        intent.putExtra("fragment_class", SLValidateFragment.class.getName());
        fragment.startActivityForResult(intent, SLHomeBookingFragment.REQUEST_VALIDATE_CODE);
    }

    public static void startEmployeeList(Activity activity, Bundle bundle) {
        SLNavigation.startActivity(activity, bundle, SLEmployeesFragment.class.getName());
    }

    /**
     * Hosts the named fragment in SLFragmentActivity; startEmployeeList routes through here.
     */
    public static void startActivity(Activity activity, Bundle bundle, String fragmentClassName) {
        SLNavigation.startFragmentActivity(activity, bundle, fragmentClassName, SLFragmentActivity.class);
    }

    /**
     * fragment_class is written after the bundle's extras, so it replaces any key of that name in
     * the bundle. clazz picks the host activity.
     */
    public static void startFragmentActivity(Activity activity, Bundle bundle, String fragmentClassName, Class clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", fragmentClassName);
        activity.startActivity(intent);
    }

    /**
     * Behaves the same as startActivity with SLCompanyEmployeesFragment, only written out inline.
     */
    public static void startCompanyEmployeeList(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", SLCompanyEmployeesFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * SLMapActivity is started directly, so no fragment_class extra is added.
     */
    public static void startMap(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLMapActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startEmployeeDetail(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", SLEmployeeDetailFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void startPublish(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", SLPublishFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void startVerContent(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", SLVerContentFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer with the number filled
     * in. Only ActivityNotFoundException is caught: when no app handles the tel: URI, the trace is
     * printed and a toast says the device has no phone app.
     */
    public static void call(Context context, String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            SLUtil.showToast("你的设备没有电话软件.");
        }
    }

    public static void startHomeTab(Activity activity, int position, Bundle bundle) {
        Intent intent = new Intent(activity, SLHomeActivity.class);
        // CLEAR_TOP brings an existing SLHomeActivity in the task to the front and finishes the
        // activities above it, instead of stacking a new home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle == null) {
            bundle = new Bundle();
            SLLog.d("", "bundle:" + bundle);
        }
        // A caller's bundle is changed in place, and current_item overwrites any value already in
        // it. For example, startHomeTab(a, 2, null) sends a fresh bundle holding only current_item
        // = 2.
        bundle.putInt("current_item", position);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startAdItemWeb(String url, String title, Activity activity) {
        Intent intent = new Intent(activity, SLWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // setFlags replaces rather than adds, so NEW_TASK is the only flag on this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Sends only an id and a title, wrapped in a new SLCategory under sub_category. That is the
     * same key that startAdItemPublish and itemClickPublish use. No category extra is added.
     */
    public static void startAdItemList(String id, String title, Activity activity) {
        Intent intent = new Intent(activity, SLHomeActivity.class);
        SLCategory subCategory = new SLCategory();
        subCategory.id = id;
        subCategory.title = title;
        intent.putExtra("sub_category", subCategory);
        activity.startActivity(intent);
    }

    public static void startAdItemPublish(String id, String title, Activity activity) {
        Bundle bundle = new Bundle();
        SLCategory subCategory = new SLCategory();
        subCategory.id = id;
        subCategory.title = title;
        bundle.putSerializable("sub_category", subCategory);
        SLNavigation.startPublish(activity, bundle);
    }

    /**
     * category must not be null, because its isShowIndex is read at once. When isShowIndex is 0,
     * the picker is skipped and the first child is used: for example, items [A, B] opens publish
     * with category and sub_category A. Any other value opens SLSelectSubCategoryActivity with the
     * whole category and the title 发布需求.
     */
    public static void itemClickPublish(SLCategory category, Activity activity) {
        SLLog.d("", "itemClickPublish:" + category);
        if (category.isShowIndex == 0) {
            // 直接进入第一个子分类
            try {
                Bundle bundle = new Bundle();
                // If items is null or empty, this throws. The catch logs it and shows a toast, so
                // nothing is started.
                SLCategory subCategory = category.items.get(0);
                bundle.putSerializable("category", category);
                bundle.putSerializable("sub_category", subCategory);
                startPublish(activity, bundle);
            } catch (Exception e) {
                e.printStackTrace();
                SLUtil.showToast("该分类暂无内容.");
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("category", category);
            Intent intent = new Intent(activity, SLSelectSubCategoryActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("title", "发布需求");
            intent.putExtra("fragment_class",
                    SLSelectSubCategoryFragment.class.getName());
            activity.startActivity(intent);
        }
    }

    /**
     * Takes no bundle; the title 关于 and SLAboutFragment are fixed.
     */
    public static void startAbout(Activity activity) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtra("title", "关于");
        intent.putExtra("fragment_class", SLAboutFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void startVerMap(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", SLVerMapFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Unlike the other helpers, this one applies the bundle last. A title or fragment_class key
     * inside it therefore replaces the arguments: a bundle holding title "X" shows "X". A null
     * bundle is skipped. The result comes back through the given fragment with requestCode.
     */
    public static void startFragmentForResult(Activity activity, Fragment fragment, int requestCode,
            String fragmentClassName, String title, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fragment_class", fragmentClassName);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startNotice(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", SLNoticeFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * bundle must not be null, and it is changed in place. thumbs is added to it before it is
     * copied into the intent. pos is set afterwards, so it replaces any pos the bundle already
     * holds.
     */
    public static void startImageViewer(Activity activity, Bundle bundle, ArrayList<SLImageBean> thumb, int index) {
        Intent intent = new Intent(activity, SLImageViewerActivity.class);
        bundle.putParcelableArrayList("thumbs", thumb);
        intent.putExtras(bundle);
        intent.putExtra("pos", index);
        activity.startActivity(intent);
    }
}
