/*
 * Lists the top-level categories and, when one is tapped, moves on to choosing one of its
 * sub-categories. A Loader reads the categories from SLDataCore in the background and hands them
 * to the adapter. A tapped row's category is put under "category" in the arguments of a new
 * SLSelectSubCategoryFragment. That fragment is pushed onto the host activity's stack, so the host
 * must be an SLSelectCategoryActivity.
 */
package com.oblalor.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblalor.android.activities.SLSelectCategoryActivity;
import com.oblalor.android.adapter.SLHomeCategoryAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.loader.WrappedAsyncTaskLoader;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.widget.SLActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含子分类
 */
@Deprecated
public class SLSelectCategoryFragment extends AbstractBaseFragment
        implements LoaderManager.LoaderCallbacks<List<SLCategory>> {

    public static final String TAG = "SLSelectCategoryFragment";

    private ListView mListView;
    SLHomeCategoryAdapter mAdapter;
    LinearLayout mNoDataContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sl_select_category, container, false);
        mNoDataContainer = (LinearLayout) view.findViewById(R.id.nodata_container);
        mListView = (ListView) view.findViewById(R.id.lv_category);
        DLog.d(TAG, "onCreateView");
        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.setTitle("选择分类");
        return view;
    }

    @Override
    protected void onBackClick(View v) {
        // Any click routed here closes the whole activity, whichever view was clicked.
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.d(TAG, "onActivityCreated");
        mAdapter = new SLHomeCategoryAdapter(getActivity(), R.layout.sl_select_category_list_item);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, view, position, id);
            }

        });
        // Started after the adapter is attached to the list, so onLoadFinished and onLoaderReset
        // always have an adapter to update.
        getLoaderManager().initLoader(0, null, this);
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The activity cast fails with a ClassCastException if the host is not an
        // SLSelectCategoryActivity.
        Fragment fragment = new SLSelectSubCategoryFragment();
        Bundle data = new Bundle();
        SLCategory gjCategory = (SLCategory) mAdapter.getItem(position);
        data.putSerializable("category", gjCategory);
        fragment.setArguments(data);
        ((SLSelectCategoryActivity) getActivity()).addFragmentToStack(fragment);

    }

    @Override
    public Loader<List<SLCategory>> onCreateLoader(int id, Bundle args) {
        GJCategoryLoader loader = new GJCategoryLoader(getActivity());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<SLCategory>> loader, List<SLCategory> data) {
        // The list is always stored in the adapter, but notifyDataSetChanged is only called while
        // the fragment is resumed.
        mAdapter.setGJCategories(data);

        if (isResumed()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<SLCategory>> loader) {
        // Uses an empty list rather than null, so the adapter never holds the loader's released
        // data.
        mAdapter.setGJCategories(new ArrayList<SLCategory>());
    }

    /**
     * Returns its own list field, filled from SLDataCore; the list is empty when no categories are
     * found or the result has no list.
     */
    static class GJCategoryLoader extends WrappedAsyncTaskLoader<List<SLCategory>> {

        private final ArrayList<SLCategory> mGJCategoryList = new ArrayList<SLCategory>();

        public GJCategoryLoader(Context context) {
            super(context);
        }

        @Override
        public List<SLCategory> loadInBackground() {
            SLData gjCategories = SLDataCore.getGJCategoriesFromCacheOrFile(0);
            if (gjCategories != null && gjCategories.mDataList != null) {
                List<SLCategory> list = gjCategories.mDataList;
                if (list != null && list.size() > 0) {
                    mGJCategoryList.addAll(list);
                }
            }
            return mGJCategoryList;
        }

    }

}
