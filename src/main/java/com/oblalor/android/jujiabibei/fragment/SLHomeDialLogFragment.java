/*
 * Shows the locally stored dial log as a list. A CursorLoader queries the dial-log content URI,
 * newest first, and the cursor is swapped into SLHomeDialLogAdapter. The adapter runs in normal or
 * delete mode; the action bar's right button toggles the mode, and the mode is saved across
 * recreation under "mode". The adapter reports row actions through mBookingListener: dial, delete
 * or evaluate, with evaluation only for a logged-in user. Pull-down refresh, tab selection,
 * deletions, confirmed dials and finished comments all restart loader 0, so the list is requeried
 * after every change.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLEvalDialog;
import com.oblalor.android.jujiabibei.activities.SLHomeActivity;
import com.oblalor.android.jujiabibei.adapter.SLHomeDialLogAdapter;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.db.SimpleLifeTable;
import com.oblalor.android.jujiabibei.listener.SLAdapterOperationListener;
import com.oblalor.android.jujiabibei.listener.SLBookingListener;
import com.oblalor.android.jujiabibei.listener.SLCommentListener;
import com.oblalor.android.jujiabibei.model.SLBooking;
import com.oblalor.android.jujiabibei.model.SLBookingOrder;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLDialLog;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEvalBean;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.ui.GJCustomListView;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLSqliteWrapper;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

/**
 * Implements the loader callbacks itself; every restartLoader call in this class uses id 0, so
 * there is only one loader, and it is created by onCreateLoader.
 */
public class SLHomeDialLogFragment extends SLHomeBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = "SLHomeDialLogFragment";

	/** 普通模式 **/
	public static final int MODE_NORMAL = 0;

	/** 删除模式 **/
	public static final int MODE_DELETE = 1;

	/**
	 * Current list mode. It must stay in step with the adapter's mode and the right button's text,
	 * colour and background; onActivityCreated and onBackClick update all of them together.
	 */
	int mMode = MODE_NORMAL;

	/** 拨号Dialog **/
	public Dialog mDialDialog;

	/** 评价Dialog **/
	public SLEvalDialog mEvalDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved state exists only when the fragment is recreated, so a fresh fragment stays in
		// MODE_NORMAL. The restored mode is applied to the adapter later, in onActivityCreated.
		if (savedInstanceState != null) {
			mMode = savedInstanceState.getInt("mode");
			SLLog.d(TAG, "savedInstanceState:" + mMode);
		}
	}

	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			android.os.Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.sl_home_diallog, container, false);
		// initContainer uses the same pull_list view as the data container and shows it at once,
		// before any rows have loaded.
		initContainer(rootView);
		mPullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_list);
		mPullToRefreshList.setShowIndicator(false);
		mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();
		SLLog.d(TAG, "onCreateView:" + savedInstanceState);

		mSlActionBar = (SLActionBar) rootView.findViewById(R.id.sl_actionbar);
		mSlActionBar.setTitle(R.string.sl_home_tab_title_dialer);
		// The initial label is "edit"; onActivityCreated restyles the button for the restored
		// mode.
		mSlActionBar.setConfirmText(R.string.sl_diallog_edit, mBackListener);

		return rootView;
	};

	protected void initContainer(View rootView) {
		mNoDataContainer = rootView.findViewById(R.id.nodata_container);
		mWaitingContainer = rootView.findViewById(R.id.lay_waiting_container);
		mDataContainer = rootView.findViewById(R.id.pull_list);

		mNoDataTxt = (TextView) rootView.findViewById(R.id.nodata_txt);
		mWaitingTxt = (TextView) rootView.findViewById(R.id.txt_loading);

		mNoDataTxt.setText(R.string.sl_empty_data_diallog);

		// 页面初始化，直接显示有数据页面
		showDataContainer();
	}

	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SLLog.d(TAG, "onActivityCreated");

		// The adapter starts without a cursor; rows arrive only when onLoadFinished swaps one in.
		mAdapter = new SLHomeDialLogAdapter(getActivity(), null, 0);
		((SLHomeDialLogAdapter) mAdapter).setBookingListener(mBookingListener);
		((SLHomeDialLogAdapter) mAdapter).setMode(mMode);

		// Uses the same styling as onBackClick's two branches, so a fragment restored in delete
		// mode shows the "complete" button.
		if (mMode == MODE_NORMAL) {
			mSlActionBar.getTxtRightBtn().setText(R.string.sl_diallog_edit);
			mSlActionBar.getTxtRightBtn().setTextColor(
					getResources().getColor(R.color.sl_action_bar_title_color));
			mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_edit);
		} else {
			mSlActionBar.getTxtRightBtn().setText(R.string.sl_diallog_complete);
			mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_white));
			mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_finish);
		}

		mSlActionBar.getImgTitleRight().setImageResource(R.drawable.sl_ic_employee_add_normal);
		mSlActionBar.setDropdown(mBackListener);

		if (mPullToRefreshList != null) {
			mPullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullToRefreshList
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							// 加载数据
							SLLog.d(TAG, "onPullDownToRefresh");
							// Shows the waiting view while the query runs; onLoadFinished replaces
							// it with the data or empty view, but only while the fragment is
							// resumed.
							showWaitingContainer(0);
							getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							SLLog.d(TAG, "onPullUpToRefresh");
						}
					});

			// Clears any refreshing state left over from an earlier view before the list is wired
			// up.
			mPullToRefreshList.onRefreshComplete();
		}

		try {
			// Any footer added earlier is removed before the adapter is set; a failure is only
			// printed and setup continues.
			if (mListView != null && footerView != null) {
				mListView.removeFooterView(footerView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListView.setAdapter(mAdapter);

		// 初始化 loader
		getLoaderManager().initLoader(0, null, this);

		// 首次进入时刷新数据
		if (!hasAttach) {
			hasAttach = true;
			getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);
		}

	}

	protected void itemClick(
			AdapterView parent, View view, int position, long id) {
		SLLog.d(TAG, "itemClick:" + position);

		try {

			// Positions from the list view count its header views first; without them position 0
			// is cursor row 0.
			Cursor cursor = (Cursor) mAdapter.getItem(position - mListView.getHeaderViewsCount());
			// Rows whose vertical column equals 1 ignore clicks; every other row opens the
			// employee detail screen.
			int vertical = cursor.getInt(cursor.getColumnIndexOrThrow("vertical"));
			if (vertical != 1) {
				String sub_category_id = cursor.getString(cursor
						.getColumnIndexOrThrow("sub_category_id"));
				String sub_category_name = cursor.getString(cursor
						.getColumnIndexOrThrow("sub_category_name"));
				String employee_id = cursor.getString(cursor
						.getColumnIndexOrThrow("employee_id"));
				String employee_user_id = cursor.getString(cursor
						.getColumnIndexOrThrow("employee_user_id"));
				String list_type = cursor.getString(cursor
						.getColumnIndexOrThrow("list_type"));
				String puid = cursor.getString(cursor
						.getColumnIndexOrThrow("puid"));

				SLEmployee slEmployee = new SLEmployee();
				slEmployee.id = employee_id;
				slEmployee.puid = puid;
				slEmployee.userid = employee_user_id;
				// Integer.valueOf throws on a null or non-numeric list_type. The catch below then
				// swallows it and the click does nothing.
				slEmployee.commonObject = Integer.valueOf(list_type);

				SLCategory slCategory = new SLCategory();
				slCategory.id = sub_category_id;
				slCategory.title = sub_category_name;

				SLLog.d(TAG, "itemClick:" + slEmployee);
				final Bundle bundle = new Bundle();
				bundle.putSerializable("employee", slEmployee);
				// The parsed number is turned back into a string to look up the LIST_TYPE value;
				// for example, "3" is parsed to 3 and then passed as "3".
				bundle.putSerializable("list_type", SLData.LIST_TYPE
						.getListType(String.valueOf(slEmployee.commonObject)));
				bundle.putSerializable("sub_category", slCategory);
				SLNavigation.startEmployeeDetail(getActivity(), bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mMode);
	}

	@Override
	protected void onBackClick(View view) {
		// The right text button switches modes. The edit event is logged only when entering delete
		// mode.
		if (view.getId() == R.id.txt_title_right) {
			if (mMode == MODE_NORMAL) {
				((SLHomeDialLogAdapter) mAdapter).setMode(MODE_DELETE);
				mMode = MODE_DELETE;
				mSlActionBar.getTxtRightBtn().setText(R.string.sl_diallog_complete);
				mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_white));
				mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_finish);

				SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_history_edit");
			} else {
				((SLHomeDialLogAdapter) mAdapter).setMode(MODE_NORMAL);
				mMode = MODE_NORMAL;
				mSlActionBar.getTxtRightBtn().setText(R.string.sl_diallog_edit);
				mSlActionBar.getTxtRightBtn().setTextColor(
						getResources().getColor(R.color.sl_action_bar_title_color));
				mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_edit);
			}
		} else if (view.getId() == R.id.title_right_drawable
				|| view.getId() == R.id.lay_center_text_container) {
			SLUtil.createShortcutIntent(getString(R.string.sl_short_cut_name), getActivity());
		}

	}

	public void onSelected() {
		if (hasAttach) {
			// One-time tip: the stored value defaults to -1. The first selection sees -1 < 1,
			// stores 1 and shows the tip; every later selection reads 1 and hides it.
			SharedPreferences preference = GJApplication.getContext().getSharedPreferences(
					"sl_home_diallog", Context.MODE_PRIVATE);
			int bookingTipHasShow = preference.getInt("key_home_diallog", -1);
			if (bookingTipHasShow < 1) {
				preference.edit().putInt("key_home_diallog", 1).commit();
				showTip();
			} else {
				// dissmiss tip
				hideTip();
			}
			// The list is requeried on every selection after the first attach.
			getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);
		}
	}

	private void showTip() {
		// The cast fails if the host is not SLHomeActivity; that failure is printed and the tip is
		// left unchanged.
		try {
			((SLHomeActivity) getActivity()).showOrHideTip(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideTip() {
		try {
			((SLHomeActivity) getActivity()).showOrHideTip(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		Uri uri = SimpleLifeTable.DialLogTbl.CONTENT_URI;
		// Returns all columns and all rows, ordered by create_at from newest to oldest.
		return new CursorLoader(getActivity(), uri, null, null, null, "create_at " + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Ends the pull-to-refresh animation only while the fragment is resumed.
		if (mPullToRefreshList != null && isResumed()) {
			mPullToRefreshList.onRefreshComplete();
		}

		((SLHomeDialLogAdapter) mAdapter).swapCursor(data);
		SLLog.d(TAG, "data:" + data);
		if (data != null) {
			SLLog.d(TAG, "col:" + data.getCount());
		}

		// The visible container changes only while resumed, so a result that arrives in the
		// background leaves the current view in place. With no rows, the edit button is hidden as
		// well.
		if (isResumed()) {
			if (data != null && data.getCount() > 0) {
				showDataContainer();
				mSlActionBar.getTxtRightBtn().setVisibility(View.VISIBLE);
			} else {
				showNoDataContainer("还没有拨号记录。");
				mSlActionBar.getTxtRightBtn().setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		((SLHomeDialLogAdapter) mAdapter).swapCursor(null);
	}

	/**
	 * A row-operation listener. Its onAction deletes the dial-log row with the given id and then
	 * requeries the list.
	 */
	SLAdapterOperationListener mDialLogListener = new SLAdapterOperationListener() {

		@Override
		public void onAction(int id) {
			SLSqliteWrapper.deleteDialLog(id);
			getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);
		}

		@Override
		public void onDial(final int id, Object object) {
			if (mDialDialog == null) {
				mDialDialog = SLNavigation.getCustomDialog(
						getActivity(), R.layout.sl_two_btn_dialog);
			}

			final SLDialLog dialLog = (SLDialLog) object;
			((TextView) mDialDialog.findViewById(R.id.txt_content)).setText(dialLog.mobile);
			// The listeners are attached again on every call; each one captures this call's id and
			// dial log.
			mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialDialog.dismiss();
						}
					});
			mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// update isdial
							SLSqliteWrapper.updateDialLog(id, dialLog.mobile);
							getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);

							// 拨打电话
							SLNavigation.call(getActivity(), dialLog.mobile);

							// 存储拨号记录
							SLUtil.saveDialLogToServer(
									dialLog.mobile, dialLog.caller,
									dialLog.label, dialLog.receiver,
									dialLog.puid, dialLog.list_type);

							mDialDialog.dismiss();
						}

					});

			mDialDialog.show();
		}

		@Override
		public void onClick(String btnTitle, Object object) {
			SLUser user = SLDataCore.getSLUser();
			SLLog.d(TAG, "onClick:" + btnTitle + " sluser:" + user);
			// Evaluation needs a user with a non-empty loginId. Anyone else is sent to the
			// validation screen, started with this fragment, and a different event is logged.
			if (user != null && !TextUtils.isEmpty(user.loginId)) {
				showEvalDialog(btnTitle, object);

				// 统计事件
				SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_history_eva");
			} else {
				SLNavigation.startValidate(getActivity(), SLHomeDialLogFragment.this);

				// 统计事件
				SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_land");
			}

		}

		private void showEvalDialog(final String btnTitle, Object object) {
			if (mEvalDialog == null) {
				mEvalDialog = new SLEvalDialog(getActivity());
			}

			SLDialLog dialLog = (SLDialLog) object;

			SLBooking slBooking = new SLBooking();
			slBooking.subCategoryId = btnTitle;
			slBooking.as_status = dialLog._id;

			mEvalDialog.setListener(mCommentListener);
			mEvalDialog.show();
		};
	};

	/**
	 * This listener is the one given to the adapter in onActivityCreated. It handles evaluate,
	 * dial and delete for each row.
	 */
	SLBookingListener mBookingListener = new SLBookingListener() {

		@Override
		public void onEval(SLBooking slBooking, SLBookingOrder slOrder, int btnId, int position,
				Object object) {
			SLUser user = SLDataCore.getSLUser();
			SLLog.d(TAG, "onEval:" + slBooking + " sluser:" + user);
			if (user != null && !TextUtils.isEmpty(user.loginId)) {
				// The same login check as in mDialLogListener, but here the adapter's booking is
				// filled in and passed on to the dialog.
				showEvalDialog(slBooking, object);

				// 统计事件
				SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_history_eva");
			} else {
				SLNavigation.startValidate(getActivity(), SLHomeDialLogFragment.this);

				// 统计事件
				SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_land");
			}

		}

		private void showEvalDialog(SLBooking slBooking, Object object) {
			if (mEvalDialog == null) {
				mEvalDialog = new SLEvalDialog(getActivity());
			}

			SLDialLog dialLog = (SLDialLog) object;

			// The dial-log row id is stored in both the booking and the eval bean, so the comment
			// callback can update that same row.
			slBooking.as_status = dialLog._id;
			slBooking.needsId = "";

			SLEvalBean slEvalBean = new SLEvalBean();
			// The string list_type of the dial log is mapped to its LIST_TYPE value before it goes
			// into the bean.
			slEvalBean.list_type = SLData.LIST_TYPE.getListType(dialLog.list_type);
			slEvalBean.slBooking = slBooking;
			slEvalBean.commentFrom = 2;
			slEvalBean._id = dialLog._id;
			SLEmployee slEmployee = new SLEmployee();
			slEmployee.id = dialLog.employeeId;
			slEmployee.userid = dialLog.employeeUserId;
			slEmployee.puid = dialLog.puid;
			slEvalBean.slEmployee = slEmployee;

			// The bean and the listener are set before show, so a reused dialog never keeps the
			// previous row's data.
			mEvalDialog.setSlEvalBean(slEvalBean);
			mEvalDialog.setListener(mCommentListener);
			mEvalDialog.show();
		};

		@Override
		public void onDial(
				SLBooking slBooking, SLBookingOrder slOrder, String sellphone, final int id,
				Object object) {
			if (mDialDialog == null) {
				mDialDialog = SLNavigation.getCustomDialog(
						getActivity(), R.layout.sl_two_btn_dialog);
			}

			final SLDialLog dialLog = (SLDialLog) object;
			((TextView) mDialDialog.findViewById(R.id.txt_content)).setText(dialLog.mobile);
			mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialDialog.dismiss();
						}
					});
			// Unlike mDialLogListener, this confirm reports employeeId, subCategoryId and
			// employeeUserId to the server as caller, label and receiver.
			mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// update isdial
							SLSqliteWrapper.updateDialLog(id, dialLog.mobile);
							getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);

							// 拨打电话
							SLNavigation.call(getActivity(), dialLog.mobile);

							// 存储拨号记录
							SLUtil.saveDialLogToServer(
									dialLog.mobile, dialLog.employeeId,
									dialLog.subCategoryId, dialLog.employeeUserId,
									dialLog.puid, dialLog.list_type);

							mDialDialog.dismiss();
						}

					});

			mDialDialog.show();
		}

		@Override
		public void onClick(SLBooking slBooking, SLBookingOrder slOrder, int btnId, Object object) {
			// btnId is used as the dial-log row id to delete; the list is then requeried so the
			// row disappears.
			SLSqliteWrapper.deleteDialLog(btnId);
			getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);

		}

	};

	/**
	 * Runs when the evaluation dialog reports a comment. The object must be the SLEvalBean that
	 * showEvalDialog set, or the cast fails.
	 */
	SLCommentListener mCommentListener = new SLCommentListener() {

		@Override
		public void onComment(String id, Object object) {

			SLLog.d(TAG, "id:" + id + " obj:" + object);
			SLEvalBean slEvalBean = (SLEvalBean) object;

			// 刷新拨号记录状态
			SLSqliteWrapper.updateDialLog(slEvalBean._id, 1, slEvalBean.status);

			getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);

		}
	};

}
