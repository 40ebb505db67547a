/*
 * Binds a list of SLCategory objects to rows that each show one category title. The caller picks
 * the row layout in the constructor and replaces the whole list with setGJCategories. Positions
 * double as item ids, and each row caches its TextView in a ViewHolder kept in the view's tag.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.model.SLCategory;

import java.util.ArrayList;
import java.util.List;

public class SLHomeCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * The constructor always overwrites this default, so the layout passed there is the one
     * inflated.
     */
    private int mLayoutId = R.layout.sl_select_category_list_item;

    List<SLCategory> mGJCategoryList;

    public SLHomeCategoryAdapter(Context context, int layoutId) {
        mGJCategoryList = new ArrayList<SLCategory>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId = layoutId;
    }

    /**
     * Stores the given list reference as is, so later changes the caller makes to it show up in
     * getCount and getView. Observers are not notified here, and a null list makes getCount throw.
     */
    public void setGJCategories(List<SLCategory> categoryList) {
        mGJCategoryList = categoryList;
    }

    public List<SLCategory> getGJCategoryList() {
        return mGJCategoryList;
    }

    @Override
    public int getCount() {
        return mGJCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGJCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The layout must contain a TextView with id txt_category. Recycled rows reuse the holder
        // cached in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);
            holder = new ViewHolder();
            holder.mCategory = (TextView) convertView.findViewById(R.id.txt_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SLCategory category = (SLCategory) getItem(position);
        holder.mCategory.setText(category.title);
        return convertView;
    }

    private final class ViewHolder {
        TextView mCategory;
    }

}
