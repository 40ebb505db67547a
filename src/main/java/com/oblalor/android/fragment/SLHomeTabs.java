/*
 * Hosts the four home tabs in a pager that cannot be swiped, opens a start tab taken from the
 * fragment arguments, and keeps a message count badge on the tab indicator. The adapter, set in
 * onCreateView, is filled in onActivityCreated. It is also registered as the indicator's
 * page-change listener, so each selection calls onSelected on a live SLHomeBaseFragment tab and
 * records a statistics event. While resumed, a broadcast receiver refreshes the badge. Activity
 * results reach the current tab only if its fragment is already live.
 */
package com.oblalor.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.LazyViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.android.App;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLNoticeCacheBean;
import com.oblalor.android.utils.GUtil;
import com.viewpagerindicator.HomeTabPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 首页左右滑动的Tab页
 * 
 * 
 */
public class SLHomeTabs extends AbsBaseFragment {

    protected LazyViewPager mViewPager;

    protected ActionTabsAdapter mTabsAdapter;

    PageIndicator indicator;

    public static final String CURRENT_ITEM = "current_item";

    /**
     * The start tab read from the arguments in onCreate; onActivityCreated applies it once and
     * then resets it to 0.
     */
    int mCurrentItem = 0;

    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        DLog.d("AbsBaseFragment", "SLHomeTabs.onCreate:" + bundle);
        if (bundle != null) {
            // Uses 0 when the arguments lack CURRENT_ITEM.
            mCurrentItem = bundle.getInt(CURRENT_ITEM, 0);
            DLog.d("AbsBaseFragment", CURRENT_ITEM + ":" + mCurrentItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sl_home_tabs, container, false);
        mViewPager = (LazyViewPager) view.findViewById(R.id.pager);
        indicator = (PageIndicator) view.findViewById(R.id.indicator);
        mViewPager.setOffscreenPageLimit(0);
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        mTabsAdapter = new ActionTabsAdapter(getChildFragmentManager(),
                getActivity());
        mViewPager.setAdapter(mTabsAdapter);
        // 关闭左右滑动
        mViewPager.setTouchEnable(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tabs must exist before the indicator is attached, and the listener is set first so page
        // selections reach the adapter.
        addTab();
        indicator.setOnPageChangeListener(mTabsAdapter);
        indicator.setViewPager(mViewPager);
        DLog.d("AbsBaseFragment", "onActivityCreated:" + mCurrentItem);

        // Only values above 0 are applied because the pager already starts at 0; resetting keeps a
        // later view rebuild from jumping back to that tab.
        if (mCurrentItem > 0) {
            mViewPager.setCurrentItem(mCurrentItem);
            mCurrentItem = 0;
        }
    }

    /**
     * Needs the indicator to be a HomeTabPageIndicator, or the cast throws ClassCastException; it
     * does nothing before onCreateView. The cached notice bean comes first; without one, messages
     * from SLDataCore are cached through GUtil and the bean is read again. With no messages, the
     * badge is left as it was.
     */
    public void updateTabNotice() {
        if (indicator != null) {
            HomeTabPageIndicator tabPageIndicator = (HomeTabPageIndicator) indicator;

            SLNoticeCacheBean bean = App.getApp_2().getNoticeBean();
            DLog.v("AbsBaseFragment", "tab notice:" + bean);
            if (bean != null) {
                tabPageIndicator.updateMsg(bean.getCount(), 3);
            } else {
                SLData slData = SLDataCore.getNoticeMessages();
                if (slData != null && slData.mDataList != null && slData.mDataList.size() > 0) {
                    GUtil.setCacheBean(slData.mDataList);
                    tabPageIndicator.updateMsg(App.getApp_2().getNoticeBean()
                            .getCount(), 3);
                }
            }

        }
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Ignored before onCreateView, when there is no pager yet.
     */
    public void setCurrentItem(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d("AbsBaseFragment", "SLHomeTabs.ActivityResult:" + requestCode
                + " resultCode:" + resultCode + " data:" + data);
        // Forwards the result to the current tab. If that tab has no live fragment, the result
        // is not forwarded.
        Fragment fragment = mTabsAdapter.getItemNoInit(mViewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void addTab() {
        String[] tabTitles = new String[] {
                getString(R.string.home_tab_title_home),
                getString(R.string.home_tab_title_publish),
                getString(R.string.home_tab_title_dialer),
                getString(R.string.home_tab_title_booking) };

        // Unlike SLHomeTabHost, each tab passes its title as the tag, so getPageTitle returns
        // these strings.
        mTabsAdapter.addTab(SLHomeCategoryFragment2.class, null, tabTitles[0],
                R.drawable.tab_home);
        mTabsAdapter.addTab(SLHomePublishFragment.class, null, tabTitles[1],
                R.drawable.tab_publish);
        mTabsAdapter.addTab(SLHomeDialLogFragment.class,
                null, tabTitles[2], R.drawable.tab_diallog);
        mTabsAdapter.addTab(SLHomeBookingFragment.class,
                null, tabTitles[3], R.drawable.tab_profile);

    }

    public class ActionTabsAdapter extends FragmentStatePagerAdapter
            implements LazyViewPager.OnPageChangeListener, IconPagerAdapter {
        private final Context mContext;

        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        private final SparseArray<WeakReference<Fragment>> mFragmentArray = new SparseArray<WeakReference<Fragment>>();

        private int mSelectedIdx = 0;

        /**
         * One entry per tab: its fragment class, its arguments, the title used as the tag, and the
         * icon resource.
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
         * Appends only; a tab's position is the order in which it was added.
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

            DLog.v("AbsBaseFragment", "getItem:" + position);
            Fragment fragment = null;
            // Returns the live cached fragment if there is one; otherwise it instantiates a new
            // fragment from the tab's class and its args.
            WeakReference<Fragment> ref = mFragmentArray.get(position);
            if (ref != null && ref.get() != null) {
                fragment = ref.get();
            } else {
                TabInfo info = mTabs.get(position);
                fragment = Fragment
                        .instantiate(mContext, info.clss.getName(), info.args);
            }
            return fragment;
        }

        /**
         * Same cache lookup as getItem, but returns null instead of creating a fragment.
         */
        public Fragment getItemNoInit(int position) {
            DLog.v("AbsBaseFragment", "getItem:" + position);
            Fragment fragment = null;
            WeakReference<Fragment> ref = mFragmentArray.get(position);
            if (ref != null && ref.get() != null) {
                fragment = ref.get();
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DLog.v("AbsBaseFragment", "instantiateItem:" + position);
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
            super.destroyItem(container, position, object);
            // The cleared reference stays in the array, so later lookups for this position get
            // null.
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
            DLog.d("AbsBaseFragment", "onPageSelected:" + position);
            WeakReference<Fragment> ref = mFragmentArray.get(position);
            if (ref != null && ref.get() != null) {
                Fragment fragment = ref.get();
                if (fragment instanceof SLHomeBaseFragment) {
                    SLHomeBaseFragment slHomeBaseFragment = (SLHomeBaseFragment) fragment;
                    slHomeBaseFragment.onSelected();
                }
            }
            if (position == 1) {
                Utils.addUmengEventForGanji(App.getApp_2(),
                        "C_Release");
            } else if (position == 3) {
                Utils.addUmengEventForGanji(App.getApp_2(),
                        "C_center");
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).tag;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on each resume and unregistered in onPause, so it receives
        // broadcasts only while this fragment is resumed.
        if (receiver == null) {
            receiver = new MsgBroadcastReceiver();
        }
        getActivity().registerReceiver(receiver, new IntentFilter(""));
        // Refreshes the badge on resume to pick up changes that arrived while the receiver was not
        // registered.
        updateTabNotice();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    MsgBroadcastReceiver receiver = null;

    /**
     * An inner class, so it can call updateTabNotice on this fragment.
     */
    class MsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The action compared here is the same one given to the IntentFilter in onResume.
            if ("".equals(action)) {
                // A missing "count" extra reads as 0, so the badge is refreshed only for a
                // positive count; for example, count 2 refreshes it and count 0 does not.
                int cnt = intent.getIntExtra("count", 0);
                if (cnt > 0) {
                    updateTabNotice();
                }
            }

        }
    }
}
