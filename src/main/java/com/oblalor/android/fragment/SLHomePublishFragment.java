/*
 * Shows the categories a user can publish in, loaded off the main thread and opened on tap.
 * onCreate starts loader 0, onCreateLoader supplies a GJCategoryLoader, and loadInBackground
 * copies the categories from SLDataCore into its own list. onLoadFinished hands that list to the
 * adapter but redraws only while the fragment is resumed. Each time the tab is selected,
 * onSelected restarts the loader so the categories are read again.
 */
package com.oblalor.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.oblalor.android.widget.SLActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页发布Tab页，列出可发布的分类
 * 
 * 
 */
public class SLHomePublishFragment extends SLHomeBaseFragment<SLCategory> implements
		LoaderManager.LoaderCallbacks<List<SLCategory>> {

	public static final String TAG = "SLHomePublishFragment";
	public static final String CATEGORY = "category";
	public static final String SUB_CATEGORY = "sub_category";
	public static final int REQUEST_SELECT_CATEGORY = 1;

	/**
	 * Created in onActivityCreated, so it is null until then; onLoadFinished checks for that
	 * because the loader is started earlier, in onCreate.
	 */
	SLHomeCategoryAdapter mAdapter;
	private ListView mListView;
	TextView mHint;
	Handler mHandler = new Handler();
	/**
	 * Calls initLoader with the same id 0, which reuses an existing loader rather than building a
	 * new one; requryCategory posts it after a delay.
	 */
	Runnable queryRunnable = new Runnable() {

		@Override
		public void run() {
			getLoaderManager().initLoader(0, null,
					SLHomePublishFragment.this);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any view exists, so a load can finish before mAdapter is set.
		getLoaderManager().initLoader(0, null,
				SLHomePublishFragment.this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sl_select_category, container,
				false);

		initContainer(view);
		mListView = (ListView) view.findViewById(R.id.lv_category);
		DLog.d(TAG, "onCreateView");
		mHint = (TextView) view.findViewById(R.id.txt_hint);
		mHint.setText(String.format(getString(R.string.publish_hint), ""));
		mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
		mSlActionBar.setTitle(R.string.home_tab_title_publish);
		return view;
	}

	@Override
	protected void initContainer(View view) {
		mNoDataContainer = view.findViewById(R.id.nodata_container);
		mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
		mDataContainer = view.findViewById(R.id.lay_data_container);
		mNoDataTxt = (TextView) view.findViewById(R.id.nodata_txt);
		mWaitingTxt = (TextView) view.findViewById(R.id.txt_loading);

		showDataContainer();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		DLog.d(TAG, "onActivityCreated");
		// mListView must already be set by onCreateView, which runs before this callback.
		mAdapter = new SLHomeCategoryAdapter(getActivity(), R.layout.sl_select_category_list_item);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v,
					int position, long id) {
				itemClick(l, v, position, id);
			}
		});
	}

	@Override
	public void onSelected() {
		DLog.d(TAG, "onSelected.");
		// restartLoader drops the old loader and calls onCreateLoader again, so each selection
		// builds a new GJCategoryLoader with an empty list and a fresh read.
		getLoaderManager().restartLoader(0, null,
				SLHomePublishFragment.this);
	}
	
	@Override
	protected void itemClick(AdapterView<?> l, View v, int position, long id) {
		SLCategory category = (SLCategory) mAdapter.getItem(position);
        // The event name is "C_Release_" followed by the category's statSign; for example,
        // statSign "house" gives "C_Release_house".
        Utils.addUmengEventForGanji(App.getApp_2(), "C_Release_"
                + category.statSign);
		GJNavigation.doItemClick(category, getActivity());
	}



	/**
	 * Static, so the background load holds no reference to the fragment.
	 */
	static class GJCategoryLoader extends
			WrappedAsyncTaskLoader<List<SLCategory>> {
		/**
		 * Every result is built in this list and returned as is, so the caller receives this same
		 * list object.
		 */
		private final ArrayList<SLCategory> mGJCategoryList = new ArrayList<SLCategory>();

		public GJCategoryLoader(Context context) {
			super(context);
		}

		@Override
		public List<SLCategory> loadInBackground() {
			SLData data = SLDataCore
					.getGJCategoriesFromCacheOrFile(0);
			if (data != null && data.mDataList != null) {
                ArrayList<SLCategory> categories = (ArrayList<SLCategory>) data.mDataList;
                // When there is no data, the empty list is returned instead of null, so the
                // adapter always gets a list.
                if (categories != null && categories.size() > 0) {
                    mGJCategoryList.addAll(categories);
                }
			}

			return mGJCategoryList;
		}
	}

	@Override
	public Loader<List<SLCategory>> onCreateLoader(int arg0, Bundle arg1) {
		return new GJCategoryLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<SLCategory>> arg0,
			List<SLCategory> gjCategories) {
		if (mAdapter != null) {
			mAdapter.setGJCategories(gjCategories);
			// The adapter data is always replaced; showing the data container and redrawing happen
			// only while resumed.
			if(isResumed()){
                showDataContainer();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void requryCategory() {
		// Waits 500 ms before starting the loader.
		mHandler.postDelayed(queryRunnable, 500L);
	}

	@Override
	public void onLoaderReset(Loader<List<SLCategory>> arg0) {
		// Clears the adapter so it keeps no reference to the list of the loader being reset.
		mAdapter.setGJCategories(new ArrayList<SLCategory>());
	}

}
