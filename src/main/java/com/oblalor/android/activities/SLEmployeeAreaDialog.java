/*
 * Picks a hiring area in two levels: a district of the current city, then a street of that
 * district. Each show() reloads districts from SLDBManagerBasic and resets to the district level.
 * A district with streets drills into them; one without is reported directly, and a street is
 * reported with its district, through SelectCityListener. The close button dismisses at the
 * district level and steps back from streets. One adapter serves both levels by having its list
 * swapped.
 */
package com.oblalor.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.App;
import com.oblalor.android.DataCore;
import com.oblalor.android.GJApplication;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.db.DistrictInfor;
import com.oblalor.android.data.db.StreetInfor;
import com.oblalor.android.db.SLDBManagerBasic;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.ui.TreeListAdapter;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.listener.SelectCityListener;

import java.util.List;
import java.util.Vector;

//招聘选择区域界面
public class SLEmployeeAreaDialog extends Dialog {

	public static final String TAG = "SLEvalDialog";
	/**
	 * Sentinel ids for synthetic entries, compared as strings; ALL also goes through
	 * Integer.valueOf like a real id.
	 */
	public static final String NEARBY = "-1000";// 附近的
	public static final String ALL = "-1001";// 全部

	Context mActivity;

	SLAreaAdapter mAdapter;

	ImageView mBtn;

	ListView mListView;

	private Cityinfor mCityinfor;

	private List<DistrictInfor> mCityDistrictVector = new Vector<DistrictInfor>();
	/**
	 * 0 while districts are listed, 1 while streets are; drives item clicks, the close button and
	 * row arrows.
	 */
	private int mCurrentLevel = 0;
	List<StreetInfor> mStreetVector;

	SelectCityListener mSelectCityListener;

	/**
	 * Position picked at the district level, reused at the street level; it counts the prepended
	 * entries, so it lines up with mCityDistrictVector.
	 */
	private int mDistrictScriptIndex;
	private int mStreetScriptIndex;

	public void setSelectCityListener(SelectCityListener listener) {
		this.mSelectCityListener = listener;
	}

	public SLEmployeeAreaDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
		init(context);
	}

	public SLEmployeeAreaDialog(Context context) {
		super(context);
		setCancelable(false);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context ctx) {
		mActivity = ctx;
		Window mWindow = getWindow();
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		// The feature request comes before setContentView, as Android requires.
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = mWindow.getAttributes();
		params.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		setContentView(R.layout.sl_dialog_list);
		mBtn = (ImageView) findViewById(R.id.img_dialog_close);
		mListView = (ListView) findViewById(R.id.listView);

		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				click(v);
			}
		});
		mAdapter = new SLAreaAdapter(ctx);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				itemClick(parent, v, position, id);
			}
		});
	}

	private void itemClick(AdapterView<?> parent, View v, int position, long id) {
		DLog.d(TAG, "itemClick:" + mCurrentLevel + " pos:" + position);

		if (mCurrentLevel == 0) {
			mDistrictScriptIndex = position;

			DistrictInfor districtInfor = mCityDistrictVector.get(position);

			// The nearby entry reports null street and district; the dialog dismisses only when a
			// listener is set.
			if (NEARBY.equals(districtInfor.districtId)) {
				// 是附近的
				DLog.d(TAG, "是附近" + districtInfor);
				if (mSelectCityListener != null) {
					mSelectCityListener.onClick(null, 0.0, 0.0, null);
					dismiss();
				}
				return;
			}
			// Any other id, ALL's -1001 included, must parse as an integer; streets are queried
			// afresh on each pick.
			mStreetVector = SLDBManagerBasic
					.getStreetsByDistricttId(Integer
							.valueOf(districtInfor.districtId));

			if (mStreetVector != null && mStreetVector.size() > 0) {

				// A synthetic 全部 street pointing back at the district goes first, so n streets
				// show as n + 1 rows.
				StreetInfor streetInfor = new StreetInfor();

				streetInfor.streetId = ALL;
				streetInfor.streetName = "全部";
				streetInfor.districtInfo = districtInfor;

				mStreetVector.add(0, streetInfor);

				mAdapter.setData(mStreetVector);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
				mCurrentLevel = 1;
				mBtn.setImageResource(R.drawable.ic_return_normal);
			} else {

				// 这里返回的就是这个数据
				if (mSelectCityListener != null) {
					// No streets: the district itself is the answer, again dismissing only with a
					// listener set.
					mSelectCityListener.onClick(null, 0.0, 0.0, districtInfor);

					dismiss();
				}

			}

		} else {

			// The position comes straight from the list, so index 0 is the synthetic 全部 street.
			StreetInfor streetInfor = mStreetVector.get(position);

			mStreetScriptIndex = position;

			DLog.d(TAG, "StreetInfo:" + streetInfor);

			if (mSelectCityListener != null) {
				DistrictInfor districtInfor = mCityDistrictVector
						.get(mDistrictScriptIndex);
				mSelectCityListener.onClick(streetInfor, 0.0, 0.0,
						districtInfor);
			}
			// Unlike the district level, this dismisses even without a listener.
			dismiss();

		}
	}

	private void click(View v) {

		switch (mCurrentLevel) {
		case 0: {
			// 隐藏
			dismiss();
		}
			break;
		default: {
			// Back from streets: restore the close icon and the district list kept since initData.
			mBtn.setImageResource(R.drawable.ic_cancel_second_normal);
			mCurrentLevel = 0;
			if (mCityDistrictVector != null) {
				mAdapter.setData(mCityDistrictVector);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
			}
			return;

		}

		}

	}

	private void showDataByLevel(int level) {

		mCurrentLevel = level;

	}

	@Override
	public void show() {

		// Data loads after the window shows, so each show rebuilds the districts and starts at
		// level 0.
		super.show();
		initData();
	}

	private void initData() {

		mCurrentLevel = 0;
		mBtn.setImageResource(R.drawable.ic_cancel_second_normal);
		mCityinfor = DataCore.getCurrentCityInfo(GJApplication.getContext());
		// The current city's id must be a numeric string.
		mCityDistrictVector = SLDBManagerBasic.getDistrictsByCityId(Integer
				.valueOf(mCityinfor.cityId));

		if (mCityDistrictVector != null) {
			// 补充一个全部的选项
			DistrictInfor allDistrict = new DistrictInfor();
			allDistrict.districtId = ALL;
			allDistrict.districtName = "全部";
			mCityDistrictVector.add(0, allDistrict);

			// 补充一个附近的选项
			final App app = App.getApp_2();
			GJLocationInfo locinfo = app.getLocationInfo();
			// With a location fix in the current city, 附近 goes before 全部, giving [附近, 全部,
			// districts...]; otherwise the list starts with 全部.
			if (locinfo != null) {
				// 判断当前城市是否和定位城市一致
				Cityinfor currentCityInfo = DataCore.getCurrentCityInfo(app);
				if (null != currentCityInfo
						&& currentCityInfo.cityId.equals(String.valueOf(locinfo
								.getCityID()))) {
					// 当前城市和定位城市一致
					DistrictInfor nearByDistrict = new DistrictInfor();
					nearByDistrict.districtId = NEARBY;
					nearByDistrict.districtName = "附近";
					mCityDistrictVector.add(0, nearByDistrict);
				}
			}
			mAdapter.setData(mCityDistrictVector);
			mAdapter.notifyDataSetChanged();
		}

	}

	class SLAreaAdapter extends BaseAdapter {

		private int mLayoutId = R.layout.sl_select_category_list_item;
		List<? extends TreeListAdapter.TreeNode> mDataList = new Vector<TreeListAdapter.TreeNode>();
		private LayoutInflater mInflater;

		public SLAreaAdapter(Context ctx) {

			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public void setData(List<? extends TreeListAdapter.TreeNode> child) {

			// Keeps the caller's list by reference; callers follow with notifyDataSetChanged.
			mDataList = child;

		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Rows are inflated once and reused, with the holder in the tag sparing repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(mLayoutId, null);
				holder = new ViewHolder();

				holder.mCategory = (TextView) convertView
						.findViewById(R.id.txt_category);

				holder.mArrow = (ImageView) convertView
						.findViewById(R.id.img_arrow);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TreeListAdapter.TreeNode data = (TreeListAdapter.TreeNode) getItem(position);
			holder.mCategory.setText(data.getText());

			// Rows show the arrow only at the district level.
			if (mCurrentLevel == 0) {
				holder.mArrow.setVisibility(View.VISIBLE);
			} else {
				holder.mArrow.setVisibility(View.GONE);
			}

			return convertView;
		}

		private final class ViewHolder {

			TextView mCategory;
			ImageView mArrow;

		}
	}

}
