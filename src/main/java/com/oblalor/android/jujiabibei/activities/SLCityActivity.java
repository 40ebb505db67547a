/*
 * Shows a city picker: an alphabetically grouped city list with a pinned letter header and a side
 * index, plus a header row that reports the device's located city. The grouped list is parsed once
 * from the asset city.properties into a static SLCityResponse, and each later instance reuses it.
 * A Handler starts location through SLLocManager, and the listener's callbacks switch the header
 * between locating, failed and found states. Picking a city either returns its id and name to the
 * caller (the mIsPub flow) or saves it as the current city through GJDataHelper. The page then
 * finishes, and back navigation is refused until some current city exists.
 */
package com.oblalor.android.jujiabibei.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.adapter.SLCityAdapter;
import com.oblalor.android.jujiabibei.datamodel.SLCityEntity;
import com.oblalor.android.jujiabibei.datamodel.SLCityResponse;
import com.oblalor.android.jujiabibei.db.SLDBManagerBasic;
import com.oblalor.android.jujiabibei.location.SLLocManager;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.location.SLRequestLocationHandler;
import com.oblalor.android.jujiabibei.ui.AlphabetIndexLayout;
import com.oblalor.android.jujiabibei.ui.pinned.MySectionIndexer;
import com.oblalor.android.jujiabibei.ui.pinned.PinnedHeaderListView;
import com.oblalor.android.jujiabibei.utils.SLFileUtil;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * 城市列表页
 */
public class SLCityActivity extends SLActivity implements OnClickListener {
    public static final String TAG = "SLCityActivity";

    /** 分组后的城市列表dataModle */
    public static final String KEY_CITY_RESPONSE = "city_response";

    /** 从启动页跳转过来的标记 */
    public static final String EXTRA_FROM_LAUNCH = "extra_from_launch";

    /** 搜索的请求 */
    public static final int REQUEST_EXIT = 1;

    /** 启动地理位置信息 动作编号 */
    private static final int MESSAGE_START_LOCATION = 1;

    /**
     * Handler message codes and arg1 result codes: GET_CATEGORIES and GET_CITY_INFO are the what
     * values, while SUCCESS and NOT_DATA travel in arg1.
     */
    private static final int MESSAGE_GET_CATEGORIES = 6;
    private static final int MESSAGE_GET_CITY_INFO = 7;
    private static final int MESSAGE_ARG_SUCCESS = 8;
    private static final int MESSAGE_ARG_NOT_DATA = 9;

    private AlphabetIndexLayout alphabetIndexLayout;

    private PinnedHeaderListView mPinnedHeaderListView;

    private SLCityAdapter allSLCityAdapter;

    private LinearLayout headerLayout;

    private LinearLayout inputLayout;

    /** 启动地理位置信息的界面 */
    private LinearLayout locationingLayout;
    /** 获取地理位置信息失败的界面 */
    private LinearLayout locationFailLayout;
    /** 获取地理位置信息成功的界面 */
    private LinearLayout locationSuccessLayout;
    /** 显示城市名称的文本框 */
    private TextView locationCityTextView;

    /**
     * Created lazily on the first showMessageDialog call and then reused, so title, text and
     * button listeners are rewritten on every call.
     */
    Dialog mMsgDialog;

    /** 是否由发布流程进入 */
    private boolean mIsPub = false;

    /**
     * City saved before this page opened; hasSetCity reads it to decide whether cancelling or
     * leaving is allowed.
     */
    Cityinfor mCurrentCity = null;

    /**
     * Static so the properties file is parsed once per process; later instances skip parsing
     * because the field is no longer null.
     */
    private static SLCityResponse cityResponse;

    /**
     * Set when the user is sent to a system settings screen, so onResume can retry location once
     * on return.
     */
    private boolean isOpenSet = false;

    /**
     * City that loadComplete compares with the saved one and then saves.
     */
    private Cityinfor newCityInfo;

    SLActionBar mSlActionBar;

    private SLRequestLocationHandler locationListener = new SLRequestLocationHandler() {

        // Maps the located city index to a database row; a missing row or a row without an id
        // counts as a failure, otherwise the city is stored as the near city and its name is
        // shown.
        public void onLocationObtained2(SLLocationInfo location) {
            Cityinfor cityInfor = SLDBManagerBasic.getCityInfoByCityId(
                    getContentResolver(), location.cityScriptIndex + "");
            SLLog.d(TAG, "onLocationObtained2:" + location);
            if (cityInfor == null || cityInfor.id == null) {
                showLocationFail();
            } else {
                GJDataHelper.setNearCityInfor(cityInfor);
                showLocationCity(cityInfor.cityName);
            }

        }

        public void onLocFail2() {
        };

        public void onTimeout2() {
            showLocationFail();
        }

        // Marks the header as failed and offers the location source settings; returning from there
        // triggers a retry through isOpenSet.
        @Override
        public void onProviderUnavailable2() {
            showLocationFail();
            showMessageDialog("定位失败", "此功能需要进行定位，是否启动定位？", "开启定位",
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                isOpenSet = true;
                            } catch (android.content.ActivityNotFoundException e) {
                                SLUtil.showToast("抱歉，您的设备不支持定位");
                            }

                        }
                    });
        }

        // Always shows the failure header, but offers the general settings screen only when
        // isNoGps is true.
        @Override
        public void onParseError2(boolean isNoGps) {

            showLocationFail();
            if (isNoGps) {
                showMessageDialog("定位失败", "需要网络才能解析地址，是否启用网络？", "设置",
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    startActivity(new Intent(
                                            Settings.ACTION_SETTINGS));
                                    isOpenSet = true;
                                } catch (android.content.ActivityNotFoundException e) {
                                    SLUtil.showToast("抱歉，您的设备不支持定位");
                                }

                            }
                        });
            }
        }
    };

    // 获取分类标志
    private boolean isGetCategoriesSuccess = false;

    /**
     * Paired with isGetCategoriesSuccess; loadComplete runs only once both are true.
     */
    private boolean isGetCityInforSuccess = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Drops any message arriving after finish(), so no view or data work is done for a
            // closing page.
            if (isFinishing()) {
                SLLog.d(TAG, "Activity is finish.");
                return;
            }

            switch (msg.what) {
            case MESSAGE_START_LOCATION:
                startLocation();
                break;
            // This case has no break: with arg1 equal to MESSAGE_ARG_SUCCESS it sets the
            // categories flag, then falls into the city-info case with the same arg1 and sets that
            // flag too. That makes this one message enough to reach loadComplete.
            case MESSAGE_GET_CATEGORIES:

                if (msg.arg1 == MESSAGE_ARG_SUCCESS) {
                    isGetCategoriesSuccess = true;
                    if (isGetCategoriesSuccess && isGetCityInforSuccess) {
                        loadComplete();
                    }
                } else if (msg.arg1 == MESSAGE_ARG_NOT_DATA) {

                } else {

                }
                // falls through
            case MESSAGE_GET_CITY_INFO:
                if (msg.arg1 == MESSAGE_ARG_SUCCESS) {
                    isGetCityInforSuccess = true;
                    if (isGetCategoriesSuccess && isGetCityInforSuccess) {
                        loadComplete();
                    }
                } else if (msg.arg1 == MESSAGE_ARG_NOT_DATA) {

                } else {

                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; a true value means the caller wants the picked city returned
        // as a result rather than saved.
        mIsPub = getIntent().getBooleanExtra("extra_from_uiitem_pub", false);
        super.onCreate(savedInstanceState);
        // When the base class reports an unexpected stop, all view setup is skipped and the page
        // stays empty.
        if (mApplicationStopedUnexpectedly) {
            return;
        }
        setContentView(R.layout.sl_city);
        mSlActionBar = (SLActionBar) findViewById(R.id.sl_actionbar);
        mSlActionBar.setTitle("选择城市");

        // Only the first instance in a process parses the asset. An IOException finishes the page
        // and shows a toast.
        if (cityResponse == null) {
            cityResponse = new SLCityResponse();
            Properties properties = new Properties();
            try {
                InputStream in = getAssets().open("city.properties");
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
                cityResponse.parse(properties);
            } catch (IOException e) {
                finish();
                SLUtil.showToast("加载城市列表出错。");
            }
        }
        mCurrentCity = GJDataHelper.getCurrentCityInfo(this);
        // The cancel image goes on the action bar only when a city is already saved, matching the
        // rule in onBackPressed and onClick.
        if (hasSetCity()) {
            mSlActionBar.setBackImage(R.drawable.sl_ic_cancel_second_normal, this);
        }

        LinearLayout searchBoxLayout = (LinearLayout) findViewById(R.id.sl_searchBox);
        // In the publish flow the search box is hidden and the title is shortened.
        if (mIsPub) {
            searchBoxLayout.setVisibility(View.GONE);
            mSlActionBar.setTitle("城市");
        }
        // 搜索城市
        inputLayout = (LinearLayout) findViewById(R.id.sl_city_search_input);
        inputLayout.setOnClickListener(this);

        // 侧边提示
        alphabetIndexLayout = (AlphabetIndexLayout) findViewById(R.id.sl_city_gjalphabetindexlistview);
        LinearLayout mItemPinnedHeaderListView = (LinearLayout) LayoutInflater
                .from(this).inflate(
                        R.layout.sl_item_pinned_header_list_view, null);
        mPinnedHeaderListView = (PinnedHeaderListView) mItemPinnedHeaderListView
                .findViewById(R.id.sl_pinned_header_list_view);
        // The side index layout wraps the pinned list view, so list setup below goes through
        // alphabetIndexLayout.
        alphabetIndexLayout.initView(this, mItemPinnedHeaderListView,
                mPinnedHeaderListView);

        headerLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.sl_city_header, null);
        locationingLayout = (LinearLayout) headerLayout
                .findViewById(R.id.sl_activity_city_gps_loading);
        locationFailLayout = (LinearLayout) headerLayout
                .findViewById(R.id.sl_activity_city_gps_fail);
        locationFailLayout.setOnClickListener(this);
        locationSuccessLayout = (LinearLayout) headerLayout
                .findViewById(R.id.sl_city_gps_linearlayout);
        locationSuccessLayout.setOnClickListener(this);
        locationCityTextView = (TextView) headerLayout
                .findViewById(R.id.sl_city_gps_textview);

		// Adds one header row at list position 0, which is why item clicks pass position - 1 to
		// getCityData.
		alphabetIndexLayout.addHeaderView(headerLayout);
		// 设置字母索引数据源
		alphabetIndexLayout.setPinnedEntitis(cityResponse.mPinnedEntities);
		// The same indexer instance drives both the side letter index and the adapter's section
		// headers, so both stay built from mPinnedEntities.
		MySectionIndexer indexer = new MySectionIndexer(
				cityResponse.mPinnedEntities);
		alphabetIndexLayout.setMySectionIndexer(indexer);

		// 设置城市列表数据内容
		allSLCityAdapter = new SLCityAdapter(this);
		allSLCityAdapter.setMySectionIndexer(indexer);
		alphabetIndexLayout.setAdapter(allSLCityAdapter);
		allSLCityAdapter.setContents(cityResponse.cityEntities);

		// 设置城市点击监听器
		alphabetIndexLayout.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// A tap on the header row gives -1 here, and getCityData ignores it.
				getCityData(allSLCityAdapter, position - 1);
			}
		});

        // 悬浮 Header
        View header = getLayoutInflater()
                .inflate(R.layout.sl_city_title,
                        mPinnedHeaderListView, false);
        TextView headerView = (TextView) header.findViewById(R.id.sl_activity_city_title_letter);
        mPinnedHeaderListView.setPinnedHeaderView(header, headerView);
        mPinnedHeaderListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Repositions the floating letter title on every scroll, using the first visible
                // item to choose the section.
                mPinnedHeaderListView.configureHeaderView(firstVisibleItem);
            }
        });

        Cityinfor nearCityInfo = GJDataHelper.getNearCityInfor();

        // A stored near city with a name is shown at once; otherwise location is started through
        // the Handler rather than called directly.
        if (nearCityInfo == null || nearCityInfo.cityName == null) {
            // 如果没有定位数据，则开始定位
            handler.sendEmptyMessage(MESSAGE_START_LOCATION);
        } else {
            // 如果有定位数据，则显示
            showLocationCity(nearCityInfo.cityName);
        }

    }

    /**
     * The literal string "null" counts as no city, as well as a null object or a null name.
     */
    private boolean hasSetCity() {
        if (mCurrentCity != null && mCurrentCity.cityName != null
                && !"null".equals(mCurrentCity.cityName)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means one return from settings causes exactly one new location
        // request.
        if (isOpenSet == true) {
            isOpenSet = false;
            handler.sendEmptyMessage(MESSAGE_START_LOCATION);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked with a toast until a current city exists.
        if (hasSetCity()) {
            super.onBackPressed();
        } else {
            SLUtil.showToast("您需要选择一个城市!");
        }

    };

    /**
     * 设置当前所在城市
     */
    public void getCityData(SLCityAdapter cityAdapter, int position) {
        // Negative positions come from the header row and are ignored.
        if (position < 0) {
            return;
        }
        // 设置当前城市
        Vector cityEntities = cityAdapter.getContents();
        if (cityEntities != null && cityEntities.size() > 0) {
            // Positions past the end are clamped to the last element; with 10 entries, position 12
            // reads index 9.
            Object object = cityEntities
                    .elementAt(position > cityEntities.size() - 1 ? cityEntities
                            .size() - 1 : position);
            if (object != null && object instanceof SLCityEntity) {
                SLCityEntity cityEntity = (SLCityEntity) object;
                SLLog.d(TAG, "cityEntity:" + cityEntity);
                // Entries without a cityId, such as letter rows, do nothing when tapped.
                if (cityEntity.cityId != null && cityEntity.cityId.length() > 0) {
                    // Publish flow: the id and name go back in the result intent, and nothing is
                    // saved.
                    if (mIsPub) {
                        Intent userIntent = new Intent();
                        userIntent.putExtra("extra_picked_cityid",
                                cityEntity.cityId);
                        userIntent.putExtra("extra_picked_cityname",
                                cityEntity.cityName);
                        setResult(RESULT_OK, userIntent);
                        finish();
                    } else {
                        Cityinfor cityInfor = SLDBManagerBasic
                                .getCityInfoByCityId(getContentResolver(),
                                        cityEntity.cityId);

                        SLLog.d(TAG, "cityinfo:" + cityInfor);

                        // The page finishes in either case, but RESULT_OK is set only when the
                        // database has a row for the id.
                        if (cityInfor != null) {
                            String key = GJDataHelper.creatKey();
                            GJDataHelper.put(key, cityInfor);
                            GJDataHelper.saveCurrentCityInfo(
                                    getApplicationContext(), cityInfor);

                            setResult(RESULT_OK, new Intent());
                        }
                        finish();
                    }
                }
            }
        }
    }

    // 开启扫描地理位置信息的地理位置或网络提供者
    private void startLocation() {
        // Exactly one of the three header states is visible at a time; here only the locating
        // state shows until a callback replaces it.
        locationingLayout.setVisibility(View.VISIBLE);
        locationFailLayout.setVisibility(View.GONE);
        locationSuccessLayout.setVisibility(View.GONE);
        SLLocManager.getInstance().requestLocation(locationListener);
    }

    private void showMessageDialog(String strTitile, String strmessage,
            String rightButtonText, final OnClickListener okListener) {

        // Skipped while finishing, because showing a dialog on a closing activity is not possible.
        if (!isFinishing()) {
            if (mMsgDialog == null)
                mMsgDialog = SLNavigation.getCustomDialog(this,
                        R.layout.sl_two_btn_dialog, false);

            ((TextView) mMsgDialog.findViewById(R.id.txt_dialog_title))
                    .setText(strTitile);
            ((TextView) mMsgDialog.findViewById(R.id.txt_content))
                    .setText(strmessage);
            Button btn = (Button) mMsgDialog
                    .findViewById(R.id.btn_datetime_cancel);
            OnClickListener cancelListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMsgDialog.dismiss();
                }
            };

            btn.setOnClickListener(cancelListener);

            Button btn2 = (Button) mMsgDialog
                    .findViewById(R.id.btn_datetime_sure);
            btn2.setText(rightButtonText);
            btn2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the caller's action runs, so a settings
                    // screen opens with no dialog left on top.
                    mMsgDialog.dismiss();
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                }
            });

            mMsgDialog.show();
        }

    }

    /**
     * 显示定位失败界面
     */
    public void showLocationFail() {
        SLLog.d(TAG, "showLocationFail");
        // Hides the other two states and shows the failure row, which is clickable and retries
        // location.
        locationingLayout.setVisibility(View.GONE);
        locationSuccessLayout.setVisibility(View.GONE);
        locationFailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示定位当前城市界面
     */
    public void showLocationCity(String strCityName) {
        SLLog.d(TAG, "showLocationCity");
        locationingLayout.setVisibility(View.GONE);
        locationFailLayout.setVisibility(View.GONE);
        locationSuccessLayout.setVisibility(View.VISIBLE);
        // The success row is clickable; tapping it picks the near city held by GJDataHelper.
        locationCityTextView.setText(strCityName);
    }

    @Override
    public void onClick(View v) {
        // The action bar's back button follows the same rule as the back key: it cancels only when
        // a city is already saved.
        if (v.getId() == R.id.btn_title_left) {
            if (hasSetCity()) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                SLUtil.showToast("您需要选择一个城市!");
            }

        } else if (v == inputLayout) {
            Intent intent = new Intent(SLCityActivity.this,
                    SLSearchCityActivity.class);
            // The parsed list travels through GJDataHelper under a generated key, and only that
            // key goes into the intent extra.
            if (cityResponse != null) {
                String keyCityResponse = GJDataHelper.creatKey();
                GJDataHelper.put(keyCityResponse, cityResponse);
                intent.putExtra(KEY_CITY_RESPONSE, keyCityResponse);
            }
            startActivityForResult(intent, REQUEST_EXIT);
        } else if (v == locationFailLayout) {
            // 当GPS失败的时候点击 刷新
            startLocation();
        } else if (v == locationSuccessLayout) {
            // Uses the near city stored by the location callback, not the text on screen; when
            // none is stored the tap does nothing.
            Cityinfor nearCityInfo = GJDataHelper.getNearCityInfor();
            if (null != nearCityInfo) {
                if (mIsPub) {
                    Intent userIntent = new Intent();
                    userIntent.putExtra("extra_picked_cityid",
                            nearCityInfo.cityId);
                    userIntent.putExtra("extra_picked_cityname",
                            nearCityInfo.cityName);
                    setResult(RESULT_OK, userIntent);
                    finish();
                } else {
                    String key = GJDataHelper.creatKey();
                    GJDataHelper.put(key, nearCityInfo);
                    GJDataHelper.saveCurrentCityInfo(getApplicationContext(),
                            nearCityInfo);
                    setResult(RESULT_OK);
                    finish();
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果在搜索页选择城市成功了，直接关闭当前城市页。
    	
        	if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
                finish();
            }
    }

    private void loadComplete() {
        Cityinfor oldcityInfo = GJDataHelper
                .getCurrentCityInfo(getApplicationContext());
        // A change of city id removes the filterVersion directory and the timestamp preference;
        // any exception there is swallowed, so saving and finishing still happen.
        if (!newCityInfo.id.equals(oldcityInfo.id)) {
            try {
                // 重置筛选版本和时间戳
                SLFileUtil.remmoveFile(getDir("filterVersion",
                        0).getAbsolutePath());
                SharedPreferences sharedPref = GJApplication.getContext()
                        .getSharedPreferences(
                                "sl_pref_file", 0);
                
                
                sharedPref.edit()
                        .remove("timestamp")
                        .commit();
            } catch (Exception e) {
            }

        }
        SLLog.d(TAG, "loadcomplete:" + newCityInfo);
        GJDataHelper
                .saveCurrentCityInfo(getApplicationContext(), newCityInfo);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
