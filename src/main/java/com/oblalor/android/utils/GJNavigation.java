/*
 * Builds styled dialogs and starts the app's screens through intents. Most screens open
 * SLFragmentActivity with a "fragment_class" extra holding a fragment class name and often a
 * "title"; the map, home, web and sub-category screens are started as their own activities. The
 * ad-click helpers and doItemClick either call startPublish or start an activity directly. All
 * methods are static and share no state, so they can be called in any order.
 */
package com.oblalor.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.oblalor.android.activities.SLFragmentActivity;
import com.oblalor.android.activities.SLHomeActivity;
import com.oblalor.android.activities.SLMapActivity;
import com.oblalor.android.activities.SLSelectSubCategoryActivity;
import com.oblalor.android.activities.SLWebViewActivity;
import com.oblalor.android.fragment.SLAboutFragment;
import com.oblalor.android.fragment.SLEmployeeDetailFragment;
import com.oblalor.android.fragment.SLEmployeesFragment;
import com.oblalor.android.fragment.SLNoticeFragment;
import com.oblalor.android.fragment.SLPublishFragment;
import com.oblalor.android.fragment.SLSelectSubCategoryFragment;
import com.oblalor.android.fragment.SLValidateFragment;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.SLCategory;

/**
 * 页面导航相关的抽象，提供跳转提供方法
 */
public class GJNavigation {

    /**
     * 自定义Dialog的宽度
     */
    public static Dialog getCustomDialog(Context context, int contentId) {
        // The no-title feature is requested before setContentView because window features must be
        // set before content is added. The transparent background lets the layout draw its own
        // frame, and the width is set to fill the parent on the window's attribute object.
        Dialog dialog = new Dialog(context);
        Window win = dialog.getWindow();
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(contentId);
        WindowManager.LayoutParams p = win.getAttributes();
        p.width = WindowManager.LayoutParams.FILL_PARENT;
        return dialog;
    }

    /**
     * Same setup as the two-argument version, plus setCancelable, which decides whether the back
     * key dismisses the dialog.
     */
    public static Dialog getCustomDialog(Context context, int contentId, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(cancelable);
        Window win = dialog.getWindow();
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(contentId);
        WindowManager.LayoutParams p = win.getAttributes();
        p.width = WindowManager.LayoutParams.FILL_PARENT;
        return dialog;
    }

    /**
     * 手机验证页面
     *
     * @param activity {@link Activity}
     */
    public static void startValidate(Activity activity, Fragment fragment) {
        // Because the fragment starts the intent, the result arrives in that fragment's
        // onActivityResult with request code 257, not in the activity's.
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtra("title", activity.getString(R.string.validate_validate_phone));
        intent.putExtra("fragment_class", SLValidateFragment.class.getName());
        fragment.startActivityForResult(intent, 257);
    }

    /**
     * 商家列表界面
     *
     * @param activity {@link Activity}
     * @param bundle   需要传递过去的参数
     */
    public static void startEmployeeList(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        // The class name is added after the caller's bundle, so it overrides any "fragment_class"
        // entry the bundle carries.
        intent.putExtra("fragment_class", SLEmployeesFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * 地图详情页面
     *
     * @param activity {@link Activity}
     */
    public static void startMap(Activity activity, Bundle bundle) {
        // No fragment extra is added, because SLMapActivity is started directly and gets only the
        // caller's bundle.
        Intent intent = new Intent(activity, SLMapActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 商家详情页面
     *
     * @param activity {@link Activity}
     */
    public static void startEmployeeDetail(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        // As in the other list and detail helpers, the fixed fragment class is written last and
        // wins over a matching bundle key.
        intent.putExtra("fragment_class", SLEmployeeDetailFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * 发布需求页面
     *
     * @param activity {@link Activity}
     * @param bundle   需要传递过去的参数
     */
    public static void startPublish(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", SLPublishFragment.class.getName());
        activity.startActivity(intent);

    }

    /**
     * 打电话的功能
     *
     * @param context 上下文
     * @param number  要拨打的电话号码
     */
    public static void call(Context context, String number) {
        try {
            // ACTION_CALL places the call at once rather than opening the dialer; number "12345"
            // becomes the URI "tel:12345". Only ActivityNotFoundException is caught, and it ends
            // in a toast.
            context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        } catch (ActivityNotFoundException e0) {
            e0.printStackTrace();
            GUtil.showToast("你的设备没有电话软件.");
        }
    }

    /**
     * 跳到首页SLHomeActivity的指定tab
     */
    public static void startHomeTab(Activity activity, int tabId, Bundle bundle) {
        Intent intent = new Intent(activity, SLHomeActivity.class);
        //只要SLHomeActivity，其他所有Activity都要finish掉
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null bundle is replaced so the tab id can still be sent.
        if (bundle == null) {
            bundle = new Bundle();
            DLog.d("", "bundle:" + bundle);
        }
        // The tab id is written after the caller's data, so tabId 2 sets "current_item" to 2 even
        // if the bundle already held another value.
        bundle.putInt("current_item", tabId);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    /**
     * 广告点击
     */
    public static void startAdItemWeb(String url, String title, Activity activity) {
        Intent intent = new Intent(activity, SLWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // FLAG_ACTIVITY_NEW_TASK is set here, unlike the other helpers, so the web page may open
        // in a separate task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

    }

    /**
     * 广告点击
     */
    public static void startAdItemList(String id, String title, Activity activity) {
        // Only id and title are filled in the category, and no CLEAR_TOP flag is added, unlike
        // startHomeTab.
        Intent intent = new Intent(activity, SLHomeActivity.class);
        SLCategory category = new SLCategory();
        category.id = id;
        category.title = title;
        intent.putExtra("sub_category", category);
        activity.startActivity(intent);
    }

    /**
     * 广告点击
     */
    public static void startAdItemPublish(String id, String title, Activity activity) {
        // A minimal category with just id and title is wrapped in a bundle so the normal publish
        // path can be reused.
        Bundle bundle = new Bundle();
        SLCategory category = new SLCategory();
        category.id = id;
        category.title = title;
        bundle.putSerializable("sub_category", category);
        startPublish(activity, bundle);
    }

    /**
     * 选择一级分类
     */
    public static void doItemClick(SLCategory category, Activity mContext) {

        DLog.v("", "doItemClick:" + category);

        // isShowIndex 0 means the category has no second level, so publishing starts at once with
        // its first item; any other value opens the sub-category picker.
        if (category.isShowIndex == 0) {//不带二级

            // If items is null or empty, the exception is caught and a toast is shown, so the
            // click opens nothing.
            try {
                Bundle data = new Bundle();
                SLCategory subCategory = category.items.get(0);
                // The parent category and its first item travel together, under "category" and
                // "sub_category".
                data.putSerializable("category", category);
                data.putSerializable("sub_category", subCategory);
                startPublish(mContext, data);
            } catch (Exception e) {
                e.printStackTrace();
                GUtil.showToast("该分类暂无内容.");
            }

        } else {
            // Here only the parent category is sent, and the picker lets the user choose the
            // second level.
            Bundle data = new Bundle();
            data.putSerializable("category", category);
            Intent intent = new Intent(mContext, SLSelectSubCategoryActivity.class);
            intent.putExtras(data);
            intent.putExtra("title", "发布需求");
            intent.putExtra("fragment_class", SLSelectSubCategoryFragment.class.getName());
            mContext.startActivity(intent);
        }
    }

    /**
     * The title is fixed, and no caller data is passed.
     */
    public static void startAbout(Activity activity) {
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtra("title", "关于");
        intent.putExtra("fragment_class", SLAboutFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void startFragmentForResult(Activity activity, Fragment fragment, int requestCode, String fragmentClass, String title, Bundle bundle) {
        // Title and class name are put before the optional bundle, so a bundle holding "title" or
        // "fragment_class" overrides these arguments. This is the reverse of the order in the
        // other helpers.
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fragment_class", fragmentClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        //跳到SLFragmentActivity后作为启动页的Fragment被启动起来的时候，要像onActivityResult回调传递参数
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startNotice(Activity activity,Bundle bundle) {
        // The notice fragment's class name is added after the bundle and so takes precedence over
        // it.
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", SLNoticeFragment.class.getName());
        activity.startActivity(intent);
    }


}
