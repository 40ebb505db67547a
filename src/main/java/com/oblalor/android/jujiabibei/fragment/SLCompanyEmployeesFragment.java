/*
 * Lists the employees of one store or company entry, passed in as "employee", in a pull-to-refresh
 * list, and lets the user open or dial each one. onResume either redraws rows already held or
 * calls fetchData. fetchData requests a page by the entry's puid and category, and the reply comes
 * back through the inherited downloadListener to onListComplete, which parses it and hands it to
 * postUpdate. Row taps and dial buttons reach mOperationListener with a position into
 * mSLData.mDataList and go on to itemClick or doDial, both of which decrypt the stored phone
 * number before it is shown or passed on.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.adapter.SLCompanyEmployeeAdapter;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.listener.SLAdapterOperationListener;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLDialLog;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.ui.GJCustomListView;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.jujiabibei.utils.SLDES;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLTestData;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.net.RequestEntry;

import java.io.InputStream;
import java.util.ArrayList;

public class SLCompanyEmployeesFragment extends SLEmployeesBaseFragment {

	/**
	 * Bottom bar view, kept hidden in this list.
	 */
	View mPublish;
	/**
	 * The store or company entry whose employees are listed; its puid (or store_puid) and
	 * categoryId go into every request, so fetchData needs it non-null.
	 */
	SLEmployee mEmployee;
	/**
	 * Optional title from the arguments; when set, onResume puts it on the action bar in place of
	 * the default list title.
	 */
	String mTitle;
	public static final String TAG = "SLCompanyEmployeesFragment";
	/**
	 * Receives row events from the adapter; positions index mSLData.mDataList, the same list
	 * updateView hands to the adapter, so the two stay aligned.
	 */
	SLAdapterOperationListener mOperationListener = new SLAdapterOperationListener() {

		@Override
		public void onAction(int action) {

		}

		@Override
		public void onClick(String event, Object data) {
			// The event string carries the row position as decimal text, e.g. "3" selects the
			// fourth employee.
			int position = Integer.valueOf(event);

			SLEmployee employee = mSLData.mDataList.get(position);
			itemClick(employee);
		}

		@Override
		public void onDial(int position, Object data) {
			SLEmployee employee = mSLData.mDataList.get(position);

			doDial(employee);
		}

	};

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickMethod(v);
		}

		private void onClickMethod(View v) {
			v.getId();
		}
	};

	@Override
	public void doDial(final SLEmployee employee) {
		// An entry with no number gets a warning toast and no dialog.
		if (TextUtils.isEmpty(employee.phonenumber)) {
			SLLog.w(TAG, "no phone number");
			SLUtil.showToast("没有电话号码");
			return;
		} else {
			String number = employee.phonenumber;
			// The stored number is encrypted; if decryption throws, the raw stored value is shown
			// and dialed instead.
			try {
				number = SLDES.decrypt(employee.phonenumber, SLDES.desSecretKey);
			} catch (Exception e) {
				SLLog.e(TAG, e);
			}
			final String phonenumber = number;
			// The dialog is built once and reused; both listeners are set again on each call so
			// the confirm button uses this employee and this number.
			if (mDialDialog == null) {
				mDialDialog = SLNavigation.getCustomDialog(getActivity(),  R.layout.sl_two_btn_dialog);
			}
			((TextView) mDialDialog.findViewById(R.id.txt_content)).setText(phonenumber);
			mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialDialog.dismiss();
				}
			});

			mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds a call record from the employee; both timestamps are the current time
					// in milliseconds.
					SLDialLog slDialLog = new SLDialLog();
					String name = employee.name;
					// a store entry is logged under the store name
					slDialLog.receiver = employee.commonObject == 2 ? employee.store_name : name;
					slDialLog.mobile = phonenumber;
					slDialLog.label = employee.unit;
					slDialLog.price_label = employee.priceLabel;
					slDialLog.createAt = System.currentTimeMillis();
					slDialLog.requiredAt = System.currentTimeMillis();
					
					SLEmployeeEval slEmployeeEval = employee.employeeEval;
					if (slEmployeeEval!=null) {
						slDialLog.evaluation = slEmployeeEval.star;
					}
					
					// Caller name and id stay empty strings when nobody is logged in.
					String caller = "";
					String caller_id = "";
					SLUser slUser = SLDataCore.getSLUser();
					if (slUser != null) {
						caller = slUser.loginName;
						caller_id = slUser.loginId;
						slDialLog.caller = slUser.loginName;
						slDialLog.userid = slUser.loginId;
					}

					slDialLog.list_type = mListType.getStringValue();
					slDialLog.vertical = 0;
					String puid = employee.puid;
					// The record goes out with the employee's ids; the record carries mListType
					// while the last argument is always the EMPLOYEE list type.
					SLUtil.dial(slDialLog, caller, caller_id, "", "", employee.id, employee.category, employee.categoryId, employee.userid, puid,
							SLData.LIST_TYPE.EMPLOYEE.getStringValue());
					// Starts the phone call with the decrypted number, then records the
					// "C_list_tel" event and closes the dialog.
					SLNavigation.call(getActivity(), phonenumber);
					SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_list_tel");
					mDialDialog.dismiss();
				}
			});
			mDialDialog.show();
		}
	}

	@Override
	public void updateTitle() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments come first; saved state fills only the fields still null, e.g. when the
		// fragment is recreated with no arguments.
		if (getArguments() != null) {
			mTitle = getArguments().getString("title");
			mEmployee = (SLEmployee) getArguments().getSerializable("employee");
		}

		if (mTitle == null && savedInstanceState != null) {
			mTitle = savedInstanceState.getString("title");
		}

		if (mEmployee == null && savedInstanceState != null) {
			mEmployee = (SLEmployee) savedInstanceState.getSerializable("employee");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SLLog.d(TAG, "onCreateView");
		// Reuses the shared employee list layout and hides the parts this list does not use: popup
		// title, separator and bottom bar.
		View view = inflater.inflate(R.layout.sl_employee_list, container, false);
		initContainer(view);
		// The list view is the refreshable child of the pull-to-refresh wrapper; mAdapter is
		// attached to it later, in onActivityCreated.
		mPullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_list);
		mPullToRefreshList.setShowIndicator(false);
		mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();
		mPublish = view.findViewById(R.id.lay_bottom);
		mPublish.setVisibility(View.GONE);
		mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackImage(0, mBackListener);
		mSlActionBar.setTitle(R.string.sl_employee_list_title);
		mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
		mNoDataTxt.setText(R.string.sl_empty_data_employee_list);
		view.findViewById(R.id.lay_popwindow_title).setVisibility(View.GONE);
		view.findViewById(R.id.txt_seperator).setVisibility(View.GONE);
		view.findViewById(R.id.lay_bottom).setVisibility(View.GONE);
		return view;
	}

	@Override
	protected void onBackClick(View v) {
		int vId = v.getId();
		// The left button closes the host activity; the right text button clears the rows and
		// reloads page 0, and does nothing while a load is running.
		if (vId == R.id.btn_title_left) {
			getActivity().finish();
		} else if (vId == R.id.btn_title_right) {

		} else if (vId == R.id.txt_title_right) {

			if (!isLoading) {
				((SLCompanyEmployeeAdapter) mAdapter).setDatas(new ArrayList<SLEmployee>());
				mAdapter.notifyDataSetChanged();
				fetchData(true);
			}
		}
	}

	@Override
	protected int getLoadCount() {
		// Counts the rows the adapter holds right now.
		return mAdapter.getCount();
	}

	@Override
	public void fetchData(boolean refresh) {
		SLLog.d(TAG, "fetchData:" + refresh + " mcurr:" + mCurr + " isLoading:" + isLoading);
		// One request at a time: a call during a load returns without changing anything.
		if (isLoading) {
			SLLog.i(TAG, "isloading.");
			return;
		}

		// Refresh restarts at page 0, otherwise it asks for the page after mCurr, e.g. mCurr 2
		// gives mTargetCurr 3.
		if (refresh) {
			if (mPullToRefreshList != null) {
				mPullToRefreshList.setRefreshing();
			}
			mTargetCurr = 0;
		} else {
			mTargetCurr = mCurr + 1;
		}

		SLLog.i(TAG, "fetchData:" + refresh + " mTargetCurr:" + mTargetCurr + " isLoading:" + isLoading);

		// Paging past the last page only stops the refresh spinner.
		if (!refresh && !hasNextPage()) {
			SLLog.d(TAG, "don't has next page.");
			if (mPullToRefreshList != null) {
				mPullToRefreshList.onRefreshComplete();
			}
			return;
		}

		// Marks the load as running before the request goes out, so further calls return early.
		isLoading = true;
		String puid = mEmployee.puid;
		// Falls back to store_puid when the entry has no puid of its own.
		if (TextUtils.isEmpty(puid)) {
			puid = mEmployee.store_puid;
		}
		SLLog.d(TAG, "puid:" + puid);
		// Asks for page mTargetCurr with a count of 20; the reply goes through downloadListener to
		// onListComplete.
		SLServiceClient.getInstance().getCompanyEmployees(GJApplication.getContext(), downloadListener, puid, mEmployee.categoryId, mTargetCurr, 20);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SLLog.d(TAG, "onActivityCreated");
		// The adapter is made here, after onCreateView has set mListView, and gets the operation
		// listener so row clicks and dial buttons come back to this fragment.
		mAdapter = new SLCompanyEmployeeAdapter(getActivity(), SLData.LIST_TYPE.EMPLOYEE);
		((SLCompanyEmployeeAdapter) mAdapter).setOperationListener(mOperationListener);
		mListView.setAdapter(mAdapter);

		mPublish.setOnClickListener(mClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		SLLog.d(TAG, "onResume");

		// A title passed in replaces the default one each time the fragment resumes.
		if (!TextUtils.isEmpty(mTitle)) {
			mSlActionBar.setTitle(mTitle);
		}

		// Rows already loaded, e.g. when coming back from a detail screen, are redrawn without a
		// new request.
		if (mSLData != null && mSLData.mDataList != null) {
			updateView();
		} else {
			updateData(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
		// -1 is Activity.RESULT_OK: when a screen started from here reports success, this list's
		// activity closes too.
		if (resultCode == -1) {
			getActivity().finish();
		}
	}

	@Override
	public void itemClick(SLEmployee employee) {
		// Null rows are ignored.
		if (employee != null) {
			// The decrypted number is written to the copy, not to the employee in the list; if
			// decryption throws, the copy keeps the number the clone gave it.
			SLEmployee copy = SLEmployee.cloneSLEmployee(employee);
			try {
				copy.phonenumber = SLDES.decrypt(employee.phonenumber, SLDES.desSecretKey);

			} catch (Exception e) {
				SLLog.e(TAG, e);
			}

			// Detail screen arguments: the copy, list type EMPLOYEE, a category built from the
			// employee's category id and title, and "from" set to 1.
			Bundle args = new Bundle();
			args.putSerializable("employee", copy);
			args.putSerializable("list_type", SLData.LIST_TYPE.EMPLOYEE);
			SLCategory category = new SLCategory();
			category.id = employee.categoryId;
			category.title = employee.category;
			args.putSerializable("sub_category", category);
			args.putInt("from", 1);
			SLNavigation.startEmployeeDetail(getActivity(), args);
			SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_list_Details");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the same two keys that onCreate reads back.
		outState.putSerializable("employee", mEmployee);
		outState.putString("title", mTitle);
	}

	@Override
	public void onListComplete(RequestEntry requestEntry) {
		// Runs the base handling first, then parses the page again here.
		super.onListComplete(requestEntry);
		// A null entry only changes the footer text, if a footer exists.
		if (requestEntry == null) {
			if (mMoreTxt != null) {
				mMoreTxt.setText("加载失败.");
			}
		} else {
			InputStream stream = (InputStream) requestEntry.userData;
			SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
			// Status 0 with a body is success; -2, -3 and any other case all end in the connection
			// failure message.
			if (stream != null && requestEntry.statusCode == 0) {
				try {
					// The body is read once as text for printing, then reset so the parser starts
					// from its first byte; if the reset or the parse throws, the failure branch
					// runs.
					SLTestData.printResult("list,result:" + SLStreamUtil.getStringFromInputStream(stream));
					stream.reset();
					SLData slData = SLJsonParser.parseEmployees(stream);
					SLLog.d(TAG, "slData:" + slData);
					postUpdate(slData);
				} catch (Exception e) {
					e.printStackTrace();
					// With no rows yet the whole area shows the failure text; with rows present
					// only a toast appears and the list stays.
					if (mSLData == null || mSLData.mDataList == null) {
						showNoDataContainer("加载失败.");
					} else {
						SLUtil.showToast("加载失败.");
					}
				}

			} else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
				SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				if (mSLData == null || mSLData.mDataList == null) {
					showNoDataContainer("连接失败.");
				} else {
					SLUtil.showToast("连接失败.");
				}
			} else {
				SLLog.d(TAG, "requestEntry.else");
				if (mSLData == null || mSLData.mDataList == null) {
					showNoDataContainer("连接失败.");
				} else {
					SLUtil.showToast("连接失败.");
				}
			}
		}
	}

	/**
	 * Redraws when rows are held; fetches page 0 only when none are and fetchData is true.
	 */
	public void updateData(boolean fetchData) {
		boolean hasData = false;
		if (mSLData != null && mSLData.mDataList != null) {
			updateView();
			hasData = true;
		}
		if (!hasData && fetchData) {
			fetchData(true);
		}
	}

	@Override
	protected void updateView() {
		// Non-empty data replaces the adapter's rows with mSLData.mDataList.
		if (mSLData != null && mSLData.mDataList != null && mSLData.mDataList.size() > 0) {
			showDataContainer();
			mListView.setVisibility(View.VISIBLE);
			((SLCompanyEmployeeAdapter) mAdapter).setDatas(mSLData.mDataList);
			mAdapter.notifyDataSetChanged();
		} else {
			// Empty data shows the no-employees message only if the adapter also has no rows, so
			// rows already on screen stay.
			if (mAdapter.getCount() < 1) {
				showNoDataContainer("该店铺还没有雇员");
				mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
			}
		}
	}

}
