/*
 * Shows a home screen made of an auto-rotating ad banner and a column of category rows, each row
 * either collapsed to its header or expanded to a grid of sub-category cells. Data comes from the
 * SLDataCore memory entry, else from a background cache or file load, and a network refresh for
 * the current city returns through downloadListener into onListComplete. updateCategoryView
 * rebuilds every row from mSLData, and initVerContentData then decides which row starts expanded.
 * mSLData, isUpdateUI and mParentCategory are shared across these paths. One Handler drives the
 * five-second banner timer, which onResume starts and onPause stops, and the delayed refresh
 * posts.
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLCityActivity;
import com.oblalor.android.jujiabibei.activities.SLFragmentActivity;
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
import com.oblalor.android.jujiabibei.utils.SLTestData;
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

public class SLHomeCategoryFragment2 extends SLHomeBaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "SLCategoryFragment2";
    /**
     * Number of sub-category cells per grid row; the screen width left beside the category image
     * is divided by this to size each cell.
     */
    private static final int COL = 3;
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000 = 86,400,000), the window in which the stored
     * "timestamp" preference still counts as fresh.
     */
    private static final long SOME_DAY = 86400000L;
    /**
     * Category of the row that is currently expanded, or null when none is; set by header clicks
     * and selectFirstCategory, cleared by hideAllCategory, and read by updateVerContentView to
     * leave an existing choice alone.
     */
    SLCategory mParentCategory;

    /**
     * Holds one inflated row per shown top-level category; each child is tagged with its
     * SLCategory so the selection helpers can map a view back to its data.
     */
    LinearLayout mContainer;

    CirclePageIndicator mIndicator;
    SLViewPager mViewPager;
    /**
     * Shared image options for banner pages and category icons; built in onCreate, so images must
     * not be requested before that.
     */
    DisplayImageOptions options;
    /**
     * Every delayed UI step goes through this one Handler, which lets stopSwitcher cancel the
     * banner timer with removeCallbacks.
     */
    Handler mHandler = new Handler();

    /**
     * Receives the result of issueGetCategories and hands it to onListComplete; the same instance
     * is passed from both request sites.
     */
    RequestListener downloadListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };

    /**
     * Kept as a single instance so removeCallbacks in switcheImage and stopSwitcher can find and
     * cancel the pending post.
     */
    Runnable mImageSwitcherRunnable = new Runnable() {

        @Override
        public void run() {
            switcheImage();;
        }
    };

    /**
     * Set once updateCategoryView has built the rows; onListComplete clears it when new data is
     * accepted, which makes the next onResume rebuild.
     */
    boolean isUpdateUI = false;
    boolean hasSelected = false;
    AdPagerAdapter mPagerAdapter;
    /**
     * Delay between banner advances in milliseconds; static, so it is shared by every instance of
     * the fragment.
     */
    private static long mSwitchTime = 5000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RGB_565 stores two bytes per pixel instead of four and drops alpha, which keeps banner
        // and icon bitmaps small in the memory cache.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending banner advance so the pager is not moved while hidden; onResume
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
        if(mContainer!=null){
            // Drops the category rows with the view; a recreated view is filled again by
            // updateCategoryView.
            mContainer.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater
                .inflate(R.layout.sl_home_category_new, container, false);
        SLLog.d(TAG, "onCreateView");
        // initContainer assigns the waiting, no-data and data views before showDataContainer runs
        // at the end of this method.
        initVerContentView(root);
        initContainer(root);
        mContainer = (LinearLayout) root.findViewById(R.id.container);
        mIndicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
        mViewPager = (SLViewPager) root.findViewById(R.id.viewpager);
        mSlActionBar = (SLActionBar) root.findViewById(R.id.sl_actionbar);
        mSlActionBar.setDropdown(true);
        mSlActionBar.setDropdown(mBackListener);
        mSlActionBar.getTxtTitle().setTextColor(getResources().getColor(R.color.sl_white));
        mSlActionBar.getTxtSubTitle().setTextColor(getResources().getColor(R.color.sl_white));
        // This view is reused as the banner caption; onPageSelected writes the selected ad's title
        // into it.
        mAdContent = (TextView) root.findViewById(R.id.txt_price_label);
        showDataContainer();
        return root;
    }

    /**
     * Dispatches on linkType: 1 opens SLEmployeesBaoJieFragment through startActivity, 2 opens the
     * vertical content screen, 3 opens the category's web link, 4 opens SLPublishDaijiaFragment
     * inside SLFragmentActivity; any other value does nothing.
     */
    private void startVerContentFragment(SLCategory category, Bundle bundle) {
        int linkType = category.linkType;
        SLLog.d(TAG, "linkType:" + linkType + " SLVerContent:" + category);
        switch(linkType){
            case 1:
                SLNavigation.startActivity(getActivity(), bundle, SLEmployeesBaoJieFragment.class.getName());
                break;
            case 2:
                SLNavigation.startVerContent(getActivity(), bundle);
                break;
            case 3:
                startWebFragment(category);
                break;
            case 4:
                SLNavigation.startFragmentActivity(getActivity(), bundle, SLPublishDaijiaFragment.class.getName(), SLFragmentActivity.class);
                break;
        }
    }

    private void startWebFragment(SLCategory category) {
        // Opens linkUrl as a web page titled with the category title.
        String linkUrl = category.linkUrl;
        String title = category.title;
        SLLog.d(TAG, "url:" + linkUrl + " title:" + title);
        SLNavigation.startAdItemWeb(linkUrl, title, getActivity());
    }

    /**
     * Vertical content categories taken from mSLData.mVerCategoryData; onItemClick indexes into it
     * by list position.
     */
    private ArrayList<SLCategory> verCategoryList;
    private void initVerContentView(View root){

    }

    /**
     * Runs after every row rebuild; it returns early without touching row expansion when mSLData
     * or its vertical data is missing.
     */
    private void initVerContentData(){
        if(mSLData==null) {
            SLLog.w(TAG, "initVerCategoryData error, data is null.");
            return;
        }
        if(mSLData.mVerCategoryData ==null){
            SLLog.w(TAG, "initVerCategoryData error, mVerContentData is null.");
            return;
        }
        // mVerCategoryData is held loosely and read here as an SLData whose list carries the
        // vertical categories.
        verCategoryList = ((SLData)mSLData.mVerCategoryData).mDataList;
        SLLog.d(TAG, "verCategoryList:" + verCategoryList);
        updateVerContentView();
    }

    private void updateVerContentView() {
        // The rule for the starting row: in vertical-content mode all rows collapse, otherwise row
        // 0 expands; both apply only when no row has been chosen. For example, with
        // isNeedVerContent false and mParentCategory null, container child 0 expands and its
        // category becomes mParentCategory.
        if(SLUtil.isNeedVerContent(mSLData)){
            if(mParentCategory==null){
                //默认背景框隐藏掉
                hideAllCategory();
            }
        }else{
            if(mParentCategory==null){
                selectFirstCategory(0);
            }
        }
    }

    /**
     * Handles taps in a vertical content list; the bundle carries the tapped category and its
     * listShowType, and linkType picks the destination.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty or absent list makes the tap do nothing.
        if(verCategoryList!=null && verCategoryList.size()>0){
            SLCategory category = verCategoryList.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("sub_category", category);
            bundle.putString("listShowType", category.listShowType);
            startVerContentFragment(category, bundle);
        }
    }

    /**
     * Looks up the waiting, no-data and data views of this layout and stores them in the fields
     * used for switching between those states.
     */
    @Override
    protected void initContainer(View root) {
        mNoDataContainer = root.findViewById(R.id.nodata_container);
        mWaitingContainer = root.findViewById(R.id.lay_waiting_container);
        mDataContainer = root.findViewById(R.id.lay_data_container);
        mNoDataTxt = (TextView)root.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView)root.findViewById(R.id.txt_loading);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Chooses between showing existing data at once and loading it. Worked example: a timestamp
     * saved two hours ago gives -7,200,000 + 86,400,000 = 79,200,000, which is not negative, so
     * the data counts as fresh; one saved 25 hours ago gives -90,000,000 + 86,400,000 =
     * -3,600,000, so it is reloaded. A missing timestamp defaults to 0 and always reloads.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SLLog.d(TAG, "onActivityCreated:" + (mSLData==null));
        if(mSLData==null) {
            // A new instance with no data of its own takes the in-memory copy kept under
            // "sl_categories".
            mSLData = (SLData) SLDataCore.get("sl_categories");
        }
        SharedPreferences preferences = GJApplication.getContext().getSharedPreferences("sl_pref_file", Context.MODE_PRIVATE);
        final long timestamp = preferences.getLong("timestamp", 0);
        SLLog.d(TAG, "update category:" + timestamp);
        if(mSLData!=null && ( timestamp - System.currentTimeMillis() + SOME_DAY >=0) && SLDataCore.isUpdated){
            updateCategoryView();
            initVerContentData();
        }else{
            SLLog.d(TAG, "load category.");
            // The waiting view is shown only when there is nothing to show; older data stays on
            // screen while the reload runs.
            if(mSLData==null)
                showWaitingContainer(0);
            SLApolloUtils.execute(false, new AsyncTask<Void, Void, SLData>() {
                @Override
                protected SLData doInBackground(Void... voids) {
                    SLData data = null;
                    try {
                        // Any exception is swallowed and yields null, which leads to the network
                        // path in onPostExecute.
                        data = SLDataCore.getCategoriesFromCacheOrFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(SLData slData) {
                    // Rows are built now only if the fragment is resumed; otherwise isUpdateUI
                    // stays false and onResume builds them.
                    if(slData!=null){
                        mSLData = slData;
                        if(isResumed()){
                            updateCategoryView();
                            initVerContentData();
                        }
                        // Stale or not-yet-updated data still triggers a network refresh one
                        // second later, with staleness judged against the timestamp read before
                        // the task started.
                        if((timestamp - System.currentTimeMillis() + SOME_DAY)<0
                                || !SLDataCore.isUpdated) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Cityinfor cityinfor = GJDataHelper.getCurrentCityInfo(getActivity());
                                    // Without a current city no request is made and the cached
                                    // data stays.
                                    if(cityinfor!=null){
                                        SLServiceClient.getInstance().issueGetCategories(GJApplication.getContext(), downloadListener, cityinfor.cityId, "0");
                                    }
                                }
                            }, 1000);
                        }
                    }else{
                        SLLog.d(TAG, "no cache categories.");
                        // With no cache, updateData(true) rebuilds from mSLData if it is set, and
                        // otherwise requests categories from the network.
                        updateData(true);
                    }
                }
            }, null);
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
     * The adapter is created once and reused; the pager and indicator are rebound on every
     * rebuild, and page changes reach the adapter through the indicator.
     */
    void addAd(){
        if(mPagerAdapter ==null){
            mPagerAdapter = new AdPagerAdapter();
        }
        SLData adData = (SLData) mSLData.mData;
        mViewPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(mPagerAdapter);
        // An absent or empty ad list leaves the adapter's old list and the timer untouched.
        if(adData!=null && adData.mDataList!=null && adData.mDataList.size()>0){
            mPagerAdapter.setAdItemArrayList(adData.mDataList);
            mPagerAdapter.notifyDataSetChanged();
            // Called by hand because no page event fires for the page that is already showing, so
            // the caption for item 0 would otherwise stay blank.
            mPagerAdapter.onPageSelected(0);
            startSwitcher();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isUpdateUI stays true after a successful build until new data arrives, so later resumes
        // do not rebuild the rows.
        if(!isUpdateUI && mSLData!=null && mSLData.mDataList!=null) {
            updateCategoryView();
            initVerContentData();
        }
        // Restarts the banner timer that onPause cancelled.
        startSwitcher();
        if(!hasSelected && mSLData!=null && mSLData.mDataList!=null && mSLData.mDataList.size()>0){
            hasSelected = true;
        }
        // Records the "C_banner" statistics event on every resume.
        SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner");
        // Refreshes the city subtitle and reapplies the row expansion rule each time the fragment
        // is resumed.
        updateCity(true);
    }

    /**
     * Used both to launch the city picker from the parent fragment and to match the result here.
     */
    public static final int REQUEST_CITY_CODE = 0x1001;
    TextView mAdContent;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // Only handled while resumed; the result code and data are not checked, so any return from
        // the picker refreshes the city.
        if(requestCode==REQUEST_CITY_CODE && isResumed()){
            updateCity(false);
        }
    }

    @Override
    protected void onBackClick(View view) {
        // Both the action bar's right drawable and its centre title open the city picker; other
        // views are ignored.
        if(view.getId()==R.id.title_right_drawable || view.getId()==R.id.lay_center_text_container)
            selectCity();
    }

    private void selectCity() {
        // The extra passes the enter animation resource id to SLCityActivity.
        Intent intent = new Intent(getActivity(), SLCityActivity.class);
        intent.putExtra("extra_open_anim_in", R.anim.sl_push_up_in);
        // The picker is launched from the parent fragment, so without a parent nothing happens.
        if(getParentFragment()!=null){
            getParentFragment().startActivityForResult(intent, REQUEST_CITY_CODE);
            SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_City");
        }
    }

    /**
     * Reads the current city for the action bar subtitle; a null name or the literal text "null"
     * counts as no city, shows " - " and opens the picker.
     */
    private void updateCity(boolean first) {
        Cityinfor cityinfor = GJDataHelper.getCurrentCityInfo(getActivity());
        String currentCityName = cityinfor.cityName;
        SLLog.d(TAG, "updateCity" + currentCityName + " id:" + cityinfor.cityId);
        if(currentCityName==null || "null".equals(currentCityName)){
            currentCityName = "";
            selectCity();
        }
        mSlActionBar.setSubTitle(" - " + currentCityName, true);
        // Reapplies the expansion rule in case no row is selected yet.
        updateVerContentView();
    }

    /**
     * Handles the category download; statusCode 0 with a stream is success, -2 and -3 are only
     * logged, like any other failure.
     */
    @Override
    public void onListComplete(RequestEntry requestEntry) {
        if(requestEntry!=null) {
            final InputStream stream = (InputStream) requestEntry.userData;
            SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
            if (stream != null && requestEntry.statusCode == 0) {
                try {
                    // The whole stream is read once as text for logging, then reset and parsed, so
                    // the stream must support reset; if it does not, the exception is caught and
                    // nothing is applied.
                    String temp = SLStreamUtil.getStringFromInputStream(stream);
                    SLTestData.printResult("result:" + temp);
                    stream.reset();
                    SLData result = SLJsonParser.parserGJCategories(stream);
                    // Only a non-empty category list replaces mSLData; marking SLDataCore updated
                    // and clearing isUpdateUI makes later fresh-data checks pass and lets onResume
                    // rebuild.
                    if (result != null && result.mDataList != null && result.mDataList.size() > 0) {
                        mSLData = result;
                        SLDataCore.isUpdated = true;
                        isUpdateUI = false;
                    }
                    // The rebuild is posted 100 ms later through mHandler rather than done inside
                    // this callback, and only while resumed.
                    if(isResumed()){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateCategoryView();
                                initVerContentData();
                            }
                        }, 100);
                    }
                    // Writes the parsed result to the category store under the current city's id.
                    SLDataCore.saveGJCategories(result, GJDataHelper.getCurrentCityInfo(getActivity()).cityId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
            } else {
                SLLog.d(TAG, "requestEntry.else");
            }
            // With no data at all, the failure text is shown; the check repeats inside the
            // runnable because data may have arrived before it runs.
            if (mSLData == null) {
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
     * Rebuilds from the data it already has; only when there is none and force is true does it
     * request categories for the current city.
     */
    private void updateData(boolean force) {
        boolean hasDate = false;
        if (mSLData != null) {
            updateCategoryView();
            initVerContentData();
            hasDate = true;
        }
        if(!hasDate && force) {
            Cityinfor cityinfor = GJDataHelper.getCurrentCityInfo(getActivity());
            if(cityinfor!=null)
                SLServiceClient.getInstance().issueGetCategories(GJApplication.getContext(), downloadListener, cityinfor.cityId, "0");
        }
    }
    /**
	 * 切换图片
	 */
	protected void switcheImage() {
		// Removing the pending post before reposting keeps exactly one timer queued, even when
		// startSwitcher has posted twice.
		mHandler.removeCallbacks(mImageSwitcherRunnable);
		doSwitchImage(0);
		mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
	}

    /***
     * 执行切换动画
     */
    void doSwitchImage(int delay) {
        // Advances one page and wraps after the last: with 3 ads and page 2 showing, 2 + 1 = 3
        // equals the count, so page 0 is shown. Before addAd has run the adapter is null, and the
        // exception is caught so the timer keeps going.
        try {
            int count = mPagerAdapter.getCount();
            int currentItem = mViewPager.getCurrentItem() + 1;
            SLLog.d(TAG, "doSwitchImage:" + currentItem + " count:" + count);
            if (currentItem == count) {
                currentItem = 0;
            }
            mViewPager.setCurrentItem(currentItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 *  开启图片切换
	 */
    void startSwitcher(){
		// Posts without removing an earlier post, so addAd and onResume can queue two runnables;
		// the first to run goes through switcheImage, which cancels the other.
		mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
	}

	/**
	 *  关闭图片切换
	 */
    void stopSwitcher(){
		// Cancels the pending banner advance; called from onPause.
		mHandler.removeCallbacks(mImageSwitcherRunnable);
	}

    /**
     * Turns each ad into a full-size ImageView page tagged with its SLAdItem, and as page listener
     * keeps the selected index and the caption text.
     */
    class AdPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
        ArrayList<SLAdItem> adItemArrayList;

        int selected = 0;
        public AdPagerAdapter() {
            adItemArrayList = new ArrayList<SLAdItem>();
        }

        public void setAdItemArrayList(ArrayList<SLAdItem> adItemArrayList) {
            // Stores the caller's list itself rather than a copy; the caller must call
            // notifyDataSetChanged afterwards.
            this.adItemArrayList = adItemArrayList;
        }

        @Override
        public int getCount() {
            return adItemArrayList.size();
        }

        /**
         * Builds one page per position, loads its image only for a non-empty URL, and returns the
         * view itself as the page key.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            SLAdItem adItem = adItemArrayList.get(position);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if(!TextUtils.isEmpty(adItem.image)){
                ImageLoader.getInstance().displayImage(adItem.image, imageView, options);
            }
            imageView.setTag(adItem);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adItemNavigation(view);
                }
            });
            return imageView;
        }

        /**
         * Routes an ad tap by type: 1 opens its URL or shows an error toast when the URL is empty,
         * 2 opens the employee list for a second-level category, 3 opens publishing; other types
         * do nothing.
         */
        private void adItemNavigation(View view){
            SLAdItem adItem = null;
            try {
                adItem = (SLAdItem) view.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(adItem!=null){
                int type = adItem.type;
                //链接地址
                if(type ==1){
                    if(!TextUtils.isEmpty(adItem.url)){
                        SLNavigation.startAdItemWeb(adItem.url, adItem.navTitle, getActivity());
                        SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner_1");
                    }else{
                        SLUtil.showToast("出错了.");
                    }
                }
                //跳转具体到二级目录
                else if(type==2){
                    // When the id is not among the loaded categories, a bare SLCategory is built
                    // from the ad's id and navTitle so the list screen can still open.
                    SLCategory category = SLUtil.findCategoryBySecondId(adItem.secondCategoryId, mSLData.mDataList);
                    if(category==null){
                        category = new SLCategory();
                        category.id=adItem.secondCategoryId;
                        category.title=adItem.navTitle;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sub_category", category);
                    SLNavigation.startEmployeeList(getActivity(), bundle);
                    SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner_2");
                }
                //去发布
                else if(type ==3){
                    SLNavigation.startAdItemPublish(adItem.secondCategoryId, adItem.navTitle, getActivity());
                    SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_banner_3");
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((View) object).setTag(null);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity is correct because instantiateItem returns the view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        /**
         * An index outside the ad list throws inside the try and leaves the caption unchanged.
         */
        @Override
        public void onPageSelected(int i) {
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
     * Header taps: the tapped category becomes mParentCategory, its row is expanded and any other
     * expanded row collapses, and a statistics event named from statSign is recorded.
     */
    View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            Log.d(TAG, "选中的大类别:" + tag);
            if(tag instanceof SLCategory){
                SLCategory category = (SLCategory) tag;
                mParentCategory = category;
                showOrHideSubCategoryLayout(category);
                SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_Index_" + category.statSign);
            }
        }
    };

    /**
     * Sub-category taps, checked in order: linkType 4 in vertical-content mode opens publishing, a
     * matching vertical entry with linkType 3 opens the web, a matching vertical entry in
     * vertical-content mode goes through startVerContentFragment, and anything else opens the
     * employee list. For example, linkType 4 with vertical content off falls through to the later
     * checks.
     */
    View.OnClickListener mSubCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            SLLog.d(TAG, "click:" + tag + " parent:" + mParentCategory);
            // With no row selected, the first loaded category serves as parent; if the list is
            // missing, the exception is caught and the tap is ignored.
            if(mParentCategory==null){
                try {
                    mParentCategory = (SLCategory) mSLData.mDataList.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(mParentCategory!=null && tag instanceof SLCategory){
                SLCategory category = (SLCategory) tag;
                Bundle bundle = new Bundle();
                bundle.putSerializable("sub_category", category);
                bundle.putString("listShowType", category.listShowType);
                // Looks up the vertical content entry matching this sub-category id; null when
                // there is none.
                SLCategory slVerContent = SLUtil.getSlVerContent(category.id, mSLData);
                //需要去发布界面,专门处理代驾
                if(category.linkType==4 && SLUtil.isNeedVerContent(mSLData)){
                    SLNavigation.startFragmentActivity(getActivity(), bundle, SLPublishDaijiaFragment.class.getName(), SLFragmentActivity.class);
                }
                //跳转到WEB
                else if(slVerContent!=null && slVerContent.linkType==3){
                    startWebFragment(slVerContent);
                }
                else if(slVerContent!=null && SLUtil.isNeedVerContent(mSLData)){
                    startVerContentFragment(slVerContent, bundle);
                }
                else{
                    SLNavigation.startEmployeeList(getActivity(), bundle);
                }
                if(mParentCategory!=null)
                    SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_Index_" + mParentCategory.statSign + "_" + category.statSign);
                SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_list");
            }
        }
    };

    /**
     * 选中默认第一个分类
     */
    private void selectFirstCategory(int i) {
        // Expands row i and records its category as mParentCategory; an index past the last row
        // changes nothing, and other rows are not collapsed.
        int childCount = mContainer.getChildCount();
        SLLog.d(TAG, "selectFirstCategory:" + childCount + " index:" + i);
        if(childCount>0 && childCount>i) {
            try {
                View child = mContainer.getChildAt(i);
                mParentCategory = (SLCategory) child.getTag();
                View category = child.findViewById(R.id.lay_category);
                View subCategory = child.findViewById(R.id.lay_sub_category);
                subCategory.setVisibility(View.VISIBLE);
                category.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 默认把第一个背景框隐藏掉
     */
    private void hideFirstCategory(int i) {
        // The inverse of selectFirstCategory: collapses row i yet still records its category as
        // mParentCategory.
        int childCount = mContainer.getChildCount();
        SLLog.d(TAG, "selectFirstCategory:" + childCount + " index:" + i);
        if(childCount>0 && childCount>i) {
            try {
                View child = mContainer.getChildAt(i);
                mParentCategory = (SLCategory) child.getTag();
                View category = child.findViewById(R.id.lay_category);
                View subCategory = child.findViewById(R.id.lay_sub_category);
                subCategory.setVisibility(View.GONE);
                category.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collapses every expanded row and clears mParentCategory, so updateVerContentView treats the
     * screen as having no selection.
     */
    private void hideAllCategory() {
        int childCount = mContainer.getChildCount();
        for(int i=0;i<childCount; i++){
            View child = mContainer.getChildAt(i);
            View category = child.findViewById(R.id.lay_category);
            View subCategory = child.findViewById(R.id.lay_sub_category);
            if(subCategory.getVisibility()==View.VISIBLE){
                subCategory.setVisibility(View.GONE);
                category.setVisibility(View.VISIBLE);
            }
        }
        mParentCategory = null;
    }

    /**
     * Rebuilds the whole screen from mSLData: null or empty data shows the failure text, otherwise
     * the banner is refreshed and every row is recreated.
     */
    private void updateCategoryView(){
        if(mSLData==null) {
            SLLog.w(TAG, "updateCategoryView error, data is null.");
            showNoDataContainer("连接失败.");
            return;
        }
        if(mSLData.mDataList==null || mSLData.mDataList.size()<1) {
            SLLog.w(TAG, "updateCategoryView error, SLCategory is null.");
            showNoDataContainer("连接失败.");
            return;
        }
            showDataContainer();
            if(mSLData.mData!=null){
                addAd();
            }
            // Set before the rows are built, so it is true even if every category turns out
            // hidden.
            isUpdateUI = true;
            if(mNoDataContainer.getVisibility()!=View.GONE)
                mNoDataContainer.setVisibility(View.GONE);
            if(mContainer.getVisibility()!=View.VISIBLE)
                mContainer.setVisibility(View.VISIBLE);
            if(mContainer.getChildCount()>0){
                mContainer.removeAllViews();
            }

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        // Worked example: a 1080 px screen with a 240 px image dimension gives (1080 - 240) / 3 =
        // 280 px per cell; integer division can yield 0, which switches the cells to equal weights
        // of 1.
        int itemWidth = (widthPixels-getResources().getDimensionPixelSize(R.dimen.sl_home_category_img_width))/COL ;
        Log.d(TAG, "addview:" + itemWidth);

            ArrayList<SLCategory> data = mSLData.mDataList;
            for(int i=0;i<data.size();i++) {
                SLCategory parentCategory = data.get(i);
                //不显示的大类
                if(parentCategory.isShowIndex==0)
                    continue;
                // A row is built only for categories with at least one sub item; a null or empty
                // list skips the category.
                List<SLCategory> subCategories = parentCategory.items;
                if (subCategories != null && subCategories.size() >= 1) {
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Inflated without a parent, so the layout params are supplied when the row is
                    // added; the row and its header share the category tag, the row's for
                    // selection lookups and the header's for clicks.
                    LinearLayout parentView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sl_home_category_item_new, null);
                    mContainer.addView(parentView, lp);
                    parentView.setTag(parentCategory);
                    View category = parentView.findViewById(R.id.lay_category);
                    category.setTag(parentCategory);
                    category.setOnClickListener(mCategoryClickListener);
                    ImageView imgCategory = (ImageView) category.findViewById(R.id.img_category);
                    TextView txtName = (TextView) category.findViewById(R.id.txt_category_name);
                    txtName.setText(parentCategory.title);
                    // A built-in icon keyed by category id is set first, and a non-empty remote
                    // icon URL then replaces it.
                    if(SLUtil.SL_HOME_ICON_NORMALS.get(parentCategory.id)!=null){
                        imgCategory.setImageResource(SLUtil.SL_HOME_ICON_NORMALS.get(parentCategory.id));
                    }
                    if(!TextUtils.isEmpty(parentCategory.iconUnselectUrl)){
                        ImageLoader.getInstance().displayImage(parentCategory.iconUnselectUrl, imgCategory, options);
                    }

                    LinearLayout subCategory = (LinearLayout) parentView.findViewById(R.id.lay_sub_category);
                    ImageView imgSubCate = (ImageView) parentView.findViewById(R.id.img_sub_category);
                    if(SLUtil.SL_HOME_ICON_SELECTEDS.get(parentCategory.id)!=null){
                        imgSubCate.setImageResource(SLUtil.SL_HOME_ICON_SELECTEDS.get(parentCategory.id));
                    }
                    if(!TextUtils.isEmpty(parentCategory.iconSelectUrl)){
                        ImageLoader.getInstance().displayImage(parentCategory.iconSelectUrl, imgSubCate, options);
                    }
                    // The expanded background is looked up by bgColorID as a string key; an
                    // unknown key keeps the layout's own background.
                    if(SLUtil.SL_HOME_BACKGROUNDS.get(String.valueOf(parentCategory.bgColorID))!=null) {
                        try {
                            subCategory.setBackgroundResource(SLUtil.SL_HOME_BACKGROUNDS.get(String.valueOf(parentCategory.bgColorID)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Data index 0 starts expanded only outside vertical-content mode, in step
                    // with updateVerContentView.
                    if(i==0 && !SLUtil.isNeedVerContent(mSLData)){
                        category.setVisibility(View.GONE);
                        subCategory.setVisibility(View.VISIBLE);
                    }
                    LinearLayout layout = (LinearLayout) subCategory.findViewById(R.id.lay_sub_category_layout);
                    layout.removeAllViews();
                    LinearLayout linearLayout = null;
                    for (int j=0; j<subCategories.size(); j++) {
                        SLCategory category1 = subCategories.get(j);
                        if(category1.isShowIndex==0)
                            continue;
                        // a new row every COL items; also when the first items were hidden
                        if (j % COL == 0 || linearLayout == null) {
                            linearLayout = new LinearLayout(getActivity());
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp1.gravity = Gravity.CENTER_VERTICAL;
                            linearLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.sl_home_category_item_layout_min_height));
                            layout.addView(linearLayout, lp1);
                        }
                        TextView subItem = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.sl_home_sub_category_item_new, null);
                        // Items marked hot (isHot 1) are shown in bold.
                        if(category1.isHot==1){
                            subItem.setTypeface(null, Typeface.BOLD);
                        }
                        LinearLayout.LayoutParams layoutParams;
                        // The 0 fallback gives each cell weight 1 instead of a fixed width.
                        if(itemWidth==0)
                            layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelOffset(R.dimen.sl_home_catalog_item_height), 1.0f);
                        else
                            layoutParams = new LinearLayout.LayoutParams(itemWidth,
                                getResources().getDimensionPixelOffset(R.dimen.sl_home_catalog_item_height));
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        linearLayout.addView(subItem, layoutParams);
                        // The tag carries the sub-category to mSubCategoryClickListener.
                        subItem.setTag(category1);
                        subItem.setOnClickListener(mSubCategoryClickListener);
                        subItem.setText(category1.title);
                    }
                }
            }
    }

    /**
     * Finds the tapped row by comparing tags by reference and remembers another row that is
     * currently expanded; that row is collapsed with an animation, then animCategoryView toggles
     * the tapped row. With several other rows expanded, only the last one found is collapsed.
     */
    private void showOrHideSubCategoryLayout(SLCategory category){
        View categoryView = null, subCategoryView = null;
        int childCount = mContainer.getChildCount();
        for(int i=0; i<childCount; i++){
            View view = mContainer.getChildAt(i);
            if(view.getTag()!=category){
                View subCategory = view.findViewById(R.id.lay_sub_category);
                if(subCategory.getVisibility()==View.VISIBLE)
                    categoryView = view;
            }else{
                subCategoryView = view;
            }
        }
        Log.d(TAG, "categoryView:" + subCategoryView);
        if(categoryView!=null){
            View view = categoryView.findViewById(R.id.lay_category);
            View subCategory = categoryView.findViewById(R.id.lay_sub_category);
            if(subCategory.getVisibility()==View.VISIBLE){
                Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_bottom_out);
                Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_top_in);
                in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                subCategory.setAnimation(in);
                view.setAnimation(out);


                view.setVisibility(View.VISIBLE);
                subCategory.setVisibility(View.GONE);
                animCategoryView(subCategoryView);
            }else{
                Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_bottom_in);
                Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_top_out);
                view.setAnimation(out);
                subCategory.setAnimation(in);
                subCategory.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
        } else {
            animCategoryView(subCategoryView);
        }
    }

    /**
     * Toggles one row: an expanded row collapses with the bottom-out and top-in animations, and a
     * collapsed row expands with the visible animation; a null view is ignored.
     */
    private void animCategoryView(View view){
        if(view!=null) {
            View category = view.findViewById(R.id.lay_category);
            View subCategory = view.findViewById(R.id.lay_sub_category);
            if(subCategory.getVisibility()==View.VISIBLE){
                Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_bottom_out);
                Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_top_in);
                subCategory.setAnimation(in);
                category.setAnimation(out);
                category.setVisibility(View.VISIBLE);
                subCategory.setVisibility(View.GONE);
            }else {
                Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_visible);
                Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.sl_invisible);
                subCategory.setAnimation(in);
                subCategory.setVisibility(View.VISIBLE);
                category.setVisibility(View.GONE);
            }
        }
    }
}
