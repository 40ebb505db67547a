/*
 * Shows a Baidu map of employees or shops passed in the launching intent, placing a clickable
 * marker view at each valid coordinate and a separate marker at the location held by SLDataCore.
 * onActivityCreated reads the category and either an SLData list or a single SLEmployee from the
 * extras. searchPostByLocation then turns them into SLOverlayInfo records, which updateMarkers
 * places and animateToCenter frames. Tapping a marker fills the shared popup view through
 * updatePopView, shows it with the PopupOverlay and stores the record as the popup's tag, which
 * mPopClickListener reads to open the reservation screen. The fragment forwards its lifecycle
 * calls to the map engine and MapView, and also holds distance and bounding-box helpers and an
 * ItemizedOverlay subclass that paints its own label bubbles.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployee;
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

@SuppressWarnings("deprecation")
public class SLVerMapFragment extends SLAbsBaseFragment {


    public static final String TAG = "SLVerMap";

    /**
     * Metres, so the 3000 passed by myLocation becomes an angular radius of 3000 / 6370693.5 ≈
     * 0.000471 rad inside boundingCoordinates.
     */
    private static final double DEF_R = 6370693.5D;// 地球半径(米)
    /**
     * Written only by boundingCoordinates, in degrees, holding the corners of the last box it
     * computed.
     */
    private double latNorthWest,lngNorthWest,latSouthEast,lngSouthEast;

	/**
	 * Values of the "from" extra; FROM_DETAIL only changes the right action-bar button text.
	 */
	public static final int FROM_LIST = 0;
	public static final int FROM_DETAIL = 1;
    
    
    public SLCategory mSubCategory;
    public Dialog mDialDialog;

    /**
     * 地图相关
     */
    private GeoPoint mCurrentGeo;//当前选中的坐标
    private MapView mMapView;
    private MapController mMapController = null;
    private View mPopView = null;
    /**
     * Shared with OverItemT: the index drawn on top and highlighted, reset to 0 on updateOverlay
     * and on map taps.
     */
    private int mCurrentTapIndex = 0;
    /**
     * Set by OverItemT.onTap and cleared by its map-tap handler; onPause hides mPopView while it
     * is true.
     */
    private boolean isPopViewVisible = false;
    /**
     * Once initFilters sets this, searchPostByLocation only logs and places no more markers.
     */
    private boolean mBlockSearchPost = false;
    SLData.LIST_TYPE mListType = SLData.LIST_TYPE.EMPLOYEE;
    public int mFrom = FROM_LIST;
    TextView mReserveTxt;
    RelativeLayout mreserve;
    private SLActionBar mSlActionBar;
    private LinearLayout mProgressBarLinearLayout;
    private PopupOverlay mPop;
    private LinearLayout mReserve;
    /**
     * Receives every marker view added by updateMarkers; nothing in this class removes entries.
     */
    private List<ImageView> markers = new ArrayList<ImageView>();

    /**
     * Both the left back button and the right text button finish the hosting activity.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            if (resId == R.id.btn_title_left) {
                SLLog.d(TAG, "finish map and list.");
                finish();
            } else if (resId == R.id.txt_title_right) {
                SLLog.d(TAG, "finish map.");
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so the map engine is initialised before onCreateView inflates the
        // MapView.
        GJBMapUtil.getInstance().initEngineManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sl_ver_map_view, container, false);
        mMapView = (MapView) v.findViewById(R.id.bmapView);
        mMapController = mMapView.getController();
        mMapController.enableClick(true);
        // Starting zoom only; animateToCenter later sets 16 for a single point or fits the span
        // for several.
        mMapController.setZoom(13);
        mMapView.setBuiltInZoomControls(true);
        
        // Default marker for MyOverlay; the bounds give the drawable its intrinsic size so the
        // overlay can draw it.
        Drawable marker = getResources().getDrawable(R.drawable.sl_ic_map_goal_normal);  //得到需要标在地图上的资源
        //为maker定义位置和边界
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        
        // The PopupOverlay is created with no click listener; clicks on the popup content go
        // through mPopClickListener instead.
        mPop  = new PopupOverlay(mMapView,null);  
        //添加ItemizedOverlay实例到mMapView
        mMapView.getOverlays().add(new MyOverlay(marker, mMapView));
        initPopView(v);
        mProgressBarLinearLayout = (LinearLayout) v.findViewById(R.id.lay_waiting_container);
        mProgressBarLinearLayout.setVisibility(View.GONE);
        mSlActionBar = (SLActionBar) v.findViewById(R.id.sl_actionbar);
        mReserve = (LinearLayout) v.findViewById(R.id.layout_bottom);
        // The bottom bar shares mPopClickListener, whose layout_bottom branch reserves without a
        // chosen employee.
        mReserve.setOnClickListener(mPopClickListener);
        return v;
    }
    
    

    /**
     * Item taps are swallowed, and a tap anywhere on the map hides the popup. The handler returns
     * false so the map still processes that tap.
     */
    private class MyOverlay extends ItemizedOverlay {    
        public MyOverlay(Drawable defaultMarker, MapView mapView) {  
            super(defaultMarker, mapView);  
        }  
        @Override  
        public boolean onTap(int index) {   
        	
            return true;  
        }  
        @Override  
        public boolean onTap(GeoPoint pt, MapView mapView){
        	if(mPop != null){  
                 mPop.hidePop();  
             } 
            return false;  
        } 
    }

    private void initPopView(View v) {
        // Inflated once with no parent and reused for every marker; updatePopView rewrites its
        // fields before each show.
        mPopView =
                getActivity().getLayoutInflater().inflate(R.layout.sl_ver_map_popview, null);
        mPortrait = (ImageView) mPopView.findViewById(R.id.img_map_portrait);
        mContentLayout = mPopView.findViewById(R.id.lay_map_content);
        mPortrait.setOnClickListener(mPopClickListener);
        mContentLayout.setOnClickListener(mPopClickListener);
        mName = (TextView) mPopView.findViewById(R.id.txt_name);
        mAge = (TextView) mPopView.findViewById(R.id.txt_age);
        mPriceLabel = (TextView) mPopView.findViewById(R.id.txt_price_label);
        mRating = (RatingBar) mPopView.findViewById(R.id.rt_evaluation);
        mEvalNum = (TextView) mPopView.findViewById(R.id.txt_eval_num);
        mreserve = (RelativeLayout) mPopView.findViewById(R.id.layout_reserve);
        mReserveTxt = (TextView) mPopView.findViewById(R.id.layout_reserve_tv);//这个TextView是预约两个字，上面那个是按钮
        mReserveTxt.setText("预约");
        mreserve.setOnClickListener(mPopClickListener);
    }


    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Requires the "sub_category" extra; without it a toast is shown and no markers or
        // action-bar setup happen.
        Intent it = getActivity().getIntent();
        SLLog.d(TAG, "intent:" + getActivity().getIntent());
        if (it != null && it.getExtras() != null) {
            Intent i = it;
            Bundle b = i.getExtras();
            if (null == b) {
                SLUtil.showToast("没有类别信息.系统出错了.");
                return;
            } 
            
			SLCategory cat = (SLCategory)b.getSerializable("sub_category");
			if (null == cat) {
				SLUtil.showToast("没有类别信息.系统出错了.");
				return;
			}
			// Missing "from" defaults to FROM_LIST, giving the list title on the right button.
			mFrom = b.getInt("from",FROM_LIST);
			mListType = SLData.LIST_TYPE.getListType(cat.listShowType);
			SLLog.d(TAG, "listtype:"+mListType);
			mSubCategory = cat;
            // A list from "employee_data" is placed only when non-empty. When that extra is
            // absent, the single "employee" extra is wrapped in a one-element list.
            SLData data = (SLData) b.getSerializable("employee_data");
            if (null != data) {
                if (data.mDataList != null && data.mDataList.size() > 0) {
                    searchPostByLocation(data.mDataList);
                }
                
            } else { // 适应預約详情窗口过来的地图信息
                SLEmployee employee = (SLEmployee) b.getSerializable("employee");
                List<SLEmployee> list = new ArrayList<SLEmployee>();
                list.add(employee);
                searchPostByLocation(list);
            }

        }
        
        // Runs after the markers are placed. The category title, when present, replaces the
        // default string title.
        mSlActionBar.setBackImage(0, mBackListener);
        
        String title = "列表";
        if (mFrom == FROM_DETAIL) {
        	title = "详情";
        } 
        mSlActionBar.setConfirmText(title, mBackListener);
        mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_edit);
        mSlActionBar.setTitle(R.string.sl_employee_title);
        if (mSubCategory != null) {
            mSlActionBar.setTitle(mSubCategory.title);
        }
        
        // Image options are read only by updatePopView, which runs when a marker is tapped, after
        // this assignment.
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }

    private void finish() {
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        SLLog.d(TAG, "finish map and result.");
        return super.onBackPressed();
    }

    private void initFilters() {
        mBlockSearchPost = true;
    }


    private void searchPostByLocation(List<SLEmployee> sites) {

        // Builds one SLOverlayInfo per employee, places markers, frames them, then adds the user's
        // own location marker. The progress bar is shown and hidden within this same call.
        if (!mBlockSearchPost) {
            mProgressBarLinearLayout.setVisibility(View.VISIBLE);
            ArrayList<SLOverlayInfo> list = new ArrayList<SLOverlayInfo>();
            int count = 0;
            for (SLEmployee site : sites) {
                SLOverlayInfo info = new SLOverlayInfo();
                String title = null;
                                
                // Shop titles are cut to 10 characters, for example a 12-character store name
                // keeps its first 10. Employee titles are priceLabel plus unit, such as "80" and
                // "/h" giving "80/h". The literal string "null" counts as missing, and then the
                // name is used.
                if (mListType == SLData.LIST_TYPE.COMPANY) {
					title = site.store_name;
					if (!TextUtils.isEmpty(title) && title.length() > 10) {
						title = title.substring(0,10);
					}
				} else {
					title = site.priceLabel;
					if (!TextUtils.isEmpty(title) && !"null".equals(title)) {
						// 加上单位
						if (!TextUtils.isEmpty(site.unit) && !"null".equals(site.unit)) {
							title += site.unit;
						}
					} else {
						// 没有priceLabel显示名字
						title = site.name;
					}
				}
                info.title = title;
                info.latitude = site.lat;
                info.longitude = site.llong;
                info.employee = site;
                list.add(info);
                if (count == 0) {
                    count++;
                    new GeoPoint((int) (site.lat * 1000000),
                            (int) (site.llong * 1000000));
                }
            }
            updateMarkers(list);
            animateToCenter(list);
            mProgressBarLinearLayout.setVisibility(View.GONE);
            showMyLocation();
        } else {
            SLLog.d(TAG, "mBlockSearchPost");
        }
    }

    private void animateToCenter(ArrayList<SLOverlayInfo> list) {
        int centerLatitude = 0;
        int centerLongitude = 0;
        int latitudeSpan = 0;
        int longitudeSpan = 0;
        // A single point is centred at zoom 16, but only when its latitude or longitude in E6
        // units is positive.
        if (list.size() == 1) {

            centerLatitude = (int) (list.get(0).latitude * 1E6);
            centerLongitude = (int) (list.get(0).longitude * 1E6);
            if (centerLatitude > 0 || centerLongitude > 0) {
                MapController o = mMapView.getController();
                if (o != null) {
                    GeoPoint center = new GeoPoint(centerLatitude, centerLongitude);
                    o.setCenter(center);
                    o.setZoom(16);
                    o.animateTo(center);
                }
            }
            return;
        }

        // 计算所有有效坐标的范围，坐标为(0,0)的点跳过
        int latMax = -90000000, latMin = 90000000, lngMax = -180000000, lngMin = 180000000;
        for (SLOverlayInfo p : list) {
            int lat = (int) (p.latitude * 1E6);
            int lng = (int) (p.longitude * 1E6);
            if (lat != 0 && lng != 0) {
                GeoPoint gp = new GeoPoint(lat, lng);
                latMax = Math.max(latMax, gp.getLatitudeE6());
                latMin = Math.min(latMin, gp.getLatitudeE6());
                lngMax = Math.max(lngMax, gp.getLongitudeE6());
                lngMin = Math.min(lngMin, gp.getLongitudeE6());
            }
        }
        centerLatitude = (latMax + latMin) / 2;
        centerLongitude = (lngMax + lngMin) / 2;
        latitudeSpan = (int) Math.abs(latMax - latMin);
        longitudeSpan = (int) Math.abs(lngMax - lngMin);
        GeoPoint center = new GeoPoint(centerLatitude, centerLongitude);

        MapController o = mMapView.getController();
        SLLog.d(TAG, "anim:" + latitudeSpan + " lng:" + longitudeSpan);
        if (o != null) {
            final int w = latitudeSpan;
            final int h = longitudeSpan;
            final MapController controller = o;

            o.animateTo(center); // 先定位中心，然后再修正显示大小
            // Waits one second off the UI thread, then posts back to the MapView. zoomToSpan runs
            // only if the fragment is still resumed, so a screen left within that second is not
            // touched.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mMapView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (controller != null && isResumed()) {
                                controller.zoomToSpan(w, h);
                            }
                        }
                    });
                }
            }).start();
        }
    }

	/**
	 * Degrees to radians, for example 180 gives π.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 两点间的球面距离(公里)
	 */
	public static double GetDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * 6378.137;//乘以地球赤道半径(公里)
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

    private void updateMarkers(ArrayList<SLOverlayInfo> list) {
        // Hides any open popup first. Points outside ±90/±180, or with either coordinate exactly
        // 0, get no marker.
        if (mPop != null) {
            mPop.hidePop();
        }
        for (SLOverlayInfo info : list) {
            if (Math.abs(info.latitude) > 90 || Math.abs(info.longitude) > 180
                    || info.latitude == 0 || info.longitude == 0) {
                continue;
            }
            // BOTTOM_CENTER anchors the marker's bottom edge on the coordinate, so the pin tip
            // marks the spot.
            MapView.LayoutParams mapParam = new MapView.LayoutParams(
                    MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                    new GeoPoint((int) (info.latitude * 1E6), (int) (info.longitude * 1E6)),
                    MapView.LayoutParams.BOTTOM_CENTER);
            ImageView marker = (ImageView) getActivity().getLayoutInflater().inflate(
                    R.layout.sl_ver_bmap_marker_view, null);
            marker.setBackgroundResource(R.drawable.sl_ic_map_goal);
            mMapView.addView(marker, mapParam);
            // Keeps the layout params on the record so the click handler can re-add the view and
            // anchor the popup at params.point.
            info.params = mapParam;
            marker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SLOverlayInfo tag = (SLOverlayInfo) v.getTag();
                    if (tag != null && tag.params != null) {
                        // 重新添加该标记，再在其上方弹出浮层
                        mMapView.removeView(v);
                        mMapView.addView(v, tag.params);
                        // Fills the popup before showing it, and hides any previous popup so only
                        // one is open. The popup's tag is set to this record, which is how
                        // mPopClickListener knows the selected employee.
                        updatePopView(tag.employee);
                        mPop.hidePop();
                        mPopView.setTag(tag);
                        // Passing the marker's measured height lifts the popup above the marker
                        // instead of covering it.
                        mPop.showPopup(mPopView, tag.params.point, v.getMeasuredHeight());
                    }
                }
            });
            marker.setTag(info);
            markers.add(marker);
        }
        // One refresh after all markers are added redraws the map once instead of once per marker.
        mMapView.refresh();
    }

    @Override
    public void onResume() {
        // Engine start and MapView resume failures are only logged; the code below still runs.
        try {
            GJBMapUtil.getInstance().start();
            mMapView.onResume();
            super.onResume();
        } catch (Exception e) {
            SLLog.d("ganji", e.getMessage());
        }
        // mCurrentGeo is set only by OverItemT.onTap, so this re-centres on the last item selected
        // through that overlay.
        if (mCurrentGeo != null) {
            mMapView.getController().animateTo(mCurrentGeo);
        }
        mMapView.invalidate();
        super.onResume();
    }

    @Override
    public void onPause() {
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
    public void onDestroy() {
        try {
            mMapView.destroy();
            super.onDestroy();
        } catch (Exception e) {
            SLLog.d("ganji", e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView state goes into the same bundle as the fragment state.
        mMapView.onSaveInstanceState(outState);
    }
	
	/**
	 * Returns a box around a centre point. Its array order is {north-west lat, north-west lon,
	 * south-east lat, south-east lon}, in degrees, and it also stores these in the four corner
	 * fields. distance and earthRadius must use the same unit.
	 */
	double[] boundingCoordinates(double lat, double lon, double distance,
			double earthRadius) {
		// angular distance in radians on a great circle
		double radDist = distance / earthRadius;

		double minLat;
		double maxLat;
		double minLon;
		double maxLon;

		// center point coordinates (rad)
		double radLat = Math.PI * lat / 180.0;
		double radLon = Math.PI * lon / 180.0;

		// minimum and maximum latitudes for given distance
		minLat = radLat - radDist;
		maxLat = radLat + radDist;

		// Longitude spread grows with latitude. For the 3 km box, radDist ≈ 0.02698°, which gives
		// about 0.027° of longitude at the equator and about 0.054° at 60°, where cos is 0.5.
		if (minLat > -Math.PI / 2 && maxLat < Math.PI / 2) {
			// define deltaLon to help determine min and max longtitudes
			double deltaLon = Math.asin(Math.sin(radDist) / Math.cos(radLat));
			minLon = radLon - deltaLon;
			// Wraps longitudes past ±π back into range, so a box crossing the antimeridian has
			// minLon greater than maxLon.
			if (minLon < -Math.PI)
				minLon += 2d * Math.PI;

			maxLon = radLon + deltaLon;

			if (maxLon > Math.PI)
				maxLon -= 2d * Math.PI;
		} else {
			// a pole is within the given distance
			minLat = Math.max(minLat, -Math.PI / 2);
			maxLat = Math.min(maxLat, Math.PI / 2);
			minLon = -Math.PI;
			maxLon = Math.PI;
		}

		// Output lat/lon in degrees
		minLat = minLat * 180.0 / Math.PI;
		maxLat = maxLat * 180.0 / Math.PI;
		minLon = minLon * 180.0 / Math.PI;
		maxLon = maxLon * 180.0 / Math.PI;

		latNorthWest = maxLat;
		lngNorthWest = minLon;

		latSouthEast = minLat;
		lngSouthEast = maxLon;
		
		double[] resultArray = new double[4];
		resultArray[0] = maxLat; //north-west latitude
		resultArray[1] = minLon; //north-west longitude
		resultArray[2] = minLat; // south-east latitude
		resultArray[3] = maxLon; // south-east longitude

		SLLog.d(TAG, "boundingCoordinates,latNorthWest:" + latNorthWest
				+ ",lngNorthWest:" + lngNorthWest + ", latSouthEast:"
				+ latSouthEast + ", lngSouthEast:" + lngSouthEast);
		return resultArray;
	}

	/**
	 * Expects "lat,lng" split at the first comma, for example "39.9,116.4" gives 39.9 and 116.4. A
	 * string with no comma makes substring(0, -1) throw. It computes a 3 km box, blocks any later
	 * searchPostByLocation through initFilters, and animates the map to the point.
	 */
	public void myLocation(String point) {
		if (!TextUtils.isEmpty(point)) {
			int index = point.indexOf(",");
			double lat = Double.parseDouble(point.substring(0, index));
			double lng = Double.parseDouble(point.substring(index + 1));

			boundingCoordinates(lat, lng, 3000, DEF_R);
			initFilters();

			GeoPoint center = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			mMapView.getController().animateTo(center);
		}

	}

    /**
     * 显示当前位置
     */
	@SuppressWarnings({ "rawtypes", "unchecked" })
    private void showMyLocation() {
        // Uses the same validity rule as updateMarkers. The resulting marker uses a different
        // drawable, has no click listener and is not added to markers.
        SLLocationInfo info = SLDataCore.getInstance().getLocationInfo();
        if (info == null) {
            SLLog.d(TAG, "定位失败");
        } else {
            double lat = info.getLatitude();
            double lng = info.getLongitude();
            SLLog.d(TAG, "latitude:" + lat + " longitude:" + lng);
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || lat == 0 || lng == 0) {
                return;
            } else {
            	  MapView.LayoutParams mapParam1 = null;
            	   mapParam1 = new MapView.LayoutParams(
                           MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                           new GeoPoint((int) (lat * 1E6),(int) (lng * 1E6)),MapView.LayoutParams.BOTTOM_CENTER);
                    ImageView p1 = (ImageView) getActivity().getLayoutInflater().inflate(
                            R.layout.sl_ver_bmap_marker_view, null);
                    p1.setBackgroundResource(R.drawable.sl_ic_map_my);
                    mMapView.addView(p1, mapParam1);
                    mMapView.refresh();
            }
        }
    }

	/**
	 * 浮层中的控件
	 */
	TextView mName, mEvalNum;
	ImageView mPortrait;
	TextView mAge;
	TextView mPriceLabel;
	RatingBar mRating;
	View mContentLayout;
	DisplayImageOptions options;
	
	private void updatePopView(SLEmployee employee) {
		if (employee != null) {
			// Without an evaluation record, both the rating and the bid count shown below fall
			// back to 0.
			if (employee.employeeEval != null) {
				mRating.setRating(employee.employeeEval.star);
			} else {
				mRating.setRating(0);
			}

			String name = employee.name;
			if (mListType == SLData.LIST_TYPE.COMPANY) {
				name = employee.store_name;
			}

			mName.setText(name);

			String age = employee.age;

			// Gender is prefixed with a space when present, for example gender "F" and age "30"
			// give "F 30"; otherwise only the age is shown.
			String sexAge = age;
			if (!TextUtils.isEmpty(employee.gender)) {
				sexAge = employee.gender + " " + age;
			}
			mAge.setText(sexAge);
			int cnt = employee.employeeEval != null ? employee.employeeEval.bidNum : 0;

			
			mPriceLabel
					.setText(String.format(getString(R.string.sl_employee_bidnum),
							String.valueOf(cnt)));
			
			
			// The placeholder is chosen by list type first, so it stays visible when neither URL
			// is available or while the image loads.
			if (mListType == SLData.LIST_TYPE.EMPLOYEE) {
				mPortrait.setImageResource(R.drawable.sl_ic_head_normal);
			} else {
				mPortrait.setImageResource(R.drawable.sl_pic_dianpu);
			}
			
			// Shops always use the logo. Employees use their avatar and fall back to the logo only
			// when the avatar is empty.
			String avatar = employee.avatar_photo;
            if (TextUtils.isEmpty(avatar) || mListType == SLData.LIST_TYPE.COMPANY) {
            	avatar = employee.logo;
            } 
            if (!TextUtils.isEmpty(avatar)) {
            	ImageLoader.getInstance().displayImage(avatar, mPortrait, options);
            }
		}
	}

	
	View.OnClickListener mPopClickListener = new View.OnClickListener() {

		// Passes the category and, when not null, the employee to SLPublishBaojieFragment through
		// SLNavigation.
		private void doReserve(SLEmployee employee) {
			SLLog.d(TAG, "预约:" + employee);
			Bundle b = new Bundle();
			b.putSerializable("sub_category", mSubCategory);
			if (employee != null) {
				b.putSerializable("employee",
						employee);
			}
			SLNavigation.startActivity(getActivity(), b,SLPublishBaojieFragment.class.getName());
		}

		@Override
		public void onClick(View v) {
			// The bottom bar is handled before the popup tag is read, so it works even when no
			// marker was tapped.
			if (v.getId() == R.id.layout_bottom) {
				doReserve(null);// 对所有人预约
				return;
			}
			// The tag is the SLOverlayInfo set by the marker click; without it, or without its
			// employee, the click is ignored.
			SLOverlayInfo info = (SLOverlayInfo) mPopView.getTag();
			SLLog.d(TAG, "pop:" + info);
			if (null == info) {
				SLLog.w(TAG, "null==overlayInfo" + info);
				return;
			}

			if (info.employee == null) {
				SLLog.w(TAG, "null==employee");
				return;
			}
			
				// The phone number is decrypted into a copy, so the employee held by the marker
				// record keeps its stored value. If decryption throws, the copy keeps that stored
				// value and the error is logged.
				SLEmployee ep = SLEmployee.cloneSLEmployee(info.employee);
				
				String phoneNumber = ep.phonenumber;
				
				try {
					phoneNumber = SLDES.decrypt(phoneNumber, SLDES.desSecretKey);
					ep.phonenumber = phoneNumber;
				} catch (Exception e) {
					SLLog.e(TAG, e);
				}
				 

			int resId = v.getId();
            // Taps on the portrait or content install onTouchListener on the popup. The reserve
            // button starts the reservation for the decrypted copy.
            if (resId == R.id.img_map_portrait || resId == R.id.lay_map_content) {
            	mPopView.setOnTouchListener(onTouchListener);
            } else if (resId == R.id.layout_bottom) {
                doReserve(null);// 对所有人预约
            } else if (resId == R.id.layout_reserve) {
                doReserve(ep);// 对当前用户预约
            }

		}
	};
	
	/**
	 * Returning true consumes every touch on the view it is attached to.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

    

	/**
	 * Per-marker record built by searchPostByLocation. params is filled in by updateMarkers and
	 * read by the marker click handler to re-add the view and anchor the popup.
	 */
	private static class SLOverlayInfo {
		public double latitude;
		public double longitude;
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
	 * Keeps OverlayItems in mGeoList parallel to mContents, so index i in both refers to the same
	 * record. It paints label bubbles itself and moves mPopView on item taps.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		// 用MapView构造ItemizedOverlay
		public OverItemT(Drawable drawable, Context context, MapView mapview) {
            super(drawable, mapview);
			mContext = context;
			try {
				retry = 0;// 清零
				// Decodes the pin bitmap drawn under each label; if decoding fails, defaultBitmap
				// stays null and updateOverlay refuses to load items.
				InputStream is = openInputStream(R.drawable.sl_ic_point_down);
				if (is != null) {
					defaultBitmap = BitmapFactory.decodeStream(is);
				}
				closeInputStream(is);
			} catch (Exception e) {
			}
			
			// Height of a label bubble, which both draw and onTap use to place things above the
			// point.
			markerHeight = SLUtil.convertDpToPx(20);
		}

		/**
		 * Shared by openInputStream and fillData, and reset by closeInputStream and updateOverlay,
		 * so each operation starts with its own retry budget.
		 */
		private int retry = 0;

		// 打开失败时最多重试两次
		private InputStream openInputStream(int resourceId) {
			InputStream is = null;
			Resources res = mContext.getResources();
			try {
				is = res.openRawResource(resourceId);
			} catch (Exception e) {
                SLLog.d(TAG, e.getMessage());
				retry++;
				if (retry <= 2) {
					is = openInputStream(resourceId);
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

		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private List<SLOverlayInfo> mContents = new ArrayList<SLOverlayInfo>();
		private Context mContext;
		private Bitmap defaultBitmap;
		private int markerHeight;

		/**
		 * Synchronized so that two updates cannot rebuild the item lists at the same time.
		 * Selection goes back to the first item and any visible popup is hidden before refilling.
		 */
		public synchronized void updateOverlay(ArrayList<SLOverlayInfo> list) {

            SLLog.d(TAG, "updateOverlay:" +list.size());
			if (null == defaultBitmap) {
				SLUtil.showToast("内存不足，地标加载失败");
				return;
			}
			mCurrentTapIndex = 0; //默认选中第一个
			if(isPopViewVisible){
				mPopView.setVisibility(View.GONE);
				isPopViewVisible = false;
			}
			
			retry = 0;// 清零
			fillData(list);
		}

		@SuppressWarnings("unchecked")
		private void fillData(ArrayList<SLOverlayInfo> list) {
			// An empty or null list clears mGeoList, so size() drops to 0 and nothing is drawn.
			if (list == null || list.size() == 0) { // 处理0条
				mGeoList = new ArrayList<OverlayItem>();
				mMapView.invalidate();
				mMapView.refresh();
				mMapView.invalidate();
			} else {
				try {
					mGeoList = new ArrayList<OverlayItem>();
					mMapView.refresh();
					// Works on a shallow copy, so later changes to the caller's list do not shift
					// mContents against mGeoList. Each item's snippet is its latitude as a string.
					mContents = (ArrayList<SLOverlayInfo>) list.clone();
                    for (SLOverlayInfo info:mContents){
						GeoPoint geopoint = new GeoPoint(
								(int) (info.latitude * 1E6),
								(int) (info.longitude * 1E6));
						OverlayItem item = new OverlayItem(geopoint, info.title,
								String.valueOf(info.latitude));
						mGeoList.add(item);
					}
					mMapView.invalidate();
					mMapView.refresh();
					mMapView.invalidate();
				} catch (ConcurrentModificationException e) {
					// 最多重试两次
					SLLog.d(TAG, e.getMessage());
					// On concurrent modification it rebuilds again, at most twice, using the
					// shared retry counter; other exceptions are only logged.
					retry++;
					if (retry <= 2) {
						fillData(list);
					}
				} catch (Exception e) {
					SLLog.d(TAG, e.getMessage());
				}
			}
		}

        public void refresh(){
            mMapView.refresh();
        }

		/**
		 * Unselected items are drawn in reverse index order first, and the selected one is drawn
		 * last so it sits on top. Bubble width is text width plus 4 dp on each side. For example,
		 * 60 px of text with an 8 px pad gives a bubble from p.x-38 to p.x+38, spanning from
		 * markerHeight above the point down to it.
		 */
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			 Projection projection = mapView.getProjection();
	            Paint paint1 = new Paint();
	            paint1.setColor(Color.WHITE);
	            paint1.setTypeface(Typeface.SANS_SERIF);//SERIF
	            int A = defaultBitmap.getHeight()*2/3;
	            paint1.setTextSize(SLUtil.convertDpToPx(13));
	            float[] corners = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };

	            int paddingH = SLUtil.convertDpToPx(4);
	            
	            // 先画未选中的地标
	            for (int i = size() - 1; i >= 0; i--) {
	                OverlayItem x = getItem(i);
	                if (x != null) {
	                	String title = x.getTitle();
                   	 	
	                    GeoPoint point = x.getPoint();
	                    Point p = projection.toPixels(point, null);
	                    if (mCurrentTapIndex != i) {
	                        int len = (int) (paint1.measureText(title) + 2 * paddingH);
	                        Resources res = getResources();//得到资源 
	              
	                        Drawable roundRect = res.getDrawable(R.drawable.sl_bg_up);
                             
                                roundRect.setBounds(p.x - len / 2
                                                , p.y - markerHeight
                                                , p.x + len / 2
                                                , p.y
                                );
	                        roundRect.draw(canvas);
							// The pin bitmap's top-left corner is at (p.x - pad, p.y), so it hangs
							// below the point under the bubble. The text baseline is a third of
							// markerHeight above the point.
							canvas.drawBitmap(defaultBitmap, p.x- paddingH, p.y, null);
	                        canvas.drawText(title, p.x - len / 2 + paddingH, p.y- markerHeight /3, paint1);
	                    }
	                }
	            }
	            // 最后画选中的地标，使其位于最上层
	            if (mCurrentTapIndex < size()&& mCurrentTapIndex >= 0) {
	                OverlayItem x = getItem(mCurrentTapIndex);
	                if (x != null) {
	                    String title = x.getTitle();
	                    int len = (int) (paint1.measureText(title) + paddingH*2);

	                    GeoPoint point = x.getPoint();
	                    Point p = projection.toPixels(point, null);

	                    if(isPopViewVisible){
	                    	Resources res = getResources();//得到资源 
		                    Drawable roundRect = res.getDrawable(R.drawable.sl_bg_up_selected);
                             
                                 roundRect.setBounds(p.x - len/2
                                                     , p.y - markerHeight
                                                     , p.x + len/2
                                                     , p.y
                                 );
		                    roundRect.draw(canvas);
	                    }else{
	                    	Resources res = getResources();//得到资源 
		                    Drawable roundRect = res.getDrawable(R.drawable.sl_bg_up_selected);

                                 roundRect.setBounds(p.x - len/2
                                                     , p.y - markerHeight
                                                     , p.x + len/2
                                                     , p.y
                                 );
		                    roundRect.draw(canvas);
	                    }
	                    
	                    canvas.drawBitmap(defaultBitmap, p.x- paddingH, p.y, null);
	                    canvas.drawText(title, p.x + -len / 2 + paddingH, p.y- markerHeight/3, paint1);
	                }
	            }
		}

		@Override
		protected OverlayItem createItem(int i) {
			// size() and createItem both read mGeoList, so the overlay's item count and the items
			// it fetches stay consistent.
			if(mGeoList != null){
				return mGeoList.get(i);
			}else{
				return null;
			}
			
		}

		@Override
		public int size() {
			if(mGeoList != null){
				return mGeoList.size();
			}else{
				return 0;
			}

		}

		// 处理item点击事件
		@Override
		protected boolean onTap(int i) {

			// 1.更新Pop内容
			mCurrentGeo = mGeoList.get(i).getPoint();
			// Anchors the popup markerHeight + 2 dp above the item, for example 44 px at density
			// 2. updateViewLayout needs mPopView to already be a child of mMapView.
			MapView.LayoutParams mapParam = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					mCurrentGeo, MapView.LayoutParams.BOTTOM_CENTER);
			mapParam.y -= markerHeight+SLUtil.convertDpToPx(2);
			mMapView.updateViewLayout(mPopView, mapParam);// 对mapview进行修改

			// Relies on mContents matching mGeoList index for index, as fillData builds them.
			SLEmployee employee = mContents.get(i).employee;
			updatePopView(employee);
			mPopView.setVisibility(View.VISIBLE);

			// Records the selection used by draw's top layer and the point onResume re-centres on,
			// then redraws.
			mCurrentTapIndex = i;
			mMapView.getController().animateTo(mCurrentGeo);
			isPopViewVisible = true;

			mMapView.refresh();

			return true;
		}

		// 处理Mapview点击事件，隐藏浮层
		@Override
		public boolean onTap(GeoPoint geopoint, MapView mapview) {
			// Hides the popup, returns the highlight to the first item and redraws; the return
			// value comes from the base class.
			mPopView.setVisibility(View.GONE);
			mCurrentTapIndex = 0;
			isPopViewVisible = false;

			mMapView.refresh();

			return super.onTap(geopoint, mapview);
		}
	}
}
