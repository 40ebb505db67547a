/*
 * Provides a test screen built on the sl_test layout. One button opens a custom date-time dialog
 * whose picks are only logged. Two other buttons open popup dialogs anchored at themselves, and
 * each dialog is created on first use and then reused. A picked street is written into mArea.
 * testapi requests the version list on a background task and logs the response body or status. The
 * views are looked up in onCreateView, and the click listeners are attached later in
 * onActivityCreated once those views exist.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLCustomDateTimeDialog;
import com.oblalor.android.jujiabibei.activities.SLEmployeeTwoColumnDialog;
import com.oblalor.android.jujiabibei.activities.SLEmployeeTypeDialog;
import com.oblalor.android.jujiabibei.datamodel.SLStreet;
import com.oblalor.android.jujiabibei.listener.SLDateTimerPickListener;
import com.oblalor.android.jujiabibei.listener.SLSelectCityListener;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLApolloUtils;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import java.io.InputStream;

/**
 * 测试用.
 */
public class SLTestFragment extends SLAbsBaseFragment {

	/**
	 * Assigned in onCreateView. onActivityCreated relies on them being non-null when it attaches
	 * the click listener.
	 */
	View btn_area, btn_employee_type;
	TextView mArea, mType;
	/**
	 * Each dialog is created lazily on its button's first click and kept, so later clicks show the
	 * same instance.
	 */
	SLEmployeeTwoColumnDialog slEmployeeTwoColumnDialog;
	SLEmployeeTypeDialog slEmployeeTypeDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The request runs inside an AsyncTask's doInBackground through SLApolloUtils.execute. The
	 * listener receives the result entry, whose userData holds the response stream.
	 */
	private void testapi() {
		RequestListener listener = new RequestHandler() {
			@Override
			public void onComplete(RequestEntry requestEntry) {
				// A null entry is logged and ignored so the status checks below never see null.
				if (requestEntry == null) {
					SLLog.w("", "testapi error.null");
					return;
				}

				InputStream is = (InputStream) requestEntry.userData;
				SLLog.d("", "onComplete." + requestEntry.statusCode
						+ " stream:" + is);
				String result;
				// A status of 0 with a stream means the body is read as text and logged. Statuses
				// -2 and -3 get their own log line, and anything else gets a generic one.
				if (is != null && requestEntry.statusCode == 0) {

					// Any exception from reading the stream or resetting it is caught and printed,
					// so the callback always returns normally.
					try {
						result = SLStreamUtil.getStringFromInputStream(is);
						SLLog.d("", "result:" + result);
						is.reset();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
					SLLog.d("", "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				} else {

					SLLog.d("", "requestEntry.else");
				}
			}
		};

		SLApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// Only the call to the service client happens on the background thread. The
				// outcome arrives through the listener.
				SLServiceClient.getInstance().getVersionList(
						GJApplication.getContext(), listener);
				return null;
			}

		}, null);

	}

	Handler mHandler = new Handler();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.sl_test, container, false);
		btn_area = root.findViewById(R.id.btn_area);
		btn_employee_type = root.findViewById(R.id.btn_employee_type);
		mArea = (TextView) root.findViewById(R.id.txt_area);
		mType = (TextView) root.findViewById(R.id.txt_type);

		((Button) root.findViewById(R.id.btn_test_custom_time_dialog))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						testTimeDialog();
					}
				});

		return root;
	}

	/**
	 * Builds a new dialog on every click. The picked year, month, hour and minute strings are
	 * logged, and onAction is ignored.
	 */
	private void testTimeDialog() {
		SLCustomDateTimeDialog timeDialog = new SLCustomDateTimeDialog(
				getActivity());
		timeDialog.setDateTimerPickListener(new SLDateTimerPickListener() {
			@Override
			public void onSelected(String year, String month, String hour,
					String minute) {
				SLLog.d("SLAbsBaseFragment",
						String.format(
								"onSelected:year:%s,month:%s, hour:%s, minute:%s",
								year, month, hour, minute));
			}

			@Override
			public void onAction(String action) {
			}
		});
		timeDialog.show();
	}

	/**
	 * Shows the chosen street in mArea with the prefix "附近-". A null street is only logged and
	 * leaves the text as it was.
	 */
	SLSelectCityListener mSelectCityListener = new SLSelectCityListener() {

		@Override
		public void onClick(SLStreet streetInfor, double lat, double lng,
				Object extra) {
			SLLog.d("SLAbsBaseFragment", "streetInfor:" + streetInfor + " lat:" + lat
					+ " lng:" + lng + " obj:" + extra);
			if (streetInfor != null) {
				mArea.setText("附近-" + streetInfor.getText());
			}
		}
	};

	/**
	 * Shared by the area and employee-type buttons and dispatched on the clicked view's id. Other
	 * ids do nothing.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_area) {
				if (slEmployeeTwoColumnDialog == null) {
					slEmployeeTwoColumnDialog = new SLEmployeeTwoColumnDialog(
							getActivity());
				}
				// The dialog is anchored at the button. The city listener is assigned again on
				// each click, and it is the same listener every time.
				slEmployeeTwoColumnDialog.show(btn_area);
				slEmployeeTwoColumnDialog
						.setSelectCityListener(mSelectCityListener);
			} else if (id == R.id.btn_employee_type) {
				if (slEmployeeTypeDialog == null) {
					slEmployeeTypeDialog = new SLEmployeeTypeDialog(
							getActivity());
				}
				slEmployeeTypeDialog.show(btn_employee_type);
				// Registers no listener from this fragment for the employee-type dialog.
				slEmployeeTypeDialog.setEmployeeTypeListener(null);
			}
		}
	};

	/**
	 * Runs after onCreateView, so both button fields are already set when the listener is
	 * attached.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btn_area.setOnClickListener(mOnClickListener);
		btn_employee_type.setOnClickListener(mOnClickListener);
	}
}
