/*
 * Base fragment for the publish forms: it shows a loading state, then renders a downloaded
 * template and lets a subclass build its form in publish() and updateView(SLModeData).
 * mTemplateListener parses the template into mSLData and either draws it at once through mHandler
 * or sets mTemplatePending so onResume draws it. updateView and updateCheckView turn an SLMode's
 * refer-data list into rows of buttons, CheckChangeAdapter keeps radios exclusive across those
 * rows, and getReferData reads the checked values back. Phone verification runs getValidateCode,
 * then getCodeListener and a five-minute countdown in mRefreshRunnable. Location callbacks fill
 * the address field mValue2 when it is empty, and mLocationWatcher updates its icon.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLCustomDateTimeDialog;
import com.oblalor.android.jujiabibei.activities.SLEmployeeTwoColumnDialog;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.location.SLRequestLocationHandler;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLMode;
import com.oblalor.android.jujiabibei.model.SLModeData;
import com.oblalor.android.jujiabibei.model.SLModeReferData;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class SLPublishBaseFragment extends SLAbsBaseFragment<SLModeData> {

    /**
     * Buttons built by updateView and updateCheckView sit in separate row LinearLayouts, so no
     * RadioGroup links them; this listener clears every RadioButton in the grid when one is
     * checked, making the whole grid a single choice.
     */
    public class CheckChangeAdapter implements CompoundButton.OnCheckedChangeListener {
        ViewGroup parent;
        SLMode slMode;

        CheckChangeAdapter(SLMode slMode, ViewGroup parent) {
            this.slMode = slMode;
            this.parent = parent;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SLLog.d(TAG, "isChecked:" + isChecked);
            // The loop below also unchecks the tapped button, so it is remembered in selectBtn and
            // checked again after the loop; the uncheck events it causes arrive with isChecked
            // false and do nothing here.
            if (isChecked) {
                // 取消其他的
                int count = parent.getChildCount();
                RadioButton selectBtn = null;
                for (int i = 0; i < count; i++) {
                    // Each direct child of parent is cast to ViewGroup, which matches the row
                    // layouts that the update methods add; any other kind of child would throw
                    // ClassCastException.
                    ViewGroup vg = (android.view.ViewGroup) parent.getChildAt(i);
                    int len = vg.getChildCount();
                    for (int j = 0; j < len; j++) {
                        View v = vg.getChildAt(j);
                        if (v instanceof RadioButton) {
                            if (buttonView == v) {
                                selectBtn = (RadioButton) v;
                            }
                            ((RadioButton) v).setChecked(false);
                        }
                    }
                }
                if (selectBtn != null) {
                    selectBtn.setChecked(true);
                }
            }
        }
    }

    /**
     * Countdown length in milliseconds: 60 * 1000 * 5 = 300000, five minutes before a new
     * verification code can be requested.
     */
    public static final long DELTA = 60 * 1000 * 5;
    public static final String TAG = "SLPublishBaseFragment";

    protected ImageView img_location;
    protected InputMethodManager imm;
    protected SLEmployeeTwoColumnDialog mAreaDialog;
    protected EditText mCode;

    protected ImageView mCodeClear;
    protected SLCustomDateTimeDialog mCustomDateTimeDialog;

    protected LinearLayout mLayCode;

    protected LinearLayout mLayoutLine1;
    protected LinearLayout mLayoutLine2;
    protected LinearLayout mLayPhone;
    protected EditText mPhonenumber;
    protected TextView mPhoneErrorMsg;
    protected View mLayoutPrompt;
    protected TextView mPrompt;
    protected Button mPublish;
    protected SLCategory mSubCategory;
    protected TextView mTitle2;
    protected Button mValidateOrRetry;

    protected EditText mValue2;

    /**
     * Address text last reported through onLocation; mLocationListener2 and mLocationWatcher
     * compare mValue2 with it.
     */
    protected String mLocation;

    protected SLUser mSlUser;

    /**
     * Parsed template, written by mTemplateListener and read both by the posted runnable and by
     * onResume.
     */
    protected SLData<SLModeData> mSLData;

    /**
     * Set when a template is parsed while the fragment is not resumed; onResume clears it and
     * draws the template once.
     */
    protected boolean mTemplatePending;

    /**
     * Created while the fields are initialised, so it posts to the looper of the thread that
     * constructs the fragment; the template drawing and the countdown ticks run there.
     */
    protected Handler mHandler = new Handler();

    protected SLLocationInfo mLocationInfo;

    protected int location_mode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sub-category from the arguments wins; saved state is read only when the arguments
        // did not supply one.
        if (getArguments() != null) {
            mSubCategory = (SLCategory) getArguments().getSerializable("sub_category");
        }
        if (mSubCategory == null && savedInstanceState != null) {
            mSubCategory = (SLCategory) savedInstanceState.getSerializable("sub_category");
        }
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publish is enabled on every resume, whatever state it was left in before.
        mPublish.setEnabled(true);
        // A template that arrived while paused is drawn now.
        if (mTemplatePending) {
            mTemplatePending = false;
            if (mSLData != null && mSLData.mData != null) {
                updateView(mSLData.mData);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown chain so no pending tick touches mValidateOrRetry after the fragment
        // is destroyed.
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    @Override
    protected void initContainer(View v) {
        // The fragment starts in the waiting state with the data container hidden; the request
        // callbacks later either draw data or call showNoDataContainer.
        mNoDataContainer = v.findViewById(R.id.nodata_container);
        mWaitingContainer = v.findViewById(R.id.lay_waiting_container);
        mDataContainer = v.findViewById(R.id.lay_data_container);
        mNoDataTxt = (TextView) v.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView) v.findViewById(R.id.txt_loading);
        mDataContainer.setVisibility(View.GONE);
        mWaitingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onBackClick(View v) {
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open area dialog and reports the press as handled; only when no
        // such dialog is showing does the base class decide.
        boolean hasDialog = false;
        if (mAreaDialog != null && mAreaDialog.isShowing()) {
            hasDialog = true;
            SLLog.d(TAG, "onBackPressed:" + mAreaDialog.isShowing());
            mAreaDialog.dismiss();
        } else {
            hasDialog = super.onBackPressed();
        }
        return hasDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SLLog.d(TAG, "onActivityCreated");
        SLUser user = SLDataCore.getSLUser();
        SLLog.d(TAG, "user:" + user);
        if (user != null) {
            mSlUser = user;
            // The phone and code rows are hidden only for a user with both loginId and isPhone
            // non-empty; otherwise they keep their layout visibility, and showLoginEdit can show
            // them again.
            if (!TextUtils.isEmpty(mSlUser.loginId) && !TextUtils.isEmpty(mSlUser.isPhone)) {
                mLayPhone.setVisibility(View.GONE);
                mLayCode.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks direct children and one nested level, appending the value of every checked button's
     * SLModeReferData tag plus a comma to the caller's builder. With checked tags of value "1" and
     * "3", the builder gains "1,3," and the tag with value "3" is returned. The last checked tag
     * in scan order is returned, or null when nothing is checked, and the trailing comma is left
     * for the caller to handle.
     */
    public SLModeReferData getReferData(ViewGroup group, StringBuilder valueBuilder) {
        int len = group.getChildCount();
        SLModeReferData referData = null;
        for (int i = 0; i < len; i++) {
            View v = group.getChildAt(i);
            if (v instanceof CompoundButton) {
                CompoundButton btn = (CompoundButton) v;
                if (btn.isChecked()) {
                    referData = (SLModeReferData) ((RadioButton) btn).getTag();
                    valueBuilder.append(referData.value).append(",");
                    SLLog.d(TAG, "first level:" + referData);
                }
            } else if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                int vgLen = vg.getChildCount();
                for (int j = 0; j < vgLen; j++) {
                    View childView = vg.getChildAt(j);
                    if (childView instanceof CompoundButton && ((CompoundButton) childView).isChecked()) {
                        referData = (SLModeReferData) ((CompoundButton) childView).getTag();
                        valueBuilder.append(referData.value).append(",");
                        SLLog.d(TAG, "second level:" + referData);
                    }
                }
            }
        }

        return referData;
    }

    /**
     * Implemented by each form to collect its inputs and submit them.
     */
    public abstract void publish();

    /**
     * Rebuilds group as rows of len buttons inflated from layoutId, each width wide and tagged
     * with its SLModeReferData. For example, 5 items with len 2 give rows [0,1], [2,3], [4]. len
     * must be positive because i % 0 throws. A null or empty list returns before removeAllViews,
     * so earlier buttons stay in place.
     */
    public void updateView(SLMode slMode, ViewGroup group, int len, int layoutId, int width) {
        ArrayList<SLModeReferData> list = slMode.mReferDataList;
        if (list == null || list.size() <= 0) {
            return;
        }
        group.removeAllViews();
        int size = list.size();
        // One listener serves every RadioButton in the group and is created when the first radio
        // is met; other CompoundButtons get no listener.
        CheckChangeAdapter listener = null;
        LinearLayout layout = null;
        for (int i = 0; i < size; i++) {
            SLModeReferData referData = list.get(i);
            // A new row begins at every multiple of len, and i starts at 0, so layout is set
            // before the first addView.
            if ((i % len == 0)) {
                layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                group.addView(layout);
            }
            // Inflating with a null root drops the layout params of the XML root, which is why
            // explicit LayoutParams are passed to addView.
            CompoundButton btn = (CompoundButton) LayoutInflater.from(getActivity()).inflate(layoutId, null);
            btn.setTag(referData);
            btn.setText(referData.text);
            layout.addView(btn, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (btn instanceof RadioButton) {
                if (listener == null) {
                    listener = new CheckChangeAdapter(slMode, group);
                }
                btn.setOnCheckedChangeListener(listener);
            }
        }
    }

    /**
     * Same row building as updateView, but each row gets top and bottom margins and each button
     * gets margins on all four sides, all taken from dimension resources.
     */
    public void updateCheckView(SLMode slMode, ViewGroup group, int len, int layoutId, int width) {
        ArrayList<SLModeReferData> list = slMode.mReferDataList;
        if (list == null || list.size() <= 0) {
            return;
        }
        group.removeAllViews();
        int size = list.size();
        CheckChangeAdapter listener = null;
        LinearLayout layout = null;
        for (int i = 0; i < size; i++) {
            SLModeReferData referData = list.get(i);
            if ((i % len == 0)) {
                layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                group.addView(layout, lp);
            }
            CompoundButton btn = (CompoundButton) LayoutInflater.from(getActivity()).inflate(layoutId, null);
            btn.setTag(referData);
            btn.setText(referData.text);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
            layout.addView(btn, lp);
            if (btn instanceof RadioButton) {
                if (listener == null) {
                    listener = new CheckChangeAdapter(slMode, group);
                }
                btn.setOnCheckedChangeListener(listener);
            }
        }
    }

    /**
     * Empty hook that subclasses override to fill the form from a template; it is called from the
     * posted runnable in mTemplateListener or from onResume.
     */
    public void updateView(SLModeData data) {
    }

    @Override
    public void onLocation(SLLocationInfo locationInfo) {
        super.onLocation(locationInfo);
        // Reports that come in while not resumed, or that are null, are dropped after the base
        // class has handled them.
        if (!isResumed() || locationInfo == null) {
            return;
        }
        mLocation = locationInfo.getLocation();
        // The located address is written only into an empty field, so text the user typed is never
        // replaced.
        if (!TextUtils.isEmpty(mLocation) && TextUtils.isEmpty(mValue2.getText())) {
            mValue2.setText(mLocation);
        }
    }

    public void updateButtonState() {
        // Removing before posting keeps a single tick chain; the first tick runs one second later
        // and then reposts itself.
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.postDelayed(mRefreshRunnable, 1000);
    }

    /**
     * Checks in order for an empty phone, a bad format, and an empty code; the first failure shows
     * a toast and returns false. The pattern needs 11 digits starting with 1 and then 3, 4, 5 or
     * 8, so "13812345678" passes and "12345678901" fails.
     */
    public boolean validatePhone() {
        boolean ret = false;
        String phonenum = mPhonenumber.getEditableText().toString();
        String code = mCode.getEditableText().toString();
        if (TextUtils.isEmpty(phonenum)) {
            SLUtil.showToast("手机不能为空");
        } else if (!phonenum.matches("^1[3458]\\d{9}$")) {
            SLUtil.showToast("手机格式不正确");
        } else if (TextUtils.isEmpty(code)) {
            SLUtil.showToast("验证不能为空");
        } else {
            ret = true;
        }
        return ret;
    }

    public void showLoginEdit() {
        mLayPhone.setVisibility(View.VISIBLE);
        mLayCode.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same phone checks as validatePhone; on success it disables the button, sends the
     * code request answered by getCodeListener, and starts the countdown.
     */
    public void getValidateCode() {
        String phonenumber = mPhonenumber.getEditableText().toString();
        if (TextUtils.isEmpty(phonenumber)) {
            SLUtil.showToast("请输入正确的手机号");
        } else if (!phonenumber.matches("^1[3458]\\d{9}$")) {
            SLUtil.showToast("请输入正确的手机号");
        } else {
            mValidateOrRetry.setEnabled(false);
            SLServiceClient.getInstance().issueGetAuthCodeOrBind(GJApplication.getContext(),
                    getCodeListener, "GetCode", "2", "", phonenumber, null);
            // The start time is stored before the countdown begins, so the first tick one second
            // later sees a delta of about 1000 ms.
            elapsedtime = SystemClock.elapsedRealtime();
            updateButtonState();
        }
    }

    public void showPublishResult(final int titleRid, final int contentRid) {
        // The dialog cannot be cancelled, so the user leaves only through one of its two buttons,
        // and both of them finish the activity.
        final Dialog mPublishDialog = SLNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog);
        mPublishDialog.setCancelable(false);
        ((TextView) mPublishDialog.findViewById(R.id.txt_dialog_title)).setText(titleRid);
        ((TextView) mPublishDialog.findViewById(R.id.txt_content)).setText(contentRid);
        ((Button) mPublishDialog.findViewById(R.id.btn_datetime_cancel)).setText("我的预约");
        ((Button) mPublishDialog.findViewById(R.id.btn_datetime_sure)).setText("关闭");
        mPublishDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPublishDialog.dismiss();
                // The first button opens tab 3 of the home screen before finishing; the second
                // button only finishes.
                SLNavigation.startHomeTab(getActivity(), 3, null);
                getActivity().finish();
            }
        });
        mPublishDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPublishDialog.dismiss();
                getActivity().finish();
            }
        });
        mPublishDialog.show();
    }

    /**
     * Handles the template response: a null entry shows a toast, a zero status with a stream is
     * parsed, and every other status shows the no-data container.
     */
    protected RequestListener mTemplateListener = new RequestHandler() {
        @Override
        public void onComplete(final RequestEntry requestEntry) {
            if (requestEntry == null) {
                SLUtil.showToast("请求失败.");
            } else {
                final InputStream stream = (InputStream) requestEntry.userData;
                SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
                if (stream != null && requestEntry.statusCode == 0) {
                    try {
                        // Logging reads the whole stream, so reset() must rewind it before
                        // parsing; a stream that cannot reset throws, and the catch shows the
                        // no-data container.
                        SLLog.longLog(TAG, "result:" + SLStreamUtil.getStringFromInputStream(stream));
                        stream.reset();
                        mSLData = SLJsonParser.parseModes(stream);
                        SLLog.longLog(TAG, "gjdata:" + mSLData);
                        if (isResumed()) {
                            // mHandler belongs to the thread that built this fragment, so
                            // updateView runs there rather than in the request callback. When not
                            // resumed the parsed data is kept in mSLData and onResume shows it.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSLData != null && mSLData.mData != null) {
                                        updateView(mSLData.mData);
                                    }
                                }
                            }, 0);
                        } else {
                            mTemplatePending = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNoDataContainer("连接失败.");
                    }
                } else if (requestEntry.statusCode == -2
                        || requestEntry.statusCode == -3) {
                    // Status -2 or -3 ends the same way as any other non-zero status; the branches
                    // differ only in their log text.
                    SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                    showNoDataContainer("连接失败.");
                } else {
                    SLLog.d(TAG, "requestEntry.else");
                    showNoDataContainer("连接失败.");
                }
            }
        }
    };

    /**
     * Only onLocationObtained2 acts; the other callbacks just log.
     */
    public SLRequestLocationHandler mLocationListener2 = new SLRequestLocationHandler() {
        @Override
        public void onProviderUnavailable2() {
            SLLog.d(TAG, "定位失败, 此功能需要进行定位，是否启动定位？");
        }

        @Override
        public void onParseError2(boolean isNetworkEnabled) {
            SLLog.d(TAG, "需要网络才能解析地址，是否启用网络？");
        }

        @Override
        public void onTimeout2() {
            SLLog.d(TAG, "onTimeout2");
        }

        @Override
        public void onLocationObtained2(SLLocationInfo mLocationInfo) {
            SLLog.d(TAG, "onLocationObtained2:" + mLocationInfo);
            if (mLocationInfo != null) {
                // The parameter hides the field, so the outer name is needed; the field gets a new
                // object holding just the latitude and longitude, while the received object goes
                // to SLDataCore.
                SLPublishBaseFragment.this.mLocationInfo = new SLLocationInfo(mLocationInfo.getLatitude(),
                        mLocationInfo.getLongitude());
                SLDataCore.getInstance().setLocationInfo(mLocationInfo);
                // The field is filled from mLocation, the address stored by onLocation, and not
                // from this callback's data, and only while resumed and while mValue2 is empty.
                if (isResumed() && mLocationInfo != null && mValue2 != null && !TextUtils.isEmpty(SLPublishBaseFragment.this.mLocation)
                        && TextUtils.isEmpty(mValue2.getText())) {
                    mValue2.setText(SLPublishBaseFragment.this.mLocation);
                }
            }
        }

        public void onLocFail2() {
        }
    };

    public TextWatcher mLocationWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            SLLog.d("TAG", "[afterTextChanged]" + s + " location:" + mLocation);
            String inputAddress = mValue2.getText().toString();
            if (TextUtils.isEmpty(mLocation)) {
                if (TextUtils.isEmpty(inputAddress)) {
                    img_location.setImageResource(R.drawable.sl_ic_location_publish_normal);
                } else {
                    img_location.setImageResource(R.drawable.sl_ic_location_publish_edit);
                }
            } else {
                SLLog.d(TAG, "afterTextChanged:" + mLocation.equals(inputAddress));
                if (mLocation.equals(inputAddress)) {
                    img_location.setImageResource(R.drawable.sl_ic_location_publish_edit);
                } else {
                    img_location.setImageResource(R.drawable.sl_ic_location_publish_normal);
                }
            }
        }
    };

    /**
     * elapsedRealtime timestamp of the last code request; elapsedRealtime is not moved by
     * wall-clock changes, so the countdown is not either.
     */
    public long elapsedtime = 0;
    /**
     * Each tick shows the whole seconds left, then reposts itself after one second. At 65500 ms
     * elapsed, (300000 - 65500) / 1000 gives 234, because integer division drops the fraction.
     * Once the delta reaches DELTA, the button is re-enabled and the chain stops.
     */
    protected Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            long curTime = SystemClock.elapsedRealtime();
            long delta = curTime - elapsedtime;
            if (delta < DELTA) {
                long timeleft = (DELTA - delta) / 1000;
                // getString throws when the fragment is not attached to an activity; catching it
                // lets the tick still repost below.
                try {
                    mValidateOrRetry.setText("(" + timeleft + "s)" + getString(R.string.sl_validate_request_code_retry));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.postDelayed(mRefreshRunnable, 1000);
            } else {
                mHandler.removeCallbacks(mRefreshRunnable);
                mValidateOrRetry.setEnabled(true);
                mValidateOrRetry.setText(R.string.sl_validate_re_request_code);
            }
        }
    };

    /**
     * Handles the verification-code response: when the request succeeds and the JSON status is
     * "0", the countdown keeps running; every other outcome except a null entry stops it and
     * re-enables the button at once.
     */
    public RequestListener getCodeListener = new RequestHandler() {
        @Override
        public void onComplete(final RequestEntry requestEntry) {
            if (requestEntry == null) {
                SLUtil.showToast("请求失败.");
            } else {
                final InputStream stream = (InputStream) requestEntry.userData;
                SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
                if (stream != null && requestEntry.statusCode == 0) {
                    try {
                        SLLog.d(TAG, "result:" + SLStreamUtil.getStringFromInputStream(stream));
                        // The stream is read twice, once for the log and once for the JSON, so it
                        // is rewound between the two reads.
                        stream.reset();
                        JSONObject json = new JSONObject(SLStreamUtil.getStringFromInputStream(stream));
                        // optString returns a String, so a JSON status of number 0 also gives "0"
                        // and counts as success.
                        if (!"0".equals(json.optString("status"))) {
                            SLUtil.showToast("出错了:" + json.optString("errMessage") + json.optString("errDetail"));
                            mHandler.removeCallbacks(mRefreshRunnable);
                            mValidateOrRetry.setEnabled(true);
                            mValidateOrRetry.setText(R.string.sl_validate_re_request_code);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SLUtil.showToast("请求失败.");
                        mHandler.removeCallbacks(mRefreshRunnable);
                        mValidateOrRetry.setEnabled(true);
                        mValidateOrRetry.setText(R.string.sl_validate_re_request_code);
                    }
                } else if (requestEntry.statusCode == -2
                        || requestEntry.statusCode == -3) {
                    SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                    SLUtil.showToast("连接失败.");
                    mHandler.removeCallbacks(mRefreshRunnable);
                    mValidateOrRetry.setEnabled(true);
                    mValidateOrRetry.setText(R.string.sl_validate_re_request_code);
                } else {
                    SLLog.d(TAG, "requestEntry.else");
                    SLUtil.showToast("连接失败.");
                    mHandler.removeCallbacks(mRefreshRunnable);
                    mValidateOrRetry.setEnabled(true);
                    mValidateOrRetry.setText(R.string.sl_validate_re_request_code);
                }
            }
        }
    };

}
