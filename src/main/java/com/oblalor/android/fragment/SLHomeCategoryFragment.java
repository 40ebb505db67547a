/*
 * Shows the home category tab: category data comes from the cache or file through SLDataCore, and
 * a network request is made only when nothing was found locally. The network listener parses the
 * response into mSlData, posts a redraw through mCatalogHandler and saves the result back to the
 * cache. updateCategoryView builds one block per parent category, with its sub-categories laid out
 * two to a row; tapping a sub-category opens the employee list for it. Tapping the action bar
 * title opens CityActivity, and any activity result refreshes the city subtitle. The isUpdateUI
 * flag lets onResume draw only when nothing has been drawn yet.
 */
package com.oblalor.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.oblalor.android.DataCore;
import com.oblalor.android.GJApplication;
import com.oblalor.android.action.ActionResult;
import com.oblalor.android.activities.CityActivity;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.widget.SLActionBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SLHomeCategoryFragment extends SLHomeBaseFragment
{
    public static final String TAG = "SLHomeCategoryFragment";

    /**
     * Request code used when launching CityActivity; onActivityResult does not check it and
     * refreshes the city on every result.
     */
    public static final int REQUEST_CITY_CODE = 0x1001;

    /**
     * Made visible only by the failure branch of mCatalogHandler; updateCategoryView hides it once
     * categories are drawn.
     */
    View mNoDataContainer;

    LinearLayout mContainer;

    /**
     * Null until it is read from the cache in onActivityCreated or set by downloadListener;
     * because the cache is read only when this is null, a re-created view reuses data already
     * held.
     */
    SLData mSlData;

    /**
     * Set to true by updateCategoryView just before it draws a non-empty list; nothing in this
     * class sets it back to false.
     */
    boolean isUpdateUI = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.sl_home_category, container, false);
        DLog.d(TAG, "onCreateView");
        mNoDataContainer = v.findViewById(R.id.nodata_container);
        mContainer = (LinearLayout) v.findViewById(R.id.container);
        mSlActionBar = (SLActionBar) v.findViewById(R.id.sl_actionbar);
        mSlActionBar.setDropdown(true);
        mSlActionBar.setDropdown(mBackListener);
        return v;
    }

    @Override
    protected void onBackClick(View v)
    {
        // Both the right drawable and the centre title area open the city picker.
        if (v.getId() == R.id.title_right_drawable || v.getId() == R.id.lay_center_text_container)
        {
            // 选择城市
            selectCity();
        }
    }

    private void selectCity()
    {
        Intent intentCity = new Intent(getActivity(), CityActivity.class);
        // Passes the enter animation resource id to CityActivity under the key extra_open_anim_in.
        intentCity.putExtra("extra_open_anim_in", R.anim.activity_push_up_in);
        startActivityForResult(intentCity, REQUEST_CITY_CODE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        DLog.d(TAG, "onActivityCreated");
        // Cache key 0 is the same key that downloadListener saves under, so a later launch finds
        // the last downloaded categories.
        if (mSlData == null)
        {
            mSlData = SLDataCore.getGJCategoriesFromCacheOrFile(0);
        }
        // 默认网络
        updateCity(true);
        // Draws cached data at once and asks the network only when mSlData is still null.
        updateData(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws only if nothing has been drawn yet, for example when the network result arrived
        // while the fragment was not resumed and the posted redraw was skipped.
        if (!isUpdateUI)
        {
            if (mSlData != null && mSlData.mDataList != null)
            {
                // 更新界面
                updateCategoryView();
            }
        }
    }

    private void updateCity(boolean selectNetWork)
    {
        String cityName = DataCore.getCurrentCityInfo(getActivity()).cityName;
        // An empty city name, or the literal text "null", opens the picker and leaves the subtitle
        // as " - ".
        if (cityName == null || "null".equals(cityName))
        {
            cityName = "";
            // 选择城市
            selectCity();
        }
        mSlActionBar.setSubTitle(" - " + cityName, true);
    }

    private void updateData(boolean selectNetWork)
    {
        boolean ishasData = false;
        // A cached SLData whose list is empty still counts as data here, so no request is made and
        // updateCategoryView returns early without changing the containers.
        if (mSlData != null)
        {
            ishasData = true;
            // 更新界面
            updateCategoryView();
        }
        // 如果本地和缓存中都没有，就去网络获取
        if (!ishasData && selectNetWork)
        {
            // 获取数据
            SLServiceClient.getInstance().issueGetCategories(GJApplication.getContext(), downloadListener, null);
        }
    }

    private void updateCategoryView()
    {
        if (mSlData == null)
        {
            DLog.w(TAG, "updateCategoryView error, data is null.");
            return;
        }
        ArrayList<SLCategory> categories = mSlData.mDataList;
        if (categories == null || categories.size() < 1)
        {
            DLog.w(TAG, "updateCategoryView error, SLCategory is null.");
            return;
        }
        // Set before building the rows, so onResume will not redraw the same list a second time.
        isUpdateUI = true;
        mNoDataContainer.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
        // Clears earlier rows so that a second call, such as the network result after cached data,
        // does not append duplicate blocks.
        if (mContainer.getChildCount() > 0)
        {
            mContainer.removeAllViews();
        }

        int size = categories.size();
        for (int i = 0; i < size; i++)
        {
            SLCategory parentCategory = categories.get(i);
            List<SLCategory> items = parentCategory.items;
            // Parent categories without sub-items are skipped entirely, with no header block.
            if (items == null || items.size() < 1)
            {
                continue;
            }
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.gj_home_catalog_maring_top_bottom);
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.gj_home_catalog_maring_top_bottom);
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.gj_home_catalog_maring_left_right);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.gj_home_catalog_maring_left_right);

            // Inflated without a root so that the LayoutParams passed to addView, with the margins
            // above, decide the block's size.
            LinearLayout parent = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sl_home_category_item, null);
            mContainer.addView(parent, lp);
            // 大类
            parent.findViewById(R.id.item_catalog).setTag(parentCategory);

            TextView parentItemTxt = (TextView) parent.findViewById(R.id.item_catalog_large);
            parentItemTxt.setText(parentCategory.title);
            // 子类
            LinearLayout itemContainer = (LinearLayout) parent.findViewById(R.id.item_container);
            View txtSubItemContainer = null;
            // Even indices start a new row holding the item in txt1, and odd indices fill txt2 of
            // the row started at the index before. For example, 5 items give rows (0,1), (2,3) and
            // (4), with separators added before the rows for items 2 and 4.
            for (int j = 0; j < items.size(); j++)
            {
                SLCategory itemCategory = items.get(j);
                if (j % 2 == 0)
                {
                    // 左边条目
                    if (j > 0)
                    {
                        TextView hSeperatorView = new TextView(getActivity());
                        hSeperatorView.setBackgroundResource(R.color.dark_gray);
                        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimensionPixelSize(R.dimen.gj_home_catalog_hseperator_height));
                        lp2.leftMargin = getResources().getDimensionPixelSize(
                                R.dimen.gj_home_catalog_hseperator_maring_left_right);
                        lp2.rightMargin = getResources().getDimensionPixelSize(
                                R.dimen.gj_home_catalog_hseperator_maring_left_right);
                        itemContainer.addView(hSeperatorView, lp2);
                    }
                    // Kept across iterations so that the next odd item lands in this same row.
                    txtSubItemContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                            R.layout.sl_home_category_item_sub, null);
                    itemContainer.addView(txtSubItemContainer);
                    TextView txtItem = (TextView) txtSubItemContainer.findViewById(R.id.gh_home_catalog_item_txt1);
                    txtItem.setTag(itemCategory);
                    txtItem.setOnClickListener(mCategoryClickListener);
                    txtItem.setText(itemCategory.title);
                }
                else
                {
                    // The vertical separator and txt2 are made visible only when a second item
                    // fills the row.
                    txtSubItemContainer.findViewById(R.id.gh_home_catalog_item_v_seperator).setVisibility(View.VISIBLE);
                    TextView txtItem = (TextView) txtSubItemContainer.findViewById(R.id.gh_home_catalog_item_txt2);
                    txtItem.setTag(itemCategory);
                    txtItem.setOnClickListener(mCategoryClickListener);
                    txtItem.setVisibility(View.VISIBLE);
                    txtItem.setText(itemCategory.title);
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the fragment. what 1 redraws from the current mSlData, and what 0 switches to
     * the no-data view.
     */
    Handler mCatalogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                {
                    ActionResult result = (ActionResult) msg.obj;
                    updateCategoryView();
                }
                    break;
                case 0:
                    DLog.d(TAG, "load group failed.");
                    mNoDataContainer.setVisibility(View.VISIBLE);
                    mContainer.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the category download; it parses only when statusCode is 0 and the user data holds a
     * stream.
     */
    RequestListener downloadListener = new RequestHandler()
    {
        @Override
        public void onComplete(RequestEntry requestEntry)
        {
            if (requestEntry != null)
            {
                InputStream is = (InputStream) requestEntry.userData;
                DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + is);
                SLData slData = null;
                if (is != null && requestEntry.statusCode == 0)
                {
                    try
                    {
                        // 打印原始数据
                        String result = StreamUtil.getStringFromInputStream(is);
                        DLog.d(TAG, "result:" + result);
                        // 回归
                        is.reset();
                        // 解析新数据
                        slData = GJJsonParser.parserGJCategories(is);
                        // Assigned before the redraw is posted, so the runnable, or a later
                        // onResume, reads the new data.
                        mSlData = slData;
                        DLog.d(TAG, "data:" + slData);
                        if (isResumed())
                        {
                            // A zero delay still runs the redraw on the handler's thread instead
                            // of the request callback's thread.
                            mCatalogHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // 转到主线程更新界面
                                    updateCategoryView();
                                }
                            }, 0);
                        }
                        // 本地缓存
                        SLDataCore.saveGJCategories(slData, 0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (requestEntry.statusCode == -2
                        || requestEntry.statusCode == -3)
                {
                    DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                }
                else
                {
                    DLog.d(TAG, "requestEntry.else");
                }
            }
        }
    };

    /**
     * Reads the SLCategory set as a tag in updateCategoryView and passes it to the employee list
     * as a Serializable under the key category.
     */
    View.OnClickListener mCategoryClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Object obj = v.getTag();
            DLog.d(TAG, "click:" + obj);
            if (obj instanceof SLCategory)
            {
                SLCategory category = (SLCategory) obj;
                DLog.d(TAG, "选中的类别:" + category);
                Bundle argv = new Bundle();
                argv.putSerializable("category", category);
                GJNavigation.startEmployeeList(getActivity(), argv);
            }

        }
    };

    /**
     * Runs for any request code and result; if the city is still unset, updateCity opens the
     * picker again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // 更新城市
        updateCity(false);
    }
}
