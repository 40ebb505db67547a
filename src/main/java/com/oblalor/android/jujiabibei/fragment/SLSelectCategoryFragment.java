/*
 * Shows the top-level categories in a list and lets the user pick one. In onActivityCreated the
 * adapter is built first and the loader is started after it, because onLoadFinished writes the
 * loaded list into that adapter. Tapping a row wraps the chosen SLCategory in a new
 * SLSelectSubCategoryFragment and pushes it onto the SLSelectCategoryActivity stack. The back
 * button closes the whole activity.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLSelectCategoryActivity;
import com.oblalor.android.jujiabibei.adapter.SLHomeCategoryAdapter;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.loader.SLWrappedAsyncTaskLoader;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分类Fragment
 */
@Deprecated
public class SLSelectCategoryFragment extends SLAbstractBaseFragment implements LoaderManager.LoaderCallbacks<List<SLCategory>> {
    public static final String TAG = "SLSelectCategoryFragment";
    private ListView mListView;
    SLHomeCategoryAdapter mAdapter;

    LinearLayout mNoDataContainer;

    /**
     * Inflates the view without attaching it to the container, then sets up the action bar with
     * the inherited back listener and a fixed title.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sl_select_category, container, false);
        mNoDataContainer = (LinearLayout) root.findViewById(R.id.nodata_container);

        mListView = (ListView) root.findViewById(R.id.lv_category);
        SLLog.d(TAG, "onCreateView");
        mSlActionBar = (SLActionBar) root.findViewById(R.id.sl_actionbar);
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.setTitle("选择分类");
        return root;
    }

    @Override
    protected void onBackClick(View view) {
        // Finishes the hosting activity instead of popping back to an earlier fragment.
        getActivity().finish();

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SLLog.d(TAG, "onActivityCreated");
        // The adapter is created here, not in onCreateView, and it must exist before initLoader
        // runs, because onLoadFinished calls setGJCategories on it.
        mAdapter = new SLHomeCategoryAdapter(getActivity(), R.layout.sl_select_category_list_item);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, view, position, id);
            }
        });

        // Loader id 0 with no arguments. LoaderManager reuses an existing loader with this id, so
        // a recreated fragment gets the last result without a new load.
        getLoaderManager().initLoader(0, null, this);
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        SLSelectSubCategoryFragment fragment = new SLSelectSubCategoryFragment();
        Bundle data = new Bundle();
        // The key "category" must match the one SLSelectSubCategoryFragment.onCreate reads. The
        // row at the tapped position is cast to SLCategory.
        data.putSerializable("category", (SLCategory) mAdapter.getItem(position));
        fragment.setArguments(data);
        ((SLSelectCategoryActivity) getActivity()).addFragmentToStack(fragment);
    }

    // load data
    public Loader<List<SLCategory>> onCreateLoader(int id, Bundle args) {
        // Ignores id and args, because this fragment starts only the one loader.
        return new GJCategoryLoader(getActivity());
    }

    /**
     * The adapter always gets the new list. The change notification is sent here only when the
     * fragment is resumed.
     */
    public void onLoadFinished(Loader<List<SLCategory>> loader, List<SLCategory> data) {
        mAdapter.setGJCategories(data);
        if (isResumed()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onLoaderReset(Loader<List<SLCategory>> loader) {
        // Swaps in an empty list so the adapter stops pointing at the reset loader's list.
        mAdapter.setGJCategories(new ArrayList<SLCategory>());
    }

    /**
     * Static nested class, so the loader keeps no implicit reference to the fragment it outlives.
     */
    static class GJCategoryLoader extends SLWrappedAsyncTaskLoader<List<SLCategory>> {
        /**
         * The same list object is returned by every load. Each load appends to it.
         */
        private final ArrayList<SLCategory> mGJCategoryList = new ArrayList<SLCategory>();

        public GJCategoryLoader(Context context) {
            super(context);

        }

        @Override
        public List<SLCategory> loadInBackground() {
            // A null SLData, a null mDataList or an empty one all leave the list as it was. The
            // result is therefore never null, only possibly empty.
            SLData categories = SLDataCore.getCategoriesFromCacheOrFile();
            if (categories != null && categories.mDataList != null) {
                ArrayList<SLCategory> data = categories.mDataList;
                if (data != null && data.size() > 0) {
                    mGJCategoryList.addAll(data);
                }
            }

            return mGJCategoryList;
        }
    }
}
