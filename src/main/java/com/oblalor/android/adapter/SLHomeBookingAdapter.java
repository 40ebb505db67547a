/*
 * Binds booking rows from a List of SLBooking. Each row shows the service category, address,
 * requested time, creation time, a status line, an optional reason and tags, plus details from the
 * booking's first order only, such as employee name, price and rating counts. While binding,
 * getView works out whether the row is greyed, which sets the requested-time color, and whether
 * the evaluate button is active. Evaluate and dial clicks go to the AdapterOperationListener with
 * the row position, the dial click also carrying that first order; both are ignored while no
 * listener is set.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLBooking;
import com.oblalor.android.model.SLBookingOrder;
import com.oblalor.android.model.SLEmployeeEval;

import java.util.ArrayList;
import java.util.List;

public class SLHomeBookingAdapter extends BaseAdapter {
	AdapterOperationListener mOperationListener;

	List<SLBooking> mDataList = new ArrayList<SLBooking>();

	private LayoutInflater mInflater;

	Context mContext;

	public SLHomeBookingAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	public void setOperationListener(AdapterOperationListener operationListener) {
		this.mOperationListener = operationListener;
	}

	/**
	 * Keeps the given list by reference; it must not be null, as getCount and getItem use it
	 * directly.
	 */
	public void setDatas(List<SLBooking> datas) {
		this.mDataList = datas;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are found once per inflated row and kept in the ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sl_home_booking_item, null);
			holder = new ViewHolder();

			holder.mCategory = (TextView) convertView
					.findViewById(R.id.txt_sub_category);
			holder.mServiceAddress = (TextView) convertView
					.findViewById(R.id.txt_service_address);
			holder.mNeedsStatus = (TextView) convertView
					.findViewById(R.id.txt_needs_status);
			holder.mRequiredAt = (TextView) convertView
					.findViewById(R.id.txt_required_at);
			holder.mReasonLabel = (TextView) convertView
					.findViewById(R.id.txt_reason_label);
			holder.mReason = (TextView) convertView
					.findViewById(R.id.txt_reason);
			holder.mCreateAt = (TextView) convertView
					.findViewById(R.id.txt_create_at);
			holder.mBookingDial = (ImageView) convertView
					.findViewById(R.id.btn_booking_dial);
			holder.mEval = (TextView) convertView.findViewById(R.id.btn_eval);
			holder.mCommentLayout = (View) convertView
					.findViewById(R.id.lay_comment);
			holder.img_booking_comment_seperator = (View) convertView
					.findViewById(R.id.img_booking_comment_seperator);
			holder.mLayEval = convertView.findViewById(R.id.lay_eval);
			holder.mCategoryLabel = (TextView) convertView
					.findViewById(R.id.txt_category_label);
			holder.mName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.mPriceLabel = (TextView) convertView
					.findViewById(R.id.txt_price_label);
			holder.mEvalBar = (RatingBar) convertView
					.findViewById(R.id.rt_evaluation);
			holder.mEvalPercent = (TextView) convertView
					.findViewById(R.id.txt_eval_percent);
			holder.mEvalGood = (TextView) convertView
					.findViewById(R.id.txt_eval_good);
			holder.mEvalBad = (TextView) convertView
					.findViewById(R.id.txt_eval_bad);

			holder.lay_tags = convertView.findViewById(R.id.lay_tags);
			holder.txt_tags = (TextView) convertView.findViewById(R.id.txt_tags);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SLBooking booking = (SLBooking) getItem(pos);
		final SLBookingOrder order;
		// Only element 0 of bookingOrders is shown. With no orders, or a null first element, the
		// comment area, its separator and the rating block are hidden, and order is null for the
		// steps below.
		if (booking.bookingOrders != null && booking.bookingOrders.size() > 0) {
			order = booking.bookingOrders.get(0);
			holder.mCommentLayout.setVisibility(View.VISIBLE);
			holder.img_booking_comment_seperator.setVisibility(View.VISIBLE);
			if (order != null) {
				holder.mName.setText(order.name);
				// Price and unit are joined with no separator into one text.
				holder.mPriceLabel.setText(order.servicePrice + order.unit);
				SLEmployeeEval employeeEval = order.employeeEval;
				// The rating block shows only when the order carries an SLEmployeeEval.
				if (employeeEval != null) {
					holder.mLayEval.setVisibility(View.VISIBLE);

					holder.mEvalPercent.setText(employeeEval.praiseRate);
					holder.mEvalGood.setText(String.valueOf(employeeEval.good));
					holder.mEvalBad.setText(String.valueOf(employeeEval.bad));
					holder.mEvalBar.setRating(employeeEval.star);
				} else {
					holder.mLayEval.setVisibility(View.GONE);
				}
			} else {
				holder.mCommentLayout.setVisibility(View.GONE);
				holder.img_booking_comment_seperator.setVisibility(View.GONE);
				holder.mLayEval.setVisibility(View.GONE);
			}
		} else {
			order = null;
			holder.mCommentLayout.setVisibility(View.GONE);
			holder.img_booking_comment_seperator.setVisibility(View.GONE);
			holder.mLayEval.setVisibility(View.GONE);
		}

		holder.mCategory.setText(booking.subCategoryName);
		holder.mServiceAddress.setText(booking.serviceAddress);
		holder.mRequiredAt.setText(booking.serviceAt);
		holder.mCreateAt.setText(booking.createAt);

		// isGrayed ends true when needsStatus is 2, 3 or 4, when as_status is 2, or when a first
		// order exists; it only picks the requested-time color further down.
		boolean isGrayed = false;
		// Each needsStatus from 0 to 4 has its own text and color; any other value leaves the
		// status view as it was.
		if (booking.needsStatus == 0) {
			holder.mNeedsStatus.setText(R.string.needs_status0);
			holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status2));
		} else if (booking.needsStatus == 1) {
			holder.mNeedsStatus.setText(R.string.needs_status1);
			holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status2));
		} else if (booking.needsStatus == 2) {
			isGrayed = true;
			holder.mNeedsStatus.setText(R.string.needs_status2);
			holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status3));
		} else if (booking.needsStatus == 3) {
			isGrayed = true;
			holder.mNeedsStatus.setText(R.string.needs_status3);
			holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status1));
		} else if (booking.needsStatus == 4) {
			isGrayed = true;
			holder.mNeedsStatus.setText(R.string.needs_status4);
			holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status2));
		}

		// as_status 2 runs after the needsStatus branch, so it overrides that text and color, and
		// it is the only case that shows the reason and its label.
		if (booking.as_status == 2) {
			isGrayed = true;
			holder.mNeedsStatus.setText(R.string.needs_status5);
			holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status1));
			holder.mReason.setVisibility(View.VISIBLE);
			holder.mReasonLabel.setVisibility(View.VISIBLE);
			holder.mReason.setText(booking.as_reason);
		} else {
			holder.mReason.setVisibility(View.GONE);
			holder.mReasonLabel.setVisibility(View.GONE);
		}

		/**
		 * 评论按钮
		 * 0未评价，1好评，2中评，3差评
		 */
		if (order != null) {
			// Having an order alone greys the row, whatever the statuses above set.
			isGrayed = true;
			// commentStatus 0 gives an active comment button; the click handler checks the status
			// again at click time before calling onAction with the position.
			if (order.commentStatus == 0) {
				holder.mEval.setBackgroundResource(R.drawable.bt_comment_normal);
				holder.mEval.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.mEval.setText(R.string.comment_txt);
				holder.mEval.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOperationListener != null && order.commentStatus == 0) {
							mOperationListener.onAction(pos);
						}
					}
				});

			} else {
				// For a rated order the button loses its background and click handler and shows
				// the rating as text: 2 is middle, 3 is bad, and 1 or any other value is good.
				holder.mEval.setBackgroundDrawable(null);
				holder.mEval.setTextColor(mContext.getResources().getColor(R.color.sl_introduction_color));
				holder.mEval.setOnClickListener(null);
				int text = R.string.employee_comment_good;
				if (order.commentStatus == 1) {
					text = R.string.employee_comment_good;
				} else if (order.commentStatus == 2) {
					text = R.string.employee_comment_second;
				} else if (order.commentStatus == 3) {
					text = R.string.employee_comment_bad;
				}
				holder.mEval.setText(text);
			}
		}

		// 拨打电话
		final ArrayList<SLBookingOrder> orders = booking.bookingOrders;
		// The dial handler is bound to the first order and cleared when there are no orders, so a
		// recycled row does not keep a previous row's handler.
		if (orders != null && orders.size() > 0) {
			final SLBookingOrder bookingOrder = orders.get(0);
			holder.mBookingDial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOperationListener != null) {
						DLog.d("", "order:" + bookingOrder);
						mOperationListener.onDial(pos, bookingOrder);
					}
				}
			});
		} else {
			holder.mBookingDial.setOnClickListener(null);
		}

		// Greyed rows show the requested time in black, others in the action-bar title color; e.g.
		// needsStatus 1 with no orders and as_status not 2 keeps the title color, while the same
		// booking with one order turns black.
		if (isGrayed) {
			holder.mRequiredAt.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			holder.mRequiredAt.setTextColor(mContext.getResources().getColor(R.color.sl_action_bar_title_color));
		}

		// tags
		String tags = booking.tags;
		// Tags fall back to the booking content when empty; the tag row is hidden only when both
		// are empty.
		if (TextUtils.isEmpty(tags)) {
			tags = booking.content;
		}

		if (!TextUtils.isEmpty(tags)) {
			holder.lay_tags.setVisibility(View.VISIBLE);
			holder.txt_tags.setText(tags);
		} else {
			holder.lay_tags.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one booking row.
	 */
	private final class ViewHolder {

		TextView mCategoryLabel;

		TextView mCategory;

		TextView mReasonLabel;

		TextView mNeedsStatus;

		TextView mServiceAddress;

		TextView mRequiredAt;

		TextView mReason;

		TextView mCreateAt;

		ImageView mBookingDial;

		TextView mEval;

		View mCommentLayout;

		View img_booking_comment_seperator;

		// 好评
		TextView mEvalPercent;

		// 好差评
		RatingBar mEvalBar;

		TextView mEvalGood;

		TextView mEvalBad;

		View mLayEval;

		TextView mName;

		TextView mPriceLabel;

		// tags
		View lay_tags;

		TextView txt_tags;

	}
}
