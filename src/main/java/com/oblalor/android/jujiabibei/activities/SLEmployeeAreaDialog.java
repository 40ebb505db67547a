/*
 * Two-level area picker built on the base selection dialog's list: level 0 lists the current
 * city's districts, and level 1 lists the streets of a chosen district. initData loads the
 * districts from the local database and may prepend "全部" and "附近" entries. itemClick either
 * reports a choice to the listener and closes, or switches the list to streets. The top button
 * closes the dialog at level 0 and goes back to the districts at level 1. mCurrentLevel is shared
 * by these paths and also decides whether rows show an arrow.
 */
package com.oblalor.android.jujiabibei.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.datamodel.SLDistrict;
import com.oblalor.android.jujiabibei.datamodel.SLStreet;
import com.oblalor.android.jujiabibei.datamodel.SLTreeNode;
import com.oblalor.android.jujiabibei.db.SLDBManagerBasic;
import com.oblalor.android.jujiabibei.listener.SLSelectCityListener;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLEmployeeAreaDialog extends SLSelectionBaseDialog {
	public static final String TAG = "SLEmployeeAreaDialog";

	/**
	 * Ids for the synthetic "附近" and "全部" entries; initData uses the same string literals.
	 */
	public static final String NEARBY = "-1000";
	public static final String ALL = "-1001";

	private List<SLDistrict> mCityDistrictVector = new ArrayList<SLDistrict>();
	/**
	 * Streets of the district opened at level 0, replaced each time a district is opened.
	 */
	List<SLStreet> mStreetVector;
	// 0为区域,1为街道
	private int mCurrentLevel = 0;

	// 街道
	private int mStreetScriptIndex;

	/**
	 * Position of the district opened at level 0, read at level 1 to pass the parent district
	 * along with the street.
	 */
	private int mDistrictScriptIndex;

	private Cityinfor mCityinfor;

	/**
	 * Read only while lists are built, so they must be set before initData or before a district is
	 * opened to take effect.
	 */
	private boolean isShowAll = true;
	private boolean isShowNearby = true;

	public SLEmployeeAreaDialog(Context context, int theme) {
		super(context, theme);
	}

	public SLEmployeeAreaDialog(Context context) {
		super(context);
	}

	@Override
	public void setSelectCityListener(SLSelectCityListener mSelectCityListener) {
		this.mSelectCityListener = mSelectCityListener;
	}

	@Override
	public void setShowNearby(boolean isShowNearby) {
		this.isShowNearby = isShowNearby;
	}

	@Override
	public void setShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}

	@Override
	public void itemClick(AdapterView<?> parentView, View itemView, int position, long id) {

		SLLog.d(TAG, "itemClick:" + mCurrentLevel + " pos:" + position);
		if (mCurrentLevel == 0) {
			mDistrictScriptIndex = position;

			SLDistrict districtInfo = mCityDistrictVector.get(position);

			// "附近" is reported at once without loading streets; without a listener the dialog
			// stays open.
			if (NEARBY.equals(districtInfo.districtId)) {
				SLLog.d(TAG, "是附近" + districtInfo);
				if (mSelectCityListener != null) {
					mSelectCityListener.onClick(null, 0, 0, districtInfo);
					dismiss();
				}
				return;
			}

			// The string id is parsed as an int for the lookup; the "全部" district's id parses to
			// -1001 and goes through the same query.
			mStreetVector = SLDBManagerBasic.getStreetsByDistricttId(Integer
					.valueOf(districtInfo.districtId));
			if (mStreetVector != null && mStreetVector.size() > 0) {
				if (isShowAll) {
					SLStreet streetInfo = new SLStreet();
					streetInfo.streetId = ALL;
					streetInfo.streetName = "全部";
					streetInfo.districtInfo = districtInfo;

					// The "全部" street goes first and carries its district, so the listener can
					// tell which district it covers; real streets move down one position.
					mStreetVector.add(0, streetInfo);
				}
				mAdapter.setData(mStreetVector);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(0);

				// Switching to level 1 and showing the return icon makes click go back to the
				// districts instead of closing.
				mCurrentLevel = 1;
				mBtn.setImageResource(R.drawable.sl_ic_return_normal);
			} else {
				// 无街道,直接返回区划
				if (mSelectCityListener != null) {
					// A district without streets is reported as the choice itself; the dialog
					// closes only when a listener is set.
					mSelectCityListener.onClick(null, 0, 0, districtInfo);
					dismiss();
				}
			}

		} else {
			SLStreet streetInfo = mStreetVector.get(position);
			mStreetScriptIndex = position;
			SLLog.d(TAG, "StreetInfo:" + streetInfo);
			if (mSelectCityListener != null) {
				// The parent district is found by the index saved at level 0, and
				// mCityDistrictVector is not changed by the street view.
				SLDistrict districtInfo = (SLDistrict) mCityDistrictVector
						.get(mDistrictScriptIndex);
				mSelectCityListener.onClick(streetInfo, 0, 0, districtInfo);
			}
			dismiss();
		}

	}

	@Override
	public void click(View view) {
		// At level 1 the district list already in memory is restored along with the cancel icon;
		// nothing is reloaded from the database.
		if (mCurrentLevel == 0) {
			dismiss();
		} else {
			mBtn.setImageResource(R.drawable.sl_ic_cancel_second_normal);
			this.mCurrentLevel = 0;
			if (this.mCityDistrictVector != null) {
				mAdapter.setData(mCityDistrictVector);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
			}
		}

	}

	private void showDataByLevel(int level) {
		this.mCurrentLevel = level;

	}

	@Override
	public void initData() {
		mCurrentLevel = 0;
		mBtn.setImageResource(R.drawable.sl_ic_cancel_second_normal);

		// Rebuilds level 0 for the city currently selected in the app, resetting the level and
		// button icon first.
		mCityinfor = GJDataHelper.getCurrentCityInfo(GJApplication.getContext());
		mCityDistrictVector = SLDBManagerBasic.getDistrictsByCityId(Integer
				.valueOf(mCityinfor.cityId));
		if (mCityDistrictVector != null) {

			// 全部
			if (isShowAll) {
				SLDistrict districtInfo = new SLDistrict();
				districtInfo.districtId = "-1001";
				districtInfo.districtName = "全部";
				// "全部" is inserted first and "附近" is later inserted ahead of it, so when both
				// appear the order is 附近, 全部, then the districts.
				mCityDistrictVector.add(0, districtInfo);
			}

			// 显示附近
			SLLocationInfo locationInfo = SLDataCore.getInstance().getLocationInfo();

			if (isShowNearby && locationInfo != null) {
				Cityinfor info = GJDataHelper.getCurrentCityInfo(GJApplication.getContext());
				if (info != null) {
					// "附近" is offered only when the located city matches the current city,
					// comparing the ids as strings.
					if (info.cityId.equals(String.valueOf(locationInfo.cityScriptIndex))) {
						SLDistrict districtInfo = new SLDistrict();
						districtInfo.districtId = "-1000";
						districtInfo.districtName = "附近";
						mCityDistrictVector.add(0, districtInfo);
					}
				}
			}

			mAdapter.setData(mCityDistrictVector);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public View getItemView(int position, View convertView, int parent, int layoutResourceId,
			LayoutInflater inflater, SLAreaAdapter adapter) {
		ViewHolder holder;
		// 每个子Item 的布局
		if (convertView == null) {
			// A row is inflated only when there is no view to reuse; its holder is stored in the
			// tag so later calls skip the view lookups.
			convertView = (View) inflater.inflate(R.layout.sl_employee_pop_item, null);
			holder = new ViewHolder();
			holder.parent = convertView;
			holder.mCategory = (TextView) convertView.findViewById(R.id.txt_category);
			holder.mArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			holder.mArrow.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SLTreeNode item = (SLTreeNode) adapter.getItem(position);

		holder.mCategory.setText(item.getText());

		// The arrow marks district rows that open a street list; street rows hide it.
		if (mCurrentLevel == 0) {
			holder.mArrow.setVisibility(View.VISIBLE);
		} else {
			holder.mArrow.setVisibility(View.GONE);
		}
		return convertView;
	}

}
