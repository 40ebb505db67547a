/*
 * Shows the sub-categories of one category passed in the fragment arguments under "category", and
 * opens the publish screen for the one the user taps. onCreate reads the category, and
 * onCreateView builds the list, the action bar and the click handler. onActivityCreated then fills
 * the adapter from the category's items, or finishes the activity when no category arrived. A tap
 * bundles the parent and the chosen sub-category into extras, starts publishing and logs an
 * analytics event. The nested loader is another source: it reads the cached category list off the
 * main thread and hands it to the same adapter through the loader callbacks.
 */
package com.oblalor.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.App;
import com.oblalor.android.adapter.SLHomeCategoryAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.loader.WrappedAsyncTaskLoader;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;

import java.util.ArrayList;
import java.util.List;

public class SLSelectSubCategoryFragment extends AbsBaseFragment implements LoaderManager.LoaderCallbacks<List<SLCategory>> {
    public static final String TAG = "SLSelectSubCategoryFragment";
    private ListView mListView;
    SLHomeCategoryAdapter mAdapter;
    TextView mHint;
    /**
     * Parent category taken from the arguments. It stays null when no arguments were given, and
     * onActivityCreated treats that as an error.
     */
    SLCategory mGjCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mGjCategory = (SLCategory) getArguments().getSerializable("category");
            DLog.d(TAG, "SLSelectSubCategoryFragment:" + mGjCategory);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sl_select_category, container, false);
        // Binds the shared waiting, no-data and data containers before the list is looked up, and
        // starts in the data state.
        initContainer(v);
        mListView = (ListView) v.findViewById(R.id.lv_category);
        DLog.d(TAG, "onCreateView");
        mHint = (TextView) v.findViewById(R.id.txt_hint);
        mSlActionBar = (SLActionBar) v.findViewById(R.id.sl_actionbar);
        mSlActionBar.setBackImage(0, mBackListener);
        // Placeholder title; onActivityCreated replaces it with the category's own title once the
        // category is known.
        mSlActionBar.setTitle("选择分类");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, view, position, id);
            }
        });
        return v;
    }

    @Override
    protected void initContainer(View rootView) {
        mNoDataContainer = rootView.findViewById(R.id.nodata_container);
        mWaitingContainer = rootView.findViewById(R.id.lay_waiting_container);
        mDataContainer = rootView.findViewById(R.id.lay_data_container);
        mNoDataTxt = (TextView) rootView.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView) rootView.findViewById(R.id.txt_loading);
        showDataContainer();
    }

    @Override
    protected void onBackClick(View view) {
        popFragment();
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to a sub-category because the adapter is filled from
        // mGjCategory.items, or from the loader's list.
        SLCategory subCategory = (SLCategory) mAdapter.getItem(position);
        DLog.d(TAG, String.format("position:%s, subCategory:%s, mGjCategory.title:%s",
                position, subCategory, mGjCategory.title));
        // The Intent only carries the two serializable categories into a Bundle; it is never
        // started itself.
        Intent intent = new Intent();
        intent.putExtra("category", mGjCategory);
        intent.putExtra("sub_category", subCategory);
        GJNavigation.startPublish(getActivity(), intent.getExtras());
        // 统计
        String code = "C_Release_" + mGjCategory.statSign + "_" + subCategory.statSign;
        Utils.addUmengEventForGanji(App.getApp_2(), code);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.d(TAG, "onActivityCreated");
        // Without a category there is nothing to list, so the user sees a toast and the host
        // activity closes. Returning early leaves mAdapter unset.
        if (mGjCategory == null) {
            GUtil.showToast("出错了, 没有分类信息,");
            popFragment();
            return;
        }
        // The adapter is built here rather than in onCreateView because it needs the null check
        // above to have passed.
        mAdapter = new SLHomeCategoryAdapter(getActivity(), R.layout.sl_select_category_list_item);
        mAdapter.setGJCategories(mGjCategory.items);
        showDataContainer();
        mListView.setAdapter(mAdapter);
        mSlActionBar.setTitle(mGjCategory.title);
        // publish_hint is a format string, and the category title fills its placeholder.
        mHint.setText(String.format(getString(R.string.publish_hint), mGjCategory.title));
    }

    /**
     * Finishes the whole host activity rather than popping a back-stack entry.
     */
    private void popFragment() {
        getActivity().finish();
    }

    @Override
    public Loader<List<SLCategory>> onCreateLoader(int id,
                                                   Bundle args) {
        return new GJCategoryLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<SLCategory>> loader,
                               List<SLCategory> data) {
        // New data is handed to the adapter even while paused, but the views are refreshed only
        // while the fragment is resumed.
        mAdapter.setGJCategories(data);
        if (isResumed()) {
        	showDataContainer();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<SLCategory>> loader) {
        // Swaps in an empty list once the loader's data is no longer valid.
        mAdapter.setGJCategories(new ArrayList<SLCategory>());

    }
    /**
     * Loads the category list for key 0 from SLDataCore in the background.
     */
    static class GJCategoryLoader extends WrappedAsyncTaskLoader<List<SLCategory>> {
        /**
         * The list returned as the result. It is filled only when the cached data has a non-empty
         * list; otherwise it comes back empty.
         */
        private final ArrayList<SLCategory> mGJCategoryList = new ArrayList<SLCategory>();

        public GJCategoryLoader(Context context) {
            super(context);
        }

        @Override
        public List<SLCategory> loadInBackground() {
            SLData res = SLDataCore.getGJCategoriesFromCacheOrFile(0);
            if (res != null) {
                if (res.mDataList != null) {
                    // The cast is unchecked: every entry of mDataList is taken to be an
                    // SLCategory.
                    @SuppressWarnings("unchecked")
                    ArrayList<SLCategory> categories = res.mDataList;
                    if (categories != null && categories.size() > 0) {
                        mGJCategoryList.addAll(categories);
                    }
                }
            }
            return mGJCategoryList;
        }
    }

}
