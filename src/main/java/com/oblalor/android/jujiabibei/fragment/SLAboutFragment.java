/*
 * Shows the about screen: an action bar titled "关于", a logout button visible only while SLDataCore
 * reports a logged-in user, and an image whose long press toasts channel and endpoint settings for
 * testing. Views are looked up in onCreateView and wired in onActivityCreated, which the fragment
 * lifecycle runs after it. Logging out goes through the base class's confirmation dialog, then
 * clears the session, returns RESULT_OK to the hosting activity and finishes it.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.SLServiceProtocolBasic;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

/**
 * 关于页面
 */
public class SLAboutFragment extends SLAbsBaseFragment {

	Button btn_logout;

	ImageView img_test_channel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.sl_about, container, false);

		SLLog.d("", "onCreateView");
		mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackImage(0, mBackListener);
		mSlActionBar.setTitle("关于");

		btn_logout = (Button) view.findViewById(R.id.btn_logout);
		img_test_channel = (ImageView) view.findViewById(R.id.img_test_channel);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Visibility is decided once here, so a login or logout made while this fragment stays
		// alive does not change it.
		if (SLDataCore.getSLUser() != null) {
			btn_logout.setVisibility(View.VISIBLE);

		} else {
			btn_logout.setVisibility(View.GONE);
		}
		btn_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessageDialog("注销", "确定注销?", "注销",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								logout();
							}
						});

			}
		});

		// 长按显示渠道与接口信息，用于测试
		img_test_channel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Any exception raised while building the message is only printed, so the
				// long-press handler itself does not throw.
				try {
					SLUtil.showToast("AGENCY_ID:" + GJApplication.getAgencyID()
							+ " IS_TEST:" + GJApplication.IS_TEST + " IS_WEB6:"
							+ GJApplication.IS_WEB6 + " CUSTOMER_ID:"
							+ GJApplication.CUSTOMER_ID + " IMEI:"
							+ GJApplication.IMEI + "\n url:"
							+ SLServiceProtocolBasic.NEW_BASE_URL,
							Toast.LENGTH_LONG);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	private void logout() {
		SLDataCore.logout();
		// RESULT_OK is set before finish so the activity that started this screen can tell a
		// logout happened.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	@Override
	protected void onBackClick(View v) {
		// Only the left title button finishes the activity; any other view passed here is ignored.
		if (v.getId() == R.id.btn_title_left) {
			getActivity().finish();
		}
	}
}
