/*
 * Hosts the four home tabs. addTab registers the category, publish, dial-log and booking fragments
 * in ActionTabsAdapter and mirrors each title and icon into the BTabPageIndicator. The indicator
 * reports page selections to the adapter, which swaps fragments inside R.id.fragment_placeholder
 * in one transaction: it detaches the old fragment, then attaches or adds the new one, caching
 * each per position through weak references. Activity results are forwarded to the selected tab's
 * fragment. While resumed, a broadcast receiver is registered, and the notice count on tab index 3
 * is refreshed from SLDataCore.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.listener.TabListener;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLNoticeCacheBean;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.viewpagerindicator.BTabPageIndicator;
import com.oblalor.android.jujiabibei.viewpagerindicator.IconPagerAdapter;
import com.oblalor.android.jujiabibei.viewpagerindicator.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 居家必备app的主页面，包含底部的tab按钮，其中点击tab调出的具体的分类页面请看ChildFragment的实现
 * 
 * @see SLHomeCategoryFragment
 * @see SLHomePublishFragment
 * @see SLHomeDialLogFragment
 * @see SLHomeBookingFragment
 */
public class SLHomeTabFragment extends SLAbsBaseFragment{
	public static final String TAG = "SLHomeTabFragment";
	public static final String CURRENT_ITEM = "current_item";
	/**
	 * Holds the tab requested through the arguments. init consumes it and resets it to 0.
	 */
	int mCurrentItem = 0;
	protected ActionTabsAdapter mTabsAdapter;
	PageIndicator indicator;
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		SLLog.d(TAG, "SLHomeTabs.onCreate:" + args);
		if (args != null) {
			// A missing key defaults to 0, the first tab.
			mCurrentItem = args.getInt(CURRENT_ITEM, 0);
			SLLog.d(TAG, "current_item:" + mCurrentItem);
		}
	}

	/**
	 * onCreateView
	 * 
	 * @param inflater
	 *            LayoutInflater
	 * @param container
	 *            ViewGroup
	 * @param savedInstanceState
	 *            Bundle
	 * @return View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.sl_home_tab_fragment, container, false);
	    indicator = (PageIndicator) v.findViewById(R.id.indicator);
		// The child fragment manager nests the tab fragments inside this fragment, and the
		// adapter's transactions go through it.
		mTabsAdapter = new ActionTabsAdapter(this.getChildFragmentManager(), this.getActivity());
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here because addTab needs both the indicator and mTabsAdapter, which
		// onCreateView creates.
		init();
	}

	public void init(){
		addTab();
		// The adapter is both the page-change listener and the pager adapter, so indicator
		// selections reach ActionTabsAdapter.onPageSelected.
		indicator.setOnPageChangeListener(mTabsAdapter);
		((BTabPageIndicator) indicator).setPagerAdapter(mTabsAdapter);
		
		SLLog.d(TAG, "onActivityCreated:" + mCurrentItem);

		// Only a nonzero requested tab is selected explicitly here. Resetting the field to 0 keeps
		// a later init call from selecting it again.
		if (mCurrentItem > 0) {
			indicator.onPageSelected(mCurrentItem);
			mCurrentItem = 0;
		}
	}
	
	/**
	 * 更新新消息
	 * */
	public void updateTabNotice(){
		if(indicator != null){
			BTabPageIndicator masterIndicator = (BTabPageIndicator) indicator;
			// Prefers the cached notice bean. Without it, notice messages are loaded, and a
			// non-empty list is turned into the cache bean by SLUtil.setCacheBean before its count
			// is read back. The badge goes on index 3, the booking tab in addTab order.
			SLNoticeCacheBean noticeBean = SLDataCore.getInstance().getNoticeBean();
			SLLog.d(TAG, "tab notice:" + noticeBean);
			if(noticeBean != null){
				masterIndicator.updateMsg(noticeBean.getCount(),3);
			}else{
				SLData loadmsg = SLDataCore.getNoticeMessages();
				if(loadmsg != null){
					final ArrayList messageList = loadmsg.mDataList;
					if(messageList != null && messageList.size() > 0){
						SLUtil.setCacheBean(messageList);
						int currentCount = SLDataCore.getInstance().getNoticeBean().getCount();
						masterIndicator.updateMsg(currentCount,3);
					}
				}
			}
		}
	}

	public int getCurrentItem() {
		// Stays -1 until the first onPageSelected.
		return mTabsAdapter.getSelectedIdx();
	}

	public void setCurrentItem(int item) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SLLog.d(TAG, "BHomeTabs.ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
		// If the cached reference for the selected index is gone, getItem creates a fresh
		// instance, and that instance receives the result.
		Fragment fragment = mTabsAdapter.getItem(mTabsAdapter.getSelectedIdx());
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void addTab() {
		// The order of titles must match the addTab calls below, because the loop indexes titles
		// by adapter position.
		final String[] titles = new String[] { getString(R.string.sl_home_tab_title_home),
				getString(R.string.sl_home_tab_title_publish), getString(R.string.sl_home_tab_title_dialer),
				getString(R.string.sl_home_tab_title_booking) };
		
		String  title = titles[0];
		mTabsAdapter.addTab(SLHomeCategoryFragment.class, null, title, R.drawable.sl_tab_home);
		
		title = titles[1];
		mTabsAdapter.addTab(SLHomePublishFragment.class, null, title, R.drawable.sl_tab_publish);
		
		title = titles[2];
		mTabsAdapter.addTab(SLHomeDialLogFragment.class, null, title, R.drawable.sl_tab_diallog);
		
		title = titles[3];
		mTabsAdapter.addTab(SLHomeBookingFragment.class, null, title, R.drawable.sl_tab_profile);
		
		// Runs after all four adapter tabs are registered, so each indicator tab gets its
		// position, title and icon from the adapter.
		for(int i=0;i< mTabsAdapter.getCount();i++){
			((BTabPageIndicator) indicator).addTab(i,titles[i],mTabsAdapter.getIconResId(i));
		}
		((BTabPageIndicator) indicator).requestLayout();
	}

	/**
	 * 管理各个tab页的Fragment，并在切换页面时attach/detach对应的Fragment
	 */
	public class ActionTabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener,IconPagerAdapter,
			TabListener {
		private final Context mContext;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		/**
		 * Maps tab position to fragment. Weak references let a cleared or collected entry fall
		 * back to creating a new fragment.
		 */
		private final SparseArray<WeakReference<Fragment>> mFragmentArray = new SparseArray<WeakReference<Fragment>>();
		FragmentManager mFragmentManager;
		/**
		 * -1 means nothing is selected yet, so the first onPageSelected always runs, even for
		 * position 0.
		 */
		private int mSelectedIdx = -1;

		public ActionTabsAdapter(FragmentManager fm, Context cxt) {
			super(fm);
			mContext = cxt;
			mFragmentManager = fm;
		}

		@Override
		public int getSelectedIdx() {
			return mSelectedIdx;
		}
		
		public TabInfo getTabInfo(int index){
			return mTabs.get(index);
		}

		final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;
			/**
			 * The tab title, used both as the fragment tag in onPageSelected and as the page
			 * title.
			 */
			private String tag;
			private final int resId;

			TabInfo(String _tag, Class<?> _class, Bundle _args, int _resId) {
				tag = _tag;
				clss = _class;
				args = _args;
				resId = _resId;
			}
		}

		public void addTab(Class<?> clss, Bundle args, String tag, int iconResId) {
			TabInfo info = new TabInfo(tag, clss, args, iconResId);
			mTabs.add(info);
			notifyDataSetChanged();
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
			SLLog.d(TAG, "getItem:" + position);
			Fragment fragment;
			// Returns the cached fragment if it is still referenced. Otherwise it instantiates the
			// tab's class with its args without caching it; instantiateItem and onPageSelected
			// store the result themselves.
			WeakReference<Fragment> weakRef = mFragmentArray.get(position);
			if (weakRef != null && weakRef.get() != null) {
				SLLog.d(TAG, "getItem.cache:" + weakRef.get());
				fragment = weakRef.get();
			} else {
				TabInfo info = mTabs.get(position);
				fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
			}
			return fragment;
		}
		
		/**
		 * Same lookup as getItem, but returns null instead of creating a fragment when nothing is
		 * cached or the reference was cleared.
		 */
		public Fragment getItemNoInit(int position){
			SLLog.d(TAG, "getItem:" + position);
			Fragment fragment;
			WeakReference<Fragment> weakRef = mFragmentArray.get(position);
			if (weakRef != null && weakRef.get() != null) {
				fragment = weakRef.get();
			} else {
				fragment = null;
			}
			return fragment;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SLLog.d(TAG, "instantiateItem:" + position);
			Fragment f;
			WeakReference<Fragment> weakRef = mFragmentArray.get(position);
			if (weakRef != null && weakRef.get() != null) {
				f = weakRef.get();
			} else {
				// The superclass obtains the fragment through getItem and adds it with its own
				// transaction. The reference is then stored so later lookups reuse it.
				f = (Fragment) super.instantiateItem(container, position);
				mFragmentArray.put(position, new WeakReference<Fragment>(f));
			}
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> weakRef = mFragmentArray.get(position);
			SLLog.d(TAG, "destroyItem:" + weakRef);
			if (weakRef != null) {
				// Clears the referent but leaves the entry in the array. A later lookup then sees
				// a reference whose get() is null and creates a new fragment.
				weakRef.clear();
			}
		}

		// OnPageChangeListener

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			SLLog.d(TAG, "onPageSelected:" + position + " mSelectedIdx:" + mSelectedIdx);
			// Reselecting the current tab does nothing. Example: with mSelectedIdx 0, selecting 2
			// detaches fragment 0, then attaches the cached fragment 2 or creates one and adds it
			// to the placeholder tagged with its title.
			if (position != mSelectedIdx) {
				// For the first selection mSelectedIdx is -1, no entry exists, and nothing is
				// detached.
				WeakReference<Fragment> weakOld = mFragmentArray.get(mSelectedIdx);
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				if (weakOld != null && weakOld.get() != null) {
					SLLog.d(TAG, "detach old:" + weakOld.get());
					ft.detach(weakOld.get());
				}
				Fragment f;
				WeakReference<Fragment> weakNew = mFragmentArray.get(position);
				if (weakNew != null && weakNew.get() != null) {
					ft.attach(weakNew.get());
				} else {
					f = getItem(position);
					mFragmentArray.put(position, new WeakReference<Fragment>(f));
					TabInfo info = mTabs.get(position);
					ft.add(R.id.fragment_placeholder, f, info.tag);
				}
				ft.commit();
				// Recorded only after the swap is committed, so the next call detaches this
				// fragment.
				mSelectedIdx = position;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The page title is the tab title stored in TabInfo.tag.
			return mTabs.get(position).tag;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause nulls the receiver, so each resume builds a new one.
		if(receiver == null){
			receiver = new MsgBroadcastReceiver();
		}
        // Registration lasts only while resumed, paired with the unregister in onPause.
        getActivity().registerReceiver(receiver, new IntentFilter(MsgBroadcastReceiver.TRAD_MSG_COUNT));
		updateTabNotice();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

    MsgBroadcastReceiver receiver = null;
    class MsgBroadcastReceiver extends BroadcastReceiver {
    	public static final String TRAD_MSG_COUNT = "";
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores other actions. Only a positive "count" extra triggers a refresh, and
			// updateTabNotice rereads the count from SLDataCore rather than using the extra.
			if(!TRAD_MSG_COUNT.equals(intent.getAction())){
				return;
			}
			int count = intent.getIntExtra("count", 0);
			if(count > 0){
				updateTabNotice();
			}
			
		}
    	
    }
}
