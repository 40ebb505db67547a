/*
 * Renders each city entry of the inherited mContent list as a row with the city name and at most
 * one of two icons, chosen by the entry's showIcon value. getView inflates a layout and tags it
 * with a ViewHolder only when no recycled view is passed in, then binds the element at the given
 * position.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.datamodel.SLCityEntity;
import com.oblalor.android.jujiabibei.ui.AbsAdapter;

public class SLSearchCityAdapter extends AbsAdapter {

    public SLSearchCityAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the layout parameters of the item root are not resolved against
            // the list.
            convertView = mInflater.inflate(
                    R.layout.sl_city_filter_listview_item, null);
            ViewHolder mViewHolder = new ViewHolder();
            mViewHolder.searchImageView = (ImageView) convertView
                    .findViewById(R.id.sl_city_filter_search_image);
            mViewHolder.cleanImageView = (ImageView) convertView
                    .findViewById(R.id.sl_city_filter_clear_image);
            mViewHolder.cityTextView = (TextView) convertView
                    .findViewById(R.id.sl_city_filter_listview_item_textview);
            convertView.setTag(mViewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Object obj = mContent.elementAt(position);
        // Elements that are not SLCityEntity are skipped, so a recycled row keeps whatever it
        // showed before.
        if (obj != null && obj instanceof SLCityEntity) {
            SLCityEntity cityEntity = (SLCityEntity) obj;
            // showIcon 0 hides both icons, 1 shows only the search icon and 2 only the clear icon;
            // other values leave the icons as the recycled view had them.
            if (cityEntity.showIcon == 0) {
                viewHolder.searchImageView.setVisibility(View.GONE);
                viewHolder.cleanImageView.setVisibility(View.GONE);
            } else if (cityEntity.showIcon == 1) {
                viewHolder.cleanImageView.setVisibility(View.GONE);
                viewHolder.searchImageView.setVisibility(View.VISIBLE);
            } else if (cityEntity.showIcon == 2) {
                viewHolder.searchImageView.setVisibility(View.GONE);
                viewHolder.cleanImageView.setVisibility(View.VISIBLE);
            }
            viewHolder.cityTextView.setText(cityEntity.cityName);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView searchImageView;
        ImageView cleanImageView;
        TextView cityTextView;
    }
}
