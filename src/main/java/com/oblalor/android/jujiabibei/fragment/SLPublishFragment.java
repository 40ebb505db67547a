package com.oblalor.android.jujiabibei.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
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

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLActivity;
import com.oblalor.android.jujiabibei.activities.SLDateTimeDialog;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.listener.SLDateTimerPickListener;
import com.oblalor.android.jujiabibei.location.SLLocManager;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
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
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SLPublishFragment extends SLAbsBaseFragment<SLModeData> {

	public static final String TAG = "SLPublishFragment";
	/**
	 * Read from the "sub_category" argument in onCreate. Its id picks the template to load and is
	 * sent as livesCategoryId, and its title extends the action bar title.
	 */
	SLCategory mSubCategory;
	/**
	 * Created with the fragment and used to post the template refresh and the one-second countdown
	 * ticks; onDestroy removes any pending ticks.
	 */
	Handler mHandler = new Handler();
	int location_mode = 0;
	/**
	 * Last known fix, set from the cached location in setupMode2 or from onLocation; validateMode
	 * turns it into the latlng parameter.
	 */
	protected SLLocationInfo mLocationInfo;
	
	LinearLayout mLayoutLine1, mLayoutLine2, mLayoutLine3, mLayoutLine4;
	LinearLayout mLayoutLine5, mLayoutLine6, mLayPhone, mLayCode;
	LinearLayout lay_line4_radio, lay_line5_check;
	
	TextView mTitle2, mTitle3, mTitle4, mTitle5, mTitle6, mPhoneErrorMsg;
	EditText mValue2, mPhonenumber, mCode;
	TextView mValue3, mValue6;
	View mLayoutPrompt;
	TextView mPrompt;
	Button mPublish, mValidateOrRetry;
	ImageView img_location, mCodeClear;
	String mLocation;
	
    SLDateTimeDialog mDateTimeDialog;
    SLUser mSlUser;
    
    SLDateTimerPickListener dateTimerPickListener = new SLDateTimerPickListener() {

		@Override
		public void onSelected(String year, String month, String day,
				String notific) {
			
		}

		@Override
		public void onAction(String result) {
			mValue3.setText(result);
		}
	};
    
	/**
	 * Handles the template reply. On status 0 it parses the stream into mSLData and rebuilds the
	 * form if the fragment is resumed. Parse errors, status -2 or -3, and any other status all
	 * show the no-data container.
	 */
	RequestListener mTemplateListener = new RequestHandler() {
		public void onComplete(final RequestEntry requestEntry) {
			if (requestEntry == null) {
				SLUtil.showToast("请求失败.");
				return;
			}
			// The network layer hands over the response body as userData.
			InputStream stream = (InputStream) requestEntry.userData;
			SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:"
					+ stream);
			if (stream != null && requestEntry.statusCode == 0) {
				try {
					String result = SLStreamUtil
							.getStringFromInputStream(stream);
					SLLog.d(TAG, "result:" + result);
					// The body was read once as a string only for the log, so reset() rewinds the
					// stream before the parser reads it from the start.
					stream.reset();
					// A null result here leaves nothing to draw; the runnable below checks for
					// that.
					mSLData = SLJsonParser.parseModes(stream);
					SLLog.d(TAG, "gjdata:" + mSLData);

					// Only a resumed fragment updates its views; otherwise the data stays in
					// mSLData and onResume or onActivityCreated uses it on the next pass instead of
					// requesting again.
					if (isResumed()) {
						// A delay of 0 still defers updateView to a later pass of the handler's
						// message queue, after this callback has returned.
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
					e.printStackTrace();
					showNoDataContainer("连接失败.");
				}

			} else if (requestEntry.statusCode == -2
					|| requestEntry.statusCode == -3) {
				SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				
				showNoDataContainer("连接失败.");
			} else {
				
				SLLog.d(TAG, "requestEntry.else");
				showNoDataContainer("连接失败.");
			}
		}
	};
	
	/**
	 * Maps a line number (1 to 6) to the mode shown on it. SparseArray keeps keys sorted, so
	 * validateMode checks lines in ascending order whatever order the template used. A repeated
	 * mode code replaces the earlier entry.
	 */
	private SparseArray<SLMode> slModeArray;
	
	/**
	 * Cached template result. It outlives the view, so onActivityCreated and onResume rebuild from
	 * it instead of requesting again.
	 */
	SLData<SLModeData> mSLData;
	
	/**
	 * Makes radio buttons spread over several row layouts act as one group. A check clears every
	 * RadioButton in mLayoutLine1's rows and then rechecks only the tapped one; an uncheck does
	 * nothing.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean checked) {
			SLLog.d(TAG, "isChecked:" + checked);
			if (checked) {
                int count = mLayoutLine1.getChildCount();

                RadioButton radioButton=null;
                for ( int i = 0; i < count; i++) {
                    // Each direct child of the line is a row layout built by updateView, so the
                    // cast holds for lines built there.
                    ViewGroup layout = (ViewGroup) mLayoutLine1
                            .getChildAt(i);
                    int txtCount = layout.getChildCount();
                    for ( int j = 0; j < txtCount; j++) {
                        View childView = layout.getChildAt(j);
                        if (childView instanceof RadioButton) {
                            if (btn == childView) {
                                radioButton = (RadioButton) childView;
                            }
                            ((RadioButton) childView).setChecked(false);
                        }
                    }
                }
                if(radioButton !=null){
                     radioButton.setChecked(true);
                }
	    	}
			return;
		}
	};
	
	
	private InputMethodManager imm;
	private TextWatcher mLocationWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "[afterTextChanged]"+s+" location:"+mLocation);
			String content = mValue2.getText().toString();
			
			if (TextUtils.isEmpty(mLocation)){
				
				if (TextUtils.isEmpty(content)){
					img_location.setImageResource(R.drawable.sl_ic_location_publish_normal);
				}else{
					img_location.setImageResource(R.drawable.sl_ic_location_publish_edit);
				}
			}else{
				
				SLLog.d(TAG, "afterTextChanged:"+mLocation.equals(content));
				if (mLocation.equals(content)){
					img_location.setImageResource(R.drawable.sl_ic_location_publish_edit);
				}else{
					img_location.setImageResource(R.drawable.sl_ic_location_publish_normal);
				}
			}
		}
	};
	
	/**
	 * Elapsed-realtime stamp, in ms, of the last code request; the countdown measures from it.
	 */
	long elapsedtime = 0;
	/**
	 * Countdown tick. While less than DELTA has passed it shows the remaining whole seconds and
	 * reposts itself one second later, then it stops and re-enables the button. Example: 70 s
	 * after the request, delta is 70000 and remaining is (300000 - 70000) / 1000 = 230, shown as
	 * "(230s)" before the retry label.
	 */
	Runnable mRefreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			// elapsedRealtime is used instead of wall-clock time, so changing the device clock
			// doesn't shorten or stretch the wait.
			long currentTime = SystemClock.elapsedRealtime();
			
			long delta = currentTime-elapsedtime;
			if (delta < DELTA){
				long remaining = (DELTA-delta)/1000;
				// getString throws once the fragment is detached; catching it lets the tick still
				// repost or finish.
				try{
					mValidateOrRetry.setText("("+remaining+"s)"+getString(R.string.sl_validate_request_code_retry));
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				// The repost from inside run() is what keeps the countdown going; without it the
				// countdown would stop after the first tick.
				mHandler.postDelayed(mRefreshRunnable, 1000);
			}else{
				mHandler.removeCallbacks(mRefreshRunnable);
				mValidateOrRetry.setEnabled(true);
				mValidateOrRetry.setText(R.string.sl_validate_re_request_code);
			}
		}
	};
	
	/**
	 * Handles the request-code reply. The countdown keeps running only when the server returns
	 * status "0". Every other outcome, including a parse error, cancels it and re-enables the
	 * button at once so the user can retry.
	 */
	RequestListener getCodeListener = new RequestHandler() {
		public void onComplete(final RequestEntry requestEntry) {
			
			if (requestEntry == null) {
				SLUtil.showToast("请求失败.");
				return;
			}
			InputStream stream = (InputStream) requestEntry.userData;
			SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:"
					+ stream);
			if (stream != null && requestEntry.statusCode == 0) {
				try {
					String result = SLStreamUtil.getStringFromInputStream(stream);
					SLLog.d(TAG, "result:" + result);
					stream.reset();
					
					// After reset() the stream is read a second time to build the JSON object; the
					// earlier string is only logged.
					JSONObject jsonObject = new JSONObject(SLStreamUtil.getStringFromInputStream(stream));
					String status = jsonObject.optString("status");
					// status is compared as a string, so a missing key gives "" and counts as an
					// error.
					if (!"0".equals(status))
						{
							SLUtil.showToast("出错了:" + jsonObject.optString("errMessage")+""+jsonObject.optString("errDetail"));
							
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
	};
	
	/**
	 * Reads the sub category from the arguments, which may be absent, and sets up the input method
	 * manager and the empty mode map before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mSubCategory = (SLCategory) getArguments().getSerializable(
					"sub_category");

		}
		
		imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// Created once per fragment, so entries survive view recreation and are overwritten by key
		// when the template is applied again.
		slModeArray = new SparseArray<SLMode>();
	}

	/**
	 * Inflates the form and binds the line, title, value and button fields that the mode setup and
	 * validators use later. initContainer leaves the data container hidden until a template is
	 * applied.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.sl_publish, container, false);

		SLLog.d(TAG, "onCreateView");
		initContainer(parent);

		mSlActionBar = (SLActionBar) parent.findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackImage(0, mBackListener);
		mSlActionBar.setTitle("找");
		mLayoutPrompt = parent.findViewById(R.id.lay_prompt);
		mPrompt = (TextView) parent.findViewById(R.id.txt_prompt);

		mLayoutLine1 = (LinearLayout) parent.findViewById(R.id.lay_line1);
		mLayoutLine2 = (LinearLayout) parent.findViewById(R.id.lay_line2);
		mLayoutLine3 = (LinearLayout) parent.findViewById(R.id.lay_line3);
		mLayoutLine4 = (LinearLayout) parent.findViewById(R.id.lay_line4);
		mLayoutLine5 = (LinearLayout) parent.findViewById(R.id.lay_line5);
		mLayoutLine6 = (LinearLayout) parent.findViewById(R.id.lay_line6);
		mLayPhone = (LinearLayout) parent.findViewById(R.id.lay_phone);
		mLayCode = (LinearLayout) parent.findViewById(R.id.lay_code);
		mPublish = (Button) parent.findViewById(R.id.btn_publish);
		lay_line4_radio = (LinearLayout) parent.findViewById(R.id.lay_line4_radio);
		lay_line5_check = (LinearLayout) parent.findViewById(R.id.lay_line5_check);
		
		mTitle2 = (TextView) parent.findViewById(R.id.txt_line2_title);
		mTitle3 = (TextView) parent.findViewById(R.id.txt_line3_title);
		mTitle4 = (TextView) parent.findViewById(R.id.txt_line4_title);
		mTitle5 = (TextView) parent.findViewById(R.id.txt_line5_title);
		mTitle6 = (TextView) parent.findViewById(R.id.txt_line6_title);
		mValue2 = (EditText)parent.findViewById(R.id.et_line2_value);
		mValue3 =  (TextView)parent.findViewById(R.id.txt_line3_value);
		mValue6 = (TextView) parent.findViewById(R.id.et_line6);
		img_location = (ImageView) parent.findViewById(R.id.img_location);
		mPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				
				publish();
			}
		});
		
		mValidateOrRetry = (Button)parent.findViewById(R.id.btn_validate_or_retry);
		
		mPhonenumber = (EditText)parent.findViewById(R.id.txt_phonenumber);
		mCode = (EditText)parent.findViewById(R.id.edit_validate_code);

		mValidateOrRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				getValidateCode();
			}
		});
		
		return parent;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds from cached data only while the data container is not shown, which covers data
		// that arrived while the fragment was not resumed.
		if (mSLData != null && mSLData.mData != null && mDataContainer.getVisibility() != View.VISIBLE) {
			updateView(mSLData.mData);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending countdown ticks so none touches the button after the fragment is gone.
		mHandler.removeCallbacks(mRefreshRunnable);
	}
	
	@Override
	protected void initContainer(View parent) {
		mNoDataContainer = (View) parent.findViewById(R.id.nodata_container);
		mWaitingContainer = (View) parent
				.findViewById(R.id.lay_waiting_container);
		mDataContainer = (View) parent.findViewById(R.id.lay_data_container);
		mNoDataTxt = (TextView) parent.findViewById(R.id.nodata_txt);
		mWaitingTxt = (TextView) parent.findViewById(R.id.txt_loading);
		mDataContainer.setVisibility(View.GONE);
		mWaitingContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onBackClick(View view) {
		getActivity().finish();
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SLLog.d(TAG, "onActivityCreated");
		
		// Without a sub category no template is requested, and the form stays in its loading
		// state.
		if (mSubCategory != null) {

			mSlActionBar.setTitle("找"+mSubCategory.title);
			if (mSLData != null && mSLData.mData != null) {
				updateView(mSLData.mData);
			} else {
				SLServiceClient client = SLServiceClient.getInstance();
				Cityinfor city = GJDataHelper.getCurrentCityInfo(getActivity());
				// Requests the template for this sub category and the current city;
				// mTemplateListener handles the reply.
				client.issueGetNeedsPostTemplate(GJApplication.getContext(), mTemplateListener, mSubCategory.id, city.cityId);
			}
		}
		
		SLUser user = SLDataCore.getSLUser();
		SLLog.d(TAG, "user:"+user);
		if (user != null){
			mSlUser = user;
			// A stored user with both a login id and an isPhone value skips phone verification.
			// Hiding the rows also makes validateMode skip validatePhone, because it checks
			// mLayPhone's visibility.
			if (!TextUtils.isEmpty(user.loginId)&&!TextUtils.isEmpty(user.isPhone)){
				mLayPhone.setVisibility(View.GONE);	
				mLayCode.setVisibility(View.GONE);
			}
		}
	}
	
	private void showDateTimerPicker(View view, SLMode mode) {
        if (mDateTimeDialog == null) {
        	mDateTimeDialog = new SLDateTimeDialog(getActivity(), true);
        }
        mDateTimeDialog.setDateTimerPickListener(dateTimerPickListener);
        mDateTimeDialog.show();
    }
	
	/**
	 * Scans a line two levels deep, through its direct children and the children of its row
	 * layouts, for checked buttons. It appends each checked tag's value and a comma to sb, and
	 * returns the tag of the last checked button found, or null if none is checked. Example:
	 * checked values "a" and "c" leave sb as "a,c," and return c's tag.
	 */
	private SLModeReferData getReferData(ViewGroup couple, StringBuilder sb){
		
		SLModeReferData data = null;
		int levelFirst = couple.getChildCount();
		
		for (int i = 0; i < levelFirst; i++){
			View viewLevel = couple.getChildAt(i);
			
			if (viewLevel instanceof CompoundButton){
				CompoundButton checkbox = (CompoundButton) viewLevel;
				boolean check = checkbox.isChecked();
				if (check){
					// Tags were set to their SLModeReferData when the buttons were built in
					// updateView or updateCheckView.
					data = (SLModeReferData)((RadioButton)viewLevel).getTag();
					sb.append(data.value).append(",");
					SLLog.d(TAG, "first level:"+data);
				}
			}else if (viewLevel instanceof ViewGroup){
				
				ViewGroup layoutLevel1 = (ViewGroup) viewLevel;
				int levelSecond = layoutLevel1.getChildCount();
				for (int j = 0; j < levelSecond; j++){
					
					View viewSecond = layoutLevel1.getChildAt(j);
					
					if (viewSecond instanceof CompoundButton){
						CompoundButton checkbox = (CompoundButton) viewSecond;
						boolean check = checkbox.isChecked();
						if (check){
							data = (SLModeReferData) ((CompoundButton) viewSecond).getTag();
							sb.append(data.value).append(",");
							SLLog.d(TAG, "second level:"+data);
						}
					}
				}
			}
		}
		return data;
	}

	/**
	 * Applies a template. A null mode list shows the no-data container. Otherwise the prompt bar
	 * shows only for non-empty prompt text, the data container is shown, and each mode switches on
	 * the line matching its code. Codes other than "1" to "6" are ignored.
	 */
	private void updateView(SLModeData data) {
		if (data.modeList == null) {
			showNoDataContainer("连接失败.");
		} else {
			
			if (!TextUtils.isEmpty(data.prompt)){
				mLayoutPrompt.setVisibility(View.VISIBLE);
				mPrompt.setText(data.prompt);
			}else{
				mLayoutPrompt.setVisibility(View.GONE);	
			}
			
			ArrayList<SLMode> slModes = data.modeList;
			showDataContainer();

			for (final SLMode mode : slModes) {

				SLLog.d(TAG, "updateView:"+mode);
				if ("1".equals(mode.mode)){
					
					// Registering the mode here is what makes validateMode check this line on
					// publish.
					slModeArray.put(1, mode);
					
					mLayoutLine1.setVisibility(View.VISIBLE);
					
					Display display = getActivity().getWindowManager()
							.getDefaultDisplay();
					DisplayMetrics outMetrics = new DisplayMetrics();
					display.getMetrics(outMetrics);
					// Two radios per row share the screen width minus the side margins: 1080 px
					// wide with a 40 px margin gives (1080 - 40) / 2 = 520 px each.
					int radioWidth = (outMetrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.sl_publish_line1_width_margin_left_right))/2;
					updateView(mode, mLayoutLine1, 2, R.layout.sl_radio, radioWidth);
				}else
                if ("2".equals(mode.mode)){
                	setupMode2(mode);
				}else if ("3".equals(mode.mode)){
					
					slModeArray.put(3, mode);
					
					mLayoutLine3.setVisibility(View.VISIBLE);
					mTitle3.setText(mode.title);
					mValue3.setHint(mode.txtHint);
					
					mValue3.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							showDateTimerPicker(v, mode);
						}});
				} else if ("4".equals(mode.mode)){
					
					slModeArray.put(4, mode);
					mLayoutLine4.setVisibility(View.VISIBLE);
					mTitle4.setText(mode.title);
					updateView(mode, lay_line4_radio, 2, R.layout.sl_radio, LinearLayout.LayoutParams.WRAP_CONTENT);
				} else if ("5".equals(mode.mode)){	
					
					slModeArray.put(5, mode);
					mLayoutLine5.setVisibility(View.VISIBLE);
					mTitle5.setText(mode.title);
					Display display = getActivity().getWindowManager()
							.getDefaultDisplay();
					DisplayMetrics outMetrics = new DisplayMetrics();
					display.getMetrics(outMetrics);
					// Three checkboxes per row. Each cell is a third of the usable width minus its
					// own left and right margins: (1080 - 40) / 3 - 2 × 10 = 346 - 20 = 326 px,
					// with integer division.
					int checkWidth = (outMetrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.sl_publish_line1_width_margin_left_right))/3 - getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right)*2;
					updateCheckView(mode, lay_line5_check, 3, R.layout.sl_publish_checkbox, checkWidth);
				} else if ("6".equals(mode.mode)){
					
					slModeArray.put(6, mode);
					mLayoutLine6.setVisibility(View.VISIBLE);
					mTitle6.setText(mode.title);
					mValue6.setHint(mode.txtHint);
				}
			}
		}
	}
	
	/**
	 * Sets up the location line. It registers the mode and attaches the icon watcher before any
	 * text is set, so the first fill updates the icon. It then either fills the field from the
	 * cached fix or asks for a new one.
	 */
	private void setupMode2(SLMode mode){
		
		slModeArray.put(2, mode);
		
		mLayoutLine2.setVisibility(View.VISIBLE);
		mTitle2.setText(mode.title);
		mValue2.setHint(mode.txtHint);
		
		 mValue2.addTextChangedListener(mLocationWatcher);
		 SLDataCore datacore = SLDataCore.getInstance();
		 SLLocationInfo location = datacore.getLocationInfo();
		 if (location !=null){
			 mLocation = location.getLocation();
			 mLocationInfo = location;
		 }
		 // A timestamp of zero or less counts as no fix yet, so a location request is made and
		 // onLocation fills the field later; otherwise the cached address is written at once.
		 if (datacore.getGpsTimestamp()<=0){
			 SLLog.d(TAG, "requestlocation:"+location);
			 SLLocManager.getInstance().requestLocation(mLocationListener);
		 }else{
			 mValue2.setText(mLocation);
		 }
		
		 // The icon acts as a toggle. With no fix it asks for one again and opens the keyboard on
		 // the field. When the text equals the fix it switches to editing. When the text differs
		 // from the fix it restores the fixed address.
		 img_location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					
					String content = mValue2.getText().toString();
					
					Log.d("TAG", "[onClick]"+content+" location:"+mLocation);
					
					if (TextUtils.isEmpty(mLocation)){
						
						img_location.setImageResource(R.drawable.sl_ic_location_publish_normal);
						
						SLLocManager.getInstance().requestLocation(mLocationListener);
						mValue2.requestFocus();
						if (TextUtils.isEmpty(content)){
							try{
							imm.showSoftInput(mValue2, 0);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try{
								// Moving the cursor to the end makes typing append to the current
								// text.
								mValue2.setSelection(content.length());
								imm.showSoftInput(mValue2, 0);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
				}else{
					
					SLLog.d(TAG, "click equal:"+mLocation.equals(content));
					
					if (mLocation.equals(content)){
						img_location.setImageResource(R.drawable.sl_ic_location_publish_edit);
						try{
							mValue2.requestFocus();
							mValue2.setSelection(content.length());
							imm.showSoftInput(mValue2, 0);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						
						// Puts the fixed address back in place of whatever was typed.
						mValue2.setText(mLocation);
						img_location.setImageResource(R.drawable.sl_ic_location_publish_normal);
					}
						
				}
			}
		});
	}

	/**
	 * Rebuilds a choice line from the mode's refer data. It clears the layout, starts a new
	 * horizontal row every column items, and adds one inflated button per item, tagged with its
	 * data. With column 2 and five items the rows hold items 0-1, 2-3 and 4. A null or empty list
	 * leaves the layout untouched.
	 */
	private void updateView(final SLMode mode, ViewGroup layout, int column, int image, int width) {
		ArrayList<SLModeReferData> referDatas = mode.mReferDataList;
		if (referDatas != null && referDatas.size() > 0) {
			LinearLayout layoutLevel1 = null;
			 CheckChangeAdapter adapter = null;
			layout.removeAllViews();
			for (int i = 0; i < referDatas.size(); i++) {
				SLModeReferData radioData = referDatas.get(i);
				if (i % column == 0) {
					layoutLevel1 = new LinearLayout(getActivity());
					layoutLevel1.setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(layoutLevel1);
				}
				
				// The layout resource must inflate to a CompoundButton, or the cast fails.
				CompoundButton cb = (CompoundButton) LayoutInflater.from(getActivity()).inflate(image, null);
				
				cb.setTag(radioData);
				cb.setText(radioData.text);
				layoutLevel1.addView(cb, new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				if (cb instanceof RadioButton){
					
					// One adapter per line, shared by all its radio buttons, so a check clears the
					// others across every row. Checkbox layouts get no adapter and allow many
					// selections.
					if (adapter == null){
						adapter = new CheckChangeAdapter(mode, layout);
					}
					
					cb.setOnCheckedChangeListener(adapter);
				}
			}
		}
	}
	
	/**
	 * Builds rows the same way as the overload above, but with top and bottom margins on rows and
	 * on every cell, and left and right margins on cells. The width passed in has already had
	 * those side margins subtracted.
	 */
	private void updateCheckView(final SLMode mode, ViewGroup layout, int column, int image, int width) {
		ArrayList<SLModeReferData> referDatas = mode.mReferDataList;
		if (referDatas != null && referDatas.size() > 0) {
			LinearLayout layoutLevel1 = null;
			CheckChangeAdapter adapter = null;
			layout.removeAllViews();
			for (int i = 0; i < referDatas.size(); i++) {
				SLModeReferData radioData = referDatas.get(i);
				if (i % column == 0) {
					layoutLevel1 = new LinearLayout(getActivity());
					layoutLevel1.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
					lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
					layout.addView(layoutLevel1, lp);
				}
				
				CompoundButton cb = (CompoundButton) LayoutInflater.from(getActivity()).inflate(image, null);
				
				cb.setTag(radioData);
				cb.setText(radioData.text);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
				lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
				lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
				lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
				layoutLevel1.addView(cb, lp);
				if (cb instanceof RadioButton){
					
					if (adapter == null){
						adapter = new CheckChangeAdapter(mode, layout);
					}
					
					cb.setOnCheckedChangeListener(adapter);
				}
			}
		}
	}

	/**
	 * Countdown length: 5 × 60 × 1000 = 300000 ms, five minutes.
	 */
	private static final long DELTA = 5*60*1000;
	@Override
	public void onLocation(SLLocationInfo info) {
		super.onLocation(info);
		
		if (isResumed() && info !=null){
			mLocation = info.getLocation();
			mLocationInfo = info;
			if (!TextUtils.isEmpty(mLocation) && TextUtils.isEmpty(mValue2.getText())){
				mValue2.setText(mLocation);
			}
		}
	}
	
	/**
	 * Removing first keeps a single chain of ticks even if this runs again; the first tick comes
	 * one second later.
	 */
	private void updateButtonState(){
		mHandler.removeCallbacks(mRefreshRunnable);
		mHandler.postDelayed(mRefreshRunnable, 1000);
	}
	
	/**
	 * Requests a code only for an 11-digit number that starts with 1 followed by 3, 4, 5 or 8.
	 * elapsedtime is stamped after the request is issued, and then the countdown starts. Empty or
	 * malformed input only shows a toast.
	 */
	private void getValidateCode(){
		
		String phone = mPhonenumber.getEditableText().toString();
		
		if (!TextUtils.isEmpty(phone)){
			if (phone.matches("^1[3458]\\d{9}$")){
				// The button stays disabled until the countdown ends, the request fails or the
				// server reports a non-zero status.
				mValidateOrRetry.setEnabled(false);
				SLServiceClient client = SLServiceClient.getInstance();
				client.issueGetAuthCodeOrBind(GJApplication.getContext(), getCodeListener, "GetCode", "2", "", phone, null);
				elapsedtime = SystemClock.elapsedRealtime();
				updateButtonState();
			}else{
				SLUtil.showToast("请输入正确的手机号");
			}
		}else{
			SLUtil.showToast("请输入正确的手机号");
		}
	}
	
	/**
	 * Checks, in order, that the phone is present, that it matches the same pattern as
	 * getValidateCode, and that the code is present. The first failure shows its toast and returns
	 * false.
	 */
	private boolean validatePhone(){
		
		String phone = mPhonenumber.getEditableText().toString();
		String code = mCode.getEditableText().toString();
		boolean res = false;
		if (TextUtils.isEmpty(phone)){
			SLUtil.showToast("手机不能为空");
		}else if (!phone.matches("^1[3458]\\d{9}$")){
			SLUtil.showToast("手机格式不正确");
		}else if (TextUtils.isEmpty(code)){
			SLUtil.showToast("验证不能为空");
		}else{
			res = true;
		}
		return res;
	}
	
	/**
	 * Handles the publish reply. The progress dialog is dismissed first, before any early return.
	 * On status 0 the body is parsed; a returned user with a login id and name is saved with the
	 * SessionId and Token response headers, and then errorCode decides between an error toast and
	 * success.
	 */
	RequestListener mPublishListener = new RequestHandler() {
		public void onComplete(final RequestEntry requestEntry) {
			
			if (getActivity() != null){
				((SLActivity) getActivity()).dismissProgressDialog();
				isResumed();
			}
			
			if (requestEntry == null) {
				SLUtil.showToast("请求失败.");
				return;
			}
			InputStream stream = (InputStream) requestEntry.userData;
			SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:"
					+ stream);
			if (stream != null && requestEntry.statusCode == 0) {
				try {
					String result = SLStreamUtil.getStringFromInputStream(stream);
					SLLog.d(TAG, "result:" + result);
					stream.reset();
					SLData<SLUser> slData = SLJsonParser.parsePublish(stream);
					SLLog.d(TAG, "sldata:" + slData);
					if (slData !=null){
						try {
							if (slData.mData != null && !TextUtils.isEmpty(slData.mData.loginId) && !TextUtils.isEmpty(slData.mData.loginName)){
								// If either header is missing, control lands in the catch below
								// and the user is not saved, but the result is still reported.
								String sessionid = requestEntry.response.getLastHeader("SessionId").getValue();
								String token = requestEntry.response.getLastHeader("Token").getValue();
								slData.mData.sessionId = sessionid;
								slData.mData.token = token;
								SLDataCore.saveSLUser(slData.mData);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						if (slData.errorCode != 0){
							SLUtil.showToast("发布出错了:"+slData.errorDetail);
							// Codes -7 and -100 reveal the phone and code rows, so the next
							// publish must pass validatePhone.
							if (slData.errorCode == -7 ||slData.errorCode == -100 ){
								
								showLoginEdit();
							}
						}else{
							SLUtil.showToast("发布成功了.");
							// Success opens the home screen on tab 3 and closes this activity.
							SLNavigation.startHomeTab(getActivity(), 3, null);
							getActivity().finish();
						}
					}else{
						SLUtil.showToast("发布出错:");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					SLUtil.showToast("发布出错:");
				}

			} else if (requestEntry.statusCode == -2
					|| requestEntry.statusCode == -3) {
				SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				
				SLUtil.showToast("发布失败,请检查网络");
			} else {
				SLLog.d(TAG, "requestEntry.else");
				SLUtil.showToast("发布失败,请检查网络");
			}
		}
		
		private void showLoginEdit(){
			
			mLayPhone.setVisibility(View.VISIBLE);	
			mLayCode.setVisibility(View.VISIBLE);
			
		}
	};
	
	

	/**
	 * Collects parameters through validateMode. Only if every line passes does it show a progress
	 * dialog and send them; a failing line has already shown its own toast.
	 */
	private void publish() {
		Map<String, String> params = new HashMap<String, String>();
		
		boolean result = validateMode(params);
		if (result){
			
			SLLog.d(TAG, "validate:"+params);
			
			((SLActivity) getActivity()).showProgressDialog("正在发布...", false);
			SLServiceClient client = SLServiceClient.getInstance();
			client.issueCreateNeedsPost(GJApplication.getContext(), mPublishListener, params);
		}
		
	}
	
	/**
	 * Fills params with the login id (when a user is stored), the city id, the category id, the
	 * phone pair when its rows are visible, and latlng when a fix exists. It then runs each
	 * registered line's validator in key order and returns false at the first failure. With no
	 * registered modes it returns true.
	 */
	private boolean validateMode(Map<String, String> params){
		boolean result = true;
		
		if (mSlUser != null){
			params.put("loginId", mSlUser.loginId);
		}
		Cityinfor cityInfo = GJDataHelper.getCurrentCityInfo(getActivity());
		params.put("cityId", cityInfo.cityId);
		params.put("livesCategoryId", mSubCategory.id);
		if (mLayPhone.getVisibility() == View.VISIBLE){
			boolean res = validatePhone();
			if (res){
				// The phone pair goes in only after validatePhone passes; otherwise publishing
				// stops here, before any line is checked.
				params.put("phone", mPhonenumber.getText().toString());
				params.put("code", mCode.getText().toString());
			}else{
				return false;
			}
		}
		
		if (mLocationInfo !=null){
			// latlng is the latitude and then the longitude, joined by a comma, for example
			// "31.2,121.5".
			params.put("latlng", new StringBuilder(String.valueOf(mLocationInfo.getLatitude())).append(",")
					.append(mLocationInfo.getLongitude()).toString());
		}
		
		int modeCount = 0;
		if (slModeArray !=null){
			modeCount = slModeArray.size();
		}
		if (modeCount > 0){
			for (int i = 0; i < modeCount; i++){
				int keyValue = slModeArray.keyAt(i);
				SLMode mode = slModeArray.get(keyValue);
				
				switch (keyValue) {
				case 1:
					result = validateLine1(mode, params);
					if (!result){
						return result;
					}
					break;
				case 2:
					// The text validators return null only on failure, so comparing with null
					// turns their result into pass or fail.
					result = (validateLine2(mode, params) !=null);
					if (!result){
						return result;
					}
					break;
				case 3:
					result = (validateLine3(mode, params) !=null);
					if (!result){
						return result;
					}
					break;
				case 4:
					result = validateLine4(mode, params);
					if (!result){
						return result;
					}
					break;
				case 5:
					result = validateLine5(mode, params);
					if (!result){
						return result;
					}
					break;
				case 6:
					result = (validateLine6(mode, params) !=null);
					if (!result){
						return result;
					}
					break;

				default:
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Passes when a radio is checked or the line is optional. A required line with nothing checked
	 * shows the template's errMsg if it has one, otherwise a default prompt with the mode title.
	 */
	private boolean validateLine1(SLMode mode, Map<String, String> params) {
		boolean result = false;
		StringBuilder sb  = new StringBuilder();
		SLLog.d(TAG, "validateLine1 mode:"+mode);
		SLModeReferData radioData = getReferData(mLayoutLine1, sb);
		if (radioData == null && mode.required){
			if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)){
				SLUtil.showToast(mode.mValidateRule.errMsg);
			}else{
				SLUtil.showToast("您需要选择一个"+mode.title);
			}
		}else{
			result = true;
			// optional line with nothing selected adds no value
			if (radioData != null){
				params.put(mode.fieldName, radioData.value);
			}
		}
		return result;
	}
	
	private boolean validateLine4(SLMode mode, Map<String, String> params) {
		boolean result = false;
		StringBuilder sb  = new StringBuilder();
		SLModeReferData radioData = getReferData(lay_line4_radio, sb);
		SLLog.d(TAG, "validateLine4 mode:"+mode);
		if (radioData == null && mode.required){
			if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)){
				SLUtil.showToast(mode.mValidateRule.errMsg);
			}else{
				SLUtil.showToast("您需要选择一个"+mode.title);
			}
		}else{
			result = true;
			// optional line with nothing selected adds no value
			if (radioData != null){
				params.put(mode.fieldName, radioData.value);
			}
		}
		return result;
	}
	
	/**
	 * Multi-choice line. It passes or fails only on whether any box is checked. The value sent is
	 * every checked value joined by commas with the trailing comma cut, so "a,b," becomes "a,b".
	 * An optional line with nothing checked adds no parameter.
	 */
	private boolean validateLine5(SLMode mode, Map<String, String> params) {
		boolean result = false;
		StringBuilder sb  = new StringBuilder();
		SLModeReferData radioData = getReferData(lay_line5_check, sb);
		SLLog.d(TAG, "validateLine5 sb:"+sb+" mode:"+mode);
		if (radioData == null && mode.required){
			if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)){
				SLUtil.showToast(mode.mValidateRule.errMsg);
			}else{
				SLUtil.showToast("您需要选择一个"+mode.title);
			}
		}else{
			result = true;
			
			String value = sb.toString();
			if (!TextUtils.isEmpty(value) &&value.endsWith(",")){
				sb.setLength(sb.length()-1);
				params.put(mode.fieldName, sb.toString());
			}
			
		}
		return result;
	}

	/**
	 * Returns the field text, or null on failure. An optional empty field passes and sends an
	 * empty string under the field name, since "" is not null.
	 */
	private String validateLine2(SLMode mode, Map<String, String> params) {
		String value = null;
		String mCurrentValue = mValue2.getText().toString();
		SLLog.d(TAG, "validateLine2:"+mCurrentValue+" mode:"+mode);
		if (TextUtils.isEmpty(mCurrentValue) && mode.required){
			if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)){
				SLUtil.showToast(mode.mValidateRule.errMsg);
			}else{
				SLUtil.showToast("您需要选择一个"+mode.title);
			}
		}else{
			value = mCurrentValue;
			params.put(mode.fieldName, mCurrentValue);
		}
		return value;
	}

	/**
	 * Same rule as validateLine2, reading the date text that the picker dialog set.
	 */
	private String validateLine3(SLMode mode, Map<String, String> params) {
		String value = null;
		String mCurrentValue = mValue3.getText().toString();
		SLLog.d(TAG, "validateLine3:"+mCurrentValue+" mode;"+mode);
		if (TextUtils.isEmpty(mCurrentValue) && mode.required){
			if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)){
				SLUtil.showToast(mode.mValidateRule.errMsg);
			}else{
				SLUtil.showToast("您需要选择一个"+mode.title);
			}
		}else{
			value = mCurrentValue;
			params.put(mode.fieldName, mCurrentValue);
		}
		return value;
	}

	private String validateLine6(SLMode mode, Map<String, String> params) {
		String value = null;
		String mCurrentValue = mValue6.getText().toString();
		SLLog.d(TAG, "validateLine6:"+mCurrentValue+" mode:"+mode);
		if (TextUtils.isEmpty(mCurrentValue) && mode.required){
			if (mode.mValidateRule != null && !TextUtils.isEmpty(mode.mValidateRule.errMsg)){
				SLUtil.showToast(mode.mValidateRule.errMsg);
			}else{
				SLUtil.showToast("您需要选择一个"+mode.title);
			}
		}else{
			value = mCurrentValue;
			params.put(mode.fieldName, mCurrentValue);
		}
		return value;
	}
	
	/**
	 * Single-choice listener for one line. When a button becomes checked, it unchecks every
	 * RadioButton in the rows of its parent and then rechecks the tapped one, so only one stays
	 * selected across rows.
	 */
	class CheckChangeAdapter implements CompoundButton.OnCheckedChangeListener{
		
		SLMode slMode;
		ViewGroup parent;
		
		CheckChangeAdapter(SLMode mode, ViewGroup group){
			slMode = mode;
			parent = group;
		}

		@Override
		public void onCheckedChanged(CompoundButton btn, boolean checked) {
			SLLog.d(TAG, "isChecked:" + checked);
			if (checked) {
                int count = parent.getChildCount();

                RadioButton radioButton = null;

                for (int i = 0; i < count; i++) {
                    // Children of parent are the row layouts added by updateView or
                    // updateCheckView, so the cast holds.
                    ViewGroup layout = (ViewGroup) parent.getChildAt(i);
                    int txtCount = layout.getChildCount();
                    for (int j = 0; j < txtCount; j++) {
                        View childView = layout.getChildAt(j);
                        if (childView instanceof RadioButton) {
                            if (btn == childView) {
                                radioButton = (RadioButton) childView;
                            }
                            ((RadioButton) childView).setChecked(false);
                        }
                    }
                }

                if(radioButton !=null){
                    radioButton.setChecked(true);
                }
			}
		}
	}
}
