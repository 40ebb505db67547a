/*
 * Binds the rows of a sectioned city list. Each row shows a city name, an optional divider line,
 * and a letter header only when the MySectionIndexer set through setMySectionIndexer says the row
 * starts a section. Rows are read from the inherited mContent and inflated through the inherited
 * mInflater. The child views are looked up again on every bind rather than cached in a holder.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.datamodel.SLCityEntity;
import com.oblalor.android.jujiabibei.ui.AbsAdapter;
import com.oblalor.android.jujiabibei.ui.pinned.MySectionIndexer;

/**
 * 城市适配器
 *
 */
public class SLCityAdapter extends AbsAdapter {

    private TextView titleLeftTextView, cityTextView;
    private LinearLayout titleAllLayout;
    private ImageView lineImageView;

    public SLCityAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_city_listview_item, null);
        }
        if (mContent != null) {
            Object object = mContent.elementAt(position);
            if (object != null && object instanceof SLCityEntity) {
                SLCityEntity entity = (SLCityEntity) object;
                titleAllLayout = (LinearLayout) convertView.findViewById(R.id.city_all_title);
                titleLeftTextView = (TextView) convertView.findViewById(R.id.sl_activity_city_title_letter);
                cityTextView = (TextView) convertView.findViewById(R.id.activity_city_listview_item_textview);
                lineImageView = (ImageView) convertView.findViewById(R.id.city_divider_line);
                // The indexer is asked about position + 1, so its positions run one ahead of this
                // adapter's. For example, if a section begins at indexer position 5, the header
                // shows on adapter row 4 and stays hidden on the other rows of that section. The
                // indexer must be set before any row with content is bound.
                int section = mMySectionIndexer.getSectionForPosition(position + 1);
                if (mMySectionIndexer.getPositionForSection(section) == position + 1) {
                    if (entity.cityTitle != null) {
                        titleLeftTextView.setText(entity.cityTitle);
                    }
                    titleAllLayout.setVisibility(View.VISIBLE);
                } else {
                    titleAllLayout.setVisibility(View.GONE);
                }
                cityTextView.setText(entity.cityName);
                // The divider is shown or hidden on every bind because a recycled row would
                // otherwise keep the previous entity's state.
                if (entity.isShowLine) {
                    lineImageView.setVisibility(View.VISIBLE);
                } else {
                    lineImageView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    private MySectionIndexer mMySectionIndexer;

    public void setMySectionIndexer(MySectionIndexer mMySectionIndexer) {
        this.mMySectionIndexer = mMySectionIndexer;
    }

}
