/*
 * Binds city entries from AbsAdapter's mContent into rows showing a city name and a search or
 * clear icon, chosen by each entry's showIcon value.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.R;
import com.oblalor.android.data.datamode.CityEntity;
import com.oblalor.android.lib.ui.AbsAdapter;

/**
 * 城市列表
 */
public class SLSearchCityAdapter extends AbsAdapter {

    public SLSearchCityAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row caches its views in a ViewHolder tag. The tag is then read back below for both
        // new and recycled rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_city_filter_listview_item, null);
            holder = new ViewHolder();
            holder.searchImageView = (ImageView) convertView.findViewById(R.id.activity_city_filter_search_image);
            holder.cleanImageView = (ImageView) convertView.findViewById(R.id.activity_city_filter_clear_image);
            holder.cityTextView = (TextView) convertView.findViewById(R.id.activity_city_filter_listview_item_textview);
            convertView.setTag(holder);
        }
        
        holder = (ViewHolder) convertView.getTag();
        Object item = mContent.elementAt(position);
        // Items that are not a CityEntity, including null, leave the row as it was inflated or
        // last bound.
        if (item != null && item instanceof CityEntity) {
            CityEntity ce = (CityEntity) item;
            // 0 hides both icons, 1 shows only search and 2 shows only clear. Any other value
            // keeps the icon visibility from the row's previous use.
            if (ce.showIcon == 0) {
                holder.searchImageView.setVisibility(View.GONE);
                holder.cleanImageView.setVisibility(View.GONE);
            } else if (ce.showIcon == 1) {
                holder.cleanImageView.setVisibility(View.GONE);
                holder.searchImageView.setVisibility(View.VISIBLE);
            } else if (ce.showIcon == 2) {
                holder.searchImageView.setVisibility(View.GONE);
                holder.cleanImageView.setVisibility(View.VISIBLE);
            }
            holder.cityTextView.setText(ce.cityName);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView cleanImageView;
        ImageView searchImageView;
        TextView cityTextView;
    }
}
