package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.listener.SLAdapterOperationListener;
import com.oblalor.android.jujiabibei.model.SLNoticeInfo;
import com.oblalor.android.jujiabibei.model.SLNoticeMessage;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over notice messages, kept in reverse order of the list given to setDataList.
 */
public class SLNoticeAdapter extends BaseAdapter {
    public static final String TAG = "SLNoticeAdapter";
    Context mContext;
    private LayoutInflater mInflater;
    int mMode = 0; // 0:normal/1:edit
    List<SLNoticeMessage> mDataList;
    SLAdapterOperationListener mOperationListener;

    public SLNoticeAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<SLNoticeMessage>();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mMode;
    }

    public void setDialLogListener(SLAdapterOperationListener listener) {
        mOperationListener = listener;
    }

    /**
     * A null or empty list is ignored and the current data stays. Otherwise the order is reversed:
     * [a, b, c] is stored as [c, b, a]. notifyDataSetChanged is not called here.
     */
    public void setDataList(List<SLNoticeMessage> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        mDataList.clear();
        int size = list.size();
        for (int i = size - 1; i >= 0; i--) {
            mDataList.add(list.get(i));
        }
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
        // The id is just the position, so it does not identify a message across data changes.
        return position;
    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_notice_item, parent,
                    false);

            holder = new ViewHolder();
            holder.lay_notice = convertView.findViewById(R.id.lay_notice);
            holder.mTitle = (TextView) convertView
                    .findViewById(R.id.txt_msg_title);
            holder.mContent = (TextView) convertView
                    .findViewById(R.id.txt_msg_content);
            holder.mCreateAt = (TextView) convertView
                    .findViewById(R.id.txt_create_at);
            holder.mDelete = (TextView) convertView.findViewById(R.id.btn_delete);
            holder.mSeperator = (ImageView) convertView.findViewById(R.id.img_seperator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        updateView(postion, holder);
        return convertView;
    }

    public void updateView(final int postion, ViewHolder holder) {
        final SLNoticeMessage bean = (SLNoticeMessage) getItem(postion);
        holder.mTitle.setText(bean.title);
        holder.mContent.setText(bean.content);
        // An unread value of 0 gets a bold title and the sl_notice_unread date color. Any other
        // value gets normal weight and the read color.
        if (bean.unread == 0) {
            holder.mTitle.setTypeface(null, Typeface.BOLD);
            holder.mCreateAt.setTextColor(mContext.getResources().getColor(
                    R.color.sl_notice_unread));
        } else {
            holder.mTitle.setTypeface(null, Typeface.NORMAL);
            holder.mCreateAt.setTextColor(mContext.getResources().getColor(
                    R.color.sl_notice_read));
        }
        SLNoticeInfo mNoticeInfo = bean.mNoticeInfo;
        if (mNoticeInfo != null) {
            // A non-numeric begin_time throws NumberFormatException, which is caught, and the date
            // text is cleared. The format shows year and month only.
            try {
                holder.mCreateAt.setText(SLUtil.formatTime(
                        Long.valueOf(mNoticeInfo.begin_time).longValue(),
                        "yyyy-MM"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                holder.mCreateAt.setText("");
            }
        }
        // The delete button and its separator are visible only outside mode 0.
        if (mMode == 0) {
            holder.mDelete.setVisibility(View.GONE);
            holder.mSeperator.setVisibility(View.GONE);
        } else {
            holder.mDelete.setVisibility(View.VISIBLE);
            holder.mSeperator.setVisibility(View.VISIBLE);
        }
        // Snapshot used by the handler. Since delete is hidden in mode 0, that branch only logs.
        final int mode = mMode;
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    SLLog.d(TAG, ":");
                } else {
                    SLLog.d(TAG, "delete:" + bean);
                    // Deletion is reported through onDial with the position and the message.
                    if (mOperationListener != null)
                        mOperationListener.onDial(postion, bean);
                }
            }
        });
        // Tapping anywhere on the row reports only its position to onAction.
        holder.lay_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperationListener != null)
                    mOperationListener.onAction(postion);
            }
        });
    }

    private final class ViewHolder {
        View lay_notice;
        TextView mTitle;
        TextView mContent;
        TextView mCreateAt;
        TextView mDelete;
        ImageView mSeperator;
    }
}
