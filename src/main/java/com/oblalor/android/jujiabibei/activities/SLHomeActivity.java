/*
 * The launch screen shows a splash image while SLDataCore loads in the background, then either
 * attaches the tabbed SLHomeTabs fragment or first opens SLFeatureActivity and attaches the tabs
 * when that returns. During creation it also registers a device id if the default one is still
 * stored, asks for a location fix when none is recorded, auto-logs-in a user who has a token, and
 * starts an app-update check and a data-version check. Intents with extras, whether received at
 * launch or through onNewIntent, are replayed through processIntent after one second to switch
 * tabs or open screens by notice action code. One lazily built dialog, mDialDialog, is shared by
 * every update prompt. Exiting with back takes two presses within 3.5 seconds.
 */
package com.oblalor.android.jujiabibei.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.datamode.GJUpdateInfo;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.fragment.SLEmployeesBaoJieFragment;
import com.oblalor.android.jujiabibei.fragment.SLHomeTabs;
import com.oblalor.android.jujiabibei.fragment.SLPublishBanjiaFragment;
import com.oblalor.android.jujiabibei.fragment.SLPublishBaojieFragment;
import com.oblalor.android.jujiabibei.fragment.SLPublishDaijiaFragment;
import com.oblalor.android.jujiabibei.fragment.SLPublishWeixiuFragment;
import com.oblalor.android.jujiabibei.location.SLLocManager;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.location.SLRequestLocationHandler;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLNoticeExt;
import com.oblalor.android.jujiabibei.model.SLNoticeMessage;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.model.SLVersion;
import com.oblalor.android.jujiabibei.service.SLNoticeService;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLApolloUtils;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLNetworkUtil;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on SLActivity, whose showProgressDialog, dismissProgressDialog and showConfirmDialog
 * helpers are used by the update check below.
 */
public class SLHomeActivity extends SLActivity {

    public static final String TAG = "home";
    /**
     * onActivityResult matches this code to finish the deferred splash-to-home step after
     * SLFeatureActivity returns.
     */
    public static final int REQUEST_FEATURE_CODE = 0x0010;
    /**
     * Created when the activity is constructed on the main thread, so every runnable posted
     * through it runs on the UI thread.
     */
    Handler mHandler = new Handler();
    /**
     * Serves as the startup splash and is reused by showOrHideTip as a tap-to-dismiss tip overlay.
     */
    ImageView mSplash;
    /**
     * Built once and then reused. Each use rewrites the title, the content and both button
     * listeners, so the most recent caller decides what the buttons do.
     */
    private Dialog mDialDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GJApplication.processGuarder = new Object();
        super.onCreate(savedInstanceState);
        SLLog.d(TAG, "SLHomeActivity.onCreate:" + getIntent());
        setContentView(R.layout.sl_home);
        mSplash = (ImageView) findViewById(R.id.img_splash);
        // init only starts the background load. checkRegister, initLocation and the requests below
        // run at the same time as that load, not after it.
        init();

        checkRegister();
        initLocation();

        final SLUser user = SLDataCore.getSLUser();

        SLLog.d("", "user:" + user);
        // Auto-login runs only for a stored user with a non-empty token. A null user or an empty
        // token skips it.
        if (user != null && !TextUtils.isEmpty(user.token)) {
            SLUtil.startAutoLogin(getApplicationContext(), null);
        }
        // With isAuto true there is no progress dialog, no "no update" message, and
        // ordinary-update prompts are throttled by the last notify time.
        requestCheckVersion(true);
        requestVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen. onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Loads shared data off the UI thread, then keeps the splash up until at least two seconds
     * have passed since the call before choosing between the home tabs and the feature screen.
     */
    void init() {
        // Captured before the task starts, so the two-second minimum includes the data-loading
        // time.
        final long now = System.currentTimeMillis();

        // doInBackground runs SLDataCore.initData off the UI thread. onPostExecute runs on the UI
        // thread only after that load is finished.
        SLApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                SLDataCore.initData(SLHomeActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // keep the splash visible for at least two seconds
                long newTime = System.currentTimeMillis() - now;
                // Example: a 600 ms load gives a 1400 ms delay. A 2500 ms load gives 0, so the
                // runnable is posted without waiting.
                if (newTime < 2000) {
                    newTime = 2000 - newTime;
                } else {
                    newTime = 0;
                }
                SLLog.d(TAG, "newTime:" + newTime);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hasNewVersion is read only after initData has run. When it is true, the
                        // tabs are attached later in onActivityResult instead of here.
                        if (!SLDataCore.hasNewVersion()) {
                            initFragment();
                            mSplash.setVisibility(View.GONE);
                            // Clearing the background drops the splash drawable rather than just
                            // hiding it.
                            mSplash.setBackgroundDrawable(null);
                            // The one-second delay lets the fragment committed just above attach
                            // before processIntent looks it up with findFragmentById. The commit
                            // is queued, not immediate.
                            if (getIntent().getExtras() != null) {
                                SLLog.d(TAG, "oncreate current_item:" + getIntent().getExtras().getInt("current_item", 0) + " extras:" + getIntent().getExtras());
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        processIntent(getIntent());
                                    }
                                }, 1000);
                            }
                        } else {
                            Intent intent = new Intent(SLHomeActivity.this, SLFeatureActivity.class);
                            startActivityForResult(intent, REQUEST_FEATURE_CODE);
                        }
                    }
                }, newTime);
            }

        }, null);
    }

    /**
     * Acts only while the stored UUID equals SLDataCore.DEFAULT_UUID. It requests a server-issued
     * user id and saves it, so after one success later launches skip the request.
     */
    private void checkRegister() {
        String userId = SLDataCore.getUUID(SLHomeActivity.this);
        if (SLDataCore.DEFAULT_UUID.equals(userId)) {
            SLServiceClient.issuegetUserRegisterRequest(this, new RequestListener() {
                @Override
                public void onHttpComplete(RequestEntry requestEntry2) {
                    // A response that arrives after the activity has started finishing is ignored.
                    if (!isFinishing()) {
                        String text = null;
                        // A statusCode of 0 counts as success. The body is read from the userData
                        // stream, and its "userid" field is taken. Bad JSON or a missing field
                        // sets text to null.
                        if (requestEntry2.statusCode == 0) {
                            text = SLStreamUtil.getStringFromInputStream((InputStream) requestEntry2.userData);
                            SLLog.d(TAG, "checkRegister:" + text);
                            if (text.length() > 0) {
                                try {
                                    text = new JSONObject(text).getString("userid");
                                } catch (Exception e) {
                                    text = null;
                                }
                            }
                        }
                        // A null or empty id leaves the default UUID in place, so the next launch
                        // retries. runOnUiThread moves the network check onto the UI thread if the
                        // callback is on another thread.
                        if (!TextUtils.isEmpty(text)) {
                            SLDataCore.saveUUID(text, SLHomeActivity.this);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SLNetworkUtil.isNetworkAvailable(SLHomeActivity.this);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds SLHomeTabs to R.id.content, with the current intent's extras as its arguments, and then
     * starts SLNoticeService with the refresh action. It is called from the splash runnable or
     * from onActivityResult. A null intent finishes the activity instead. Any exception in either
     * step is only printed, and the remaining steps are skipped.
     */
    public void initFragment() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
        } else {
            String className = SLHomeTabs.class.getName();
            try {
                SLLog.d(TAG, "initFragment." + className);
                Fragment fragment = Fragment.instantiate(this, className, intent.getExtras());
                // commitAllowingStateLoss lets the add go through even if the delayed runnable
                // fires after the activity's state has been saved.
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss();

                Intent infoIntent = new Intent(this, SLNoticeService.class);
                infoIntent.setAction("com.oblalor.android.jujiabibei.service.refresh");
                startService(infoIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when no SLHomeTabs is found at R.id.content or when getCurrentItem throws.
     */
    public int getCurrentFragmentItem() {
        // The lookup returns null, so the result stays 0, when the splash has not yet attached the
        // tabs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        int currentItem = 0;
        if (null != fragment && fragment instanceof SLHomeTabs) {
            SLHomeTabs tabs = (SLHomeTabs) fragment;
            try {
                currentItem = tabs.getCurrentItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentItem;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as in initFragment and the splash runnable,
        // see this new intent and its extras.
        setIntent(intent);
        SLLog.d(TAG, "onNewIntent:" + intent);
        if (intent.getExtras() != null) {
            // Uses the same one-second delay as the launch path before processIntent reads the
            // tabs fragment.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processIntent(intent);
                }
            }, 1000);

        }
    }

    /**
     * Callers check for non-null extras before calling. It first refreshes the notice cache, then
     * selects the "current_item" tab (default 0), then dispatches on the notice's ext_info aid
     * string. Example: aid "20" overrides the tab with index 2. An aid that matches no branch, or
     * a notice without ext_info, leaves only the current_item tab change.
     */
    private void processIntent(final Intent intent) {
        resetNoticeCacheBean();
        int currentItem = intent.getExtras().getInt("current_item", 0);
        SLLog.d(TAG, "current_item:" + currentItem + " extras:" + intent.getExtras());
        final SLNoticeMessage noticeMessage = (SLNoticeMessage) intent.getExtras().getSerializable("notice");
        SLLog.d(TAG, "noticeMessage:" + noticeMessage);
        // Null when the tabs have not been attached yet. Tab switches are then skipped, but
        // actions that start other screens still run.
        final SLHomeTabs tabs = (SLHomeTabs) getSupportFragmentManager().findFragmentById(R.id.content);
        if (tabs != null) {
            tabs.setCurrentItem(currentItem);
        }
        if (noticeMessage != null && noticeMessage.mNoticeInfo != null && noticeMessage.mNoticeInfo.ext_info != null) {
            SLNoticeExt noticeExt = noticeMessage.mNoticeInfo.ext_info;
            final String action = noticeExt.aid;
            // Only logs. The tab was already set from current_item above.
            if ("1".equals(action)) {
                SLLog.d(TAG, "ACTION_HOME");
            } else if ("2".equals(action)) {
                SLLog.d(TAG, "ACTION_EMPLOYEE_LIST");
                // Builds a minimal category from the notice's second-category id and name, because
                // that is all the list screen is given here.
                SLCategory category = new SLCategory();
                category.id = noticeExt.secondCategoryId;
                category.title = noticeExt.secondCategoryName;
                final Bundle bundle = new Bundle();
                bundle.putSerializable("sub_category", category);
                bundle.putString("listShowType", String.valueOf(noticeExt.commonObject));
                SLNavigation.startEmployeeList(this, bundle);
            } else if ("3".equals(action)) {
                SLLog.d(TAG, "ACTION_EMPLOYEE_DETAIL");
                SLEmployee employee = new SLEmployee();
                employee.id = noticeExt.employeeId;
                employee.puid = noticeExt.employeePuid;
                SLCategory category = new SLCategory();
                category.id = noticeExt.secondCategoryId;
                category.title = noticeExt.secondCategoryName;
                final Bundle bundle = new Bundle();
                bundle.putSerializable("employee", employee);
                // The list type is derived from the text form of commonObject through
                // SLData.LIST_TYPE.getListType.
                bundle.putSerializable("list_type", SLData.LIST_TYPE.getListType(String.valueOf(noticeExt.commonObject)));//护工详情 需要传类型
                bundle.putSerializable("sub_category", category);
                SLNavigation.startEmployeeDetail(this, bundle);
            } else if ("10".equals(action)) {
                SLLog.d(TAG, "ACTION_HOME_PUBLISH");
                if (tabs != null) {
                    tabs.setCurrentItem(1);
                }
            } else if ("11".equals(action)) {
                SLLog.d(TAG, "ACTION_PUBLISH_SUB_CATEGORY");
                if (tabs != null) {
                    tabs.setCurrentItem(1);
                }
                // After switching to tab 1, waits one second, then looks up the notice's first
                // category in the cached or file-backed category list and opens publishing for it.
                // Any exception, such as missing category data, is printed and nothing opens.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SLData data = SLDataCore.getCategoriesFromCacheOrFile();
                            ArrayList<SLCategory> categories = data.mDataList;
                            SLCategory category = SLUtil.findCategoryByFirstId(noticeMessage.mNoticeInfo.ext_info.firstCategoryId, categories);
                            SLNavigation.itemClickPublish(category, SLHomeActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else if ("12".equals(action)) {
                SLLog.d(TAG, "ACTION_PUBLISH");
                SLCategory category = new SLCategory();
                category.id = noticeExt.secondCategoryId;
                category.title = noticeExt.secondCategoryName;
                final Bundle bundle = new Bundle();
                bundle.putSerializable("sub_category", category);
                SLNavigation.startPublish(this, bundle);
            } else if ("20".equals(action)) {
                SLLog.d(TAG, "ACTION_DIAL");
                if (tabs != null) {
                    tabs.setCurrentItem(2);
                }
            } else if ("30".equals(action)) {
                SLLog.d(TAG, "ACTION_BOOKING");
                if (tabs != null) {
                    tabs.setCurrentItem(3);
                }
            } else if ("40".equals(action)) {
                SLLog.d(TAG, "ACTION_WAP");
                // The web page opens only for a non-empty url. Otherwise this action does nothing.
                if (!TextUtils.isEmpty(noticeExt.url)) {
                    SLNavigation.startAdItemWeb(noticeExt.url, noticeExt.title, this);
                }
            } else if ("4".equals(action)) {
                // The category is looked up rather than built, and only one whose linkType is 2
                // opens the vertical content screen. A null result or any other linkType opens
                // nothing.
                SLCategory category = SLUtil.findCategoryBySecondId(noticeExt.secondCategoryId, null);
                SLLog.d(TAG, "ACTION_VERTICAL_HOME:" + category);
                if (category != null) {
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("sub_category", category);
                    bundle.putString("listShowType", category.listShowType);
                    if (category.linkType == 2) {
                        SLNavigation.startVerContent(this, bundle);
                    }
                }
            } else if ("5".equals(action)) {
                // Only a category that is found and has linkType 1 leads to navigation. When the
                // lookup fails, a category object is assembled but no screen is started.
                SLCategory category = SLUtil.findCategoryBySecondId(noticeExt.secondCategoryId, null);
                if (category == null) {
                    category = new SLCategory();
                    category.id = noticeExt.secondCategoryId;
                    category.title = noticeExt.secondCategoryName;
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("sub_category", category);
                    bundle.putString("listShowType", String.valueOf(noticeExt.commonObject));
                    if (category.linkType == 1) {
                        SLNavigation.startActivity(this, bundle, SLEmployeesBaoJieFragment.class.getName());
                    }
                }
            } else if ("13".equals(action)) {
                // For a found category with linkType 1 or 4, the category id selects which publish
                // fragment to host. Ids other than the four listed open nothing.
                SLCategory category = SLUtil.findCategoryBySecondId(noticeExt.secondCategoryId, null);
                if (category == null) {
                    category = new SLCategory();
                    category.id = noticeExt.secondCategoryId;
                    category.title = noticeExt.secondCategoryName;
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("sub_category", category);
                    if (category.linkType == 1 || category.linkType == 4) {
                        if ("61".equals(category.id)) {
                            SLNavigation.startActivity(this, bundle, SLPublishBanjiaFragment.class.getName());
                        } else if ("51".equals(category.id)) {
                            SLNavigation.startActivity(this, bundle, SLPublishWeixiuFragment.class.getName());
                        } else if ("2".equals(category.id)) {
                            SLNavigation.startActivity(this, bundle, SLPublishBaojieFragment.class.getName());
                        } else if ("23".equals(category.id)) {
                            SLNavigation.startActivity(this, bundle, SLPublishDaijiaFragment.class.getName());
                        }
                    }
                }
            }

        }
    }

    /**
     * Copies the SLDataCore notice message list into SLUtil's cache. A null cache bean or a null
     * list leaves SLUtil's cache as it was.
     */
    private void resetNoticeCacheBean() {
        SLLog.d(TAG, "resetNoticeCacheBean");
        SLData cacheBean = SLDataCore.getNoticeMessages();
        ArrayList<SLNoticeMessage> messages = null;
        if (cacheBean != null) {
            messages = cacheBean.mDataList;
        }
        if (messages != null) {
            SLUtil.setCacheBean(messages);
        }
    }

    /**
     * Any result for REQUEST_FEATURE_CODE, including a cancel, completes the splash-to-home step.
     * The resultCode and data are not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        if (requestCode == REQUEST_FEATURE_CODE) {
            initFragment();
            mSplash.setVisibility(View.GONE);
            mSplash.setBackgroundDrawable(null);
        }
    }

    /**
     * volatile because it is read and written from the request callback as well as from callers.
     * It is cleared only inside the callback's !isFinishing() branch, so a callback that arrives
     * while finishing leaves it set.
     */
    private volatile boolean mApplicationUpdateChecking;

    /**
     * Returns at once when updates are disabled or a check is already running. A manual check
     * (isAuto false) shows a progress dialog until the response arrives, and processUpdateInfo
     * then shows a dialog for every outcome.
     */
    public void requestCheckVersion(final boolean isAuto) {

        SLLog.d(TAG, "requestCheckVersion:" + isAuto + " updateCheck:" + mApplicationUpdateChecking + " enable:" + GJApplication.ENABLE_UPDATE);
        if (!GJApplication.ENABLE_UPDATE) {
            return;
        }

        if (mApplicationUpdateChecking) {
            return;
        }
        mApplicationUpdateChecking = true;

        if (!isAuto) {
            showProgressDialog("检查版本...");
        }

        SLServiceClient.issueUserCheckVersionRequest(this, new RequestHandler() {
                    @Override
                    public void onComplete(RequestEntry entry) {
                        if (!isFinishing()) {
                            if (!isAuto) {
                                dismissProgressDialog();
                            }

                            // On success the body is parsed twice: once into GJUpdateInfo and once
                            // as raw JSON for two URLs saved in the "life-business" preferences.
                            // Missing keys are saved as empty strings, and JSON errors are
                            // swallowed.
                            if (entry.statusCode == 0) {
                                InputStream is = (InputStream) entry.userData;
                                String data = SLStreamUtil.getStringFromInputStream(is);

                                SLLog.d("", "data:" + data);
                                GJUpdateInfo updateInfo = GJUpdateInfo.parseGJUpdateInfo(data);
                                SLLog.d(TAG, "udpateinfo:" + updateInfo);
                                try {
                                    JSONObject object = new JSONObject(data);
                                    SharedPreferences settings = getSharedPreferences("life-business", Context.MODE_PRIVATE);
                                    settings.edit().putString("random_code_url", object.optString("capichaUrl", "")).commit();
                                    settings.edit().putString("expressQueryUrl", object.optString("expressQueryUrl", "")).commit();
                                } catch (Exception e) {
                                }
                                // A body that yields no GJUpdateInfo is dropped without any dialog
                                // or toast.
                                if (updateInfo != null) {
                                    // kept for the forced-update dialog, which reads it back
                                    GJDataHelper.put("gJUpdateInfo", updateInfo);
                                    processUpdateInfo(updateInfo, isAuto);
                                }
                            } else {
                                // On failure, a body that is a JSON array whose first element has
                                // an integer "Code" shows no toast. An empty body, a non-array, or
                                // a missing Code shows the network-failure toast.
                                String data = SLStreamUtil.getStringFromInputStream((InputStream) entry.userData);
                                if (!TextUtils.isEmpty(data)) {
                                    try {
                                        JSONArray array = new JSONArray(data);
                                        JSONObject object = array.getJSONObject(0);
                                        object.getInt("Code");
                                    } catch (JSONException e) {
                                        SLUtil.showToast("网络连接失败");
                                    }
                                } else {
                                    SLUtil.showToast("网络连接失败");
                                }
                            }

                            mApplicationUpdateChecking = false;
                        }
                    }
                }, 0, isAuto
        );


    }

    /**
     * getUpdateType chooses the path: 1 for an ordinary update, 2 for a forced update, anything
     * else for no update.
     */
    private void processUpdateInfo(GJUpdateInfo updateInfo, boolean isAuto) {
        final int type = updateInfo.getUpdateType();
        if (type == 1) {//普通升级
            if (!isAuto) {
                showApplicationUpdateDialog(updateInfo);
            } else {
                // Automatic checks prompt only when the time since the stored last-notify time
                // exceeds getUpdateTimeSection, both in milliseconds. Example: a section of
                // 86400000 and a last prompt 10 hours ago gives a deltaTime of 36000000, so no
                // dialog appears. A prompt that is shown saves the current time as the new
                // last-notify time.
                GJUpdateInfo info = GJDataHelper.getLastGJUpdateInfoFromLocal(getApplicationContext());
                long lastNotifyTime = info.getmLastNotifyTime();
                long curTime = System.currentTimeMillis();
                long deltaTime = curTime - lastNotifyTime;
                if (deltaTime > updateInfo.getUpdateTimeSection()) {
                    updateInfo.setmLastNotifyTime(curTime);
                    GJDataHelper.saveGJUpdateInfoToLocal(getApplicationContext(), updateInfo);
                    showApplicationUpdateDialog(updateInfo);
                }
            }
        } else if (type == 2) {//强制升级
            // The forced prompt appears for automatic and manual checks alike. Cancel finishes the
            // activity. Confirm reads back the info stored under "gJUpdateInfo" in
            // requestCheckVersion, opens its URL, and finishes. If that fails, it toasts and stays
            // open.
            if (mDialDialog == null) {
                mDialDialog = SLNavigation.getCustomDialog(this, R.layout.sl_two_btn_dialog);
            }
            ((TextView) mDialDialog.findViewById(R.id.txt_dialog_title)).setVisibility(View.VISIBLE);
            ((TextView) mDialDialog.findViewById(R.id.txt_dialog_title)).setText("发现最新版本");
            ((TextView) mDialDialog.findViewById(R.id.txt_content)).setText("当前版本已停止服务，点击\"确定\"按钮下载安装新版本");
            mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialDialog.dismiss();
                    finish();
                }
            });
            mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final GJUpdateInfo info = (GJUpdateInfo) GJDataHelper.get("gJUpdateInfo", false);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUpdateUrl()));
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        SLUtil.showToast("更新失败");
                    }
                }
            });
            mDialDialog.show();

        } else {//没有更新
            // The "no update" message appears only for manual checks. setCancelable(true) applies
            // only when the dialog is created here, so a dialog already built by another path
            // keeps its own setting.
            if (!isAuto) {
                if (mDialDialog == null) {
                    mDialDialog = SLNavigation.getCustomDialog(this, R.layout.sl_two_btn_dialog);
                    mDialDialog.setCancelable(true);
                }

                ((TextView) mDialDialog.findViewById(R.id.txt_dialog_title)).setVisibility(View.GONE);

                ((TextView) mDialDialog.findViewById(R.id.txt_content)).setText("未发现新版本，当前安装的已是最新版本");
                mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialDialog.dismiss();
                    }
                });
                mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialDialog.dismiss();
                    }
                });
                mDialDialog.show();
            }
        }
    }

    /**
     * Each "#n" in the description becomes a line break, so "fix A#nfix B" shows as two lines. The
     * message is shown both in mDialDialog and in a showConfirmDialog prompt. Confirming in
     * mDialDialog opens the URL as a new task and finishes the activity, while confirming in the
     * second prompt only opens the URL.
     */
    private void showApplicationUpdateDialog(final GJUpdateInfo gJUpdateInf) {
        String newVersion = gJUpdateInf.getNewVersion();
        String des = gJUpdateInf.getDescription().replaceAll("#n", "\n");
        String message = "发现最新版本V" + newVersion + "\n"
                + "\n" + "版本描述:\n" + des + "\n现在升级到新版本？";

        if (mDialDialog == null) {
            mDialDialog = SLNavigation.getCustomDialog(this, R.layout.sl_two_btn_dialog);
        }

        ((TextView) mDialDialog.findViewById(R.id.txt_dialog_title)).setVisibility(View.VISIBLE);
        ((TextView) mDialDialog.findViewById(R.id.txt_dialog_title)).setText("发现最新版本");
        ((TextView) mDialDialog.findViewById(R.id.txt_content)).setText(message);
        mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialDialog.dismiss();
            }
        });
        mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String downloadUrl = gJUpdateInf.getUpdateUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    SLUtil.showToast("更新失败");
                }
            }
        });
        mDialDialog.show();

        showConfirmDialog(null, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String downloadUrl = gJUpdateInf.getUpdateUrl();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                            SLUtil.showToast("更新失败");
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );

    }

    // 点击第一下退出提示，第二次点击退出
    private static final int RELEASE_EXIT_CHECK_TIMEOUT = 3500;
    /**
     * Set on the first back press and never cleared, so after that press only the timeout decides
     * whether a press exits.
     */
    private boolean mExitFlag = false;
    /**
     * -1 means no exit toast has been shown. Otherwise it holds the time of the last toast.
     */
    private long mExitBackTimeout = -1;

    /**
     * Back is handled on key up. A consumed press returns true. Otherwise the activity finishes,
     * and the event still goes on to super.onKeyUp.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                boolean consumed = checkBackAction();
                if (consumed) {
                    return true;
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Trace: the first press sees the flag change from false to true, so it shows the toast,
     * records the time, and returns true. A second press within 3500 ms sees no change and no
     * timeout, so it returns false and the caller exits. A press after more than 3500 ms counts as
     * a timeout and shows the toast again.
     */
    private boolean checkBackAction() {
        boolean refuseBackAction = true;
        boolean lastExitFlag = mExitFlag;
        mExitFlag = true;
        long ctime = System.currentTimeMillis();
        boolean timeout = (mExitBackTimeout == -1 || (ctime - mExitBackTimeout) > RELEASE_EXIT_CHECK_TIMEOUT);
        if (mExitFlag && (lastExitFlag != mExitFlag || timeout)) {
            mExitBackTimeout = System.currentTimeMillis();
            SLUtil.showToast("再次点击即可退出.");
        } else {
            refuseBackAction = !mExitFlag;
        }
        return refuseBackAction;
    }

    /**
     * The failure callbacks only log, so a missing fix leaves the stored location as it was. Only
     * onLocationObtained2 saves anything, through onLocation.
     */
    public SLRequestLocationHandler mLocationListener = new SLRequestLocationHandler() {

        @Override
        public void onProviderUnavailable2() {
            SLLog.d(TAG, "定位失败, 此功能需要进行定位，是否启动定位？");
        }

        @Override
        public void onParseError2(boolean haveLatLngGotError) {
            SLLog.d(TAG, "需要网络才能解析地址，是否启用网络？");
        }

        @Override
        public void onTimeout2() {
            SLLog.d(TAG, "onTimeout2");
        }

        @Override
        public void onLocationObtained2(SLLocationInfo citys) {
            SLLog.d(TAG, "home onLocationObtained2:" + citys);
            onLocation(citys);
        }
    };

    /**
     * A fix is requested only when the stored GPS timestamp is 0 or below. Any earlier recorded
     * fix suppresses the request at launch.
     */
    private void initLocation() {
        SLDataCore sdc = SLDataCore.getInstance();
        long mLastGpsTimestamp = sdc.getGpsTimestamp();
        if (mLastGpsTimestamp <= 0) {
            SLLog.d(TAG, "home requestlocation:");
            SLLocManager.getInstance().requestLocation(mLocationListener);
        }
    }

    /**
     * A null result is ignored, so an earlier location is never overwritten with null.
     */
    public void onLocation(SLLocationInfo cityItem) {
        if (null != cityItem) {
            SLDataCore.getInstance().setLocationInfo(cityItem);
        }
    }


    /**
     * Uses the splash view as an overlay. Tapping it hides it and removes its listener. Hiding
     * acts only when the view is visible, so calling hide repeatedly is harmless.
     */
    public void showOrHideTip(boolean show) {
        if (show) {
            mSplash.setVisibility(View.VISIBLE);
            mSplash.setBackgroundResource(R.drawable.sl_diallog_tip_bg);
            mSplash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSplash.setBackgroundDrawable(null);
                    mSplash.setVisibility(View.GONE);
                    mSplash.setOnClickListener(null);
                }
            });
        } else {
            if (mSplash.getVisibility() == View.VISIBLE) {
                mSplash.setVisibility(View.GONE);
                mSplash.setBackgroundDrawable(null);
                mSplash.setOnClickListener(null);
            }
        }
    }

    /**
     * Fetches per-type data versions and saves each as a "type:isUpdate" preference. For the
     * employee and company comment types flagged for update, it drops the cached comment data.
     * Nothing runs when the activity is finishing or the response has no body.
     */
    private void requestVersion() {
        SLServiceClient serviceClient = SLServiceClient.getInstance();
        serviceClient.getVersionList(this, new RequestListener() {
            @Override
            public void onHttpComplete(RequestEntry entry) {
                if (!isFinishing() && entry != null && entry.userData != null) {
                    SLData slData;
                    InputStream is = (InputStream) entry.userData;
                    String data = SLStreamUtil.getStringFromInputStream(is);
                    SLLog.longLog(TAG, "data:" + data);
                    // the stream was consumed for logging, rewind it before parsing
                    try {
                        // If reset throws, the error is only printed, and parsing continues on the
                        // same stream.
                        is.reset();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    slData = SLJsonParser.parseVersions(is);
                    SLLog.d(TAG, "SLData Version:" + slData.toString());
                    // A non-zero errorCode stops here, before any preference is written or cache
                    // cleared.
                    if (slData.errorCode != 0) {
                        return;
                    }

                    ArrayList<SLVersion> versions = slData.mDataList;
                    SharedPreferences preferences = GJApplication.getContext().getSharedPreferences("sl_pref_data_version", Context.MODE_PRIVATE);
                    StringBuilder sb = new StringBuilder();
                    if (versions != null && versions.size() > 0) {
                        // Example: a category entry with isUpdate "1" saves "<category type>:1"
                        // under sl_key_data_version_category. A type matching none of the three is
                        // only logged, and its value is still written with the key left at its
                        // initial value.
                        for (SLVersion version : versions) {
                            String dataType = version.dataType;
                            SharedPreferences.Editor editor = preferences.edit();
                            sb.append(dataType).append(":").append(version.isUpdate);
                            String key = "";
                            if (dataType.equals(SLVersion.DATA_TYPE_CATEGORY)) {
                                key = "sl_key_data_version_category";
                            } else if (dataType.equals(SLVersion.DATA_TYPE_EMPLOYEE)) {
                                key = "sl_key_data_version_comment_employee";
                            } else if (dataType.equals(SLVersion.DATA_TYPE_COMPANY)) {
                                key = "sl_key_data_version_comment_company";
                            } else {
                                SLLog.d(TAG, "Version save error, key is undefined");
                            }
                            editor.putString(key, sb.toString());
                            editor.commit();
                            // The builder is emptied after each commit so entries don't run
                            // together. The log line after it therefore always prints an empty
                            // string.
                            sb.delete(0, sb.length());
                            SLLog.d(TAG, sb.toString());
                        }
                        // A second pass over the versions: an isUpdate of "1" for the employee or
                        // company type clears that in-memory entry and deletes the file of the
                        // same name in the app's files directory. Category updates are not cleared
                        // here.
                        for (SLVersion version : versions) {
                            if (SLVersion.DATA_TYPE_EMPLOYEE.equals(version.dataType)) {
                                if ("1".equals(version.isUpdate)) {
                                    SLDataCore.put("sl_comment", null);
                                    File prevFile = new File(getApplicationContext().getFilesDir().getPath() + File.separator + "sl_comment");
                                    if (prevFile.exists()) {
                                        prevFile.delete();
                                    }
                                }
                            } else if (SLVersion.DATA_TYPE_COMPANY.equals(version.dataType)) {
                                if ("1".equals(version.isUpdate)) {
                                    SLDataCore.put("sl_comment_company", null);
                                    File prevFile = new File(getApplicationContext().getFilesDir().getPath() + File.separator + "sl_comment_company");
                                    if (prevFile.exists()) {
                                        prevFile.delete();
                                    }
                                }
                            }
                        }
                    } else {
                        SLLog.d(TAG, "slData.mDataList is null");
                    }
                }
            }
        });
    }

}
