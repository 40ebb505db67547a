/*
 * Shows notice messages in a list, in the reverse of the order they were given, with read state, a
 * month date and a delete button. setDataList stores the messages, getView recycles rows through a
 * ViewHolder, and updateView fills one holder from the message at a position. mMode, changed by
 * setMode, shows or hides the delete button. Clicks go to an AdapterOperationListener: delete
 * reports onDial with the position and message, and a tap on the row reports onAction with the
 * position.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.TimeUtil;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLNoticeInfo;
import com.oblalor.android.model.SLNoticeMessage;

import java.util.ArrayList;
import java.util.List;

public class SLNoticeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    public static final String TAG = "SLNoticeAdapter";
    /**
     * 0 hides the delete controls; any other value shows them.
     */
    int mMode = 0;
    AdapterOperationListener mOperationListener;
    /**
     * Owned by the adapter; setDataList clears and refills this list rather than replacing it.
     */
    List<SLNoticeMessage> mDataList;
    Context mContext;

    public SLNoticeAdapter(Context context) {
        super();
        mContext = context;
        mDataList = new ArrayList<SLNoticeMessage>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // 修改模式, 显示或者隐藏删除按钮
    public void setMode(int mode) {
        mMode = mode;
        this.notifyDataSetChanged();
    }

    public int getMode() {
        return mMode;
    }

    public void setDialLogListener(AdapterOperationListener dialogListener) {
        mOperationListener = dialogListener;
    }

    /**
     * 替换数据, 按倒序保存; 空数据时保持不变
     * 
     * @param data
     */
    public void setDataList(List<SLNoticeMessage> data) {
        // For input [a, b, c] the loop runs i = 2, 1, 0 and stores [c, b, a]; the caller's list is
        // only read. notifyDataSetChanged is not called here.
        if (data == null || data.size() <= 0)
            return;
        mDataList.clear();

        for (int i = data.size() - 1; i >= 0; i--) {
            mDataList.add(data.get(i));            
        }

    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int postion) {
        return mDataList.get(postion);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_notice_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.lay_notice = convertView.findViewById(R.id.lay_notice);
            mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.txt_msg_title);
            mViewHolder.mContent = (TextView) convertView.findViewById(R.id.txt_msg_content);
            mViewHolder.mCreateAt = (TextView) convertView.findViewById(R.id.txt_create_at);
            mViewHolder.mDelete = (TextView) convertView.findViewById(R.id.btn_delete);
            mViewHolder.mSeperator = (ImageView) convertView.findViewById(R.id.img_seperator);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        updateView(postion, mViewHolder);
        return convertView;
    }

    /**
     * Positions refer to the reversed list, so position 0 holds the last message of the data most
     * recently passed to setDataList.
     */
    public void updateView(int postion, ViewHolder holder) {
        final SLNoticeMessage bean = (SLNoticeMessage) getItem(postion);

        holder.mTitle.setText(bean.title);
        holder.mContent.setText(bean.content);
        // unread 0 gets a bold title and the unread date colour; any other value is drawn normal
        // with the read colour. Both branches reset typeface and colour because rows are recycled.
        if (bean.unread == 0) {
            holder.mTitle.setTypeface(null, Typeface.BOLD);
            holder.mCreateAt.setTextColor(mContext.getResources().getColor(R.color.sl_notice_unread));
        } else {
            holder.mTitle.setTypeface(null, Typeface.NORMAL);
            holder.mCreateAt.setTextColor(mContext.getResources().getColor(R.color.sl_notice_read));
        }
        
        // If there is no notice info, the date text stays as the view last had it; if begin_time
        // is not a number, the date text is cleared.
        if(bean.mNoticeInfo!=null){
            SLNoticeInfo info = bean.mNoticeInfo;            
            try {
                // begin_time is parsed with Long.valueOf and formatted with the pattern yyyy-MM. A
                // null begin_time also raises NumberFormatException and clears the text.
                holder.mCreateAt.setText(TimeUtil.formatTime(Long.valueOf(info.begin_time), "yyyy-MM"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                holder.mCreateAt.setText("");
            }
        }

        // delete
        if (mMode == 0) {
            // The separator image is shown and hidden together with the delete button.
            holder.mDelete.setVisibility(View.GONE);
            holder.mSeperator.setVisibility(View.GONE);
        } else {
            holder.mDelete.setVisibility(View.VISIBLE);
            holder.mSeperator.setVisibility(View.VISIBLE);
        }
        // Position and mode are fixed when the row is bound; the notifyDataSetChanged in setMode
        // rebinds rows so new listeners see the new mode.
        final int postionOb = postion;
        final int mode = mMode;
        // In mode 0 a click only logs. Otherwise onDial receives the position and the message
        // itself.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    DLog.d(TAG, ":");                    
                } else {
                    DLog.d(TAG, "delete:" + String.valueOf(bean));                    
                    if (mOperationListener != null)
                        mOperationListener.onDial(postionOb, bean);
                }
            }
        });
        
        // Tapping anywhere on the notice layout sends its position to onAction in both modes.
        holder.lay_notice.setOnClickListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
                if (mOperationListener != null)
                    mOperationListener.onAction(postionOb);
                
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
