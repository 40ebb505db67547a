/*
 * Builds a publish form for one subcategory from a server template and sends the filled form back
 * to the server. onActivityCreated requests the template, mTemplateListener parses it into
 * mSLData, and updateView shows one of six row kinds per mode entry, storing each mode as its
 * row's tag. The publish button runs publish, which reads those tags back, validates each visible
 * row in order into a parameter map and sends it; mPublishListener then saves any returned user
 * and either leaves or reveals the phone rows. A separate flow requests a phone code and runs a
 * one-second countdown on mHandler that locks the request button for five minutes, while location
 * results fill the address row and switch its icon.
 */
package com.oblalor.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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

import com.oblalor.android.App;
import com.oblalor.android.DataCore;
import com.oblalor.android.GJApplication;
import com.oblalor.android.activities.SLDateTimeDialog;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.common.GJActivity;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.location.LocManager;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.listener.DateTimerPickListener;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLMode;
import com.oblalor.android.model.SLModeData;
import com.oblalor.android.model.SLModeReferData;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 发布操作的fragment
 */
public class SLPublishFragment extends AbsBaseFragment<SLModeData> {
	/**
	 * Lock period after a code request: 5 * 60 * 1000 = 300000 ms. mRefreshRunnable counts down
	 * from it in whole seconds.
	 */
	private static final long DELTA = 5 * 60 * 1000;
	public static final String TAG = "SLPublishFragment";
	/**
	 * Rows 1 to 6 match template modes "1" to "6". Once updateView shows a row, the row's tag
	 * holds its SLMode, and publish uses both the visibility and the tag to decide what to
	 * validate.
	 */
	LinearLayout mLayoutPrompt,mLayoutLine1, mLayoutLine2, mLayoutLine3,
			mLayoutLine4, mLayoutLine5, mLayoutLine6,mLayPhone,mLayCode;

	/**
	 * Inner containers for the mode 4 radio buttons and the mode 5 items; both are cleared and
	 * rebuilt each time a non-empty refer list is shown.
	 */
	LinearLayout lay_line4_radio,lay_line5_check;

	// subcategory

	SLCategory mSubCategory;
	/**
	 * mValue3 receives the string picked in the date dialog, and mValue6 holds the mode 6 text;
	 * validateLine3 and validateLine6 read them.
	 */
	TextView mPrompt,mTitle2, mTitle3, mTitle4, mTitle5, mTitle6,mValue3,mValue6;
	
	EditText mValue2;
	EditText mPhonenumber,mCode;
	
	ImageView img_location;
	
	Button mPublish;
	
	Button mValidateOrRetry;
	
	TextView mPhoneErrorMsg;
	
	ImageView mCodeClear;
	
	/**
	 * User cached in onActivityCreated; publish sends its loginId when it is set.
	 */
	SLUser mSlUser;
	/** dialog **/
	SLDateTimeDialog mDateTimeDialog;

	/** Handler */
	Handler mHandler = new Handler();

	/** data */
	SLData<SLModeData> mSLData;
	
	int location_mode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a "sub_category" argument mSubCategory stays null, so no template is requested
		// and the form stays in its waiting state.
		if (getArguments() != null) {
			mSubCategory = (SLCategory) getArguments().getSerializable(
					"sub_category");
		}
		// Kept in a field because the location click handler shows the soft keyboard through it.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sl_publish, container, false);
		DLog.d(TAG,"onCreateView");
		// Must run before any data arrives, because it hides the data container and shows the
		// waiting one that updateView later swaps.
		initContainer(view);
		mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackImage(0, mBackListener);
		// Placeholder title; onActivityCreated appends the subcategory title once it is known.
		mSlActionBar.setTitle("找");

		mLayoutPrompt = (LinearLayout) view.findViewById(R.id.lay_prompt);
		mPrompt = (TextView) view.findViewById(R.id.txt_prompt);

		mLayoutLine1 = (LinearLayout) view.findViewById(R.id.lay_line1);
		mLayoutLine2 = (LinearLayout) view.findViewById(R.id.lay_line2);
		mLayoutLine3 = (LinearLayout) view.findViewById(R.id.lay_line3);
		mLayoutLine4 = (LinearLayout) view.findViewById(R.id.lay_line4);
		mLayoutLine5 = (LinearLayout) view.findViewById(R.id.lay_line5);
		mLayoutLine6 = (LinearLayout) view.findViewById(R.id.lay_line6);

		mLayPhone =(LinearLayout)view.findViewById(R.id.lay_phone);
		mLayCode =(LinearLayout)view.findViewById(R.id.lay_code);
		
		mPublish =(Button)view.findViewById(R.id.btn_publish);

		lay_line4_radio = (LinearLayout) view.findViewById(R.id.lay_line4_radio);
		lay_line5_check = (LinearLayout) view.findViewById(R.id.lay_line5_check);
		
		mTitle2 = (TextView) view.findViewById(R.id.txt_line2_title);
		mTitle3 = (TextView) view.findViewById(R.id.txt_line3_title);
		mTitle4 = (TextView) view.findViewById(R.id.txt_line4_title);
		mTitle5 = (TextView) view.findViewById(R.id.txt_line5_title);
		mTitle6 = (TextView) view.findViewById(R.id.txt_line6_title);

		mValue2 = (EditText) view.findViewById(R.id.et_line2_value);
		mValue3 = (TextView) view.findViewById(R.id.txt_line3_value);
		mValue6 = (TextView) view.findViewById(R.id.et_line6);

		img_location=(ImageView)view.findViewById(R.id.img_location);
		
		mPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});

		mValidateOrRetry = (Button) view.findViewById(R.id.btn_validate_or_retry);
		mPhonenumber =(EditText)view.findViewById(R.id.txt_phonenumber);
		mCode =(EditText)view.findViewById(R.id.edit_validate_code);

		mValidateOrRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getValidateCode();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows a template that was stored while the fragment was not resumed. The data container
		// still being hidden tells that updateView has not run for it yet.
		if (mSLData != null && mSLData.mData != null && mDataContainer.getVisibility() != View.VISIBLE) {
			updateView(mSLData.mData);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown chain so it does not keep reposting itself and touching the button
		// after the fragment is destroyed.
		mHandler.removeCallbacks(mRefreshRunnable);
	}

	@Override
	protected void initContainer(View view) {
		mNoDataContainer = view.findViewById(R.id.nodata_container);
		mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
		mDataContainer = view.findViewById(R.id.lay_data_container);
		mNoDataTxt = (TextView) view.findViewById(R.id.nodata_txt);
		mWaitingTxt = (TextView) view.findViewById(R.id.txt_loading);
		// Start state: loading shown, form hidden, until updateView calls showDataContainer or an
		// error calls showNoDataContainer.
		mDataContainer.setVisibility(View.GONE);
		mWaitingContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onBackClick(View v) {
		// Back closes the whole hosting activity, not only this fragment.
		getActivity().finish();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DLog.d(TAG,"onActivityCreated");
		if (mSubCategory != null) {
			mSlActionBar.setTitle("找"+mSubCategory.title);

			// A template kept from an earlier view of the same fragment instance is reused instead
			// of being requested again.
			if (mSLData != null && mSLData.mData != null) {
				updateView(mSLData.mData);
			} else {
				SLServiceClient.getInstance().issueGetNeedsPostTemplate(GJApplication.getContext(), mTemplateListener, mSubCategory.id);
			}
		}
		SLUser user =SLDataCore.getSLUser();
		DLog.d(TAG,"user:"+user);
		if(user != null){
			mSlUser = user;
			// The phone and code rows are hidden only when the saved user has both a loginId and a
			// non-empty isPhone; otherwise publish validates them whenever they are visible.
			if(!TextUtils.isEmpty(user.loginId) && !TextUtils.isEmpty(user.isPhone))
			{
				mLayPhone.setVisibility(View.GONE);
				mLayCode.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 当选择日期和时间的时候,显示dialog
	 * 
	 * @param view
	 */
	private void showDateTimerPicker(View view, SLMode mode) {
		// The dialog is created once and reused; the listener is set again before every show.
		if (mDateTimeDialog == null) {
			mDateTimeDialog = new SLDateTimeDialog(getActivity(), true);
		}
		mDateTimeDialog.setDateTimerPickListener(dateTimerPickListener);
		mDateTimeDialog.show();
	}

	/** 时间选择监听事件 **/
	DateTimerPickListener dateTimerPickListener = new DateTimerPickListener() {
		@Override
		public void onAction(String str) {
			// The picked text goes straight into mValue3, which is the value validateLine3 sends.
			mValue3.setText(str);
		}
	};

	/**
	 * 模版请求监听
	 */
	RequestListener mTemplateListener = new RequestHandler() {
		@Override
		public void onComplete(RequestEntry requestEntry) {
			// A null entry only shows a toast; the form stays in its waiting state.
			if (requestEntry == null) {
				GUtil.showToast("请求失败.");
			} else {
				InputStream stream = (InputStream) requestEntry.userData;
				DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:"
						+ stream);
				// Only status 0 with a response stream counts as success; every other case ends in
				// the no-data container.
				if (stream != null && requestEntry.statusCode == 0) {
					try {
						// Logging reads the stream to its end, so reset must rewind it before
						// parseModes reads it again.
						DLog.d(TAG,"result:"+StreamUtil.getStringFromInputStream(stream));
						stream.reset();
						mSLData = GJJsonParser.parseModes(stream);
						DLog.d(TAG, "gjdata:" + mSLData);
						// If the fragment is not resumed, the data is only stored.
						// onResume or onActivityCreated shows it from mSLData later instead of
						// requesting the template again.
						if (isResumed()) {
							// Posting with zero delay runs updateView in a later turn of the main
							// thread, after this callback returns.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mSLData != null && mSLData.mData != null) {
										updateView(mSLData.mData);
									}
								}
							}, 0);
						}
					} catch (Exception e) {
						// Any parse or reset failure is shown as a connection failure in the
						// no-data container.
						e.printStackTrace();
						showNoDataContainer("连接失败.");
					}
				} else if (requestEntry.statusCode == -2
						|| requestEntry.statusCode == -3) {
					DLog.d(TAG,
							"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					showNoDataContainer("连接失败.");
				} else {
					DLog.d(TAG, "requestEntry.else");
					showNoDataContainer("连接失败.");
				}
			}
		}
	};

	/***
	 * 根据mode的类型更新界面
	 * 
	 * @param modedata
	 */
	private void updateView(SLModeData modedata) {
		// A template without a mode list is treated like a failed request.
		if(modedata.modeList ==null){
			showNoDataContainer("连接失败.");
			return;
		}
		
		if(!TextUtils.isEmpty(modedata.prompt)){
			mLayoutPrompt.setVisibility(View.VISIBLE);
			mPrompt.setText(modedata.prompt);
		}else{
			mLayoutPrompt.setVisibility(View.GONE);
		}
		
		ArrayList<SLMode> slModes = modedata.modeList;
		showDataContainer();
		// Each entry is routed by its mode string; modes other than "1" to "6" are skipped. A
		// later entry with the same mode overwrites the row's tag and content.
		for (final SLMode slMode : slModes) {
			DLog.d(TAG, "updateView:"+slMode);
			if ("1".equals(slMode.mode)) {
				mLayoutLine1.setTag(slMode);
				mLayoutLine1.setVisibility(View.VISIBLE);
				Display display1 = getActivity().getWindowManager()
						.getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display1.getMetrics(dm);
				// Two buttons per row share the width left after the side margins; for example, a
				// 1080 px screen and a 60 px margin give (1080 - 60) / 2 = 510 px per button.
				int width = (dm.widthPixels - getResources()
						.getDimensionPixelSize(R.dimen.sl_publish_line1_width_margin_left_right)) / 2;
				// The radio buttons are built directly inside mLayoutLine1, which is the container
				// validateLine1 later scans.
				updateView(slMode, mLayoutLine1, 2, R.layout.sl_radio, width);
			} else if ("2".equals(slMode.mode)) {
				setupMode2(slMode);
			} else if ("3".equals(slMode.mode)) {
				mLayoutLine3.setTag(slMode);
				mLayoutLine3.setVisibility(View.VISIBLE);
				mTitle3.setText(slMode.title);
				mValue3.setHint(slMode.txtHint);
				// A tap on the date field opens the picker; the chosen text comes back through
				// dateTimerPickListener.
				mValue3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDateTimerPicker(v, slMode);
					}
				});
			} else if ("4".equals(slMode.mode)) {
				mLayoutLine4.setTag(slMode);
				mLayoutLine4.setVisibility(View.VISIBLE);
				mTitle4.setText(slMode.title);
				// Mode 4 buttons keep their natural width, two per row.
				updateView(slMode, lay_line4_radio, 2, R.layout.sl_radio, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else if ("5".equals(slMode.mode)) {
				mLayoutLine5.setTag(slMode);
				mLayoutLine5.setVisibility(View.VISIBLE);
				mTitle5.setText(slMode.title);
				Display display1 = getActivity().getWindowManager().getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display1.getMetrics(dm);
				// Three items per row, each also losing its own left and right margins; for
				// example, a 1080 px screen, a 60 px margin and a 10 px item margin give (1080 -
				// 60) / 3 - 2 * 10 = 320 px.
				int width = (dm.widthPixels - getResources().
						getDimensionPixelSize(R.dimen.sl_publish_line1_width_margin_left_right)) / 3 -
						2 * getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
				updateCheckView(slMode, lay_line5_check, 3, R.layout.sl_publish_checkbox,width);
			} else if ("6".equals(slMode.mode)) {
				mLayoutLine6.setTag(slMode);
				mLayoutLine6.setVisibility(View.VISIBLE);
				mTitle6.setText(slMode.title);
				mValue6.setHint(slMode.txtHint);
			}
		}
	}

	/**
	 * Sets up the address row: fills it from the cached location when a GPS fix exists, otherwise
	 * asks LocManager for one, and wires the icon that toggles between the located text and free
	 * editing.
	 */
	private void setupMode2(final SLMode slMode){
		mLayoutLine2.setTag(slMode);
		mLayoutLine2.setVisibility(View.VISIBLE);
		mTitle2.setText(slMode.title);
		mValue2.setHint(slMode.txtHint);
		// The watcher keeps the location icon in step with whether the field still holds
		// mLocation.
		mValue2.addTextChangedListener(mLocationWatcher);
		App app = App.getApp_2();
		GJLocationInfo info = app.getLocationInfo();
		if (info != null) {
			mLocation = info.getLocation();
		}
		// A timestamp of zero or less means no fix yet, so a new request is made and the field
		// stays empty for now; otherwise the cached location text is shown.
		if(app.getGpsTimestamp() <=0){
			DLog.d(TAG, "requestlocation:" + info);
			LocManager.getInstance().requestLocation(mLocationListener);
		}else{
			mValue2.setText(mLocation);
		}
		img_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String location=mValue2.getText().toString();
				Log.d("TAG", "[onClick]" + location + " location:" + mLocation);
				// With no known location the tap retries the request, focuses the field and opens
				// the keyboard.
				if (TextUtils.isEmpty(mLocation)) {
					img_location.setImageResource(R.drawable.ic_location_publish_normal);
					LocManager.getInstance().requestLocation(mLocationListener);
					mValue2.requestFocus();

					// An empty field only gets the keyboard; a non-empty one also gets the caret
					// moved to the end of its text.
					if(TextUtils.isEmpty(location)){
						try {
							imm.showSoftInput(mValue2, 0);
		                }
						catch (Exception e) {
		                    e.printStackTrace();
		                }
					}else{
						try {
							mValue2.setSelection(location.length());
			                imm.showSoftInput(mValue2, 0);
		                }
						catch (Exception e) {
		                    e.printStackTrace();
		                }
					}
				} else {
					DLog.d(TAG, "click equal:"+mLocation.equals(location));
					// If the field still shows the located text, the tap switches to editing it;
					// if the user changed it, the tap restores the located text instead.
					if (mLocation.equals(location)) {
						img_location.setImageResource(R.drawable.ic_location_publish_edit);
						try {
							mValue2.requestFocus();
							mValue2.setSelection(location.length());
			                imm.showSoftInput(mValue2, 0);
		                }
						catch (Exception e) {
		                    e.printStackTrace();
		                }
					} else {
						mValue2.setText(mLocation);
						img_location.setImageResource(R.drawable.ic_location_publish_normal);
					}
				}
			}
		});
	}
	
	/**
	 * Lays the mode's refer items into horizontal rows of count items, each item given the passed
	 * width and tagged with its SLModeReferData so getReferData can read the value back.
	 */
	private void updateView(SLMode slMode, ViewGroup container,int count, int layoutResId,int width) {
		ArrayList<SLModeReferData> referList = slMode.mReferDataList;
		CheckChangeAdapter changeAdapter = null;
		// A null or empty list leaves the container as it was, including views from an earlier
		// template.
		if (referList != null && referList.size() > 0) {
			container.removeAllViews();
			LinearLayout mLinerLayout = null;
			for (int i = 0; i < referList.size(); i++) {
				SLModeReferData slModeReferData = referList.get(i);
				// A new row starts at every multiple of count; for example, 5 items with count 2
				// give rows [0,1], [2,3] and [4].
				if (i % count == 0) {
					mLinerLayout = new LinearLayout(getActivity());
					mLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
					container.addView(mLinerLayout);
				}
				// Inflated without a parent; the layout params are supplied by addView below.
				CompoundButton rb = (CompoundButton) LayoutInflater.from(getActivity())
						.inflate(layoutResId, null);
				rb.setTag(slModeReferData);
				rb.setText(slModeReferData.text);
				mLinerLayout.addView(rb, new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				// All radio buttons of one call share a single adapter bound to the whole
				// container, which makes the choice exclusive across rows and not only within one
				// row.
				if (rb instanceof RadioButton) {
					if (changeAdapter == null) {
						changeAdapter = new CheckChangeAdapter(slMode, container);
					}
					rb.setOnCheckedChangeListener(changeAdapter);
				}
			}
		}
	}

	/** 第一行的单选监听, 选中一个时取消其他 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DLog.d(TAG, "isChecked:" + isChecked);
			if (isChecked) {
				RadioButton mSelRadio = null;
				int childcount = mLayoutLine1.getChildCount();
				for (int i = 0; i < childcount; i++) {
					ViewGroup child = (ViewGroup) mLayoutLine1.getChildAt(i);
					int childCounts = child.getChildCount();
					for (int j = 0; j < childCounts; j++) {
						View radioView = child.getChildAt(j);
						if (radioView instanceof RadioButton) {
							if (buttonView == radioView) {
								mSelRadio = (RadioButton) radioView;
							}
							((RadioButton) radioView).setChecked(false);
						}
					}
				}
				if (mSelRadio != null) {
					mSelRadio.setChecked(true);
				}
			}
		}
	};
	
	/***
	 * 跨行的单选监听, 选中一个时取消其他
	 * 
	 * */
	class CheckChangeAdapter implements CompoundButton.OnCheckedChangeListener {
		/**
		 * The container whose row layouts are scanned; every direct child must be a ViewGroup
		 * because of the cast in onCheckedChanged.
		 */
		SLMode slMode;
		ViewGroup parent;
 
		CheckChangeAdapter(SLMode slMode, ViewGroup parent) {
			this.slMode = slMode;
			this.parent = parent;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DLog.d(TAG, "isChecked:" + isChecked);
			// Unchecked events do nothing. A check clears every radio button two levels below
			// parent, remembers the one that fired, then checks it again, so only it stays
			// selected.
			if (isChecked) {
				RadioButton mSelRadio = null;
				int childcount = parent.getChildCount();
				for (int i = 0; i < childcount; i++) {
					ViewGroup child = (ViewGroup) parent.getChildAt(i);
					int childCounts = child.getChildCount();
					for (int j = 0; j < childCounts; j++) {
						View radioView = child.getChildAt(j);
						if (radioView instanceof RadioButton) {
							if (buttonView == radioView) {
								mSelRadio = (RadioButton) radioView;
							}
							((RadioButton) radioView).setChecked(false);
						}
					}
				}
				if (mSelRadio != null) {
					mSelRadio.setChecked(true);
				}
			} 
		}
	}
	
	
	/**
	 * Same row layout as the radio builder, but with vertical margins on each row and on each item
	 * plus horizontal item margins, three items per row for mode 5.
	 */
	private void updateCheckView(SLMode slMode, ViewGroup container, int count,int layoutResId, int width) {
		ArrayList<SLModeReferData> referList = slMode.mReferDataList;
		CheckChangeAdapter changeAdapter = null;
		if (referList != null && referList.size() > 0) {
			
			container.removeAllViews();
			LinearLayout mLinerLayout = null;
			
			for (int i = 0; i < referList.size(); i++) {
				SLModeReferData slModeReferData = referList.get(i);
				if (i % count == 0) {
					mLinerLayout = new LinearLayout(getActivity());
					mLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
					
					LinearLayout.LayoutParams linerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
					linerparams.topMargin =getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
					linerparams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
					container.addView(mLinerLayout,linerparams);
				}
				CompoundButton rb = (CompoundButton) LayoutInflater.from(getActivity())
						.inflate(layoutResId, null);
				rb.setTag(slModeReferData);
				rb.setText(slModeReferData.text);
				 
				 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				 params.topMargin =getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
				 params.bottomMargin =getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
				 
				 // These side margins are the ones subtracted twice per item when the mode 5 width
				 // is computed, so the three items fit the row.
				 params.rightMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
				 params.leftMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
				mLinerLayout.addView(rb, params);
				// Items inflated as anything other than RadioButton get no adapter, so several can
				// be checked at once and validateLine5 joins their values.
				if (rb instanceof RadioButton) {
					if (changeAdapter == null) {
						changeAdapter = new CheckChangeAdapter(slMode, container);
					}
					rb.setOnCheckedChangeListener(changeAdapter);
				}
			}
		}
	}
	
	/**
	 * Sets the location icon after every edit. With no known location, an empty field gets the
	 * normal icon and a non-empty one the edit icon; with a known location, the edit icon shows
	 * while the field equals mLocation and the normal icon once it differs.
	 */
	private TextWatcher mLocationWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) { 
			Log.d("TAG", "[afterTextChanged]" + s + " location:" + mLocation);
			String location=mValue2.getText().toString();
			if (TextUtils.isEmpty(mLocation)) {
				if(TextUtils.isEmpty(location)){
					img_location.setImageResource(R.drawable.ic_location_publish_normal);
				}else{
					img_location.setImageResource(R.drawable.ic_location_publish_edit);
				}
			} else {
				DLog.d(TAG, "afterTextChanged:"+mLocation.equals(location));
				if (mLocation.equals(location)) {
					img_location.setImageResource(R.drawable.ic_location_publish_edit);
				} else {
					img_location.setImageResource(R.drawable.ic_location_publish_normal);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
	};
	
	/**
	 * Last known location text; empty until a fix arrives, and compared with the field by the
	 * watcher and the icon click handler.
	 */
	String mLocation;
	@Override
	public void onLocation(GJLocationInfo locationInfo) {
		super.onLocation(locationInfo);
		// Results that arrive while the fragment is not resumed are dropped, including the
		// location string.
		if (isResumed() && locationInfo != null) {
			mLocation = locationInfo.getLocation();
			// Only an empty field is filled, so text the user typed is never overwritten.
			if (!TextUtils.isEmpty(mLocation) && TextUtils.isEmpty(mValue2.getText())) {
				mValue2.setText(mLocation);
			}
		}
	}
	private InputMethodManager imm;
	/**
	 * 计时请求
	 */
	long elapsedtime =0;
	Runnable mRefreshRunnable  = new Runnable() {
		@Override
		public void run() {
			// Worked case: 12,500 ms after the request, (300000 - 12500) / 1000 = 287, so the
			// button reads "(287s)" followed by the retry text.
			long  time= SystemClock.elapsedRealtime()-elapsedtime;
			if (time < SLPublishFragment.DELTA) {
				long delta = (SLPublishFragment.DELTA - time) / 1000;
                try {
                	mValidateOrRetry.setText("("+delta+"s)"+ getString(R.string.validate_request_code_retry));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
				// Reposts itself every second while the lock lasts.
				mHandler.postDelayed(mRefreshRunnable, 1000);
			} else {
				// When the lock ends the chain stops and the button becomes usable again with the
				// re-request text.
				mHandler.removeCallbacks(mRefreshRunnable);
				mValidateOrRetry.setEnabled(true);
				mValidateOrRetry.setText(R.string.validate_re_request_code);
			}
		}
	};

	private void updateButtonState() {
		// Removing first keeps a single countdown chain even after repeated requests; the first
		// tick lands one second later.
		mHandler.removeCallbacks(mRefreshRunnable);
		mHandler.postDelayed(mRefreshRunnable, 1000);
	}
	
	/***
	 * 获取验证码
	 */
	private void getValidateCode() {
		String phonestr = mPhonenumber.getEditableText().toString();
		if (!TextUtils.isEmpty(phonestr)) {
			// Accepts exactly 11 digits starting with 1 followed by 3, 4, 5 or 8; for example
			// "13812345678" passes and "12812345678" fails.
			if(phonestr.matches("^1[3458]\\d{9}$")){
				// The button stays disabled until the countdown ends, the request fails or the
				// server rejects the request.
				mValidateOrRetry.setEnabled(false);
				SLServiceClient.getInstance().issueGetAuthCodeOrBind(
						GJApplication.getContext(), getCodeListener,
						"GetCode", "2", "", phonestr,null);
				// The countdown measures from this point, right after the request is issued.
				elapsedtime =SystemClock.elapsedRealtime();
				updateButtonState();
			}else{
				GUtil.showToast("请输入正确的手机号");
			}
		} else {
			GUtil.showToast("请输入正确的手机号");
		}
	}
	
	/***
	 * 验证手机号是否符合
	 * */
	private boolean validatePhone() {
		// Checks run in order: empty phone, phone format, then empty code. Only the first failure
		// is shown, and true means all three passed.
		String phonestr = mPhonenumber.getEditableText().toString();
		String validate = mCode.getEditableText().toString();

        if (TextUtils.isEmpty(phonestr)) {
        	GUtil.showToast("手机不能为空");
        	return false;
        }
        else if (!phonestr.matches("^1[3458]\\d{9}$")) {
        	GUtil.showToast("手机格式不正确");
        	return false;
        }
        else if(TextUtils.isEmpty(validate)){
        	GUtil.showToast("验证不能为空");
        	return false;
		} else {
			return true;
		}
	}

	RequestListener getCodeListener = new RequestHandler() {
		@Override
		public void onComplete(RequestEntry requestEntry) {
			if (requestEntry == null) {
				GUtil.showToast("请求失败.");
			} else {
				InputStream stream = (InputStream) requestEntry.userData;
				DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:"
						+ stream);
				if (stream != null && requestEntry.statusCode == 0) {
					try {
						DLog.d(TAG,
								"result:"
										+ StreamUtil.getStringFromInputStream(stream));
						// The log line above reads the stream to its end, so it must be rewound
						// before it is parsed. If reset throws, the catch below shows a toast and
						// lifts the lock.
						stream.reset();
						JSONObject json = new JSONObject(
								StreamUtil.getStringFromInputStream(stream));
						// A status of "0" leaves the countdown running; any other status shows the
						// server's message and details, then unlocks the button at once.
						if (!"0".equals(json.optString("status"))) {
							GUtil.showToast("出错了:"+json.optString("errMessage")+json.optString("errDetail"));
							mHandler.removeCallbacks(mRefreshRunnable);
							mValidateOrRetry.setEnabled(true);
							mValidateOrRetry.setText(R.string.validate_re_request_code);
						}
					} catch (Exception e) {
						e.printStackTrace();
						GUtil.showToast("请求失败.");
						mHandler.removeCallbacks(mRefreshRunnable);
						mValidateOrRetry.setEnabled(true);
						mValidateOrRetry.setText(R.string.validate_re_request_code);
					}
				} else if (requestEntry.statusCode == -2
						|| requestEntry.statusCode == -3) {
					DLog.d(TAG,
							"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					GUtil.showToast("连接失败.");
					mHandler.removeCallbacks(mRefreshRunnable);
					mValidateOrRetry.setEnabled(true);
					mValidateOrRetry.setText(R.string.validate_re_request_code);
				} else {
					DLog.d(TAG, "requestEntry.else");
					GUtil.showToast("连接失败.");
					mHandler.removeCallbacks(mRefreshRunnable);
					mValidateOrRetry.setEnabled(true);
					mValidateOrRetry.setText(R.string.validate_re_request_code);
				}
			}
		}
	};

	/**
	 * Collects the login, city, category, optional phone and code, and every visible row into one
	 * map, stopping at the first failed check, then sends it.
	 */
	private void publish() {
		Map<String, String> map = new HashMap<String, String>();
		if(mSlUser != null)
		{
			map.put("loginId", mSlUser.loginId);
		}
		map.put("cityId", DataCore.getCurrentCityInfo(getActivity()).cityId);
		map.put("livesCategoryId", mSubCategory.id);
		// Phone and code are checked and sent only while their row is visible; it is hidden for
		// users with a saved phone and revealed again after an error code of -7.
		if(mLayPhone.getVisibility() == View.VISIBLE){
			if(!validatePhone())
				return;
			map.put("phone", mPhonenumber.getText().toString());
			map.put("code", mCode.getText().toString());
		}
		// Rows are validated in order 1 to 6. The first failure shows its toast and returns, so
		// nothing is sent and the partly filled map is dropped.
		if (mLayoutLine1.getVisibility() == View.VISIBLE) {
			SLMode slMode = (SLMode) mLayoutLine1.getTag();
			if (slMode != null && !validateLine1(slMode,map)) {
				return;
			}
		}
		if (mLayoutLine2.getVisibility() == View.VISIBLE) {
			SLMode slMode = (SLMode) mLayoutLine2.getTag();
			// String validators return null on failure, while the boolean ones return false.
			if (slMode != null && validateLine2(slMode,map) == null) {
				return;
			}
		}
		if (mLayoutLine3.getVisibility() == View.VISIBLE) {
			SLMode slMode = (SLMode) mLayoutLine3.getTag();
			if (slMode != null && validateLine3(slMode,map) == null) {
				return;
			}
		}
		if (mLayoutLine4.getVisibility() == View.VISIBLE) {
			SLMode slMode = (SLMode) mLayoutLine4.getTag();
			if (slMode != null && !validateLine4(slMode,map)) {
				return;
			}
		}
		if (mLayoutLine5.getVisibility() == View.VISIBLE) {
			SLMode slMode = (SLMode) mLayoutLine5.getTag();
			if (slMode != null && !validateLine5(slMode,map)) {
				return;
			}
		}
		if (mLayoutLine6.getVisibility() == View.VISIBLE) {
			SLMode slMode = (SLMode) mLayoutLine6.getTag();
			if (slMode != null && validateLine6(slMode,map) == null) {
				return;
			}
		}
		DLog.d(TAG, "validate:" + map);
		// The progress dialog shown after sending is dismissed at the start of
		// mPublishListener.onComplete.
		SLServiceClient.getInstance().issueCreateNeedsPost(GJApplication.getContext(), mPublishListener, map);
		((GJActivity)getActivity()).showProgressDialog("正在发布...",false);
	}
	RequestListener mPublishListener = new RequestHandler() {
		
		@Override
		public void onComplete(RequestEntry requestEntry) {
			// The activity may be gone by the time the response arrives, so the dialog is
			// dismissed only when it still exists.
			if(getActivity() !=null)
				((GJActivity)getActivity()).dismissProgressDialog();
			if (requestEntry == null) {
				GUtil.showToast("请求失败.");
			} else {
				InputStream stream = (InputStream) requestEntry.userData;
				DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
				if (stream != null && requestEntry.statusCode == 0) {
					try {
						DLog.d(TAG,"result:"+StreamUtil.getStringFromInputStream(stream));
						stream.reset();
						SLData<SLUser>sldata= GJJsonParser.parsePublish(stream);
						 
						DLog.d(TAG, "sldata:" + sldata);
						if (sldata != null) {
							try {
								// A returned user with both loginId and loginName gets the
								// SessionId and Token response headers copied in, and is then
								// saved as the current user.
								if (sldata.mData != null && !TextUtils.isEmpty(sldata.mData.loginId)
										&& !TextUtils.isEmpty(sldata.mData.loginName)) {
									String sessionid = requestEntry.response.getLastHeader("SessionId").getValue();
									String token = requestEntry.response.getLastHeader("Token").getValue();
									sldata.mData.sessionId = sessionid;
									sldata.mData.token = token;
									SLDataCore.saveSLUser(sldata.mData);
								}
						    } catch (Exception e) {
						        e.printStackTrace();
						    }
							if (sldata.errorCode != 0) {
								GUtil.showToast("发布出错了:"+sldata.errorDetail);
								// For error code -7 the phone and code rows are shown, so the next
								// publish has to pass validatePhone and sends the phone and code.
								if(sldata.errorCode == -7){
									showLoginEdit();
								}
							} else {
								GUtil.showToast("发布成功了.");
								// On success the home screen opens at tab index 3 and this
								// activity closes.
								GJNavigation.startHomeTab(getActivity(), 3, null);
								getActivity().finish();
							}
						} else {
							GUtil.showToast("发布出错:");
						}
					} catch (Exception e) {
						e.printStackTrace();
						GUtil.showToast("发布出错:");
					}
				} else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
					DLog.d(TAG,"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					GUtil.showToast("发布失败,请检查网络");
				} else {
					DLog.d(TAG, "requestEntry.else");
					GUtil.showToast("发布失败,请检查网络");
				}
			}
		}
		private void showLoginEdit() {
			mLayPhone.setVisibility(View.VISIBLE);
			mLayCode.setVisibility(View.VISIBLE);
		}
	};
	
	/***
	 * 验证第一行的数据正确
	 */
	private boolean validateLine1(SLMode slMode, Map<String, String> data) {
		StringBuilder sb = new StringBuilder();
		DLog.d(TAG, "validateLine1 mode:"+slMode);
		SLModeReferData slReferData =getReferData(mLayoutLine1, sb);
		boolean success = false;
		// A required row with nothing selected fails with the template's error message, or with a
		// default message built from the title when there is none.
		if (slReferData ==null && slMode.required) {
			if (slMode.mValidateRule != null && !TextUtils.isEmpty(slMode.mValidateRule.errMsg)) {
				GUtil.showToast(slMode.mValidateRule.errMsg);
			} else {
				GUtil.showToast("您需要选择一个" + slMode.title);
			}
		} else {
			success = true;
			// A row that is not required and has nothing selected still passes, but adds no key to
			// the map.
			if (slReferData != null) {
				data.put(slMode.fieldName, slReferData.value);
			}
		}
		return success;
	}

	/**
	 * Scans the container's direct children and one level inside child layouts. Each checked item
	 * appends its value and a comma to sb, and the method returns the last checked item found, or
	 * null when none is checked.
	 */
	private SLModeReferData getReferData(ViewGroup container,StringBuilder sb){
		SLModeReferData data = null;
		int layoutChild = container.getChildCount();
		for (int i = 0; i < layoutChild; i++) {
			View childLayoutView = container.getChildAt(i);
			if (childLayoutView instanceof CompoundButton) {
				if (((CompoundButton) childLayoutView).isChecked()) {
					data = (SLModeReferData) ((RadioButton)childLayoutView).getTag();
					// For example, with items valued a and c checked, sb ends as "a,c," and the
					// item for c is returned.
					sb.append(data.value).append(",");
					DLog.d(TAG, "first level:"+data);
				}
			} else if (childLayoutView instanceof ViewGroup) {
				ViewGroup linerlayout = (ViewGroup) childLayoutView;
				int childcount = linerlayout.getChildCount();
				for (int j = 0; j < childcount; j++) {
					View view = linerlayout.getChildAt(j);
					if (view instanceof CompoundButton) {
						if (((CompoundButton) view).isChecked()) {
							data = (SLModeReferData) ((CompoundButton)view).getTag();
							sb.append(data.value).append(",");
							DLog.d(TAG, "second level:"+data);
						}
					}
				}

			}
		}
		return data;
	}
	
	/**
	 * Returns null only when the row is required and empty; otherwise it puts the text into the
	 * map, even when it is empty, and returns it.
	 */
	private String validateLine2(SLMode slMode, Map<String, String> data) {
		String value = null;
		value = mValue2.getText().toString();
		DLog.d(TAG, "validateLine2:"+value +" mode:"+slMode);
		if (TextUtils.isEmpty(value) && slMode.required) {
			value = null;
			if (slMode.mValidateRule != null && !TextUtils.isEmpty(slMode.mValidateRule.errMsg)) {
				GUtil.showToast(slMode.mValidateRule.errMsg);
			} else {
				GUtil.showToast("您需要选择一个" + slMode.title);
			}
		} else {
			data.put(slMode.fieldName, value);
		}
		return value;
	}

	private String validateLine3(SLMode slMode, Map<String, String> data) {
		String value = null;
		value = mValue3.getText().toString();
		DLog.d(TAG, "validateLine3:"+value +" mode;"+slMode);
		if (TextUtils.isEmpty(value) && slMode.required) {
			value = null;
			if (slMode.mValidateRule != null && !TextUtils.isEmpty(slMode.mValidateRule.errMsg)) {
				GUtil.showToast(slMode.mValidateRule.errMsg);
			} else {
				GUtil.showToast("您需要选择一个" + slMode.title);
			}
		} else {
			data.put(slMode.fieldName, value);
		}
		return value;
	}

	private boolean validateLine4(SLMode slMode, Map<String, String> data) {
		StringBuilder sb = new StringBuilder();
		SLModeReferData slData = getReferData(lay_line4_radio, sb);
		DLog.d(TAG, "validateLine4 mode:"+slMode);
		boolean success = false;
		if (slData ==null && slMode.required) {
			if (slMode.mValidateRule != null && !TextUtils.isEmpty(slMode.mValidateRule.errMsg)) {
				GUtil.showToast(slMode.mValidateRule.errMsg);
			} else {
				GUtil.showToast("您需要选择一个" + slMode.title);
			}
		} else {
			success = true;
			if (slData != null) {
				data.put(slMode.fieldName, slData.value);
			}
		}
		return success;
	}

	private boolean validateLine5(SLMode slMode, Map<String, String> data) {
		StringBuilder sb = new StringBuilder();
		SLModeReferData slReferData =getReferData(lay_line5_check, sb);

		DLog.d(TAG, "validateLine5 sb:"+sb +" mode:"+slMode);
		boolean success = false;
		if (slReferData ==null && slMode.required) {
			if (slMode.mValidateRule != null && !TextUtils.isEmpty(slMode.mValidateRule.errMsg)) {
				GUtil.showToast(slMode.mValidateRule.errMsg);
			} else {
				GUtil.showToast("您需要选择一个" + slMode.title);
			}
		} else {
			String value = sb.toString();
			if (!TextUtils.isEmpty(value)) {
				// Drops the trailing comma: "a,c," is sent as "a,c". With nothing checked, no key
				// is added.
				if (value.endsWith(",")) {
					sb.setLength(sb.length() - 1);
					data.put(slMode.fieldName, sb.toString());
				}
			}
			success = true;
		}
		return success;
	}

	private String validateLine6(SLMode slMode, Map<String, String> data) {
		String value = null;
		value = mValue6.getText().toString();
		DLog.d(TAG, "validateLine6:"+value +" mode:"+slMode);
		if (TextUtils.isEmpty(value) && slMode.required) {
			value = null;
			if (slMode.mValidateRule != null && !TextUtils.isEmpty(slMode.mValidateRule.errMsg)) {
				GUtil.showToast(slMode.mValidateRule.errMsg);
			} else {
				GUtil.showToast("您需要选择一个" + slMode.title);
			}
		} else {
			data.put(slMode.fieldName, value);
		}
		return value;
	}
}
