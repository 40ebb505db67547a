/*
 * Shows employee comments as list rows, each with a rating label, phone number, text and creation
 * time, reusing inflated rows through a ViewHolder in the view tag. The list starts empty, so
 * getCount is 0 until setDatas hands over a list, which is kept by reference.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalor.android.App;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLEmployeeComment;

import java.util.ArrayList;
import java.util.List;

public class SLEmployeeCommentAdapter extends BaseAdapter {
	public static final String TAG = "SLEmployeeComment";

	AdapterOperationListener mOperationListener;

	List<SLEmployeeComment> mDataList = new ArrayList<SLEmployeeComment>();

	private LayoutInflater mInflater;

	public SLEmployeeCommentAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOperationListener(AdapterOperationListener operationListener) {
		this.mOperationListener = operationListener;
	}

	/**
	 * The list must not be null, since getCount and getItem read it without a check.
	 */
	public void setDatas(List<SLEmployeeComment> datas) {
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are looked up only for a newly inflated row; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sl_employee_comment_item,
					null);
			holder = new ViewHolder();

			holder.eval_level = (TextView) convertView
					.findViewById(R.id.txt_eval_level);
			holder.phonenumber = (TextView) convertView
					.findViewById(R.id.txt_phonenumber);
			holder.comment_content = (TextView) convertView
					.findViewById(R.id.txt_comment_content);
			holder.create_at = (TextView) convertView
					.findViewById(R.id.txt_create_at);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SLEmployeeComment comment = (SLEmployeeComment) getItem(pos);
		// commentType 2 selects the middle rating and 3 the bad one; 1, 0 or any other value falls
		// through to the good label and color, e.g. type 5 shows as good.
		int commentResId = R.string.employee_comment_good;
		int commentColorResId = R.color.sl_employee_comment_good;
		if (comment.commentType == 2) {
			commentResId = R.string.employee_comment_second;
			commentColorResId = R.color.sl_employee_comment_second;
		} else if (comment.commentType == 3) {
			commentResId = R.string.employee_comment_bad;
			commentColorResId = R.color.sl_employee_comment_bad;
		}
		holder.eval_level.setText(commentResId);
		// The color is read through App.getApp_2()'s resources, as this adapter keeps no Context
		// of its own.
		holder.eval_level.setTextColor(App.getApp_2().getResources().getColor(
				commentColorResId));
		holder.phonenumber.setText(comment.phonenumber);
		holder.comment_content.setText(comment.content);
		holder.create_at.setText(comment.createAt);

		return convertView;
	}

	/**
	 * Holds the four text views of one row.
	 */
	private final class ViewHolder {

		TextView eval_level;

		TextView phonenumber;

		TextView comment_content;

		TextView create_at;
	}
}
