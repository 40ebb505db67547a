/*
 * Hosts four fixed home tabs in a pager that cannot be swiped, with an indicator showing one icon
 * per tab. The pager adapter is set with no tabs in onCreateView; addTab fills it in
 * onActivityCreated, and only then is the indicator attached, so the indicator sees all four tabs.
 * ActionTabsAdapter builds each tab fragment from its class and keeps weak references keyed by
 * position. That lets a live fragment be reused and the cache entry be dropped when the pager
 * destroys the page.
 */
package com.oblalor.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.LazyViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 首页左右滑动的Tab页
 * 
 * 
 */
public class SLHomeTabHost extends AbstractBaseFragment {

	/**
	 * Set in onCreateView, so getCurrentItem must not be called before the view exists.
	 */
	protected LazyViewPager mViewPager;
	protected ActionTabsAdapter mTabsAdapter;
	PageIndicator indicator;
	private FragmentTabHost mTabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sl_home_tabs, container, false);
	    mViewPager = (LazyViewPager) view.findViewById(R.id.pager);
	    indicator = (PageIndicator) view.findViewById(R.id.indicator);
		mViewPager.setOffscreenPageLimit(0);
		// Uses this fragment's child fragment manager, so the tab fragments are owned by this
		// fragment, not by the activity.
		mTabsAdapter = new ActionTabsAdapter(getChildFragmentManager(), getActivity());
		mViewPager.setAdapter(mTabsAdapter);
		//关闭左右滑动
		mViewPager.setTouchEnable(false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must come before setViewPager below; the indicator reads the tab count and icons from
		// the adapter when it is attached.
		addTab();
		indicator.setViewPager(mViewPager);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTabHost = null;
	}

    /**
     * Throws NullPointerException if called before onCreateView has set mViewPager.
     */
    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }
    
	protected void addTab() {
		String[] tabTitles = new String[] {
				getString(R.string.home_tab_title_home),
				getString(R.string.home_tab_title_publish),
				getString(R.string.home_tab_title_dialer),
				getString(R.string.home_tab_title_booking)};

		// The order of these calls fixes the positions: home 0, publish 1, dial log 2, booking 3.
		mTabsAdapter.addTab(SLHomeCategoryFragment.class, null, null,
				R.drawable.tab_home);
		mTabsAdapter.addTab(SLHomePublishFragment.class, null, null,
				R.drawable.tab_publish);
		mTabsAdapter.addTab(SLHomeDialLogFragment.class,
				null, null, R.drawable.tab_diallog);
		mTabsAdapter.addTab(SLHomeBookingFragment.class,
				null, null, R.drawable.tab_profile);


	}

	/**
	 * Extends FragmentStatePagerAdapter, so the pager may destroy pages and later rebuild them
	 * from saved state; the weak cache below sits on top of that.
	 */
	public class ActionTabsAdapter extends FragmentStatePagerAdapter
			implements LazyViewPager.OnPageChangeListener, IconPagerAdapter {
		private final Context mContext;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		/**
		 * Uses weak references, so caching a fragment here does not keep it alive after the
		 * fragment manager lets it go.
		 */
		private final SparseArray<WeakReference<Fragment>> mFragmentArray = new SparseArray<WeakReference<Fragment>>();
		private int mSelectedIdx = 0;

		/**
		 * Holds what a tab needs: the fragment class, its arguments, the title used as the tag,
		 * and the icon resource.
		 */
		final class TabInfo {
			private String tag;
			private final Class<?> clss;
			private final Bundle args;
			private final int resId;

			TabInfo(String _tag, Class<?> _class, Bundle _args, int _id) {
				tag = _tag;
				clss = _class;
				args = _args;
				resId = _id;
			}
		}

		public ActionTabsAdapter(FragmentManager fm, Context context) {
			super(fm);
			mContext = context;
		}

		public TabInfo getTabInfo(int position) {
			return mTabs.get(position);
		}
		
		/**
		 * Appends only, so a tab's position is its insertion index; it does not notify the pager,
		 * which is why it must run before the indicator is attached.
		 */
		public void addTab(Class<?> clss, Bundle args, String tag, int resId) {
			TabInfo info = new TabInfo(tag, clss, args, resId);
			mTabs.add(info);
		}
		
		@Override
		public int getIconResId(int index) {
           return getTabInfo(index).resId;
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {

			DLog.v("AbstractBaseFragment", "getItem:" + position);
			Fragment fragment = null;
			// Returns the cached fragment if its reference is still live; otherwise it
			// instantiates the tab's class with its args, which are null for every tab here.
			WeakReference<Fragment> ref = mFragmentArray.get(position);
			if (ref != null && ref.get() != null) {
				fragment = ref.get();
			} else {
				TabInfo info = mTabs.get(position);
				fragment = Fragment.instantiate(mContext, info.clss.getName(),
						info.args);
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DLog.v("AbstractBaseFragment", "instantiateItem:" + position);
			Object object = null;
			// A live cached fragment is returned without calling super; otherwise super builds or
			// restores the page and the result is cached under its position.
			WeakReference<Fragment> ref = mFragmentArray.get(position);
			if (ref != null && ref.get() != null) {
				object = ref.get();
			} else {
				object = super.instantiateItem(container, position);
				mFragmentArray.put(position, new WeakReference<Fragment>(
						(Fragment) object));
			}
			return object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cleared reference stays in the array, so the next instantiateItem for this
			// position sees null and goes through super again.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = mFragmentArray.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {

		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Returns the tag given to addTab, and every call in addTab passes null.
			return mTabs.get(position).tag;
		}
	}

}
