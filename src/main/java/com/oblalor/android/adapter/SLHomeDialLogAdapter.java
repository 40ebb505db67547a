/*
 * Fills dial-log rows from a database cursor and routes the row buttons to an
 * AdapterOperationListener. newView inflates a row and caches its child views in a ViewHolder.
 * bindView reads receiver, category, dial count, price, time, rating and ids by column name, then
 * fills that holder. mMode, set through setMode, decides whether the dial button calls onDial or
 * onAction, and the has_eval column decides whether the comment button is clickable or shows the
 * rating text.
 */
package com.oblalor.android.adapter;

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
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLDialLog;
import com.oblalor.android.utils.GUtil;

public class SLHomeDialLogAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    public static final String TAG = "SLHomeDialLog";
    /**
     * 0 makes the dial button place a call; any other value turns it into a delete button.
     */
    int mMode = 0;
    /**
     * May be null; every click checks it before calling.
     */
    AdapterOperationListener mOperationListener;

    public SLHomeDialLogAdapter(Context context, Cursor c) {
        super(context, c);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SLHomeDialLogAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SLHomeDialLogAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // 修改模式, 显示删除或者显示拨打
    public void setMode(int mode) {
        mMode = mode;
        // Rebinding is needed because each click listener captures the mode that was current when
        // its row was bound.
        this.notifyDataSetChanged();
    }

    public void setDialLogListener(AdapterOperationListener dialogListener) {
        mOperationListener = dialogListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the row its layout params without adding it
        // to the parent here.
        View view = mInflater.inflate(R.layout.sl_home_diallog_item, parent, false);

        ViewHolder mViewHolder = new ViewHolder();
        mViewHolder.mReceiver = (TextView) view.findViewById(R.id.txt_calllog_receiver);
        mViewHolder.mCategoryName = (TextView) view.findViewById(R.id.txt_calllog_category);
        mViewHolder.mLabel = (TextView) view.findViewById(R.id.txt_calllog_label);
        mViewHolder.mPriceLabel = (TextView) view.findViewById(R.id.txt_price_label);

        mViewHolder.mEvaluation = (RatingBar) view.findViewById(R.id.rt_calllog_evaluation);
        mViewHolder.mCreateAt = (TextView) view.findViewById(R.id.txt_create_at);

        mViewHolder.mDial = (TextView) view.findViewById(R.id.btn_dial);
        mViewHolder.mEval = (TextView) view.findViewById(R.id.btn_eval);

        view.setTag(mViewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // newView set this holder, and CursorAdapter calls newView before bindView for each new
        // row.
        final ViewHolder holder = (ViewHolder) view.getTag();

        // receiver
        String receiver = cursor.getString(cursor.getColumnIndexOrThrow("receiver"));
        holder.mReceiver.setText(receiver);

        // category name
        String categoryName = cursor.getString(cursor.getColumnIndexOrThrow("sub_category_name"));
        holder.mCategoryName.setText(categoryName);

        // dial count
        final int dialCount = cursor.getInt(cursor.getColumnIndexOrThrow("dial_count"));
        // A dial count of 3 shows as "(3)"; the char joined with a String gives a String.
        holder.mLabel.setText('(' + String.valueOf(dialCount) + ')');

        // price label,
        final String priceLabel = cursor.getString(cursor.getColumnIndexOrThrow("price_label"));
        final String label = cursor.getString(cursor.getColumnIndexOrThrow("label"));

        // The text is priceLabel followed by label when label is non-empty. The builder and the
        // action-bar title colour are passed to GUtil.highlightDigitContent before the text is set
        // as spannable. With no price label the text is cleared so a recycled row does not keep an
        // old price.
        if (!TextUtils.isEmpty(priceLabel)) {
            String textContent = priceLabel + (TextUtils.isEmpty(label) ? "" : label);
            SpannableStringBuilder ssb = new SpannableStringBuilder(textContent);
            int color = context.getResources().getColor(R.color.sl_action_bar_title_color);
            GUtil.highlightDigitContent(context, ssb, color);
            holder.mPriceLabel.setText(ssb, TextView.BufferType.SPANNABLE);
        } else {
            holder.mPriceLabel.setText(null);
        }

        final long createAt = cursor.getLong(cursor.getColumnIndexOrThrow("create_at"));
        String timeString = GUtil.getSLFriendlyTime(createAt);
        holder.mCreateAt.setText(timeString);

        final float evaluation = cursor.getFloat(cursor.getColumnIndexOrThrow("evaluation"));
        holder.mEvaluation.setRating(evaluation);

        // dial or delete
        if (mMode == 0) {
            // Mode 0 shows only the phone background; other modes show delete text with no
            // background. Both branches set text and background so a recycled row never mixes the
            // two states.
            holder.mDial.setText(null);
            holder.mDial.setBackgroundResource(R.drawable.sl_phone_selector);
        } else {
            holder.mDial.setText(R.string.diallog_delete);
            holder.mDial.setBackgroundDrawable(null);
        }

        // Copied into finals so the anonymous listeners below see this row's values from this
        // bind, not the adapter's later state.
        final int mode = mMode;
        // Each column read here must exist in the cursor, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        final int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        final String phonenumber = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
        final String sub_category_id = cursor.getString(cursor.getColumnIndexOrThrow("sub_category_id"));
        final String employeeId = cursor.getString(cursor.getColumnIndexOrThrow("employee_id"));
        final int hasEval = cursor.getInt(cursor.getColumnIndexOrThrow("has_eval"));
        final String employeeUserId = cursor.getString(cursor
                .getColumnIndexOrThrow("employee_user_id"));
        final int commentType = cursor.getInt(cursor.getColumnIndexOrThrow("comment_type"));

        // The log passed to the listener carries employee_id as caller, sub_category_id as label
        // and employee_user_id as receiver.
        final SLDialLog mSlDialLog = new SLDialLog();
        mSlDialLog._id = _id;
        mSlDialLog.mobile = phonenumber;
        mSlDialLog.caller = employeeId;
        mSlDialLog.label = sub_category_id;
        mSlDialLog.receiver = employeeUserId;
        mSlDialLog.commentType = commentType;

        // The listener is replaced on every bind, so a recycled button never fires for the row it
        // showed before.
        holder.mDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    DLog.d(TAG, "dial:" + phonenumber);
                    if (mOperationListener != null)
                        mOperationListener.onDial(_id, mSlDialLog);
                } else {
                    DLog.d(TAG, "delete:" + _id);
                    if (mOperationListener != null)
                        mOperationListener.onAction(_id);
                }

            }
        });

        // has_eval 0 makes the comment button active, and a click sends sub_category_id with the
        // log to onClick. Any other value removes the listener and shows the rating text instead.
        if (hasEval == 0) {
            holder.mEval.setBackgroundResource(R.drawable.bt_comment_normal);
            holder.mEval.setTextColor(context.getResources().getColor(R.color.white));
            holder.mEval.setText(R.string.comment_txt);
            holder.mEval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DLog.d(TAG, "mEval:" + sub_category_id);
                    if (mOperationListener != null)
                        mOperationListener.onClick(sub_category_id, mSlDialLog);
                }
            });
        } else {
            holder.mEval.setBackgroundDrawable(null);
            holder.mEval.setTextColor(context.getResources().getColor(R.color.sl_introduction_color));
            holder.mEval.setOnClickListener(null);

            // comment_type 1 maps to good, 2 to second and 3 to bad; any other value, such as 0,
            // falls back to the good string.
            int res = R.string.home_comment_good;
            if (mSlDialLog.commentType == 1) {
                res = R.string.home_comment_good;
            } else if (mSlDialLog.commentType == 2) {
                res = R.string.home_comment_second;
            } else if (mSlDialLog.commentType == 3) {
                res = R.string.home_comment_bad;
            }
            holder.mEval.setText(res);

        }

    }

    private final class ViewHolder {

        TextView mReceiver;
        TextView mCategoryName;// 小类目名称
        TextView mLabel;// 拨打次数
        TextView mPriceLabel;// 价格
        RatingBar mEvaluation;
        TextView mCreateAt;
        TextView mRequiredAt;
        TextView mDial;
        TextView mEval;
    }
}
