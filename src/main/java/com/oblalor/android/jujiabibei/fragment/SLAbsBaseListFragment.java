/*
 * Base for list screens that page data into a pull-to-refresh list: subclasses assign
 * mPullToRefreshList, mListView and mAdapter, and implement fetchData and updateView. Pull-down
 * calls fetchData(true), while pull-up, reaching the last row or tapping the footer calls
 * fetchData(false) when hasNextPage() reports more. postUpdate merges a loaded page into the
 * inherited mSLData, advances mCurr and posts updateView; onListComplete clears isLoading, sets
 * hasUpdated and ends the refresh spinner. The footer row is an empty container made in onCreate
 * and filled by showMoreView only after the first load and only while the adapter holds rows.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.ui.GJCustomListView;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLTestData;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.lib.net.RequestEntry;

public abstract class SLAbsBaseListFragment<T> extends SLAbsBaseFragment<T> {
    public final static String TAG = "AbsBaseList";

    protected PullToRefreshListView mPullToRefreshList;

    protected GJCustomListView mListView;

    protected BaseAdapter mAdapter;

    /**
     * Value of firstVisibleItem + visibleItemCount the last time the list bottom was reached; -1
     * means never, so the first time the bottom is reached always calls showMoreView.
     */
    protected int mSavedLastVisibleIndex = -1;

    protected TextView mMoreTxt;

    protected ProgressBar mMoreProgressBar;

    /**
     * Stays attached to the list as its footer for the fragment's life; showMoreView only swaps
     * its child in and out.
     */
    protected RelativeLayout footerView;

    /**
     * 用来保证第一次无数据时， 不显示 ListfooterView。
     */
    protected boolean hasUpdated = false;

    protected RelativeLayout mLoadingLayout;

    protected SLAbsBaseListFragment() {
    }

    /**
     * Bound to the thread that constructs the fragment; postUpdate uses it to run updateView on a
     * later pass of that thread's message loop.
     */
    protected Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onViewCreated, which adds it to mListView as the footer; onCreate
        // always runs first.
        footerView = new RelativeLayout(SLAbsBaseListFragment.this.getActivity());
    }

    public void fetchData(boolean refresh) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses must assign the list fields before this runs (for example in onCreateView),
        // otherwise no refresh, scroll or click listeners are installed.
        if (mPullToRefreshList != null) {
            // 下拉刷新和上拉加载更多都可用
            mPullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
            mPullToRefreshList
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(
                                final PullToRefreshBase<ListView> refreshView) {
                            // 下拉刷新
                            SLLog.d(TAG, "onPullDownToRefresh");
                            if (!isLoading) {
                                fetchData(true);
                            } else {
                                // Ending the refresh instead of starting a second request keeps
                                // one load at a time and stops the header spinner from staying on
                                // screen.
                                mPullToRefreshList.onRefreshComplete();
                            }

                        }

                        @Override
                        public void onPullUpToRefresh(
                                final PullToRefreshBase<ListView> refreshView) {
                            // 上拉加载更多【上拉刷新】
                            SLLog.d(TAG, "onPullUpToRefresh");
                            if (hasNextPage()) {
                                SLLog.d(TAG, "loading click.");
                                if (!isLoading) {
                                    fetchData(false);
                                } else {
                                    mPullToRefreshList.onRefreshComplete();
                                }
                            } else {
                                // No further page: close the pull-up indicator at once.
                                mPullToRefreshList.onRefreshComplete();
                            }
                        }
                    });

            // 立即结束刷新状态
            mPullToRefreshList.onRefreshComplete();
        }
        if (mListView != null) {
            // 中间Loading提示,无更多
            mListView.addFooterViewW(footerView);

            // 滑动响应
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // Example: firstVisibleItem 10, visibleItemCount 5, totalItemCount 15 gives
                    // 15, equal to the total, so the last row is on screen.
                    int lastVisibleIndex = firstVisibleItem + visibleItemCount;
                    if (visibleItemCount > 0
                            && lastVisibleIndex == totalItemCount) {
                        // Scroll events fire repeatedly while the bottom stays visible; comparing
                        // with the saved index calls showMoreView once per list length, and again
                        // only after new rows grow totalItemCount.
                        if (lastVisibleIndex != mSavedLastVisibleIndex) {
                            mSavedLastVisibleIndex = lastVisibleIndex;
                            showMoreView();
                        }
                    }
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    itemClick(parent, view, position, id);
                }
            });

        }
    }

    protected void itemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    protected int getLoadCount() {
        // A missing adapter counts as zero loaded rows.
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getCount();
    }

    protected void showMoreView() {
        SLLog.d(TAG, "showMoreView");
        // Until the first onListComplete the footer stays empty, so no "more" row shows before any
        // data exists.
        if (hasUpdated == false) {
            // 第一次，如果无数据，隐藏中间morelayout
            SLLog.d(TAG, "first, no data,hide morelayout.");
            footerView.removeAllViews();
            return;
        }
        // Inflated once and reused; later calls only reset its listener, text and spinner.
        if (null == mLoadingLayout) {
            SLLog.d(TAG, "null==mLoadingLayout.");
            mLoadingLayout = (RelativeLayout) LayoutInflater.from(
                    getActivity()
                            .getApplicationContext()).inflate(
                    R.layout.sl_more_progressbar,
                    null);
            mMoreProgressBar = (ProgressBar) mLoadingLayout
                    .findViewById(R.id.progress_bar);
            mMoreTxt = (TextView) mLoadingLayout.findViewById(R.id.more_txt);
        }

        mLoadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts the next page only when one exists and no load is running;
                // otherwise it is ignored.
                if (hasNextPage()) {
                    SLLog.d(TAG, "loading click.");
                    if (!isLoading) {
                        mMoreProgressBar.setVisibility(View.VISIBLE);
                        fetchData(false);
                    }
                }
            }
        });
        mMoreTxt.setText(R.string.sl_more);

        boolean hasNextPage = hasNextPage();
        if (!hasNextPage && mMoreTxt != null) {
            mMoreTxt.setText("无更多内容");
        }
        // An empty list shows no footer even after a load.
        if (mAdapter != null) {
            if (mAdapter.getCount() == 0) {
                SLLog.d(TAG, "no data,hide morelayout.");
                // 隐藏中间morelayout
                footerView.removeAllViews();
                return;
            }
        }

        // Detaching first lets the same mLoadingLayout be added again, since a view can have only
        // one parent.
        footerView.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
                );
        footerView.addView(mLoadingLayout, params);

        mMoreProgressBar.setVisibility(View.GONE);
        // Reaching the bottom requests the next page directly, without a tap; the spinner stays
        // hidden when there is none.
        if (hasNextPage) {
            mMoreProgressBar.setVisibility(View.VISIBLE);
            fetchData(false);
        }
    }

    protected abstract void updateView();

    /**
     * Clears isLoading so later pulls and footer taps can fetch again, and sets hasUpdated so
     * showMoreView may fill the footer.
     */
    public void onListComplete(RequestEntry obj) {
        hasUpdated = true;
        isLoading = false;
        if (isResumed()) {
            if (mPullToRefreshList != null) {
                mPullToRefreshList.onRefreshComplete();
            }
        }
    }

    /**
     * Merge rules: first data is stored as is; a first page (mTargetCurr 0) replaces the existing
     * list contents, any other page appends. Example: 20 rows held, a page of 10 with mTargetCurr
     * 1 leaves 30 rows. Replacing contents instead of the object keeps references to mSLData
     * valid. A null data does nothing.
     */
    protected void postUpdate(SLData<T> data) {
        if (data != null) {
            if (mSLData == null) {
                mSLData = data;
            } else {
                // 采用如下方式，才不会让 mSLData 被覆盖
                if (mSLData.mDataList == null) {
                    mSLData.mDataList = data.mDataList;
                } else {
                    if (data.mDataList != null) {
                        if (mTargetCurr == 0) {
                            mSLData.mDataList.clear();
                            mSLData.mDataList.addAll(data.mDataList);
                        } else {
                            mSLData.mDataList.addAll(data.mDataList);
                        }
                    }
                }
                // total_number always comes from the newest response.
                mSLData.total_number = data.total_number;
            }
            // The requested page becomes the current page only once its data has been merged.
            mCurr = mTargetCurr;

            if (isResumed()) {
                Runnable updateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                };
                // A 0 ms delay still defers updateView until after postUpdate returns, so the
                // label below is set first.
                mHandler.postDelayed(updateRunnable, 0);
                if (mPullToRefreshList != null) {
                    mPullToRefreshList.setLastUpdatedLabel("上次更新于:" + SLUtil.formatTime(System.currentTimeMillis(),
                            "HH:mm:ss"));
                }
            }
            // Only the first page is saved, whether or not the fragment is resumed; the default
            // saveData only prints the data.
            if (mTargetCurr == 0) {//缓存数据
                saveData(data);
            }
        }
    }

    protected void saveData(SLData<T>  data) {
        SLTestData.printResult("saveData:"+data);
    }

}
