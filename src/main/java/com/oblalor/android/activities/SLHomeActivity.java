/*
 * Home screen that shows a splash image while cached data loads off the UI thread, then either
 * adds the tab fragment or first opens FeatureActivity when a new-version flag is set, building
 * the tabs once that activity returns. Alongside that load, onCreate registers a device id when
 * the stored one is the default, requests a location fix if none is recorded, auto-logs in a user
 * who has a token, checks for an app update and starts the notice service. Intents with extras, at
 * launch or through onNewIntent, go to processIntent, which selects a tab and may open another
 * screen based on the notice action code. The three update dialogs share and reuse one dialog
 * instance, and the back key needs two presses within a timeout to leave.
 */
package com.oblalor.android.activities;

import android.app.Dialog;
import android.content.Context;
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

import com.andrew.apollo.utils.ApolloUtils;
import com.oblalor.android.App;
import com.oblalor.android.DataCore;
import com.oblalor.android.GJApplication;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.common.GJActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.constant.DevConfigLib;
import com.oblalor.android.data.datamode.GJUpdateInfo;
import com.oblalor.android.fragment.SLHomeTabs;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.location.LocManager;
import com.oblalor.android.lib.location.RequestLocationHandler;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLEmployee;
import com.oblalor.android.model.SLNoticeExt;
import com.oblalor.android.model.SLNoticeMessage;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.NoticeService;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLHomeActivity extends GJActivity {

	public static final String TAG = "home";

    /**
     * Request code for FeatureActivity; onActivityResult builds the tabs and hides the splash
     * whenever this code comes back, whatever the result code.
     */
    public static final int REQUEST_FEATURE_CODE = 0x10;
	
	/**
	 * Created during construction on the main thread, so everything posted to it runs on the UI
	 * thread.
	 */
	Handler	mHandler = new Handler();
	
	/**
	 * Set before a version request is sent and cleared when its response is handled, so a second
	 * requestCheckVersion call while one is pending does nothing.
	 */
	private volatile boolean mApplicationUpdateChecking;
	
	/**
	 * Shared by the forced-update, optional-update and no-update dialogs; each use rewrites the
	 * title, text and both button listeners before show().
	 */
	private Dialog mDialDialog;
	
	/**
	 * Back-press state: once set to true, mExitFlag is never reset, and -1 in mExitBackTimeout
	 * means no earlier press has been recorded.
	 */
	private boolean mExitFlag = false;
	private long mExitBackTimeout = -1;
	/**
	 * Window in milliseconds in which a second back press exits.
	 */
	private static final int RELEASE_EXIT_CHECK_TIMEOUT = 3500;
	
	ImageView mSplash;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GJApplication.processGuarder = new Object();
		super.onCreate(savedInstanceState);
		DLog.d(TAG, "SLHomeActivity.onCreate:" + getIntent());

		setContentView(R.layout.sl_home);
		mSplash = (ImageView) findViewById(R.id.img_splash);
		
		DataCore.isGanjiClientRun = true;
		
		// init only starts the background load; the calls below run at once without waiting for
		// it.
		init();
		
		checkRegister();
		
		initLocation();
		
		SLUser user = SLDataCore.getSLUser();
        DLog.d("", "user:" + user);
		if (user != null && !TextUtils.isEmpty(user.token)) {
			GUtil.startAutoLogin(getApplicationContext(), null);
		}
		// true marks an automatic check: no progress dialog, no "no new version" dialog, and
		// optional updates are rate-limited in processUpdateInfo.
		requestCheckVersion(true);
		Intent it = new Intent(this, NoticeService.class);
		it.setAction("com.oblalor.android.service.refresh");
		startService(it);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	void init() {
		
		// Taken before the background work starts, so the splash minimum counts the load time too.
		final long now = System.currentTimeMillis();
		// initData runs in doInBackground off the UI thread; onPostExecute and the runnables it
		// posts run on the UI thread.
		ApolloUtils.execute(false, new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				SLDataCore.initData(SLHomeActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// keep the splash visible for at least two seconds
				final long end = System.currentTimeMillis();
				// Pads the splash to 2000 ms: a load of 500 ms gives a delay of 1500, and a load
				// of 2500 ms gives 0.
				final long delay = end - now < 2000 ? 2000 - (end - now) : 0;
				DLog.d(TAG, "newTime:" + delay);
				mHandler.postDelayed(new Runnable(){
					public void run() {
						// Without the new-version flag the tabs are built here; with it the splash
						// stays until onActivityResult, and on that path the launch extras are not
						// handled by this method.
						if (!SLDataCore.hasNewVersion()) {
							initFragment();
							
							mSplash.setVisibility(View.GONE);
							mSplash.setBackgroundDrawable(null);
							
							// processIntent looks the tab fragment up by container id, and the add
							// committed by initFragment runs asynchronously, so the extras are
							// handled one second later.
							if (getIntent().getExtras() != null) {
								DLog.d(TAG, "oncreate current_item:" + getIntent().getExtras().getInt("current_item", 0) + " extras:" + getIntent().getExtras());
								mHandler.postDelayed(new Runnable(){
									@Override
									public void run() {
		
										processIntent(getIntent());
										
									}
									
								},1000);
							}	
							
						} else {
							Intent intent = new Intent(SLHomeActivity.this, FeatureActivity.class);
							startActivityForResult(intent, REQUEST_FEATURE_CODE);
						}
					}
				}, delay);
				
			}
			
		},  (Void[]) null);
		
		
	}
	
	/**
	 * Registers only when the stored UUID equals the default; a non-zero status, an empty body, a
	 * parse error or a missing "userid" saves nothing and triggers a network availability check on
	 * the UI thread instead.
	 */
	private void checkRegister() {
		String uuid = GJDataHelper.getUUID(this);
		if (DevConfigLib.DEFAULT_UUID.equals(uuid)) {
			GJDataHelper.issuegetUserRegisterRequest(this, new RequestListener(){

				@Override
				public void onHttpComplete(RequestEntry entry) {
					// Response callbacks can arrive after the user has left; a finishing activity
					// ignores them.
					if (isFinishing()) return;
					String id = null;
					if (entry.statusCode == 0) {
						// On status 0 the response body arrives in userData as an InputStream.
						String data = StreamUtil.getStringFromInputStream((InputStream) entry.userData);
						if (data.length() > 0) {
							try {
								JSONObject json = new JSONObject(data);
								id = json.getString("userid");
							} catch (Exception e) {
							}
						}
					}
					if (!TextUtils.isEmpty(id)) {
						GJDataHelper.saveUUID(id, SLHomeActivity.this);
					} else {
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								NetworkUtil.isNetworkAvailable(SLHomeActivity.this);
							}
						});
					}
				}
				
			});
		}
	}
	
	/**
	 * The tab fragment receives the intent extras as its arguments, so a launch item such as
	 * current_item reaches it; a null intent finishes the activity.
	 */
	public void initFragment() {

		Intent intent = getIntent();
		if (intent != null) {
			String clsName = SLHomeTabs.class.getName();
	        try {
	        	DLog.d(TAG, "initFragment." + clsName);
	    		Fragment fragment =  Fragment.instantiate(this, clsName, intent.getExtras());
	    		// commitAllowingStateLoss lets the add go through even after state has been saved,
	    		// which can happen because this runs from a delayed post or after an activity
	    		// result.
	    		getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		} else {
			finish();
		}
	}
	
	/**
	 * Returns the selected tab index, or 0 when the container holds no tab fragment or the getter
	 * throws.
	 */
	public int getCurrentFragmentItem() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if (fragment != null && fragment instanceof SLHomeTabs) {
			try {
				return ((SLHomeTabs) fragment).getCurrentItem();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the newest extras; intents
		// without extras change nothing else.
		setIntent(intent);
		DLog.d(TAG, "onNewIntent:" + intent);
		if ( intent.getExtras() != null ) {
			processIntent(intent);
		}
	}
	
	private void processIntent(Intent intent) {
		// Callers check that extras are non-null before calling. The cached notice list is handed
		// to GUtil.setCacheBean before any navigation.
		resetNoticeCacheBean();
		// The tab from "current_item" (default 0) is selected first; some action codes below then
		// switch to another tab.
		int currentItem = intent.getExtras().getInt("current_item", 0);
        DLog.d(TAG, "current_item:" + currentItem + " extras:" + intent.getExtras());
		// The "notice" extra may be missing; in that case only the tab selection above takes
		// effect.
		final SLNoticeMessage noticeMessage = (SLNoticeMessage) intent.getExtras().getSerializable("notice");
		DLog.d(TAG, "noticeMessage:" + noticeMessage);
		
		SLHomeTabs homeTab = (SLHomeTabs) getSupportFragmentManager().findFragmentById(R.id.content);
        if (homeTab != null)
            homeTab.setCurrentItem(currentItem);
		
		// Navigation needs the message, its info and its ext_info to be non-null. An unknown
		// action code, or code "1", leaves only the tab selection.
		if ( noticeMessage != null && noticeMessage.mNoticeInfo != null && noticeMessage.mNoticeInfo.ext_info != null ) {
			SLNoticeExt ext = noticeMessage.mNoticeInfo.ext_info;
			String action = ext.aid;
			if ( "1".equals(action) ) {
				DLog.d(TAG, "ACTION_HOME");
				// nothing
			}
			else if ( "2".equals(action) ) {
				DLog.d(TAG, "ACTION_EMPLOYEE_LIST");
				// Only the id and title are filled, taken from the notice's second category, and
				// the list screen receives this object as "sub_category".
				SLCategory categoryinfo = new SLCategory();
				categoryinfo.id = ext.secondCategoryId;
				categoryinfo.title = ext.secondCategoryName;
				Bundle itemBundle = new Bundle();
				itemBundle.putSerializable("sub_category", categoryinfo);
				GJNavigation.startEmployeeList(this, itemBundle);
			}
			
			else if ( "3".equals(action) ) {
				DLog.d(TAG, "ACTION_EMPLOYEE_DETAIL");
				// The detail screen gets a partly filled employee (id and puid) plus the same
				// second-category object built for code "2".
				SLEmployee employee = new SLEmployee();
				employee.id = ext.employeeId;
				employee.puid = ext.employeePuid;
				SLCategory categoryinfo = new SLCategory();
				categoryinfo.id = ext.secondCategoryId;
				categoryinfo.title = ext.secondCategoryName;
				Bundle itemBundle = new Bundle();
				itemBundle.putSerializable("employee", employee);
				itemBundle.putSerializable("sub_category", categoryinfo);
				GJNavigation.startEmployeeDetail(this, itemBundle);
			}
			
			else if ( "10".equals(action) ) {
				DLog.d(TAG, "ACTION_HOME_PUBLISH");
				if (homeTab != null) {
					homeTab.setCurrentItem(1);
				}
			}
			
			else if ("11".equals(action)) {
				DLog.d(TAG, "ACTION_PUBLISH_SUB_CATEGORY");
				if (homeTab != null) {
					homeTab.setCurrentItem(1);
				}
				// After switching to tab 1, waits one second, then opens the category that matches
				// the notice's first category id in the cached list; any exception, such as
				// missing category data, is caught and printed.
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						try {
							SLData categoryData = SLDataCore.getGJCategoriesFromCacheOrFile(0);
							GJNavigation.doItemClick(GUtil.findCategoryByFirstId(noticeMessage.mNoticeInfo.ext_info.firstCategoryId, categoryData.mDataList), SLHomeActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				} ,1000);
			}
			
			else if ( "12".equals(action) ) {
				DLog.d(TAG, "ACTION_PUBLISH");
				SLCategory categoryinfo = new SLCategory();
				categoryinfo.id = ext.secondCategoryId;
				categoryinfo.title = ext.secondCategoryName;
				Bundle itemBundle = new Bundle();
				itemBundle.putSerializable("sub_category", categoryinfo);
				GJNavigation.startPublish(this, itemBundle);
			}
			
			
			else if ( "20".equals(action) ) {
				DLog.d(TAG, "ACTION_DIAL");
				if (homeTab != null) {
					homeTab.setCurrentItem(2);
				}
			}
			
			else if ( "30".equals(action) ) {
				DLog.d(TAG, "ACTION_BOOKING");
				if (homeTab != null) {
					homeTab.setCurrentItem(3);
				}
			}
			
			else if ( "40".equals(action) ) {
				DLog.d(TAG, "ACTION_WAP");
				// Code "40" opens a web page only when the url is non-empty, passing ext.title as
				// the page title.
				String url = ext.url;
				if ( !TextUtils.isEmpty(url) ) {
					GJNavigation.startAdItemWeb(url, ext.title, SLHomeActivity.this);
				}
			}
		}
	}
	
	/**
	 * Does nothing when there are no cached notice messages or the list is null.
	 */
	private void resetNoticeCacheBean() {
		DLog.d(TAG, "resetNoticeCacheBean");
		SLData data = SLDataCore.getNoticeMessages();
		ArrayList list = null;
		if (data != null)
            list = data.mDataList;
		
		if (list != null)
            GUtil.setCacheBean(list);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
		// Only the FeatureActivity request is handled; the result code and data are not read, and
		// the tabs and splash are handled the same way as at the end of init.
		switch(requestCode){
		case REQUEST_FEATURE_CODE:
			initFragment();
			mSplash.setVisibility(View.GONE);
			mSplash.setBackgroundDrawable(null);
			break;
		}
	}
	
	/**
	 * Returns at once when updates are disabled or a check is pending; a manual check (isAuto
	 * false) shows a progress dialog for the duration of the request.
	 */
	public void requestCheckVersion(final boolean isAuto) {
		if (GJApplication.ENABLE_UPDATE && !mApplicationUpdateChecking) {
			mApplicationUpdateChecking = true;
			if (!isAuto) {
				showProgressDialog("检查版本...");
			}
			GJDataHelper.issueUserCheckVersionRequest(this, new RequestHandler(){

				@Override
				public void onComplete(RequestEntry entry) {
					// Returning here skips the reset at the end, so after an early return the
					// checking flag stays set.
					if (isFinishing()) return;
					if (!isAuto) {
						dismissProgressDialog();
					}
					if (entry.statusCode == 0) {
						// On success the body is read twice: as GJUpdateInfo for the update
						// decision and as a raw JSONObject for the two URLs below.
						String resultStr = StreamUtil.getStringFromInputStream((InputStream) entry.userData);
						DLog.d("", "data:" + resultStr);
						GJUpdateInfo gJUpdateInfo = GJUpdateInfo.parseGJUpdateInfo(resultStr);
						DLog.d(TAG, "udpateinfo:" + gJUpdateInfo);
						try {
							JSONObject json = new JSONObject(resultStr);
							
							// The two URLs are stored in the "life-business" preferences; a
							// missing key is stored as "", and a body that is not a JSON object
							// only skips this step.
							SharedPreferences sp = getSharedPreferences("life-business", MODE_PRIVATE);
							sp.edit().putString("random_code_url", json.optString("capichaUrl", "")).commit();
							sp.edit().putString("expressQueryUrl", json.optString("expressQueryUrl", "")).commit();
						}catch(Exception e){}
						
						if (gJUpdateInfo != null) {
							processUpdateInfo(gJUpdateInfo, isAuto);
						}
					} else {
						// On failure no toast is shown when the body is a JSON array whose first
						// object has an integer "Code"; an empty body or any JSONException shows
						// the network-failure toast.
						String data = StreamUtil.getStringFromInputStream((InputStream) entry.userData);
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONArray jsonArray = new JSONArray(data);
								jsonArray.getJSONObject(0).getInt("Code");
							} catch (JSONException e) {
								toast("网络连接失败");
							}
						} else {
							toast("网络连接失败");
						}
					}
					mApplicationUpdateChecking = false;
				}
				
			}, 0, isAuto);
		}
	}
	
	private void processUpdateInfo(GJUpdateInfo gJUpdateInfo, boolean isAuto) {
		// Update type 1 is optional, type 2 forces an update, and any other value means there is
		// no update; the last case shows a dialog only for manual checks.
		if (gJUpdateInfo.getUpdateType() == 1) {
			if (!isAuto) {
				showApplicationUpdateDialog(gJUpdateInfo);
			} else {
				Context instance = getApplicationContext();
				GJUpdateInfo lastNotify = DataCore
						.getLastGJUpdateInfoFromLocal(instance);
				// Automatic prompts are rate-limited: if the last prompt was at 1000, now is 5000
				// and the section is 3000, then the interval of 4000 exceeds 3000, so the dialog
				// shows and 5000 is saved as the new notify time.
				long lastNotifyTime = lastNotify.getmLastNotifyTime();
				long current = System.currentTimeMillis();
				long interval = current - lastNotifyTime;
				long timeSection = gJUpdateInfo.getUpdateTimeSection();
				if (interval > timeSection) {
					gJUpdateInfo.setmLastNotifyTime(current);
					DataCore.saveGJUpdateInfoToLocal(instance,
							gJUpdateInfo);
					// can update
					showApplicationUpdateDialog(gJUpdateInfo);
				}
			}
		}
		else if (gJUpdateInfo.getUpdateType() == 2) {
            // Forced update: cancel dismisses the dialog and finishes the activity, so the app
            // cannot be used on this version.
            if (mDialDialog == null)
                mDialDialog = GJNavigation.getCustomDialog(SLHomeActivity.this,
                                R.layout.sl_two_btn_dialog);

			((TextView) mDialDialog.findViewById(R.id.txt_dialog_title))
                    .setText("发现最新版本");
			mDialDialog.findViewById(R.id.txt_dialog_title).setVisibility(View.VISIBLE);

			((TextView) mDialDialog.findViewById(R.id.txt_content))
                    .setText("当前版本已停止服务，点击\"确定\"按钮下载安装新版本");

			mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(
					new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDialDialog.dismiss();
                            finish();

                        }
                    });

			mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(
					new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {
                                // The URL comes from the update info stored in DataCore under
                                // "gJUpdateInfo", not from the parameter; if that lookup or the
                                // launch throws, a toast reports the failure.
                                GJUpdateInfo mGJUpdateInfo = (GJUpdateInfo) DataCore
                                        .get("gJUpdateInfo", false);
                                Intent it = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(mGJUpdateInfo.getUpdateUrl()));
                                startActivity(it);
                                finish();
                                DataCore.setAlertCreditState(SLHomeActivity.this, true);
                                DataCore.setAlertRssState(SLHomeActivity.this, true);

                            } catch (Exception e) {
                                toast("更新失败");
                            }
                        }
                    });
            mDialDialog.show();
		}
		
		else if (!isAuto) {
			// setCancelable(true) is applied only when the dialog is first created here; a dialog
			// created in another branch keeps its default setting.
			if (mDialDialog == null)  {
				mDialDialog = GJNavigation.getCustomDialog(SLHomeActivity.this,
						R.layout.sl_two_btn_dialog);
				mDialDialog.setCancelable(true);
			}
			
			((TextView)mDialDialog.findViewById(R.id.txt_dialog_title)).setVisibility(View.GONE);
			
			((TextView)mDialDialog.findViewById(R.id.txt_content)).setText("未发现新版本，当前安装的已是最新版本");

			mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialDialog.dismiss();
						}
					});

			mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialDialog.dismiss();
						}
					});
			mDialDialog.show();
		}
	}
	
	/**
	 * On the first call it marks the "anonymous_user_checked" preference so that it never acts
	 * again, and relabels the right dialog button when the update info has an anonymous user id
	 * above 0.
	 */
	private void checkAnonymous(GJUpdateInfo gJUpdateInfo) {
		SharedPreferences preferences = getSharedPreferences("life-business", MODE_PRIVATE);
		boolean isChecked = preferences.getBoolean("anonymous_user_checked", false);			
		if (!isChecked) {
			preferences.edit().putBoolean("anonymous_user_checked", true).commit();
			if (gJUpdateInfo.getAnonymousUserId() > 0) {   // 如果有匿名用户并引导用户注册
				setDialogRightButtonText("注册");
			}
		}
	}
	
	private void showApplicationUpdateDialog(final GJUpdateInfo gJUpdateInfo) {
		String newVersion = gJUpdateInfo.getNewVersion();
		String description = gJUpdateInfo.getDescription();
		// The server encodes line breaks as "#n"; they are turned into real newlines before the
		// version text is built.
		description = description.replaceAll("#n", "\n");
		String msg = "发现最新版本V"
				+ newVersion + "\n"+"\n"+"版本描述:\n"+ description + "\n现在升级到新版本？";
		if (mDialDialog == null) 
			mDialDialog = GJNavigation.getCustomDialog(SLHomeActivity.this,
					R.layout.sl_two_btn_dialog);

		((TextView) mDialDialog.findViewById(R.id.txt_dialog_title))
                .setText("发现最新版本");

		mDialDialog.findViewById(R.id.txt_dialog_title).setVisibility(View.VISIBLE);

		((TextView) mDialDialog.findViewById(R.id.txt_content))
                .setText(msg);

		mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialDialog.dismiss();
					}
				});

		mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String url = gJUpdateInfo.getUpdateUrl();
							Intent it = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							// The update URL opens as a view intent in a new task, and this
							// activity then finishes.
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
							finish();
						} catch ( Exception e ) {
							e.printStackTrace();
							toast("更新失败");
						}
					}
				});
		mDialDialog.show();
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back press consumed by checkBackAction only shows the hint; otherwise the activity
		// finishes and the key still reaches super.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if ( checkBackAction() ) {
				return true;
			}
			else {
				finish();
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	// the first back press only shows a hint; a second one within the timeout exits
	private boolean checkBackAction() {
		// First press: oldFlag is false, so the hint shows and true is returned. A second press
		// within 3500 ms has oldFlag true and isMoreTime false, so it returns false and the caller
		// finishes. A press after 3600 ms has isMoreTime true, so it shows the hint again and
		// resets the timestamp.
		boolean ret = false;
		
		final boolean oldFlag = mExitFlag;
		mExitFlag = true;
		final long current = System.currentTimeMillis();
		final boolean isMoreTime = !(mExitBackTimeout != -1 && 
				current - mExitBackTimeout <= RELEASE_EXIT_CHECK_TIMEOUT);
		if ( mExitFlag && (mExitFlag != oldFlag || isMoreTime) ) {
			mExitBackTimeout = System.currentTimeMillis();
			GUtil.showToast("再次点击即可退出.");
			ret = true;
		}
		else {
			ret = !mExitFlag;
		}

		return ret;
	}
	
	private void initLocation(){
		// Requests a fix only when no GPS timestamp is recorded (zero or less); the result arrives
		// through mLocationListener.
		if(App.getApp_2().getGpsTimestamp() <= 0){
			DLog.d(TAG, "home requestlocation:");
			LocManager.getInstance().requestLocation(mLocationListener);
		}
	}
	
	public void onLocation(GJLocationInfo loc) {
		// A null fix leaves the stored location unchanged.
		if(loc != null){
			App.getApp_2().setLocationInfo(loc);
		}
	}
	
	/**
	 * Failures and timeouts are only logged; only a successful fix updates the application
	 * location.
	 */
	public RequestLocationHandler mLocationListener = new RequestLocationHandler() {
		
		@Override
		public void onProviderUnavailable2() {
			DLog.d(TAG, "定位失败, 此功能需要进行定位，是否启动定位？");
		}
		
		@Override
		public void onParseError2(boolean parserError) {
			// 需要网络才能解析地址，是否启用网络？
			DLog.d(TAG, "需要网络才能解析地址，是否启用网络？");
		}

		@Override
		public void onTimeout2() {
			DLog.d(TAG,"onTimeout2");
		}

		@Override
		public void onLocationObtained2(GJLocationInfo locationInfo) {
			DLog.d(TAG, "home onLocationObtained2:" + locationInfo);
			SLHomeActivity.this.onLocation(locationInfo);
		}
	};

    /**
     * Reuses the splash ImageView as a tip overlay; a tap hides it and removes its click listener.
     * A hide request acts only while the overlay is visible.
     */
    public void showOrHideTip(boolean show) {
        if (show) {
            mSplash.setVisibility(View.VISIBLE);
            mSplash.setBackgroundResource(R.drawable.diallog_tip_bg);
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
}
