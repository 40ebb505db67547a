/*
 * Lists the subcategories of the SLCategory passed in the arguments under "category". It fills the
 * list straight from that category's items in onActivityCreated rather than from a loader. Tapping
 * a subcategory packs both the parent category and the subcategory into one Bundle. It then routes
 * on the subcategory's linkType and id to a publish screen, a web page or the generic publish
 * flow, and afterwards records a statistics event. The category must be read in onCreate before
 * onActivityCreated runs; if it is absent, the user sees a toast and the activity finishes.
 */
package com.oblalor.android.jujiabibei.fragment;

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

public class SLSelectSubCategoryFragment extends SLAbsBaseFragment implements
		LoaderManager.LoaderCallbacks<List<SLCategory>> {
	public final static String TAG = "SLSelectSubCategoryFragment";
	private ListView mListView;

	SLHomeCategoryAdapter mAdapter;
	TextView mHint;

	/**
	 * Stays null when the fragment has no arguments, and onActivityCreated checks for exactly that
	 * case.
	 */
	SLCategory mCategory;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mCategory = (SLCategory) getArguments().getSerializable(
					"category");

			SLLog.d(TAG, "SLSelectSubCategoryFragment:" + mCategory);

		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the same layout as SLSelectCategoryFragment, so the list, hint and container ids
		// below are the ones found there.
		View root = inflater.inflate(R.layout.sl_select_category, container,
				false);
		// Fills the inherited container fields before anything below can toggle them.
		initContainer(root);
		mListView = (ListView) root.findViewById(R.id.lv_category);

		SLLog.d(TAG, "onCreateView");
		mHint = (TextView) root.findViewById(R.id.txt_hint);

		mSlActionBar = (SLActionBar) root.findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackImage(0, mBackListener);
		mSlActionBar.setTitle("选择分类");

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClick(parent, view, position, id);
			}
		});
		return root;
	}

	/**
	 * Caches the waiting, no-data and data containers and their texts in base-class fields. It
	 * shows the data container at once, because the items come from the arguments and nothing is
	 * fetched.
	 */
	protected void initContainer(View root) {
		mNoDataContainer = root.findViewById(R.id.nodata_container);
		mWaitingContainer = root.findViewById(R.id.lay_waiting_container);
		mDataContainer = root.findViewById(R.id.lay_data_container);
		mNoDataTxt = (TextView) root.findViewById(R.id.nodata_txt);
		mWaitingTxt = (TextView) root.findViewById(R.id.txt_loading);

		showDataContainer();
	}

	@Override
	protected void onBackClick(View view) {
		// popFragment finishes the activity, so back leaves the whole selection flow.
		popFragment();

	}

	private void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks can only arrive once the adapter is set, which happens only when mCategory is
		// non-null, so mCategory.title below is safe to read.
		SLCategory subCategory = (SLCategory) mAdapter.getItem(position);

		// The Intent serves only to gather both serializable categories into one extras Bundle,
		// which every branch passes on.
		Intent intent = new Intent();
		intent.putExtra("category", mCategory);
		intent.putExtra("sub_category", subCategory);
		Bundle data = intent.getExtras();
		SLLog.d(TAG, String.format(
				"position:%s, subCategory:%s, mCategory.title:%s", position,
				subCategory, mCategory.title));
		String id_ = subCategory.id;
		int linkType = subCategory.linkType;
		SLLog.d(TAG, "linkType:" + linkType + " subCategory:" + subCategory);
		// Branches 1 and 2 start a screen only for two specific ids each, branch 4 checks all four
		// ids, and branch 3 opens linkUrl as a web page. For example, linkType 2 with id "51"
		// opens SLPublishWeixiuFragment, while linkType 1 with id "51" matches nothing and starts
		// no screen. The statistics event after the switch is still sent in every case, built as
		// "C_Release_" plus the category statSign, "_" and the subcategory statSign.
		switch (linkType) {
		case 1:
			if ("2".equals(id_)) {
				SLNavigation.startActivity(getActivity(), data,
						SLPublishBaojieFragment.class.getName());
			} else if ("23".equals(id_)) {
				SLNavigation.startActivity(getActivity(), data,
						SLPublishDaijiaFragment.class.getName());

			}
			break;
		case 2:
			if ("61".equals(id_)) {
				SLNavigation.startActivity(getActivity(), data,
						SLPublishBanjiaFragment.class.getName());
			} else if ("51".equals(id_)) {
				SLNavigation.startActivity(getActivity(), data,
						SLPublishWeixiuFragment.class.getName());
			}
			break;
		case 3:
			// The subcategory's own title is passed to the web page, not the parent category's
			// title.
			String url = subCategory.linkUrl;
			String title = subCategory.title;

			SLLog.d(TAG, "url:" + url + " title:" + title);
			SLNavigation.startAdItemWeb(url, title, getActivity());
			break;
		case 4:
			SLLog.d(TAG, "TYPE_LINK_PUBLISH:" + subCategory.id);
			if ("61".equals(subCategory.id)) {
				SLNavigation.startActivity(getActivity(), data,
						SLPublishBanjiaFragment.class.getName());
			} else if ("51".equals(subCategory.id)) {
				SLNavigation.startActivity(getActivity(), data,
						SLPublishWeixiuFragment.class.getName());
			} else if ("2".equals(subCategory.id)) {
				SLNavigation.startActivity(getActivity(), data,
						SLPublishBaojieFragment.class.getName());
			} else if ("23".equals(subCategory.id)) {
				SLNavigation.startActivity(getActivity(), data,
						SLPublishDaijiaFragment.class.getName());
			}
			break;

		// Any linkType outside 1 to 4 hands the Bundle to the generic publish flow.
		default:
			SLNavigation.startPublish(getActivity(), data);
			break;
		}

		// 统计分类点击事件
		SLUtil.addUmengEventForGanji(GJApplication.getContext(),
				"C_Release_" + mCategory.statSign + "_" + subCategory.statSign);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SLLog.d(TAG, "onActivityCreated");

		// Without a category there is nothing to list, so the user gets a toast and the activity
		// is finished.
		if (mCategory == null) {
			SLUtil.showToast("出错了, 没有分类信息,");
			popFragment();
		} else {
			mAdapter = new SLHomeCategoryAdapter(getActivity(),
					R.layout.sl_select_category_list_item);
			// The parent category's items fill the adapter directly, so no loader is needed to
			// populate the list.
			mAdapter.setGJCategories(mCategory.items);
			showDataContainer();
			mListView.setAdapter(mAdapter);
			mSlActionBar.setTitle(mCategory.title);
			// The sl_publish_hint string is used as a format pattern with the category title as
			// its one argument.
			mHint.setText(String.format(getString(R.string.sl_publish_hint),
					mCategory.title));
		}
	}

	/**
	 * Finishes the activity rather than removing this fragment from a back stack.
	 */
	private void popFragment() {
		getActivity().finish();
	}

	// load data
	public Loader<List<SLCategory>> onCreateLoader(int id, Bundle args) {
		// These callbacks run only when a loader is started through this fragment's LoaderManager
		// with the fragment as callbacks. They would then replace the list with the top-level
		// categories.
		return new GJCategoryLoader(getActivity());
	}

	public void onLoadFinished(Loader<List<SLCategory>> loader,
			List<SLCategory> data) {
		mAdapter.setGJCategories(data);
		if (isResumed()) {
			// When resumed, the view switches back to the data container and the list is
			// refreshed. Otherwise only the adapter's data changes.
			showDataContainer();
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onLoaderReset(Loader<List<SLCategory>> loader) {
		mAdapter.setGJCategories(new ArrayList<SLCategory>());
	}

	/**
	 * Same loading as SLSelectCategoryFragment's loader. It appends cached top-level categories to
	 * a list held by the loader instance and returns that list, never null.
	 */
	static class GJCategoryLoader extends
			SLWrappedAsyncTaskLoader<List<SLCategory>> {
		private final ArrayList<SLCategory> mGJCategoryList = new ArrayList<SLCategory>();

		public GJCategoryLoader(Context context) {
			super(context);

		}

		@Override
		public List<SLCategory> loadInBackground() {
			// A null result, a null mDataList or an empty one adds nothing, so an empty list comes
			// back.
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
