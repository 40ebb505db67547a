/*
 * Lets a user bind a phone number by entering it, requesting a verification code and then
 * confirming that code with the server. The phone field is checked live against an 11-digit mobile
 * pattern, and the code field shows a clear button while it holds text. Requesting a code records
 * the start time and runs a one-second countdown through mHandler and mRefreshRunnable. The
 * countdown keeps the request button disabled for five minutes, and getCodeListener cancels it
 * when the request fails. Confirming sends the phone and code to issueBind; bindListener then
 * parses the user, attaches the SessionId and Token headers, saves it and finishes with RESULT_OK.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.common.GJActivity;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;

import java.io.InputStream;

import org.json.JSONObject;

public class SLValidateFragment extends AbstractBaseFragment {
	public static final String TAG = "SLValidateFragment";
	/**
	 * Cool-down window in milliseconds. 300000 ms is five minutes before a new code can be
	 * requested.
	 */
	private static final long DELTA = 300000;
	/**
	 * elapsedRealtime() at the last code request. The countdown measures from it, so wall-clock
	 * changes do not affect it.
	 */
	long elapsedtime = 0;
	int isValidating = 0;
	Button mValidate;
	EditText mCode;
	EditText mPhonenumber;
	ImageView mCodeClear;
	TextView mPhoneErrorMsg;
	TextView mCodeErrorMsg;
	String title;
	Button mValidateOrRetry;
	/**
	 * Schedules the countdown ticks of mRefreshRunnable.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;

		};
	};

	private TextWatcher mPhoneWatcher = new TextWatcher() {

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
			String phone = s.toString();
			// Emptying the field leaves the error label as it was, because only non-empty text is
			// checked.
			if (!TextUtils.isEmpty(phone)) {
				// The pattern needs exactly 11 digits: a 1, then 3, 4, 5 or 8, then nine more
				// digits. For example, 13800000000 passes, while 12000000000 and any 10-digit
				// number fail.
				if (!phone.matches("^1[3458]\\d{9}$")) {
					mPhoneErrorMsg.setVisibility(View.VISIBLE);
				} else {
					mPhoneErrorMsg.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	private TextWatcher mCodeWatcher = new TextWatcher() {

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
			String code = s.toString();
			if (TextUtils.isEmpty(code)) {
				mCodeClear.setVisibility(View.GONE);
			} else {
				mCodeClear.setVisibility(View.VISIBLE);
			}
		}
	};

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_validate_or_retry) { // 获取验证码
				getValidateCode();
			} else if (id == R.id.btn_validate_confirm) { // 确认
				validate();
			} else if (id == R.id.img_validate_clear) { // 清除验证码
				// Clearing the text fires mCodeWatcher, which hides the clear button again.
				mCode.setText(null);
			}
		}
	};
	Runnable mRefreshRunnable = new Runnable() {
		public void run() {
			// Each tick recomputes the time since the request rather than decrementing a stored
			// count, so late ticks still show the right remaining time.
			long deltatime = SystemClock.elapsedRealtime() - elapsedtime;
			if (deltatime < DELTA) {
				// Whole seconds left, rounded down. After 1500 ms, (300000 - 1500) / 1000 = 298.
				long seconds = (DELTA - deltatime) / 1000;
				mValidateOrRetry.setEnabled(false);
				mValidateOrRetry.setText("(" + seconds + "s)"
						+ getString(R.string.validate_request_code_retry));
				// The runnable re-posts itself every second until the window ends.
				mHandler.postDelayed(mRefreshRunnable, 1000);
			} else {
				// The window is over, so the ticks stop and the button becomes a re-request button
				// again.
				mHandler.removeCallbacks(mRefreshRunnable);
				mValidateOrRetry.setEnabled(true);
				mValidateOrRetry
						.setText(R.string.validate_re_request_code);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so title, elapsedtime and the
		// listeners survive while the views are rebuilt.
		setRetainInstance(true);
		Bundle arguments = getArguments();
		if (arguments != null) {
			title = arguments.getString("title");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DLog.d(TAG, "onCreateView:" + savedInstanceState);
		View contentView = inflater.inflate(
				R.layout.sl_validate_phone, container, false);
		mSlActionBar = (SLActionBar) contentView.findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackImage(0, mBackListener);
		if(!TextUtils.isEmpty(title)){
			mSlActionBar.setTitle(title);
		}
		mValidateOrRetry = (Button) contentView
				.findViewById(R.id.btn_validate_or_retry);
		mPhonenumber = (EditText) contentView
				.findViewById(R.id.edit_validate_phonenumber);
		mPhoneErrorMsg = (TextView) contentView
				.findViewById(R.id.txt_validate_phone_msg);
		mCodeClear = (ImageView) contentView
				.findViewById(R.id.img_validate_clear);
		mCode = (EditText) contentView.findViewById(R.id.edit_validate_code);
		mCodeErrorMsg = (TextView) contentView
				.findViewById(R.id.txt_validate_code_msg);
		mValidate = (Button) contentView.findViewById(R.id.btn_validate_confirm);
		return contentView;
	}

	@Override
	protected void onBackClick(View view) {
		getActivity().finish();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DLog.d(TAG, "onActivityCreated:" + savedInstanceState);
		// Listeners are attached here because the views only exist after onCreateView.
		mPhonenumber.addTextChangedListener(mPhoneWatcher);
		mCode.addTextChangedListener(mCodeWatcher);
		mValidateOrRetry.setOnClickListener(mClickListener);
		mValidate.setOnClickListener(mClickListener);
		mCodeClear.setOnClickListener(mClickListener);
		// A saved "title" entry, if present, overrides the argument title applied in onCreateView.
		if (savedInstanceState != null) {
			String savedTitle = savedInstanceState.getString("title");
			DLog.d(TAG, "title:" + savedTitle);
			if (!TextUtils.isEmpty(savedTitle)) {
				mSlActionBar.setTitle(savedTitle);
			}
		}
	}

	/**
	 * Removing pending ticks first keeps at most one countdown running, so repeated requests do
	 * not stack ticks. The first tick runs one second later.
	 */
	private void updateButtonState() {
		mHandler.removeCallbacks(mRefreshRunnable);
		mHandler.postDelayed(mRefreshRunnable, 1000);
	}

	/**
	 * 获取验证码
	 */
	private void getValidateCode() {
		String phone = mPhonenumber.getEditableText().toString();
		if (TextUtils.isEmpty(phone)) {
			GUtil.showToast("请输入正确的手机号");
			return;
		}
		if (phone.matches("^1[3458]\\d{9}$")) {
			// Disabled before the request is sent, so the button cannot be tapped twice while the
			// countdown starts.
			mValidateOrRetry.setEnabled(false);
			SLServiceClient.getInstance().issueGetAuthCodeOrBind(GJApplication.getContext(), getCodeListener, "GetCode", "2", "", phone, null);
			// Start time for mRefreshRunnable, taken right after the request is issued.
			elapsedtime = SystemClock.elapsedRealtime();
			updateButtonState();
		} else {
			GUtil.showToast("请输入正确的手机号");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the runnable cannot touch views after the fragment is destroyed.
		mHandler.removeCallbacks(mRefreshRunnable);
	}

	/**
	 * 验证
	 */
	private void validate() {
		String phone = mPhonenumber.getEditableText().toString();
		String code = mCode.getEditableText().toString();
		// Checks run in order: empty phone, then phone format, then empty code. Only the
		// empty-code case shows the code error label.
		if (TextUtils.isEmpty(phone)) {
			GUtil.showToast("手机不能为空");
			return;
		}
		if (!phone.matches("^1[3458]\\d{9}$")) {
			GUtil.showToast("手机格式不正确");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			GUtil.showToast("验证不能为空");
			mCodeErrorMsg.setVisibility(View.VISIBLE);
			return;
		}
		FragmentActivity activity = getActivity();
		// The bind request is sent only when the host is a GJActivity, which shows the progress
		// dialog; with any other host the tap does nothing.
		if (activity instanceof GJActivity) {
			((GJActivity) activity).showProgressDialog("正在验证...", false);
			SLServiceClient.getInstance().issueBind(GJApplication.getContext(), bindListener, phone, code, "1");
		}
	}

	/**
	 * Success needs no action, so the countdown keeps running. A non-zero statusCode, a missing
	 * stream, a status other than "0" or a parse error stops the countdown and re-enables the
	 * button. A null entry only shows a toast.
	 */
	RequestListener getCodeListener = new RequestHandler() {

		public void onComplete(RequestEntry requestEntry) {
			if (requestEntry == null) {
				GUtil.showToast("请求失败.");
				return;
			}
			InputStream stream = (InputStream) requestEntry.userData;
			DLog.d(TAG, "onComplete." + requestEntry.statusCode
					+ " stream:" + stream);

			int statusCode = requestEntry.statusCode;
			if (stream != null && statusCode == 0) {
				try {
					// {"status":0,"errMessage":"","errDetail":""}
					DLog.d(TAG,
							"result:"
									+ StreamUtil.getStringFromInputStream(stream));
					// The logging call reads the stream to its end, so it is reset before being
					// read again for parsing.
					stream.reset();
					JSONObject jsonObject = new JSONObject(
							StreamUtil.getStringFromInputStream(stream));
					String status = jsonObject.optString("status");
					// optString turns a numeric status into text, so both 0 and "0" in the JSON
					// count as success.
					if (!"0".equals(status)) {
						GUtil.showToast("出错了:"
								+ jsonObject.optString("errMessage")
								+ jsonObject.optString("errDetail"));
						mHandler.removeCallbacks(mRefreshRunnable);
						mValidateOrRetry.setEnabled(true);
						mValidateOrRetry
								.setText(R.string.validate_re_request_code);
					}
				} catch (Exception e) {
					e.printStackTrace();
					GUtil.showToast("请求失败.");
					mHandler.removeCallbacks(mRefreshRunnable);
					mValidateOrRetry.setEnabled(true);
					mValidateOrRetry
							.setText(R.string.validate_re_request_code);
				}
			} else {
				DLog.d(TAG, "requestEntry.else"
						+ requestEntry.statusCode + " error:"
						+ requestEntry.statusMessage);
				GUtil.showToast("请求失败.");
				mHandler.removeCallbacks(mRefreshRunnable);
				mValidateOrRetry.setEnabled(true);
				mValidateOrRetry
						.setText(R.string.validate_re_request_code);
			}

		}
	};
	RequestListener bindListener = new RequestHandler() {

		public void onComplete(RequestEntry requestEntry) {
			// The dialog is dismissed first, so it closes on every outcome, including a null
			// entry.
			if (getActivity() != null) {
				((GJActivity) getActivity()).dismissProgressDialog();
			}
			if (requestEntry == null) {
				GUtil.showToast("请求失败.");
				return;
			}
			InputStream stream = (InputStream) requestEntry.userData;
			DLog.d(TAG, "onComplete." + requestEntry.statusCode
					+ " stream:" + stream);

			int statusCode = requestEntry.statusCode;
			if (stream != null && statusCode == 0) {
				try {
					DLog.d(TAG,
							"result:"
									+ StreamUtil.getStringFromInputStream(stream));
					stream.reset();
					SLData data = GJJsonParser.parseUser(stream);
					SLUser user = (SLUser) data.mData;
					// The bind counts as successful only when the parsed user has both a loginId
					// and a loginName.
					if (user != null && !TextUtils.isEmpty(user.loginId) && !TextUtils.isEmpty(user.loginName)) {
						// The session values come from the response headers, not the body, and are
						// stored on the user before it is saved.
						String sessionId = requestEntry.response
								.getLastHeader("SessionId").getValue();
						String token = requestEntry.response
								.getLastHeader("Token").getValue();
						user.sessionId = sessionId;
						user.token = token;
						SLDataCore.saveSLUser(user);
						// RESULT_OK tells the calling activity that the phone was bound.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						GUtil.showToast("绑定出错:" + data.errorDetail); 
					}
				} catch (Exception e) {
					e.printStackTrace();
					GUtil.showToast("绑定失败.");
				}
			} else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
				DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				GUtil.showToast("绑定失败,请确定网络是否正常.");
			} else {
				DLog.d(TAG, "requestEntry.else");
				GUtil.showToast("绑定,网络连接超时");
			}

		}
	};

}
