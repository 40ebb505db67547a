/*
 * Builds and submits a request form for a moving service from a server template of numbered modes.
 * A template comes either from cached data or from a fetch at activity creation, and updateView
 * then fills the matching rows, storing each row's SLMode in that row's view tag. The pickers, the
 * date dialog and the tab bar write the user's choices into those rows. publish reads the visible
 * rows back in a fixed order, checking each through its validateLine method, which also fills the
 * shared commit map. A single failure stops the submit. mPublishListener handles the server reply,
 * saves any returned user and shows the result.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLActivity;
import com.oblalor.android.jujiabibei.activities.SLCustomDateTimeDialog;
import com.oblalor.android.jujiabibei.activities.SLEmployeeAreaDialog;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.datamodel.SLDistrict;
import com.oblalor.android.jujiabibei.datamodel.SLStreet;
import com.oblalor.android.jujiabibei.listener.SLDateTimerPickListener;
import com.oblalor.android.jujiabibei.listener.SLSelectCityListener;
import com.oblalor.android.jujiabibei.location.SLLocManager;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLMode;
import com.oblalor.android.jujiabibei.model.SLModeData;
import com.oblalor.android.jujiabibei.model.SLModeReferData;
import com.oblalor.android.jujiabibei.model.SLModeValidateRule;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.jujiabibei.widget.SLTabBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搬家
 */
public class SLPublishBanjiaFragment extends SLPublishBaseFragment {
    /**
     * Log tag for every SLLog call in this class.
     */
    public static final String TAG = "SLPublishDaijiaFragment";
    /**
     * Service-time row; updateView stores mode "3" as its tag, and publish validates it only while
     * it is visible.
     */
    View lay_line3;
    TextView txt_service_time;
    EditText et_service_time;

    /**
     * Move-out location row filled by mode "7" with fieldName "startAddress"; it is validated only
     * when visible and its tag holds a mode.
     */
    View lay_line7;
    TextView txt_line7_title;
    TextView et_line7_value;

    /**
     * Move-in location row that receives any mode "7" whose fieldName is not "startAddress".
     */
    View lay_line8;
    TextView txt_line8_title;
    TextView et_line8_value;

    /**
     * Vehicle row (mode "10", chosen through mTabBar) and remark row (mode "12"); each keeps its
     * SLMode in its view tag for publish to read back.
     */
    View lay_move_house_car, lay_remark;
    TextView txt_move_house_car_title;
    TextView txt_move_house_tips;
    TextView txt_remark;
    EditText et_remark;

    /**
     * District from the last move-out pick; publish sends its districtId when non-null. The
     * move-in picker never sets it.
     */
    SLDistrict mSlDistrict;

    /**
     * Created on first use and shared by both location pickers, so only one picker can be open at
     * a time.
     */
    SLEmployeeAreaDialog mAreaDialog;

    /**
     * Vehicle choice tabs; validateLine10 reads its selected index as the committed choice.
     */
    SLTabBar mTabBar;

    /**
     * Inflates the form, binds every view to the fields shared with the base class, and wires the
     * location, time, publish and code buttons. No data is loaded here; onActivityCreated does
     * that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sl_publish_banjia, container, false);
        SLLog.d(TAG, "onCreateView");
        initContainer(view);

        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.setTitle("找");
        mLayoutPrompt = view.findViewById(R.id.lay_prompt);
        mPrompt = (TextView) view.findViewById(R.id.txt_prompt);

        mLayPhone = (LinearLayout) view.findViewById(R.id.lay_phone);
        mLayCode = (LinearLayout) view.findViewById(R.id.lay_code);

        mPublish = (Button) view.findViewById(R.id.btn_publish);

        lay_line3 = view.findViewById(R.id.lay_line3);
        txt_service_time = (TextView) view.findViewById(R.id.txt_line3_title);
        et_service_time = (EditText) view.findViewById(R.id.txt_line3_value);

        lay_line7 = view.findViewById(R.id.lay_line7);
        txt_line7_title = (TextView) view.findViewById(R.id.txt_line7_title);
        et_line7_value = (EditText) view.findViewById(R.id.et_line7_value);

        lay_line8 = view.findViewById(R.id.lay_line8);
        txt_line8_title = (TextView) view.findViewById(R.id.txt_line8_title);
        et_line8_value = (EditText) view.findViewById(R.id.et_line8_value);

        lay_move_house_car = view.findViewById(R.id.lay_move_house_car);
        txt_move_house_car_title = (TextView) view.findViewById(R.id.txt_move_title);
        txt_move_house_tips = (TextView) view.findViewById(R.id.txt_move_house_tips);
        mTabBar = (SLTabBar) view.findViewById(R.id.tab_indicator);

        lay_remark = view.findViewById(R.id.lay_remark);
        txt_remark = (TextView) view.findViewById(R.id.txt_line6_title);
        et_remark = (EditText) view.findViewById(R.id.et_line6);

        // 事件绑定
        et_line7_value.setOnClickListener(mOnClickListener);
        et_line8_value.setOnClickListener(mOnClickListener);
        et_service_time.setOnClickListener(mOnClickListener);
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        mValidateOrRetry = (Button) view.findViewById(R.id.btn_validate_or_retry);
        mPhonenumber = (EditText) view.findViewById(R.id.txt_phonenumber);
        mCode = (EditText) view.findViewById(R.id.edit_validate_code);
        mValidateOrRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValidateCode();
            }
        });

        return view;
    }

    /**
     * Loads the template only when a subcategory is set: cached mSLData is drawn at once,
     * otherwise a fetch for the subcategory id and the current city id goes to mTemplateListener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SLLog.d(TAG, "onActivityCreated");
        if (mSubCategory != null) {
            mSlActionBar.setTitle("找" + mSubCategory.title);
            if (mSLData != null && mSLData.mData != null) {
                updateView(mSLData.mData);
            } else {
                SLServiceClient issueClient = SLServiceClient.getInstance();
                Cityinfor cityInfor = GJDataHelper.getCurrentCityInfo(getActivity());
                issueClient.issueGetNeedsPostTemplate(GJApplication.getContext(), mTemplateListener,
                        mSubCategory.id,
                        cityInfor.cityId);
            }
        }

        // If the stored user has both loginId and isPhone, the phone and code rows are hidden;
        // publish then skips phone validation, because it checks that row's visibility.
        SLUser slUser = SLDataCore.getSLUser();
        SLLog.d(TAG, "user:" + slUser);
        if (slUser != null) {
            mSlUser = slUser;
            if (!TextUtils.isEmpty(mSlUser.loginId) && !TextUtils.isEmpty(mSlUser.isPhone)) {
                mLayPhone.setVisibility(View.GONE);
                mLayCode.setVisibility(View.GONE);
            }
        }
        showDataContainer();

        // Shows the two default car tabs unless a mode 10 template has already supplied them.
        updateTabBar((SLMode) lay_move_house_car.getTag());
    }

    /**
     * The first back press closes an open area dialog and reports the event as handled; only when
     * no dialog is showing does the base class decide.
     */
    @Override
    public boolean onBackPressed() {
        boolean backDeal = false;
        if (mAreaDialog != null && mAreaDialog.isShowing()) {
            SLLog.d(TAG, "onBackPressed:" + mAreaDialog.isShowing());
            mAreaDialog.dismiss();
            backDeal = true;
        } else {
            backDeal = super.onBackPressed();

        }
        return backDeal;
    }

    /**
     * Walks one or two levels of children under parent and appends the value of each checked
     * button plus a comma to sb. With "a" and "b" checked, sb gets "a,b," and b's data is
     * returned. The result is the last checked item, or null if none is checked.
     */
    @Override
    public SLModeReferData getReferData(ViewGroup parent, StringBuilder sb) {
        SLModeReferData referData = null;
        int radioGroupNum = parent.getChildCount();
        for (int i = 0; i < radioGroupNum; i++) {

            View radioGroup = parent.getChildAt(i);
            if (radioGroup instanceof CompoundButton) {
                if (((CompoundButton) radioGroup).isChecked()) {
                    // First-level items are cast to RadioButton to read the tag, while
                    // second-level items only need CompoundButton.
                    referData = (SLModeReferData) ((RadioButton) radioGroup).getTag();
                    sb.append(referData.value).append(",");
                    SLLog.d(TAG, "first level:" + referData);
                }
            } else if (radioGroup instanceof ViewGroup) {
                // 二级
                ViewGroup secondParent = (ViewGroup) radioGroup;
                int number = secondParent.getChildCount();
                for (int j = 0, len = number; j < len; j++) {
                    View secondRadioGroup = secondParent.getChildAt(j);
                    if (secondRadioGroup instanceof CompoundButton) {
                        if (((CompoundButton) secondRadioGroup).isChecked()) {
                            referData = (SLModeReferData) ((CompoundButton) secondRadioGroup).getTag();
                            sb.append(referData.value).append(",");
                            SLLog.d(TAG, "second level:" + referData);
                        }
                    }
                }
            }
        }
        return referData;
    }

    /**
     * Sends each mode to its row by its mode string: "7" to the location rows, "3" to time, "12"
     * to remark and "10" to the vehicle tabs. Modes "1" and "4" are skipped. A null modeList shows
     * the no-data container.
     */
    @Override
    public void updateView(SLModeData data) {
        if (data.modeList != null) {
            if (!TextUtils.isEmpty(data.prompt)) {
                mLayoutPrompt.setVisibility(View.VISIBLE);
                mPrompt.setText(data.prompt);
            } else {
                mLayoutPrompt.setVisibility(View.GONE);
            }
            ArrayList<SLMode> modeList = data.modeList;
            showDataContainer();

            for (SLMode mode : modeList) {
                SLLog.d(TAG, "updateView:" + mode);

                // Only the mode string decides which row is filled; a later mode of the same kind
                // overwrites the earlier one's tag and texts.
                if (!"1".equals(mode.mode)) {
                    if ("7".equals(mode.mode)) {
                        //出发位置
                        setupMode7(mode);
                    } else {
                        if ("3".equals(mode.mode)) {
                            lay_line3.setTag(mode);
                            lay_line3.setVisibility(View.VISIBLE);
                            txt_service_time.setText(mode.title);
                            et_service_time.setHint(mode.txtHint);
                        } else {
                            if ("4".equals(mode.mode)) {
                            } else {
                                if ("12".equals(mode.mode)) {
                                    lay_remark.setVisibility(View.VISIBLE);
                                    lay_remark.setTag(mode);
                                    txt_remark.setText(mode.title);
                                    et_remark.setHint(mode.txtHint);
                                } else {
                                    if ("10".equals(mode.mode)) {
                                        // mode10响应
                                        setupMode10(mode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Copies the cached coordinates so publish can send latlng. A location request to
            // mLocationListener2 starts only when the GPS timestamp is not positive, that is, when
            // no fix has been recorded.
            SLDataCore dataCore = SLDataCore.getInstance();
            SLLocationInfo locationInfo = dataCore.getLocationInfo();
            if (locationInfo != null) {
                mLocationInfo = new SLLocationInfo(locationInfo.getLatitude(), locationInfo
                        .getLongitude());
            }
            if (dataCore.getGpsTimestamp() <= 0) {
                SLLog.d(TAG, "requestlocation:" + locationInfo);
                SLLocManager.getInstance().requestLocation(mLocationListener2);
            }
        } else {
            showNoDataContainer("连接失败.");
        }
    }

    /**
     * Does not change visibility, so a location row takes part in publish only if the layout
     * already shows it.
     */
    public void setupMode7(SLMode mode) {
        // 出发位置
        if ("startAddress".equals(mode.fieldName)) {
            lay_line7.setTag(mode);
            txt_line7_title.setText(mode.title);
            et_line7_value.setHint(mode.txtHint);
            SLLog.d(TAG, "setupMode7");
        } else {
            lay_line8.setTag(mode);
            txt_line8_title.setText(mode.title);
            et_line8_value.setHint(mode.txtHint);
            SLLog.d(TAG, "setupMode8");
        }

    }

    /**
     * Shows the vehicle row and rebuilds the tabs from the mode's reference list; the tag set here
     * is what publish later reads.
     */
    private void setupMode10(SLMode mode) {
        lay_move_house_car.setVisibility(View.VISIBLE);
        lay_move_house_car.setTag(mode);
        updateTabBar(mode);
    }

    /**
     * Lays the mode's reference items out as a grid: a new horizontal row starts whenever i %
     * column is 0, so 5 items with column 2 give rows of 2, 2 and 1. column must be positive. An
     * empty or null list leaves parent untouched.
     */
    @Override
    public void updateView(SLMode mode, ViewGroup parent, int column, int checkLayoutId, int width) {
        ArrayList<SLModeReferData> list = mode.mReferDataList;
        if (list != null && list.size() > 0) {
            // Old children are cleared first, so calling this again replaces the grid instead of
            // adding to it.
            parent.removeAllViews();
            LinearLayout layout = null;
            CheckChangeAdapter adapter = null;
            for (int i = 0, len = list.size(); i < len; i++) {

                SLModeReferData data = list.get(i);
                LayoutInflater inflater;
                if (i % column == 0) {
                    // 添加行
                    layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    parent.addView(layout);
                }
                inflater = LayoutInflater.from(getActivity());
                CompoundButton item = (CompoundButton) inflater.inflate(checkLayoutId, null);
                item.setTag(data);
                item.setText(data.text);
                layout.addView(item, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (item instanceof RadioButton) {
                    // A single CheckChangeAdapter is made for each call and shared by all radio
                    // items under this parent; checkbox items get no listener.
                    if (adapter == null) {
                        adapter = new CheckChangeAdapter(mode, parent);
                    }
                    item.setOnCheckedChangeListener(adapter);
                }
            }
        }
    }

    /**
     * Routes clicks by view id to the move-out picker, the move-in picker or the time dialog.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.et_line7_value) {
                // 出发点
                SLSelectCityListener listener = new SLSelectCityListener() {
                    @Override
                    public void onClick(SLStreet street, double latitude, double longitude, Object obj) {
                        SLLog.d(TAG, "streetInfor:" + street + " lat:" + latitude + " lng:" + longitude
                                + " obj:" + obj);
                        // Writes "district-street" into the field, for example "A-B". With no
                        // district it gives "-B", and with no street just "A".
                        StringBuilder sb = new StringBuilder();
                        SLDistrict district = (SLDistrict) obj;
                        if (district != null) {
                            sb.append(district.getText());
                        }
                        if (street != null) {
                            sb.append("-").append(street.getText());

                        }

                        et_line7_value.setText(sb);
                        // Stored even when null, so a pick without a district clears any earlier
                        // districtId.
                        mSlDistrict = district;
                    }
                };
                selectCity(mSlActionBar, listener, "搬出位置");
            } else if (id == R.id.et_line8_value) {
                // 迁入位置
                SLSelectCityListener listener1 = new SLSelectCityListener() {
                    @Override
                    public void onClick(SLStreet street, double latitude, double longitude, Object obj) {
                        SLLog.d(TAG, "streetInfor:" + street + " lat:" + latitude + " lng:" + longitude
                                + " obj:" + obj);
                        StringBuilder sb = new StringBuilder();
                        SLDistrict district = (SLDistrict) obj;
                        if (district != null) {
                            sb.append(district.getText());
                        }
                        if (street != null) {
                            sb.append("-").append(street.getText());

                        }

                        et_line8_value.setText(sb);
                    }
                };
                selectCity(mSlActionBar, listener1, "搬入位置");
            } else if (id == R.id.txt_line3_value) {
                // 时间
                selectTime();
            }

        }
    };

    /**
     * Reuses one dialog and sets the listener again each time before showing it.
     */
    void selectTime() {
        if (mCustomDateTimeDialog == null) {
            mCustomDateTimeDialog = new SLCustomDateTimeDialog(getActivity());
        }
        mCustomDateTimeDialog.setDateTimerPickListener(mTimerPickListener);
        mCustomDateTimeDialog.show();
    }

    /**
     * Writes "month hour:minute" into the time field and drops year; month "M", hour "9" and
     * minute "30" give "M 9:30".
     */
    SLDateTimerPickListener mTimerPickListener = new SLDateTimerPickListener() {

        @Override
        public void onSelected(String year, String month, String hour, String minute) {
            SLLog.d(TAG, String.format("onSelected:year:%s,month:%s, hour:%s, minute:%s",
                    year, month, hour, minute));
            et_service_time.setText(new StringBuilder(String.valueOf(month)).append(" ").append(hour).append(":")
                    .append(minute).toString());
        }

        @Override
        public void onAction(String action) {

        }

    };

    /**
     * Toggles the shared dialog: when it is already showing, a click closes it and the new
     * listener is not set. The title is updated in both cases. The dialog is built without the
     * "all" and "nearby" options.
     */
    private void selectCity(View layCity, SLSelectCityListener listener, String title) {
        if (mAreaDialog == null) {
            mAreaDialog = new SLEmployeeAreaDialog(getActivity());
            mAreaDialog.setShowAll(false);
            mAreaDialog.setShowNearby(false);
        }
        mAreaDialog.setTitle(title);
        SLLog.d(TAG, "selectCity:" + mAreaDialog.isShowing());
        if (mAreaDialog.isShowing()) {
            mAreaDialog.dismiss();
        } else {
            mAreaDialog.setSelectCityListener(listener);
            mAreaDialog.show();
        }
    }

    /**
     * Same grid as updateView above, but the row containers get top and bottom margins and every
     * item gets margins on all four sides, all taken from dimension resources.
     */
    @Override
    public void updateCheckView(SLMode mode, ViewGroup parent, int column, int checkLayoutId, int width) {
        ArrayList<SLModeReferData> list = mode.mReferDataList;
        if (list != null && list.size() > 0) {
            parent.removeAllViews();
            LinearLayout layout = null;
            CheckChangeAdapter adapter = null;
            for (int i = 0, len = list.size(); i < len; i++) {

                SLModeReferData data = list.get(i);
                LayoutInflater inflater;
                if (i % column == 0) {
                    // 添加行
                    layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    android.widget.LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    laParams.topMargin = getResources().getDimensionPixelSize(
                            R.dimen.sl_publish_check_margin_top_bottom);
                    laParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.sl_publish_check_margin_top_bottom);
                    parent.addView(layout, laParams);
                }
                inflater = LayoutInflater.from(getActivity());
                CompoundButton item = (CompoundButton) inflater.inflate(checkLayoutId, null);
                item.setTag(data);
                item.setText(data.text);
                android.widget.LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
                        width,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                laParams.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.sl_publish_check_margin_top_bottom);
                laParams.bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.sl_publish_check_margin_top_bottom);
                laParams.rightMargin = getResources().getDimensionPixelSize(
                        R.dimen.sl_publish_check_margin_left_right);
                laParams.leftMargin = getResources().getDimensionPixelSize(
                        R.dimen.sl_publish_check_margin_left_right);
                layout.addView(item, laParams);
                if (item instanceof RadioButton) {
                    if (adapter == null) {
                        adapter = new CheckChangeAdapter(mode, parent);
                    }
                    item.setOnCheckedChangeListener(adapter);
                }
            }
        }
    }

    /**
     * Always starts from two string-resource tabs. A mode with a non-empty reference list replaces
     * them with one tab per entry, so the tab indexes then match that list's indexes. Each call
     * selects tab 0 and refreshes its tip.
     */
    public void updateTabBar(SLMode mode) {
        mTabBar.reset();
        mTabBar.addTab(getString(R.string.sl_publish_banjia_car_1), 0);
        mTabBar.addTab(getString(R.string.sl_publish_banjia_car_2), 0);
        if (mode != null) {
            if (mode.mReferDataList != null) {
                ArrayList<SLModeReferData> list = mode.mReferDataList;
                if (list != null && list.size() > 0) {
                    mTabBar.reset();
                    for (SLModeReferData modeReferData : list) {
                        mTabBar.addTab(modeReferData.text, 0);
                    }
                }
            }
        }
        // Tips change only on reselect events and on the explicit call below, not from other
        // selection callbacks.
        mTabBar.setOnTabReselectedListener(new SLTabBar.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int index) {
                changeTips(index);
            }
        });
        mTabBar.setCurrentItem(0);
        changeTips(0);
    }

    /**
     * Takes the tip from the first mode "10" in mSLData.mData that has a non-empty list and covers
     * index. The lookup ignores the mode passed to updateTabBar. When nothing matches, for example
     * index 3 against a 2-entry list, the tip text is cleared to null.
     */
    private void changeTips(int index) {
        String changeType = null;
        if (mSLData != null && mSLData.mData != null) {
            if (mSLData.mData.modeList != null && mSLData.mData.modeList.size() > 0) {
                for (SLMode mode : mSLData.mData.modeList) {
                    if ("10".equals(mode.mode)
                            && mode.mReferDataList != null && mode.mReferDataList.size() > 0) {
                        if (index < mode.mReferDataList.size()) {
                            if (mode.mReferDataList != null) {
                                changeType = mode.mReferDataList.get(index).tips;
                                SLLog.d(TAG, "changeType:" + changeType + " mode:" + mode);
                                break;
                            }
                        }
                    }
                }
            }
        }
        txt_move_house_tips.setText(changeType);
    }

    /**
     * Collects the form into one map and sends it. The order is user, city and subcategory, then
     * phone and code, location, move-out, district, move-in, time, vehicle and remark. Any failed
     * check returns before the request, and the partly filled map is discarded. mSubCategory must
     * be non-null here.
     */
    @Override
    public void publish() {
        Map<String, String> commitmap = new HashMap<String, String>();
        if (mSlUser != null) {
            commitmap.put("loginId", mSlUser.loginId);
        }
        commitmap.put("cityId", GJDataHelper.getCurrentCityInfo(getActivity()).cityId);
        commitmap.put("livesCategoryId", mSubCategory.id);

        // Phone and code are sent only when the phone row is visible, which depends on the login
        // check in onActivityCreated.
        if (mLayPhone.getVisibility() == View.VISIBLE) {
            // 需要手机
            if (!validatePhone()) {
                return;
            } else {
                commitmap.put("phone", mPhonenumber.getText().toString());
                commitmap.put("code", mCode.getText().toString());
            }
        }

        if (mLocationInfo != null) {
            // Coordinates are sent as "latitude,longitude", for example "31.2,121.5".
            StringBuilder sb = new StringBuilder(String.valueOf(mLocationInfo.getLatitude()));
            sb.append(",").append(mLocationInfo.getLongitude());
            String latlng = sb.toString();
            commitmap.put("latlng", latlng);
        }

        if (lay_line7.getVisibility() == View.VISIBLE) {
            SLMode line7Mode = (SLMode) lay_line7.getTag();
            if (line7Mode != null) {
                String str = validateLine7(line7Mode, commitmap, et_line7_value);
                if (str == null) {
                    return;
                }
            }
        }

        if (mSlDistrict != null) {
            commitmap.put("districtId", mSlDistrict.districtId);
        }

        if (lay_line8.getVisibility() == View.VISIBLE) {
            SLMode line7Mode = (SLMode) lay_line8.getTag();
            if (line7Mode != null) {
                String str = validateLine7(line7Mode, commitmap, et_line8_value);
                if (str == null) {
                    return;
                }
            }
        }
        if (lay_line3.getVisibility() == View.VISIBLE) {
            SLMode line3mode = (SLMode) lay_line3.getTag();
            if (line3mode != null) {
                String str = validateLine3(line3mode, commitmap);
                // validateLine3 returns null only for a required empty field, which ends publishing here.
                if (str == null) {
                    return;
                }
            }
        }

        // A -1 from validateLine10 stops publishing only for a required mode; an optional vehicle
        // row with no selection is sent without its field.
        if (lay_move_house_car.getVisibility() == View.VISIBLE) {
            SLMode line = (SLMode) lay_move_house_car.getTag();
            if (line != null) {
                int val = validateLine10(line, commitmap);
                if (-1 == val && line.required) {
                    return;
                }
            }
        }
        // validateLine12 returns null on failure and "0" on success, so an empty result here means
        // the check failed.
        if (lay_remark.getVisibility() == View.VISIBLE) {
            SLMode line = (SLMode) lay_remark.getTag();
            if (line != null) {
                String str = validateLine12(line, commitmap);
                if (TextUtils.isEmpty(str)) {
                    return;
                }
            }
        }

        SLLog.d(TAG, "validate:" + commitmap);
        ((SLActivity) getActivity()).showProgressDialog("正在发布...", false);
        SLServiceClient issueClient = SLServiceClient.getInstance();
        issueClient.issueCreateNeedsPost(GJApplication.getContext(),
                mPublishListener, commitmap);
    }

    /**
     * Returns null and shows the rule's errMsg, or a default message, only when the field is empty
     * and required. Otherwise it stores the text under the mode's fieldName, an empty string
     * included, and returns it. The next two validators follow the same pattern.
     */
    public String validateLine3(SLMode line3mode, Map<String, String> commitmap) {
        String resultStr = et_service_time.getText().toString();
        SLLog.d(TAG, "validateLine3:" + resultStr + " mode:" + line3mode);
        if (TextUtils.isEmpty(resultStr) && line3mode.required) {
            if (line3mode.mValidateRule != null
                    && !TextUtils.isEmpty(line3mode.mValidateRule.errMsg)) {

                SLUtil.showToast(line3mode.mValidateRule.errMsg);
            } else {
                SLUtil.showToast("您需要选择一个" + line3mode.title);
            }
            resultStr = null;
        } else {
            commitmap.put(line3mode.fieldName, resultStr);
        }
        return resultStr;
    }

    /**
     * Same contract as validateLine3, but it reads from whichever location field is passed, so one
     * method serves both the move-out and move-in rows.
     */
    public String validateLine7(SLMode line7mode, Map<String, String> commitmap, TextView etlineValue) {
        String resultStr = etlineValue.getText().toString();
        SLLog.d(TAG, "validateLine7:" + resultStr + " mode:" + line7mode);
        if (TextUtils.isEmpty(resultStr) && line7mode.required) {
            if (line7mode.mValidateRule != null
                    && !TextUtils.isEmpty(line7mode.mValidateRule.errMsg)) {

                SLUtil.showToast(line7mode.mValidateRule.errMsg);
            } else {
                SLUtil.showToast("您需要选择一个" + line7mode.title);
            }
            resultStr = null;
        } else {
            commitmap.put(line7mode.fieldName, resultStr);
        }
        return resultStr;
    }

    /**
     * Returns the selected tab index, which is also the mReferDataList index of the committed
     * value when the tabs came from that list. A result of -1 stops publish for a required mode.
     */
    public int validateLine10(SLMode mode, Map<String, String> commitmap) {
        // mTabBar is reset to tab 0 by updateTabBar, so -1 appears only if the tab bar reports no
        // selection.
        int selectedTabIndex = mTabBar.getSelectedTabIndex();
        SLLog.d(TAG, "validateLine10:" + selectedTabIndex + " mode:" + mode);
        if (selectedTabIndex == -1 && mode.required) {
            if (mode.mValidateRule != null &&
                    !TextUtils.isEmpty(mode.mValidateRule.errMsg)) {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            } else {
                SLUtil.showToast("您需要选择一个" + mode.title);
            }

        } else if (selectedTabIndex >= 0 && mode.mReferDataList != null
                && selectedTabIndex < mode.mReferDataList.size()) {
            commitmap.put(mode.fieldName, mode.mReferDataList.get(selectedTabIndex).value);
        }
        return selectedTabIndex;

    }

    /**
     * Checks a required remark and then a maximum length taken from the second comma-separated
     * part of rule.rule. With rule "0,200", a 250-character remark shows errMsg and returns null.
     * A 150-character remark is stored and "0" is returned.
     */
    public String validateLine12(SLMode line12mode, Map<String, String> commitmap) {
        String resultStr = et_remark.getText().toString();
        SLLog.d(TAG, "validateLine12:" + resultStr + " mode:" + line12mode);
        SLModeValidateRule rule = line12mode.mValidateRule;
        if (TextUtils.isEmpty(resultStr) && line12mode.required) {
            if (rule != null && !TextUtils.isEmpty(rule.errMsg)) {

                SLUtil.showToast(line12mode.mValidateRule.errMsg);
            } else {
                SLUtil.showToast("您需要填写" + line12mode.title);
            }
            resultStr = null;
        } else {
            try {
                if (rule != null && !TextUtils.isEmpty(rule.rule)) {
                    // A non-numeric second part throws NumberFormatException, which is caught
                    // below; the length check is then skipped and the text is still committed.
                    Integer count = Integer.valueOf(rule.rule.split(",")[1]);
                    if (resultStr.length() > count.intValue()) {
                        SLUtil.showToast(line12mode.mValidateRule.errMsg);
                        resultStr = null;
                        return resultStr;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            commitmap.put(line12mode.fieldName, resultStr);
            // On success the text is replaced by "0", so the caller learns only whether the remark
            // passed, never the text itself.
            resultStr = "0";
        }
        return resultStr;
    }

    /**
     * Handles the publish reply. It closes the progress dialog if the fragment is still attached,
     * then either parses a successful stream or shows a failure toast. Status 0 with a non-null
     * stream counts as success; every other status gives the same network toast.
     */
    RequestListener mPublishListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            if (getActivity() != null) {
                ((SLActivity) getActivity()).dismissProgressDialog();
                isResumed();
            }
            if (requestEntry == null) {
                SLUtil.showToast("请求失败.");
            } else {

                InputStream is = (InputStream) requestEntry.userData;
                SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + is);
                if (is != null && requestEntry.statusCode == 0) {
                    try {
                        SLLog.d(TAG, "result:" + SLStreamUtil.getStringFromInputStream(is));
                        // Logging the body reads the stream to its end. reset rewinds it so
                        // parsePublish sees the whole body. This relies on the stream supporting
                        // reset. A failure here lands in the outer catch and shows an error toast.
                        is.reset();
                        SLData<SLUser> slData = SLJsonParser.parsePublish(is);
                        SLLog.d(TAG, "sldata:" + slData);

                        if (slData != null) {
                            try {
                                // The returned user is saved only with a loginId and a loginName;
                                // the SessionId and Token headers are copied onto it first.
                                if (slData.mData != null && !TextUtils
                                        .isEmpty(slData.mData.loginId) && !TextUtils.isEmpty
                                        (slData.mData.loginName)) {
                                    // A missing header makes getLastHeader return null and the
                                    // call throws. The inner catch then skips saving the user, but
                                    // the error code below is still handled.
                                    String sessionId = requestEntry.response.getLastHeader(
                                            "SessionId").getValue();
                                    String token = requestEntry.response.getLastHeader("Token")
                                            .getValue();
                                    slData.mData.sessionId = sessionId;
                                    slData.mData.token = token;
                                    SLDataCore.saveSLUser(slData.mData);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A non-zero errorCode shows the server's detail. Codes -7 and -100
                            // also open the login fields again; zero shows the publish-result
                            // screen.
                            if (slData.errorCode != 0) {
                                // 出错
                                SLUtil.showToast("发布出错了:" + slData.errorDetail);
                                if (slData.errorCode == -7
                                        || -100 == slData.errorCode) {
                                    showLoginEdit();
                                }
                            } else {
                                showPublishResult(R.string.sl_publish_banjia_publish_rs_title,
                                        R.string.sl_publish_banjia_publish_rs_msg);

                            }
                        } else {
                            SLUtil.showToast("发布出错:");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SLUtil.showToast("发布出错:");
                    }

                } else {
                    // Both branches show the same toast; the status codes -2 and -3 are told apart
                    // only in the log.
                    if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                        SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                        SLUtil.showToast("发布失败,请检查网络");
                    } else {
                        SLLog.d(TAG, "requestEntry.else");
                        SLUtil.showToast("发布失败,请检查网络");
                    }
                }
            }
        }
    };

}
