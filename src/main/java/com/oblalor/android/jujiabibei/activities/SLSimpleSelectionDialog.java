/*
 * Shows a flat list of SLModeReferData rows in the base selection dialog. setDataList only stores
 * the list, and initData hands it to mAdapter, so the list must be set before initData runs for
 * any rows to appear. getItemView then binds each row's text and arrow. setSelectCityListener,
 * itemClick and click wire the base dialog's listener and button to this single list.
 */
package com.oblalor.android.jujiabibei.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.listener.SLSelectCityListener;
import com.oblalor.android.jujiabibei.model.SLModeReferData;

import java.util.ArrayList;

/**
 * 简单选择对话框: one list of SLModeReferData (e.g. brands); the tapped one is reported to the
 * listener as its adapterData, with no street, and the dialog closes.
 */
public class SLSimpleSelectionDialog extends SLSelectionBaseDialog {

    private ArrayList<SLModeReferData> mDataList;
    private boolean mShowArrow = true;

    public SLSimpleSelectionDialog(Context context) {
        super(context);
        // The base dialog's button shows a close icon here, and click only dismisses.
        mBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    }

    /**
     * Whether rows show their arrow.
     */
    public void setShowArrow(boolean showArrow) {
        mShowArrow = showArrow;
    }

    public void setDataList(ArrayList<SLModeReferData> dataList) {
        // Stored by reference; initData passes this same list to the adapter.
        mDataList = dataList;
    }

    @Override
    public void setSelectCityListener(SLSelectCityListener listener) {
        mSelectCityListener = listener;
    }

    /**
     * A plain list has no 附近 row; ignored.
     */
    @Override
    public void setShowNearby(boolean showNearby) {
    }

    /**
     * A plain list has no 全部 row; ignored.
     */
    @Override
    public void setShowAll(boolean showAll) {
    }

    @Override
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mSelectCityListener != null) {
            // The row at the tapped position goes as the last argument, with null and zeros in the
            // other slots. dismiss runs whether or not a listener is set.
            mSelectCityListener.onClick(null, 0, 0, mAdapter.getItem(position));
        }
        dismiss();
    }

    @Override
    public void click(View view) {
        dismiss();
    }

    @Override
    public void initData() {
        mAdapter.setData(mDataList);
        // Without this the list would keep showing the rows it had before.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View getItemView(int position, View convertView, int parent, int layoutResourceId,
            LayoutInflater inflater, SLAreaAdapter adapter) {
        ViewHolder holder;
        // A new row is inflated once and its text and arrow views are kept in its tag, so a
        // recycled row skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.parent = convertView;
            holder.mCategory = (TextView) convertView.findViewById(R.id.txt_category);
            holder.mArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mCategory.setText(((SLModeReferData) adapter.getItem(position)).getText());
        // This is set on every bind, so a recycled row follows the current setShowArrow value.
        holder.mArrow.setVisibility(mShowArrow ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
