/*
 * Builds and submits a repair-service request form whose rows are switched on by a server
 * template. onCreateView binds the views, and onActivityCreated either reuses cached template data
 * or requests it. updateView(SLModeData) then shows each row whose mode code appears and stores
 * that SLMode in the row's tag. The tab bar picks a category entry; changeBrand narrows the mode
 * "7" entries to that category and preselects the first, while the address and time rows are
 * filled from a place search activity and a date-time dialog. publish reads the tags back,
 * validates each visible row in a fixed order into a parameter map and sends it, and
 * mPublishListener handles the reply.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLActivity;
import com.oblalor.android.jujiabibei.activities.SLCustomDateTimeDialog;
import com.oblalor.android.jujiabibei.activities.SLSearchPlaceActivity;
import com.oblalor.android.jujiabibei.activities.SLSimpleSelectionDialog;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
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
import com.oblalor.android.jujiabibei.model.SLPlace;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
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
import java.util.Iterator;
import java.util.Map;

public class SLPublishWeixiuFragment extends SLPublishBaseFragment {
    public static final String TAG = "SLPublishWeixiuFragment";
    /**
     * Optional form rows: updateView makes each one visible and stores its SLMode as the tag, and
     * publish validates a row only while it is visible and tagged.
     */
    View lay_line3, lay_brand, lay_remark;
    TextView txt_service_time, txt_brand_title, txt_remark;
    TextView et_brand_value;
    EditText et_service_address, et_service_time, et_remark;
    SLTabBar mTabBar;
    TextView txt_service_address, txt_tip_title, txt_tip_content;
    /**
     * Refer entry of the currently selected tab, set by changeBrand. Its value filters the mode
     * "7" entries, and its priceUrl, copied in changeBrand, is what the prompt row opens.
     */
    SLModeReferData mTabBrandData;
    /**
     * Sub-entry chosen in the brand row, either preselected by changeBrand or picked in
     * mAreaDialog; validateLine7 sends its value, not the displayed text.
     */
    SLModeReferData mSelectedBrandData;
    /**
     * Selection dialog built on the first brand pick and reused afterwards; onBackPressed closes
     * it before any other back handling.
     */
    SLSimpleSelectionDialog mAreaDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.sl_publish_weixiu, container, false);
        SLLog.d(TAG, "onCreateView");
        // The base-class view fields assigned below must be bound here because publish, updateView
        // and onActivityCreated read them.
        initContainer(view);
        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.setTitle("找");
        mLayoutPrompt = (View) view.findViewById(R.id.lay_prompt);
        txt_tip_title = (TextView) view.findViewById(R.id.txt_tip_title);
        txt_tip_content = (TextView) view.findViewById(R.id.txt_tip_content);
        mLayoutLine2 = (LinearLayout) view.findViewById(R.id.lay_line2);
        mLayPhone = (LinearLayout) view.findViewById(R.id.lay_phone);
        mLayCode = (LinearLayout) view.findViewById(R.id.lay_code);
        mPublish = (Button) view.findViewById(R.id.btn_publish);
        lay_brand = view.findViewById(R.id.lay_brand);
        txt_brand_title = (TextView) view.findViewById(R.id.txt_brand_title);
        et_brand_value = (EditText) view.findViewById(R.id.et_brand_value);
        txt_service_address = (TextView) view.findViewById(R.id.txt_line2_title);
        et_service_address = (EditText) view.findViewById(R.id.et_line2_value);
        lay_line3 = view.findViewById(R.id.lay_line3);
        txt_service_time = (TextView) view.findViewById(R.id.txt_line3_title);
        et_service_time = (EditText) view.findViewById(R.id.txt_line3_value);
        mTabBar = (SLTabBar) view.findViewById(R.id.tab_indicator);
        lay_remark = view.findViewById(R.id.lay_remark);
        txt_remark = (TextView) view.findViewById(R.id.txt_line6_title);
        et_remark = (EditText) view.findViewById(R.id.et_line6);
        // The time field, the brand field and the prompt row share mOnClickListener, which tells
        // them apart by view id.
        et_service_time.setOnClickListener(mOnClickListener);
        et_brand_value.setOnClickListener(mOnClickListener);
        mLayoutPrompt.setOnClickListener(mOnClickListener);
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        // Tapping the address opens the place search with the current text as the keyword; the
        // chosen place comes back through onActivityResult under the same request code.
        et_service_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                Intent localIntent = new Intent(getActivity(), SLSearchPlaceActivity.class);
                String serviceAddress = et_service_address.getText().toString();
                localIntent.putExtra("keyword", serviceAddress);
                startActivityForResult(localIntent, SLPublishBaojieFragment.REQUEST_PLACE_CODE);
            }
        });

        mValidateOrRetry = (Button) view.findViewById(R.id.btn_validate_or_retry);
        mPhonenumber = (EditText) view.findViewById(R.id.txt_phonenumber);
        mCode = (EditText) view.findViewById(R.id.edit_validate_code);
        mValidateOrRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getValidateCode();
            }
        });
        return view;
    }

    /**
     * Dispatches by view id: the time field opens the date-time dialog, the brand field opens the
     * brand list and the prompt row opens the price page.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.txt_line3_value) {
                selectTime();
            } else if (id == R.id.et_brand_value) {
                selectBrand();
            } else if (id == R.id.lay_prompt) {
                // Opens the price page only once changeBrand has copied a non-empty priceUrl into
                // the current tab entry; otherwise the tap does nothing.
                if (mTabBrandData != null && !TextUtils.isEmpty(mTabBrandData.priceUrl)) {
                    SLNavigation.startAdItemWeb(mTabBrandData.priceUrl, getString(R.string.sl_price_title),
                            getActivity());
                }
            }
        }

        // Lists the mode "7" entries whose itemId equals the current tab entry's value. With no
        // tab entry, or with no matching entries, no dialog is shown.
        private void selectBrand() {
            if (mTabBrandData != null) {
                String modeType = "7";
                String itemId = mTabBrandData.value;
                ArrayList<SLModeReferData> modeReferDatas = getModeReferDatas(modeType, itemId);
                if (modeReferDatas != null && modeReferDatas.size() > 0) {
                    SLSelectCityListener listener = new SLSelectCityListener() {
                        @Override
                        public void onClick(SLStreet info, double latitude, double longitude, Object obj) {
                            SLLog.d(TAG, "obj:" + obj);
                            if (obj != null) {
                                mSelectedBrandData = (SLModeReferData) obj;
                                et_brand_value.setText(mSelectedBrandData.text);
                            }
                        }
                    };
                    // The listener is attached only when the dialog is first built. Later calls
                    // reuse it, which works because it writes only to fields, not to values
                    // captured from this call.
                    if (mAreaDialog == null) {
                        mAreaDialog = new SLSimpleSelectionDialog(getActivity());
                        mAreaDialog.setShowArrow(false);
                        mAreaDialog.setTitle("选择品牌");
                        mAreaDialog.setSelectCityListener(listener);
                    }
                    // The data list is replaced on every call so the dialog always lists the
                    // entries for the tab selected now.
                    mAreaDialog.setDataList(modeReferDatas);
                    mAreaDialog.show();
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SLLog.d(TAG, "onActivityCreated");
        // Without a sub category no template is loaded and the title keeps its plain text.
        if (mSubCategory != null) {
            mSlActionBar.setTitle("找" + mSubCategory.title);
            // Cached template data is applied directly. Otherwise the template is requested for
            // this sub category and the current city, and mTemplateListener handles the reply.
            if (mSLData != null && mSLData.mData != null) {
                updateView(mSLData.mData);
            } else {
                SLServiceClient.getInstance().issueGetNeedsPostTemplate(GJApplication.getContext(), mTemplateListener, mSubCategory.id,
                        GJDataHelper.getCurrentCityInfo(getActivity()).cityId);
            }
        }
        SLUser user = SLDataCore.getSLUser();
        SLLog.d(TAG, "user:" + user);
        if (user != null) {
            mSlUser = user;
            // A user with both a login id and isPhone set hides the phone and code rows. Because
            // publish checks mLayPhone's visibility, this also skips phone validation and the
            // phone and code parameters.
            if (!TextUtils.isEmpty(user.loginId) && !TextUtils.isEmpty(user.isPhone)) {
                mLayPhone.setVisibility(View.GONE);
                mLayCode.setVisibility(View.GONE);
            }
        }
        // Shows the data container even before a requested template has arrived.
        showDataContainer();
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = true;
        // Returning true consumes the back press, so the first back closes the brand dialog and
        // only a later one reaches the base class.
        if (mAreaDialog != null && mAreaDialog.isShowing()) {
            SLLog.d(TAG, "onBackPressed:" + mAreaDialog.isShowing());
            mAreaDialog.dismiss();
        } else {
            ret = super.onBackPressed();
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // Only a successful place search is handled; a cancelled search leaves the address and
        // location unchanged.
        if (requestCode == SLPublishBaojieFragment.REQUEST_PLACE_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle localBundle = data.getExtras();
                if (localBundle != null) {
                    SLPlace place = (SLPlace) localBundle.getSerializable("place");
                    SLLog.d(TAG, "SLPlace:" + place + " old:location:" + mLocationInfo);
                    if (place != null) {
                        et_service_address.setText(place.name);
                        // Moves the cursor to the end of the new name.
                        et_service_address.setSelection(place.name.length());
                        mLocation = place.name;
                        // Coordinates are applied only when both strings are present. A parse
                        // failure is only printed, and the location keeps whatever values it held
                        // at that point.
                        if (!TextUtils.isEmpty(place.lat) && !TextUtils.isEmpty(place.lng)) {
                            if (mLocationInfo == null) {
                                try {
                                    mLocationInfo = new SLLocationInfo(Double.parseDouble(place.lat), Double.parseDouble(place.lng));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    mLocationInfo.setLatitude(Double.parseDouble(place.lat));
                                    mLocationInfo.setLongitude(Double.parseDouble(place.lng));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            SLLog.d(TAG, "new location:" + mLocationInfo);
                        }
                        SLLog.d(TAG, "new location:" + mLocationInfo);
                    }
                }
            }
        }
    }

    @Override
    public SLModeReferData getReferData(ViewGroup layoutBrands, StringBuilder builder) {
        SLModeReferData selectParent = null;
        int pcount = layoutBrands.getChildCount();
        for (int i = 0; i < pcount; i++) {
            View child = layoutBrands.getChildAt(i);
            if (child instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) child;
                boolean checked = button.isChecked();
                if (checked) {
                    // First-level buttons are read through a RadioButton cast, so a checked
                    // first-level button must be a RadioButton tagged with an SLModeReferData.
                    SLModeReferData data = (SLModeReferData) ((RadioButton) button).getTag();
                    selectParent = data;
                    builder.append(data.value).append(",");
                    SLLog.d(TAG, "first level:" + data);
                }
            } else {
                if (child instanceof ViewGroup) {
                    ViewGroup cgroup = (ViewGroup) child;
                    int ccount = cgroup.getChildCount();
                    for (int j = 0; j < ccount; j++) {
                        View grand = cgroup.getChildAt(j);
                        if (grand instanceof CompoundButton) {
                            CompoundButton gbutton = (CompoundButton) grand;
                            boolean gcheck = gbutton.isChecked();
                            if (gcheck) {
                                SLModeReferData gdata = (SLModeReferData) gbutton.getTag();
                                selectParent = gdata;
                                builder.append(gdata.value).append(",");
                                SLLog.d(TAG, "second level:" + gdata);
                            }
                        }
                    }
                }
            }
        }
        return selectParent;
    }

    @Override
    public void updateView(SLModeData data) {
        if (data.modeList != null) {
            // The prompt row is shown only when the template carries prompt text, though
            // updateTabBar may show it again when the tab mode has entries.
            if (!TextUtils.isEmpty(data.prompt)) {
                mLayoutPrompt.setVisibility(View.VISIBLE);
                txt_tip_title.setText(data.prompt);
            } else {
                mLayoutPrompt.setVisibility(View.GONE);
            }
            ArrayList<SLMode> modeList = data.modeList;
            showDataContainer();
            for (SLMode sLMode : modeList) {
                SLLog.d(TAG, "updateView:" + sLMode);
                // Mode "11" drives the address row, "3" the time row, "7" the brand row, "12" the
                // remark row and "9" the tab bar.
                if ("11".equals(sLMode.mode)) {
                    setupMode11(sLMode);
                } else if ("3".equals(sLMode.mode)) {
                    lay_line3.setTag(sLMode);
                    lay_line3.setVisibility(View.VISIBLE);
                    txt_service_time.setText(sLMode.title);
                    et_service_time.setHint(sLMode.txtHint);
                } else if ("7".equals(sLMode.mode)) {
                    // Only visibility and the tag are set for the brand row; its value is filled
                    // when the tab bar calls changeBrand.
                    lay_brand.setTag(sLMode);
                    lay_brand.setVisibility(View.VISIBLE);
                } else if ("12".equals(sLMode.mode)) {
                    lay_remark.setVisibility(View.VISIBLE);
                    lay_remark.setTag(sLMode);
                    txt_remark.setText(sLMode.title);
                    et_remark.setHint(sLMode.txtHint);
                } else if ("9".equals(sLMode.mode)) {
                    setupMode9(sLMode);
                }
            }
            // The cached location is copied into a new object. The address text is filled only
            // while the field is empty, so a place already chosen is kept.
            SLDataCore instance = SLDataCore.getInstance();
            SLLocationInfo locationInfo = instance.getLocationInfo();
            if (locationInfo != null) {
                mLocation = locationInfo.getLocation();
                mLocationInfo = new SLLocationInfo(locationInfo.getLatitude(), locationInfo.getLongitude());
                if (!TextUtils.isEmpty(mLocation) && TextUtils.isEmpty(et_service_address.getText())) {
                    et_service_address.setText(mLocation);
                }
            }
            // When the cache holds no positive GPS timestamp, a location request is started with
            // mLocationListener2.
            long gpsTimestamp = instance.getGpsTimestamp();
            if (gpsTimestamp <= 0) {
                SLLog.d(TAG, "requestlocation:" + locationInfo);
                SLLocManager.getInstance().requestLocation(mLocationListener2);
            }
        } else {
            showNoDataContainer("连接失败.");
        }
    }
    


    /**
     * Sets up the address row, whose title and hint come from the mode.
     */
    public void setupMode11(SLMode sLMode) {
        mLayoutLine2.setTag(sLMode);
        mLayoutLine2.setVisibility(View.VISIBLE);
        txt_service_address.setText(sLMode.title);
        et_service_address.setHint(sLMode.txtHint);
    }
    
    /**
     * The tab bar keeps its SLMode in its tag so publish can validate it with validateLine9.
     */
    private void setupMode9(SLMode sLMode) {
        mTabBar.setTag(sLMode);
        updateTabBar(sLMode);

    }

    @Override
    public void updateView(SLMode sLMode, ViewGroup group, int columnCount, int viewLayoutId, int columnWitdth) {

        ArrayList<SLModeReferData> modeReferDatas = sLMode.mReferDataList;
        if (modeReferDatas != null && modeReferDatas.size() > 0) {
            group.removeAllViews();
            LinearLayout child = null;
            CheckChangeAdapter adapter = null;
            for (int i = 0; i < modeReferDatas.size(); i++) {
                SLModeReferData modeReferData = (SLModeReferData) modeReferDatas.get(i);
                if (i % columnCount == 0) {
                    child = new LinearLayout(getActivity());
                    child.setOrientation(LinearLayout.HORIZONTAL);
                    group.addView(child);
                }
                // Each button carries its SLModeReferData as the tag, which getReferData reads
                // back when collecting checked values.
                CompoundButton checkBox = (CompoundButton) LayoutInflater.from(getActivity()).inflate(viewLayoutId,
                        null);
                checkBox.setTag(modeReferData);
                checkBox.setText(modeReferData.text);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWitdth, LinearLayout.LayoutParams.WRAP_CONTENT);
                child.addView(checkBox, layoutParams);
                // One CheckChangeAdapter, built from this mode and group, is shared by all radio
                // buttons in the group; other compound buttons get no change listener here.
                if (checkBox instanceof RadioButton) {
                    if (adapter == null) {
                        adapter = new CheckChangeAdapter(sLMode, group);
                    }
                    checkBox.setOnCheckedChangeListener(adapter);
                }
            }
        }
    }

    @Override
    public void updateCheckView(SLMode sLMode, ViewGroup group, int columnCount, int viewLayoutId, int columnWitdth) {
        ArrayList<SLModeReferData> modeReferDatas = sLMode.mReferDataList;
        if (modeReferDatas != null && modeReferDatas.size() > 0) {
            group.removeAllViews();
            LinearLayout child = null;
            CheckChangeAdapter adapter = null;
            for (int i = 0; i < modeReferDatas.size(); i++) {
                SLModeReferData modeReferData = (SLModeReferData) modeReferDatas.get(i);
                if (i % columnCount == 0) {
                    child = new LinearLayout(getActivity());
                    child.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    parent.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                    parent.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                    group.addView(child, parent);
                }
                CompoundButton checkBox = (CompoundButton) LayoutInflater.from(getActivity()).inflate(viewLayoutId, null);
                checkBox.setTag(modeReferData);
                checkBox.setText(modeReferData.text);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWitdth, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
                child.addView(checkBox, layoutParams);
                if (checkBox instanceof RadioButton) {
                    if (adapter == null) {
                        adapter = new CheckChangeAdapter(sLMode, group);
                    }
                    checkBox.setOnCheckedChangeListener(adapter);
                }
            }
        }
    }

    /**
     * Fills the tab bar with four fixed tabs from resources. When the mode has refer entries, it
     * replaces them with one tab per entry and shows the prompt row. Reselecting a tab and the
     * initial call both go to changeBrand, so tab i selects mReferDataList entry i.
     */
    public void updateTabBar(final SLMode sLMode) {
        mTabBar.setVisibility(View.VISIBLE);
        mTabBar.reset();
        mTabBar.addTab(getString(R.string.sl_publish_weixiu_air_conditioning_repair), 0);
        mTabBar.addTab(getString(R.string.sl_publish_weixiu_refrigerator_repair), 0);
        mTabBar.addTab(getString(R.string.sl_publish_weixiu_tv_repair), 0);
        mTabBar.addTab(getString(R.string.sl_publish_weixiu_washing_machine_repair), 0);
        if (sLMode != null && sLMode.mReferDataList != null && sLMode.mReferDataList.size() > 0) {
            mLayoutPrompt.setVisibility(View.VISIBLE);
            mTabBar.reset();
            for (SLModeReferData modeReferData : sLMode.mReferDataList) {
                mTabBar.addTab(modeReferData.text, 0);
            }
        }
        mTabBar.setOnTabReselectedListener(new SLTabBar.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                changeBrand(position, sLMode);
            }
        });
        // Selects the first entry right away so the brand row and price prompt match tab 0 before
        // any tap.
        changeBrand(0, sLMode);
    }

    private void changeBrand(int mCurrentBrand, SLMode sLMode) {
        // With no refer list, or a position past its end, as can happen with the four fixed tabs,
        // mTabBrandData keeps its previous value.
        if (sLMode.mReferDataList != null && mCurrentBrand < sLMode.mReferDataList.size()) {
            String changeType = null;
            SLLog.d(TAG, "changeType:" + changeType + " mode:" + sLMode);
            mTabBrandData = sLMode.mReferDataList.get(mCurrentBrand);
        }
        String pricePrompt = null;
        // Finds the template data entry whose id equals the tab entry's value and copies its
        // pricePrompt and priceUrl onto the tab entry; with no match the prompt text is cleared.
        if (mSLData != null && mSLData.mData != null && mSLData.mData.dataArrayList != null
                && mSLData.mData.dataArrayList.size() > 0 && mTabBrandData != null) {
            for (SLModeReferData refer : mSLData.mData.dataArrayList) {
                if (refer.id.equals(mTabBrandData.value)) {
                    pricePrompt = refer.pricePrompt;
                    mTabBrandData.pricePrompt = refer.pricePrompt;
                    mTabBrandData.priceUrl = refer.priceUrl;
                    SLLog.d(TAG, "select refer data:" + refer);
                    break;
                }
            }
        }
        txt_tip_title.setText(pricePrompt);
        // The previous sub choice is cleared first, so switching tabs never keeps a brand from
        // another tab.
        et_brand_value.setText(null);
        mSelectedBrandData = null;
        if (mTabBrandData != null) {
            // Preselects the first mode "7" entry of the new tab. Example: for tab value v with
            // entries e1 and e2 both having itemId v, the field shows e1's text and e1 is kept for
            // publish.
            ArrayList<SLModeReferData> modeReferDatas = getModeReferDatas("7", mTabBrandData.value);
            if (modeReferDatas != null && modeReferDatas.size() > 0) {
                mSelectedBrandData = modeReferDatas.get(0);
                et_brand_value.setText(mSelectedBrandData.text);
            }
        }
    }

    /**
     * Finds the first mode of type modeType that has entries and returns those whose itemId equals
     * itemId, in list order. It returns null when no such mode exists and an empty list when the
     * mode exists but nothing matches; callers check both. It reads mSLData.mData.modeList
     * directly, so mSLData and its mData must be set.
     */
    ArrayList<SLModeReferData> getModeReferDatas(String modeType, String itemId) {
        Iterator<SLMode> iterator = mSLData.mData.modeList.iterator();
        ArrayList<SLModeReferData> result = null;
        while (iterator.hasNext()) {
            SLMode mode = (SLMode) iterator.next();
            if (modeType.equals(mode.mode) && mode.mReferDataList != null && mode.mReferDataList.size() > 0) {
                ArrayList<SLModeReferData> referList = mode.mReferDataList;
                if (referList != null) {
                    result = new ArrayList<SLModeReferData>();
                    ArrayList<SLModeReferData> list = referList;
                    SLLog.d(TAG, "getReferList:" + list);
                    Iterator<SLModeReferData> referIt = list.iterator();
                    while (referIt.hasNext()) {
                        SLModeReferData referData = (SLModeReferData) referIt.next();
                        if (itemId.equals(referData.itemId)) {
                            result.add(referData);
                        }
                    }
                    // Only the first matching mode is used.
                    break;
                }
            }
        }
        SLLog.d(TAG, "getModeReferDatas:" + modeType + " itemId:" + itemId + " result:" + result);
        return result;
    }

    /**
     * The dialog is created once, and the listener is set again on each call.
     */
    void selectTime() {
        if (mCustomDateTimeDialog == null) {
            mCustomDateTimeDialog = new SLCustomDateTimeDialog(getActivity());
        }
        mCustomDateTimeDialog.setDateTimerPickListener(mTimerPickListener);
        mCustomDateTimeDialog.show();
    }

    SLDateTimerPickListener mTimerPickListener = new SLDateTimerPickListener() {

        @Override
        public void onAction(String action) {
        }

        @Override
        public void onSelected(String year, String month, String hour, String minute) {
            SLLog.d(TAG, String.format("onSelected:year:%s,month:%s, hour:%s, minute:%s", year, month, hour, minute));
            et_service_time.setText(new StringBuilder(String.valueOf(month)).append(" ").append(hour).append(":").append(minute).toString());
        }
    };

    @Override
    public void publish() {
        Map<String, String> param = new HashMap<String, String>();
        if (mSlUser != null) {
            param.put("loginId", mSlUser.loginId);
        }
        param.put("cityId", GJDataHelper.getCurrentCityInfo(getActivity()).cityId);
        param.put("livesCategoryId", mSubCategory.id);

        // Phone fields are sent only while the phone row shows; onActivityCreated hides it for
        // users with a login id and the phone flag.
        if (mLayPhone.getVisibility() == View.VISIBLE) {
            if (!validatePhone())
                return;
            String phone = mPhonenumber.getText().toString();
            String code = mCode.getText().toString();
            param.put("phone", phone);
            param.put("code", code);
        }
        if (mLocationInfo != null) {
            param.put("latlng", new StringBuilder().append(mLocationInfo.getLatitude()).append(",")
                    .append(mLocationInfo.getLongitude()).toString());
        }
        if (mLayoutLine2.getVisibility() == View.VISIBLE) {
            SLMode mode = (SLMode) mLayoutLine2.getTag();
            if (mode != null) {
                // Each validator signals failure differently: validateLine11 and validateLine3
                // return null, validateLine7 and 12 return an empty or null string, and validateLine9
                // returns -1. Keep each check matched to its own validator when changing return
                // values.
                boolean validate = validateLine11(mode, param) != null ? true : false;
                if (!validate)
                    return;
            }
        }
        if (lay_line3.getVisibility() == View.VISIBLE) {
            SLMode mode = (SLMode) lay_line3.getTag();
            if (mode != null) {
                String validate = validateLine3(mode, param);
                if (validate == null)
                    return;
            }
        }
        if (lay_brand.getVisibility() == View.VISIBLE) {
            SLMode mode = (SLMode) lay_brand.getTag();
            if (mode != null) {
                String validate = validateLine7(mode, param);
                if (TextUtils.isEmpty(validate))
                    return;
            }
        }
        if (lay_remark.getVisibility() == View.VISIBLE) {
            SLMode mode = (SLMode) lay_remark.getTag();
            if (mode != null) {
                String validate = validateLine12(mode, param);
                if (TextUtils.isEmpty(validate))
                    return;
            }
        }
        // The tab bar is checked by its tag alone, not by its visibility.
        SLMode mode = (SLMode) mTabBar.getTag();
        if (mode != null) {
            int validate = validateLine9(mode, param);
            if (-1 == validate)
                return;
        }
        SLLog.d(TAG, "validate:" + param);
        ((SLActivity) getActivity()).showProgressDialog("正在发布...", false);
        // The progress dialog shown just before this call is dismissed in mPublishListener.
        SLServiceClient.getInstance().issueCreateNeedsPost(GJApplication.getContext(), mPublishListener, param);
    }

    /**
     * Requires the address text only when the mode is required, using the rule's errMsg if present
     * or a built message otherwise. On success the text, which may be empty for an optional row,
     * is stored under fieldName and returned, so publish sees a non-null result.
     */
    public String validateLine11(SLMode mode, Map<String, String> param) {
        String result = null;
        String text = et_service_address.getText().toString();
        SLLog.d(TAG, "validateLine11:" + text + " mode:" + mode);
        if (TextUtils.isEmpty(text) && mode.required) {
            if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)) {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            } else {
                SLUtil.showToast("您需要选择一个" + mode.title);
            }
        } else {
            result = text;
            param.put(mode.fieldName, text);
        }
        return result;
    }

    // date picker
    public String validateLine3(SLMode mode, Map<String, String> param) {
        // Applies the same check as validateLine11 to the time text; a failure returns null, which
        // stops publish.
        String result = null;
        String text = et_service_time.getText().toString();
        SLLog.d(TAG, "validateLine3:" + text + " mode:" + mode);
        // An empty optional time returns an empty string, which publish lets pass.
        if (TextUtils.isEmpty(text) && mode.required) {
            if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)) {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            } else {
                SLUtil.showToast("您需要选择一个" + mode.title);
            }
        } else {
            result = text;
            param.put(mode.fieldName, text);
        }
        return result;
    }

    /**
     * Checks the remark. A required, empty remark fails with a toast. Otherwise a rule, when
     * present, caps the length with its second comma part, e.g. rule "0,200" rejects 250
     * characters. On success the text is stored and "0" is returned so publish's isEmpty check
     * passes; null means failure.
     */
    public String validateLine12(SLMode mode, Map<String, String> param) {
        String result = null;
        String text = et_remark.getText().toString();
        SLLog.d(TAG, "validateLine12:" + text + " mode:" + mode);
        SLModeValidateRule validateRule = mode.mValidateRule;
        if (TextUtils.isEmpty(text) && mode.required) {
            if (validateRule != null && !TextUtils.isEmpty(validateRule.errMsg)) {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            } else {
                SLUtil.showToast("您需要填写" + mode.title);
            }
        } else {
            try {
                // rule is "min,max"; the second part is the maximum length
                if (validateRule != null && !TextUtils.isEmpty(validateRule.rule)) {
                    String[] rules = validateRule.rule.split(",");
                    Integer maxLength = Integer.valueOf(rules[1]);
                    if (text.length() > maxLength) {
                        SLUtil.showToast(mode.mValidateRule.errMsg);
                        return result;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            param.put(mode.fieldName, text);
            result = "0";
        }
        return result;
    }

    /**
     * A required brand needs both displayed text and a selected entry. On success the selected
     * entry's value, not the text, goes under fieldName. An optional row returns "0", and it adds
     * nothing when no entry is selected.
     */
    public String validateLine7(SLMode mode, Map<String, String> param) {
        String result = null;
        String text = et_brand_value.getText().toString();
        SLLog.d(TAG, "validateLine7:" + text + " selected:" + mSelectedBrandData + " mode:" + mode);
        if ((TextUtils.isEmpty(text) || mSelectedBrandData == null) && mode.required) {
            if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)) {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            } else {
                SLUtil.showToast("您需要选择一个" + mode.title);
            }
        } else {
            result = mode.required ? text : "0";
            if (mSelectedBrandData != null) {
                param.put(mode.fieldName, mSelectedBrandData.value);
            }
        }
        return result;
    }

    /**
     * Returns the selected index, or 0 for an optional tab bar with no selection; only a required
     * bar with no selection returns -1 and stops publish. Example: tab 2 with four refer entries
     * puts entry 2's value under fieldName.
     */
    public int validateLine9(SLMode mode, Map<String, String> param) {
        int result = -1;
        // -1 means no tab is selected. Any other index is looked up in mReferDataList when the
        // tabs came from that list.
        int currentTab = mTabBar.getSelectedTabIndex();
        SLLog.d(TAG, "validateLine9:" + currentTab + " mode:" + mode);
        if (currentTab == -1 && mode.required) {
            if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)) {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            } else {
                SLUtil.showToast("您需要选择一个" + mode.title);
            }
        } else {
            // An optional tab left unselected still passes.
            result = Math.max(currentTab, 0);
            if (currentTab >= 0 && mode.mReferDataList != null && currentTab < mode.mReferDataList.size()) {
                param.put(mode.fieldName, mode.mReferDataList.get(currentTab).value);
            }
        }
        return result;
    }

    /**
     * Reply handler for issueCreateNeedsPost. A null entry, a non-zero status or a missing stream
     * ends in a toast; otherwise the body is parsed and either the error or the result screen is
     * shown.
     */
    RequestListener mPublishListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            // The progress dialog is dismissed only while the fragment is still attached to an
            // activity.
            if (getActivity() != null) {
                ((SLActivity) getActivity()).dismissProgressDialog();
                isResumed();
            }
            if (requestEntry == null) {
                SLUtil.showToast("请求失败.");
                return;
            } else {
                InputStream ins = (InputStream) requestEntry.userData;
                SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + ins);
                // Status 0 with a stream is the only path that parses a body.
                if (ins != null && requestEntry.statusCode == 0) {
                    try {
                        String s = SLStreamUtil.getStringFromInputStream(ins);
                        SLLog.d(TAG, "result:" + s);
                        // The stream is read once into a string only for logging, then rewound so
                        // the parser starts from the first byte. This needs a stream that supports
                        // reset; if it does not, the exception is caught below and an error toast
                        // is shown.
                        ins.reset();
                        SLData sldata = SLJsonParser.parsePublish(ins);
                        SLLog.d(TAG, "sldata:" + sldata);
                        if (sldata != null) {
                            try {
                                // 判断是否登陆
                                if (sldata.mData != null && !TextUtils.isEmpty(((SLUser) sldata.mData).loginId)
                                        && !TextUtils.isEmpty(((SLUser) sldata.mData).loginName)) {
                                    // Missing SessionId or Token headers, or an mData that is not
                                    // an SLUser, throw inside this try and are only printed. The
                                    // user is then not saved, but the reply is still handled
                                    // below.
                                    String sessionId = requestEntry.response.getLastHeader("SessionId").getValue();
                                    String token = requestEntry.response.getLastHeader("Token").getValue();
                                    ((SLUser) sldata.mData).sessionId = sessionId;
                                    ((SLUser) sldata.mData).token = token;
                                    // The saved user carries the session id and token taken from
                                    // the response headers.
                                    SLDataCore.saveSLUser((SLUser) sldata.mData);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A non-zero errorCode shows its detail, and the two listed codes also
                            // call showLoginEdit; zero shows the publish result screen.
                            if (sldata.errorCode != 0) {
                                SLUtil.showToast("发布出错了:" + sldata.errorDetail);
                                if (sldata.errorCode == -7
                                        || -100 == sldata.errorCode) {
                                    // login again
                                    showLoginEdit();
                                }
                            } else {
                                showPublishResult(R.string.sl_publish_weixiu_publish_rs_title,
                                        R.string.sl_publish_weixiu_publish_rs_msg);
                            }
                        } else {
                            SLUtil.showToast("发布出错:");
                        }
                    } catch (Exception e) {
                        // Any read, reset or parse failure ends here with a generic publish error
                        // toast.
                        e.printStackTrace();
                        SLUtil.showToast("发布出错:");
                    }
                } else {
                    // Statuses -2 and -3 are logged apart from other failures; the user sees the
                    // same network toast for all of them.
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
