/*
 * Shows the list of publishable categories as one tab page of the home screen. onCreateView builds
 * the views, onActivityCreated attaches the adapter and click handler, and a loader with id 0
 * reads the categories in the background and hands them to the adapter in onLoadFinished. The
 * first onActivityCreated sets hasAttach and calls onSelected, which restarts that loader; later
 * onSelected calls restart it only once hasAttach is true. Clicking a row records a stats event
 * and opens the publish flow for that category.
 */
package com.oblalor.android.jujiabibei.fragment;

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

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.adapter.SLHomeCategoryAdapter;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.loader.SLWrappedAsyncTaskLoader;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 居家必备的发单分类页面，主页的第二个Tab页
 */
public class SLHomePublishFragment extends SLHomeBaseFragment<SLCategory> implements LoaderManager.LoaderCallbacks<List<SLCategory>>{
	public static final String TAG = "SLHomePublishFragment";

	public static final int REQUEST_SELECT_CATEGORY = 1;

	public static final String SUB_CATEGORY = "sub_category";
	public static final String CATEGORY = "category";

	TextView mHint;
	SLHomeCategoryAdapter mAdapter;
	private ListView mListView;

	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers loader 0 before the adapter exists. A result that arrives this early is
		// dropped by the null check in onLoadFinished, and onSelected restarts the same loader
		// later.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sl_select_category, container, false);
		initContainer(v);
	    mListView = (ListView) v.findViewById(R.id.lv_category);
	    SLLog.d(TAG, "onCreateView");
	    
		mHint = (TextView) v.findViewById(R.id.txt_hint);
		// The hint's format placeholder is filled with an empty argument.
		mHint.setText(String.format(getString(R.string.sl_publish_hint), ""));
		
		mSlActionBar = (SLActionBar)v.findViewById(R.id.sl_actionbar);
		mSlActionBar.setTitle(R.string.sl_home_tab_title_publish);

		return v;
	}
	
	@Override
	protected void initContainer(View container) {
		mNoDataContainer = container.findViewById(R.id.nodata_container);
		mWaitingContainer = container.findViewById(R.id.lay_waiting_container);
		mDataContainer = container.findViewById(R.id.lay_data_container);

		mNoDataTxt = (TextView) container.findViewById(R.id.nodata_txt);
		mWaitingTxt = (TextView) container.findViewById(R.id.txt_loading);
		// Starts with the data container shown rather than the waiting view.
		showDataContainer();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	    SLLog.d(TAG, "onActivityCreated");
	    mAdapter = new SLHomeCategoryAdapter(getActivity(),R.layout.sl_select_category_list_item);
	    mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				itemClick(parent, view, pos, id);
			}
        	
        });
        if(!hasAttach){
        	// Setting hasAttach before calling onSelected is what lets onSelected pass its own
        	// guard.
        	hasAttach = true;
        	// 首次附加后触发一次加载
        	onSelected();
	    }
	}

	@Override
	public void onSelected() {
		SLLog.d(TAG, "onSelected.");
		if(hasAttach){
			// restartLoader discards any existing loader 0 and builds a new GJCategoryLoader
			// through onCreateLoader, so each selection rereads the categories.
			getLoaderManager().restartLoader(0, null, this);
		}
	}

    @Override
    protected void itemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The list position maps directly to the adapter item. The stats event name is
        // "C_Release_" followed by that category's statSign.
        final SLCategory child = (SLCategory) mAdapter.getItem(pos);
        //发单分类页点击次数
        SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_Release_" + child.statSign);
        SLNavigation.itemClickPublish(child, SLHomePublishFragment.this.getActivity());
    }

    @Override
    public Loader<List<SLCategory>> onCreateLoader(int id, Bundle args) {
        return new GJCategoryLoader(getActivity());
    }

    static class GJCategoryLoader extends SLWrappedAsyncTaskLoader<List<SLCategory>>{
    	private final ArrayList<SLCategory> mGJCategoryList = new ArrayList<SLCategory>();
		public GJCategoryLoader(Context context) {
			super(context);
		}

		@Override
		public List<SLCategory> loadInBackground() {
			// Categories come from SLDataCore's cache or file. A null SLData or an empty list adds
			// nothing, and the loader's list is returned as it stands.
			SLData loadData = SLDataCore.getCategoriesFromCacheOrFile();
			List<SLCategory> category = null;
			if(loadData != null){
				category = loadData.mDataList;
			}
			if(category != null && category.size() > 0){
				mGJCategoryList.addAll(category);
			}
			// The loader's own list instance is what onLoadFinished passes to the adapter.
			return mGJCategoryList;
		}
    }
    
    @Override
    public void onLoadFinished(Loader<List<SLCategory>> loader, List<SLCategory> data) {
    	// The adapter is only created in onActivityCreated, so load results delivered before that
    	// are ignored.
    	if(mAdapter == null){
    		return;
    	}
        mAdapter.setGJCategories(data);
        // When the fragment is not resumed, the data still reaches the adapter, but the container
        // switch and the list refresh are skipped.
        if(isResumed()){
			showDataContainer();
			mAdapter.notifyDataSetChanged();
		}
    }
    
    Runnable queryRunnable = new Runnable() {
		
		@Override
		public void run() {
			// initLoader reuses an existing loader 0 instead of forcing a new load. requryCategory
			// schedules this 500 ms later on mHandler.
			getLoaderManager().initLoader(0, null, SLHomePublishFragment.this);
		}
	};

	private void requryCategory() {
		mHandler.postDelayed(queryRunnable, 500);
	}

    @Override
    public void onLoaderReset(Loader<List<SLCategory>> loader) {
        // Gives the adapter an empty list, so it keeps no data from the reset loader.
        mAdapter.setGJCategories(new ArrayList<SLCategory>());
    }
	
}
