/*
 * A booking rating dialog. Three tabs pick a level: good, second or bad. The first two tabs show
 * checkboxes built from a cached comment catalogue, and the third shows a text box. show() starts
 * on tab 0 and looks up the catalogue entry whose subCategoryId matches the booking. If there is
 * no match, the catalogue is downloaded, cached and the current tab is rebuilt. comment() checks
 * the input and sends a save request, and commentListener passes success and the level sent to
 * mListener. setSlEvalBean must be called before show(), or the dialog closes at once.
 */
package com.oblalor.android.jujiabibei.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.listener.SLCommentListener;
import com.oblalor.android.jujiabibei.model.SLBooking;
import com.oblalor.android.jujiabibei.model.SLBookingComment;
import com.oblalor.android.jujiabibei.model.SLBookingCommentItem;
import com.oblalor.android.jujiabibei.model.SLBookingOrder;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEvalBean;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLTestData;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLTabBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SLEvalDialog extends Dialog {

	public static final String TAG = "SLEvalDialog";
	Context mActivity;
	/** 评价等级 */
	SLTabBar mTabBar;
	/** 评价复选框布局 */
	LinearLayout lay_check;
	/** 评价按钮 */
	Button mBtn;
	/** 评价内容 */
	SLBookingComment mSlBookingComments;
	/** 评价数据封装实体 */
	SLEvalBean mSlEvalBean;
	/** 评价回调 */
	SLCommentListener mListener;

	/**
	 * Level sent with the last save request, equal to tab index + 1 (1 to 3). commentListener
	 * copies it onto the bean on success.
	 */
	int mCommentStatus;

	public void setSlEvalBean(SLEvalBean slEvalBean) {
		mSlEvalBean = slEvalBean;
	}

	public void setListener(SLCommentListener listener) {
		this.mListener = listener;
	}

	public SLEvalDialog(Context context) {
		super(context);
		init(context);
	}

	public SLEvalDialog(Context context, int theme) {
		super(context, theme);
		// Only this constructor makes the dialog non-cancelable, so the back key does not close
		// it.
		setCancelable(false);
		init(context);
	}

	private void init(Context context) {
		mActivity = context;
		Window window = getWindow();
		// Android requires requestFeature before setContentView, which is why it runs first here.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		ViewGroup.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		setContentView(R.layout.sl_booking_evaluate_dialog);

		// 评价
		mTabBar = (SLTabBar) findViewById(R.id.tab_indicator);
		// reset clears any earlier tabs, so exactly three exist. Indexes 0, 1 and 2 are good,
		// second and bad, and comment() sends index + 1 as the level.
		mTabBar.reset();
		mTabBar.addTab(context.getString(R.string.sl_employee_comment_good), 0);
		mTabBar.addTab(context.getString(R.string.sl_employee_comment_second),
				0);
		mTabBar.addTab(context.getString(R.string.sl_employee_comment_bad), 0);
		// The tab bar passes the tab index, and the check area is rebuilt for that tab.
		mTabBar.setOnTabReselectedListener(new SLTabBar.OnTabReselectedListener() {

			@Override
			public void onTabReselected(int paramInt) {
				prepareCommentLayout(paramInt);
			}
		});
		lay_check = (LinearLayout) findViewById(R.id.lay_check);

		// 确定
		this.mBtn = ((Button) findViewById(R.id.btn_datetime_sure));
		this.mBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				SLEvalDialog.this.comment();
			}
		});

		// 取消
		View cancelButton = findViewById(R.id.btn_datetime_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				SLEvalDialog.this.dismiss();
			}
		});

	}

	@Override
	public void show() {
		super.show();
		// Each showing starts on tab 0, and initData then builds the layout for position 0
		// directly.
		mTabBar.setCurrentItem(0);
		initData();
	}

	private void initData() {
		// A bean or booking that is missing leaves nothing to rate, so the dialog shows a toast
		// and closes.
		if (mSlEvalBean == null || mSlEvalBean.slBooking == null) {
			SLLog.w(TAG, "null==mSlBooking");
			SLUtil.showToast("初始化数据失败.");
			dismiss();
			return;
		}

		SLData data = getEvalComment();
		prepareBookingComment(data);
		SLTestData.printResult("mSlBookingComments:" + mSlBookingComments
				+ " sldata:" + data);

		// Null means either the cache is empty or no entry matches the booking's subCategoryId.
		// downloadListener fills the layout later. Until then tabs 0 and 1 stay empty, and
		// comment() refuses to send from them.
		if (null == mSlBookingComments) {
			SLLog.w(TAG, "null==mSlBookingComments");
			SLUtil.showToast("初始化评价数据,请稍等.");
			SLServiceClient.getInstance().issueGetCommentItemList(
					GJApplication.getContext(), downloadListener,
					mSlEvalBean.list_type.getStringValue());

		} else {
			prepareCommentLayout(0);
		}
	}

	/**
	 * EMPLOYEE reads the employee cache. Every other list type reads the company cache.
	 */
	SLData<SLBookingComment> getEvalComment() {
		if (mSlEvalBean.list_type == SLData.LIST_TYPE.EMPLOYEE) {
			return SLDataCore.getSLBookingComment();
		} else {
			return SLDataCore.getSLBookingCompanyComment();
		}
	}

	/**
	 * Keeps the first entry whose subCategoryId equals the booking's. A null or empty list, or no
	 * match, sets it to null. Each entry's subCategoryId must be non-null.
	 */
	private void prepareBookingComment(SLData<SLBookingComment> data) {
		mSlBookingComments = null;
		if (data == null) {
			mSlBookingComments = null;
		}
		// For example, if the booking has subCategoryId "5" and the entries are "3", "5", "5", the
		// first "5" entry is kept.
		if (data != null && data.mDataList != null && data.mDataList.size() > 0) {
			ArrayList<SLBookingComment> mDataList = data.mDataList;

			SLBooking slbBooking = mSlEvalBean.slBooking;

			if (null != slbBooking) {
				for (SLBookingComment item : mDataList) {
					if (item.subCategoryId.equals(slbBooking.subCategoryId)) {
						mSlBookingComments = item;
						break;
					}
				}
			}
		}
	}

	/**
	 * Tab 2 always gets one EditText: a plain one without a catalogue, a styled one with it. Tabs
	 * 0 and 1 get one checkbox per item of mGood or mSecondary.
	 */
	private void prepareCommentLayout(int position) {
		SLLog.d(TAG, "prepareCommentLayout:" + position);
		// Clearing is required because comment() casts every child to CompoundButton, or child 0
		// to EditText. Views left from another tab would break those casts.
		lay_check.removeAllViews();
		if (null == mSlBookingComments) {
			SLLog.w(TAG, "null==prepareCommentLayout");
			// Without a catalogue, only the bad tab still gets an input. Tabs 0 and 1 stay empty.
			if (position == 2) {
				EditText edit = new EditText(mActivity);
				edit.setLines(4);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.topMargin = mActivity
						.getResources()
						.getDimensionPixelSize(
								R.dimen.sl_booking_item_margin_top_bottom);
				params.bottomMargin = mActivity
						.getResources()
						.getDimensionPixelSize(
								R.dimen.sl_booking_item_margin_top_bottom);
				params.leftMargin = mActivity
						.getResources()
						.getDimensionPixelSize(
								R.dimen.sl_booking_item_margin_left_right);
				params.rightMargin = mActivity
						.getResources()
						.getDimensionPixelSize(
								R.dimen.sl_booking_item_margin_left_right);
				lay_check.addView(edit, params);
			}
		} else if (position == 2) {
			EditText edit = new EditText(mActivity);
			edit.setBackgroundResource(R.drawable.sl_bg_comment_input);
			edit.setHint(R.string.sl_home_comment_hint);
			int minHeight = mActivity.getResources().getDimensionPixelSize(
					R.dimen.sl_home_comment_content_height);
			edit.setMinHeight(minHeight);
			edit.setLines(4);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.topMargin = mActivity
					.getResources()
					.getDimensionPixelSize(
							R.dimen.sl_booking_item_margin_top_bottom);
			params.bottomMargin = mActivity
					.getResources()
					.getDimensionPixelSize(
							R.dimen.sl_booking_item_margin_top_bottom);
			params.leftMargin = mActivity
					.getResources()
					.getDimensionPixelSize(
							R.dimen.sl_booking_item_margin_left_right);
			params.rightMargin = mActivity
					.getResources()
					.getDimensionPixelSize(
							R.dimen.sl_booking_item_margin_left_right);
			lay_check.addView(edit, params);
		} else {
			// Any position other than 1 and 2 uses mGood.
			ArrayList<SLBookingCommentItem> list = mSlBookingComments.mGood;
			if (position == 1) {
				list = mSlBookingComments.mSecondary;
			}
			if (null != list && list.size() > 0) {
				for (SLBookingCommentItem item : list) {
					CompoundButton view = (CompoundButton) LayoutInflater.from(mActivity)
							.inflate(R.layout.sl_checkbox, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = mActivity
							.getResources()
							.getDimensionPixelSize(
									R.dimen.sl_booking_item_margin_top_bottom);
					params.bottomMargin = mActivity
							.getResources()
							.getDimensionPixelSize(
									R.dimen.sl_booking_item_margin_top_bottom);
					params.leftMargin = mActivity
							.getResources()
							.getDimensionPixelSize(
									R.dimen.sl_booking_item_margin_left_right);
					params.rightMargin = mActivity
							.getResources()
							.getDimensionPixelSize(
									R.dimen.sl_booking_item_margin_left_right);
					lay_check.addView(view, params);
					view.setText(item.content);
					// The tag carries the item so comment() can read its id from the checked box.
					view.setTag(item);
				}
			}

		}
	}

	/**
	 * Only statusCode 0 with a stream counts as success. -2, -3 and other codes are just logged,
	 * and the dialog keeps no catalogue.
	 */
	RequestListener downloadListener = new RequestHandler() {
		@Override
		public void onComplete(RequestEntry requestEntry) {
			if (null != requestEntry) {
				InputStream stream = (InputStream) requestEntry.userData;
				SLLog.d(TAG, "onComplete." + requestEntry.statusCode
						+ " stream:" + stream);
				if (null != stream && requestEntry.statusCode == 0) {
					try {
						String result = SLStreamUtil
								.getStringFromInputStream(stream);
						SLLog.longLog(TAG, "result:" + result);
						// The stream was consumed for logging, so it is rewound to be parsed
						// again. This needs a stream that supports reset, or the catch below
						// shows a failure toast.
						stream.reset();
						SLData sldata = SLJsonParser
								.parseBookingComments(stream);
						SLLog.longLog(TAG, "sldata:" + sldata);
						if (null != sldata) {
							// The downloaded data goes to the cache that matches list_type, and a
							// version string for that cache is written to "sl_pref_data_version".
							if (mSlEvalBean.list_type == SLData.LIST_TYPE.EMPLOYEE) {
								SLDataCore.saveSLBookingComment(sldata);
								// 设置缓存数据版本
								SharedPreferences sp = GJApplication
										.getContext().getSharedPreferences(
												"sl_pref_data_version",
												Context.MODE_PRIVATE);
								Editor ed = sp.edit();
								ed.putString(
										"sl_key_data_version_comment_employee",
										"2:0").commit();
							} else {
								SharedPreferences preferences = GJApplication
										.getContext().getSharedPreferences(
												"sl_pref_data_version",
												Context.MODE_PRIVATE);
								Editor editor = preferences.edit();
								editor.putString(
										"sl_key_data_version_comment_company",
										"3:0").commit();
								SLDataCore.saveSLBookingCompanyComment(sldata);
							}
							// The booking is matched again against the fresh data. The result can
							// still be null if no entry has its subCategoryId.
							SLEvalDialog.this.prepareBookingComment(sldata);
						}
						SLLog.d(TAG, "data:" + sldata);
						// The layout is rebuilt only while visible. It uses the selected tab, so a
						// tab the user switched to during loading is kept.
						if (SLEvalDialog.this.isShowing()) {
							SLEvalDialog.this.prepareCommentLayout(mTabBar
									.getSelectedTabIndex());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, including a stream that cannot be reset or a parse error,
						// ends in this toast.
						SLUtil.showToast("初始化数据失败.");
					}
				} else if (requestEntry.statusCode == -2
						|| requestEntry.statusCode == -3) {
					SLLog
							.d(TAG,
									"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				} else {
					SLLog.d(TAG, "requestEntry.else");
				}
			}
		}
	};

	/**
	 * Both overrides only delegate to Dialog.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	RequestListener commentListener = new RequestHandler() {

		@Override
		public void onComplete(RequestEntry requestEntry) {
			// Closes the progress dialog that comment() opened. This requires the owner activity
			// to be an SLActivity.
			if (getOwnerActivity() != null) {
				((SLActivity) getOwnerActivity()).dismissProgressDialog();
			}

			if (requestEntry != null) {
				InputStream str = (InputStream) requestEntry.userData;
				SLLog.d(TAG, "onComplete." + requestEntry.statusCode
						+ " stream:" + str);
				if (null != str && requestEntry.statusCode == 0) {
					try {
						String result = SLStreamUtil
								.getStringFromInputStream(str);
						SLLog.d(TAG, "result:" + result);
						str.reset();

						JSONObject jsonObject = new JSONObject(result);
						// A body status of 0 means success. The "needs_id" in "data" and the bean
						// go to the listener, and the dialog closes.
						if (jsonObject.optInt("status") == 0) {
							SLUtil.showToast("评价成功.");
							if (null != mListener) {
								// This is the same object as mSlEvalBean, so the status set here
								// stays on the caller's bean. It is the level that was sent.
								SLEvalBean evalBean = mSlEvalBean;
								evalBean.status = mCommentStatus;
								mListener.onComment(jsonObject.optJSONObject(
										"data").optString("needs_id"), evalBean);
							}
							SLEvalDialog.this.dismiss();
						} else {
							// On a server error the message from errDetail is shown and the dialog
							// stays open, so the user can retry.
							SLUtil.showToast(jsonObject.optString("errDetail"));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (requestEntry.statusCode == -2
						|| requestEntry.statusCode == -3) {
					SLLog
							.d(TAG,
									"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					SLUtil.showToast("评价失败");
				} else {
					SLLog.d(TAG, "requestEntry.else");
					SLUtil.showToast("评价失败,网络连接超时");
				}
			}

		}
	};

	/**
	 * Checks the current tab's input, then sends one save request. Tab 2 needs trimmed text of 5
	 * to 1000 characters. For example, "  good job  " becomes "good job" (8 characters) and
	 * passes. Tabs 0 and 1 need at least one checked box.
	 */
	private void comment() {
		int position = mTabBar.getSelectedTabIndex();
		int childCount = lay_check.getChildCount();

		String itemIds = null;
		String content = null;

		if (position == 2) {
			if (childCount <= 0) {
				SLLog.d(TAG, "没有编辑框.");
				SLUtil.showToast("出错了.需要填写评价内容");
				return;
			}
			EditText child = (EditText) lay_check.getChildAt(0);
			if (null != child) {
				content = child.getText().toString().trim();
				SLLog.d(TAG, "content:" + content);
			}

			if (TextUtils.isEmpty(content)) {
				SLUtil.showToast("请填写评价内容");
				return;
			}
			SLLog.d(TAG, "len:" + content.length());
			if (content.length() < 5 || content.length() > 1000) {
				SLUtil.showToast("防止恶意差评，内容最少5个字");
				return;
			}
		} else {
			// 评价数据可能尚未加载完成
			ArrayList<SLBookingCommentItem> list = null;
			if (null != mSlBookingComments) {
				list = mSlBookingComments.mGood;
				if (position == 1) {
					list = mSlBookingComments.mSecondary;
				}
			}
			SLLog.d(TAG, "position:" + position + " item:" + list);
			if (childCount <= 0) {
				SLLog.d(TAG, "请稍候,需要选择一个评价内容.");
				SLUtil.showToast("出错了,评价内容未加载成功.");
				return;
			}
			StringBuilder ids = new StringBuilder();
			// first records that one id has been written. For example, checked ids 3 and 7 give
			// "3", then ",7", so the result is "3,7".
			boolean first = false;
			for (int i = 0; i < childCount; i++) {
				CompoundButton checkBox = (CompoundButton) lay_check.getChildAt(i);
				if (checkBox.isChecked()) {
					SLBookingCommentItem item = (SLBookingCommentItem) checkBox
							.getTag();
					if (first) {
						ids.append(",").append(item.id);
					} else {
						ids.append(item.id);
						first = true;
					}
				}
			}
			itemIds = ids.toString();

			if (ids.length() <= 0) {
				SLUtil.showToast("请选择评价的内容.");
				return;
			}

			SLLog.d(TAG, "result:" + ids);
		}

		try {
			SLServiceClient client = SLServiceClient.getInstance();

			// Defaults come from the bean's employee and booking, so slEmployee must be non-null
			// even when an order exists. An order then replaces employeeId, userId and puid.
			String employeeId = mSlEvalBean.slEmployee.id;
			String userId = "";
			String commentUserId = "";
			String type = "";
			String needsId = mSlEvalBean.slBooking.needsId;
			String orderId = "";
			String puid = mSlEvalBean.slEmployee.puid;

			// With no logged-in user, commentUserId and type stay empty strings.
			SLUser slUser = SLDataCore.getSLUser();
			if (null != slUser) {
				commentUserId = slUser.loginId;
				type = slUser.isPhone;
			}
			SLBookingOrder order = mSlEvalBean.order;
			if (null != order) {
				orderId = order.orderId;
				userId = order.bid_user_id;
				employeeId = order.employee_id;
				puid = order.puid;
			}

			SLLog
					.d(
							TAG,
							"comment:"
									+ String
											.format(
													"employeeId:%s,userId:%s, commentUserId:%s, position:%d, commentItemIds:%s, content:%s, phone:%s, needsId:%s, orderId:%s",
													employeeId, userId,
													commentUserId, position + 1,
													itemIds, content, type,
													needsId, orderId));
			// Stored before sending so commentListener can copy the sent level onto the bean.
			mCommentStatus = position + 1;
			client.issueSaveComment(GJApplication.getContext(),
					commentListener, employeeId, userId, commentUserId,
					position + 1, itemIds, content, type, needsId, orderId,
					mSlEvalBean.commentFrom,
					mSlEvalBean.list_type.getStringValue(), puid);

			// The progress dialog opens after the request is issued, and commentListener closes
			// it.
			SLActivity activity = (SLActivity) getOwnerActivity();
			if (activity != null) {
				activity.showProgressDialog("正在评价...", false);
			}

		} catch (Exception e) {
			// Any exception, such as a missing bean field, shows the system-error toast. No
			// request is sent.
			e.printStackTrace();
			SLUtil.showToast("评价失败,系统错误.");
		}
	}

}
