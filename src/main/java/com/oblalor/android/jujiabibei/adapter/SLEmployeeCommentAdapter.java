/*
 * Adapter for a list of SLEmployeeComment rows. Each row shows a grade label whose text and colour
 * come from commentType, plus the phone number, the content and the time, and for some comments
 * the name of what was rated. Rows are inflated once and their views cached in a ViewHolder stored
 * as the tag. The list type given to the constructor hides the target line in EMPLOYEE lists.
 * setDatas replaces the list reference without notifying the view.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.listener.SLAdapterOperationListener;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployeeComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class SLEmployeeCommentAdapter extends BaseAdapter {

    public static final String TAG = "SLEmployeeComment";

    private LayoutInflater mInflater;

    /**
     * Read only when a new row is inflated, and there is no setter, so it stays fixed for the
     * adapter's lifetime.
     */
    SLData.LIST_TYPE mListType;

    public SLEmployeeCommentAdapter(Context context, SLData.LIST_TYPE listType) {
        mListType = listType;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    SLAdapterOperationListener mOperationListener;

    public void setOperationListener(SLAdapterOperationListener operationListener) {
        mOperationListener = operationListener;
    }

    /**
     * Starts empty so that getCount returns 0 before setDatas is called. Passing null to setDatas
     * would make getCount throw.
     */
    List<SLEmployeeComment> mDataList = new ArrayList<SLEmployeeComment>();

    public void setDatas(List<SLEmployeeComment> datas) {
        mDataList = datas;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_employee_comment_item, null);
            holder = new ViewHolder();
            holder.eval_level = (TextView) convertView.findViewById(R.id.txt_eval_level);
            holder.phonenumber = (TextView) convertView.findViewById(R.id.txt_phonenumber);
            holder.comment_content = (TextView) convertView.findViewById(R.id.txt_comment_content);
            holder.create_at = (TextView) convertView.findViewById(R.id.txt_create_at);

            holder.txt_comment_to = (TextView) convertView.findViewById(R.id.txt_comment_to);
            // Hidden only at inflation. Because the list type never changes, recycled rows keep
            // this state, even though the text below is still set on them.
            if (mListType == SLData.LIST_TYPE.EMPLOYEE) {
                holder.txt_comment_to.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SLEmployeeComment comment = (SLEmployeeComment) getItem(position);

        // Defaults to the good grade. Type 2 maps to the second grade and 3 to bad, and any other
        // value (for example 0 or 1) falls back to good.
        int resId = R.string.sl_employee_comment_good;
        int resColor = R.color.sl_employee_comment_good;
        if (comment.commentType == 2) {
            resId = R.string.sl_employee_comment_second;
            resColor = R.color.sl_employee_comment_second;
        } else if (comment.commentType == 3) {
            resId = R.string.sl_employee_comment_bad;
            resColor = R.color.sl_employee_comment_bad;
        }
        holder.eval_level.setText(resId);
        // The colour is resolved through the application context, not the context passed to the
        // constructor.
        holder.eval_level.setTextColor(GJApplication.getContext().getResources().getColor(resColor));
        holder.phonenumber.setText(comment.phonenumber);
        holder.comment_content.setText(comment.content);
        holder.create_at.setText(comment.createAt);

        // The target text is shown only when commonObject is 1 and commentTo is non-empty, e.g.
        // commentTo "X" gives "点评了X". Otherwise it is cleared so that a recycled row does not keep
        // an old target.
        if (comment.commonObject == 1 && !TextUtils.isEmpty(comment.commentTo)) {
            holder.txt_comment_to.setText("点评了" + comment.commentTo);
        } else {
            holder.txt_comment_to.setText(null);
        }

        return convertView;
    }

    private final class ViewHolder {
        TextView eval_level;
        TextView phonenumber;
        TextView comment_content;
        TextView create_at;
        TextView txt_comment_to;
    }
}
