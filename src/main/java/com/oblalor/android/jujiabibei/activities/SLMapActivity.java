/*
 * Shows a list of employee or store records as labelled markers on a Baidu MapView, and lets the
 * user open a popup card for any of them. onCreate reads the sub-category, the list type and
 * either a data list or a single employee from the intent extras. searchPostByLocation turns each
 * record into an SLOverlayInfo, updateMarkers places each one as a tappable TextView at its
 * coordinates, and animateToCenter frames the result. Tapping a marker fills the shared popup view
 * through updatePopView and stores the SLOverlayInfo as the popup's tag. mPopClickListener later
 * reads that tag to open the detail page or to run the dial dialog.
 */
package com.oblalor.android.jujiabibei.activities;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLData.LIST_TYPE;
import com.oblalor.android.jujiabibei.model.SLDialLog;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.utils.SLDES;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.location.GJBMapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class SLMapActivity extends SLActivity {
	public static final String TAG = "SLMap";
	
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyLocationOverlay mLocationOverlay = null;
	private View mPopView = null;
	/**
	 * Index of the OverItemT item drawn as selected. It is reset to 0 whenever items are replaced
	 * or empty map space is tapped.
	 */
	private int mCurrentTapIndex = 0;
	/**
	 * Set only by OverItemT.onTap. It is cleared on item updates, on map taps and when the popup
	 * is hidden.
	 */
	private boolean isPopViewVisible = false;
	/**
	 * Once initFilters sets this flag, searchPostByLocation only logs and adds no markers.
	 */
	private boolean mBlockSearchPost = false;
	private int initCount = 0;
	LIST_TYPE mListType = LIST_TYPE.EMPLOYEE;
	/** 从列表进入 */
	public static final int FROM_LIST = 0;
	/** 从详情进入 */
	public static final int FROM_DETAIL = 1;
	/** 是从列表还是从详情进入的。 */
	public int mFrom = FROM_LIST;
	private LinearLayout mProgressBarLinearLayout;
	/**
	 * One popup overlay is shared by all markers. It is hidden before markers are rebuilt and
	 * whenever the empty map is tapped.
	 */
	private PopupOverlay mPop = null;
	/** 二级类别 */
    public SLCategory mSubCategory;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The map engine is started before the layout holding the MapView is inflated.
		GJBMapUtil.getInstance().initEngineManager();
		setContentView(R.layout.sl_map_view);
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		// This is only the starting zoom. animateToCenter later uses zoom 16 for a single point,
		// or zooms to the span of several points.
		mMapController.setZoom(13);
		mMapView.setBuiltInZoomControls(true);
		Drawable marker = getResources().getDrawable(
				R.drawable.sl_ic_map_marker); // 得到需要标在地图上的资源
		// A Drawable has empty bounds until they are set, so without this call the marker would
		// draw at zero size.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight()); // 为maker定义位置和边界
		
		
		// The popup overlay gets no listener, so clicks on the popup are handled by the click
		// listeners set on mPopView's children in initPopView.
		mPop = new PopupOverlay(mMapView, null);

		// This overlay holds no items; its role is to hide the popup when bare map space is
		// tapped.
		mMapView.getOverlays().add(new MyOverlay(marker, mMapView)); // 添加ItemizedOverlay实例到mMapView
		// This must run before any marker can be tapped, because updatePopView writes into the
		// views it caches.
		initPopView();
		mProgressBarLinearLayout = (LinearLayout) findViewById(R.id.lay_waiting_container);
		mProgressBarLinearLayout.setVisibility(View.GONE);

		SLLog.d(TAG, "intent:" + getIntent());
		// Without extras no markers are added and mSubCategory stays null, so the title keeps the
		// string resource set below.
		if (getIntent() != null && getIntent().getExtras() != null) {
			SLCategory subCategory = (SLCategory) getIntent().getExtras()
					.getSerializable("sub_category");
			if (subCategory == null) {
				SLUtil.showToast("没有类别信息.系统出错了.");
				return;
			}
			// mFrom picks the right-button label and decides whether tapping the popup card opens
			// a detail page or just finishes.
			mFrom = getIntent().getExtras().getInt("from", FROM_LIST);
			mListType = (LIST_TYPE) getIntent().getExtras().getSerializable(
					"list_type");
			SLLog.d(TAG, "listtype:" + mListType);
			mSubCategory = subCategory;

			// 从列表进入
			SLData employeeData = (SLData) getIntent().getExtras()
					.getSerializable("employee_data");
			// An "employee_data" extra means the map was opened from a list; an empty list adds no
			// markers. Otherwise the single "employee" extra is wrapped in a one-element list so
			// both entry paths share searchPostByLocation.
			if (employeeData != null) {
				if (employeeData.mDataList != null && employeeData.mDataList.size() > 0) {
					searchPostByLocation(employeeData.mDataList);
				}
			} else {
				// 从详情进入
				SLEmployee employee = (SLEmployee) getIntent().getExtras()
						.getSerializable("employee");
				ArrayList<SLEmployee> list = new ArrayList<SLEmployee>();
				list.add(employee);
				searchPostByLocation(list);
			}

		}

		mSlActionBar = (SLActionBar) findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackImage(0, mBackListener);
		String txt = mFrom == FROM_DETAIL ? "详情" : "列表";
		// The back icon and the right text button both finish this screen through mBackListener;
		// the label only names the screen the user goes back to.
		mSlActionBar.setConfirmText(txt, mBackListener);
		mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_edit);
		mSlActionBar.setTitle(R.string.sl_employee_title);
		if (mSubCategory != null) {
			mSlActionBar.setTitle(mSubCategory.title);
		}

		mPublish = findViewById(R.id.lay_bottom);
		mPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		
		// These options are used for avatar loads in updatePopView. RGB_565 stores 2 bytes per
		// pixel instead of 4.
		options = new DisplayImageOptions.Builder() 
				.cacheInMemory(true) 
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build(); 
	}

	/**
	 * Passes the current sub-category to the publish screen, then reports the "C_list_Release"
	 * event through SLUtil.
	 */
	private void publish() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("sub_category", mSubCategory);
		SLNavigation.startPublish(this, bundle);
		SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_list_Release");
	}

	/**
	 * Item taps are consumed (onTap(int) returns true). A tap on bare map space hides the popup
	 * and returns false, so the tap is not consumed.
	 */
	private class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			return true;

		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			if (mPop != null) {
				mPop.hidePop();
			}
			return false;
		}
	}

	View mPublish;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SLLog.d(TAG, "finish map and result.");
	}

	/**
	 * Both ids end this activity; clicks from any other view are ignored.
	 */
	OnClickListener mBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int btnId = v.getId();
			if (btnId == R.id.btn_title_left) {
				SLLog.d(TAG, "finish map and list.");
				finish();
				
			}
			else if(v.getId() == R.id.txt_title_right){
				SLLog.d(TAG, "finish map.");
				finish();
			}

		}
	};

	private SLActionBar mSlActionBar;
	ImageView mDial;

	/**
	 * Inflates the popup layout once and caches its child views. The portrait, the content area
	 * and the dial icon share mPopClickListener, which branches on the view id.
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
	}

	/** 头像、姓名等,点击该区域跳转到详情页面,拨打电话除外 */
    View mContentLayout;
	ImageView mPortrait;
	TextView mName, mPriceLabel, mAge;
	RatingBar mRating;
	TextView mEvalNum;
	
	/**
	 * The tag read here is the SLOverlayInfo that a marker's click listener stored just before
	 * showing the popup.
	 */
	OnClickListener mPopClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SLOverlayInfo overlayInfo = (SLOverlayInfo) mPopView.getTag();
			SLLog.d(TAG, "pop:" + overlayInfo);
			if(overlayInfo == null){
				SLLog.w(TAG, "null==overlayInfo" + overlayInfo);
				return;
			}
			if(overlayInfo.employee == null){
				SLLog.w(TAG, "null==employee");
				return;
			}			
			// The decrypted number goes into the object returned by cloneSLEmployee, not into
			// overlayInfo.employee itself. If decryption throws, the assignment never happens and
			// phonenumber keeps its stored value.
			SLEmployee employee = SLEmployee.cloneSLEmployee(overlayInfo.employee); 
			// 解密电话号码
			try {
				employee.phonenumber = SLDES.decrypt(employee.phonenumber,SLDES.desSecretKey);				
			} catch (Exception e) {
				SLLog.e(TAG, e);
			}

			switch (v.getId()) {
			case R.id.img_map_portrait:
			case R.id.lay_map_content:
				// When the map was opened from a detail page, tapping the card finishes this
				// screen instead of starting another detail page.
				if(mFrom == SLMapActivity.FROM_DETAIL){
					finish();
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("employee", employee);
				bundle.putSerializable("sub_category", mSubCategory);
				bundle.putSerializable("list_type", mListType);
				SLNavigation.startEmployeeDetail(SLMapActivity.this, bundle);
				break;
			case R.id.img_dial:
				doDial(overlayInfo,employee);
				break;
			default:
				break;
			}
			
		}
		
		// The dialog is created once and reused. Both button listeners are set again on each call,
		// so they capture the employee tapped most recently.
		private void doDial(SLOverlayInfo overlayInfo,final SLEmployee employee){
			if(TextUtils.isEmpty(employee.phonenumber)){
				SLUtil.showToast("没有电话号码");	
				return;
			}
			if(employee == null){
				SLUtil.showToast("系统错误.");
				return;
			}
			
			if (mDialDialog == null) {
				mDialDialog = SLNavigation.getCustomDialog(SLMapActivity.this,
						R.layout.sl_two_btn_dialog);
			}
			TextView txtContent = (TextView) mDialDialog
					.findViewById(R.id.txt_content);
			txtContent.setText(employee.phonenumber);
			mDialDialog.findViewById(R.id.btn_datetime_cancel)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialDialog.dismiss();
						}
					});
			mDialDialog.findViewById(R.id.btn_datetime_sure)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Builds the call record on confirm. The receiver is the store name
							// for COMPANY lists and the person's name otherwise.
							SLDialLog dialLog = new SLDialLog();
							String receiver = employee.name;
							if(mListType == LIST_TYPE.COMPANY) {
								receiver = employee.store_name;
							}
							dialLog.receiver = receiver;
							dialLog.mobile = employee.phonenumber;
							dialLog.label = employee.unit;
							dialLog.price_label = employee.priceLabel;
							dialLog.createAt = System.currentTimeMillis();
							dialLog.requiredAt = System.currentTimeMillis();
							SLEmployeeEval empEval = employee.employeeEval;
							if(empEval != null){
								dialLog.evaluation = empEval.star;
							}
							// These stay empty strings when SLDataCore has no user, and the log's
							// caller fields are then left unset.
							String nickname = "";
							String userid = "";
							SLUser user = SLDataCore.getSLUser();
							if(user != null){
								nickname = user.loginName;
								userid = user.loginId;
								dialLog.caller = user.loginName;
								dialLog.userid = user.loginId;
							}
							
							// For COMPANY lists with a non-empty store_puid, the store's puid and
							// store_id replace the employee's puid and id.
							String mUserId = employee.puid;
							String employeeObjId = employee.id;
							if(mListType == LIST_TYPE.COMPANY){
								if(!TextUtils.isEmpty(employee.store_puid)){
									mUserId = employee.store_puid;
									employeeObjId = employee.store_id;
								}
							}
							dialLog.list_type = mListType.getStringValue();
							dialLog.vertical = 0;
							
							// mSubCategory is non-null here: markers, and so this dialog, exist
							// only when onCreate found a "sub_category" extra.
							SLUtil.dial(dialLog, nickname, userid, "", "", employeeObjId, mSubCategory.title, mSubCategory.id, employee.userid, mUserId, mListType.getStringValue());
							SLNavigation.call(SLMapActivity.this,employee.phonenumber);
							SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_list_tel");
							mDialDialog.dismiss();

						}
					});

			mDialDialog.show();
			
		}
	};
	public Dialog mDialDialog;

	 /**
	  * Only myLocation calls this, so after a myLocation call, searchPostByLocation no longer adds
	  * markers.
	  */
	 private void initFilters() {
		 mBlockSearchPost = true;
	 }

	private GeoPoint mCurrentGeo;
	DisplayImageOptions options;
	/**
	 * 初始化屏幕内POST
	 */
	private void searchPostByLocation(List<SLEmployee> data) {
		if (!mBlockSearchPost) {
			// The progress container is shown and hidden within this same synchronous call.
			mProgressBarLinearLayout.setVisibility(View.VISIBLE);
			ArrayList<SLOverlayInfo> geoList = new ArrayList<SLOverlayInfo>();
			int i = 0;
			for (SLEmployee employee : data) {
				SLOverlayInfo info = new SLOverlayInfo();
				String title = null;
				if(mListType == LIST_TYPE.COMPANY) {
					title = employee.store_name;
					if (!TextUtils.isEmpty(title) && title.length() > 10) {
						title = title.substring(0, 10);
					}
				}else{
					title = employee.priceLabel;
					if (TextUtils.isEmpty(title) || "null".equals(title)) {
						title = employee.name;
					} else if(!TextUtils.isEmpty(employee.unit)&& !"null".equals(employee.unit)){
						title += employee.unit;
					}
				}
				
				info.title = title;
				info.latitude = employee.lat;
				info.longitude = employee.llong;

				info.employee = employee;

				geoList.add(info);
				if(0 == i){
					++i;
					new GeoPoint((int) (employee.lat * 1E6),(int) (employee.llong * 1E6));
				}
				
			}
			updateMarkers(geoList);
			// Markers are placed before the camera moves, and both steps use the same list.
			animateToCenter(geoList);
			mProgressBarLinearLayout.setVisibility(View.GONE);

		} else {
			SLLog.d(TAG, "mBlockSearchPost");
		}
	}

	/**
	 * With exactly one item, that point is centred at zoom 16. Otherwise it takes the bounding box
	 * of the points, in microdegrees, that have no zero coordinate, centres on its midpoint and
	 * zooms to its span. For example, (39.9, 116.3) and (40.1, 116.5) give a centre of (40000000,
	 * 116400000) and spans of 200000 by 200000.
	 */
	private void animateToCenter(ArrayList<SLOverlayInfo> overlayInfos) {
		int lat = 0;
		int lng = 0;
		if (overlayInfos.size() == 1) {
			lat = (int) (overlayInfos.get(0).latitude * 1E6);
			lng = (int) (overlayInfos.get(0).longitude * 1E6);
		} else {
			// Each bound starts at the opposite extreme, so the first valid point sets both its
			// minimum and its maximum.
			double latMin = 90 * 1E6;
			double latMax = -90 * 1E6;
			double lonMin = 180 * 1E6;
			double lonMax = -180 * 1E6;
			for (SLOverlayInfo overlayInfo : overlayInfos) {
				int latitude = (int) (overlayInfo.latitude * 1E6);
				int longitude = (int) (overlayInfo.longitude * 1E6);
				// Points with a zero coordinate are skipped here, just as updateMarkers skips
				// them.
				if (latitude == 0 || longitude == 0) {
					continue;
				}
				GeoPoint geoPoint = new GeoPoint(latitude, longitude);
				latMax = Math.max(latMax, geoPoint.getLatitudeE6());
				lonMin = Math.min(lonMin, geoPoint.getLongitudeE6());
				latMin = Math.min(latMin, geoPoint.getLatitudeE6());
				lonMax = Math.max(lonMax, geoPoint.getLongitudeE6());
			}
			int centerY = (int) ((latMax + latMin) / 2);
			int centerX = (int) ((lonMax + lonMin) / 2);
			lat = centerY;
			lng = centerX;
			GeoPoint geoCenter = new GeoPoint(lat, lng);
			MapController controller = mMapView.getController();
			int spanLat = (int) (Math.abs(latMax - latMin));
			int spanLng = (int) (Math.abs(lonMax - lonMin));
			SLLog.d(TAG, "anim:" + spanLat + " lng:" + spanLng);
			if (controller != null) {
				controller.animateTo(geoCenter);
				final MapController finalController = controller;
				final int spanLat1 = spanLat;
				final int spanLng1 = spanLng;
				// The background thread waits 1 s so that animateTo starts first. zoomToSpan is
				// then posted back to the map view's thread and skipped if the activity is
				// finishing.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mMapView.post(new Runnable() {
							public void run() {
								if (finalController != null && !isFinishing()) {
									finalController.zoomToSpan(spanLat1, spanLng1);
								}
							}
						});
					}
				}).start();
			}
			return;
		}
		
		// The single-point case only moves the map when at least one microdegree coordinate is
		// positive. A point at (0, 0) leaves the map where it was.
		if (lat > 0 || lng > 0) {
			MapController controller = mMapView.getController();
			if (controller != null) {
				GeoPoint geoCenter = new GeoPoint(lat, lng);
				controller.setCenter(geoCenter);
				controller.setZoom(16);
				controller.animateTo(geoCenter);
			}
		}

	}

	private static final int[] SCALES = { 20, 50, 100, 200, 500, 1000, 2000,
			5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000,
			2000000 };
    private static double rad(double d)
    {
       return d * Math.PI / 180.0;
    }
    
    /**
     * Great-circle distance in kilometres, using the haversine formula with a 6378.137 km radius.
     * Two points 1° of latitude apart on the same meridian give 0.0174533 × 6378.137 ≈ 111.3195
     * km.
     */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
    {
       double radLat1 = rad(lat1);
       double radLat2 = rad(lat2);
       double a = radLat1 - radLat2;
       double b = rad(lng1) - rad(lng2);
       
       double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
        Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
       // earth radius in km
       s = s * 6378.137;
       // Rounds to four decimal places, i.e. to a tenth of a metre.
       s = Math.round(s * 10000) / 10000.0;
       return s;
    }

	/**
	 * Hides any open popup, then adds a TextView per record. Records are skipped when |lat| > 90,
	 * when |lng| > 180, or when either coordinate is exactly 0. Each view is anchored
	 * bottom-centre at its point.
	 */
	@SuppressWarnings("null")
	private void updateMarkers(ArrayList<SLOverlayInfo> overlayInfos) {
		if(isFinishing()){
			return;
		}
		
		if(mPop != null){
			mPop.hidePop();
		}
		
		for (SLOverlayInfo overlayInfo : overlayInfos) {
			if (Math.abs(overlayInfo.latitude) > 90.0) {
				continue;
			}
			if (Math.abs(overlayInfo.longitude) > 180.0) {
				continue;
			}
			if (overlayInfo.latitude == 0 | overlayInfo.longitude == 0) {
				continue;
			}

			MapView.LayoutParams params = new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					new GeoPoint((int) (overlayInfo.latitude * 1E6),
							(int) (overlayInfo.longitude * 1E6)),
					MapView.LayoutParams.BOTTOM_CENTER);

			TextView view = (TextView) getLayoutInflater().inflate(
					R.layout.sl_bmap_marker_view, null);
			mMapView.addView(view, params);
			// The params are kept on the info, so the click handler can re-add the view and anchor
			// the popup at the same point.
			overlayInfo.params = params;
			view.setText(overlayInfo.title);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SLOverlayInfo overlayInfo = (SLOverlayInfo) v.getTag();
					if (overlayInfo == null || overlayInfo.params == null) {
						return;
					}

					// Removing and re-adding the view makes it the map's last child, so the tapped
					// marker draws above any markers it overlaps.
					mMapView.removeView(v);
					mMapView.addView(v, overlayInfo.params);

					updatePopView(overlayInfo.employee);
					// Any previous popup is hidden first. The tag is set before showing, so
					// mPopClickListener reads this record. The popup is offset by the marker's
					// height so it sits above the label.
					mPop.hidePop();
					mPopView.setTag(overlayInfo);
					mPop.showPopup(mPopView, overlayInfo.params.point, v.getMeasuredHeight());
					
				}
			});
			view.setTag(overlayInfo);
			markers.add(view);
		}
		// A single refresh after all views are added redraws the map once.
		mMapView.refresh();
	}

	private List<TextView> markers = new ArrayList<TextView>();

	/**
	 * An ItemizedOverlay that draws each item's title on a rounded label with a point bitmap below
	 * it. It keeps mContents index-aligned with mGeoList, so a tapped index maps back to its
	 * record.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private List<SLOverlayInfo> mContents = new ArrayList<SLOverlayInfo>();
		private Context mContext;
		private Drawable marker;
		private int retry = 0;

		private Bitmap defaultBitmap;
		private Bitmap selectedBitmap;
		private int markerWidth;
		private int markerHeight;

		/**
		 * If the point bitmap cannot be read, defaultBitmap stays null and updateOverlay will
		 * refuse updates. markerHeight (20 dp) sets both the label height and the popup offset.
		 */
		public OverItemT(Drawable marker, Context context, MapView mapView) {
			super(marker, mapView);
			this.marker = marker;
			this.mContext = context;
			try {
				retry = 0;
				InputStream is = openInputStream(R.drawable.sl_ic_point_down);
				if (is != null) {
					defaultBitmap = BitmapFactory.decodeStream(is);
				}
				closeInputStream(is);
			} catch (Exception exception) {
			}
			markerHeight = SLUtil.convertDpToPx(20);
		}

		/**
		 * On an exception it calls itself again while retry ≤ 2, so there are at most three
		 * attempts before it returns null. The retry counter is shared with fillData and is reset
		 * by closeInputStream and updateOverlay.
		 */
		private InputStream openInputStream(int id) {
			Resources resources = this.mContext.getResources();
			InputStream is = null;
			try {
				is = resources.openRawResource(id);
			} catch (Exception ex) {
				SLLog.d(TAG, ex.getMessage());
				retry++;
				if (retry <= 2) {
					return openInputStream(id);
				}
			}

			return is;
		}

		private void closeInputStream(InputStream is) {
			try {
				retry = 0;
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Resets the selection to 0 and hides the popup before the items are replaced, so a stale
		 * index never points into the new list.
		 */
		public synchronized void updateOverlay(ArrayList<SLOverlayInfo> newData) {
			SLLog.d(TAG, "updateOverlay:" + newData.size());
			if (defaultBitmap == null) {
				SLUtil.showToast("内存不足，地标加载失败");

				return;
			}
			mCurrentTapIndex = 0;

			if (isPopViewVisible) {
				mPopView.setVisibility(View.GONE);
				isPopViewVisible = false;
			}
			retry = 0;
			fillData(newData);
		}

		/**
		 * Replaces mGeoList with one OverlayItem per info, in the same order as the copied
		 * mContents. A ConcurrentModificationException is retried up to twice more; any other
		 * exception is only logged. Null or empty input clears all items.
		 */
		private void fillData(ArrayList<SLOverlayInfo> newData) {
			if (newData != null && newData.size() != 0) {
				try {
					mGeoList = new ArrayList<OverlayItem>();
					mMapView.refresh();
					mContents = (ArrayList<SLOverlayInfo>)newData.clone();

					for (SLOverlayInfo info : mContents) {
						GeoPoint pt = new GeoPoint((int) (info.latitude * 1E6),
								(int) (info.longitude * 1E6));
						OverlayItem tmpItem = new OverlayItem(pt, info.title,
								info.latitude + "");
						mGeoList.add(tmpItem);
					}

					mMapView.invalidate();
					mMapView.refresh();
					mMapView.invalidate();
				} catch (ConcurrentModificationException e) {
					SLLog.d(TAG, e.getMessage());
					retry++;
					if (retry <= 2) {
						fillData(newData);
					}
				}catch (Exception e){
					SLLog.d(TAG, e.getMessage());
				}
				
			} else {
				mGeoList = new ArrayList<OverlayItem>();
				mMapView.invalidate();
				mMapView.refresh();
				mMapView.invalidate();
			}
		}

		public void refresh() {
			mMapView.refresh();
		}

		/**
		 * Draws every unselected item from last to first, then the selected item last so it ends
		 * up on top. Each label is as wide as the text plus a 4 dp margin on each side. For
		 * example, 60 px of text with 8 px margins gives 76 px, spanning x−38 to x+38.
		 * defaultBitmap must be non-null, since its height is read first.
		 */
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			Projection projection = mapView.getProjection();
			Paint txtPaint = new Paint();
			txtPaint.setColor(Color.WHITE);
			txtPaint.setTypeface(Typeface.SANS_SERIF);

			int txtHeight = defaultBitmap.getHeight() * 2 / 3;
			txtPaint.setTextSize(SLUtil.convertDpToPx(13));
			float[] roundRectRadius = { 8, 8, 8, 8, 8, 8, 8, 8 };
			int marginTxt = SLUtil.convertDpToPx(4);
			for (int i = size() - 1; i >= 0; --i) {
				OverlayItem item = getItem(i);
				if (null == item) {
					continue;
				}
				String title = item.getTitle();
				Point pt = projection.toPixels(item.getPoint(), null);

				if (mCurrentTapIndex != i) {
					int strWidth = (int) (txtPaint.measureText(title) + 2 * marginTxt);
					Drawable bgUp = getResources().getDrawable(R.drawable.sl_bg_up);
					
					bgUp.setBounds(pt.x - strWidth / 2, pt.y
							- markerHeight, pt.x + strWidth / 2, pt.y);
					bgUp.draw(canvas);

					
					canvas.drawBitmap(defaultBitmap, pt.x -marginTxt,
							pt.y, null);
					canvas.drawText(title, pt.x - strWidth / 2 + marginTxt, pt.y
							- markerHeight/3, txtPaint);
				}

			}
			// The bounds check covers an empty list, where size() is 0 and index 0 is out of
			// range.
			if (mCurrentTapIndex < size() && mCurrentTapIndex >= 0) {
				OverlayItem item = getItem(mCurrentTapIndex);
				if (null != item) {
					String title = item.getTitle();
					int strWidth = (int)(txtPaint.measureText(title) + 2 * marginTxt);
					Point pt = projection.toPixels(item.getPoint(), null);
					if (isPopViewVisible) {
						Drawable bgUp = getResources().getDrawable(R.drawable.sl_bg_up_selected);
						bgUp.setBounds(pt.x - strWidth / 2, pt.y
								- markerHeight, pt.x + strWidth / 2, pt.y);
						bgUp.draw(canvas);
					} else {

						Drawable bgUpSelected = getResources().getDrawable(R.drawable.sl_bg_up_selected);
						
						bgUpSelected.setBounds(pt.x - strWidth / 2, pt.y
								- markerHeight, pt.x + strWidth / 2, pt.y);
						bgUpSelected.draw(canvas);
					}
					canvas.drawBitmap(defaultBitmap, pt.x - marginTxt,
							pt.y, null);

					canvas.drawText(title, pt.x + -strWidth / 2 + marginTxt, pt.y
							- markerHeight/3, txtPaint);
				}
			}
		}

		/**
		 * Both methods treat a null mGeoList as an empty overlay.
		 */
		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList != null ? mGeoList.get(i) : null;
		}

		@Override
		public int size() {
			return mGeoList != null ? mGeoList.size() : 0;
		}

		/**
		 * The popup is moved above the tapped item: it is raised by markerHeight plus 2 dp.
		 * mContents.get(i) relies on mContents staying aligned with mGeoList. The refresh makes
		 * draw show the new selection.
		 */
		@Override
		protected boolean onTap(final int i) {
			mCurrentGeo = mGeoList.get(i).getPoint();
			MapView.LayoutParams params = new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					mCurrentGeo, MapView.LayoutParams.BOTTOM_CENTER);
			params.y -= markerHeight + SLUtil.convertDpToPx(2);
			mMapView.updateViewLayout(mPopView, params);
			
			SLEmployee info = mContents.get(i).employee;
			
			updatePopView(info);

			mPopView.setVisibility(View.VISIBLE);
			mCurrentTapIndex = i;
			mMapView.getController().animateTo(mCurrentGeo);
			isPopViewVisible = true;
			mMapView.refresh();
			return true;
		}


		/**
		 * A tap on bare map space hides the popup and resets the selection to index 0 before the
		 * base class handles the tap.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			mPopView.setVisibility(View.GONE);
			mCurrentTapIndex = 0;
			isPopViewVisible = false;
			mMapView.refresh();
			return super.onTap(pt, mapView);
		}

	}

	/**
	 * params stays null until updateMarkers adds the marker's view; the marker click handler
	 * returns early while it is null.
	 */
	private static class SLOverlayInfo {
		public double longitude;
		public double latitude;
		public String title;
		public int houseCount;
		public int id;
		SLEmployee employee;
		
		public MapView.LayoutParams params;

		@Override
		public String toString() {
			return "SLOverlayInfo{" +
					"longitude=" + longitude +
					", latitude=" + latitude +
					", title='" + title + '\'' +
					", houseCount=" + houseCount +
					", id=" + id +
					", employee=" + employee +
					", params=" + params +
					'}';
		}
	}

	/**
	 * Exceptions from the engine or the map view are only logged. Afterwards the map re-centres on
	 * mCurrentGeo if an OverItemT tap has set it.
	 */
	@Override
	protected void onResume() {
		try {
			GJBMapUtil.getInstance().start();
			// 此方法就是让mapview继续初始化地图数据，与此相对的是onPause方法，
			// 就会出现销毁地图数据!
			mMapView.onResume();
			super.onResume();
		} catch (Exception e) {
			SLLog.d("ganji", e.getMessage());
		}
		if (mCurrentGeo != null) {
			mMapView.getController().animateTo(mCurrentGeo);
		}
		mMapView.invalidate();
		super.onResume();
	}

	/**
	 * The popup view is hidden before the map pauses; engine or map exceptions are only logged.
	 */
	@Override
	protected void onPause() {
		// 与onResume方法相反，当地图界面将要进入后台运行时，会销毁地图数据!
		if (isPopViewVisible) {
			mPopView.setVisibility(View.GONE);
		}

		try {
			GJBMapUtil.getInstance().stop();
			mMapView.onPause();
			super.onPause();
		} catch (Exception e) {
			SLLog.d("ganji", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		try {
			mMapView.destroy();
			super.onDestroy();
		} catch (Exception e) {
			SLLog.d("ganji", e.getMessage());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	private static final double DEF_PI = Math.PI; // PI
	private static final double DEF_2PI = 2 * Math.PI; // 2*PI
	/**
	 * Radius in metres, so boundingCoordinates needs its distance in metres too.
	 */
	private static final double DEF_R = 6370693.5; // radius of earth

	/**
	 * Corner values written by boundingCoordinates, in degrees.
	 */
	private double latNorthWest;
	private double latSouthEast;
	private double lngNorthWest;
	private double lngSouthEast;

	/**
	 * Returns {maxLat, minLon, minLat, maxLon} in degrees for a box around the point. It converts
	 * the distance to an angle, offsets the latitude by that angle, and offsets the longitude by
	 * asin(sin(d)/cos(lat)), wrapping across ±180°. For (0, 0) with 3000 m and DEF_R, d ≈
	 * 0.000470906 rad, giving ±0.02698° on each axis.
	 */
	double[] boundingCoordinates(double lat, double lon, double distance,
									 double earthRadius) {
		double radLat = DEF_PI * lat / 180.0;
		double radLon = DEF_PI * lon / 180.0;
		double radDist = distance / earthRadius;
		double minLat = radLat - radDist;
		double maxLat = radLat + radDist;
		double minLon;
		double maxLon;

		// When the box reaches a pole, latitude is clamped to ±90° and the longitude range becomes
		// the full −180° to 180°.
		if (minLat > -DEF_PI / 2 && maxLat < DEF_PI / 2) {
			double deltaLon = Math.asin(Math.sin(radDist) / Math.cos(radLat));
			minLon = radLon - deltaLon;
			if (minLon < -DEF_PI) {
				minLon += DEF_2PI;
			}
			maxLon = radLon + deltaLon;
			if (maxLon > DEF_PI) {
				maxLon -= DEF_2PI;
			}
		} else {
			// a pole is within the distance
			minLat = Math.max(minLat, -DEF_PI / 2);
			maxLat = Math.min(maxLat, DEF_PI / 2);
			minLon = -DEF_PI;
			maxLon = DEF_PI;
		}
		
		double[] loc =  {180 * maxLat / DEF_PI, 180 * minLon / DEF_PI,
				180 * minLat / DEF_PI, 180 * maxLon / DEF_PI};

		//			latNorthWest	lngNorthWest
		//          |               |
		//          |               |
		//          latSouthEast    lngSouthEast
		
		latNorthWest = loc[0];
		lngNorthWest = loc[1];
		latSouthEast = loc[2];
		lngSouthEast = loc[3];
		SLLog.d(TAG, "boundingCoordinates,latNorthWest:" + latNorthWest + ",lngNorthWest:" + lngNorthWest + ", latSouthEast:" + latSouthEast + ", lngSouthEast:" + lngSouthEast);

		return loc;
	}
	/**
	 * setMapCenter定位
	 * 
	 * @param strLoc
	 */
	public void myLocation(String strLoc) {
		if (!TextUtils.isEmpty(strLoc)) {
			int commaIndex = strLoc.indexOf(",");
			double dLat = Double.parseDouble(strLoc.substring(0, commaIndex));
			double dLong = Double.parseDouble(strLoc.substring(commaIndex + 1));
			double distance = 3000;
			boundingCoordinates(dLat, dLong, distance, DEF_R);
			initFilters();
			GeoPoint gp = new GeoPoint((int) (dLat* 1E6), (int) (dLong* 1E6));
			mMapView.getController().animateTo(gp);
		}
	}
	
	/**
	 * A null record returns at once and leaves the previous content. The rating is 0 when there is
	 * no evaluation. COMPANY lists show the store name, and gender, when present, is prefixed to
	 * age. An empty or "null" price label shows nothing. A placeholder portrait is set first; the
	 * avatar is then loaded asynchronously, with the logo used instead for COMPANY lists or when
	 * the avatar is empty.
	 */
	private void updatePopView(SLEmployee info){
		if(info == null){
			return;
		}
		
		SLEmployeeEval employeeEval = info.employeeEval; 
		if(employeeEval != null){
			mRating.setRating(employeeEval.star);
		} else {
			mRating.setRating(0);
		}
		String name = info.name;
		if(mListType == LIST_TYPE.COMPANY) {
			name = info.store_name;
		}
		mName.setText(name);
		String age = info.age;
			String nameAndAge = age;
			if(!TextUtils.isEmpty(info.gender)){
				nameAndAge =  info.gender + " "	+ age;
			}
			mAge.setText(nameAndAge);

			String priceLabel = info.priceLabel;
			if (TextUtils.isEmpty(priceLabel) || "null".equals(priceLabel)) {
				priceLabel = null;
			} 
			else if (!TextUtils.isEmpty(info.unit) && !"null".equals(info.unit)) {
				priceLabel = priceLabel + info.unit;
			}
			mPriceLabel.setText(priceLabel);
			
			if(mListType == LIST_TYPE.EMPLOYEE){
				mPortrait.setImageResource(R.drawable.sl_ic_head_normal);
			}
			else{
				mPortrait.setImageResource(R.drawable.sl_pic_dianpu);
			}
			String avatar_photo = info.avatar_photo;
			if (TextUtils.isEmpty(avatar_photo)||mListType == LIST_TYPE.COMPANY) {
				avatar_photo = info.logo;
			}
			// With no image URL the placeholder portrait stays in place.
			if (!TextUtils.isEmpty(avatar_photo)) {
				ImageLoader.getInstance().displayImage(avatar_photo, mPortrait,options); 
			}
	}
}
