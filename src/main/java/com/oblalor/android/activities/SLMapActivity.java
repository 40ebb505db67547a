/*
 * Shows a list of employees as labelled markers on a map screen, and lets the user open an
 * employee's detail or call them from a popup. onCreate starts the map manager, builds the
 * OverItemT overlay and the popup view, then reads the employees from the intent extras and passes
 * them to searchPostByLocation. That method turns each employee into an SLOverlayInfo, centres and
 * zooms the map on them and hands them to the overlay. Tapping a marker fills the shared popup
 * views and sets mCurrentTapIndex, which the popup click listener, draw and onResume use to find
 * the selected entry. The map manager is started in onResume, stopped in onPause and destroyed in
 * onDestroy.
 */
package com.oblalor.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKEvent;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.oblalor.android.App;
import com.oblalor.android.AppSettings;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.common.GJActivity;
import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.data.post.GJMessagePost;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.DisplayUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLDialLog;
import com.oblalor.android.model.SLEmployee;
import com.oblalor.android.model.SLEmployeeEval;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * 家政地图
 */
public class SLMapActivity extends MapActivity {

	/**
	 * Log tag for the DLog calls in the activity and overlay; the map listener logs under its own
	 * tag.
	 */
	public static final String TAG = "SLMap";

	/**
	 * Created lazily by toast(String) and reused, so later messages replace the text in the same
	 * custom view.
	 */
	private Toast toast;

	private BMapManager bMapManager;
	private MyGeneralListener myGeneralListener;

	private MyLocationOverlay mLocationOverlay = null;
	private MapView mMapView = null;
	private LinearLayout mProgressBarLinearLayout;
	private View mPopView = null;
	/**
	 * Point of the last tapped marker; onResume animates back to it.
	 */
	private GeoPoint mCurrentGeo;
	private OverItemT overitem = null;
	/**
	 * Index of the selected marker in the overlay's parallel lists. It is reset to 0 on new data
	 * and on a tap on empty map, so draw shows the first marker as selected even before any tap.
	 */
	private int mCurrentTapIndex = 0;

	/**
	 * Whether the popup should be shown; onPause hides the view but keeps this flag so onResume
	 * can show it again.
	 */
	private boolean isPopViewVisible = false;

	/**
	 * Set only by initFilters; once true, searchPostByLocation logs and builds no markers.
	 */
	private boolean mBlockSearchPost = false;

	private GJActivity mHostActivity;

	private SLActionBar mSlActionBar;

	Button mPublish;

	public SLCategory mSubCategory;

	/**
	 * Counts network-error callbacks so the listener re-initialises the map manager at most twice.
	 */
	private int initCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sl_map_view);

		bMapManager = new BMapManager(this);
		myGeneralListener = new MyGeneralListener();
		boolean initOk = bMapManager.init(
				AppSettings.BAIDU_MAP_APPKEY, myGeneralListener);

		// retryCount runs 0, 1, 2, so at most three more init attempts; if all fail a toast is
		// shown, but start still runs.
		int retryCount = 0;
		while (!initOk && retryCount <= 2) {
			initOk = bMapManager.init(AppSettings.BAIDU_MAP_APPKEY,
					myGeneralListener);
			retryCount++;
		}
		if (!initOk) {
			toast("地图初始化失败");
		}
		bMapManager.start();

		this.initMapActivity(bMapManager);

		mMapView = (MapView) findViewById(R.id.bmapView);

		// 设置缩放级别
		mMapView.getController().setZoom(14);
		mMapView.getController().setMaxZoomLevel(19);
		mMapView.setDrawOverlayWhenZooming(true);
		// 覆盖物：相关数据准备阶段。

		Drawable marker = getResources().getDrawable(R.drawable.bg_up); // 得到需要标在地图上的资源
		// Gives the marker drawable its intrinsic size as bounds before it is handed to the
		// overlay constructor.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight()); // 为该资源定义边界

		overitem = new OverItemT(marker, this); // 用标注资源初始化该类
		mMapView.getOverlays().add(overitem); // 添加进图层
		// initPopView adds the popup to mMapView, so it must run after the view lookup above.
		initPopView();
		mProgressBarLinearLayout = (LinearLayout) findViewById(R.id.lay_waiting_container);
		mProgressBarLinearLayout.setVisibility(View.GONE);

		DLog.d(TAG, "intent:" + getIntent());

		// searchPostByLocation uses overitem and the progress container, so both are set up before
		// the extras are read. With no extras, no markers are built and the default title stays.
		if (getIntent() != null && getIntent().getExtras() != null) {
			SLCategory subCategory = (SLCategory) getIntent().getExtras()
					.getSerializable("sub_category");
			// Returning here also skips the action bar and publish button setup below.
			if (subCategory == null) {
				GUtil.showToast("没有类别信息.系统出错了.");
				return;
			}
			mSubCategory = subCategory;

			SLData employeeData = (SLData) getIntent().getExtras()
					.getSerializable("employee_data");
			// A data object with a list takes priority; an empty list leaves the map without
			// markers. Without one, the single "employee" extra is wrapped in a one-item list.
			if (employeeData != null) {
				if (employeeData.mDataList != null
						&& employeeData.mDataList.size() > 0) {
					searchPostByLocation(employeeData.mDataList);
				}
			} else {
				SLEmployee employee = (SLEmployee) getIntent().getExtras()
						.getSerializable("employee");
				ArrayList<SLEmployee> arrayList = new ArrayList<SLEmployee>();
				arrayList.add(employee);
				searchPostByLocation(arrayList);
			}
		}
		mSlActionBar = (SLActionBar) findViewById(R.id.sl_actionbar);
		// The back image and the right-hand text button share one listener.
		mSlActionBar.setBackImage(0, mBackListener);
		mSlActionBar.setConfirmText("列表", mBackListener);
		mSlActionBar.getTxtRightBtn().setBackgroundResource(
				R.drawable.btn_diallog_edit);
		mSlActionBar.setTitle(R.string.employee_title);
		mSlActionBar.getTxtTitle().setTextColor(
				getResources().getColor(R.color.sl_employee_title_color));
		// The category title replaces the default title resource.
		if (mSubCategory != null) {
			mSlActionBar.setTitle(mSubCategory.title);
		}

		mPublish = (Button) findViewById(R.id.btn_publish);
		mPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	/**
	 * Forwards the current category under the same "sub_category" key this activity reads, then
	 * records an analytics event.
	 */
	private void publish() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("sub_category", mSubCategory);
		GJNavigation.startPublish(this, bundle);
		// 友盟统计
		Utils.addUmengEventForGanji(App.getApp_2(), "C_list_Release");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		DLog.d(TAG, "finish map and result.");
	}

	/**
	 * Both the left back button and the right text button finish this activity; the branches
	 * differ only in their log text.
	 */
	View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_title_left) {
				DLog.d(TAG, "finish map and list.");
				finish();
			} else if (id == R.id.txt_title_right) {
				DLog.d(TAG, "finish map.");
				finish();
			}

		}
	};

	/**
	 * Views inside the popup, looked up once by initPopView and refilled by OverItemT.onTap for
	 * each tapped marker.
	 */
	ImageView mPortrait;
	View mContentLayout;
	TextView mName;
	TextView mEvalNum;
	RatingBar mRating;
	TextView mAge;
	TextView mPriceLabel;
	ImageView mDial;

	/**
	 * Created on the first dial and reused; doDial sets its button listeners again on every call
	 * so they capture the current employee.
	 */
	public Dialog mDialDialog;

	/**
	 * Inflated once and added to the map hidden, with a null geo point; onTap later moves it to
	 * the tapped marker with updateViewLayout.
	 */
	private void initPopView() {
		mPopView = super.getLayoutInflater().inflate(R.layout.sl_map_popview,
				null);
		mPortrait = (ImageView) mPopView.findViewById(R.id.img_map_portrait);
		mContentLayout = mPopView.findViewById(R.id.lay_map_content);
		mPortrait.setOnClickListener(mPopClickListener);
		mContentLayout.setOnClickListener(mPopClickListener);
		mName = (TextView) mPopView.findViewById(R.id.txt_name);
		mAge = (TextView) mPopView.findViewById(R.id.txt_age);
		mPriceLabel = (TextView) mPopView.findViewById(R.id.txt_price_label);
		mRating = (RatingBar) mPopView.findViewById(R.id.rt_evaluation);
		mEvalNum = (TextView) mPopView.findViewById(R.id.txt_eval_num);
		mDial = (ImageView) mPopView.findViewById(R.id.img_dial);
		mDial.setOnClickListener(mPopClickListener);

		mMapView.addView(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				Gravity.LEFT | Gravity.TOP));
		mPopView.setVisibility(View.GONE);
	}

	/**
	 * The portrait and the content area open the employee detail, and the dial icon opens the call
	 * dialog. Both look up the entry at mCurrentTapIndex in overitem.mContents and do nothing when
	 * the index is out of range.
	 */
	View.OnClickListener mPopClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.img_map_portrait || id == R.id.lay_map_content) {
				if (overitem.mContents != null && mCurrentTapIndex >= 0
						&& mCurrentTapIndex < overitem.mContents.size()) {

					SLOverlayInfo overlayInfo = overitem.mContents
							.get(mCurrentTapIndex);
					SLEmployee employee = overlayInfo.employee;
					if (overlayInfo != null && employee != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("employee", employee);
						bundle.putSerializable("sub_category", mSubCategory);
						GJNavigation.startEmployeeDetail(SLMapActivity.this,
								bundle);
					}
				}
			} else if (id == R.id.img_dial) {
				if (overitem.mContents != null && mCurrentTapIndex >= 0
						&& mCurrentTapIndex < overitem.mContents.size()) {
					SLOverlayInfo overlayInfo = overitem.mContents
							.get(mCurrentTapIndex);

					if (overlayInfo != null && overlayInfo.employee != null) {
						doDial(overlayInfo, overlayInfo.employee);
					}
				}
			}
		}

		// An empty phone number only shows a toast. Otherwise the confirm dialog shows the number.
		// Confirming writes a dial log, hands it to GUtil.dial with the category and employee ids,
		// starts the call and records an event.
		private void doDial(final SLOverlayInfo overlayInfo,
				final SLEmployee employee0) {
			if (TextUtils.isEmpty(employee0.phonenumber)) {
				GUtil.showToast("没有电话号码");
				return;
			}
			final SLEmployee employee = employee0;
			if (employee == null) {
				GUtil.showToast("系统错误.");
				return;
			}

			if (mDialDialog == null) {
				mDialDialog = GJNavigation.getCustomDialog(SLMapActivity.this,
						R.layout.sl_two_btn_dialog);
			}

			((TextView) mDialDialog.findViewById(R.id.txt_content))
					.setText(employee.phonenumber);

			// Listeners are replaced on each call because the dialog instance is shared across
			// employees.
			mDialDialog.findViewById(R.id.btn_datetime_cancel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialDialog.dismiss();

						}
					});
			// btn_datetime_sure
			mDialDialog.findViewById(R.id.btn_datetime_sure)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SLDialLog logEntry = new SLDialLog();
							logEntry.receiver = employee.name;
							logEntry.mobile = employee.phonenumber;
							logEntry.label = employee.unit;
							logEntry.price_label = employee.priceLabel;
							// Both the creation time and the required time are set to the moment
							// of confirmation.
							logEntry.createAt = System.currentTimeMillis();
							logEntry.requiredAt = System.currentTimeMillis();

							SLEmployeeEval employeeEval = employee.employeeEval;
							if (employeeEval != null) {
								logEntry.evaluation = employeeEval.star;
							}

							// Without a logged-in user, userName and loginId stay empty strings
							// and the log's caller and userid are left unset.
							SLUser slUser = SLDataCore.getSLUser();
							String userName = "", loginId = "";
							if (slUser != null) {
								userName = slUser.loginName;
								loginId = slUser.loginId;

								logEntry.caller = slUser.loginName;
								logEntry.userid = slUser.loginId;
							}
							GUtil.dial(logEntry, userName, loginId, "", "",
									employee.id, mSubCategory.title,
									mSubCategory.id, employee.userid);
							GJNavigation.call(SLMapActivity.this,
									overlayInfo.employee.phonenumber);

							Utils.addUmengEventForGanji(App.getApp_2(),
									"C_list_tel");

							mDialDialog.dismiss();
						}
					});

			mDialDialog.show();
		}
	};

	/**
	 * Called from myLocation; after it runs, every later searchPostByLocation call builds nothing.
	 */
	private void initFilters() {
		mBlockSearchPost = true;
	}

	private String getFilterValue(String paramValue) {
		return null;
	}

	/**
	 * 根据雇员列表生成地图标注
	 */
	private void searchPostByLocation(List<SLEmployee> list) {
		// The marker label is priceLabel plus unit when both are non-empty and not the literal
		// string "null", and falls back to the name when there is no usable price. For example,
		// priceLabel "15" with unit "元/小时" gives "15元/小时", and unit "null" gives "15".
		if (!mBlockSearchPost) {
			mProgressBarLinearLayout.setVisibility(View.VISIBLE);
			ArrayList<SLOverlayInfo> overlayInfos = new ArrayList<SLOverlayInfo>();

			int i = 0;
			for (SLEmployee employee : list) {
				SLOverlayInfo overlayInfo = new SLOverlayInfo();
				String priceLabel = employee.priceLabel;
				if (!TextUtils.isEmpty(priceLabel) && !"null".equals(priceLabel)) {
					if (!TextUtils.isEmpty(employee.unit)
							&& !"null".equals(employee.unit)) {
						priceLabel += employee.unit;
					}
				} else {
					priceLabel = employee.name;
				}
				overlayInfo.title = priceLabel;

				overlayInfo.latitude = employee.lat;
				overlayInfo.longitude = employee.llong;
				overlayInfo.employee = employee;

				overlayInfos.add(overlayInfo);

				if (i == 0) {
					i++;
					new GeoPoint((int) (employee.lat * 1e6),
							(int) (employee.llong * 1e6));
				}
			}

			// Centring uses the newly built list before it reaches the overlay.
			animateToCenter(overlayInfos);
			if (overlayInfos != null && overlayInfos.size() > 0) {
				overitem.updateOverlay(overlayInfos);
			} else {
				overitem.updateOverlay(new ArrayList());
			}

			mProgressBarLinearLayout.setVisibility(View.GONE);
		} else {
			DLog.d(TAG, "mBlockSearchPost");
		}
	}

	/**
	 * Builds an E6 bounding box over the markers, then animates to its centre and zooms to its
	 * span. For example, markers at (30.0, 120.0) and (30.5, 120.25) give centre (30250000,
	 * 120125000), a latitude span of 500000 and a longitude span of 250000.
	 */
	private void animateToCenter(ArrayList<SLOverlayInfo> overlayInfos) {
		// Start values lie outside any real E6 coordinate, so the first counted marker sets every
		// bound.
		double minLat = 90000000;
		double maxLat = -90000000;

		double minLon = 180000000;
		double maxLon = -180000000;

		for (SLOverlayInfo marker : overlayInfos) {
			int latitude = (int) (marker.latitude * 1e6);
			int longitude = (int) (marker.longitude * 1e6);
			// A marker with a zero E6 latitude or longitude is left out of the box, so unset
			// positions don't stretch it. If every marker is left out, the centre is (0, 0) and
			// the spans are 180000000 and 360000000.
			if (latitude != 0 && longitude != 0) {
				GeoPoint geoPoint = new GeoPoint(
						(int) (marker.latitude * 1E6),
						(int) (marker.longitude * 1E6));

				maxLat = Math.max(maxLat, geoPoint.getLatitudeE6());
				minLon = Math.min(minLon, geoPoint.getLongitudeE6());
				minLat = Math.min(minLat, geoPoint.getLatitudeE6());
				maxLon = Math.max(maxLon, geoPoint.getLongitudeE6());
			}
		}

		GeoPoint center = new GeoPoint((int) ((maxLat + minLat) / 2),
				(int) ((minLon + maxLon) / 2));
		MapController controller = mMapView.getController();
		// Asks for the markers' whole E6 extent. For example, markers 0.05° apart in latitude give
		// 50000.
		int span_lat = (int) (Math.abs(maxLat - minLat));
		int span_lon = (int) (Math.abs(maxLon - minLon));
		if (controller != null) {
			controller.animateTo(center);
			controller.zoomToSpan(span_lat, span_lon);
		}
	}

	/**
	 * Radius in metres that myLocation passes to boundingCoordinates, together with a distance of
	 * 3000 in the same unit.
	 */
	private static final double DEF_R = 6370693.5;

	private static final int[] SCALES = { 20, 50, 100, 200, 500, 1000, 2000,
			5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000,
			2000000 };

	/**
	 * Converts degrees to radians.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180;
	}

	/**
	 * Haversine great-circle distance in kilometres, using a radius of 6378.137. Two equator
	 * points 1° of longitude apart give 2·asin(sin 0.5°) = 0.0174533 rad, which is 111.3195 km.
	 */
	public static double GetDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double difference = radLat1 - radLat2;
		double mdifference = rad(lng1) - rad(lng2);
		double distance = 2 * Math.asin(Math.sqrt(Math.pow(
				Math.sin(difference / 2), 2)
				+ Math.cos(radLat1)
				* Math.cos(radLat2)
				* Math.pow(Math.sin(mdifference / 2), 2)));
		double EARTH_RADIUS = 6378.137;
		distance = distance * EARTH_RADIUS;
		// Rounds to four decimal places, about 0.1 m.
		distance = Math.round(distance * 10000) / 10000.0;
		return distance;

	}

	private void showXiaoquFang(double lat_ne, double lng_ne, double lat_sw,
			double lng_sw, int postCount, String maxAvgPrice) {
	}

	public void setHostActivity(GJActivity activity) {
		this.mHostActivity = activity;
	}

	/**
	 * Keeps two parallel lists: mGeoList holds the OverlayItems that are drawn and tapped, and
	 * mContents holds the SLOverlayInfo with the employees; equal indexes tie an item to its
	 * employee. fillData rebuilds both and calls populate so the base class reads size() and
	 * createItem again. draw paints its own label bubbles and does not call the base drawing.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private Drawable marker;
		private Context mContext;

		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private List<SLOverlayInfo> mContents = new ArrayList<SLOverlayInfo>();

		/**
		 * One counter shared by the openInputStream and fillData retries; closeInputStream and
		 * updateOverlay reset it.
		 */
		private int retry = 0;

		private int markerWidth;
		private int markerHeight;

		/**
		 * Small point image drawn below each label. If decoding fails it stays null, and
		 * updateOverlay then refuses all data.
		 */
		private Bitmap defaultBitmap;
		private Bitmap selectedBitmap;

		/**
		 * Any failure while decoding is swallowed and leaves defaultBitmap null. markerHeight, 20
		 * dp, is the height of each label bubble.
		 */
		public OverItemT(Drawable marker, Context context) {
			super(boundCenterBottom(marker));
			this.marker = marker;

			this.mContext = context;
			try {
				retry = 0;
				InputStream is = openInputStream(R.drawable.ic_point_down);
				if (is != null) {
					defaultBitmap = BitmapFactory.decodeStream(is);
				}
				closeInputStream(is);

			} catch (Exception e) {

			}

			markerHeight = DisplayUtil.dipToPixel(20);
		}

		/**
		 * On an exception it calls itself while retry is at most 2, so it makes at most three
		 * attempts and returns null if all of them fail.
		 */
		private InputStream openInputStream(int resId) {
			Resources res = mContext.getResources();
			InputStream is = null;
			try {
				is = res.openRawResource(resId);
			} catch (Exception e) {
				DLog.d(TAG, e.getMessage());
				retry++;
				if (retry <= 2) {
					is = openInputStream(resId);
				}
			}
			return is;
		}

		/**
		 * Also resets retry so the next open starts counting from zero.
		 */
		private void closeInputStream(InputStream s) {
			try {
				retry = 0;
				if (s != null) {
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Resets the selection to the first marker and hides the popup before rebuilding, so a
		 * previous index does not select an entry from the old list.
		 */
		public synchronized void updateOverlay(ArrayList<SLOverlayInfo> datas) {
			DLog.d(TAG, "updateOverlay:" + datas.size());
			if (defaultBitmap == null) {
				toast("内存不足，地标加载失败");
				return;
			}

			mCurrentTapIndex = 0;
			if (isPopViewVisible) {
				mPopView.setVisibility(View.GONE);
				isPopViewVisible = false;
			}
			retry = 0;

			fillData(datas);
		}

		/**
		 * Null or empty input only clears mGeoList and repaints. Otherwise populate runs once on
		 * the empty list and again after it is refilled. A ConcurrentModificationException retries
		 * the whole fill while the shared retry count is at most 2; other exceptions are only
		 * logged.
		 */
		private void fillData(ArrayList<SLOverlayInfo> datas) {
			if (datas == null || datas.size() == 0) {
				mGeoList = new ArrayList<OverlayItem>();
				mMapView.invalidate();

				populate();
				mMapView.invalidate();
				return;
			}

			try {
				mGeoList = new ArrayList<OverlayItem>();
				populate();
				// A shallow copy, so later adds to or removals from the caller's list don't change
				// mContents; the objects in it are still shared.
				mContents = (ArrayList<SLOverlayInfo>) datas.clone();

				Iterator<SLOverlayInfo> iter = mContents.iterator();
				while (iter.hasNext()) {
					SLOverlayInfo storeObj = iter.next();

					GeoPoint point = new GeoPoint(
							(int) (storeObj.latitude * 1E6),
							(int) (storeObj.longitude * 1E6));
					// The item snippet carries the latitude as text.
					OverlayItem e = new OverlayItem(point, storeObj.title,
							String.valueOf(storeObj.latitude));
					mGeoList.add(e);
				}
				mMapView.invalidate();

				populate();
				mMapView.invalidate();

			} catch (ConcurrentModificationException e) {
				DLog.d(TAG, e.getMessage());
				retry++;
				if (retry <= 2) {
					fillData(datas);
				}
			} catch (Exception e) {
				DLog.d(TAG, e.getMessage());
			}

		}

		/**
		 * Re-runs populate on the current mGeoList; onResume calls it.
		 */
		public void refresh() {
			populate();
		}

		/**
		 * Two passes. The first goes from the last item to the first and draws each unselected
		 * one: a bg_up bubble strLen wide (text width plus 4 dp each side) and markerHeight tall,
		 * with its bottom edge on the point, the point bitmap below it, and white 13 dp text a
		 * third of the bubble height above the point. The second pass draws the selected item with
		 * bg_up_selected, so it lands on top. For example, at 8 px padding a 60 px label gives
		 * strLen 76 and a bubble from x−38 to x+38.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Projection pj = mapView.getProjection();
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.SANS_SERIF);
			int h = defaultBitmap.getHeight() * 2 / 3;
			paint.setTextSize(DisplayUtil.dipToPixel(13));
			float radii[] = { 8, 8, 8, 8, 8, 8, 8, 8 };
			int padding = DisplayUtil.dipToPixel(4);

			int x = 0, y = 0;

			// 先画未选中的标注，选中的最后画在最上层
			for (int index = size() - 1; index >= 0; index--) {
				OverlayItem overlay = getItem(index); // 得到给定索引的item
				if (overlay == null)
					continue;

				String title = overlay.getTitle();
				// 把经纬度变为屏幕坐标
				Point point = pj.toPixels(overlay.getPoint(), null);

				if (mCurrentTapIndex != index) {
					String text = title;
					int strLen = (int) (paint.measureText(text) + padding * 2);

					Drawable d = getResources().getDrawable(R.drawable.bg_up);
					d.setBounds(point.x - strLen / 2, point.y - markerHeight,
							point.x + strLen / 2, point.y);
					d.draw(canvas);

					y = point.y - markerHeight / 3;
					x = point.x - strLen / 2 + padding;

					canvas.drawBitmap(defaultBitmap, point.x - padding,
							point.y, null);
					canvas.drawText(text, x, y, paint);
				}

			}

			// Guards the selected index when the list is empty or has become shorter.
			if ((mCurrentTapIndex < this.size()) && mCurrentTapIndex >= 0) {

				OverlayItem overlay = getItem(mCurrentTapIndex); // 得到给定索引的item

				if (overlay != null) {
					String text = overlay.getTitle();
					int strLen = (int) (paint.measureText(text) + padding * 2);
					Point point = pj.toPixels(overlay.getPoint(), null);

					y = point.y - markerHeight / 3;
					x = -strLen / 2 + padding + point.x;

					if (isPopViewVisible) {
						Drawable d = getResources().getDrawable(
								R.drawable.bg_up_selected);
						d.setBounds(point.x - strLen / 2, point.y
								- markerHeight, point.x + strLen / 2, point.y);
						d.draw(canvas);
					} else {
						Drawable d = getResources().getDrawable(
								R.drawable.bg_up_selected);
						d.setBounds(point.x - strLen / 2, point.y
								- markerHeight, point.x + strLen / 2, point.y);
						d.draw(canvas);

					}

					canvas.drawBitmap(defaultBitmap, point.x - padding,
							point.y, null);
					canvas.drawText(text, x, y, paint);
				}
			}
		}

		@Override
		protected OverlayItem createItem(int i) {
			// 必须和size()保持一致，数据变化后需要重新调用populate()
			return mGeoList != null ? mGeoList.get(i) : null;
		}

		/**
		 * Reports 0 when the list is null, so populate sees no items.
		 */
		@Override
		public int size() {
			return mGeoList != null ? mGeoList.size() : 0;
		}

		/**
		 * Anchors the popup's bottom centre at the tapped point, raises it above the bubble, fills
		 * it from the employee, then shows it. It then stores the index, animates the map to the
		 * point and calls populate so draw highlights the new selection.
		 */
		@Override
		protected boolean onTap(int index) {
			setFocus(mGeoList.get(index));
			mCurrentGeo = mGeoList.get(index).getPoint();
			MapView.LayoutParams geoLP = new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					mCurrentGeo, Gravity.CENTER | Gravity.BOTTOM);

			// Raises the popup by the bubble height plus 2 dp so it sits above the label instead
			// of covering it.
			geoLP.y = geoLP.y - markerHeight - DisplayUtil.dipToPixel(2);

			mMapView.updateViewLayout(mPopView, geoLP);

			SLOverlayInfo overLayInfo = mContents.get(index);
			SLEmployee employee = overLayInfo.employee;
			if (employee != null) {
				SLEmployeeEval employeeEval = employee.employeeEval;
				// Without an evaluation, the rating bar shows no stars.
				if (employeeEval != null) {
					mRating.setRating(employeeEval.star);
				} else {
					mRating.setRating(0);
				}

				mName.setText(employee.name);

				// Gender, when present, is prefixed with a space; for example "女" and "35" give "女
				// 35".
				String age = employee.age;
				if (!TextUtils.isEmpty(employee.gender)) {
					age = employee.gender + " " + age;
				}
				mAge.setText(age);

				// Same price rule as the marker labels; with no usable price the text is cleared.
				String priceLabel = employee.priceLabel;
				if (!TextUtils.isEmpty(priceLabel)
						&& !"null".equals(priceLabel)) {
					if (!TextUtils.isEmpty(employee.unit)
							&& !"null".equals(employee.unit)) {
						priceLabel += employee.unit;
					}
					mPriceLabel.setText(priceLabel);
				} else {
					mPriceLabel.setText(null);
				}

				// The default head image is set first so a previous employee's photo doesn't
				// remain when there is no photo or while a new one loads.
				mPortrait.setImageResource(R.drawable.ic_head_normal);

				if (!TextUtils.isEmpty(employee.avatar_photo)) {
					ImageLoadTask imageLoader = new ImageLoadTask();
					imageLoader.imageUrl = (employee.avatar_photo);
					imageLoader.saveDirName = "postImage";
					imageLoader.requestWidth = GJMessagePost.thumbWidth;
					imageLoader.requestHeight = GJMessagePost.thumbHeight;
					imageLoader.playAnimation = true;// 加载的时候需要动画
					ImageManager
							.getInstance()
							.lazyLoad(imageLoader, mPortrait, mPortrait, null,
									null);
				}

			}

			mPopView.setVisibility(View.VISIBLE);
			mCurrentTapIndex = index;
			mMapView.getController().animateTo(mCurrentGeo);
			isPopViewVisible = true;

			populate();
			return true;
		}

		/**
		 * A tap on the map hides the popup and resets the selection to 0 before the base class
		 * handles the tap.
		 */
		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			mPopView.setVisibility(View.GONE);
			mCurrentTapIndex = 0;
			isPopViewVisible = false;

			populate();
			return super.onTap(p, mapView);
		}
	}

	/**
	 * Permission results are only logged. A network-connect error calls init again, at most twice
	 * over the activity's life, because initCount is never reset.
	 */
	private class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetPermissionState(int iError) {
			DLog.e("BMap", "MKGeneralListener.onGetPermissionState: " + iError);
			if (iError == MKEvent.ERROR_PERMISSION_DENIED) {
				// 授权Key错误：
				DLog.e("BMap", "BMapManager 授权失败");
			}
		}

		@Override
		public void onGetNetworkState(int iError) {
			if (iError == MKEvent.ERROR_NETWORK_CONNECT) {
				initCount++;
				if (initCount <= 2) {
					bMapManager.init(AppSettings.BAIDU_MAP_APPKEY,
							myGeneralListener);
				}
				DLog.e("BMap", "MKGeneralListener.onGetNetworkState: " + iError);
			}
		}
	}

	/**
	 * Computes a box around (lat, lng) whose half-size is the angular distance dist/radius. It
	 * returns {north latitude, west longitude, south latitude, east longitude} in degrees and also
	 * stores them in the fields below. For example, at (0, 0) with 3000 and DEF_R, the angle is
	 * 0.000471 rad, so every side lies about 0.02698° from the centre.
	 */
	double[] boundingCoordinates(double lat, double lng, double dist,
			double radius) {

		double lat_north_west = 0.0;
		double lat_south_east = 0.0;
		double lng_north_west = 0.0;
		double lng_south_east = 0.0;

		// compute max and min latitudes / longitudes for search square
		double latr = Math.PI * lat / 180.0;
		double lngr = Math.PI * lng / 180.0;
		double maxLat = latr + dist / radius;
		double minLat = latr - dist / radius;
		double maxLon = 0, minLon = 0;
		// When the box would pass a pole, latitudes are clamped to ±90° and the box covers all
		// longitudes.
		if (minLat > -Math.PI / 2 && maxLat < Math.PI / 2) {
			double deltaLon = Math.asin(Math.sin(dist / radius)
					/ Math.cos(latr));
			minLon = lngr - deltaLon;
			// Wraps longitudes that cross ±180° back into range.
			if (minLon < -Math.PI)
				minLon += 2d * Math.PI;
			maxLon = lngr + deltaLon;
			if (maxLon > Math.PI)
				maxLon -= 2d * Math.PI;
		} else {
			minLat = Math.max(minLat, -Math.PI / 2);
			maxLat = Math.min(maxLat, Math.PI / 2);
			minLon = -Math.PI;
			maxLon = Math.PI;
		}
		minLat = (minLat * 180.0) / Math.PI;
		maxLat = (maxLat * 180.0) / Math.PI;
		minLon = (minLon * 180.0) / Math.PI;
		maxLon = (maxLon * 180.0) / Math.PI;

		lat_north_west = maxLat;
		lng_north_west = minLon;
		lat_south_east = minLat;
		lng_south_east = maxLon;

		latNorthWest = lat_north_west;
		lngNorthWest = lng_north_west;
		latSouthEast = lat_south_east;
		lngSouthEast = lng_south_east;

		double results[] = { lat_north_west, lng_north_west, lat_south_east,
				lng_south_east };

		DLog.d(TAG, "boundingCoordinates,latNorthWest:" + latNorthWest
				+ ",lngNorthWest:" + lngNorthWest + ", latSouthEast:"
				+ latSouthEast + ", lngSouthEast:" + lngSouthEast);

		return results;
	}

	/**
	 * Corners of the last box from boundingCoordinates, in degrees; in this class they are only
	 * written and logged.
	 */
	private double latNorthWest;
	private double lngNorthWest;
	private double latSouthEast;
	private double lngSouthEast;

	/**
	 * Expects "latitude,longitude" in decimal degrees; for example "30.5,120.25" gives lat 30.5
	 * and lon 120.25. It computes a 3000 m box, stops further marker building through initFilters
	 * and centres the map on the point.
	 */
	public void myLocation(String loction) {
		if (!TextUtils.isEmpty(loction)) {
			int index = loction.indexOf(",");
			String latitude = loction.substring(0, index);
			String longitude = loction.substring(index + 1);
			double lat = Double.parseDouble(latitude);
			double lon = Double.parseDouble(longitude);
			boundingCoordinates(lat, lon, 3000, DEF_R);
			initFilters();

			GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));

			mMapView.getController().animateTo(point);
		}

	}

	/**
	 * Restarts the map manager and centres on the last tapped point. The popup is shown again only
	 * if the stored index still fits mContents; otherwise the flag is cleared. The overlay is then
	 * repopulated.
	 */
	@Override
	protected void onResume() {
		bMapManager.start();
		if (mCurrentGeo != null) {
			mMapView.getController().animateTo(mCurrentGeo);
		}
		if (isPopViewVisible) {
			if (overitem.mContents != null && mCurrentTapIndex >= 0
					&& mCurrentTapIndex < overitem.mContents.size()) {
				mPopView.setVisibility(View.VISIBLE);
			} else {
				isPopViewVisible = false;
			}
		}
		overitem.refresh();
		mMapView.invalidate();

		super.onResume();

	}

	/**
	 * Hides the popup view but leaves isPopViewVisible set so onResume can restore it.
	 */
	@Override
	protected void onPause() {
		bMapManager.stop();
		if (isPopViewVisible) {
			mPopView.setVisibility(View.GONE);
		}
		super.onPause();
	}

	/**
	 * The manager is set to null after destroy, so nothing uses the released instance.
	 */
	@Override
	protected void onDestroy() {
		bMapManager.destroy();
		bMapManager = null;
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The first call builds the custom toast view; later calls only swap its text. On any
	 * exception it falls back to a standard toast with the same text.
	 */
	public void toast(String text) {
		try {
			if (toast == null) {
				toast = new Toast(this);
				LayoutInflater inflater = LayoutInflater.from(this);
				LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.custom_toast_view, null);
				TextView tv = (TextView) layout
						.findViewById(R.id.toast_textview);
				tv.setText(text);
				toast.setView(layout);
				toast.setDuration(Toast.LENGTH_LONG);

			} else {
				View layout = toast.getView();
				TextView tv = (TextView) layout
						.findViewById(R.id.toast_textview);
				tv.setText(text);
				toast.setDuration(Toast.LENGTH_LONG);
			}
			toast.show();
		} catch (Exception e) {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * One marker entry: the position is in degrees and becomes E6 through truncating ×1e6; title
	 * is the label text, and employee backs the popup and the dial action.
	 */
	private static class SLOverlayInfo {
		public double latitude, longitude;
		public String title;

		public int houseCount;
		SLEmployee employee;

		public int id;
	}

}
