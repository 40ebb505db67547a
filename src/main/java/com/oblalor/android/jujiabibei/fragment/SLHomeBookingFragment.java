/*
 * Shows the signed-in user's bookings as a paged pull-to-refresh list, or a phone-verification
 * form when SLDataCore holds no user, and switches between the two on resume, selection, activity
 * results and request outcomes. Verification sends a code request, runs a five-minute countdown on
 * the request button, then binds phone and code and stores the returned user with its session
 * headers. Booking pages of 20 come back through downloadListener into onListComplete, are parsed
 * and passed to postUpdate, and saveData and updateData share the cache key "booking". Adapter
 * callbacks open the rating dialog, a confirm-then-call dialog, or the detail screen for a booking
 * order.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLActivity;
import com.oblalor.android.jujiabibei.activities.SLEvalDialog;
import com.oblalor.android.jujiabibei.adapter.SLHomeBookingAdapter;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.listener.SLBookingListener;
import com.oblalor.android.jujiabibei.listener.SLCommentListener;
import com.oblalor.android.jujiabibei.model.SLBooking;
import com.oblalor.android.jujiabibei.model.SLBookingOrder;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLDialLog;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.model.SLEvalBean;
import com.oblalor.android.jujiabibei.model.SLNoticeCacheBean;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.ui.GJCustomListView;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshListView;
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

import org.json.JSONObject;

/**
 * 预约
 */
public class SLHomeBookingFragment extends SLHomeBaseFragment<SLBooking> {
	String title;
	public static final String TAG = "SLHomeBookingFragment";
	/**
	 * Root of the phone-verification form; showValidateView and showBookingView keep exactly one
	 * of this and mBookingLayout visible.
	 */
	View mValidateLayout;
	View mBookingLayout;
	EditText mEPhonenumber;
	TextView mPhoneErrorMsg;

	EditText mCode;
	TextView mCodeErrorMsg;
	ImageView mCodeClear;
	Button mValidate;

	Button mValidateBtn;
	/**
	 * Requests a verification code; while the countdown runs it stays disabled and its text shows
	 * the seconds left.
	 */
	Button mValidateOrRetry;
	TextView mPhonenumber;
	/**
	 * Created on first use and reused, so each rating only swaps in a new SLEvalBean and listener.
	 */
	private SLEvalDialog mDialog;
	private InputMethodManager imm;
	/**
	 * Length of the code-request cooldown in milliseconds (300000); mRefreshRunnable measures
	 * elapsed time against it.
	 */
	private static final long DELTA = 1000 * 60 * 5;// 5分钟
	public static final int REQUEST_VALIDATE_CODE = 257;
	public static final int REQUEST_ABOUT_CODE = 258;
	/**
	 * Built once and reused; onDial re-binds both button listeners on each call so they act on the
	 * order that was tapped last.
	 */
	public Dialog mDialDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the verify button can hide the soft keyboard before the bind request starts.
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		SLNoticeCacheBean bean = SLDataCore.getInstance().getNoticeBean();
		int count = 0;
		// With no notice bean the count stays 0, so the badge is hidden.
		if (bean != null) {
			count = bean.getCount();
		}
		SLLog.d(TAG, "update msg:" + bean);
		TextView txtMsg = mSlActionBar.getTxtTitleLeftMsg();
		if (count > 0) {
			txtMsg.setText(String.valueOf(count));
			txtMsg.setVisibility(View.VISIBLE);
		} else {
			txtMsg.setText(null);
			txtMsg.setVisibility(View.GONE);
		}
		SLUser user = SLDataCore.getSLUser();
		// Runs on every resume, so a user saved or cleared elsewhere switches the form; passing
		// false only toggles the layouts and does not refetch.
		if (user == null) {
			// 验证手机
			showValidateView();
		} else {
			// 刷新
			showBookingView(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sl_home_booking, container, false);
		initContainer(view);
		mPullToRefreshList = (PullToRefreshListView) view
				.findViewById(R.id.pull_list);
		mPullToRefreshList.setShowIndicator(false);
		mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();

		SLLog.d(TAG, "onCreateView");

		mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
		mSlActionBar.setTitle(R.string.sl_home_tab_title_booking);

		mPhonenumber = (TextView) view.findViewById(R.id.txt_phonenumber);
		mValidate = (Button) view.findViewById(R.id.btn_validate);
		// mBackListener sends clicks to onBackClick, which tells this button and the action-bar
		// buttons apart by view id.
		mValidate.setOnClickListener(mBackListener);

		mSlActionBar.setConfirmImage(R.drawable.sl_ic_refresh_normal,
				mBackListener);
		mSlActionBar.setConfirmText("", mBackListener);
		// The right text button is given an icon background and becomes the "about" entry that
		// onBackClick handles.
		mSlActionBar.getTxtRightBtn().setBackgroundResource(
				R.drawable.sl_ic_about_normal);
		mSlActionBar.getImgRightBtn().setVisibility(View.VISIBLE);
		mSlActionBar.setBackText(R.string.sl_notice_back_txt, mBackListener);
		// 未输入手机号码
		mValidateLayout = view.findViewById(R.id.lay_validate);
		mBookingLayout = view.findViewById(R.id.lay_booking);

		mValidateOrRetry = (Button) view
				.findViewById(R.id.btn_validate_or_retry);
		mEPhonenumber = (EditText) view
				.findViewById(R.id.edit_validate_phonenumber);
		mPhoneErrorMsg = (TextView) view
				.findViewById(R.id.txt_validate_phone_msg);

		mCodeClear = (ImageView) view.findViewById(R.id.img_validate_clear);
		mCode = (EditText) view.findViewById(R.id.edit_validate_code);
		mCodeErrorMsg = (TextView) view.findViewById(R.id.txt_validate_code_msg);

		mValidateBtn = (Button) view.findViewById(R.id.btn_validate_confirm);

		return view;
	}

	@Override
	protected void initContainer(View view) {
		// 布局初始化
		mNoDataContainer = view.findViewById(R.id.nodata_container);
		mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
		mDataContainer = view.findViewById(R.id.pull_list);
		mNoDataTxt = (TextView) view.findViewById(R.id.nodata_txt);
		mWaitingTxt = (TextView) view.findViewById(R.id.txt_loading);
		mNoDataTxt.setText(R.string.sl_empty_data_booking);
		View pointLay = mNoDataContainer.findViewById(R.id.img_point);
		pointLay.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onBackClick(View v) {
		int id = v.getId();
		// Refresh empties the adapter before fetching page 0, so old rows disappear at once; a tap
		// while isLoading is set does nothing.
		if (id == R.id.btn_title_right) {// 刷新
			SLLog.d(TAG, "refresh");
			if (SLDataCore.getSLUser() != null) {
				if (!isLoading) {
					// 下载
					((SLHomeBookingAdapter) mAdapter)
							.setDatas(new ArrayList<SLBooking>());
					mAdapter.notifyDataSetChanged();
					fetchData(true);
				}
			} else {
				// With no user, refresh falls back to the verification form and logs an analytics
				// event.
				showValidateView();
				SLUtil.showToast("需要先登录.");
				SLUtil.addUmengEventForGanji(
						GJApplication.getContext(),
						"C_center_land");
			}
		} else if (id == R.id.btn_validate) {// 去验证
			SLNavigation.startValidate(getActivity(), getParentFragment());
			SLUtil.addUmengEventForGanji(GJApplication.getContext(),
					"C_center_modify");
			SLUtil.addUmengEventForGanji(
					GJApplication.getContext(),
					"C_land");
		} else if (id == R.id.txt_title_right) {// 关于我们
			SLNavigation.startFragmentForResult(getActivity(),
					getParentFragment(), REQUEST_ABOUT_CODE,
					SLAboutFragment.class.getName(), null, null);
		} else if (id == R.id.lay_title_left_btn) {// 通知
			Bundle extras = new Bundle();
			extras.putBoolean("refresh", false);
			SLNavigation.startNotice(getActivity(), extras);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SLLog.d(TAG, "onActivityCreated");
		// The adapter is created here rather than in onCreateView because it needs the attached
		// activity.
		mAdapter = new SLHomeBookingAdapter(getActivity());
		((SLHomeBookingAdapter) mAdapter).setBookingListener(mBookingListener);
		mListView.setAdapter(mAdapter);

		mEPhonenumber.addTextChangedListener(mPhoneWatcher);
		mCode.addTextChangedListener(mCodeWatcher);

		mValidateOrRetry.setOnClickListener(mClickListener);

		mValidateBtn.setOnClickListener(mClickListener);
		mCodeClear.setOnClickListener(mClickListener);
		// hasAttach makes sure the first onSelected runs once the views and adapter exist, since
		// onSelected does nothing before that.
		if (!hasAttach) {
			hasAttach = true;
			onSelected();
		}
	}

	@Override
	public void onSelected() {
		SLUser user = SLDataCore.getSLUser();
		SLLog.d(TAG, "selected:" + user);
		if (hasAttach) {
			if (user != null) {
				// 有数据
				updateData(true);
				// If updateData already started a fetch, the fetchData call made here returns
				// early because isLoading is still set, so only one request goes out.
				showBookingView(true);
			} else {// 需要绑定手机
				showValidateView();
			}
		}
	}

	private void showValidateView() {
		showDataContainer();
		mValidateLayout.setVisibility(View.VISIBLE);
		mBookingLayout.setVisibility(View.GONE);
		mSlActionBar.setTitle("验证手机");
		mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
	}

	private void showBookingView(boolean refresh) {
		// With refresh false only the layouts and action bar change; with true and a stored user,
		// page 0 is refetched and the phone label is filled.
		mValidateLayout.setVisibility(View.GONE);
		mBookingLayout.setVisibility(View.VISIBLE);

		mSlActionBar.setTitle(R.string.sl_home_tab_title_booking);
		mSlActionBar.getImgRightBtn().setVisibility(View.VISIBLE);

		SLUser user = SLDataCore.getSLUser();
		// 刷新数据
		if (user != null && refresh) {
			fetchData(true);
			mPhonenumber.setText(String.format(
					getString(R.string.sl_booking_my_phone), user.isPhone));
		}
	}

	@Override
	public void fetchData(final boolean v) {
		SLLog.d(TAG, "fetchData:" + v + " mcurr:" + mCurr + " isLoading:"
				+ isLoading);
		if (isLoading) {
			return;
		}

		// v 刷新 false 加载更多
		if (v) {
			if (mPullToRefreshList != null) {
				mPullToRefreshList.setRefreshing();
			}
			mTargetCurr = 0;
		} else {
			mTargetCurr = mCurr + 1;
		}
		SLLog.i(TAG, "fetchData:" + v + " mTargetCurr:" + mTargetCurr
				+ " isLoading:" + isLoading);
		if (!v && !hasNextPage()) {
			SLLog.d(TAG, "don't has next page.");
			if (mPullToRefreshList != null) {
				mPullToRefreshList.onRefreshComplete();
			}
			return;
		}

		// Set before the request is issued so that concurrent refresh or load-more calls return
		// early at the top.
		isLoading = true;

		SLServiceClient instance = SLServiceClient.getInstance();
		// 请求预约
		SLUser user = SLDataCore.getSLUser();
		if (user != null) {
			// Requests page mTargetCurr with 20 items; the reply comes back through
			// downloadListener into onListComplete.
			instance.issueGetMyNeedsPosts(GJApplication.getContext(),
					downloadListener, user, mTargetCurr, 20);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:"
				+ resultCode + " data:" + data);

		// Results that are not OK are ignored, and any OK result runs onSelected again to rebuild
		// the view for the current user.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_ABOUT_CODE) {// 关于我们
				if (mSLData != null && mSLData.mDataList != null) {
					// Clearing the list keeps it non-null, so updateData goes to updateView
					// instead of the cache, and showBookingView(true) then refetches page 0.
					mSLData.mDataList.clear();
				}
			}
			onSelected();
		}
	}

	@Override
	public void onListComplete(RequestEntry requestEntry) {
		super.onListComplete(requestEntry);
		if (requestEntry != null) {
			InputStream is = (InputStream) requestEntry.userData;
			SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:"
					+ is);
			if (is != null && requestEntry.statusCode == 0) {
				try {
					SLLog.longLog(TAG,
							"result:" + SLStreamUtil.getStringFromInputStream(is));
					// The body was just read in full for logging, so the stream is reset before
					// parsing. If reset or parsing throws, the exception is caught and this page
					// is dropped.
					is.reset();// 重用流
					SLData slData = SLJsonParser.parseBookings(is);
					SLLog.d(TAG, "data:" + slData);
					// 更新数据
					postUpdate(slData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestEntry.statusCode == -2
					|| requestEntry.statusCode == -3) {
				SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				if (mSLData != null && mSLData.mDataList != null) {
					SLUtil.showToast("连接失败.");
				} else {
					showNoDataContainer("连接失败.");
				}
			} else if (requestEntry.statusCode == -7
					|| requestEntry.statusCode == -100) {
				SLUtil.showToast("用户需要重新绑定!");
				SLNavigation.startValidate(getActivity(), getParentFragment());
				SLUtil.addUmengEventForGanji(GJApplication.getContext(),
						"C_center_land");
			} else {
				SLLog.d(TAG, "requestEntry.else");
				if (mSLData != null && mSLData.mDataList != null) {
					SLUtil.showToast("连接失败.");
				} else {
					showNoDataContainer("连接失败.");
				}
			}
		}
	}

	/**
	 * Receives actions from rows in the booking adapter: rating an order, calling its provider, or
	 * opening its detail screen.
	 */
	SLBookingListener mBookingListener = new SLBookingListener() {

		@Override
		public void onEval(SLBooking slBooking, SLBookingOrder slBookingOrder,
				int action, int index, Object obj) {
			SLLog.d(TAG, "onAction:" + action + " orderPos:" + index);
			showEvalDialog(slBooking, slBookingOrder);
			// 点击评价
			SLUtil.addUmengEventForGanji(
					GJApplication.getContext(),
					"C_center_eva");
		}

		private void showEvalDialog(SLBooking slBooking,
				SLBookingOrder slBookingOrder) {
			// commonObject 2 marks a company and anything else an employee; the same rule picks
			// the list type in onDial and onClick.
			if (mDialog == null) {
				mDialog = new SLEvalDialog(getActivity());
			}
			SLEvalBean slEvalBean = new SLEvalBean();
			SLData.LIST_TYPE listType = SLData.LIST_TYPE.EMPLOYEE;
			if (slBookingOrder.commonObject == 2) {
				listType = SLData.LIST_TYPE.COMPANY;
			}
			slEvalBean.list_type = (listType);
			slEvalBean.slBooking = (slBooking);
			slEvalBean.order = (slBookingOrder);
			slEvalBean.commentFrom = (1);

			// Only the employee id is set, because the dialog just needs to know who is being
			// rated.
			SLEmployee employee = new SLEmployee();
			employee.id = (slBookingOrder.employee_id);
			slEvalBean.slEmployee = employee;
			mDialog.setSlEvalBean(slEvalBean);
			mDialog.setListener(mCommentListener);
			mDialog.show();
		}

		@Override
		public void onDial(final SLBooking slBooking,
				final SLBookingOrder slBookingOrder, String employeId,
				int orderPos, final Object vertical) {
			// 拨打电话 生成call log
			SLUtil.addUmengEventForGanji(
					GJApplication.getContext(),
					"C_center_tal");
			if (TextUtils.isEmpty(slBookingOrder.phone)) {
				SLLog.w(TAG, "no phone number");
				SLUtil.showToast("没有电话号码");
			} else {
				// 确认dialog
				if (mDialDialog == null) {
					mDialDialog = SLNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog);
				}
				((TextView) mDialDialog.findViewById(R.id.txt_content))
						.setText(slBookingOrder.phone);
				mDialDialog.findViewById(R.id.btn_datetime_cancel)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialDialog.dismiss();
							}
						});
				mDialDialog.findViewById(R.id.btn_datetime_sure)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 生成dailog
								final SLDialLog slDialLog = new SLDialLog();
								slDialLog.receiver = slBookingOrder.name;
								slDialLog.mobile = slBookingOrder.phone;
								slDialLog.label = slBookingOrder.unit;
								slDialLog.price_label = slBookingOrder.servicePrice;
								long now = System.currentTimeMillis();
								slDialLog.createAt = now;
								slDialLog.requiredAt = now;
								SLEmployeeEval employeeEval = slBookingOrder.employeeEval;
								// The evaluation is copied only when the order has a rating;
								// otherwise the field keeps its default.
								if (employeeEval != null) {
									int star = employeeEval.star;
									slDialLog.evaluation = star;
								}

								// These stay empty strings when no user is stored, and then the
								// log's caller fields are left unset.
								String callerId = "";
								String caller = "";
								SLUser user = SLDataCore.getSLUser();
								if (user != null) {
									callerId = user.loginId;
									caller = user.loginName;
									slDialLog.caller = caller;
									slDialLog.userid = callerId;
								}

								SLData.LIST_TYPE listType = SLData.LIST_TYPE.EMPLOYEE;
								if (slBookingOrder.commonObject == 2) {
									listType = SLData.LIST_TYPE.COMPANY;
								}
								// The caller must pass an Integer here; any other type throws
								// ClassCastException inside the click handler.
								slDialLog.vertical = (Integer) vertical;
								SLUtil.dial(slDialLog, caller, callerId,
										"", "",
										slBookingOrder.employee_id,
										slBooking.subCategoryName,
										slBooking.subCategoryId,
										slBookingOrder.bid_user_id,
										slBookingOrder.puid,
										listType.getStringValue());
								SLNavigation.call(getActivity(), slBookingOrder.phone);
								mDialDialog.dismiss();
							}
						});
				mDialDialog.show();
			}
		}

		@Override
		public void onClick(SLBooking slBooking,
				SLBookingOrder slBookingOrder, int position, Object obj) {
			// 点击进入详情
			Bundle extras = new Bundle();
			// 构建employee
			SLEmployee slEmployee = new SLEmployee();
			slEmployee.name = (slBookingOrder.name);
			slEmployee.id = (slBookingOrder.employee_id);
			slEmployee.commonObject = (slBookingOrder.commonObject);
			slEmployee.puid = (slBookingOrder.puid);
			slEmployee.store_name = (slBookingOrder.name);

			SLData.LIST_TYPE listType = SLData.LIST_TYPE.EMPLOYEE;
			if (slBookingOrder.commonObject == 2) {
				listType = SLData.LIST_TYPE.COMPANY;
			}
			extras.putSerializable("employee", slEmployee);
			extras.putSerializable("list_type", listType);

			extras.putSerializable("sub_category",
					SLUtil.findCategoryBySecondId(slBookingOrder.subCategoryId, null));
			SLNavigation.startEmployeeDetail(getActivity(), extras);
		}
	};

	SLCommentListener mCommentListener = new SLCommentListener() {
		@Override
		public void onComment(String id, Object obj) {
			SLLog.d(TAG, "id:" + id + " obj:" + obj);
			try {
				SLEvalBean slEvalBean = (SLEvalBean) obj;
				SLBooking slBooking = slEvalBean.slBooking;
				SLBookingOrder slBookingOrder = slEvalBean.order;

				ArrayList<SLBooking> list = mSLData.mDataList;
				// 查找到一个orderId对应的，然后设置其状态
				for (SLBooking booking : list) {
					if (booking.needsId.equals(slBooking.needsId)) {
						ArrayList<SLBookingOrder> orders = booking.bookingOrders;
						if (orders != null && orders.size() > 0) {
							for (SLBookingOrder order : orders) {
								if (order.orderId.equals(slBookingOrder.orderId)) {
									SLLog.d(TAG, "find order:" + order);
									order.commentStatus = (slEvalBean.status);
									SLLog.d(TAG, "update order:" + order);
								}
							}
						}
						// Stops after the first booking whose needsId matches, whether or not an
						// order matched.
						break;
					}
				}
				((SLHomeBookingAdapter) mAdapter).setDatas(list);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	RequestListener downloadListener = new RequestHandler() {

		@Override
		public void onComplete(RequestEntry requestEntry) {
			onListComplete(requestEntry);
		}

	};

	@Override
	protected void postUpdate(SLData<SLBooking> slData) {
		super.postUpdate(slData);
		// 如果用户需要重新绑定,则清除用户信息,并显示绑定界面
		if (slData != null
				&& (slData.errorCode == -7 || slData.errorCode == -100)) {
			SLUtil.showToast("用户需要重新绑定!"+slData.errorMsg);
			SLDataCore.clearSLUser();
			showValidateView();
		}
	}

	@Override
	protected void saveData(SLData<SLBooking> slData) {
		try {
			SLDataCore.saveListCacheData(slData, "booking");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void updateData(boolean fetch) {
		// The in-memory list comes first and the "booking" cache second. hasData is set only for
		// the in-memory case, so data restored from the cache is shown and still refetched when
		// fetch is true.
		boolean hasData = false;
		if (mSLData != null && mSLData.mDataList != null) {
			updateView();
			hasData = true;
		} else {
			try {
				mSLData = SLDataCore.getListCacheData("booking");
				if (mSLData != null && mSLData.mDataList != null) {
					updateView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!hasData && fetch) { // 刷新
			SLUser user = SLDataCore.getSLUser();
			if (user != null) {
				fetchData(true);// 初始化预约
				try {
					mPhonenumber.setText(String.format(
							getString(R.string.sl_booking_my_phone),
							user.isPhone));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Reached only when fetch is requested with no list in memory and no stored user.
				SLUtil.showToast("需要先绑定手机.");
			}
		}
	}

	@Override
	protected void updateView() {
		// A null or empty result shows the no-data view only when the adapter is also empty, so
		// rows already on screen stay visible after an empty refresh.
		if (mSLData == null || mSLData.mDataList == null
				|| mSLData.mDataList.size() <= 0) {
			// 仅在列表为空时显示无数据界面
			if (mAdapter.getCount() < 1) {
				showNoDataContainer(null);
				mNoDataContainer.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		} else {
			showDataContainer();
			mListView.setVisibility(View.VISIBLE);
			(((SLHomeBookingAdapter)mAdapter)).setDatas(mSLData.mDataList);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void updateButtonState() {
		// Any pending tick is removed first, so repeated code requests never run two countdowns at
		// once.
		mHandler.removeCallbacks(mRefreshRunnable);
		mHandler.postDelayed(mRefreshRunnable, 1000);
	}

	private void getValidateCode() {
		String phonenumber = mEPhonenumber.getEditableText().toString();
		if (!TextUtils.isEmpty(phonenumber)) {
			// Accepts exactly 11 digits that start with 1 followed by 3, 4, 5 or 8; validate and
			// mPhoneWatcher use the same pattern.
			if (phonenumber.matches("^1[3458]\\d{9}$")) {
				mValidateOrRetry.setEnabled(false);
				// 请求服务 获取验证码
				SLServiceClient.getInstance().issueGetAuthCodeOrBind(
						GJApplication.getContext(), getCodeListener, "GetCode",
						"2", "", phonenumber, null);
				// The countdown starts from this monotonic timestamp, taken right after the
				// request is issued, so changes to the wall clock do not affect it.
				elapsedtime = SystemClock.elapsedRealtime();// 毫秒
				updateButtonState();
			} else {
				SLUtil.showToast("请输入正确的手机号");
			}
		} else {
			SLUtil.showToast("请输入正确的手机号");
		}
	}

	int isValidating = 0;
	/**
	 * Incoming messages are ignored; the handler only schedules mRefreshRunnable on the looper of
	 * the thread that built the fragment.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}

	};

	/**
	 * elapsedRealtime value of the last code request, read by mRefreshRunnable; 0 until a code is
	 * requested.
	 */
	long elapsedtime = 0;
	RequestListener getCodeListener = new RequestHandler() {

		@Override
		public void onComplete(RequestEntry requestEntry) {
			if (requestEntry == null) {
				SLUtil.showToast("请求失败.");
			} else {
				InputStream is = (InputStream) requestEntry.userData;
				SLLog.d(TAG, "onComplete." + requestEntry.statusCode
						+ " stream:" + is);
				if (is != null && requestEntry.statusCode == 0) {
					try {
						SLLog.d(TAG, "result:"
								+ SLStreamUtil.getStringFromInputStream(is));
						// The logging read used up the stream, so it is reset before the body is
						// read again and parsed as JSON.
						is.reset();// 重用流
						// 解析获取验证码,
						JSONObject jobj = new JSONObject(
								SLStreamUtil.getStringFromInputStream(is));
						String status = jobj.optString("status");
						if (!"0".equals(status)) {
							SLUtil.showToast("出错了:"
									+ jobj.optString("errMessage")
									+ jobj.optString("errDetail"));

							mHandler.removeCallbacks(mRefreshRunnable);// 重置
							if (isResumed()) { // 当前界面激活
								mValidateOrRetry.setEnabled(true);
								mValidateOrRetry
										.setText(R.string.sl_validate_re_request_code);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Transport failures are only logged, so the countdown keeps running and the
					// button stays disabled until it runs out.
					SLLog.d(TAG, "requestEntry.else" + requestEntry.statusCode
							+ " error:" + requestEntry.statusMessage);
				}
			}
		}

	};

	Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			long time = SystemClock.elapsedRealtime() - elapsedtime;
			if (time < DELTA) {
				// 还在时间
				long seconds = (DELTA - time) / 1000;
				mValidateOrRetry.setText("(" + seconds + "s)"
						+ getString(R.string.sl_validate_request_code_retry));
				mHandler.postDelayed(mRefreshRunnable, 1000);
			} else {
				mHandler.removeCallbacks(mRefreshRunnable);
				mValidateOrRetry.setEnabled(true);
				mValidateOrRetry.setText(R.string.sl_validate_re_request_code);
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that it no longer posts ticks that update this fragment's button.
		mHandler.removeCallbacks(mRefreshRunnable);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.btn_validate_or_retry) {// 获取验证码 或者重新获取
				getValidateCode();
			} else if (id == R.id.btn_validate_confirm) {// 验证
				imm.hideSoftInputFromWindow(mCode.getWindowToken(), 0);
				validate();
			} else if (id == R.id.img_validate_clear) {// 清除输入码内容
				mCode.setText(null);
			}
		}
	};
	RequestListener bindListener = new RequestHandler() {

		@Override
		public void onComplete(RequestEntry requestEntry) {
			if (getActivity() != null) {
				((SLActivity) getActivity()).dismissProgressDialog();
			}

			if (requestEntry == null) {
				SLUtil.showToast("请求失败.");
			} else {
				InputStream is = (InputStream) requestEntry.userData;
				SLLog.d(TAG, "onComplete." + requestEntry.statusCode
						+ " stream:" + is);
				if (is != null && requestEntry.statusCode == 0) {
					try {
						SLLog.d(TAG, "result:"
								+ SLStreamUtil.getStringFromInputStream(is));
						is.reset();// 重用流
						// 解析获取绑定,
						SLData<?> data = SLJsonParser.parseUser(is);
						SLUser user = (SLUser) data.mData;
						// A user missing loginId or loginName counts as a failed bind, and the
						// parser's error detail is shown.
						if (user == null || TextUtils.isEmpty(user.loginId)
								|| TextUtils.isEmpty(user.loginName)) {
							// 失败
							SLUtil.showToast("绑定出错:" + data.errorDetail);
						} else {
							// 绑定成功
							// 存储绑定信息
							String sessionid = requestEntry.response
									.getLastHeader("SessionId")
									.getValue();
							String token = requestEntry.response.getLastHeader(
									"Token").getValue();

							user.sessionId = (sessionid);
							user.token = (token);

							SLDataCore.saveSLUser(user);
							// The user is saved even when the fragment is not resumed; in that
							// case onResume later shows the booking view through the user check.
							if (isResumed()) { // 当前界面激活
								showBookingView(true);
								showNoDataContainer(View.VISIBLE);
								updateData(true);// 刷新
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (requestEntry.statusCode == -2
						|| requestEntry.statusCode == -3) {
					SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					SLUtil.showToast("绑定失败,请确定网络是否正常.");
				} else {
					SLLog.d(TAG, "requestEntry.else");
					SLUtil.showToast("绑定,网络连接超时");
				}
			}
		}

	};

	private void validate() {
		// The phone must be present and match the same 11-digit pattern, and then the code must be
		// non-empty. The bind request is sent only when the host is an SLActivity, because the
		// progress dialog lives there.
		String phonenumbe = mEPhonenumber.getEditableText().toString();
		String code = mCode.getEditableText().toString();
		boolean canVerifyPhone = false;
		if (TextUtils.isEmpty(phonenumbe)) {
			SLUtil.showToast("手机不能为空");
		} else if (!phonenumbe.matches("^1[3458]\\d{9}$")) {
			SLUtil.showToast("手机格式不正确");
		} else {
			canVerifyPhone = true;
		}
		if (canVerifyPhone) {
			// 输入验证码
			if (TextUtils.isEmpty(code)) {
				SLUtil.showToast("验证不能为空");
				mCodeErrorMsg.setVisibility(View.VISIBLE);
			} else {
				// 绑定
				FragmentActivity activity = getActivity();
				if (activity instanceof SLActivity) {
					((SLActivity) activity).showProgressDialog("正在验证...", false);
					SLServiceClient.getInstance().issueBind(
							GJApplication.getContext(),bindListener, phonenumbe, code,
							"1"
					);
				}
			}
		}
	}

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
			String phonenumber = s.toString();
			if (!TextUtils.isEmpty(phonenumber)) {
				if (!phonenumber.matches("^1[3458]\\d{9}$")) {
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
}
