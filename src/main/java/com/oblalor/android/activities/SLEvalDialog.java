/*
 * Shows a dialog that lets the user rate a booking at one of three levels, chosen on a tab bar,
 * and sends the rating to the server. Callers set the booking, employee id, source and listener
 * before show(). show() selects the first tab and loads the comment options for the booking's
 * subcategory from the shared cache, or downloads them through downloadListener when nothing is
 * cached. Each tab change rebuilds lay_check: the first two tabs get checkboxes tagged with their
 * comment items, the third gets a free-text box. The confirm button reads those views back in
 * comment() and sends the save request, and commentListener reports success to the CommentListener
 * and closes the dialog.
 */
package com.oblalor.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblalor.android.GJApplication;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.common.GJActivity;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.listener.CommentListener;
import com.oblalor.android.model.SLBooking;
import com.oblalor.android.model.SLBookingComment;
import com.oblalor.android.model.SLBookingCommentItem;
import com.oblalor.android.model.SLBookingOrder;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLEvalBean;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.TabBar;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class SLEvalDialog extends Dialog{

	public static final String TAG = "SLEvalDialog";

	public SLEvalDialog(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Unlike the one-argument constructor, this one makes the dialog non-cancelable, so the back
	 * key does nothing. Only the cancel button, a failed initialisation or a successful save close
	 * it.
	 */
	public SLEvalDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);

		init(context);
	}


	/**
	 * Must be set before show(), because initData dismisses the dialog when it is null. comment()
	 * reads its needsId and its first booking order.
	 */
	public void setSlBooking(SLBooking slBooking) {
		this.mSlBooking = slBooking;
	}

	/**
	 * Used as the employee id only when the booking has no orders, since the first order's
	 * employee_id replaces it in comment().
	 */
	public void setEmployeeId(String employeeId) {
		this.mEmployeeId = employeeId;
	}


	/**
	 * @param commentFrom the commentFrom to set
	 */
	public void setCommentFrom(int commentFrom) {
		// Passed unchanged as the last argument of the save request; it defaults to 0.
		this.commentFrom = commentFrom;
	}

	public void setListener(CommentListener listener) {
		mListener = listener;
	}

	/**
	 * Runs from both constructors, and the no-title feature has to be requested before
	 * setContentView. The three tabs are added in the order good, second, bad, so indices 0, 1 and
	 * 2 are the positions tested in prepareCommentLayout and comment().
	 */
	private void init(Context activity) {
		mActivity = activity;
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Makes the dialog span the screen width, and the transparent background leaves only the
		// layout's own drawing visible.
		window.getAttributes().width =  WindowManager.LayoutParams.FILL_PARENT;

		setContentView(R.layout.sl_booking_evaluate_dialog);

		mTabBar = (TabBar) findViewById(R.id.tab_indicator);
		mTabBar.reset();
		mTabBar.addTab(activity.getString(R.string.employee_comment_good), 0);
		mTabBar.addTab(activity.getString(R.string.employee_comment_second), 0);
		mTabBar.addTab(activity.getString(R.string.employee_comment_bad), 0);
		mTabBar.setOnTabReselectedListener(new TabBar.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				prepareCommentLayout(position);
			}
		});
		lay_check = (LinearLayout) findViewById(R.id.lay_check);

		mBtn = (Button) findViewById(R.id.btn_datetime_sure);
		mBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				comment();
			}
		});
		findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
	}


	/**
	 * Resets to the first tab before loading data, so every show starts at index 0 and matches the
	 * direct prepareCommentLayout(0) call in initData.
	 */
	public void show() {

		super.show();
		mTabBar.setCurrentItem(0);
		initData();
	}

	/**
	 * Closes the dialog at once when no booking was set. A download starts only when there is no
	 * matching entry and no cached data at all; the layout is then built later by
	 * downloadListener. If cached data exists but has no entry for this subcategory, tab 0 is
	 * built with null comments and stays empty.
	 */
	private void initData() {
		if(null == mSlBooking) {
			DLog.w(TAG, "null==mSlBooking");
			GUtil.showToast("初始化数据失败.");
			dismiss();
			return;
		}

		SLData<SLBookingComment> allData = SLDataCore.getSLBookingComment();
		prepareBookingComment(allData);
		DLog.d(TAG, "mSlBookingComments:" + mSlBookingComments);
		if(null == mSlBookingComments && null == SLDataCore.getSLBookingComment()) {
			DLog.w(TAG, "null==mSlBookingComments");
			GUtil.showToast("初始化评价数据,请稍等.");
			// if allData == null request the data
			SLServiceClient.getInstance().issueGetCommentItemList(GJApplication.getContext(), downloadListener);
			return;
		}else {
			prepareCommentLayout(0);
		}
	}

	@SuppressWarnings("unchecked")
	private void prepareBookingComment(SLData<SLBookingComment> all) {
		mSlBookingComments = null;
		if( null == all) {
			mSlBookingComments = null;
		}
		if(null != all && null != all.mDataList && all.mDataList.size() > 0) {

			for(SLBookingComment comment: all.mDataList) {
				if(comment.subCategoryId.equals(mSlBooking.subCategoryId)) {
					mSlBookingComments = comment;
					break;
				}
			}
		}
	}

	/**
	 * Clears and refills lay_check for the given tab, and comment() depends on what it builds. For
	 * tab 2 the first child is an EditText; for tabs 0 and 1 every child is a CompoundButton whose
	 * tag is its SLBookingCommentItem.
	 */
	private void prepareCommentLayout(int position) {

		DLog.d(TAG, "prepareCommentLayout:" + position);
		lay_check.removeAllViews();
		// Without comment data, only tab 2 gets a plain text box. Tabs 0 and 1 stay empty, so
		// comment() stops at its empty-layout check.
		if(null == mSlBookingComments) {
			DLog.w(TAG, "null==prepareCommentLayout");
			if(position == 2 ) {
				EditText et = new EditText(mActivity);
				et.setLines(4);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lp.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_top_bottom);
				lp.bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_top_bottom);
				lp.leftMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_left_right);
				lp.rightMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_left_right);
				lay_check.addView(et, lp);
			}
			return;
		}
		if(position == 2 ) {
			EditText et = new EditText(mActivity);
			et.setBackgroundResource(R.drawable.bg_comment_input);
			et.setHint(R.string.home_comment_hint);
			et.setMinHeight( mActivity.getResources().getDimensionPixelSize(R.dimen.sl_home_comment_content_height));
			et.setLines(4);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lp.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_top_bottom);
			lp.bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_top_bottom);
			lp.leftMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_left_right);
			lp.rightMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_left_right);
			lay_check.addView(et, lp);
		} else {
			// Any position other than 1 that reaches this branch falls back to the good list.
			ArrayList<SLBookingCommentItem> list = mSlBookingComments.mGood;
			if(position == 1) {// secondary commentItem
				list = mSlBookingComments.mSecondary;
			}

			if(null == list || list.size() <= 0) {
				return;
			}

			for(SLBookingCommentItem item: list) {
				// Inflated without a parent, so the margins come only from the LayoutParams passed
				// to addView.
				CompoundButton cb = (CompoundButton) LayoutInflater.from(mActivity).inflate(R.layout.sl_checkbox, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_top_bottom);
				lp.bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_top_bottom);
				lp.leftMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_left_right);
				lp.rightMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sl_booking_item_margin_left_right);
				lay_check.addView(cb, lp);
				cb.setText(item.content);
				// The tag lets comment() map a checked box back to its item id.
				cb.setTag(item);
			}
		}
	}

	/**
	 * Validates the input for the selected tab, gathers the request fields and sends them; each
	 * failed check shows a toast and returns without a request. The level sent is position + 1, so
	 * good, second and bad become 1, 2 and 3.
	 */
	private void comment() {

		int position = mTabBar.getSelectedTabIndex();//0,1,2: 好，中，差评
		// return right away if content is not input
		int lay_count = lay_check.getChildCount();
		String commentItemIds = null;
		String content = null;

		if(position == 2) {// bad, deal with the editText
			if(lay_count <= 0) {
				// no editText in the layout, log it
				DLog.d(TAG, "没有编辑框.");
				GUtil.showToast("出错了.需要填写评价内容");
				return;
			}

			View v = lay_check.getChildAt(0);
			EditText et = null;
			if(null != v) {
				et = (EditText) v;
				content = et.getText().toString().trim();
				DLog.d(TAG, "content:" + content);
			}

			if(TextUtils.isEmpty(content)){
				GUtil.showToast("请填写评价内容");
				return;
			}
			DLog.d(TAG, "len:" + content.length());
			// The trimmed text must be 5 to 1000 characters long. For example, "ok ok" passes with
			// 5 characters, while "ok" with 2 is rejected.
			if(content.length() < 5 || content.length() > 1000) {
				GUtil.showToast("防止恶意差评，内容最少5个字");
				return;
			}

		} else {

			ArrayList<SLBookingCommentItem> item = null == mSlBookingComments ? null : mSlBookingComments.mGood;//default good

			if(position == 1 && null != mSlBookingComments) {// secondary commentItem
				item = mSlBookingComments.mSecondary;
			}

			DLog.d(TAG, "position:" + position + " item:" + item);

			if(lay_count <= 0) {
				DLog.d(TAG, "请稍候,需要选择一个评价内容.");
				GUtil.showToast("出错了,评价内容未加载成功.");
				return;
			}

			// Joins the ids of the checked boxes, in layout order, with commas and no trailing
			// comma; checking items with ids 3 and 7 gives "3,7". If no box is checked the string
			// is empty and the method stops.
			StringBuilder sb = new StringBuilder();
			boolean isOneAppend = false;
			for(int i=0; i<lay_count; i++) {//每个SLBookingCommentItem 的 id的集合 ，逗号分隔
				CompoundButton cb = (CompoundButton) lay_check.getChildAt(i);
				if(cb.isChecked()) { // 用户选中的项，传入服务器
					SLBookingCommentItem slbci = (SLBookingCommentItem) cb.getTag();
					if(isOneAppend) {// not the first one
						sb.append(",").append(slbci.id);
					}else {
						isOneAppend = true;
						sb.append(slbci.id);
					}
				}
			}
			commentItemIds = sb.toString();
			if(sb.length() <= 0){
				GUtil.showToast("请选择评价的内容.");
				return;
			}
			DLog.d(TAG, "result:" + sb);
		}

		SLServiceClient client = SLServiceClient.getInstance();
		String empId = mEmployeeId;
		String userId = null;
		String commenUserId = null;
		String isPhone = null;
		String needsId = mSlBooking.needsId;
		String orderId = null;


		SLUser user = SLDataCore.getSLUser();
		if(null != user) {
			commenUserId = user.loginId;
			isPhone = user.isPhone;
		}

		// When the booking has an order, the first one overrides the caller's employee id and
		// supplies the order id and bidding user id. Without orders, those two stay null.
		ArrayList<SLBookingOrder> orders = mSlBooking.bookingOrders;
		if(orders != null && orders.size() > 0) {
			SLBookingOrder bo = orders.get(0);
			orderId = bo.orderId;
			userId = bo.bid_user_id;
			empId = bo.employee_id;
		}
		DLog.d(TAG, "comment:" + String.format("employeeId:%s,userId:%s, commentUserId:%s, position:%d, commentItemIds:%s, content:%s, phone:%s, needsId:%s, orderId:%s",
				empId, userId, commenUserId, (position+1), commentItemIds, content, isPhone, needsId, orderId));

		// Stored before the request so that commentListener reports the same level that was sent,
		// even if the tab changes in the meantime.
		mCommentStatus = position + 1;
		client.issueSaveComment(GJApplication.getContext(), commentListener, empId, userId, commenUserId, (position+1), commentItemIds, content, isPhone, needsId, orderId, commentFrom);
		// The progress dialog is skipped when the dialog has no owner activity. The cast expects
		// the owner to be a GJActivity.
		GJActivity activity = (GJActivity)getOwnerActivity();
		if(null != activity) {
			activity.showProgressDialog("正在评价...", false);
		}

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	Context mActivity;

	SLBooking mSlBooking;
	String mEmployeeId;

	/**
	 * The comment options for the current booking's subcategory, or null when none are loaded; set
	 * by prepareBookingComment.
	 */
	SLBookingComment mSlBookingComments;

	// layouts
	TabBar mTabBar;
	LinearLayout lay_check;
	Button mBtn;

	CommentListener mListener;

	int commentFrom = 0;

	/**
	 * The level, 1 to 3, of the last comment sent.
	 */
	int mCommentStatus;

	/**
	 * download booking comment
	 */
	RequestListener downloadListener = new RequestHandler(){

		@Override
		public void onComplete(RequestEntry requestEntry) {
			if(requestEntry != null){
				InputStream in = (InputStream) requestEntry.userData;
				DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + in);
				if(in != null && requestEntry.statusCode == 0){
					try {
						DLog.d(TAG, "result:" + StreamUtil.getStringFromInputStream(in));
						in.reset();

						//JSON解析
						SLData<SLBookingComment> data = GJJsonParser.parseBookingComments(in);
						if(null != data) {
							SLDataCore.saveSLBookingComment(data);
							prepareBookingComment(data);
						}
						DLog.d(TAG, "data:" + data);
						if(isShowing()) {
							prepareCommentLayout(mTabBar.getSelectedTabIndex());
						}
					} catch (Exception e) {
						e.printStackTrace();
						GUtil.showToast("初始化数据失败.");
					}
				}else if(requestEntry.statusCode == -2 || requestEntry.statusCode == -3){
					DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				}else{
					DLog.d(TAG, "requestEntry.else");
				}
			}
		}
	};

	/**
	 * Handles the save response and closes the progress dialog first, whatever the outcome. On
	 * status code 0 the body is parsed as JSON. A JSON status of 0 notifies the listener with
	 * data.needs_id and a bean holding the booking and mCommentStatus, then dismisses the dialog.
	 * Any other JSON status shows the server's errDetail.
	 */
	RequestListener commentListener = new RequestHandler(){
		@Override
		public void onComplete(RequestEntry requestEntry) {
			if(((GJActivity)getOwnerActivity()) != null) {
				((GJActivity)getOwnerActivity()).dismissProgressDialog();
			}
			if(requestEntry != null){
				InputStream in = (InputStream) requestEntry.userData;
				DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + in);
				if(in != null && requestEntry.statusCode == 0){
					try {
						String result = StreamUtil.getStringFromInputStream(in);
						DLog.d(TAG, "result:" + result);
						in.reset();
						JSONObject jsonData = new JSONObject(result);
						if(jsonData.optInt("status") == 0) {
							GUtil.showToast("评价成功.");
							if(null != mListener) {
								SLEvalBean slevalBean = new SLEvalBean();
								slevalBean.slBooking = mSlBooking;
								// The status passed on is the level that was sent with the
								// request.
								slevalBean.status = mCommentStatus;
								mListener.onComment(jsonData.optJSONObject("data").optString("needs_id"), slevalBean);
							}
							SLEvalDialog.this.dismiss();
						}else {
							//错误信息
							GUtil.showToast(jsonData.optString("errDetail"));
						}
					} catch (Exception e) {
						// Read or parse errors are only printed, and the dialog stays open with no
						// toast.
						e.printStackTrace();
					}
				}else if(requestEntry.statusCode == -2 || requestEntry.statusCode == -3){
					DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					GUtil.showToast("评价失败");
				}else{
					DLog.d(TAG, "requestEntry.else");
					GUtil.showToast("评价失败,网络连接超时");
				}
			}
		}
	};
}
