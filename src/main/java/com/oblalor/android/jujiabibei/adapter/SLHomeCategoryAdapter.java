/*
 * Shows a list of SLCategory items as rows that hold only each category's title, using the layout
 * id passed to the constructor and reusing rows through a ViewHolder tag. setGJCategories swaps in
 * the whole list, and getGJCategoryList returns that same list.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.model.SLCategory;

import java.util.ArrayList;
import java.util.List;

public class SLHomeCategoryAdapter extends BaseAdapter {

    /**
     * Default layout; the constructor always replaces it with its layoutId argument.
     */
    private int mLayoutId = R.layout.sl_select_category_list_item;

    private LayoutInflater mInflater;

    List<SLCategory> mGJCategoryList = new ArrayList<SLCategory>();

    public SLHomeCategoryAdapter(Context context, int layoutId) {
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mLayoutId = layoutId;
    }

    /**
     * Stores the caller's list by reference; a null list makes getCount throw, and nothing here
     * calls notifyDataSetChanged.
     */
    public void setGJCategories(List<SLCategory> categories) {
        this.mGJCategoryList = categories;
    }

    public List<SLCategory> getGJCategoryList() {
        return mGJCategoryList;
    }

    @Override
    public int getCount() {
        return mGJCategoryList.size();
    }

    @Override
    public Object getItem(int index) {
        return mGJCategoryList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);
            holder = new ViewHolder();
            // Whatever layout id is passed in must contain a TextView with the id txt_category; a
            // reused row has only this text replaced.
            holder.mCategory = (TextView) convertView.findViewById(R.id.txt_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        SLCategory category = (SLCategory)getItem(position);
        holder.mCategory.setText(category.title);
        return convertView;
    }

    private final class ViewHolder {
        TextView mCategory;
    }
}
