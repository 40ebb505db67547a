/*
 * Shows one category's paged employee list with a district or street filter, a price prompt, a
 * closable banner ad and links to publish and map screens. onResume first draws any cached list
 * and then always calls fetchData(true); fetchData builds a JSON filter from mStreetInfor,
 * mDistrictInfor or the device location and sends the search request. onListComplete parses the
 * response and hands it to postUpdate, and updateView redraws the list, prompt and ad from
 * mSLData. Choosing an area in the two-column dialog sets the street and district fields, then
 * refetches and retitles. mBackListener routes every action bar tap into onBackClick by view id.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLEmployeeTwoColumnDialog;
import com.oblalor.android.jujiabibei.activities.SLFragmentActivity;
import com.oblalor.android.jujiabibei.adapter.SLEmployeeBaojieAdapter;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.datamodel.SLDistrict;
import com.oblalor.android.jujiabibei.datamodel.SLStreet;
import com.oblalor.android.jujiabibei.listener.SLAdapterOperationListener;
import com.oblalor.android.jujiabibei.listener.SLSelectCityListener;
import com.oblalor.android.jujiabibei.location.SLLocManager;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.model.SLAdItem;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLListBean;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.ui.GJCustomListView;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.jujiabibei.utils.SLDES;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;

public class SLEmployeesBaoJieFragment extends SLEmployeesBaseFragment {
    public static final String TAG = "SLEmployeesFragment";
    ImageView img_ad;
    ImageView img_ad_close;
    View lay_ads;
    View lay_prompt;
    private SLEmployeeTwoColumnDialog mAreaDialog;
    SLDistrict mDistrictInfor;
    View mPublish;
    SLStreet mStreetInfor;
    protected DisplayImageOptions options;

    TextView txt_tip_content;
    TextView txt_tip_title;
    /**
     * Adapter callbacks for a list row: the position action opens the map for that single
     * employee, the dial action goes through doDial, and a row click opens the detail screen.
     */
    SLAdapterOperationListener mOperationListener = new SLAdapterOperationListener() {
        @Override
        public void onAction(int pos) {
            SLEmployee employee = (SLEmployee) mAdapter.getItem(pos);
            Bundle bundle = new Bundle();
            bundle.putSerializable("employee", employee);
            bundle.putSerializable("sub_category", mSubCategory);
            startMap(bundle);
            SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_list_Position");
        }

        @Override
        public void onDial(int pos, Object data) {
            SLEmployee employee = (SLEmployee) data;
            doDial(employee);
        }

        @Override
        public void onClick(String what, Object data) {
            SLEmployee employee = (SLEmployee) data;
            itemClick(employee);
        }
    };
    /**
     * One listener shared by the publish button, the price prompt text and the two ad views;
     * onClickMethod tells them apart by view id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickMethod(v);
        }

        private void onClickMethod(View v) {
            int id = v.getId();
            if (id == R.id.btn_publish || id == R.id.layout_reserve) {
                publish(null);
            } else if (id == R.id.txt_tip_content) {
                // The tag is set in updateView to the current SLListBean, or cleared to null when
                // there is no category data, so a null tag makes this tap do nothing.
                SLListBean bean = (SLListBean) v.getTag();
                if (bean != null && !TextUtils.isEmpty(bean.priceUrl)) {
                    SLNavigation.startAdItemWeb(bean.priceUrl,
                            "价目表",
                            getActivity());
                }
            } else if (id == R.id.img_ad_close) {
                lay_ads.setVisibility(View.GONE);
                // updateView only shows the ad while mShowAd is 0, so setting it to 1 keeps the
                // banner hidden on later redraws of this fragment.
                mShowAd = 1;
            } else if (id == R.id.img_ad) {
                SLListBean bean = (SLListBean) mSLData.mVerCategoryData;
                if (bean.slAdItem != null) {
                    SLAdItem item = bean.slAdItem;
                    if (item != null) {
                        // Ad type 1 opens item.url in a web page, 2 reopens this list for the ad's
                        // second category, and 3 opens the publish screen chosen by that
                        // category's id; any other type does nothing.
                        int type = item.type;
                        if (type == 1) {// URL地址
                            if (!TextUtils.isEmpty(item.url)) {
                                SLNavigation.startAdItemWeb(item.url, item.navTitle,
                                        getActivity());
                                SLUtil.addUmengEventForGanji(GJApplication
                                        .getContext(), "C_banner_1");
                            } else {
                                SLUtil.showToast("出错了.");
                            }
                        } else if (type == 2) {// 列表项
                            SLCategory curSubCate = SLUtil.findCategoryBySecondId(item.secondCategoryId, null);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("sub_category", curSubCate);
                            SLNavigation.startActivity(getActivity(), bundle, SLEmployeesBaoJieFragment.class.getName());
                        } else if (type == 3) {// 发布信息
                            SLCategory curSubCate = SLUtil.findCategoryBySecondId(item.secondCategoryId, null);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("sub_category", curSubCate);
                            // Only the ids "61", "51", "2" and "23" have a publish screen; any
                            // other id starts nothing.
                            if ("61".equals(curSubCate.id)) {
                                SLNavigation.startActivity(getActivity(), bundle, SLPublishBanjiaFragment.class.getName());
                            } else if ("51".equals(curSubCate.id)) {
                                SLNavigation.startActivity(getActivity(), bundle, SLPublishWeixiuFragment.class.getName());
                            } else if ("2".equals(curSubCate.id)) {
                                SLNavigation.startActivity(getActivity(), bundle, SLPublishBaojieFragment.class.getName());
                            } else if ("23".equals(curSubCate.id)) {
                                SLNavigation.startActivity(getActivity(), bundle, SLPublishDaijiaFragment.class.getName());
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * The area dialog reports the chosen street and passes its district as obj. Both fields are
     * stored before fetchData because buildQueryFilter and updateTitle read them.
     */
    SLSelectCityListener mSelectCityListener = new SLSelectCityListener() {
        @Override
        public void onClick(SLStreet streetInfor, double lat, double lng, Object obj) {
            SLLog.d(TAG, "streetInfor:" + streetInfor + " lat:" + lat + " lng:" + lng + " obj:" + obj);
            mStreetInfor = streetInfor;
            mDistrictInfor = (SLDistrict) obj;
            fetchData(true);
            updateTitle();
        }
    };

    /**
     * Routes by category.linkType: 1 reopens this list, 2 opens vertical content, 3 opens
     * category.linkUrl in a web page, 4 picks a publish screen by category id as in the ad
     * handler, and any other value opens the generic employee list.
     */
    private void startFragment(SLCategory category, Bundle bundle) {
        int type = category.linkType;
        SLLog.d(TAG, "linkType:" + type + " subCategory:" + category);
        switch (type) {
            case 1:
                SLNavigation.startActivity(getActivity(), bundle, SLEmployeesBaoJieFragment.class.getName());
                break;
            case 2:
                SLNavigation.startVerContent(getActivity(), bundle);
                break;
            case 3:// 内WEB
                String url = category.linkUrl;
                String title = category.title;
                SLLog.d(TAG, "url:" + url + " title:" + title);
                SLNavigation.startAdItemWeb(url, title, getActivity());
                break;

            case 4:// 发布页面
                if ("61".equals(category.id)) {
                    SLNavigation.startActivity(getActivity(), bundle, SLPublishBanjiaFragment.class.getName());
                } else if ("51".equals(category.id)) {
                    SLNavigation.startActivity(getActivity(), bundle, SLPublishWeixiuFragment.class.getName());
                } else if ("2".equals(category.id)) {
                    SLNavigation.startActivity(getActivity(), bundle, SLPublishBaojieFragment.class.getName());
                } else if ("23".equals(category.id)) {
                    SLNavigation.startActivity(getActivity(), bundle, SLPublishDaijiaFragment.class.getName());
                }
                break;

            default:
                SLNavigation.startEmployeeList(getActivity(), bundle);
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Banner images are cached in memory and on disk and decoded as RGB_565, which takes two
        // bytes per pixel instead of four.
        @SuppressWarnings("deprecation")
        DisplayImageOptions.Builder options_builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        options = options_builder.build();
    }

    /**
     * Dialing does not place a call here: it opens the publish screen with the employee attached,
     * the same way the publish button does without one.
     */
    @Override
    public void doDial(SLEmployee employee) {
        publish(employee);
    }

    @Override
    public void updateTitle() {
        // The subtitle defaults to "全部", becomes "附近" when a location is known and lies in the
        // current city, and is then overridden by the chosen street or district.
        String districtName = "全部";
        SLDataCore core = SLDataCore.getInstance();
        Cityinfor cityInfor = GJDataHelper.getCurrentCityInfo(getActivity());
        SLLocationInfo location = core.getLocationInfo();
        if (location != null && cityInfor.cityId.equals(String.valueOf(location.cityScriptIndex))) {
            districtName = "附近";
        }
        if (mStreetInfor != null) {
            // Street id "-1001" shows its parent district's name, "-1002" with displayOrder 0
            // keeps the default, and any other street shows its own name.
            if (mStreetInfor.streetId.equals("-1001")) {
                SLDistrict districtInfor = mStreetInfor.districtInfo;
                if (districtInfor != null) {
                    districtName = districtInfor.districtName;
                }
            } else if (mStreetInfor.streetId.equals("-1002")
                    && mStreetInfor.displayOrder == 0) {
                // keep the default title
            } else {
                districtName = mStreetInfor.streetName;
            }
        } else if (mDistrictInfor != null) {
            districtName = mDistrictInfor.districtName;
        }
        SLLog.d(TAG, "title:" + districtName);
        // Categories with isBizArea 0 get no area dropdown and no subtitle; the district name is
        // worked out but not shown.
        if (mSubCategory.isBizArea == 0) {
            mSlActionBar.setDropdown(false);
        } else {
            mSlActionBar.setDropdown(true);
            mSlActionBar.setSubTitle("-" + districtName, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SLLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.sl_employee_list_baojie, container, false);
        initContainer(view);
        mPullToRefreshList = (PullToRefreshListView) view
                .findViewById(R.id.pull_list);
        mPullToRefreshList.setShowIndicator(false);
        mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();
        mPublish = view.findViewById(R.id.layout_reserve);
        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        mSlActionBar.setBackImage(0, mBackListener);
        // The map icon uses the same listener as back. onBackClick tells them apart by view id,
        // and the icon stays hidden until updateView has a non-empty list.
        mSlActionBar.setConfirmImage(R.drawable.sl_ic_map_normal, mBackListener);
        mSlActionBar.setTitle(R.string.sl_employee_title);
        mSlActionBar.getTxtTitle().setTextColor(getResources().getColor(R.color.sl_action_bar_title_color));
        mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
        mSlActionBar.setDropdown(true);
        mSlActionBar.setDropdown(mBackListener);
        mNoDataTxt.setText(R.string.sl_empty_data_employee_list);
        lay_prompt = view.findViewById(R.id.lay_prompt);
        txt_tip_title = (TextView) view.findViewById(R.id.txt_tip_title);
        txt_tip_content = (TextView) view.findViewById(R.id.txt_tip_content);
        lay_ads = view.findViewById(R.id.lay_ads);
        img_ad = (ImageView) view.findViewById(R.id.img_ad);
        img_ad_close = (ImageView) view.findViewById(R.id.img_ad_close);

        img_ad.setOnClickListener(mClickListener);
        img_ad_close.setOnClickListener(mClickListener);

        // The guide overlay is shown once. The stored flag defaults to -1, is set to 1 on the
        // first visit, and any later value of 1 or more hides the guide.
        SharedPreferences preferences = GJApplication.getContext()
                .getSharedPreferences("sl_employee_list", Context.MODE_PRIVATE);
        int prompt = preferences.getInt("sl_key_employee_list_guide", -1);
        if (prompt < 1) {
            preferences.edit()
                    .putInt("sl_key_employee_list_guide", 1)
                    .commit();
            showGuide();
        } else {
            hideGuide();
        }
        return view;
    }

    private void showGuide() {
        // The cast fails if the host activity is not an SLFragmentActivity. The exception is
        // caught, so the guide is simply not shown.
        try {
            ((SLFragmentActivity) getActivity()).showOrHideGuide(true, R.drawable.sl_employee_guide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideGuide() {
        try {
            ((SLFragmentActivity) getActivity()).showOrHideGuide(false, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * employee may be null, as from the publish button; only a non-null employee is put in the
     * bundle, and the current category is always passed.
     */
    public void publish(SLEmployee employee) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("sub_category", mSubCategory);
        if (employee != null) {
            bundle.putSerializable("employee", employee);
        }

        SLNavigation.startActivity(getActivity(), bundle, SLPublishBaojieFragment.class.getName());
        SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_list_Release");

    }

    @Override
    protected void onBackClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_left) {
            getActivity().finish();
        } else if (id == R.id.btn_title_right) {
            // The map opens only when at least one employee is loaded, and the whole SLData is
            // passed so the map can plot the list.
            if (mSLData != null && mSLData.mDataList != null && mSLData.mDataList.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("employee_data", mSLData);
                bundle.putSerializable("sub_category", mSubCategory);
                startMap(bundle);
                SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_list_maps");
            }
        } else if (v.getId() == R.id.title_right_drawable || v.getId() == R.id.lay_center_text_container) {// 显示对话框
            selectCity(mSlActionBar);
        } else if (id == R.id.txt_title_right) {
            // Refresh empties the adapter first so the old rows disappear during the reload. The
            // isLoading guard matters because fetchData would return early while loading and leave
            // the list empty.
            if (!isLoading) {
                SLEmployeeBaojieAdapter mAdapter = (SLEmployeeBaojieAdapter) this.mAdapter;// 先把原来数据清空，重抓
                mAdapter.setDatas(new ArrayList<SLEmployee>());
                mAdapter.notifyDataSetChanged();
                fetchData(true);
            }
        }
    }

    public void startMap(Bundle bundle) {
        SLNavigation.startVerMap(getActivity(), bundle);
    }

    @Override
    protected int getLoadCount() {
        // The loaded count is the adapter's row count, not the size of mSLData.
        return mAdapter.getCount();
    }

    @Override
    public void fetchData(boolean refresh) {
        SLLog.d(TAG, "fetchData:" + refresh + " mcurr:" + mCurr + " isLoading:" + isLoading);
        // Only one request runs at a time; a call made while isLoading is true is dropped rather
        // than queued.
        if (isLoading) {
            SLLog.i(TAG, "isloading.");
            return;
        }
        // Refresh restarts at page 0 and a load-more asks for mCurr + 1. For example, after page 2
        // has loaded, a scroll-triggered fetch requests page 3.
        if (refresh) {
            if (mPullToRefreshList != null) {
                mPullToRefreshList.setRefreshing();
            }
            mTargetCurr = 0;
        } else {
            mTargetCurr = mCurr + 1;
        }
        SLLog.i(TAG, "fetchData:" + refresh + " mTargetCurr:" + mTargetCurr + " isLoading:" + isLoading);

        // A refresh is always sent, but a next page only when hasNextPage allows it; otherwise the
        // pull indicator is closed so it does not keep spinning.
        if (refresh || hasNextPage()) {
            isLoading = true;
            String queryFilter = buildQueryFilter();
            // Requests pages of 20 for the current city and the sub-category, filtered by the JSON
            // from buildQueryFilter and by the list type's string value.
            SLServiceClient.getInstance().issueSearchEmployees(GJApplication.getContext(), downloadListener,
                    GJDataHelper.getCurrentCityInfo(getActivity()).cityId,
                    mSubCategory.id,
                    mTargetCurr,
                    20,
                    queryFilter, "1", mListType.getStringValue(),
                    "1");
        } else {
            SLLog.d(TAG, "don't has next page.");
            if (mPullToRefreshList != null) {
                mPullToRefreshList.onRefreshComplete();
            }
        }
    }

    /**
     * With neither a street nor a district chosen, the filter is the device position when it lies
     * in the current city. Otherwise the street filter is used.
     */
    private String buildQueryFilter() {
        String queryFilter = "";
        if (mStreetInfor == null && mDistrictInfor == null) {// 全部或附近
            SLDataCore core = SLDataCore.getInstance();
            Cityinfor cityInfor = GJDataHelper.getCurrentCityInfo(getActivity());
            SLLocationInfo location = core.getLocationInfo();
            if (mDistrictInfor != null) {// 全部区域
                SLLog.d(TAG, "全部区域." + location);
                if (location != null) {
                    String latLng = location.getLatitude() + ","
                            + location.getLongitude();
                    queryFilter = buildLatLng("-2", "-2", latLng);
                }
            } else {
                // If there is no location in the current city, the filter stays "" for this
                // request. A location request is started only when no GPS fix has been recorded
                // yet, meaning the timestamp is 0 or less.
                long timestamp = core.getGpsTimestamp();
                SLLog.d(TAG, "timestampe:" + timestamp + " cityinfo:" + cityInfor + " location:" + location);
                if (location != null
                        && cityInfor.cityId.equals(String.valueOf(location.cityScriptIndex))) {
                    queryFilter = buildLatLng(location);
                } else {
                    if (timestamp <= 0) {
                        try {
                            SLLocManager manager = SLLocManager.getInstance();
                            manager.requestLocation(mLocationListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {// 根据街道查询
            queryFilter = buildStreetFilter();
        }
        return queryFilter;
    }

    /**
     * Sends only a latlng condition. For example, latitude 39.9 and longitude 116.4 give
     * [{"name":"latlng","operator":"=","value":"39.9,116.4"}].
     */
    private String buildLatLng(SLLocationInfo location) {
        String latlng = location.getLatitude() + ","
                + location.getLongitude();
        String queryFilter = buildLatLng(null, null, latlng);
        SLLog.d(TAG, "buildLatLng:" + queryFilter);
        return queryFilter;
    }

    /**
     * Street "-1001" sends streetId "-2" and takes its district from the street; "-1002" sends no
     * streetId but the device position; any other street sends its own id.
     */
    private String buildStreetFilter() {
        String districtId = "";
        String streetId = "";
        String latlng = "";
        SLDistrict districtInfo = mDistrictInfor;
        if (mStreetInfor != null) {
            if (mStreetInfor.streetId.equals("-1001")) {
                streetId = "-2";
                districtInfo = mStreetInfor.districtInfo;
            } else if (!mStreetInfor.streetId.equals("-1002")) {
                streetId = mStreetInfor.streetId;
            }
        }
        // The "-1001" test reads districtInfo, which is the street's district when the street is
        // "-1001", but the id that is sent comes from mDistrictInfor. A districtId is added only
        // when mDistrictInfor is set.
        if (mDistrictInfor != null) {
            if (districtInfo.districtId.equals("-1001")) {
                districtId = "-2";
            } else {
                districtId = mDistrictInfor.districtId;
            }
        }
        // For street "-1002", a positive displayOrder is appended as a third value. For example,
        // with a location in the current city and displayOrder 3, the value is "lat,lng,3". A
        // location outside the city sends no latlng.
        if (mStreetInfor != null && mStreetInfor.streetId.equals("-1002")) {
            SLDataCore core = SLDataCore.getInstance();
            Cityinfor cityInfor = GJDataHelper.getCurrentCityInfo(getActivity());
            SLLocationInfo location = core.getLocationInfo();
            if (location != null && cityInfor.cityId.equals(String.valueOf(location.cityScriptIndex))) {
                String latLng = location.getLatitude() + ","
                        + location.getLongitude();
                latlng = latLng;
                if (mStreetInfor.displayOrder > 0) {
                    latlng = latlng + "," + mStreetInfor.displayOrder;
                }
            }
        }
        String queryFilter = buildLatLng(districtId, streetId, latlng);
        SLLog.d(TAG, "buildStreetFilter:" + queryFilter);
        return queryFilter;
    }

    /**
     * Builds a JSON array with one equality condition for each non-empty argument, in the order
     * district, street, latlng. For example, ("5", "-2", "") gives
     * [{"name":"districtId","operator":"=","value":"5"},{"name":"streetId","operator":"=","value":"-2"}],
     * and three empty or null arguments give "[]".
     */
    private String buildLatLng(String distictId, String streetId, String latlng) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (!TextUtils.isEmpty(distictId)) {
            sb.append('{');
            sb.append("\"name\":\"districtId\",");
            sb.append("\"operator\":\"=\",");
            sb.append("\"value\":\"" + distictId + "\"");
            sb.append('}');
        }
        if (!TextUtils.isEmpty(streetId)) {
            // Each object ends with '}', so a comma goes in only when an object is already
            // present. Length 1 means only "[" has been written.
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) != ',') {
                sb.append(",");
            }
            sb.append('{');
            sb.append("\"name\":\"streetId\",");
            sb.append("\"operator\":\"=\",");
            sb.append("\"value\":\"" + streetId + "\"");
            sb.append('}');
        }
        if (!TextUtils.isEmpty(latlng)) {
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) != ',') {
                sb.append(",");
            }
            sb.append('{');
            sb.append("\"name\":\"latlng\",");
            sb.append("\"operator\":\"=\",");
            sb.append("\"value\":\"" + latlng + "\"");
            sb.append('}');
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SLLog.d(TAG, "onActivityCreated");
        // The adapter is created here rather than in onCreateView because it needs the attached
        // activity, and its row callbacks go to mOperationListener.
        mAdapter = new SLEmployeeBaojieAdapter(getActivity(), mListType);
        ((SLEmployeeBaojieAdapter) mAdapter).setOperationListener(mOperationListener);
        mListView.setAdapter(mAdapter);
        mPublish.setOnClickListener(mClickListener);
        updateTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        SLLog.d(TAG, "onResume");
        // Without a sub-category the screen cannot build a request, so it shows an error and
        // closes.
        if (mSubCategory != null) {
            mSlActionBar.setTitle(mSubCategory.title);
            if (mSLData != null && mSLData.mDataList != null) {
                updateView();
            } else {
                try {
                    Cityinfor cityinfo = GJDataHelper.getCurrentCityInfo(getActivity());
                    // The cache key is "cityId-subCategoryId-listType". saveData uses the same
                    // key, so only the unfiltered list is ever restored here.
                    StringBuilder keyBuilder = new StringBuilder();
                    keyBuilder.append(cityinfo.cityId);
                    keyBuilder.append("-");
                    keyBuilder.append(mSubCategory.id);
                    keyBuilder.append("-");
                    keyBuilder.append(mListType.getStringValue());
                    mSLData = (SLData<SLEmployee>) SLDataCore.getListCacheData(keyBuilder.toString());
                    if (mSLData != null && mSLData.mDataList != null) {
                        updateView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block refreshes on every path, even after a cache hit or an
                    // exception, so cached rows are shown at once and then replaced by fresh data.
                    fetchData(true);
                }
            }
        } else {
            SLUtil.showToast("系统错误,无法取得分类信息.");
            getActivity().finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // A visible area dialog takes the back press and is dismissed; otherwise the base class
        // handles it.
        if ((mAreaDialog != null) && (mAreaDialog.isShowing())) {
            SLLog.d(TAG, "onBackPressed:" + mAreaDialog.isShowing());
            mAreaDialog.dismiss();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // When a child screen started with request code 258 returns RESULT_OK, this screen's
        // activity finishes too.
        if (resultCode == Activity.RESULT_OK && requestCode == 258) {
            getActivity().finish();
        }
    }

    @Override
    public void itemClick(SLEmployee employee) {
        if (employee != null) {
            // The detail screen gets a clone whose phonenumber is decrypted. The list item passed
            // in keeps its own value, and if decryption throws, the copy keeps the value the clone
            // gave it.
            SLEmployee copy = SLEmployee.cloneSLEmployee(employee);
            try {
                copy.phonenumber = SLDES.decrypt(employee.phonenumber, SLDES.desSecretKey);
            } catch (Exception e) {
                SLLog.e(TAG, e);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("employee", copy);
            bundle.putSerializable("list_type", mListType);
            bundle.putSerializable("sub_category", mSubCategory);
            SLNavigation.startEmployeeDetail(getActivity(), bundle);
            SLUtil.addUmengEventForGanji(GJApplication.getContext(),
                    "C_list_Details");
        }
    }

    @Override
    public void onListComplete(RequestEntry requestEntry) {
        super.onListComplete(requestEntry);
        // A null entry shows a failure on the load-more text only. The request itself is handled
        // in the else branch.
        if (requestEntry == null) {
            if (mMoreTxt != null) {
                mMoreTxt.setText("加载失败.");
            }
        } else {
            InputStream stream = (InputStream) requestEntry.userData;
            SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
            if (stream != null && requestEntry.statusCode == 0) {
                try {
                    // The whole body is read once for logging, then reset so the parser starts
                    // from the beginning. If the stream cannot reset, the exception is caught and
                    // reported as a connection failure.
                    SLLog.longLog(TAG, SLStreamUtil.getStringFromInputStream(stream));
                    stream.reset();
                    SLData<SLEmployee> slData = SLJsonParser.parseEmployees(stream);
                    SLLog.d(TAG, "slData:" + slData);

                    postUpdate(slData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures show the empty-state message when nothing has been loaded yet, and
                    // only a toast when rows are already on screen, so existing data stays
                    // visible.
                    if (mSLData == null || mSLData.mDataList == null) {
                        showNoDataContainer("连接失败.");
                    } else {
                        SLUtil.showToast("连接失败.");
                    }
                }
            } else if (requestEntry.statusCode == -2
                    || requestEntry.statusCode == -3) {
                SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                if (mSLData != null && mSLData.mDataList != null) {
                    SLUtil.showToast("连接失败.");
                } else {
                    showNoDataContainer("连接失败.");
                }
            } else {
                SLLog.d(TAG, "requestEntry.else");
                if (mSLData != null && mSLData.mDataList != null) {
                    SLUtil.showToast("连接失败.");
                } else {
                    showNoDataContainer("连接失败.");
                }
            }
        }
    }

    @Override
    protected void saveData(SLData<SLEmployee> slData) {
        try {
            // Only the unfiltered list is cached, so an area-filtered result never replaces the
            // default list that onResume restores.
            if (mStreetInfor == null && mDistrictInfor == null) {
                Cityinfor cityinfo = GJDataHelper.getCurrentCityInfo(getActivity());
                StringBuilder keyBuilder = new StringBuilder();
                keyBuilder.append(cityinfo.cityId);
                keyBuilder.append("-");
                keyBuilder.append(mSubCategory.id);
                keyBuilder.append("-");
                keyBuilder.append(mListType.getStringValue());
                SLDataCore.saveListCacheData(slData, keyBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateData(boolean isFetchIfEmpty) {
        // Any existing mSLData, even with an empty list, counts as data here. A fetch is made only
        // when there is none and the caller asks for it.
        boolean hasData = false;
        if (mSLData != null && mSLData.mDataList != null) {
            updateView();
            hasData = true;
        }

        if (!hasData && isFetchIfEmpty) {
            fetchData(true);
        }
    }

    @Override
    protected void updateView() {
        // A non-empty list replaces the adapter data and shows the map icon. An empty result shows
        // the no-data view only if the adapter has no rows either, so previously loaded rows stay.
        if (mSLData != null && mSLData.mDataList != null
                && mSLData.mDataList.size() > 0) {
            showDataContainer();
            mListView.setVisibility(View.VISIBLE);
            SLEmployeeBaojieAdapter mAdapter = (SLEmployeeBaojieAdapter) this.mAdapter;
            mAdapter.setDatas(mSLData.mDataList);
            mAdapter.notifyDataSetChanged();
            mSlActionBar.getImgRightBtn().setVisibility(View.VISIBLE);
        } else if (mAdapter.getCount() < 1) {
            showNoDataContainer(null);
            mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
        }
        if (mSLData != null)
            SLLog.d(TAG, "mShowAd:" + mShowAd + "updateView,v:" + mSLData.mVerCategoryData);
        // The price prompt and ad come from the category data attached to the response. Without it
        // the prompt is hidden and its tag cleared, so a tap on it does nothing.
        if (mSLData != null && mSLData.mVerCategoryData != null) {
            SLListBean bean = (SLListBean) mSLData.mVerCategoryData;
            lay_prompt.setVisibility(View.VISIBLE);
            txt_tip_title.setText(bean.pricePrompt);
            txt_tip_content.setOnClickListener(mClickListener);
            txt_tip_content.setTag(bean);
            // The banner appears only if the ad has a non-empty image and has not been closed in
            // this fragment.
            if (bean.slAdItem != null && mShowAd == 0) {
                SLAdItem item = bean.slAdItem;
                if (!TextUtils.isEmpty(item.image)) {
                    lay_ads.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(item.image, img_ad, options);
                } else {
                    lay_ads.setVisibility(View.GONE);
                }
            } else {
                lay_ads.setVisibility(View.GONE);
            }
        } else {
            lay_prompt.setVisibility(View.GONE);
            txt_tip_content.setOnClickListener(null);
            txt_tip_content.setTag(null);
        }
    }

    /**
     * The dialog is created lazily on first use and reused. A second tap closes it, and the
     * listener is set again before each show.
     */
    private void selectCity(View v) {
        if (mAreaDialog == null) {
            mAreaDialog = new SLEmployeeTwoColumnDialog(getActivity());
        }
        SLLog.d(TAG, "selectCity:" + mAreaDialog.isShowing());
        if (mAreaDialog.isShowing()) {
            mAreaDialog.dismiss();
        } else {
            mAreaDialog.setSelectCityListener(mSelectCityListener);
            mAreaDialog.show(v);
        }
    }
}
