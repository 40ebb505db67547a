/*
 * Renders each SLPlace in the inherited mContent list as a row with its name and address, reusing
 * recycled rows through a ViewHolder tag.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.model.SLPlace;
import com.oblalor.android.jujiabibei.ui.AbsAdapter;

public class SLSearchPlaceAdapter extends AbsAdapter {

    public SLSearchPlaceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.sl_place_filter_listview_item, null);
            ViewHolder mViewHolder = new ViewHolder();
            mViewHolder.name = (TextView) convertView
                    .findViewById(R.id.sl_place_filter_listview_item_name);
            mViewHolder.district = (TextView) convertView
                    .findViewById(R.id.sl_place_filter_listview_item_district);
            convertView.setTag(mViewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Object obj = mContent.elementAt(position);
        // Elements that are not SLPlace are skipped, which leaves a recycled row's old text in
        // place; the district view shows the place's address field.
        if (obj != null && obj instanceof SLPlace) {
            SLPlace place = (SLPlace) obj;
            viewHolder.name.setText(place.name);
            viewHolder.district.setText(place.address);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView district;
    }
}
