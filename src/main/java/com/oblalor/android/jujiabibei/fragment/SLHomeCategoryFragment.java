/*
 * Runs the home screen: a rotating ad banner, a grid of top-level categories four per row, a panel
 * of sub-categories that opens under the tapped row, and a two-column block of vertical
 * categories. The category data in mSLData is taken from the SLDataCore memory entry if present,
 * then from the per-city cache or file on a background task, and otherwise from a network request
 * whose reply reaches onListComplete through downloadListener. updateCategoryView is the single
 * redraw path: it rebuilds the banner (addAds), the grid and finally the vertical block
 * (initVerContentData). On each resume, and after the city picker returns, updateCity compares the
 * current city with oldCityId and reloads everything for a new city. The banner advances every
 * mSwitchTime ms through mHandler; onResume starts it and onPause stops it.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.SLViewPager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLCityActivity;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.model.SLAdItem;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLApolloUtils;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.viewpagerindicator.CirclePageIndicator;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SLHomeCategoryFragment extends SLHomeBaseFragment {

    public static final String TAG = "SLHomeCategoryFragment";

    /**
     * Request code used when the city picker is started from selectCity; onActivityResult compares
     * requestCode with it before re-checking the city.
     */
    public static final int REQUEST_CITY_CODE = 0x1001;
    /**
     * Column count per grid row in updateCategoryView; addCategory, showSubCategory and the width
     * formula (widthPixels - 8) / 4 hard-code 4 and must be kept in step with it.
     */
    private static final int COL = 4;

    private static final long SOME_DAY = 86400000L;

    TextView mAdContent;
    LinearLayout mContainer;
    LinearLayout mVerticalContainer;

    CirclePageIndicator mIndicator;
    SLViewPager mViewPager;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the fragment; the banner ticks, the delayed loads and the redraws posted from
     * onListComplete all run on that thread.
     */
    Handler mHandler = new Handler();

    /**
     * Delay in milliseconds between banner advances and before the first one after startSwitcher;
     * static, so every instance of this fragment shares it.
     */
    private static long mSwitchTime = 5000;
    /**
     * Built in onCreate and passed to every ImageLoader call here, so it must exist before any
     * view is built.
     */
    DisplayImageOptions options;

    /**
     * Top-level category of the last tapped grid cell; its statSign prefixes analytics event
     * names, and mSubCategoryClickListener falls back to the first entry of mSLData.mDataList when
     * it is null.
     */
    SLCategory mParentCategory;

    AdPagerAdapter mPagerAdapter;

    /**
     * mParentView is the grid cell whose sub panel is open, or null; mOldParentView is the cell
     * open before it, which showAnimation hides and uses as the start x of the indicator slide.
     */
    private View mParentView, mOldParentView;
    /**
     * City id that the loaded data belongs to; updateCity reloads only when the current city
     * differs from it.
     */
    private String oldCityId;
    /**
     * Items of the vertical block, taken from mSLData.mVerCategoryData by initVerContentData and
     * drawn by updateVerContentView.
     */
    private ArrayList<SLCategory> verCategoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves image memory
        // but has no alpha channel; images are also kept in the memory and disk caches.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending banner tick so the pager does not advance while paused; onResume
        // posts it again.
        stopSwitcher();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the grid cells and their row views along with the view; updateCategoryView
        // rebuilds them from mSLData when a new view is created.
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
        View view = inflater.inflate(R.layout.sl_home_category, container, false);
        SLLog.d(TAG, "onCreateView");
        // initContainer assigns the base-class state views (no data, waiting, data) and their two
        // texts; they are set here, before showDataContainer is called at the end of this method.
        initVerContentView(view);
        initContainer(view);
        mContainer = (LinearLayout) view.findViewById(R.id.container);
        mVerticalContainer = (LinearLayout) view.findViewById(R.id.vertical_container);

        mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        mViewPager = (SLViewPager)view.findViewById(R.id.viewpager);

        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        // Turns on the title dropdown and gives it mBackListener; onBackClick below opens the city
        // picker for the right drawable and the centre title.
        mSlActionBar.setDropdown(true);
        mSlActionBar.setDropdown(mBackListener);
        mSlActionBar.getTxtTitle().setTextColor(getResources().getColor(R.color.sl_white));
        mSlActionBar.getTxtSubTitle().setTextColor(getResources().getColor(R.color.sl_white));
        // Caption under the banner; AdPagerAdapter.onPageSelected writes the selected ad's title
        // into it.
        mAdContent = (TextView)view.findViewById(R.id.txt_price_label);
        showDataContainer();
        return view;
    }

    /**
     * 启动网页
     */
    private void startWebFragment(SLCategory category) {
        String url = category.linkUrl;
        String title = category.title;

        SLLog.d(TAG, "url:" + url + " title:" + title);
        SLNavigation.startAdItemWeb(url, title, getActivity());
    }

    private void initVerContentView(View view) {
    }

    /**
     * Reads the vertical list from mSLData and redraws the block; it is called at the end of
     * updateCategoryView so the two parts stay in step. When either level of data is missing it
     * returns early and the vertical views already shown are left as they are.
     */
    private void initVerContentData() {
        if (mSLData == null) {
            SLLog.w(TAG, "initVerCategoryData error, data is null.");
            return;
        }

        if (mSLData.mVerCategoryData == null) {
            SLLog.w(TAG, "initVerCategoryData error, mVerContentData is null.");
            return;
        }

        // mVerCategoryData must hold an SLData; any other type throws ClassCastException here, and
        // nothing in this method catches it.
        verCategoryList = ((SLData)mSLData.mVerCategoryData).mDataList;
        SLLog.d(TAG, "verCategoryList:" + verCategoryList);

        updateVerContentView();
    }

    @Override
    protected void initContainer(View view) {
        // Looks up the views for the no-data, waiting and data states and their texts in this
        // fragment's own layout.
        mNoDataContainer = view.findViewById(R.id.nodata_container);
        mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
        mDataContainer = view.findViewById(R.id.lay_data_container);

        mNoDataTxt = (TextView)view.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView)view.findViewById(R.id.txt_loading);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SLLog.d(TAG, "onActivityCreated:" + (mSLData == null));

        // oldCityId is filled only once, from the current city, so the first updateCity after this
        // sees the same id and does not reload.
        if (TextUtils.isEmpty(oldCityId)) {
            Cityinfor city = GJDataHelper.getCurrentCityInfo(GJApplication.getContext());
            oldCityId = city.cityId;
            SLLog.d(TAG, "oldCityId:" + oldCityId);
        }

        if (mSLData == null) {
            // The memory entry "sl_categories" in SLDataCore can outlive this fragment; updateCity
            // clears it when the city changes, so data from an old city is not reused.
            mSLData = (SLData)SLDataCore.get("sl_categories");
        }

        // Nothing in memory: show the waiting state, read the current city's cached or stored list
        // on a background thread, and fall back to the network if that is empty.
        if (mSLData == null) {
            SLLog.d(TAG, "load category.");
            if (mSLData == null) {
                showWaitingContainer(0);
            }

            // load data from cache
            SLApolloUtils.execute(false,
                    new AsyncTask<Void, Void, SLData>() {
                        @Override
                        protected SLData doInBackground(Void... voids) {
                            // Runs off the main thread; a missing city or a failed read ends in an
                            // exception, which is printed, and the task returns null.
                            SLData data = null;
                            try {
                                Cityinfor cityInforFromLocation = GJDataHelper.getCurrentCityInfo(getActivity());
                                data = SLDataCore.getGJCategoriesFromCacheOrFile(cityInforFromLocation.cityId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return data;
                        }

                        @Override
                        protected void onPostExecute(SLData data) {
                            // Runs on the main thread. With cached data it redraws at once only if
                            // resumed; otherwise onResume redraws, because isUpdateUI is still
                            // false. Either way checkNewVer then decides whether to refresh from
                            // the network.
                            if (data != null) {
                                mSLData = data;
                                if (isResumed()) {
                                    updateCategoryView(false);
                                }
                                checkNewVer();
                            } else {
                                SLLog.d(TAG, "no cache categories.");
                                // With mSLData still null, updateData(true) goes straight to the
                                // network request for the current city.
                                updateData(true);
                            }
                        }
                    },
                    null);
        } else {
            // Data already held (for example when the view is rebuilt): redraw at once, then check
            // whether a refresh is due.
            updateCategoryView(false);
            checkNewVer();
        }
    }

    /**
     * Decides whether to refresh the list from the network by reading a stored value of the form
     * "a:b". A refresh is scheduled when b is not "0", or when anything in the check throws.
     * Example: an empty stored value splits to one element, cvs[1] throws, uf becomes true and a
     * request is sent; after onListComplete stores "1:0", cvs[1] is "0" and no request is sent.
     */
    private void checkNewVer() {
        Long oldVer = 0L, newVer = 0L;
        boolean uf = false;
        try {
            SharedPreferences pref = GJApplication.getContext().getSharedPreferences("sl_pref_data_version", Context.MODE_PRIVATE);
            String cv = pref.getString("sl_key_data_version_category", "");
            // up is only written to the log.
            String up = String.valueOf((Object) mSLData.mPlaceData);

            SLLog.d(TAG, "update category:" + cv + " version:" + up);
            String[] cvs = cv.split(":");

            if (!"0".equals(cvs[1])) {
                uf = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            uf = true;
        }

        // newVer is never reassigned, so the version sent with the request is "0", the same value
        // updateData and updateCity send.
        final String ver = String.valueOf(newVer);
        SLLog.d(TAG, "uf:" + uf + " newVer:" + newVer + " oldVer:" + oldVer);
        if (uf) {
            // The request goes out 1000 ms later, and the city is read again when it runs; if no
            // city is found, no request is sent.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cityinfor cityInforFromLocation = GJDataHelper.getCurrentCityInfo(getActivity());
                    if(cityInforFromLocation!=null){
                        SLServiceClient.getInstance().issueGetCategories(GJApplication.getContext(),
                                downloadListener,
                                cityInforFromLocation.cityId,
                                ver);
                    }

                }
            }, 1000L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        SLLog.d(TAG, "onViewStateRestored:" + savedInstanceState);
    }

    /**
     * Shows the ad pages stored in mSLData.mData, which must hold an SLData. mSLData itself must
     * not be null; updateCategoryView, its only caller, checks this first. The adapter is created
     * once and reused, and with no ads the pager is emptied and the auto-advance stopped.
     */
    void addAds() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new AdPagerAdapter();
        }
        if (mSLData.mData != null) {
            SLData adData = (SLData)mSLData.mData;

            mViewPager.setAdapter(mPagerAdapter);
            // The adapter is registered as the page listener on the indicator, so page changes
            // made by a swipe or by doSwitchImage update the caption.
            mIndicator.setViewPager(mViewPager);

            mIndicator.setOnPageChangeListener(mPagerAdapter);

            SLLog.d(TAG, "addAds:" + mSLData.mData);
            if (adData == null || adData.mDataList == null || adData.mDataList.size() <= 0) {
                stopSwitcher();

                mPagerAdapter.setAdItemArrayList(new ArrayList<SLAdItem>());
                mPagerAdapter.notifyDataSetChanged();
            } else {
                mPagerAdapter.setAdItemArrayList(adData.mDataList);
                mPagerAdapter.notifyDataSetChanged();
                // Setting a new list selects page 0 without a page-change callback, so the caption
                // for the first ad is set by calling onPageSelected(0) directly.
                mPagerAdapter.onPageSelected(0);

                // May be called when a tick is already pending; switcheImage removes all pending
                // ticks before posting the next one, so the extra posts merge into a single chain
                // after the first tick.
                startSwitcher();
            }
        } else {
            stopSwitcher();
            mPagerAdapter.setAdItemArrayList(new ArrayList<SLAdItem>());
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True once updateCategoryView has drawn the current data; onListComplete sets it back to
     * false when new data arrives so that the next onResume redraws.
     */
    boolean isUpdateUI = false;
    @Override
    public void onResume() {
        super.onResume();
        SLLog.d(TAG, "onResume isUpdateUI:" + isUpdateUI);

        // Redraws on resume only when the grid has not been drawn since mSLData last changed.
        if (!isUpdateUI && mSLData != null && mSLData.mDataList != null) {
            updateCategoryView(false);
        }
        // Restarts the banner auto-advance that onPause stopped.
        startSwitcher();
        if (!hasSelected && mSLData != null && mSLData.mDataList != null && mSLData.mDataList.size() > 0) {
            hasSelected = true;
        }

        // Records an analytics event for a banner view on every resume.
        SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner");

        // Detects a city change made while this fragment was not in front, for example in the city
        // picker.
        updateCity(true);
    }

    boolean hasSelected = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // The city is checked again only if the fragment is resumed; otherwise the updateCity call
        // in onResume does it.
        if (requestCode == REQUEST_CITY_CODE) {
            if (isResumed()) {
                updateCity(false);
            }
        }
    }

    @Override
    protected void onBackClick(View v) {
        // Only the right drawable and the centre title of the action bar open the picker; clicks
        // on any other view are ignored.
        if (v.getId() == R.id.title_right_drawable || v.getId() == R.id.lay_center_text_container) {
            selectCity();
        }
    }

    /**
     * Opens SLCityActivity with the push-up animation passed as an extra. It is started from the
     * parent fragment with REQUEST_CITY_CODE; with no parent fragment nothing is started and no
     * event is recorded.
     */
    private void selectCity() {
        Intent intent = new Intent(getActivity(), SLCityActivity.class);
        intent.putExtra("extra_open_anim_in", R.anim.sl_push_up_in);

        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, REQUEST_CITY_CODE);
            SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_City");
        }
    }

    /**
     * 1 更新Title
     * 2 清除原有数据
     * 3 加载该城市的栏目列表
     * 4 更新数据
     */
    private void updateCity(boolean isOncreate) {

       // A null city leaves the title and the data unchanged.
       Cityinfor city = GJDataHelper.getCurrentCityInfo(getActivity());

        if(null!=city){
            String city_name = city.cityName;
            // A missing name, or the literal text "null", gives an empty subtitle and opens the
            // city picker.
            if (city_name == null || "null".equals(city_name)) {
                city_name = "";
                selectCity();
            }
            mSlActionBar.setSubTitle(" - " + city_name, true);

            SLLog.d(TAG, "cityId:" + city.cityId + " " + city.cityName + " oldCityId:" + oldCityId);
            // A new city id clears the data in this fragment and in SLDataCore, then 500 ms later
            // reloads the new city's cached list and requests a fresh one from the network.
            if (!city.cityId.equals(oldCityId)) {
                //1清除原有数据
                oldCityId = city.cityId;
                mSLData = null;
                SLDataCore.put("sl_categories", null);

                //2加载该城市的栏目列表
                SLLog.d(TAG, "updateByCity:" + oldCityId);
                final Cityinfor city_afterListener = city;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the Handler's thread, so this cache or file read is not moved to
                        // a background thread as in onActivityCreated.
                        mSLData = SLDataCore.getGJCategoriesFromCacheOrFile(city_afterListener.cityId);
                        // The fragment can be detached during the 500 ms delay, and
                        // updateCategoryView needs getActivity(); passing true shows the waiting
                        // state, not an error, when nothing is cached.
                        if (getActivity() != null) {
                            updateCategoryView(true);
                        }
                        SLServiceClient.getInstance().issueGetCategories(GJApplication.getContext(),
                                downloadListener, city_afterListener.cityId, "0");
                    }
                }, 500);
            }
        }

    }

    /**
     * 加载栏目列表
     */
    @Override
    public void onListComplete(RequestEntry requestEntry) {
        // Handles the reply to each category request. statusCode 0 with a stream means success:
        // the stream is parsed, a non-empty list replaces mSLData and is saved for the current
        // city, and the grid is redrawn if the fragment is resumed. In every case where no data is
        // held afterwards, the no-data message is shown.
        if (requestEntry != null) {
            InputStream international = (InputStream) requestEntry.userData;

            SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + international);
            if (international != null && requestEntry.statusCode == 0) {
                try {
                    // Logging reads the whole stream, so reset() has to rewind it before parsing;
                    // if the stream cannot be reset, the IOException is caught below and the reply
                    // is dropped.
                    SLLog.longLog(TAG, "result:" + SLStreamUtil.getStringFromInputStream(international));
                    international.reset();
                    SLData newData = SLJsonParser.parserGJCategories(international);
                    // An empty or failed parse keeps the data already held; only a non-empty list
                    // replaces it and marks the view as needing a redraw.
                    if (newData != null && newData.mDataList != null && newData.mDataList.size() > 0) {
                        mSLData = newData;
                        isUpdateUI = false;
                    }
                    if (isResumed()) {
                        // Posting to mHandler puts the redraw on the Handler's thread, whatever
                        // thread delivers this callback.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateCategoryView(false);
                            }
                        }, 100L);
                    }
                    //保存数据
                    if (newData != null && newData.mDataList != null && newData.mDataList.size() > 0) {
                    SharedPreferences preferences = GJApplication.getContext().getSharedPreferences("sl_pref_data_version", Context.MODE_PRIVATE);
                    // Storing "1:0" makes checkNewVer find "0" after the colon, so no refresh is
                    // scheduled on the next start while this value is kept.
                    preferences.edit().putString("sl_key_data_version_category", String.valueOf(1) + ":" + 0).commit();

                   // Saved under the city id that is current at save time.
                   SLDataCore.saveGJCategories(newData,GJDataHelper.getCurrentCityInfo(getActivity()).cityId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestEntry.statusCode == -2
                    || requestEntry.statusCode == -3) {
                SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
            } else {
                SLLog.d(TAG, "requestEntry.else");
            }
            if (mSLData == null) {
                // Checked again inside the posted task, because other code may have filled mSLData
                // before the task runs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSLData == null) {
                            showNoDataContainer("连接失败.");
                        }
                    }
                });
            }
        }

    }

    /**
     * Shared by every category request in this fragment, so each reply, whatever the city or
     * caller, goes through onListComplete.
     */
    RequestListener downloadListener = new RequestHandler() {
        public void onComplete(RequestEntry paramRequestEntry) {
            onListComplete(paramRequestEntry);
        }
    };

    /**
     * Redraws if data is held; otherwise, when issueIfNoData is true, it requests the current
     * city's list with version "0". With no current city nothing is requested.
     */
    private void updateData(boolean issueIfNoData) {
        boolean isUpdate = false;

        if (mSLData != null) {
            isUpdate = true;
            updateCategoryView(false);
        }

        if (!isUpdate && issueIfNoData) {
            Cityinfor cachedCityInfo = GJDataHelper.getCurrentCityInfo(getActivity());
            if (cachedCityInfo != null)
            SLServiceClient.getInstance().issueGetCategories(GJApplication.getContext(),
                    downloadListener, cachedCityInfo.cityId, "0");
        }
    }

    Runnable mImageSwitcherRunnable = new Runnable() {
        @Override
        public void run() {
            switcheImage();
        }
    };

    /**
     * Removing pending ticks first leaves exactly one chain of ticks running, even after repeated
     * startSwitcher calls.
     */
    protected void switcheImage() {
        mHandler.removeCallbacks(mImageSwitcherRunnable);
        doSwitchImage(0);
        mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
    }

    /**
     * Moves the banner one page forward and wraps at the end. Example: with 3 ads and page 2
     * shown, next is 3, which equals the count, so page 0 is shown. Any exception is printed and
     * the tick chain continues.
     */
    void doSwitchImage(final int retry) {
        try {
            int cnt = mPagerAdapter.getCount();
            int next = mViewPager.getCurrentItem() + 1;
            if (next == cnt) {
                next = 0;
            }
            mViewPager.setCurrentItem(next);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the first tick mSwitchTime ms from now; it does not remove ticks that are already
     * pending.
     */
    void startSwitcher() {
        mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
    }

    /**
     * Removes every pending tick, which stops the rotation until startSwitcher is called again.
     */
    void stopSwitcher() {
        mHandler.removeCallbacks(mImageSwitcherRunnable);
    }

    /**
     * Gives the banner one full-size ImageView per ad and, as page-change listener, writes the
     * selected ad's title into mAdContent.
     */
    class AdPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        int selected = 0;
        ArrayList<SLAdItem> adItemArrayList = new ArrayList<SLAdItem>();

        /**
         * Replaces the list reference without notifying; callers must call notifyDataSetChanged
         * afterwards, as addAds does.
         */
        public void setAdItemArrayList(ArrayList<SLAdItem> adItemArrayList) {
            this.adItemArrayList = adItemArrayList;
        }


        @Override
        public int getCount() {
            return adItemArrayList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // FIT_XY stretches the image to fill the whole page, ignoring its aspect ratio.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            SLAdItem item = adItemArrayList.get(position);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // An ad with no image URL still gets a blank page that can be tapped.
            if (!TextUtils.isEmpty(item.image)) {
                ImageLoader.getInstance().displayImage(item.image,
                        imageView, options);
            }

            // The tag carries the ad to adItemNavigation when the page is tapped; destroyItem
            // clears it when the page is removed.
            imageView.setTag(item);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adItemNavigation(v);
                }
            });

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((View) object).setTag(null);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is the match
            // test.
            return view == object;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            // An index outside the list is caught and the caption is left unchanged.
            selected = i;

            try {
                SLAdItem item = adItemArrayList.get(i);
                mAdContent.setText(item.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * 广告点击导航
     */
    private void adItemNavigation(View view) {
        // Opens the target of a tapped ad. isVertical picks one of two tables: 0, or any other
        // value. In both, type 1 opens a URL, type 2 a list and type 3 publishing, and any other
        // type does nothing. Each handled tap records an analytics event.
        SLAdItem adItem = null;
        ArrayList<SLCategory> dataList = null;
        Bundle bundle;

        try {
            adItem = (SLAdItem) view.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSLData != null && mSLData.mDataList != null) {
            dataList = mSLData.mDataList;
        }
        SLLog.d(TAG, "adItemNavigation:" + adItem);
        if (adItem != null) {
            // For isVertical 0, a list ad opens the employee list directly, with a category built
            // from the ad when none matches, and a publish ad goes to the ad publish screen.
            switch (adItem.isVertical) {
                case 0:
                    switch (adItem.type) {
                        case 1: // url
                            // An empty URL shows an error toast instead of opening a page.
                            if (!TextUtils.isEmpty(adItem.url)) {
                                SLNavigation.startAdItemWeb(adItem.url, adItem.navTitle, getActivity());
                                SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner_1");
                            } else {
                                SLUtil.showToast("出错了.");
                            }
                            break;
                        case 2: // list
                            SLCategory findItem = SLUtil.findCategoryBySecondId(adItem.secondCategoryId, dataList);
                            if (findItem == null) {
                                findItem = new SLCategory();
                                findItem.id = adItem.secondCategoryId;
                                findItem.title = adItem.navTitle;
                            }
                            bundle = new Bundle();
                            bundle.putSerializable("sub_category", findItem);
                            SLNavigation.startEmployeeList(getActivity(), bundle);
                            SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner_2");
                            break;
                        case 3: // publish
                            SLNavigation.startAdItemPublish(adItem.secondCategoryId, adItem.navTitle, getActivity());
                            SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner_3");
                            break;
                        default: break;
                    }
                    break;
                // For any non-zero isVertical, list and publish ads both go through startFragment,
                // so the linkType of the matched category chooses the screen; with no match,
                // startFragment receives null and nothing opens.
                default:
                    switch (adItem.type) {
                        case 1: // url
                            if (!TextUtils.isEmpty(adItem.url)) {
                                SLNavigation.startAdItemWeb(adItem.url, adItem.navTitle, getActivity());
                                SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner_1");
                            } else {
                                SLUtil.showToast("出错了.");
                            }
                            break;
                        case 2: // list
                            SLCategory findItem = SLUtil.findCategoryBySecondId(adItem.secondCategoryId, dataList);
                            bundle = new Bundle();
                            bundle.putSerializable("sub_category", findItem);
                            SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner_2");
                            startFragment(findItem, bundle);
                            break;
                        case 3: // publish
                            SLCategory findItem2 = SLUtil.findCategoryBySecondId(adItem.secondCategoryId, dataList);
                            bundle = new Bundle();
                            bundle.putSerializable("sub_category", findItem2);
                            SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner_3");
                            startFragment(findItem2, bundle);
                            break;
                        default: break;
                    }
                    break;
            }

        }
    }

    /**
     * 主要内容区域改变
     */
    private void updateVerContentView() {
        // Rebuilds the vertical block with two items per row, each (widthPixels - 2) / 2 wide; for
        // example, a width of 1080 gives 539 px per item. A 1 px line is drawn above the block,
        // below each row and before each item.
        mVerticalContainer.removeAllViews();
        mVerticalContainer.setBackgroundResource(R.color.sl_white);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mVerticalContainer.getLayoutParams();
        if(layoutParams == null) {
            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the fallback assigns
            // to this variable; it is used only when the container has no params yet.
            layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.sl_home_category_and_vertical_padding);
        mVerticalContainer.setLayoutParams(layoutParams);

        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        int itemWidth = (dm.widthPixels - 2) / 2;
        LinearLayout itemLayout = null;

        int i = 0;
        List<SLCategory> cateList = verCategoryList;
        // With no items, the block is left empty, but the white background and top margin set
        // above stay.
        if (cateList == null || cateList.size() < 1) {
            SLLog.d(TAG, "没有子分类.");
            return;
        }

        LinearLayout.LayoutParams sepLineParams = null;
        ImageView sepLine2 = new ImageView(getActivity());;
        sepLine2.setImageResource(R.color.sl_seperator_color);
        sepLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        sepLine2.setPadding(0, getResources().getDimensionPixelSize(R.dimen.sl_home_category_padding_top_bottom), 0, getResources().getDimensionPixelSize(R.dimen.sl_home_category_padding_top_bottom));
        mVerticalContainer.addView(sepLine2, sepLineParams);


        for (i = 0; i < cateList.size(); i++) {
            SLCategory cat = cateList.get(i);

            SLLog.d(TAG, "ver category:" + cat);

            // Each even index starts a new row and adds a horizontal line under it; the odd index
            // after it is placed in the same row.
            if (i%2 == 0) {
                itemLayout = new LinearLayout(getActivity());
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                itemLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.sl_home_category_item_layout_min_height));
                mVerticalContainer.addView(itemLayout, itemLayoutParams);


                sepLine2 = new ImageView(getActivity());
                sepLine2.setImageResource(R.color.sl_seperator_color);
                sepLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                sepLine2.setPadding(0, 0, 0, 0);
                mVerticalContainer.addView(sepLine2, sepLineParams);
            }


                // A 1 px vertical line is added before every item, including the first one in a
                // row.
                sepLine2 = new ImageView(getActivity());
                sepLine2.setImageResource(R.color.sl_seperator_color);
                sepLineParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                sepLine2.setPadding(0,0,0, 0);
                itemLayout.addView(sepLine2, sepLineParams);


            View catView = LayoutInflater.from(getActivity()).inflate(R.layout.sl_home_category_item_vertical, null);
            LinearLayout.LayoutParams catLayoutParams = null;
            // itemWidth is 0 only when the integer division gives 0; each item then uses weight 1
            // and a fixed height instead of half the screen.
            if (itemWidth == 0) {
                catLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelOffset(R.dimen.sl_home_category_item2_height), 1);
            } else {
                catLayoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            catLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            itemLayout.addView(catView, catLayoutParams);

            catView.setTag(cat);
            // Vertical items share the sub-category click handler, so they navigate through
            // startFragment by their linkType.
            catView.setOnClickListener(mSubCategoryClickListener);
            ImageView  img = (ImageView) catView.findViewById(R.id.img_category);
            TextView txt = (TextView)catView.findViewById(R.id.txt_category);
            txt.setText(cat.title);
            if (!TextUtils.isEmpty(cat.iconUnselectUrl)) {
                ImageLoader.getInstance().displayImage(
                        cat.iconUnselectUrl,
                        img, options);
            }
        }
    }


    /**
     * 主要内容区域menu事件处理
     */
    View.OnClickListener mSubCategoryClickListener = new View.OnClickListener() {
        // Opens the screen for a tapped sub-category or vertical item. When no top-level category
        // has been tapped, the first one in the data is used as parent. If that fails or the tag
        // is not an SLCategory, nothing happens.
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();

            SLLog.d(TAG, "click:" + obj + " parent:" + mParentCategory);
            if(mParentCategory == null) {
                try {
                    // A null mSLData or an empty list throws here; the exception is caught and
                    // mParentCategory stays null, so the tap does nothing.
                    mParentCategory = (SLCategory) mSLData.mDataList.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((mParentCategory != null) && (obj instanceof SLCategory)) {
                SLCategory subCategory = (SLCategory)obj;

                Bundle bundle = new Bundle();
                bundle.putSerializable("sub_category", subCategory);
                bundle.putString("listShowType", subCategory.listShowType);

                startFragment(subCategory, bundle);
                // For linkType 1, startFragment records this same event itself, so it is skipped
                // here to avoid recording it twice.
                if (mParentCategory != null && subCategory.linkType != 1) {
                    SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_Index_" + (mParentCategory.statSign + "_" + subCategory.statSign));
                }
            }
        }
    };


    /********************* category *********************/

    private void updateCategoryView(boolean isLoading) {
        // Missing data shows the waiting state while a load is in progress (isLoading), and the
        // "connection failed" message otherwise.
        if (mSLData == null) {
            SLLog.w(TAG, "updateCategoryView error, data is null.");
            if (isLoading) {
                showWaitingContainer(R.string.sl_item_progress_loading);
            } else {
                showNoDataContainer("连接失败.");
            }
            return;
        }

        final ArrayList<SLCategory> dataList = mSLData.mDataList;
        if (dataList == null || dataList.size() < 1) {
            SLLog.w(TAG, "updateCategoryView error, SLCategory is null.");
            if (isLoading) {
                showWaitingContainer(R.string.sl_item_progress_loading);
            } else {
                showNoDataContainer("连接失败.");
            }
            return;
        }
        showDataContainer();
        // The banner is refreshed before the grid; isUpdateUI is set once both are being rebuilt
        // from the current data.
        addAds();
        isUpdateUI = true;

        mNoDataContainer.setVisibility(View.GONE);

        mContainer.setVisibility(View.VISIBLE);
        if(mContainer.getChildCount()>0){
            mContainer.removeAllViews();
        }

        ArrayList<SLCategory> newArray = new ArrayList<SLCategory>();
        // Only categories whose isShowIndex is non-zero take a cell; hidden ones do not count
        // toward rows.
        for(SLCategory categroy : dataList){
            if(categroy.isShowIndex!= 0){
                newArray.add(categroy);
            }
        }

        int i = 0, j = 0, count = 0;

        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        // Four cells share the width less 8 px; for example, a width of 1080 gives (1080 - 8) / 4
        // = 268 px per cell.
        int itemWidth = (dm.widthPixels - 8) / 4;
        // Rounding up builds a partial last row: 10 shown categories give count 3, and the index
        // check in the inner loop stops the last row after entries 8 and 9.
        count = (newArray.size() + COL - 1) / COL;

        SLLog.d(TAG, "addview:"+dm.widthPixels+" itemWidth:"
                +itemWidth+" remain:"+count+" mode:"+(newArray.size() % COL)+" size:"+newArray.size());

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams sepLineParams = null;
        ImageView sepLine2 = new ImageView(getActivity());;
        sepLine2.setImageResource(R.color.sl_seperator_color);
        sepLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        sepLine2.setPadding(0, getResources().getDimensionPixelSize(R.dimen.sl_home_category_padding_top_bottom), 0, getResources().getDimensionPixelSize(R.dimen.sl_home_category_padding_top_bottom));
        mContainer.addView(sepLine2, sepLineParams);

        for (i = 0; i < count; i++) {


            // Each row view holds the cell strip lay_category, the sub panel
            // lay_sub_category_layout and the selection indicator; showSubCategory and
            // showAnimation find these again from a tapped cell.
            View item = inflater.inflate(R.layout.sl_home_category_item, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContainer.addView(item, params);
            LinearLayout ctnr = (LinearLayout) item.findViewById(R.id.lay_category);
            ctnr.removeAllViews();

            for(j = 0; j<COL; j++) {
                int index = i * COL + j;
                if (index >= newArray.size()) {
                    SLLog.d(TAG, "已经没有数据了." + index);
                    break;
                }
                SLCategory cat = newArray.get(index);
                addCategory(itemWidth, inflater, cat, ctnr, j);
            }

            sepLine2 = new ImageView(getActivity());
            sepLine2.setImageResource(R.color.sl_seperator_color);
            sepLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            sepLine2.setPadding(0, getResources().getDimensionPixelSize(R.dimen.sl_home_category_padding_top_bottom), 0, getResources().getDimensionPixelSize(R.dimen.sl_home_category_padding_top_bottom));
            mContainer.addView(sepLine2, sepLineParams);

            // The indicator is set to one cell's width and placed at the bottom of the strip, and
            // stays hidden until showAnimation slides it under a tapped cell.
            ImageView indicator = (ImageView) item.findViewById(R.id.lay_category_parent).findViewById(R.id.img_category_indicator);
            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            indicatorParams.width = itemWidth;
            indicatorParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.lay_category);
            indicator.setLayoutParams(indicatorParams);
            indicator.setVisibility(View.GONE);
        }

        // The vertical block is redrawn after the grid on every successful redraw.
        initVerContentData();
    }

    /**
     * Adds one weighted grid cell. A 1 px separator comes before every cell except the first in a
     * row (index % 4 > 0); the tag holds the category for mCategoryClickListener.
     */
    private void addCategory(int itemWidth, LayoutInflater inflater, SLCategory cat, LinearLayout ctnr, int index) {
        View catView = inflater.inflate(R.layout.sl_home_category_item_sub, null);
        TextView sepLine = null;
        LinearLayout.LayoutParams sepLineParams;

        LinearLayout.LayoutParams catLayoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        if ((index % 4)> 0) {
            sepLine = new TextView(getActivity());
            sepLine.setBackgroundColor(getResources().getColor(R.color.sl_seperator_color));
            sepLine.setWidth(1);
            sepLineParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            ctnr.addView(sepLine, sepLineParams);
        }
        ctnr.addView(catView, catLayoutParams);

        catView.setTag(cat);
        catView.setOnClickListener(mCategoryClickListener);

        ImageView  img = (ImageView) catView.findViewById(R.id.img_category);
        TextView txt = (TextView)catView.findViewById(R.id.txt_category);
        txt.setText(cat.title);

        SLLog.d(TAG, "add category:"+cat.title);

        if (!TextUtils.isEmpty(cat.iconUnselectUrl)) {
            ImageLoader.getInstance().displayImage(
                    cat.iconUnselectUrl,
                    img, options);
        }

    }

    /**
     * A second tap on the open cell closes its panel and clears both cell fields; a tap on another
     * cell records the previous one, makes this one current and opens its panel.
     */
    View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();

            SLLog.d(TAG, "选中的大类别:" + obj);
            if (obj instanceof SLCategory) {
                SLCategory category = (SLCategory)obj;
                if (mParentView == v) {
                    SLLog.d(TAG, "收起子分类");
                    hideSubCategoryLayout(v);
                    mOldParentView = null;
                    mParentView = null;
                } else {
                    mOldParentView = mParentView;

                    mParentView = v;
                    mParentCategory = category;

                    showSubCategory(v, category);
                    SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_Index_" + category.statSign);
                }
            }
        }
    };

    /**
     * 根据一级菜单的id 展示二级菜单
     */
    void showSubCategory(View v, SLCategory category) {
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        int itemWidth = (dm.widthPixels - 8) / 4;

        ViewGroup parent = (ViewGroup)v.getParent();
        parent = (ViewGroup)parent.getParent(); //R.layout.sl_home_category_item

        LinearLayout subCategoryLayout = (LinearLayout)parent.findViewById(R.id.lay_sub_category_layout);
        subCategoryLayout.removeAllViews();
        subCategoryLayout.setBackgroundResource(R.drawable.sl_bg_sub_category);

        int i = 0;

        LinearLayout itemLayout = null;
        LinearLayout.LayoutParams sepLineParams = null;
        ImageView sepLine2 = null;


        List<SLCategory> cateList = category.items;
        // With no children, it returns after clearing the panel; showAnimation is not called and
        // the panel's visibility is left as it was.
        if (cateList == null || cateList.size() < 1) {
            SLLog.d(TAG, "没有子分类.");
            return;
        }
        int showCount = 0;
        for (i = 0; i < cateList.size(); i++) {
            SLCategory cat = cateList.get(i);
            if (cat.isShowIndex == 0){
                continue;
            }
            showCount++;

            // Row breaks and separators follow the count of shown entries, so hidden entries
            // take no position in a row.
            if ((showCount - 1) % 4 == 0) {
                itemLayout = new LinearLayout(getActivity());
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                itemLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.sl_home_category_item_layout_min_height));
                subCategoryLayout.addView(itemLayout, itemLayoutParams);
            }

            if (showCount > 1 && (showCount - 1) % 4 != 0) {
                sepLine2 = new ImageView(getActivity());
                sepLine2.setImageResource(R.color.sl_home_sub_category_seperator_color);
                sepLineParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                sepLine2.setPadding(0, getResources().getDimensionPixelSize(R.dimen.sl_home_category_padding_top_bottom), 0, getResources().getDimensionPixelSize(R.dimen.sl_home_category_padding_top_bottom));
                itemLayout.addView(sepLine2, sepLineParams);

            }
            TextView catView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.sl_home_category_item_sub2, null);
            if (cat.isHot == 1) {
                catView.setTypeface(null, Typeface.BOLD);
            }

            LinearLayout.LayoutParams catLayoutParams = null;
            if (itemWidth == 0) {
                catLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.sl_home_catalog_item_height), 1);
            } else {
                catLayoutParams = new LinearLayout.LayoutParams(itemWidth + 1, getResources().getDimensionPixelOffset(R.dimen.sl_home_catalog_item_height));
            }

            catLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            itemLayout.addView(catView, catLayoutParams);

            catView.setTag(cat);
            catView.setOnClickListener(mSubCategoryClickListener);

            catView.setText(cat.title);
        }

        // A single row or less uses the smaller background.
        if (showCount<=4) {
            subCategoryLayout.setBackgroundResource(R.drawable.sl_bg_sub_category_small);
        }

        // The tapped cell goes to the parameter named parent and the row view to the parameter
        // named v.
        showAnimation(v, parent);


        subCategoryLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.sl_scale_in));
        subCategoryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel and indicator of the previously opened row, then slides the indicator in the
     * new row from the old cell's left edge to the tapped cell's left edge; for example, from 0 to
     * 536 px. With no previous cell, the first child of mContainer stands in as the old one.
     */
    private void showAnimation(View parent, View v) {
        if (mOldParentView == null) {
            mOldParentView = mContainer.getChildAt(0);
        }

        ViewGroup lastParent = (ViewGroup)mOldParentView.getParent();
        lastParent = (ViewGroup)lastParent.getParent();
        lastParent.findViewById(R.id.lay_sub_category_layout).setVisibility(View.GONE);
        ImageView indicator = (ImageView)lastParent.findViewById(R.id.img_category_indicator);
        indicator.setVisibility(View.GONE); // hide 'less' category indicator
        indicator.setImageResource(R.color.sl_transparent);

        float fromXDelta = 0, toXDelta = 0;

        fromXDelta = mOldParentView.getLeft();
        toXDelta = parent.getLeft();

        indicator = (ImageView)v.findViewById(R.id.img_category_indicator);// show category indicator
        startAnimation(indicator, fromXDelta, toXDelta);
        indicator.setImageResource(R.drawable.sl_ic_selected_category);
        indicator.bringToFront();
    }

    private void removeOldLayout(View v) {

        int childCount = mContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mContainer.getChildAt(i);
            if (child != v) {
                ViewGroup subLayout = (ViewGroup) child.findViewById(R.id.lay_sub_category_layout);
                if (subLayout != null && subLayout.getChildCount() > 0) {
                    subLayout.removeAllViews();
                }
            }
        }

        ImageView indicator = (ImageView)v.findViewById(R.id.img_category_indicator);
        indicator.setVisibility(View.GONE);
    }

    /**
     * Clears and hides the sub panel of the tapped cell's row, and makes that row's indicator
     * transparent and hidden.
     */
    private void hideSubCategoryLayout(View v) {
        ViewGroup parent = (ViewGroup)v.getParent();
        parent = (ViewGroup)parent.getParent(); //R.layout.sl_home_category_item

        LinearLayout subCategoryLayout = (LinearLayout)parent.findViewById(R.id.lay_sub_category_layout);
        subCategoryLayout.removeAllViews();
        subCategoryLayout.setVisibility(View.GONE);

        ImageView indicator = (ImageView)parent.findViewById(R.id.img_category_indicator);
        indicator.setVisibility(View.GONE); // hide 'less' category indicator
        indicator.setImageResource(R.color.sl_transparent);
    }

    private void showOrHideSubCategoryLayout(SLCategory category) {
        int i = 0;
        View openedView = null;
        View categoryView = null;

        int childCount = mContainer.getChildCount();

        // find category view and the last other view whose sub category is shown
        for (i = 0; i < childCount; i++) {
            View child = mContainer.getChildAt(i);

            Object childObj = child.getTag();
            if (childObj == category) {
                categoryView = child;
                continue;
            }
            int visibility = child.findViewById(R.id.lay_sub_category).getVisibility();
            if (visibility == View.VISIBLE) {
                openedView = child;
            }
        }
        SLLog.d(TAG, "categoryView:" + categoryView);

        if (openedView != null) {
            View categoryLayout = openedView.findViewById(R.id.lay_category);
            View subCategoryLayout = openedView.findViewById(R.id.lay_sub_category);
            int visibility = subCategoryLayout.getVisibility();
            if (visibility == View.VISIBLE) {
                Animation bottomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_bottom_out);
                Animation topInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_top_in);
                bottomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation api) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation api) {
                    }

                    @Override
                    public void onAnimationEnd(Animation api) {
                    }
                });

                subCategoryLayout.setAnimation(bottomOutAnimation);
                categoryLayout.setAnimation(topInAnimation);
                categoryLayout.setVisibility(View.VISIBLE);
                subCategoryLayout.setVisibility(View.GONE);
                animCategoryView(categoryView);
            } else {
                Animation bottomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_bottom_in);
                Animation topOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_top_out);

                categoryLayout.setAnimation(topOutAnimation);
                subCategoryLayout.setAnimation(bottomInAnimation);
                subCategoryLayout.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.GONE);
            }
        } else {
            animCategoryView(categoryView);
        }
    }

    private void animCategoryView(View categoryView) {
        if (categoryView == null) {
            return;
        }
        View categoryLayout = categoryView.findViewById(R.id.lay_category);
        View subCategoryLayout = categoryView.findViewById(R.id.lay_sub_category);
        int visibility = subCategoryLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            Animation bottomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_bottom_out);
            Animation topInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_top_in);

            subCategoryLayout.setAnimation(bottomOutAnimation);
            categoryLayout.setAnimation(topInAnimation);
            categoryLayout.setVisibility(View.VISIBLE);
            subCategoryLayout.setVisibility(View.GONE);
        } else {
            Animation visibleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_visible);
            Animation invisibleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_invisible);

            subCategoryLayout.setAnimation(visibleAnimation);
            subCategoryLayout.setVisibility(View.VISIBLE);
            categoryLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 根据分类的linkType跳转
     */
    private void startFragment(SLCategory category, Bundle bundle) {
        // Chooses the screen for a category by linkType: 1 opens the employee screen, 2 the
        // vertical content, 3 the web page, 4 a publish screen, and any other value the employee
        // list. A null category does nothing.
        if (category != null) {
            int linkType = category.linkType;
            SLLog.d(TAG, "linkType:" + linkType + " subCategory:" + category);

            switch (linkType) {
                case 1:
                    SLNavigation.startActivity(getActivity(), bundle, SLEmployeesBaoJieFragment.class.getName());
                    if (mParentCategory != null) {
                        SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_Index_" + (mParentCategory.statSign + "_" + category.statSign));
                    }
                    break;

                case 2:
                    SLNavigation.startVerContent(getActivity(), bundle);
                    if (mParentCategory != null) {
                        SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_Details_" + (mParentCategory.statSign + "_" + category.statSign));
                    }
                    break;

                case 3:
                    startWebFragment(category);
                    break;

                case 4:

                    // linkType 4 only opens a screen for these four category ids; for any other
                    // id, no screen is opened.
                    if("61".equals(category.id)){
                        SLNavigation.startActivity(getActivity(), bundle, SLPublishBanjiaFragment.class.getName());
                     }else if ("51".equals(category.id)) {
                        SLNavigation.startActivity(getActivity(), bundle, SLPublishWeixiuFragment.class.getName());
                     }else if ("2".equals(category.id)) {
                        SLNavigation.startActivity(getActivity(), bundle, SLPublishBaojieFragment.class.getName());
                    } else if ("23".equals(category.id)) {
                        SLNavigation.startActivity(getActivity(), bundle, SLPublishDaijiaFragment.class.getName());
                    }
                    break;

                default :
                    SLNavigation.startEmployeeList(getActivity(), bundle);
                    SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_list");
                    break;
            }
        }
    }

    /**
     * Makes the view visible and moves it horizontally over 200 ms. With fillAfter set, the view
     * stays at toXDelta after the animation ends instead of jumping back.
     */
    private void startAnimation(View v, float fromXDelta, float toXDelta) {
        SLLog.d(TAG, "fromXDelta:" + fromXDelta + " toXDelta:" + toXDelta);
        v.setVisibility(View.VISIBLE);

        Animation animation;
        AnimationSet animationSet;

        animationSet = new AnimationSet(true);
        animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);

        animationSet.addAnimation(animation);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(200);
        v.startAnimation(animationSet);
    }
}
