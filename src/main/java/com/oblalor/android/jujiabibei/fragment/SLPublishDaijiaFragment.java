/*
 * Builds and submits a request form whose fields come from a server template for the current
 * sub-category and city, then reports the server's reply. updateView renders the template: mode
 * "11" becomes a place line that opens SLSearchPlaceActivity, and mode "8" becomes a count field
 * limited to 1–9 by buttons and a text watcher. The phone and code rows are hidden when a cached
 * SLUser has both loginId and isPhone. publish() reads the visible rows into one parameter map and
 * sends it with issueCreateNeedsPost. mPublishListener then parses the reply, saves a logged-in
 * user with the session headers, and shows either the result or the login edit.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLActivity;
import com.oblalor.android.jujiabibei.activities.SLSearchPlaceActivity;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.location.SLLocManager;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLMode;
import com.oblalor.android.jujiabibei.model.SLModeData;
import com.oblalor.android.jujiabibei.model.SLModeReferData;
import com.oblalor.android.jujiabibei.model.SLPlace;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import org.apache.http.Header;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields such as mSlActionBar, mLayoutLine2, mValue2, mLocationInfo and mSubCategory are inherited
 * from SLPublishBaseFragment; this class fills them in onCreateView, and publish() later reads
 * them.
 */
public class SLPublishDaijiaFragment extends SLPublishBaseFragment {

	public static final String TAG = "SLPublishDaijiaFragment";

	/**
	 * Row for the count field. setupMode8 stores the mode "8" SLMode in its tag, and publish()
	 * validates the row only while it is visible.
	 */
	View lay_driver;
	TextView txt_driver_title;
	EditText et_driver_value;
	ImageView img_driver_sub;
	ImageView img_driver_add;

	View lay_promise;

	TextView txt_tip_title;
	TextView txt_tip_content;

	/**
	 * Created on the first showPromise call and reused on every later call, so the views are
	 * looked up again on the same dialog each time.
	 */
	public Dialog mPromiseDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view to the container.
		View v = inflater.inflate(R.layout.sl_publish_diajia, container, false);
		SLLog.d(TAG, "onCreateView");
		initContainer(v);
		mSlActionBar = (SLActionBar) v.findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackImage(0, mBackListener);
		// Placeholder title; onActivityCreated appends the sub-category title once mSubCategory is
		// known.
		mSlActionBar.setTitle("找");

		mLayoutPrompt = (View) v.findViewById(R.id.lay_prompt);
		txt_tip_title = (TextView) v.findViewById(R.id.txt_tip_title);
		txt_tip_content = (TextView) v.findViewById(R.id.txt_tip_content);

		// This line and lay_driver keep their layout visibility until setupMode11 or setupMode8
		// shows them, and publish() uses that visibility to decide which fields to send.
		mLayoutLine2 = (LinearLayout) v.findViewById(R.id.lay_line2);
		mLayPhone = (LinearLayout) v.findViewById(R.id.lay_phone);
		mLayCode = (LinearLayout) v.findViewById(R.id.lay_code);

		mPublish = (Button) v.findViewById(R.id.btn_publish);

		mTitle2 = (TextView) v.findViewById(R.id.txt_line2_title);
		mValue2 = (EditText) v.findViewById(R.id.et_line2_value);

		mPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publish();
			}
		});

		lay_driver = (View) v.findViewById(R.id.lay_driver);
		txt_driver_title = (TextView) v.findViewById(R.id.txt_driver_title);
		et_driver_value = (EditText) v.findViewById(R.id.et_driver_value);
		img_driver_sub = (ImageView) v.findViewById(R.id.img_driver_sub);
		img_driver_add = (ImageView) v.findViewById(R.id.img_driver_add);

		lay_promise = (View) v.findViewById(R.id.lay_promise);

		// updateView sets the tag to the first dataArrayList entry; when there is no such entry
		// the tag stays null and a tap does nothing.
		mLayoutPrompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SLModeReferData data = (SLModeReferData) v.getTag();
				if (data != null) {
					SLNavigation.startAdItemWeb(data.priceUrl, getString(R.string.sl_price_title), getActivity());
				}
			}
		});

		// The place is chosen in a search screen rather than typed in; the current text is passed
		// as the starting keyword, and the choice returns through onActivityResult under the
		// request code shared with SLPublishBaojieFragment.
		mValue2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SLSearchPlaceActivity.class);
				intent.putExtra("keyword", mValue2.getText().toString());
				startActivityForResult(intent, SLPublishBaojieFragment.REQUEST_PLACE_CODE);
			}
		});

		// Both buttons share one listener, which tells them apart by view id.
		img_driver_sub.setOnClickListener(mDriverClickListener);
		img_driver_add.setOnClickListener(mDriverClickListener);

		// Clamps typed counts to 1–9, the same range the buttons keep.
		et_driver_value.addTextChangedListener(mDriverWatcher);

		lay_promise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPromise();
			}
		});

		// 验证码
		mValidateOrRetry = (Button) v.findViewById(R.id.btn_validate_or_retry);
		mPhonenumber = (EditText) v.findViewById(R.id.txt_phonenumber);
		mCode = (EditText) v.findViewById(R.id.edit_validate_code);
		mValidateOrRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getValidateCode();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SLLog.d(TAG, "onActivityCreated");
		// Without a sub-category, no template is requested and the form stays as inflated. A
		// template already held in mSLData is rendered at once and is not fetched again.
		if (mSubCategory != null) {
			mSlActionBar.setTitle("找" + mSubCategory.title);

			if (mSLData != null && mSLData.mData != null) {
				updateView(mSLData.mData);

			} else {
				// 查询分类模板
				SLServiceClient slServiceClient = SLServiceClient.getInstance();
				Cityinfor city = GJDataHelper.getCurrentCityInfo(getActivity());
				// The reply goes to mTemplateListener in the base class; the request uses the
				// current city's id, so a city must be available here.
				slServiceClient.issueGetNeedsPostTemplate(GJApplication.getContext(), mTemplateListener, mSubCategory.id, city.cityId);
			}

		}

		// 检查本地是否缓存
		SLUser user = SLDataCore.getSLUser();
		SLLog.d(TAG, "user:" + user);
		if (user != null) {
			mSlUser = user;
			// 不为空，隐藏验证码框
			if (!TextUtils.isEmpty(user.loginId) && !TextUtils.isEmpty(user.isPhone)) {
				mLayPhone.setVisibility(View.GONE);
				mLayCode.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
		if (requestCode == SLPublishBaojieFragment.REQUEST_PLACE_CODE) {
			// A cancelled search, or one with no result intent, leaves the field and the
			// coordinates unchanged.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					SLPlace place = (SLPlace) bundle.getSerializable("place");
					SLLog.d(TAG, "SLPlace:" + place + " old:location:" + mLocationInfo);
					if (place != null) {
						mValue2.setText(place.name);
						// Places the cursor after the new text.
						mValue2.setSelection(place.name.length());

						mLocation = place.name;
						if (!TextUtils.isEmpty(place.lat) && !TextUtils.isEmpty(place.lng)) {
							// With no earlier location a new SLLocationInfo is built; otherwise
							// the existing one is updated in place. If a coordinate cannot be
							// parsed, the stack trace is printed and the form is not changed
							// further.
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
					}
				}
			}
		}
	}

	/**
	 * Reads the current count, treating empty text as 0, then steps it down or up by one. Any
	 * result outside 1–9 is reset to 1 rather than held at the edge: 9 plus one gives 10, which
	 * becomes 1, and 1 minus one gives 0, which also becomes 1.
	 */
	View.OnClickListener mDriverClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			Integer driver = TextUtils.isEmpty(et_driver_value.getText()) ? 0 : Integer.parseInt(et_driver_value.getText().toString());
			SLLog.d(TAG, "driver:" + driver + " txt:" + et_driver_value.getText().toString());
			if (id == R.id.img_driver_sub) {
				driver--;
			} else if (id == R.id.img_driver_add) {
				driver++;
			}

			if (driver.intValue() <= 0 || driver.intValue() > 9) {
				driver = 1;
			}
			// setText also fires mDriverWatcher, but the value is already in range, so the watcher
			// leaves it alone.
			et_driver_value.setText(String.valueOf(driver));
		}
	};

	private void showPromise() {
		if (mPromiseDialog == null) {
			mPromiseDialog = SLNavigation.getCustomDialog(getActivity(), R.layout.sl_publish_baojie_promise);
		}

		View lay_content = mPromiseDialog.findViewById(R.id.lay_content);
		// The listener is attached again on every call; tapping the content area closes the
		// dialog.
		lay_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭对话框
				mPromiseDialog.cancel();
				// This runs after cancel, so it only affects later showings of the reused dialog.
				mPromiseDialog.setCanceledOnTouchOutside(true);
			}
		});

		TextView txt_dialog_title = (TextView) mPromiseDialog.findViewById(R.id.txt_dialog_title);

		ImageView img_promise_logo1 = (ImageView) mPromiseDialog.findViewById(R.id.img_promise_logo1);
		TextView txt_promise_item_title1 = (TextView) mPromiseDialog.findViewById(R.id.txt_promise_item_title1);
		TextView txt_promise_item_title11 = (TextView) mPromiseDialog.findViewById(R.id.txt_promise_item_title11);
		TextView txt_promise_item_msg1 = (TextView) mPromiseDialog.findViewById(R.id.txt_promise_item_msg1);

		txt_dialog_title.setText(R.string.sl_publish_daijia_dialog_title);

		img_promise_logo1.setImageResource(R.drawable.sl_publish_ic_d_hui);
		txt_promise_item_title1.setText(R.string.sl_publish_daijia_dialog_promise_title_1);
		// Html.fromHtml renders markup held in these string resources; the plain titles and
		// messages are set directly.
		txt_promise_item_title11.setText(Html.fromHtml(getString(R.string.sl_publish_daijia_dialog_promise_title_11)));
		txt_promise_item_msg1.setText(R.string.sl_publish_daijia_dialog_promise_msg_1);

		ImageView img_promise_logo2 = (ImageView) mPromiseDialog.findViewById(R.id.img_promise_logo2);
		TextView txt_promise_item_title2 = (TextView) mPromiseDialog.findViewById(R.id.txt_promise_item_title2);
		TextView txt_promise_item_title22 = (TextView) mPromiseDialog.findViewById(R.id.txt_promise_item_title22);
		TextView txt_promise_item_msg2 = (TextView) mPromiseDialog.findViewById(R.id.txt_promise_item_msg2);

		img_promise_logo2.setImageResource(R.drawable.sl_publish_ic_d_secure);
		txt_promise_item_title2.setText(R.string.sl_publish_daijia_dialog_promise_title_2);
		txt_promise_item_title22.setText(Html.fromHtml(getString(R.string.sl_publish_daijia_dialog_promise_title_22)));
		txt_promise_item_msg2.setText(R.string.sl_publish_daijia_dialog_promise_msg_2);

		ImageView img_promise_logo3 = (ImageView) mPromiseDialog.findViewById(R.id.img_promise_logo3);
		TextView txt_promise_item_title3 = (TextView) mPromiseDialog.findViewById(R.id.txt_promise_item_title3);
		TextView txt_promise_item_title33 = (TextView) mPromiseDialog.findViewById(R.id.txt_promise_item_title33);
		TextView txt_promise_item_msg3 = (TextView) mPromiseDialog.findViewById(R.id.txt_promise_item_msg3);

		img_promise_logo3.setImageResource(R.drawable.sl_publish_ic_d_fast);
		txt_promise_item_title3.setText(R.string.sl_publish_daijia_dialog_promise_title_3);
		txt_promise_item_title33.setText(Html.fromHtml(getString(R.string.sl_publish_daijia_dialog_promise_title_33)));
		txt_promise_item_msg3.setText(R.string.sl_publish_daijia_dialog_promise_msg_3);

		mPromiseDialog.show();
	}

	@Override
	public SLModeReferData getReferData(ViewGroup mContainer, StringBuilder sb) {
		SLModeReferData refer = null;
		for (int i = 0, icount = mContainer.getChildCount(); i < icount; i++) {
			View v = mContainer.getChildAt(i);
			if (v instanceof CompoundButton) {
				if (((CompoundButton) v).isChecked()) {
					refer = (SLModeReferData) ((RadioButton) v).getTag();
					sb.append(refer.value).append(",");
					SLLog.d(TAG, "first level:" + refer);
				}
			} else if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int j = 0, jcount = vg.getChildCount(); j < jcount; j++) {
					View vv = vg.getChildAt(j);
					if (vv instanceof CompoundButton) {
						if (((CompoundButton) vv).isChecked()) {
							refer = (SLModeReferData) ((CompoundButton) vv).getTag();
							sb.append(refer.value).append(",");
							SLLog.d(TAG, "second level:" + refer);
						}
					}
				}
			}
		}
		return refer;

	}

	@Override
	public void updateView(SLModeData sLModeData) {
		// A template with no mode list is treated as a failed load and shows the no-data view.
		if (sLModeData.modeList != null) {
			if (sLModeData.dataArrayList != null && sLModeData.dataArrayList.size() > 0) {
				mLayoutPrompt.setVisibility(View.VISIBLE);
				// Only the first entry's price prompt is shown, and that entry is kept as the tag
				// for the prompt's tap handler.
				SLModeReferData data = sLModeData.dataArrayList.get(0);
				txt_tip_title.setText(data.pricePrompt);
				mLayoutPrompt.setTag(data);
			} else {
				mLayoutPrompt.setVisibility(View.GONE);
			}

			ArrayList<SLMode> modeList = sLModeData.modeList;
			showDataContainer();
			// Modes other than "11" and "8" are skipped, so their fields never appear or get sent.
			for (SLMode sLMode : modeList) {
				SLLog.d(TAG, "updateView:" + sLMode);
				if ("11".equals(sLMode.mode)) {
					setupMode11(sLMode);
				} else if ("8".equals(sLMode.mode)) {
					setupMode8(sLMode);
				}
			}

			// 特殊处理
			SLDataCore slDataCore = SLDataCore.getInstance();
			SLLocationInfo locationInfo = slDataCore.getLocationInfo();
			if (locationInfo != null) {
				mLocation = locationInfo.getLocation();
				// A new SLLocationInfo is built from the cached coordinates, so the in-place
				// updates in onActivityResult change this fragment's copy and not the object held
				// by SLDataCore.
				mLocationInfo = new SLLocationInfo(locationInfo.getLatitude(), locationInfo.getLongitude());
				// The cached location is filled in only while the field is empty, so a place the
				// user already chose is not overwritten.
				if (!TextUtils.isEmpty(mLocation) && TextUtils.isEmpty(mValue2.getText())) {
					mValue2.setText(mLocation);
				}
			}
			// A timestamp of zero or less means no fix has been recorded, so a fresh location is
			// requested; mLocationListener2 belongs to the base class.
			if (slDataCore.getGpsTimestamp() <= 0) {
				SLLog.d(TAG, "requestlocation:" + locationInfo);
				SLLocManager slLocManager = SLLocManager.getInstance();
				slLocManager.requestLocation(mLocationListener2);
			}
		} else {
			showNoDataContainer("连接失败.");
		}
	}

	public void setupMode11(SLMode mode) {
		// The tag holds the mode that publish() passes to validateLine11.
		mLayoutLine2.setTag(mode);
		mLayoutLine2.setVisibility(View.VISIBLE);
		mTitle2.setText(mode.title);
		mValue2.setHint(mode.txtHint);
	}

	public void setupMode8(SLMode mode) {
		lay_driver.setTag(mode);
		lay_driver.setVisibility(View.VISIBLE);
		// Resets the count to 1 each time the template is rendered, which also passes through
		// mDriverWatcher.
		et_driver_value.setText("1");
	}

	@Override
	public void updateView(SLMode mode, ViewGroup checkContainer, int colNum, int itemLayoutId, int itemWidth) {
		ArrayList<SLModeReferData> mReferDataList = mode.mReferDataList;
		if (mReferDataList != null && mReferDataList.size() > 0) {

			checkContainer.removeAllViews();
			LinearLayout linearLayout = null;

			SLModeReferData data = null;
			LinearLayout.LayoutParams llp = null;
			CheckChangeAdapter listener = null;
			for (int i = 0, icount = mReferDataList.size(); i < icount; i++) {
				data = mReferDataList.get(i);

				if (i % colNum == 0) {
					linearLayout = new LinearLayout(getActivity());
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					checkContainer.addView(linearLayout);
				}
				CompoundButton btn = (CompoundButton) LayoutInflater.from(getActivity()).inflate(itemLayoutId, null);
				btn.setTag(data);
				btn.setText(data.text);
				llp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayout.addView(btn, llp);
				if (btn instanceof RadioButton) {
					if (listener == null) {
						listener = new CheckChangeAdapter(mode, checkContainer);
					}
					btn.setOnCheckedChangeListener(listener);
				}

			}
		}
	}

	@Override
	public void updateCheckView(SLMode mode, ViewGroup checkContainer, int colNum, int itemLayoutId, int itemWidth) {
		ArrayList<SLModeReferData> mReferDataList = mode.mReferDataList;
		if (mReferDataList != null && mReferDataList.size() > 0) {

			checkContainer.removeAllViews();
			LinearLayout linearLayout = null;

			SLModeReferData data = null;
			LinearLayout.LayoutParams llp = null;
			CheckChangeAdapter listener = null;
			for (int i = 0, icount = mReferDataList.size(); i < icount; i++) {
				data = mReferDataList.get(i);

				if (i % colNum == 0) {
					linearLayout = new LinearLayout(getActivity());
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llp.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
					llp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
					checkContainer.addView(linearLayout, llp);
				}
				CompoundButton btn = (CompoundButton) LayoutInflater.from(getActivity()).inflate(itemLayoutId, null);
				btn.setTag(data);
				btn.setText(data.text);
				llp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
				llp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
				llp.rightMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
				llp.leftMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
				linearLayout.addView(btn, llp);

				if (btn instanceof RadioButton) {
					if (listener == null) {
						listener = new CheckChangeAdapter(mode, checkContainer);
					}
					btn.setOnCheckedChangeListener(listener);
				}

			}
		}
	}

	@Override
	public void publish() {
		// 验证数据
		Map<String, String> validate = new HashMap<String, String>();
		if (mSlUser != null) {
			validate.put("loginId", mSlUser.loginId);
		}
		// 验证城市
		Cityinfor city = GJDataHelper.getCurrentCityInfo(getActivity());
		validate.put("cityId", city.cityId);

		// 验证表头参数
		validate.put("livesCategoryId", mSubCategory.id);

		// 验证手机号
		if (mLayPhone.getVisibility() == View.VISIBLE) {
			if (!validatePhone()) {
				return;
			}
			validate.put("phone", mPhonenumber.getText().toString());
			validate.put("code", mCode.getText().toString());
		}
		// 地址
		if (mLocationInfo != null) {
			validate.put("latlng", new StringBuilder(String.valueOf(mLocationInfo.getLatitude())).append(",").append(mLocationInfo.getLongitude())
					.toString());
		}
		if (mLayoutLine2.getVisibility() == View.VISIBLE) {
			SLMode mode = (SLMode) mLayoutLine2.getTag();
			// The validator returns null only after showing its error toast; a row with no mode in
			// its tag is skipped.
			if (mode != null && validateLine11(mode, validate) == null) {
				return;
			}
		}
		// 司机
		if (lay_driver.getVisibility() == View.VISIBLE) {
			SLMode mode = (SLMode) lay_driver.getTag();
			if (mode != null && validateLine8(mode, validate) == null) {
				return;
			}
		}
		SLLog.d(TAG, "validate:" + validate);
		// 发布
		((SLActivity) getActivity()).showProgressDialog("正在发布...", false);
		SLServiceClient.getInstance().issueCreateNeedsPost(GJApplication.getContext(), mPublishListener, validate);

	}

	/**
	 * Returns null, after a toast, only when the field is empty and the mode is required; the
	 * rule's errMsg is used when present. Otherwise it stores the text under mode.fieldName, even
	 * an empty string for an optional field, and returns it, so publish() goes on.
	 */
	public String validateLine11(SLMode mode, Map<String, String> validate) {
		String productname = mValue2.getText().toString();
		SLLog.d(TAG, "validateLine2:" + productname + " mode:" + mode);
		if (TextUtils.isEmpty(productname) && mode.required) {
			if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)) {
				SLUtil.showToast(mode.mValidateRule.errMsg);
			} else {
				SLUtil.showToast("您需要选择一个" + mode.title);
			}
			return null;
		} else {
			validate.put(mode.fieldName, productname);
		}
		return productname;
	}

	/**
	 * Same required check as validateLine11, plus a 1–9 range check on non-empty text. For
	 * example, "12" gives a toast and null, while "3" is stored under mode.fieldName.
	 */
	public String validateLine8(SLMode mode, Map<String, String> validate) {
		String productname = et_driver_value.getText().toString();
		SLLog.d(TAG, "validateLine8:" + productname + " mode:" + mode);
		if (TextUtils.isEmpty(productname) && mode.required) {
			if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)) {
				SLUtil.showToast(mode.mValidateRule.errMsg);
			} else {
				SLUtil.showToast("填写正确的" + mode.title);
			}
			return null;
		} else {
			if (!TextUtils.isEmpty(productname)) {
				Integer driver = Integer.parseInt(productname);
				if (driver.intValue() <= 0 || driver.intValue() > 9) {
					if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)) {
						SLUtil.showToast(mode.mValidateRule.errMsg);
					} else {
						SLUtil.showToast("填写正确的" + mode.title);
					}
					return null;
				}
			}

			validate.put(mode.fieldName, productname);
		}
		return productname;
	}

	/**
	 * Only afterTextChanged acts. Empty text is allowed so the field can be cleared.
	 */
	public TextWatcher mDriverWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			SLLog.d(TAG, "[afterTextChanged]" + s);
			if (!TextUtils.isEmpty(s)) {
				Integer driver = Integer.parseInt(s.toString());
				// A typed value outside 1–9, such as "0" or "15", is replaced by "1". That setText
				// runs this watcher once more with "1", which is in range, so it stops there.
				if (driver.intValue() <= 0 || driver.intValue() > 9) {
					et_driver_value.setText("1");
				}
			}

		}
	};

	RequestListener mPublishListener = new RequestHandler() {

		@Override
		public void onComplete(RequestEntry requestEntry) {
			// The progress dialog is dismissed only while the fragment is still attached to an
			// activity; the toasts below are shown either way.
			if (getActivity() != null) {
				((SLActivity) getActivity()).dismissProgressDialog();
				isResumed();
			}
			if (requestEntry == null) {
				SLUtil.showToast("请求失败.");
				return;
			}
			InputStream stream = (InputStream) requestEntry.userData;
			SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);

			// Parsing is attempted only for status 0 with a body stream. Every other case,
			// including status 0 without a stream, ends in the network-failure toast.
			if (stream != null && requestEntry.statusCode == 0) {
				try {
					SLLog.d(TAG, "result:" + SLStreamUtil.getStringFromInputStream(stream));
					// Logging the body above reads the stream to its end, so it is rewound here
					// before parsing. If the stream cannot be rewound, the exception falls to the
					// outer catch and an error toast is shown.
					stream.reset();
					SLData sldata = SLJsonParser.parsePublish(stream);
					SLLog.d(TAG, "sldata:" + sldata);
					if (sldata != null) {
						try {
							// The user is saved only when the reply carries both loginId and
							// loginName. The session id and token come from the "SessionId" and
							// "Token" response headers. Any exception here, such as a missing
							// header, is caught so that the publish result below is still
							// reported.
							if (sldata.mData != null && !TextUtils.isEmpty(((SLUser) sldata.mData).loginId)
									&& !TextUtils.isEmpty(((SLUser) sldata.mData).loginName)) {// 登录后才能保存login
								Header sesHeader = requestEntry.response.getLastHeader("SessionId");
								Header tokenHeader = requestEntry.response.getLastHeader("Token");
								String ses = sesHeader.getValue();
								String token = tokenHeader.getValue();
								((SLUser) sldata.mData).sessionId = ses;
								((SLUser) sldata.mData).token = token;
								SLDataCore.saveSLUser((SLUser) sldata.mData);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A non-zero errorCode shows the server's errorDetail, and codes -7 and
						// -100 also show the login edit from the base class; errorCode 0 shows the
						// success result.
						if (sldata.errorCode != 0) {
							SLUtil.showToast("发布出错了:" + sldata.errorDetail);
							if (sldata.errorCode == -7 || -100 == sldata.errorCode) {
								showLoginEdit();
							}
						} else {
							showPublishResult(R.string.sl_publish_daijia_publish_rs_title, R.string.sl_publish_daijia_publish_rs_msg);
						}
					} else {
						SLUtil.showToast("发布出错:");
					}

				} catch (Exception e) {
					e.printStackTrace();
					SLUtil.showToast("发布出错:");
				}

			} else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
				SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				SLUtil.showToast("发布失败,请检查网络");
			}

			else {
				SLLog.d(TAG, "requestEntry.else");
				SLUtil.showToast("发布失败,请检查网络");
			}
		}
	};

}
