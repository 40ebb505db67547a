/*
 * Verifies a phone number by SMS code and binds it to the user's account. The user types a phone
 * number, asks for a code, then types the code and confirms. Requesting a code starts a countdown
 * on the request button, driven by mHandler re-posting mRefreshRunnable every second. Confirming
 * sends the phone and code to the bind service. On success, bindListener stores the returned user,
 * with the session and token headers added, through SLDataCore and finishes the activity with
 * RESULT_OK.
 */
package com.oblalor.android.jujiabibei.fragment;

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
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLActivity;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class SLValidateFragment extends SLAbstractBaseFragment {
	
	public static final String TAG = "SLValidateFragment";

	Button mValidateOrRetry;
	EditText mPhonenumber;
	TextView mPhoneErrorMsg;
	
	EditText mCode;
	ImageView mCodeClear;
	TextView mCodeErrorMsg;

	/**
	 * 确认验证按钮
	 */
	Button mValidate;

	/**
	 * Boot-relative time in milliseconds at which the last code request was sent; the countdown
	 * measures against it.
	 */
	long elapsedtime=0;
	/**
	 * Cooldown before another code may be requested: 300000 ms, which is 300 seconds.
	 */
	private static final long DELTA=300000;
	
	int isValidating=0;
	
	String title;
	
	/**
	 * Handles no message types itself; it is used only to post and cancel mRefreshRunnable on the
	 * main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};
	
	
	private TextWatcher mPhoneWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String phone=s.toString();
			if(!TextUtils.isEmpty(phone)){
				// Eleven digits: a leading 1, then one of 3, 4, 5 or 8, then nine more digits.
				// Clearing the field leaves the error label as it was, because the empty case is
				// skipped above.
				if (!phone.matches("^1[3458]\\d{9}$")) {
					mPhoneErrorMsg.setVisibility(View.VISIBLE);
				}else{
					mPhoneErrorMsg.setVisibility(View.INVISIBLE);
				}
			}
		}

	};
	
	
	
	
	
	/**
	 * Shows the clear icon only while the code field holds text; tapping the icon empties the
	 * field through mClickListener.
	 */
	private TextWatcher mCodeWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String code=s.toString();
			if(TextUtils.isEmpty(code)){
				mCodeClear.setVisibility(View.GONE);
			}else{
				mCodeClear.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so elapsedtime and the listeners are kept
		// while the views are rebuilt in onCreateView.
		setRetainInstance(true);
		if(getArguments()!=null){
			title=getArguments().getString("title");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SLLog.d(TAG, "onCreateView:"+savedInstanceState);
		View root = inflater.inflate(R.layout.sl_validate_phone, container,
				false);
		// 标题栏
		mSlActionBar = (SLActionBar) root
				.findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackImage(0,
				mBackListener);
		if(!TextUtils.isEmpty(title)){
			mSlActionBar.setTitle(title);
		}
		
		mValidateOrRetry=(Button) root.findViewById(R.id.btn_validate_or_retry);
		mPhonenumber=(EditText) root.findViewById(R.id.edit_validate_phonenumber);
		mPhoneErrorMsg=(TextView) root.findViewById(R.id.txt_validate_phone_msg);
		
		mCodeClear=(ImageView) root.findViewById(R.id.img_validate_clear);
		mCode=(EditText) root.findViewById(R.id.edit_validate_code);
		mCodeErrorMsg=(TextView) root.findViewById(R.id.txt_validate_code_msg);
		mValidate=(Button) root.findViewById(R.id.btn_validate_confirm);
		
		return root;
	}

	@Override
	protected void onBackClick(View v) {
		getActivity().finish();
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SLLog.d(TAG, "onActivityCreated:"+savedInstanceState);
		// Listeners are attached here rather than in onCreateView, after the view fields have been
		// looked up.
		mPhonenumber.addTextChangedListener(mPhoneWatcher);
		mCode.addTextChangedListener(mCodeWatcher);
		
		mValidateOrRetry.setOnClickListener(mClickListener);
		mValidate.setOnClickListener(mClickListener);
		mCodeClear.setOnClickListener(mClickListener);
		
		if(savedInstanceState!=null){
			String title=savedInstanceState.getString("title");
			SLLog.d(TAG, "title:"+title);
			if(!TextUtils.isEmpty(title)){
				mSlActionBar.setTitle(title);
			}
		}
	}
	
	View.OnClickListener mClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id==R.id.btn_validate_or_retry){
				getValidateCode();
			}else if(id==R.id.btn_validate_confirm){
				validate();
			}else if(id==R.id.img_validate_clear){
				mCode.setText(null);
			}
		}
	};
	
	/**
	 * Runs once a second while the cooldown lasts. It either shows the seconds left and re-posts
	 * itself, or re-enables the button once DELTA has passed.
	 */
	Runnable mRefreshRunnable=new Runnable() {
		
		@Override
		public void run() {
			long elapsedNow=SystemClock.elapsedRealtime();
			elapsedNow=elapsedNow-elapsedtime;
			if(elapsedNow>=DELTA){
				mHandler.removeCallbacks(mRefreshRunnable);
				mValidateOrRetry.setEnabled(true);
				mValidateOrRetry.setText(R.string.sl_validate_re_request_code);
			}else{
				// Integer division rounds down. For example, 1500 ms after the request this gives
				// (300000 - 1500) / 1000 = 298, so the button reads "(298s)".
				long delta=(DELTA-elapsedNow)/1000;
				mValidateOrRetry.setEnabled(false);
				mValidateOrRetry.setText("(" + delta + "s)"+getString(R.string.sl_validate_request_code_retry));
				mHandler.postDelayed(mRefreshRunnable, 1000);
			}
		}
	};
	
	
	/**
	 * 刷新按钮
	 */
	private void updateButtonState(){
		// The old callback is removed first so repeated requests never leave two countdown loops
		// posting at once. The first tick comes one second after the request, and until then the
		// button is simply disabled.
		mHandler.removeCallbacks(mRefreshRunnable);
		mHandler.postDelayed(mRefreshRunnable, 1000);
	}
	
	
	/**
	 * 获取验证码
	 */
	private void getValidateCode(){
		String phone=mPhonenumber.getEditableText().toString();
		if(!TextUtils.isEmpty(phone) && phone.matches("^1[3458]\\d{9}$") ){
			//请求验证码
			mValidateOrRetry.setEnabled(false);
			SLServiceClient.getInstance().issueGetAuthCodeOrBind(GJApplication.getContext(), 
					getCodeListener,"GetCode","2", "", phone,null);
			// Uses elapsedRealtime, which is unaffected by wall-clock changes, so the cooldown
			// cannot be shortened by changing the device time.
			elapsedtime=SystemClock.elapsedRealtime();
			updateButtonState();
		}else{
			SLUtil.showToast("请输入正确的手机号");
		}
	}
	
	
	RequestListener getCodeListener=new RequestHandler() {
		
		@Override
		public void onComplete(RequestEntry requestEntry) {
			// A null entry shows a toast and returns without resetting the button, so the
			// countdown keeps running.
			if(requestEntry==null){
				SLUtil.showToast("请求失败.");
				return ;
			}
			InputStream input = (InputStream) requestEntry.userData;
			SLLog.d(TAG, "onComplete."+requestEntry.statusCode+" stream:"+input);

			if (input != null && requestEntry.statusCode == 0) {
				try {
					// The stream is read once for the log and then rewound with reset() so it can
					// be parsed. A reset that fails throws into the catch below, which shows a
					// toast and re-enables the button.
					SLLog.d(TAG,"result:"+SLStreamUtil.getStringFromInputStream(input));
					input.reset();
					JSONObject result=new JSONObject(SLStreamUtil.getStringFromInputStream(input));
					String state=result.optString("status");
					// A status of "0" means success and leaves the countdown running. Any other
					// status shows the server's error text, stops the countdown and lets the user
					// retry at once.
					if(!"0".equals(state)){
						SLUtil.showToast("出错了:"+result.optString("errMessage")+result.optString("errDetail"));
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
			} else {
				 // A non-zero status code, or a missing body, is handled the same way as a server
				 // error: the countdown is cancelled and the button is re-enabled.
				 SLLog.d(TAG, "requestEntry.else"+requestEntry.statusCode+" error:"+requestEntry.statusMessage);
				 SLUtil.showToast("请求失败.");
				 mHandler.removeCallbacks(mRefreshRunnable);
				 mValidateOrRetry.setEnabled(true);
				 mValidateOrRetry.setText(R.string.sl_validate_re_request_code);
			}
		}
	};
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the callback stops the countdown from touching this fragment's views after it
		// is destroyed.
		mHandler.removeCallbacks(mRefreshRunnable);
	}
	
	
	
	private void validate(){
		String phone=mPhonenumber.getEditableText().toString();
		String code=mCode.getEditableText().toString();
		
		if(TextUtils.isEmpty(phone)){
			SLUtil.showToast("手机不能为空");
			return;
		}else if(!phone.matches("^1[3458]\\d{9}$")){
			SLUtil.showToast("手机格式不正确");
			return;
		}
		
		if(TextUtils.isEmpty(code)){
			SLUtil.showToast("验证不能为空");
			mCodeErrorMsg.setVisibility(View.VISIBLE);
			return;
		}
		FragmentActivity mActivity=getActivity();
		// The bind request is sent only when the host is an SLActivity, which supplies the
		// progress dialog. Under any other host, confirming does nothing.
		if(mActivity instanceof SLActivity){
			((SLActivity)mActivity).showProgressDialog("正在验证...", false);
			SLServiceClient.getInstance().issueBind(GJApplication.getContext(),
					bindListener,phone,code,"1");
		}
	}
	
	
	
	RequestListener bindListener=new RequestHandler() {
		
		@Override
		public void onComplete(RequestEntry requestEntry) {
			// The dialog is dismissed before anything else, so it closes on every outcome,
			// including failures.
			if(getActivity()!=null){
				((SLActivity)getActivity()).dismissProgressDialog();
			}
			if(requestEntry==null){
				SLUtil.showToast("请求失败.");
				return ;
			}
			InputStream input = (InputStream) requestEntry.userData;
			SLLog.d(TAG, "onComplete."+requestEntry.statusCode+" stream:"+input);
			
			if (input != null && requestEntry.statusCode == 0) {
				try {
					
					SLLog.d(TAG,"result:"+SLStreamUtil.getStringFromInputStream(input));
					input.reset();
					
					SLData data=SLJsonParser.parseUser(input);
					SLUser user=(SLUser) data.mData;
					// The bind counts as successful only if the parsed user has both a loginId and
					// a loginName. Otherwise the parser's errorDetail is shown and the activity
					// stays open.
					if(user==null || TextUtils.isEmpty(user.loginId)
							|| TextUtils.isEmpty(user.loginName)){
						SLUtil.showToast("绑定出错:"+data.errorDetail);
						return;
					}
					
					// The session id and token come from the response headers, not from the body,
					// and are attached to the user before it is saved.
					Header header=requestEntry.response.getLastHeader("SessionId");
					String sessionId=header.getValue();
					header=requestEntry.response.getLastHeader("Token");
					String token=header.getValue();
					
					user.sessionId=sessionId;
					user.token=token;
					
					SLDataCore.saveSLUser(user);
					
					
					//绑定成功
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
					
				}  catch (Exception e) {
					e.printStackTrace();
					SLUtil.showToast("绑定失败.");
				}
			}else{
				 // Status codes -2 and -3 get the check-your-network message. Any other failure,
				 // including a code of 0 with no body, gets the timeout message.
				 if(requestEntry.statusCode==-2 || requestEntry.statusCode==-3){
					 SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
						//未连接网络
					 SLUtil.showToast("绑定失败,请确定网络是否正常.");
				 }else{
					 SLLog.d(TAG, "requestEntry.else");
					 SLUtil.showToast("绑定,网络连接超时");
				 }
			}
		}
		
	};
}
