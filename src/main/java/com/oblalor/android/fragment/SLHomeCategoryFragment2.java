/*
 * Shows a home screen with an ad carousel above a vertical list of parent categories, each of
 * which can open into a grid of subcategory buttons. onActivityCreated loads category data from a
 * cache on a background thread. It issues a network request when there is no cached data, when the
 * stored timestamp is more than a day old, or when App.isUpdated is false. The network answer is
 * handled in onListComplete, which saves it and redraws. updateCategoryView builds the rows and
 * calls addAd to fill the pager. A Handler-driven runnable advances the pager every mSwitchTime
 * milliseconds; onResume starts it and onPause stops it.
 */
package com.oblalor.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andrew.apollo.utils.ApolloUtils;
import com.oblalor.android.App;
import com.oblalor.android.DataCore;
import com.oblalor.android.GJApplication;
import com.oblalor.android.activities.CityActivity;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.SLAdItem;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SLHomeCategoryFragment2 extends SLHomeBaseFragment {

    public static final String TAG = "SLCategoryFragment2";
    /**
     * One day in milliseconds. Cached categories count as fresh while the stored timestamp plus
     * SOME_DAY is not earlier than the current time.
     */
    private static final long SOME_DAY = 24 * 60 * 60 * 1000L;
    /**
     * Number of subcategory buttons per row, and the divisor used to compute each button's width.
     */
    private static final int COL = 3;
    /**
     * Delay between automatic ad page changes: 5000 ms.
     */
    private static long mSwitchTime = 5 * 1000;
    /**
     * Request code used when opening the city picker; onActivityResult matches it to refresh the
     * city subtitle.
     */
    public static final int REQUEST_CITY_CODE = 0x1001;

    LinearLayout mContainer;
    CirclePageIndicator mIndicator;
    LazyViewPager mViewPager;
    /**
     * Created lazily by addAd and reused on later redraws; it also serves as the indicator's
     * page-change listener.
     */
    AdPagerAdapter mPagerAdapter;

    /**
     * Displays the title of the ad on the currently selected page.
     */
    TextView mAdContent;

    /**
     * Parent category whose panel was last opened; it supplies the parent part of the event name
     * when a subcategory is clicked.
     */
    SLCategory mParentCategory;
    /**
     * Data behind the screen. mDataList holds the parent categories, and mData, when set, holds an
     * SLData whose mDataList is the list of ads.
     */
    SLData mSlData;

    /**
     * Bound to the looper of the thread that constructs the fragment. Carousel ticks, delayed
     * redraws and the delayed network request are all posted through it.
     */
    Handler mHandler = new Handler();

    /**
     * Callback for the categories request; every completed request is passed on to onListComplete.
     */
    RequestListener downloadListener = new RequestHandler() {

        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };

    // 轮播事件
    Runnable mImageSwitcherRunnable = new Runnable() {
        @Override
        public void run() {
            switcheImage();
        }
    };

    /**
     * Set once updateCategoryView has built the rows. It is cleared when new network data arrives,
     * so onResume knows to rebuild.
     */
    boolean isUpdateUI = false;
    /**
     * Prevents onResume from opening the first category more than once.
     */
    boolean hasSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel so no page changes are queued while the fragment is paused.
        stopSwitcher();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the category rows built by updateCategoryView, along with their click listeners.
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sl_home_category_new, container, false);
        DLog.d(TAG, "onCreateView");
        // initContainer must run before showDataContainer below, because that method toggles the
        // containers initContainer looks up.
        initContainer(view);
        mContainer = (LinearLayout) view.findViewById(R.id.container);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        mViewPager = (LazyViewPager) view.findViewById(R.id.viewpager);
        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        mSlActionBar.setDropdown(true);
        mSlActionBar.setDropdown(mBackListener);
        mSlActionBar.setBackground(R.drawable.bg_bar_title);
        mAdContent = (TextView) view.findViewById(R.id.txt_price_label);
        // The screen starts with the data container visible; onActivityCreated may switch to the
        // waiting view.
        showDataContainer();
        return view;
    }

    @Override
    protected void initContainer(View view) {
        mNoDataContainer = view.findViewById(R.id.nodata_container);
        mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
        mDataContainer = view.findViewById(R.id.lay_data_container);
        mNoDataTxt = (TextView) view.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView) view.findViewById(R.id.txt_loading);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mSLData is a separate field from mSlData. It is filled from the in-memory store under
        // "sl_categories", and onResume checks it before opening the first category.
        DLog.d(TAG, "onActivityCreated:" + (mSLData == null));
        if (mSLData == null) {
            mSLData = (SLData) SLDataCore.get("sl_categories");
        }
        // The stored "timestamp" defaults to 0 when absent, which always counts as stale.
        SharedPreferences sp = GJApplication.getContext().getSharedPreferences("pref_sl_file", Context.MODE_PRIVATE);
        final long timestamp = sp.getLong("timestamp", 0);
        DLog.d(TAG, "update category:" + timestamp);
        // Fast path: when mSlData already holds data, the timestamp is at most a day old and
        // App.isUpdated is set, the view is drawn at once. Example: a timestamp 10 h old gives 24
        // h − 10 h = 14 h ≥ 0, so the data is fresh; one 30 h old gives −6 h, so it is stale.
        if (mSlData != null && (timestamp - System.currentTimeMillis() + SOME_DAY) >= 0
                && App.isUpdated) {
            updateCategoryView();
            selectFirstCategory(0);
        } else {
            DLog.d(TAG, "load category.");
            // The waiting view is shown only when mSLData is null; otherwise the current container
            // stays visible while loading.
            if (mSLData == null) {
                showWaitingContainer(0);
            }
            // Loads the cached categories on a background thread; any exception there results in
            // null being passed to onPostExecute.
            ApolloUtils.execute(false, new AsyncTask<Void, Void, SLData>() {

                @Override
                protected SLData doInBackground(Void... params) {
                    SLData slData = null;
                    try {
                        slData = SLDataCore.getGJCategoriesFromCacheOrFile(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return slData;
                }

                @Override
                protected void onPostExecute(SLData slData) {
                    if (slData != null) {
                        mSlData = slData;
                        // Draws only if the fragment is resumed. Otherwise onResume draws later,
                        // because isUpdateUI is still false.
                        if (isResumed()) {
                            updateCategoryView();
                            selectFirstCategory(0);
                        }
                        // Even when cached data is shown, a stale timestamp or a cleared
                        // App.isUpdated schedules a network refresh 300 ms later. Its answer
                        // arrives in onListComplete.
                        if ((timestamp - System.currentTimeMillis() + SOME_DAY) < 0
                                || !App.isUpdated) {
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    SLServiceClient.getInstance()
                                            .issueGetCategories(GJApplication.getContext(),
                                                    downloadListener, null);
                                }
                            }, 300);
                        }
                    } else {
                        DLog.d(TAG, "no cache categories.");
                        // No cached data: updateData(true) finds mSlData null and issues the
                        // network request.
                        updateData(true);
                    }
                }
            }, (Void[]) null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored:" + savedInstanceState);
    }

    /**
     * Called from updateCategoryView only when mSlData.mData is set. The adapter is attached to
     * the pager and indicator every time. It is filled, moved to page 0 and the carousel started
     * only when the ad list has entries.
     */
    void addAd() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new AdPagerAdapter();
        }
        SLData recommendData = (SLData) mSlData.mData;
        mViewPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(mPagerAdapter);
        if (recommendData != null && recommendData.mDataList != null
                && recommendData.mDataList.size() > 0) {
            mPagerAdapter.setAdItemArrayList(recommendData.mDataList);
            mPagerAdapter.notifyDataSetChanged();
            // Calling onPageSelected directly puts the first ad's title into mAdContent without
            // waiting for a page change.
            mPagerAdapter.onPageSelected(0);
            startSwitcher();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows when data arrived while the fragment was not resumed.
        if (!isUpdateUI && mSlData != null && mSlData.mDataList != null) {
            updateCategoryView();
        }
        // Restarts the carousel that onPause stopped.
        startSwitcher();
        // This check uses mSLData, not mSlData, so the first category opens here only when the
        // "sl_categories" store held data.
        if (!hasSelected && mSLData != null && mSLData.mDataList != null
                && mSLData.mDataList.size() > 0) {
            hasSelected = true;
            selectFirstCategory(0);
        }
        Utils.addUmengEventForGanji(App.getApp_2(), "C_banner");
        // Passing true means a missing city opens the city picker immediately.
        updateCity(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        if (requestCode == REQUEST_CITY_CODE) {
            // After the picker returns, the subtitle is refreshed without forcing the picker
            // again, whatever the result code.
            updateCity(false);
        }
    }

    @Override
    protected void onBackClick(View v) {
        // Only the right drawable and the centre text of the action bar open the city picker;
        // other clicks are ignored.
        if (v.getId() == R.id.title_right_drawable || v.getId() == R.id.lay_center_text_container) {
            selectCity();
        }
    }

    private void selectCity() {
        Intent intent = new Intent(getActivity(), CityActivity.class);
        intent.putExtra("extra_open_anim_in", R.anim.activity_push_up_in);
        // Started through the parent fragment, so the result goes to the parent's
        // onActivityResult. This fragment's handler runs only if the parent passes the result on.
        getParentFragment().startActivityForResult(intent, REQUEST_CITY_CODE);
        Utils.addUmengEventForGanji(App.getApp_2(), "C_City");
    }

    private void updateCity(boolean isCheckCity) {
        String currCity = DataCore.getCurrentCityInfo(getActivity()).cityName;
        DLog.v(TAG, "updateCity" + currCity);
        // The city name may also be the literal text "null". Both cases count as no city, giving
        // an empty subtitle and, when isCheckCity is true, opening the picker.
        if (currCity == null || "null".equals(currCity)) {
            currCity = "";
            // 此处强制定位
            if (isCheckCity) {
                selectCity();
            }
        }
        mSlActionBar.setSubTitle(" - " + currCity, true);
    }

    @Override
    public void onListComplete(RequestEntry requestEntry) {
        if (requestEntry != null) {
            // The response body arrives as an InputStream in userData; statusCode 0 is the success
            // case.
            InputStream inputStream = (InputStream) requestEntry.userData;
            DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + inputStream);
            if (inputStream != null && requestEntry.statusCode == 0) {
                try {
                    // The stream is read once for logging and then reset so the parser starts from
                    // the beginning. A stream that cannot reset throws here, and the catch below
                    // logs it.
                    DLog.d(TAG, "result:" + StreamUtil.getStringFromInputStream(inputStream));
                    inputStream.reset();
                    SLData retData = GJJsonParser.parserGJCategories(inputStream);
                    DLog.d(TAG, "data:" + retData);
                    // Only a non-empty list replaces mSlData, sets App.isUpdated and clears
                    // isUpdateUI; a null or empty result keeps the old data.
                    if (retData != null && retData.mDataList != null && retData.mDataList.size() > 0) {
                        mSlData = retData;
                        App.isUpdated = true;
                        isUpdateUI = false;
                    }
                    // The redraw is posted with a 100 ms delay so it runs on the handler's thread
                    // after this callback returns. When not resumed, onResume draws instead.
                    if (isResumed()) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateCategoryView();
                                selectFirstCategory(0);
                            }
                        }, 100);
                    }
                    // Saves the parsed result using the same 0 argument that the background load
                    // passes to getGJCategoriesFromCacheOrFile.
                    SLDataCore.saveGJCategories(retData, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestEntry.statusCode == -2
                    || requestEntry.statusCode == -3) {
                DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
            } else {
                DLog.d(TAG, "requestEntry.else");
            }
            // Whatever the outcome, the no-data message is posted when there is still no data. The
            // runnable checks mSlData again because it may be filled before the runnable runs.
            if (mSlData == null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSlData == null) {
                            showNoDataContainer("连接失败.");
                        }
                    }
                });
            }
        }
    }

    /**
     * 刷新数据内容
     *  @param canRequest 是否可以重新请求
     */
    private void updateData(boolean canRequest) {
        // Draws from mSlData when it is present. Otherwise, if canRequest is true, it issues the
        // categories request, whose answer goes to onListComplete. With canRequest false and no
        // data, nothing happens.
        boolean isSuccessDB = false;
        if (mSlData != null) {
            isSuccessDB = true;
            updateCategoryView();
            selectFirstCategory(0);
        }
        if (!isSuccessDB && canRequest) {
            SLServiceClient.getInstance()
                    .issueGetCategories(GJApplication.getContext(), downloadListener, null);
        }
    }

    protected void switcheImage() {
        // Removing pending ticks first keeps at most one tick queued, whichever path called this.
        mHandler.removeCallbacks(mImageSwitcherRunnable);
        doSwitchImage(0);
        mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
    }

    /**
     * Advances to the next ad page and wraps from the last page to page 0; delayTime is not used.
     * Example: with 4 ads and page 3 current, index becomes 4, which equals the count, so page 0
     * is shown. If the adapter was never created, the exception is caught and logged.
     */
    void doSwitchImage(int delayTime) {
        try {
            int adSize = mPagerAdapter.getCount();
            int index = mViewPager.getCurrentItem() + 1;// 切换位
            DLog.d(TAG, "doSwitchImage:" + index + " count:" + adSize);
            if (index == adSize) {
                index = 0;
            }
            mViewPager.setCurrentItem(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void startSwitcher() {
        // Posts without removing earlier posts; the next switcheImage run removes all queued
        // copies.
        mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
    }

    void stopSwitcher() {
        mHandler.removeCallbacks(mImageSwitcherRunnable);
    }

    /**
     * 大类别选择点击事件
     */
    View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            Log.d(TAG, "选中的大类别:" + o);
            if (o instanceof SLCategory) {
                SLCategory category = (SLCategory) o;
                mParentCategory = category;
                showOrHideSubCategoryLayout(mParentCategory);
                Utils.addUmengEventForGanji(App.getApp_2(), "C_Index_" + category.statSign);
            }
        }
    };

    /**
     * Opens the row at position idx by hiding its header and showing its subcategory panel, and
     * records that row's category as mParentCategory. Nothing happens when idx is not below the
     * row count. Rows exist only for categories that passed the filters, so idx 0 is the first
     * shown category, not dataList's first.
     */
    private void selectFirstCategory(int idx) {
        final int childCount = mContainer.getChildCount();
        DLog.d(TAG, "selectFirstCategory:" + childCount + " index:" + idx);
        if (childCount > 0 && childCount > idx) {
            try {
                View categoryView = mContainer.getChildAt(idx);
                mParentCategory = (SLCategory) categoryView.getTag();
                View catView = categoryView.findViewById(R.id.lay_category);
                View subCatView = categoryView.findViewById(R.id.lay_sub_category);
                subCatView.setVisibility(View.VISIBLE);
                catView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 小类别点击跳转事件
     */
    View.OnClickListener mSubCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            DLog.d(TAG, "click:" + o);
            if (o instanceof SLCategory) {
                SLCategory category = (SLCategory) o;
                Bundle args = new Bundle();
                args.putSerializable("sub_category", category);

                GJNavigation.startEmployeeList(getActivity(), args);

                if (mParentCategory != null) {
                    Utils.addUmengEventForGanji(App.getApp_2(), "C_Index_" + mParentCategory.statSign + "_" + category.statSign);
                }
                Utils.addUmengEventForGanji(App.getApp_2(), "C_list");
            }
        }
    };

    /**
     * 分析数据，填充到界面中
     ***/
    private void updateCategoryView() {
        if (mSlData == null) {
            DLog.w(TAG, "updateCategoryView error, data is null.");
            showNoDataContainer("连接失败.");
        } else {
            // The cast assumes mDataList is an ArrayList of SLCategory.
            final ArrayList<SLCategory> dataList = (ArrayList<SLCategory>) mSlData.mDataList;
            if (dataList == null || dataList.size() < 1) {
                DLog.w(TAG, "updateCategoryView error, SLCategory is null.");
                showNoDataContainer("连接失败.");
            } else {
                showDataContainer();

                if (mSlData.mData != null) {
                    addAd();
                }

                isUpdateUI = true;
                mNoDataContainer.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
                if (mContainer.getChildCount() > 0) {
                    mContainer.removeAllViews();
                }

                Display display = this.getActivity().getWindowManager()
                        .getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                // Button width is the screen width minus the sl_home_category_img_width dimension,
                // split into COL parts. Example: a 1080 px screen and a 180 px dimension give
                // (1080 − 180) / 3 = 300 px per button.
                int width = (dm.widthPixels
                        - getResources().getDimensionPixelSize(R.dimen.sl_home_category_img_width))
                        / COL;
                Log.d(TAG, "addview:" + width);
                ViewGroup.LayoutParams lp = null;
                int len = dataList.size();
                for (int idx1 = 0; idx1 < len; idx1++) {
                    final SLCategory pcat = dataList.get(idx1);
                    // Parents with isShowIndex 0, or with no subcategories, get no row. Row
                    // positions in mContainer can therefore differ from positions in dataList.
                    if (pcat.isShowIndex == 0) {
                        continue;
                    }
                    List<SLCategory> subList = pcat.items;
                    if (subList == null || subList.size() < 1) {
                        continue;
                    }

                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout categoryView = (LinearLayout) LayoutInflater.from(getActivity())
                            .inflate(R.layout.sl_home_category_item_new, null);
                    mContainer.addView(categoryView, lp);
                    // This tag on the row is what selectFirstCategory reads and
                    // showOrHideSubCategoryLayout compares against.
                    categoryView.setTag(pcat);
                    // 大类
                    View catLayout = categoryView.findViewById(R.id.lay_category);
                    catLayout.setTag(pcat);
                    catLayout.setOnClickListener(mCategoryClickListener);
                    ImageView catImg = (ImageView) catLayout.findViewById(R.id.img_category);
                    TextView catTxt = (TextView) catLayout.findViewById(R.id.txt_category_name);
                    catTxt.setText(pcat.title);
                    // Icons and backgrounds come from maps keyed by category id; an id missing
                    // from a map keeps the layout's default.
                    if (GUtil.SL_HOME_ICON_NORMALS.get(pcat.id) != null) {
                        catImg.setImageResource(GUtil.SL_HOME_ICON_NORMALS.get(pcat.id));
                    }
                    // 子类
                    LinearLayout subLayout = (LinearLayout) categoryView.findViewById(R.id.lay_sub_category);
                    ImageView subImg = (ImageView) categoryView.findViewById(R.id.img_sub_category);
                    if (GUtil.SL_HOME_ICON_SELECTEDS.get(pcat.id) != null) {
                        subImg.setImageResource(GUtil.SL_HOME_ICON_SELECTEDS.get(pcat.id));
                    }
                    if (GUtil.SL_HOME_BACKGROUNDS.get(pcat.id) != null) {
                        subLayout.setBackgroundResource(GUtil.SL_HOME_BACKGROUNDS.get(pcat.id));
                    }
                    // idx1 is the position in dataList. If the first parent is skipped, no row
                    // starts open here, and selectFirstCategory opens row 0 later.
                    if (idx1 == 0) {
                        catLayout.setVisibility(View.GONE);
                        subLayout.setVisibility(View.VISIBLE);
                    }
                    // 下面部分存 sub category
                    LinearLayout subContainer = (LinearLayout) subLayout.findViewById(R.id.lay_sub_category_layout);
                    subContainer.removeAllViews();
                    LinearLayout.LayoutParams lpSub = null;
                    LinearLayout container = null;
                    for (int idx2 = 0; idx2 < subList.size(); idx2++) {
                        final SLCategory scat = subList.get(idx2);
                        if (scat.isShowIndex == 0) {
                            continue;
                        }
                        // A new horizontal row starts at sub-list positions 0, 3, 6 and so on,
                        // or at the first shown item when no row exists yet.
                        // These positions are counted before hidden items are skipped.
                        if (idx2 % COL == 0 || container == null) {
                            container = new LinearLayout(getActivity());
                            container.setOrientation(LinearLayout.HORIZONTAL);
                            lpSub = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lpSub.gravity = Gravity.CENTER_VERTICAL;
                            // 调整高度
                            container.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.sl_home_category_item_layout_min_height));
                            subContainer.addView(container, lpSub);
                        }
                        TextView txtSub = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.sl_home_sub_category_item_new, null);
                        // When the integer division gives 0, buttons instead share the row equally
                        // with weight 1.
                        if (width == 0) {
                            lpSub = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        } else {
                            lpSub = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        lpSub.gravity = Gravity.CENTER_VERTICAL;
                        container.addView(txtSub, lpSub);
                        // The tag carries the subcategory to mSubCategoryClickListener.
                        txtSub.setTag(scat);
                        txtSub.setOnClickListener(mSubCategoryClickListener);
                        txtSub.setText(scat.title);
                    }
                }
            }
        }
    }

    /**
     * 显示或隐藏子类别的界面
     *
     * @param category
     */
    private void showOrHideSubCategoryLayout(SLCategory category) {
        // Scans all rows. The row tagged with category becomes showView, and the last other row
        // whose panel is visible becomes foldView. The comparison is by reference, so the tag must
        // be the same object that updateCategoryView set.
        final int childCount = mContainer.getChildCount();
        View showView = null;
        View foldView = null;
        for (int idx2 = 0; idx2 < childCount; idx2++) {
            final View categoryView = mContainer.getChildAt(idx2);
            if (categoryView.getTag() != category) {
                final View subCatLayout = categoryView.findViewById(R.id.lay_sub_category);
                if (subCatLayout.getVisibility() == View.VISIBLE) {
                    foldView = categoryView;
                }
            } else {
                showView = categoryView;
            }
        }
        Log.d(TAG, "categoryView:" + showView);
        // When another row is open, it is folded back to its header with slide animations, and
        // then the clicked row is toggled.
        if (foldView != null) {
            final View catView = foldView.findViewById(R.id.lay_category);
            final View subCatView = foldView.findViewById(R.id.lay_sub_category);
            if (subCatView.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out);
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                subCatView.setAnimation(animation);
                catView.setAnimation(animation2);
                catView.setVisibility(View.VISIBLE);
                subCatView.setVisibility(View.GONE);
                animCategoryView(showView);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.top_out);
                catView.setAnimation(animation2);
                subCatView.setAnimation(animation);
                subCatView.setVisibility(View.VISIBLE);
                catView.setVisibility(View.GONE);
            }
        } else {
            // No other row is open, so only the clicked row is toggled.
            animCategoryView(showView);
        }
    }

    /**
     * 展示/响应动画
     *
     * @param categoryView
     */
    private void animCategoryView(View categoryView) {
        // Switches a row between its header and its subcategory panel, setting matching animations
        // on the views that change; a null row does nothing.
        if (categoryView != null) {
            final View catView = categoryView.findViewById(R.id.lay_category);
            final View subCatView = categoryView.findViewById(R.id.lay_sub_category);
            if (subCatView.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out);
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in);
                subCatView.setAnimation(animation);
                catView.setAnimation(animation2);
                catView.setVisibility(View.VISIBLE);
                subCatView.setVisibility(View.GONE);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.visible);
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.invisible);
                subCatView.setAnimation(animation);
                subCatView.setVisibility(View.VISIBLE);
                catView.setVisibility(View.GONE);
            }
        }
    }

    /***************
     * 广告轮播数据
     **********/
    class AdPagerAdapter extends PagerAdapter implements LazyViewPager.OnPageChangeListener {

        int selected = 0;
        /**
         * Starts empty so getCount returns 0 before setAdItemArrayList is called. The list passed
         * in is stored as given.
         */
        ArrayList<SLAdItem> adItemArrayList = new ArrayList<>();

        public void setAdItemArrayList(ArrayList<SLAdItem> adItemArrayList) {
            this.adItemArrayList = adItemArrayList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((View) object).setTag(null);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return adItemArrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            final SLAdItem adItem = adItemArrayList.get(position);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Images load lazily at a requested 640x400 into the "postImage" folder. An empty
            // image URL leaves a blank view that still responds to clicks.
            if (!TextUtils.isEmpty(adItem.image)) {
                ImageLoadTask imageLoadTask = new ImageLoadTask();
                imageLoadTask.imageUrl = adItem.image;
                imageLoadTask.saveDirName = "postImage";
                imageLoadTask.requestWidth = 640;
                imageLoadTask.requestHeight = 400;
                imageLoadTask.playAnimation = true;
                ImageManager.getInstance().lazyLoad(
                        imageLoadTask, imageView, imageView, null, null);
            }
            imageView.setTag(adItem);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adItemNavigation(v);
                }
            });
            return imageView;
        }

        /**
         * Dispatches on adItem.type. Type 1 opens url in a web screen, or shows an error toast
         * when url is empty. Type 2 opens the list for secondCategoryId. Type 3 opens the publish
         * screen. Any other type does nothing.
         */
        private void adItemNavigation(View v) {
            SLAdItem adItem = null;
            try {
                adItem = (SLAdItem) v.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DLog.d(TAG, "adItemNavigation:" + adItem);
            if (adItem != null) {
                final int typeForGoPush = 3;
                final int typeForGoWeb = 1;
                final int typeForGoList = 2;
                if (adItem.type == typeForGoWeb) {
                    if (!TextUtils.isEmpty(adItem.url)) {
                        GJNavigation.startAdItemWeb(adItem.url, adItem.navTitle, SLHomeCategoryFragment2.this.getActivity());
                        Utils.addUmengEventForGanji(App.getApp_2(), "C_banner_1");
                    } else {
                        GUtil.showToast("出错了.");
                    }
                } else if (adItem.type == typeForGoList) {
                    // Looks up the category by second-level id in the parent category list. When
                    // none is found, a minimal category with only the ad's id and title is used.
                    SLCategory category = GUtil.findCategoryBySecondId(adItem.secondCategoryId, mSlData.mDataList);
                    if (category == null) {
                        category = new SLCategory();
                        category.id = adItem.secondCategoryId;
                        category.title = adItem.navTitle;
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("sub_category", category);
                    GJNavigation.startEmployeeList(SLHomeCategoryFragment2.this.getActivity(), args);
                    Utils.addUmengEventForGanji(App.getApp_2(), "C_banner_2");
                } else if (adItem.type == typeForGoPush) {
                    GJNavigation.startAdItemPublish(adItem.secondCategoryId, adItem.navTitle, SLHomeCategoryFragment2.this.getActivity());
                    Utils.addUmengEventForGanji(App.getApp_2(), "C_banner_3");
                }
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            // Stores the page and shows its ad title; an index out of range is caught and logged.
            selected = i;
            try {
                SLAdItem adItem = adItemArrayList.get(selected);
                DLog.v(TAG, "adItem:" + adItem);
                mAdContent.setText(adItem.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
}
