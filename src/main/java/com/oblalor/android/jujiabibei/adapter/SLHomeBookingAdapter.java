/*
 * Binds a list of SLBooking records to rows of a home-screen list, turning each booking's
 * category, address, times, status codes, tags and attached orders into text, colors and
 * visibility. getView inflates or reuses a row through a ViewHolder. When isShowOrder is 1 it
 * builds one sub-row per order through updateOrderItems and updateOrderItem; otherwise it shows a
 * single dial and evaluate button for the first order. updateOrderStatus sets up each evaluate
 * button from the order's commentStatus, and refreshOrder then greys out uncommented buttons once
 * any order in the booking has a comment. Every user action goes to the SLBookingListener given to
 * setBookingListener, and clicks do nothing while it is null.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.listener.SLBookingListener;
import com.oblalor.android.jujiabibei.model.SLBooking;
import com.oblalor.android.jujiabibei.model.SLBookingOrder;
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;

import java.util.ArrayList;
import java.util.List;

public class SLHomeBookingAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    /**
     * Replaced whole by setDatas; the initial empty list keeps getCount at zero before any data is
     * set.
     */
    List<SLBooking> mDataList = new ArrayList<SLBooking>();
    /**
     * Receives dial, evaluate and row clicks; every handler reads it at click time, so it can be
     * set after rows are built.
     */
    SLBookingListener mBookingListener;

    public SLHomeBookingAdapter(Context context) {
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    public void setBookingListener(SLBookingListener listener) {
        this.mBookingListener = listener;
    }

    /**
     * Keeps the caller's list by reference instead of copying it; a null list makes getCount
     * throw, and nothing here calls notifyDataSetChanged.
     */
    public void setDatas(List<SLBooking> bookings) {
        this.mDataList = bookings;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int index) {
        return mDataList.get(index);
    }

    /**
     * Uses the position as the id, so an id follows the position, not the booking, when the list
     * changes.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps every text, color and visibility from the booking it showed before,
        // which is why each branch below sets both the shown and the hidden case.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_home_booking_item, null);
            holder = new ViewHolder();
            holder.mCategory = (TextView)convertView.findViewById(R.id.txt_sub_category);
            holder.mServiceAddress = (TextView)convertView.findViewById(R.id.txt_service_address);
            holder.lay_address = convertView.findViewById(R.id.lay_address);
            holder.mNeedsStatus = (TextView)convertView.findViewById(R.id.txt_needs_status);
            holder.txt_required_label = convertView.findViewById(R.id.txt_required_label);
            holder.mRequiredAt = (TextView)convertView.findViewById(R.id.txt_required_at);
            holder.mReasonLabel = (TextView)convertView.findViewById(R.id.txt_reason_label);
            holder.mReason = (TextView)convertView.findViewById(R.id.txt_reason);
            holder.mCreateAt = (TextView)convertView.findViewById(R.id.txt_create_at);
            holder.lay_bottom = convertView.findViewById(R.id.lay_bottom);
            holder.btn_repost = (TextView)convertView.findViewById(R.id.btn_repost);
            holder.btn_cancel = (TextView)convertView.findViewById(R.id.btn_cancel);
            holder.mCommentLayout = (LinearLayout)convertView.findViewById(R.id.lay_comment);
            holder.lay_tags = convertView.findViewById(R.id.lay_tags);
            holder.txt_tags = (TextView)convertView.findViewById(R.id.txt_tags);
            holder.btn_booking_dial2 = convertView.findViewById(R.id.btn_booking_dial2);
            holder.btn_eval2 = convertView.findViewById(R.id.btn_eval2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final SLBooking booking = (SLBooking)getItem(position);
        // Joins subCategoryName and serviceItem with a hyphen, e.g. "Cleaning" and "Deep" give
        // "Cleaning-Deep"; an empty serviceItem leaves just the subcategory name.
        String category = booking.subCategoryName;
        if (!TextUtils.isEmpty(booking.serviceItem)) {
            category = category + "-" + booking.serviceItem;
        }
        holder.mCategory.setText(category);

        if (!TextUtils.isEmpty(booking.serviceAddress)) {
            holder.lay_address.setVisibility(View.VISIBLE);
            holder.mServiceAddress.setText(booking.serviceAddress);
        } else {
            holder.lay_address.setVisibility(View.GONE);
        }

        // The label and the value are shown or hidden together, so no bare label appears when
        // serviceAt is empty.
        if (!TextUtils.isEmpty(booking.serviceAt)) {
            holder.txt_required_label.setVisibility(View.VISIBLE);
            holder.mRequiredAt.setVisibility(View.VISIBLE);
            holder.mRequiredAt.setText(booking.serviceAt);
        } else {
            holder.txt_required_label.setVisibility(View.GONE);
            holder.mRequiredAt.setVisibility(View.GONE);
        }
        holder.mCreateAt.setText(booking.createAt);

        // Becomes true for needsStatus 2, 3 or 4, or for as_status 2, and then turns the
        // required-at time black; statuses 0 and 1 leave the time in the highlight color. A
        // needsStatus outside 0 to 4 sets no status text or color here, so a reused row keeps the
        // text it had before.
        boolean isHightStaus = false;
        if (booking.needsStatus == 0) {
            holder.mNeedsStatus.setText(R.string.sl_needs_status0);
            holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status2));
        } else if (booking.needsStatus == 1) {
            holder.mNeedsStatus.setText(R.string.sl_needs_status1);
            holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status2));
        } else if (booking.needsStatus == 2) {
            holder.mNeedsStatus.setText(R.string.sl_needs_status2);
            holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status3));
            isHightStaus = true;
        } else if (booking.needsStatus == 3) {
            holder.mNeedsStatus.setText(R.string.sl_needs_status3);
            holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status1));
            isHightStaus = true;
        } else if (booking.needsStatus == 4) {
            holder.mNeedsStatus.setText(R.string.sl_needs_status4);
            holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status2));
            isHightStaus = true;
        }

        // An as_status of 2 replaces the needs-status text and color set above with the fifth
        // status string and its own color.
        if(booking.as_status == 2){
            holder.mNeedsStatus.setText(R.string.sl_needs_status5);
            holder.mNeedsStatus.setTextColor(mContext.getResources().getColor(R.color.sl_booking_need_status1));
            holder.mReason.setVisibility(View.VISIBLE);
            holder.mReasonLabel.setVisibility(View.VISIBLE);
            holder.mReason.setText(booking.as_reason);
            isHightStaus = true;
        }else{
            holder.mReason.setVisibility(View.GONE);
            holder.mReasonLabel.setVisibility(View.GONE);
        }
        // This check runs after the as_status block, so the reason row's final visibility depends
        // only on whether as_reason is non-empty; with as_status 2 and an empty reason, the row
        // ends up hidden.
        if(!TextUtils.isEmpty(booking.as_reason)){
            holder.mReason.setVisibility(View.VISIBLE);
            holder.mReasonLabel.setVisibility(View.VISIBLE);
            holder.mReason.setText(booking.as_reason);
        }else{
            holder.mReason.setVisibility(View.GONE);
            holder.mReasonLabel.setVisibility(View.GONE);
        }

        if (isHightStaus) {
            holder.mRequiredAt.setTextColor(mContext.getResources().getColor(R.color.sl_black));
        } else {
            holder.mRequiredAt.setTextColor(mContext.getResources().getColor(R.color.sl_hight_color));
        }

        // Falls back to the booking's content when it has no tags; the tag row is hidden only when
        // both are empty.
        String tags = booking.tags;
        if(TextUtils.isEmpty(tags)) {
            tags = booking.content;
        }
        if (!TextUtils.isEmpty(tags)) {
            holder.lay_tags.setVisibility(View.VISIBLE);
            holder.txt_tags.setText(tags);
        } else {
            holder.lay_tags.setVisibility(View.GONE);
        }

        final int pos = position;
        // With isShowOrder 1, every order is listed in mCommentLayout with its own dial and
        // evaluate controls, so the row-level buttons are hidden. Any other value hides the order
        // list and drives the row-level buttons from the first order only.
        if(booking.isShowOrder == 1) {
            updateOrderItems(booking, holder, position);
            holder.btn_eval2.setVisibility(View.GONE);
            holder.btn_booking_dial2.setVisibility(View.GONE);
        } else {
            // Hides order sub-rows that a recycled row may still hold from an earlier booking with
            // isShowOrder 1.
            holder.mCommentLayout.setVisibility(View.GONE);
            //针对一个订单
            final ArrayList<SLBookingOrder> orderList = booking.bookingOrders;
            if(orderList != null && orderList.size() > 0) {
                final SLBookingOrder order = orderList.get(0);
                // The row-level evaluate button is shown only when the first order allows
                // comments; updateOrderStatus then sets its click and text with index 0.
                if(order.isCanComment == 1) {
                    holder.btn_eval2.setVisibility(View.VISIBLE);
                    updateOrderStatus(booking, pos, order, 0, (TextView)holder.btn_eval2, true);
                } else {
                    holder.btn_eval2.setVisibility(View.GONE);
                }

                holder.btn_booking_dial2.setVisibility(View.VISIBLE);
                // Passes 1 as the last argument to onDial, while the per-order dial buttons pass
                // 0, so the two sources differ in that argument.
                holder.btn_booking_dial2.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if(mBookingListener != null) {
                            SLLog.d("", "order:" + order);
                            mBookingListener.onDial(booking, order, order.phone, pos, 1);
                        }
                    }

                });

            } else {
                holder.btn_eval2.setVisibility(View.GONE);
                holder.btn_booking_dial2.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Rebuilds the order sub-rows on every bind. removeAllViews drops the views left in the reused
     * row, and then one view per order is inflated and added in list order. If at least one order
     * has a nonzero commentStatus, refreshOrder then runs over all the children.
     */
    private void updateOrderItems(SLBooking booking, ViewHolder holder, int pos) {
        if(booking.bookingOrders != null && booking.bookingOrders.size() > 0) {
            holder.mCommentLayout.setVisibility(View.VISIBLE);
            holder.mCommentLayout.removeAllViews();
            int index = 0;
            boolean refresh = false;
            for(SLBookingOrder order : booking.bookingOrders) {
                updateOrderItem(booking, holder, pos, order, index);
                ++index;
                if(order.commentStatus != 0) {
                    refresh = true;
                }
            }
            if(refresh) {
                refreshOrder(booking, holder.mCommentLayout, pos);
            }
        } else {
            holder.mCommentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates and fills one order sub-row and appends it to the row's comment layout; a null
     * order adds nothing but still uses up an index in the caller's loop.
     */
    private void updateOrderItem(SLBooking booking, ViewHolder holder, int pos, SLBookingOrder order, int index) {
        if(order != null) {
            View orderView = mInflater.inflate(R.layout.sl_home_booking_order_item, null);
            holder.mCommentLayout.addView(orderView);

            TextView txt_name = (TextView)orderView.findViewById(R.id.txt_name);
            TextView txt_category_label = (TextView)orderView.findViewById(R.id.txt_category_label);
            TextView txt_price_label = (TextView)orderView.findViewById(R.id.txt_price_label);

            RatingBar rt_evaluation = (RatingBar)orderView.findViewById(R.id.rt_evaluation);
            View lay_eval = orderView.findViewById(R.id.lay_eval);
            TextView txt_eval_percent = (TextView)orderView.findViewById(R.id.txt_eval_percent);
            TextView txt_eval_good = (TextView)orderView.findViewById(R.id.txt_eval_good);
            TextView txt_eval_bad = (TextView)orderView.findViewById(R.id.txt_eval_bad);
            TextView btn_eval = (TextView)orderView.findViewById(R.id.btn_eval);
            TextView txt_order_at = (TextView)orderView.findViewById(R.id.txt_order_at);
            ImageView btn_booking_dial = (ImageView)orderView.findViewById(R.id.btn_booking_dial);

            View img_seperator = orderView.findViewById(R.id.img_seperator);

            // Hides the separator under the last order: with three orders, index 2 meets 2 >= 3 -
            // 1 and gets no separator, while indexes 0 and 1 show one.
            if(index >= booking.bookingOrders.size() - 1) {
                img_seperator.setVisibility(View.GONE);
            } else {
                img_seperator.setVisibility(View.VISIBLE);
            }

            txt_name.setText(order.name);
            txt_category_label.setText(order.subCategoryName);

            // The price text is servicePrice followed by the unit when there is one, and it goes
            // through SLUtil.highlightDigitContent with the highlight color before it is set as
            // spannable text.
            String priceStr = order.servicePrice + (TextUtils.isEmpty(order.unit) ? "" : order.unit);
            SpannableStringBuilder spannable = new SpannableStringBuilder(priceStr);
            SLUtil.highlightDigitContent(mContext, spannable, mContext.getResources().getColor(R.color.sl_hight_color));
            txt_price_label.setText(spannable, BufferType.SPANNABLE);

            if(TextUtils.isEmpty(order.orderAt)) {
                txt_order_at.setText(null);
            } else {
                txt_order_at.setText(order.orderAt);
            }

            // Without an employeeEval, the praise rate, the good and bad counts and the star
            // rating are all hidden together as one layout.
            SLEmployeeEval employeeEval = order.employeeEval;
            if(employeeEval != null) {
                lay_eval.setVisibility(View.VISIBLE);
                txt_eval_percent.setText(employeeEval.praiseRate);
                txt_eval_good.setText(String.valueOf(employeeEval.good));
                txt_eval_bad.setText(String.valueOf(employeeEval.bad));
                rt_evaluation.setRating(employeeEval.star);
            } else {
                lay_eval.setVisibility(View.GONE);
            }

            updateOrderStatus(booking, pos, order, index, btn_eval, true);

            // A dial tap from an order sub-row passes 0 as the last argument to onDial.
            btn_booking_dial.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(mBookingListener != null) {
                        SLLog.d("", "order:" + order);
                        mBookingListener.onDial(booking, order, order.phone, pos, 0);
                    }

                }

            });

            // A tap anywhere else on the order sub-row passes the booking, the order and the row
            // position to onClick, with a null last argument.
            orderView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mBookingListener != null) {
                        mBookingListener.onClick(booking, order, pos, null);
                    }
                }

            });

        }
    }

    /**
     * Sets up an evaluate button from order.commentStatus. Status 0 means not yet commented: the
     * button gets the normal comment background, plus a click handler only if isCanComment is 1.
     * Any other status removes the click handler and either shows a grey background (isText false)
     * or clears the background and shows the matching comment string (isText true). Both callers
     * pass isText true.
     */
    private void updateOrderStatus(final SLBooking booking, final int pos, final SLBookingOrder order, final int index, TextView btn_eval, boolean isText) {
        if(order.commentStatus == 0) {
            btn_eval.setBackgroundResource(R.drawable.sl_btn_order_comment_normal);
            if(order.isCanComment == 1) {
                btn_eval.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // The status is checked again at click time, so an order whose
                        // commentStatus has changed since binding no longer fires onEval.
                        if(mBookingListener != null && order.commentStatus == 0) {
                            mBookingListener.onEval(booking, order, pos, index, null);
                        }
                    }

                });
            } else {
                btn_eval.setOnClickListener(null);
            }
            if(isText) {
                btn_eval.setText(null);
            }
        } else {
            btn_eval.setOnClickListener(null);
            if(!isText) {
                btn_eval.setBackgroundResource(R.drawable.sl_btn_order_comment_grey);
            } else {
                btn_eval.setBackgroundDrawable(null);
                // Statuses 1, 2 and 3 map to the good, second and bad strings; any other nonzero
                // value falls back to the good string.
                int evalText = R.string.sl_employee_comment_good;
                if(order.commentStatus == 1) {
                    evalText = R.string.sl_employee_comment_good;
                } else if(order.commentStatus == 2) {
                    evalText = R.string.sl_employee_comment_second;
                } else if(order.commentStatus == 3) {
                    evalText = R.string.sl_employee_comment_bad;
                }
                btn_eval.setText(evalText);
            }
        }
    }

    /**
     * Runs only after updateOrderItems finds a commented order, and pairs child i of the comment
     * layout with bookingOrders.get(i). Every evaluate button loses its click handler; uncommented
     * orders get the grey background and commented ones show their result text. For example,
     * statuses 0 and 2 give a grey, unclickable first button and the second-level comment text on
     * the second. An exception for one child is printed and the loop goes on to the next.
     */
    private void refreshOrder(SLBooking booking, LinearLayout commentLayout, int pos) {
        int count = commentLayout.getChildCount();
        for(int i = 0; i < count; ++i) {
            try {
                View orderView = commentLayout.getChildAt(i);
                final SLBookingOrder order = booking.bookingOrders.get(i);
                TextView btn_eval = (TextView)orderView.findViewById(R.id.btn_eval);
                btn_eval.setOnClickListener(null);
                if(order.commentStatus == 0) {
                    btn_eval.setBackgroundResource(R.drawable.sl_btn_order_comment_grey);
                } else {
                    btn_eval.setBackgroundDrawable(null);
                    int evalText = R.string.sl_employee_comment_good;
                    if(order.commentStatus == 1) {
                        evalText = R.string.sl_employee_comment_good;
                    } else if(order.commentStatus == 2) {
                        evalText = R.string.sl_employee_comment_second;
                    } else if(order.commentStatus == 3) {
                        evalText = R.string.sl_employee_comment_bad;
                    }
                    btn_eval.setText(evalText);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the row's child views, so findViewById runs only when a row is first inflated.
     */
    private final class ViewHolder {
        TextView mCategory;
        TextView mServiceAddress;
        View lay_address;
        TextView mNeedsStatus;
        View txt_required_label;
        TextView mRequiredAt;
        TextView mReasonLabel;
        TextView mReason;
        TextView mCreateAt;
        View lay_bottom;
        TextView btn_repost;
        TextView btn_cancel;
        LinearLayout mCommentLayout;
        View lay_tags;
        TextView txt_tags;

        View btn_booking_dial2;
        View btn_eval2;
    }

}
