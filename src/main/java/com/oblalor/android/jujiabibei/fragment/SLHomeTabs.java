/*
 * Hosts a four-page home pager whose fourth tab shows a notice count badge. onCreate reads an
 * optional start page from the arguments, and onCreateView builds the pager and its adapter.
 * onActivityCreated then fills the adapter with tabs, attaches the indicator and jumps to the
 * start page. The adapter keeps weak references to the page fragments it creates, so selection
 * callbacks and forwarded activity results reach the live page without creating a new one. Between
 * onResume and onPause, a broadcast receiver refreshes the badge from SLDataCore.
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
import android.support.v4.view.SLViewPager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLNoticeCacheBean;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.viewpagerindicator.IconPagerAdapter;
import com.oblalor.android.jujiabibei.viewpagerindicator.PageIndicator;
import com.oblalor.android.jujiabibei.viewpagerindicator.SLHomeTabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 聚家抽屉内容
 * 
 */
public class SLHomeTabs extends SLAbsBaseFragment {

    /**
     * Argument key read in onCreate; only a value above 0 moves the pager, after the indicator is
     * attached.
     */
    public static final String CURRENT_ITEM = "current_item";
    protected SLViewPager mViewPager;
    protected ActionTabsAdapter mTabsAdapter;
    PageIndicator indicator;

    /**
     * Start page from the arguments; it is reset to 0 once applied so the same jump is not
     * repeated.
     */
    int mCurrentItem = 0;
    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        SLLog.d("SLAbsBaseFragment", "SLHomeTabs.onCreate:" + bundle);
        if (bundle != null) {
            mCurrentItem = bundle.getInt(CURRENT_ITEM, 0);
            SLLog.d("SLAbsBaseFragment", "current_item:" + mCurrentItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sl_home_tabs, container, false);
        mViewPager = (SLViewPager) root.findViewById(R.id.pager);
        indicator = (PageIndicator) root.findViewById(R.id.indicator);
        // The support ViewPager raises limits below 1 to its default of 1, so one neighbouring
        // page on each side is still kept.
        mViewPager.setOffscreenPageLimit(0);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mTabsAdapter = new ActionTabsAdapter(getChildFragmentManager(), getActivity());
        mViewPager.setAdapter(mTabsAdapter);
        mViewPager.setTouchEnable(false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tabs are added first so the adapter already reports all four pages when the indicator
        // reads it.
        addTab();
        // The adapter is the listener, so its onPageSelected runs for page changes made through
        // the indicator.
        indicator.setOnPageChangeListener(mTabsAdapter);
        indicator.setViewPager(mViewPager);
        SLLog.d("SLAbsBaseFragment", "onActivityCreated:" + mCurrentItem);
        // 需要在setViewPager之后调用
        if (mCurrentItem > 0) {
            mViewPager.setCurrentItem(mCurrentItem);
            mCurrentItem = 0;
        }
    }

    /**
     * 多tab框架
     */
    public class ActionTabsAdapter extends FragmentStatePagerAdapter implements
            ViewPager.OnPageChangeListener, IconPagerAdapter {
        private final Context mContext;

        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        /**
         * Maps a page position to the fragment created for it in instantiateItem; weak references
         * let a destroyed page be collected while its entry stays in the map.
         */
        private final SparseArray<WeakReference<Fragment>> mFragmentArray = new SparseArray<WeakReference<Fragment>>();

        private int mSelectedIdx = 0;

        /**
         * One tab's fragment class, arguments, title and icon; the title is returned by
         * getPageTitle and the icon by getIconResId.
         */
        final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;

            private String tag;
            private final int resId;

            TabInfo(String tag, Class<?> clss, Bundle args, int resId) {
                this.tag = tag;
                this.clss = clss;
                this.args = args;
                this.resId = resId;
            }
        }

        public TabInfo getTabInfo(int idx) {
            return mTabs.get(idx);
        }

        public ActionTabsAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        /**
         * Each call appends at the next position, so call order fixes the page indexes;
         * notifyDataSetChanged makes the pager read the new count.
         */
        public void addTab(Class<?> clss, Bundle args, String tag, int iconResId) {
            TabInfo tabInfo = new TabInfo(tag, clss, args, iconResId);
            mTabs.add(tabInfo);
            notifyDataSetChanged();
        }

        @Override
        public int getIconResId(int index) {
            TabInfo tabInfo = getTabInfo(index);
            return tabInfo.resId;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * Returns the cached fragment if it is still alive; otherwise it creates one by class name
         * with the tab's arguments, which are null for all four tabs here.
         */
        @Override
        public Fragment getItem(int position) {
            SLLog.d("SLAbsBaseFragment", "getItem:" + position);
            WeakReference<Fragment> fragmentRef = mFragmentArray.get(position);
            Fragment f = null;
            if (fragmentRef != null && fragmentRef.get() != null) {
                f = fragmentRef.get();
            } else {
                TabInfo info = mTabs.get(position);
                f = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            }
            return f;
        }

        /**
         * Unlike getItem, this returns null when no live fragment exists and never creates one, so
         * a page that was never shown gets nothing.
         */
        public Fragment getItemNoInit(int position) {
            SLLog.d("SLAbsBaseFragment", "getItem:" + position);
            WeakReference<Fragment> fragmentRef = mFragmentArray.get(position);
            Fragment f = null;
            if (fragmentRef != null && fragmentRef.get() != null) {
                f = fragmentRef.get();
            }
            return f;
        }

        /**
         * A live cached fragment is returned directly without calling super. Only newly created
         * fragments are stored, keyed by position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SLLog.d("SLAbsBaseFragment", "instantiateItem:" + position);
            WeakReference<Fragment> fragmentRef = mFragmentArray.get(position);
            Object obj = null;
            if (fragmentRef != null && fragmentRef.get() != null) {
                obj = fragmentRef.get();
            } else {
                obj = super.instantiateItem(container, position);
                mFragmentArray.put(position, new WeakReference<Fragment>((Fragment) obj));
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = mFragmentArray.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Notifies the live page fragment if it is an SLHomeBaseFragment, then passes event names
         * to SLUtil for some pages.
         */
        @Override
        public void onPageSelected(int position) {
            SLLog.d("SLAbsBaseFragment", "onPageSelected:" + position);
            WeakReference<Fragment> fragmentRef = mFragmentArray.get(position);
            Fragment f = null;
            if (fragmentRef != null && fragmentRef.get() != null) {
                f = fragmentRef.get();
                if (f instanceof SLHomeBaseFragment) {
                    ((SLHomeBaseFragment) f).onSelected();
                }
            }
            // Positions follow the addTab order: 1 is publish, 2 is the dialer, which sends no
            // event, and 3 is booking.
            if (position == 1) {
                // 发布
                SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_Release");
            } else if (position == 2) {
                // 拨号
            } else if (position == 3) {
                SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_center");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).tag;
        }

    }

    /**
     * 更新tab标记
     */
    public void updateTabNotice() {
        // indicator is null before onCreateView, so an early call does nothing; the cast requires
        // the layout's indicator to be an SLHomeTabPageIndicator.
        if (indicator != null) {
            SLHomeTabPageIndicator i = (SLHomeTabPageIndicator) indicator;
            // 更新通知数目
            SLNoticeCacheBean notice = SLDataCore.getInstance().getNoticeBean();
            SLLog.d("SLAbsBaseFragment", "tab notice:" + notice);
            // The cached notice bean is used first. Without it, a non-empty notice message list is
            // stored through setCacheBean and the bean is read again. The count is drawn on tab
            // index 3, the fourth tab.
            if (notice != null) {
                i.updateMsg(notice.getCount(), 3);
            } else {
                SLData data = SLDataCore.getNoticeMessages();
                if (data != null && data.mDataList != null && data.mDataList.size() > 0) {
                    SLUtil.setCacheBean(data.mDataList);
                    notice = SLDataCore.getInstance().getNoticeBean();
                    i.updateMsg(notice.getCount(), 3);
                }

            }
        }
    }

    /**
     * Reads the pager directly, so it needs onCreateView to have run.
     */
    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Before onCreateView there is no pager, and the request is dropped rather than saved as
     * mCurrentItem.
     */
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
    }

    /**
     * 处理startActivityForResult回来的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SLLog.d("SLAbsBaseFragment", "SLHomeTabs.ActivityResult:" + requestCode + " resultCode:" + resultCode
                + " data:" + data);

        // Only the page currently shown receives the result, and only if it has a live fragment.
        Fragment f = mTabsAdapter.getItemNoInit(mViewPager.getCurrentItem());
        // When no live fragment exists for the current page, the result goes to no page.
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void addTab() {
        // Titles are in page order, matching the four addTab calls below.
        String[] tabs = {
                getString(R.string.sl_home_tab_title_home), getString(R.string.sl_home_tab_title_publish),
                getString(R.string.sl_home_tab_title_dialer),
                getString(R.string.sl_home_tab_title_booking)
        };
        // Maps each page to its title index; with 0 to 3 in order, page i gets tabs[i].
        int[] titleIdx = {
                0, 1, 2, 3
        };
        String title = null;
        title = tabs[titleIdx[0]];
        mTabsAdapter.addTab(SLHomeCategoryFragment.class, null, title, R.drawable.sl_tab_home);
        title = tabs[titleIdx[1]];
        mTabsAdapter.addTab(SLHomePublishFragment.class, null, title, R.drawable.sl_tab_publish);
        title = tabs[titleIdx[2]];
        mTabsAdapter.addTab(SLHomeDialLogFragment.class, null, title, R.drawable.sl_tab_diallog);
        title = tabs[titleIdx[3]];
        mTabsAdapter.addTab(SLHomeBookingFragment.class, null, title, R.drawable.sl_tab_profile);
    }

    /**
     * Created in onResume and set back to null in onPause, so each registration is matched by one
     * unregistration.
     */
    MsgBroadcastReceiver receiver = null;

    @Override
    public void onResume() {
        super.onResume();
        if (receiver == null) {
            receiver = new MsgBroadcastReceiver();
        }
        // The badge is refreshed right after registering, so counts that changed while paused are
        // shown on return.
        getActivity().registerReceiver(receiver, new IntentFilter(""));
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

    class MsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the registered action with a positive "count" extra triggers a refresh; a
            // missing extra reads as 0 and is ignored.
            if ("".equals(intent.getAction())) {
                int changed = intent.getIntExtra("count", 0);
                if (changed > 0) {
                    updateTabNotice();
                }
            }
        }
    }
}
