/*
 * Binds city rows: the row's CityEntity supplies the city name and whether the divider shows, and
 * a section indexer decides whether a letter title appears above the row. setMySectionIndexer must
 * be called before any CityEntity row is drawn, since getView uses the indexer without a null
 * check.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.data.datamode.CityEntity;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.ui.AbsAdapter;
import com.oblalor.android.pinned.MySectionIndexer;

/**
 * 城市adapter
 * 
 */
public class SLCityAdapter extends AbsAdapter {
	/**
	 * These hold the views of the row bound most recently; each getView call reassigns them, so
	 * they carry no state between rows.
	 */
	private LinearLayout titleAllLayout;
	private TextView titleLeftTextView;
	private TextView cityTextView;
	private ImageView lineImageView;
	
    private MySectionIndexer mMySectionIndexer;
	
	public SLCityAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sl_city_listview_item, null);
		}
		// 初始化数据
		if (null != mContent) {
			Object object = mContent.elementAt(position);
			if (null != object) {
				if (object instanceof CityEntity) {
					CityEntity entity = (CityEntity) object;
					// 初始化控件
					titleAllLayout = (LinearLayout) convertView.findViewById(R.id.city_all_title);
					titleLeftTextView = (TextView) convertView.findViewById(R.id.activity_city_title_letter);
					cityTextView = (TextView) convertView.findViewById(R.id.activity_city_listview_item_textview);
					lineImageView = (ImageView) convertView.findViewById(R.id.city_divider_line);
					
					// 处理标题控件
					// 获得section的值
					int section = mMySectionIndexer.getSectionForPosition(position + 1);
					if (mMySectionIndexer.getPositionForSection(section) == position + 1) {
						if (null != entity.cityTitle) {
							titleLeftTextView.setText(entity.cityTitle);
						}
						titleAllLayout.setVisibility(View.VISIBLE);
					}
					else {
						titleAllLayout.setVisibility(View.GONE);
					}
					// 设置数据
					cityTextView.setText(entity.cityName);
					if (entity.isShowLine) {
						lineImageView.setVisibility(View.VISIBLE);
					}
					else {
						lineImageView.setVisibility(View.GONE);
					}
				}
			}
		}
		return convertView;
	}
	
	public void setMySectionIndexer(MySectionIndexer mMySectionIndexer) {
		this.mMySectionIndexer = mMySectionIndexer;
	}

}
