/*
 * Binds rows of a dial-log cursor into list items showing the receiver, sub-category, dial count,
 * price label, time and rating, and passes button taps to a shared SLBookingListener. newView
 * inflates the item layout and caches its child views in a ViewHolder tag. bindView reads each
 * row's columns by name, copies the row's ids into an SLDialLog and wires the dial and evaluation
 * buttons. setMode switches all rows between dialing and deleting by rebinding the list. Taps do
 * nothing until setBookingListener is called, because each handler checks the listener for null.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.listener.SLBookingListener;
import com.oblalor.android.jujiabibei.model.SLBooking;
import com.oblalor.android.jujiabibei.model.SLDialLog;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;

public class SLHomeDialLogAdapter extends CursorAdapter {
    public static final String TAG = "SLHomeDialLog";
    private LayoutInflater mInflater;
    /**
     * bindView treats any value other than 0 as edit mode.
     */
    int mMode = 0; // 0:normal/1:edit
    /**
     * May stay null; every click handler checks it before calling.
     */
    SLBookingListener mBookingListener;

    /**
     * Each constructor caches the inflater from the given context, which newView needs.
     */
    public SLHomeDialLogAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SLHomeDialLogAdapter(Context context, Cursor c) {
        super(context, c);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SLHomeDialLogAdapter(Context context, Cursor c,
                                boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * notifyDataSetChanged makes visible rows rebind, so their dial buttons and click handlers
     * pick up the new mode.
     */
    public void setMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    public void setBookingListener(SLBookingListener listener) {
        mBookingListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.sl_home_diallog_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.mReceiver = (TextView) view.findViewById(R.id.txt_calllog_receiver);
        holder.mCategoryName = (TextView) view.findViewById(R.id.txt_calllog_category);
        holder.mLabel = (TextView) view.findViewById(R.id.txt_calllog_label);
        holder.mPriceLabel = (TextView) view.findViewById(R.id.txt_price_label);
        holder.mEvaluation = (RatingBar) view.findViewById(R.id.rt_calllog_evaluation);
        holder.mCreateAt = (TextView) view.findViewById(R.id.txt_create_at);
        holder.mDial = (TextView) view.findViewById(R.id.btn_dial);
        holder.mEval = (TextView) view.findViewById(R.id.btn_eval);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Copied into a final local so the click listener below keeps the mode this row was bound
        // with; a later setMode only takes effect once the row is rebound.
        final int mode = mMode;
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // cursor must supply every column named here.
        final int _id = cursor.getInt(cursor
                .getColumnIndexOrThrow("_id"));
        final String phonenumber = cursor.getString(cursor
                .getColumnIndexOrThrow("mobile"));
        final String receiver = cursor.getString(cursor
                .getColumnIndexOrThrow("receiver"));
        final String sub_category_id = cursor.getString(cursor
                .getColumnIndexOrThrow("sub_category_id"));
        final String subCategoryName = cursor.getString(cursor
                .getColumnIndexOrThrow("sub_category_name"));
        final String employeeId = cursor.getString(cursor
                .getColumnIndexOrThrow("employee_id"));
        final int dialCount = cursor.getInt(cursor
                .getColumnIndexOrThrow("dial_count"));
        final int hasEval = cursor.getInt(cursor
                .getColumnIndexOrThrow("has_eval"));
        final String employeeUserId = cursor.getString(cursor
                .getColumnIndexOrThrow("employee_user_id"));
        String priceLabels = cursor.getString(cursor
                .getColumnIndexOrThrow("price_label"));
        final int commentType = cursor.getInt(cursor
                .getColumnIndexOrThrow("comment_type"));
        final String listType = cursor.getString(cursor
                .getColumnIndexOrThrow("list_type"));
        final String puid = cursor.getString(cursor
                .getColumnIndexOrThrow("puid"));
        String priceLabels2 = cursor.getString(cursor
                .getColumnIndexOrThrow("label"));
        final int vertical = cursor.getInt(cursor
                .getColumnIndexOrThrow("vertical"));
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mReceiver.setText(receiver);
        holder.mCategoryName.setText(subCategoryName);
        // The dial count is wrapped in parentheses, e.g. 3 becomes "(3)".
        holder.mLabel.setText("(" + dialCount + ")");
        // Both an empty value and the literal text "null" count as no price label. Otherwise the
        // label column is appended, e.g. "50" plus "/hour" gives "50/hour", before
        // SLUtil.highlightDigitContent styles it with sl_hight_color.
        if (!TextUtils.isEmpty(priceLabels) && !"null".equals(priceLabels)) {
            priceLabels = priceLabels + (TextUtils.isEmpty(priceLabels2) ? "" : priceLabels2);
            SpannableStringBuilder builder = new SpannableStringBuilder(priceLabels);
            SLUtil.highlightDigitContent(context, builder, context.getResources()
                    .getColor(R.color.sl_hight_color));
            holder.mPriceLabel.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous row's label.
            holder.mPriceLabel.setText(null);
        }

        holder.mCreateAt.setText(SLUtil.getSLFriendlyTime(cursor
                .getLong(cursor
                        .getColumnIndexOrThrow("create_at"))));
        // For vertical 0 the receiver, rating bar and evaluation button are shown, and only then
        // is the evaluation column read; any other value hides all three.
        if (vertical == 0) {
            holder.mEvaluation.setVisibility(View.VISIBLE);
            holder.mEval.setVisibility(View.VISIBLE);
            holder.mReceiver.setVisibility(View.VISIBLE);
            holder.mEvaluation.setRating(cursor.getFloat(cursor
                    .getColumnIndexOrThrow("evaluation")));
        } else {
            holder.mEvaluation.setVisibility(View.GONE);
            holder.mEval.setVisibility(View.GONE);
            holder.mReceiver.setVisibility(View.GONE);
        }
        // Built on every bind because the cursor moves on after bindView returns, so the click
        // handlers need their own copy of the ids.
        final SLDialLog dialLog = new SLDialLog();
        dialLog._id = _id;
        dialLog.mobile = phonenumber;
        dialLog.employeeId = employeeId;
        dialLog.subCategoryId = sub_category_id;
        dialLog.employeeUserId = employeeUserId;
        dialLog.commentType = commentType;
        dialLog.list_type = listType;
        dialLog.puid = puid;
        dialLog.vertical = vertical;

        // In mode 0 the dial button is a phone icon with no text; in any other mode it shows the
        // delete text with no background.
        if (mMode == 0) {
            holder.mDial.setText(null);
            holder.mDial.setBackgroundResource(R.drawable.sl_phone_selector);
        } else {
            holder.mDial.setText(R.string.sl_diallog_delete);
            holder.mDial.setBackgroundDrawable(null);
        }
        // The listener is replaced on every bind, so a recycled view never reports an earlier
        // row's number or _id. Mode 0 sends the number, _id and dialLog to onDial; other modes
        // send only the _id to onClick.
        holder.mDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    SLLog.d(TAG, "dial:" + dialLog);
                    if (mBookingListener != null)
                        mBookingListener.onDial(null, null, phonenumber, _id,
                                dialLog);
                } else {
                    SLLog.d(TAG, "delete:" + _id);
                    if (mBookingListener != null)
                        mBookingListener.onClick(null, null, _id, null);
                }
            }
        });
        // has_eval 0 shows the comment drawable, and a tap calls onEval with a booking that
        // carries only the sub-category id.
        if (hasEval == 0) {
            holder.mEval
                    .setBackgroundResource(R.drawable.sl_btn_order_comment_normal);
            holder.mEval.setText(null);
            holder.mEval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SLLog.d(TAG, "mEval:" + sub_category_id);
                    if (mBookingListener != null) {
                        SLBooking booking = new SLBooking();
                        booking.subCategoryId = sub_category_id;
                        mBookingListener.onEval(booking, null, 0, 0, dialLog);
                    }
                }
            });

        } else {
            // The background and click handler are cleared, and the text follows comment_type 1, 2
            // or 3; any other value falls back to the good-comment text.
            holder.mEval.setBackgroundDrawable(null);
            holder.mEval.setOnClickListener(null);
            int resId = R.string.sl_home_comment_good;
            if (dialLog.commentType == 1) {
                resId = R.string.sl_home_comment_good;
            } else if (dialLog.commentType == 2) {
                resId = R.string.sl_home_comment_second;
            } else if (dialLog.commentType == 3) {
                resId = R.string.sl_home_comment_bad;
            }
            holder.mEval.setText(resId);
        }
    }

    /**
     * Child views of one row, looked up once in newView and reused by bindView.
     */
    private final class ViewHolder {
        TextView mReceiver;
        TextView mCategoryName;
        TextView mLabel;
        TextView mPriceLabel;
        RatingBar mEvaluation;
        TextView mCreateAt;
        TextView mRequiredAt;
        TextView mDial;
        TextView mEval;
    }
}
