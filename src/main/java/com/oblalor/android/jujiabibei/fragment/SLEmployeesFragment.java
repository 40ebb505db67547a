/*
 * Shows a paged, pull-to-refresh list of employees for one sub-category in the current city,
 * filtered by a chosen district or street, or by the device location, and by personal versus store
 * listing type. The area and type dialogs report through listeners that update mStreetInfor,
 * mDistrictInfor or mListType and then call fetchData(true). fetchData builds a JSON filter array
 * and issues a search for 20 items per page, and onListComplete parses the returned stream into
 * postUpdate. Cached lists keyed "cityId-subCategoryId-listTypeValue" are read in onResume and on
 * a type change so rows can appear before the network answers. Row taps reach dialing, detail or
 * map screens through mOperationListener.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLEmployeeTwoColumnDialog;
import com.oblalor.android.jujiabibei.activities.SLEmployeeTypeDialog;
import com.oblalor.android.jujiabibei.activities.SLMapActivity;
import com.oblalor.android.jujiabibei.adapter.SLEmployeeAdapter;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.datamodel.SLDistrict;
import com.oblalor.android.jujiabibei.datamodel.SLStreet;
import com.oblalor.android.jujiabibei.listener.SLAdapterOperationListener;
import com.oblalor.android.jujiabibei.listener.SLEmployeeTypeListener;
import com.oblalor.android.jujiabibei.listener.SLSelectCityListener;
import com.oblalor.android.jujiabibei.location.SLLocManager;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLDialLog;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.ui.GJCustomListView;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.jujiabibei.utils.SLDES;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLTestData;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.net.RequestEntry;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 保姆 / 钟点工列表.
 */
public class SLEmployeesFragment extends SLEmployeesBaseFragment {
	public static final String TAG = "SLEmployeesFragment";
	/**
	 * 用户点击地图请求码.
	 */
	public static final int REQUEST_MAP_CODE = 0x102;
	/**
	 * 选择区域,街道信息.
	 */
	SLStreet mStreetInfor;
	/**
	 * 当前的区域信息.
	 */
	SLDistrict mDistrictInfor;
	/**
	 * 发布.
	 */
	View mPublish;
	/**
	 * 选择类型按钮.
	 */
	View btn_employee_type;
	/**
	 * 选择区域的按钮.
	 */
	View btn_area;
	/**
	 * 展示类型的文字.
	 */
	TextView txt_area, txt_employee_type;
	/**
	 * Created lazily in selectCity and reused. onBackClick, onBackPressed and the type button
	 * dismiss it when it is showing.
	 */
	SLEmployeeTwoColumnDialog mAreaDialog;
	/**
	 * Created lazily in selectType, and only when listShowType is neither "0" nor "3".
	 */
	SLEmployeeTypeDialog mTypeDialog;
	/**
	 * 数据操作监听.
	 */
	SLAdapterOperationListener mOperationListener = new SLAdapterOperationListener() {
		@Override
		public void onDial(int position, Object clickObject) {
			SLEmployee employee = (SLEmployee) clickObject;
			doDial(employee);
		}

		@Override
		public void onClick(String type, Object clickObject) {
			SLEmployee employee = (SLEmployee) clickObject;
			itemClick(employee);
		}

		@Override
		public void onAction(int position) {
			// onAction receives only a position, so the row is read back from the adapter; the map
			// opens on this single employee, and startMap adds the list type.
			SLEmployee employee = (SLEmployee) mAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("employee", employee);
			bundle.putSerializable("sub_category", mSubCategory);
			startMap(bundle);

			// 数据统计
			SLUtil.addUmengEventForGanji(GJApplication.getContext(),
					"C_list_Position");

		}
	};

	/**
	 * 拨号.
	 */
	@Override
	public void doDial(final SLEmployee employee) {
		// A null or empty number only shows a toast, and no dialog opens.
		if (TextUtils.isEmpty(employee.phonenumber)) {
			SLLog.w(TAG, "no phone number");
			SLUtil.showToast("没有电话号码");
		} else {
			String number = employee.phonenumber;
			// Stored numbers are decrypted with SLDES. If decryption throws, the error is logged
			// and the stored value is shown and dialed as it is.
			try {
				number = SLDES.decrypt(employee.phonenumber,
						SLDES.desSecretKey);
			} catch (Exception e) {
				SLLog.e(TAG, e);
			}
			final String phonenumber = number;
			// The dialog is built once and reused, so both button listeners are set again on every
			// call to bind the current employee and number.
			if (mDialDialog == null) {
				mDialDialog = SLNavigation.getCustomDialog(getActivity(),
						R.layout.sl_two_btn_dialog);
			}
			TextView txt_content = (TextView) mDialDialog
					.findViewById(R.id.txt_content);
			txt_content.setText(phonenumber);

			View.OnClickListener btnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialDialog.dismiss();
				}
			};
			mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(btnClick);
			mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SLDialLog log = new SLDialLog();
					String receiver = employee.name;
					// 店铺类型以店铺名为接收者
					if (employee.commonObject == 2) {
						receiver = employee.store_name;
					}
					log.receiver = receiver;
					log.mobile = phonenumber;
					log.label = employee.unit;
					log.price_label = employee.priceLabel;
					log.createAt = System.currentTimeMillis();
					log.requiredAt = System.currentTimeMillis();
					SLEmployeeEval employeeEval = employee.employeeEval;
					if (employeeEval != null) {
						log.evaluation = employeeEval.star;
					}
					// With no logged-in user the log's caller fields stay unset, and empty name
					// and id strings go to SLUtil.dial.
					SLUser slUser = SLDataCore.getSLUser();
					String pname = "";
					String pid = "";
					if (slUser != null) {
						pname = slUser.loginName;
						pid = slUser.loginId;
						log.caller = slUser.loginName;
						log.userid = slUser.loginId;
					}
					// In COMPANY list type the store's puid and id replace the employee's target
					// and category ids, but only when store_puid is non-empty.
					String target_id = employee.puid;
					String category_id = employee.id;
					if (SLEmployeesFragment.this.mListType == SLData.LIST_TYPE.COMPANY) {
						if (!TextUtils.isEmpty(employee.store_puid)) {
							target_id = employee.store_puid;
							category_id = employee.store_id;
						}
					}
					log.list_type = mListType.getStringValue();
					log.vertical = 0;
					// The log goes to SLUtil.dial before SLNavigation.call starts the call; the
					// dialog is dismissed last.
					SLUtil.dial(log, pname, pid, "", "", category_id,
							mSubCategory.title, mSubCategory.id,
							employee.userid, target_id, mListType.getStringValue());
					SLNavigation.call(getActivity(), phonenumber);

					// 数据统计
					SLUtil.addUmengEventForGanji(GJApplication.getContext(),
							"C_list_tel");

					mDialDialog.dismiss();
				}
			});
			mDialDialog.show();
		}
	}

	/**
	 * 标题.
	 */
	@Override
	public void updateTitle() {
		// The label starts as the all label and becomes the nearby label when the location lies in
		// the current city; a selection then overrides it. Street "-1001" gives its district's
		// name, "-1002" with displayOrder 0 keeps the label, any other street gives its street
		// name, and with no street a district gives the district name.
		String title = "全部";
		SLDataCore dataCore = SLDataCore.getInstance();
		Cityinfor cityinfo = GJDataHelper.getCurrentCityInfo(getActivity());
		SLLocationInfo location = dataCore.getLocationInfo();
		// The location's cityScriptIndex is compared as a string with the current city id, so a
		// fix in another city never yields the nearby label.
		if (location != null
				&& cityinfo.cityId.equals(String.valueOf(location.cityScriptIndex))) {
			title = "附近";
		}
		if (mStreetInfor != null) {
			if (mStreetInfor.streetId.equals("-1001")) {
				// 全部区域.
				if (mStreetInfor.districtInfo != null) {
					title = mStreetInfor.districtInfo.districtName;
				}
			} else if ("-1002".equals(mStreetInfor.streetId) && mStreetInfor.displayOrder == 0) { //$NON-NLS-1$
				// 附近.
			} else {
				// 街道
				title = mStreetInfor.streetName;
			}
		} else if (mDistrictInfor != null) {
			title = mDistrictInfor.districtName;
		}
		SLLog.d(TAG, "title:" + title);
		if (mSubCategory.isBizArea == 0) {
			txt_area.setText(title);
		} else {			
			txt_area.setText(title);
		}
	}
	
	/**
	 * 选择城市.
	 */
	SLSelectCityListener mSelectCityListener = new SLSelectCityListener() {
		@Override
		public void onClick(SLStreet streetInfor, double lat, double lng,
				Object obj) {
			// obj is cast directly to SLDistrict, so callers must pass a district or null. lat and
			// lng are only logged; the filter takes coordinates from SLDataCore instead.
			SLLog.d(TAG, "streetInfor:" + streetInfor + " lat:" + lat + " lng:"
					+ lng + " obj:" + obj);
			// 刷新
			mStreetInfor = streetInfor;
			mDistrictInfor = (SLDistrict) obj;
			fetchData(true);
			updateTitle();
		}
	};
	
	/**
	 * 选择类型,点击以后刷新界面.
	 */
	SLEmployeeTypeListener mEmployeeTypeListener = new SLEmployeeTypeListener() {
		@Override
		public void onClick(SLData.LIST_TYPE listType, Object item) {
			// A null type or the type already in use returns at once, so picking the current type
			// again neither clears the list nor refetches.
			if (listType == null) {
				return;
			}
			SLData.LIST_TYPE old_list_type = mListType;
			SLLog.d(TAG, "old:" + old_list_type + " list_type:" + listType);
			if (old_list_type == listType) {
				return;
			}
			mListType = listType;
			String type = "个人";
			if (listType == SLData.LIST_TYPE.COMPANY) {
				type = "店铺";
			}
			txt_employee_type.setText(type);
			((SLEmployeeAdapter)mAdapter).setListType(mListType);
			
			// Before fetching, the cached list for the new type is shown if present. For city
			// "12", sub-category "5" and type value "1" the key is "12-5-1", the same key saveData
			// writes.
			try {
				Cityinfor cityinfo = GJDataHelper.getCurrentCityInfo(getActivity());
				String filename = new StringBuilder(String.valueOf(cityinfo.cityId))
						.append("-").append(mSubCategory.id).append("-")
						.append(mListType.getStringValue()).toString();
				mSLData = SLDataCore.getListCacheData(filename);
				SLLog.d(TAG, "filename:" + filename + " data:" + (mSLData == null));
				// A null or empty cached list clears the adapter, shows the waiting container and
				// hides the map button; only a non-empty list shows rows and the map button.
				if (mSLData == null || mSLData.mDataList == null) {
					((SLEmployeeAdapter) mAdapter)
							.setDatas(new ArrayList<SLEmployee>());
					showWaitingContainer(0);
					mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
				} else if (mSLData.mDataList.size() > 0) {
					showDataContainer();
					mListView.setVisibility(View.VISIBLE);
					((SLEmployeeAdapter) mAdapter)
							.setDatas(mSLData.mDataList);
					mAdapter.notifyDataSetChanged();
					mSlActionBar.getImgRightBtn().setVisibility(View.VISIBLE);
				} else {
					((SLEmployeeAdapter) mAdapter)
							.setDatas(new ArrayList<SLEmployee>());
					showWaitingContainer(0);
					mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{				
				// Running in finally means a network reload follows every type change, even when
				// the cache lookup throws.
				fetchData(true);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SLLog.d(TAG, "onCreateView");
		// Only finds and configures views; onActivityCreated later attaches the adapter and click
		// listeners to them.
		View mRootView = inflater.inflate(R.layout.sl_employee_list, container,
				false);
		initContainer(mRootView);
		/*下拉刷新列表控件*/
		mPullToRefreshList = (PullToRefreshListView) mRootView
				.findViewById(R.id.pull_list);
		mPullToRefreshList.setShowIndicator(false);
		// The list used by the adapter is the refreshable view inside the pull-to-refresh wrapper.
		mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();
		mPublish = mRootView.findViewById(R.id.layout_reserve);
		/* 选择个人,店铺按钮 */
		btn_employee_type = mRootView.findViewById(R.id.btn_employee_type);
		/*选择区域,商圈按钮*/
		btn_area = mRootView.findViewById(R.id.btn_area);
		txt_area = (TextView) mRootView.findViewById(R.id.txt_area);
		txt_employee_type = (TextView) mRootView.findViewById(R.id.txt_type);
		mSlActionBar = (SLActionBar) mRootView.findViewById(R.id.sl_actionbar);
		// The back and map title buttons share mBackListener; onBackClick tells them apart by view
		// id.
		mSlActionBar.setBackImage(0, mBackListener);
		mSlActionBar.setConfirmImage(R.drawable.sl_ic_map_normal, mBackListener);
		mSlActionBar.setTitle(R.string.sl_employee_title);
		mSlActionBar.getTxtTitle().setTextColor(
				getResources().getColor(R.color.sl_action_bar_title_color));
		// The map button stays hidden until updateView or a type change finds a non-empty list.
		mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
		mNoDataTxt.setText(R.string.sl_empty_data_employee_list);
		return mRootView;
	}

	/**
	 * 发布信息.
	 */
	public void publish() {
		// Passes the sub-category to the publish screen and records an analytics event.
		Bundle bundle = new Bundle();
		bundle.putSerializable("sub_category", mSubCategory);
		SLNavigation.startPublish(getActivity(), bundle);

		// 数据统计
		SLUtil.addUmengEventForGanji(GJApplication.getContext(),
				"C_list_Release");
	}

	@Override
	protected void onBackClick(View view) {
		// An open dialog swallows the click whatever button was pressed: the area dialog is
		// checked first, then the type dialog.
		if (mAreaDialog != null && mAreaDialog.isShowing()) {
			SLLog.d(TAG, "onBackClick.mAreaDialog:"+ mAreaDialog.isShowing());
			mAreaDialog.dismiss();
			return;
		}
		if (mTypeDialog != null && mTypeDialog.isShowing()) {
			SLLog.d(TAG, "onBackClick.mTypeDialog:"+ mTypeDialog.isShowing());
			mTypeDialog.dismiss();
			return;
		}
		int vId = view.getId();
		if (vId == R.id.btn_title_left) {
			getActivity().finish();
		} else if (vId == R.id.btn_title_right) {
			// The map opens only when a non-empty list is loaded, and it receives the whole
			// SLData.
			if (mSLData != null && mSLData.mDataList != null
					&& mSLData.mDataList.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("employee_data", mSLData);
				bundle.putSerializable("sub_category", mSubCategory);
				startMap(bundle);
				SLUtil.addUmengEventForGanji(GJApplication.getContext(),
						"C_list_maps");
			}
		} else if (vId == R.id.lay_center_text_container) {
		} else if (vId == R.id.txt_title_right) {
			// Clears the rows and reloads unless a request is already in flight.
			if (!isLoading) {
				((SLEmployeeAdapter) mAdapter)
						.setDatas(new ArrayList<SLEmployee>());
				mAdapter.notifyDataSetChanged();
				fetchData(true);
			}
		}
	}

	public void startMap(Bundle bundle) {
		// Adds list_type to the caller's bundle; the result comes back to onActivityResult under
		// REQUEST_MAP_CODE.
		Intent intent = new Intent(getActivity(), SLMapActivity.class);
		bundle.putSerializable("list_type", mListType);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_MAP_CODE);
	}
	
	private void startVerMap(Bundle bundle){
		SLNavigation.startVerMap(getActivity(), bundle);
	}

	@Override
	protected int getLoadCount() {
		// Counts the rows the adapter currently holds.
		return mAdapter.getCount();
	}
	
	@Override
	public void fetchData(boolean isReload) {
		// Returns early while isLoading is set. A reload targets page 0 and shows the refresh
		// indicator, while load-more targets mCurr + 1, so mCurr 2 requests page 3. A load-more
		// with no next page only ends the refresh animation.
		SLLog.d(TAG, "fetchData:" + isReload + " mcurr:" + mCurr
				+ " isLoading:" + isLoading);
		if (isLoading) {
			SLLog.i(TAG, "isloading.");
			return;
		}
		if (isReload) {
			if (mPullToRefreshList != null) {
				mPullToRefreshList.setRefreshing();
			}
			mTargetCurr = 0;
		} else {
			mTargetCurr = mCurr + 1;
		}
		SLLog.i(TAG, "fetchData:" + isReload + " mTargetCurr:" + mTargetCurr
				+ " isLoading:" + isLoading);
		if (!isReload && !hasNextPage()) {
			SLLog.d(TAG, "don't has next page.");
			if (mPullToRefreshList != null) {
				mPullToRefreshList.onRefreshComplete();
			}
			return;
		}
		// 请求网络数据,将数据封装到 requestEntry,request 回调
		isLoading = true;
		// isLoading is set before the filter is built. buildQueryFilter may start a location
		// request and return an empty filter.
		String filter = buildQueryFilter();
		SLServiceClient slSvcClient = SLServiceClient.getInstance();
		Context context = GJApplication.getContext();
		// Requests 20 items for page mTargetCurr in the current city and sub-category; the answer
		// arrives via downloadListener.
		slSvcClient.issueSearchEmployees(context, downloadListener,
				GJDataHelper.getCurrentCityInfo(getActivity()).cityId,
				mSubCategory.id, mTargetCurr, 20, filter, "1",
				mListType.getStringValue());
	}
	
	/**
	 * A chosen area delegates to buildStreetFilter. Otherwise the filter is a latlng entry when
	 * the location lies in the current city, and the empty string when it does not.
	 */
	private String buildQueryFilter() {
		String filter = "";
		if (mStreetInfor != null || mDistrictInfor != null) {
			// 指定区域/街道
			filter = buildStreetFilter();
		} else {
			// 不限区域
			SLDataCore dataCore = SLDataCore.getInstance();
			Cityinfor cityInfo = GJDataHelper.getCurrentCityInfo(getActivity());
			SLLocationInfo slLocationInfo = dataCore.getLocationInfo();
			if (mDistrictInfor != null) {
				// 全部
				SLLog.d(TAG, "全部区域." + slLocationInfo);
				if (slLocationInfo != null) {
					double lat = slLocationInfo.getLatitude();
					double lng = slLocationInfo.getLongitude();
					String districtId = "-2";
					String streetId = "-2";
					String latlng = new StringBuilder(String.valueOf(String
							.valueOf(lat))).append(",").append(lng).toString();
					filter = buildLatLng(districtId, streetId, latlng);
				}
			} else {
				// 不限区域.
				long timestampe = dataCore.getGpsTimestamp();
				SLLog.d(TAG, "timestampe:" + timestampe + " cityinfo:" + cityInfo
						+ " location:" + slLocationInfo);
				// A missing fix or one from another city leaves the filter empty. A location
				// request is started only when no GPS timestamp has been recorded (<= 0), and a
				// failure there is only printed.
				if (slLocationInfo != null
						&& cityInfo.cityId.equals(String
								.valueOf(slLocationInfo.cityScriptIndex))) {
					// 当前城市,以实际位置为准.
					filter = buildLatLng(slLocationInfo);
				} else {
					// 城市不匹配.
					// 需要等待 gps 定位
					if (timestampe <= 0) {
						try {
							SLLocManager.getInstance().requestLocation(
									mLocationListener);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return filter;
	}
	
	/**
	 * Latitude 31.2 and longitude 121.5 give the single entry
	 * [{"name":"latlng","operator":"=","value":"31.2,121.5"}].
	 */
	private String buildLatLng(SLLocationInfo slLocationInfo) {
		double lat = slLocationInfo.getLatitude();
		double lng = slLocationInfo.getLongitude();
		String latlng = new StringBuilder(String.valueOf(String.valueOf(lat)))
				.append(",").append(lng).toString();
		String filter = buildLatLng(null, null, latlng);
		SLLog.d(TAG, "buildLatLng:" + filter);
		return filter;
	}
	
	/**
	 * Street "-1001" becomes streetId "-2" and takes its district from the street, falling back to
	 * mDistrictInfor. Street "-1002" sends no streetId and uses coordinates instead. District
	 * "-1001" becomes "-2". District "7" with street "-1001" gives district "7" and street "-2".
	 */
	private String buildStreetFilter() {
		String streetId = "";
		String districtId = "";
		SLDistrict districtInfo = mDistrictInfor;
		String latlng = "";
		if (mStreetInfor != null) {
			if (mStreetInfor.streetId.equals("-1001")) {
				streetId = "-2";
				districtInfo = mStreetInfor.districtInfo != null ? mStreetInfor.districtInfo : mDistrictInfor;
			} else if (mStreetInfor.streetId.equals("-1002")) {
				streetId = "";
			} else {
				streetId = mStreetInfor.streetId;
			}
		}
		if (districtInfo != null) {
			if (districtInfo.districtId.equals("-1001")) {
				districtId = "-2";
			} else {
				districtId = districtInfo.districtId;
			}
		}
		// For street "-1002", coordinates are added only when the fix lies in the current city. A
		// displayOrder above 0 is appended as a third part, e.g. "31.2,121.5,3". Without a usable
		// fix, latlng stays empty.
		if (mStreetInfor != null && mStreetInfor.streetId.equals("-1002")) {
			SLDataCore dataCore = SLDataCore.getInstance();
			Cityinfor cityInfo = GJDataHelper.getCurrentCityInfo(getActivity());
			SLLocationInfo slLocationInfo = dataCore.getLocationInfo();
			if (slLocationInfo != null
					&& cityInfo.cityId.equals(String
							.valueOf(slLocationInfo.cityScriptIndex))) {
				double lat = slLocationInfo.getLatitude();
				double lng = slLocationInfo.getLongitude();
				latlng = new StringBuilder(String.valueOf(String.valueOf(lat)))
						.append(",").append(lng).toString();
				if (mStreetInfor.displayOrder > 0) {
					latlng = new StringBuilder(String.valueOf(latlng))
							.append(",").append(mStreetInfor.displayOrder)
							.toString();
				}
			}
		}
		String filter = buildLatLng(districtId, streetId, latlng);
		SLLog.d(TAG, "buildStreetFilter:" + filter);
		return filter;
	}
	
	/**
	 * Builds the JSON array by hand. Each non-empty argument adds one object in the order
	 * district, street, latlng, and with all three empty the result is "[]".
	 */
	private String buildLatLng(String districtId, String streetId, String latlng) {
		StringBuilder filter = new StringBuilder();
		filter.append("[");
		if (!TextUtils.isEmpty(districtId)) {
			filter.append('{');
			filter.append("\"name\":\"districtId\",");
			filter.append("\"operator\":\"=\",");
			filter.append("\"value\":\"" + districtId + "\"");
			filter.append('}');
		}
		if (!TextUtils.isEmpty(streetId)) {
			// A comma is added only when an object already follows "[", so the first object has no
			// leading comma.
			if (filter.length() > 1
					&& filter.charAt(filter.length() - 1) != ',') {
				filter.append(",");
			}
			filter.append('{');
			filter.append("\"name\":\"streetId\",");
			filter.append("\"operator\":\"=\",");
			filter.append("\"value\":\"" + streetId + "\"");
			filter.append('}');
		}
		if (!TextUtils.isEmpty(latlng)) {
			if (filter.length() > 1
					&& filter.charAt(filter.length() - 1) != ',') {
				filter.append(",");
			}
			filter.append('{');
			filter.append("\"name\":\"latlng\",");
			filter.append("\"operator\":\"=\",");
			filter.append("\"value\":\"" + latlng + "\"");
			filter.append('}');
		}
		filter.append("]");
		return filter.toString();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SLLog.d(TAG, "onActivityCreated");

		// The adapter starts with the current mListType. A listShowType of "2" or "3" labels the
		// type as store, and "0" or "3" hides the type button; selectType repeats that last check.
		mAdapter = new SLEmployeeAdapter(getActivity(), mListType);
		((SLEmployeeAdapter) mAdapter)
				.setOperationListener(mOperationListener);
		mListView.setAdapter(mAdapter);
		mPublish.setOnClickListener(mClickListener);
		btn_employee_type.setOnClickListener(mClickListener);
		btn_area.setOnClickListener(mClickListener);
		String type = "个人";
		if ("2".equals(listShowType) || "3".equals(listShowType)) {
			type = "店铺";
		}
		txt_employee_type.setText(type);
		if ("0".equals(listShowType) || "3".equals(listShowType)) {
			btn_employee_type.setVisibility(View.GONE);
		} else {
			btn_employee_type.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SLLog.d(TAG, "onResume");
		// Without a sub-category the screen shows an error toast and finishes. When nothing is in
		// memory the cache is tried and fetchData(true) always follows in finally; data already in
		// memory is only redrawn, with no fetch.
		if (mSubCategory != null) {
			mSlActionBar.setTitle(mSubCategory.title);
			if (mSLData == null || mSLData.mDataList == null) {
				try {
					Cityinfor cityinfo = GJDataHelper.getCurrentCityInfo(getActivity());
					String filename = new StringBuilder(String.valueOf(cityinfo.cityId))
							.append("-").append(mSubCategory.id).append("-")
							.append(mListType.getStringValue()).toString();
					mSLData = SLDataCore.getListCacheData(filename);
					if (mSLData != null && mSLData.mDataList != null) {
						updateView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					fetchData(true);
				}
			} else {
				updateView();
			}
		} else {
			SLUtil.showToast("系统错误,无法取得分类信息.");
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:"
				+ resultCode + " data:" + data);
		// Only an OK result from the map closes this screen as well; other results leave it open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_MAP_CODE) {
				getActivity().finish();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true to consume back only when the area dialog is open; in every other case the
		// base class decides.
		if (mAreaDialog != null && mAreaDialog.isShowing()) {
			SLLog.d(TAG, "onBackPressed:"+ mAreaDialog.isShowing());
			mAreaDialog.dismiss();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void itemClick(SLEmployee item) {
		if (item != null) {
			// The decrypted number is written to the copy from cloneSLEmployee, not to item. If
			// decryption throws, the error is logged and the detail screen still opens.
			SLEmployee employee = SLEmployee.cloneSLEmployee(item);
			try {
				employee.phonenumber = SLDES
						.decrypt(item.phonenumber,
								SLDES.desSecretKey);
			} catch (Exception e) {
				SLLog.e(TAG, e);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("employee", employee);
			bundle.putSerializable("list_type", mListType);
			bundle.putSerializable("sub_category", mSubCategory);
			SLNavigation.startEmployeeDetail(getActivity(), bundle);

			// 数据统计
			SLUtil.addUmengEventForGanji(GJApplication.getContext(),
					"C_list_Details");
		}
	}

	@Override
	public void onListComplete(RequestEntry requestEntry) {
		super.onListComplete(requestEntry);
		// A null entry means the request failed, and only the load-more label changes.
		if (requestEntry == null) {
			// 请求网络失败.
			if (mMoreTxt != null) {
				mMoreTxt.setText("加载失败.");
			}
			return;
		}
		InputStream is = (InputStream) requestEntry.userData;
		SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + is);
		// Status 0 with a stream is parsed; codes -2, -3 and any others end the same way. On
		// failure, a full-screen message appears when no data is loaded yet, and a toast appears
		// otherwise.
		if (is != null && requestEntry.statusCode == 0) {
			try {
				SLTestData.printResult("list,result:"
						+ SLStreamUtil.getStringFromInputStream(is));
				// Logging reads the stream to its end, so reset() is needed before parsing. A
				// stream that cannot reset throws an IOException, which is caught and shown as a
				// connection failure.
				is.reset();
				SLData<SLEmployee> slData = SLJsonParser
						.parseEmployees(is);
				SLLog.d(TAG, "slData:" + slData);
				postUpdate(slData);
			} catch (Exception e) {
				e.printStackTrace();
				if (mSLData == null || mSLData.mDataList == null) {
					showNoDataContainer("连接失败.");
				} else {
					SLUtil.showToast("连接失败.");
				}
			}
		} else if (requestEntry.statusCode == -2
				|| requestEntry.statusCode == -3) {
			SLLog.d(TAG,
					"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
			if (mSLData == null || mSLData.mDataList == null) {
				showNoDataContainer("连接失败.");
			} else {
				SLUtil.showToast("连接失败.");
			}
		} else {
			SLLog.d(TAG, "requestEntry.else");
			if (mSLData == null || mSLData.mDataList == null) {
				showNoDataContainer("连接失败.");
			} else {
				SLUtil.showToast("连接失败.");
			}
		}
	}
	
	@Override
	protected void saveData(SLData<SLEmployee> slData) {
		try {
			// Only results with no area chosen are cached, under the key that onResume and a type
			// change read, so area-filtered results never replace the default list.
			if (mStreetInfor == null && mDistrictInfor == null) {
				// 默认查询未指定区域的数据
				SLDataCore.saveListCacheData(slData,
						GJDataHelper.getCurrentCityInfo(getActivity()).cityId
								+ "-" + mSubCategory.id + "-" + mListType.getStringValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateData(boolean isReload) {
		// Data in memory is only redrawn; a fetch happens only when there is no data and isReload
		// is true.
		boolean isUpdateView = false;
		if (mSLData != null && mSLData.mDataList != null) {
			updateView();
			isUpdateView = true;
		}
		if (!isUpdateView && isReload) {
			fetchData(true);
		}
	}

	@Override
	protected void updateView() {
		// A non-empty list shows the rows. An empty list shows the no-data view only when the
		// adapter is empty too, so rows already shown stay on screen.
		if (mSLData != null && mSLData.mDataList != null
				&& mSLData.mDataList.size() > 0) {
			showDataContainer();
			mListView.setVisibility(View.VISIBLE);
			((SLEmployeeAdapter) mAdapter).setDatas(mSLData.mDataList);
			mAdapter.notifyDataSetChanged();
			mSlActionBar.getImgRightBtn().setVisibility(View.VISIBLE);
		} else if (mAdapter.getCount() < 1) {
			showNoDataContainer(null);
			mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
		}
	}
	
	/**
	 * 选择城市.
	 */
	private void selectCity(View view) {
		// Toggles the dialog; the listener is attached again each time it is shown.
		if (mAreaDialog == null) {
			mAreaDialog = new SLEmployeeTwoColumnDialog(getActivity());
		}
		SLLog.d(TAG, "selectCity:" + mAreaDialog.isShowing());
		if (mAreaDialog.isShowing()) {
			mAreaDialog.dismiss();
		} else {
			mAreaDialog.setSelectCityListener(mSelectCityListener);
			mAreaDialog.show(view);
		}
	}

	/**
	 * 选择保姆类型,个人还是店铺.
	 */
	private void selectType(View view) {

		// For "0" and "3" the type cannot change, so the tap is only logged.
		if ("0".equals(listShowType) || "3".equals(listShowType)) {
			SLLog.d(TAG, "selectType:" + listShowType);
		} else {
			if (mTypeDialog == null) {
				mTypeDialog = new SLEmployeeTypeDialog(getActivity());
			}
			SLLog.d(TAG, "selectType:" + mTypeDialog.isShowing());
			if (mTypeDialog.isShowing()) {
				mTypeDialog.dismiss();
			} else {
				mTypeDialog.setEmployeeTypeListener(mEmployeeTypeListener);
				mTypeDialog.show(view);
			}
		}
	}
	
	/**
	 * The type button first closes an open area dialog and then toggles the type dialog. The area
	 * button only closes an open type dialog, so a second tap is needed to open the area dialog.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickMethod(v);
		}

		private void onClickMethod(View v) {
			int vId = v.getId();
			if (vId == R.id.layout_reserve) {
				publish();
			} else if (vId == R.id.btn_employee_type) {
				if (mAreaDialog != null && mAreaDialog.isShowing()) {
					SLLog.d(TAG, "onBackClick.mAreaDialog:"	+ mAreaDialog.isShowing());
					mAreaDialog.dismiss();
				}
				selectType(btn_employee_type);
			} else if (vId == R.id.btn_area) {
				if (mTypeDialog != null && mTypeDialog.isShowing()) {
					SLLog.d(TAG, "onBackClick.mTypeDialog:" + mTypeDialog.isShowing());
					mTypeDialog.dismiss();
				} else {
					selectCity(btn_area);
				}
			}
		}
	};
}
