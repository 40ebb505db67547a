/*
 * Turns a PullToRefreshListView and a GJCustomListView into a paged list. Pulling down calls
 * fetchData(true) to reload, and pulling up or scrolling to the end calls fetchData(false) for the
 * next page; each happens only when isLoading is false, and the next page only when hasNextPage
 * reports more. A footer container holds a "more" row that is inflated once and shown only after
 * the first onListComplete and while the adapter has items. Subclasses must assign the list fields
 * by the end of onCreateView, since onViewCreated wires up only fields that are non-null by then.
 * They implement fetchData and call onListComplete when a request ends.
 */
package com.oblalor.android.fragment;

import android.os.Bundle;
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
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.ui.GJCustomListView;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.lib.util.DLog;

public abstract class AbsBaseListFragment<T> extends AbsBaseFragment<T> {

    public static final String TAG = "AbsBaseList";

    protected PullToRefreshListView mPullToRefreshList;
    protected GJCustomListView mListView;
    protected BaseAdapter mAdapter;

    protected ProgressBar mMoreProgressBar;
    protected TextView mMoreTxt;
    protected RelativeLayout mLoadingLayout;
    /**
     * Created in onCreate so it exists before onViewCreated adds it as the list footer; it stays
     * empty until showMoreView fills it.
     */
    protected RelativeLayout footerView;
    
    /**
     * End position for which showMoreView last fired; -1 means it has not fired yet.
     */
    protected int mSavedLastVisibleIndex = -1;
    /**
     * Set by onListComplete; until then showMoreView keeps the footer empty.
     */
    boolean hasUpdated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        footerView = new RelativeLayout(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mPullToRefreshList != null) {
            mPullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);

            mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
                    DLog.d(TAG, "onPullDownToRefresh");
                    if (!isLoading) {
                        fetchData(true);
                    } else {
                        // A load is already running, so the pull indicator is released at once
                        // instead of starting a second request.
                        mPullToRefreshList.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
                    DLog.d(TAG, "onPullUpToRefresh");
                    if (hasNextPage()) {
                        DLog.d(TAG, "loading click.");
                        if (!isLoading) {
                            fetchData(false);
                        } else {
                            mPullToRefreshList.onRefreshComplete();
                        }
                    } else {
                        // No more pages: the gesture ends without a request.
                        mPullToRefreshList.onRefreshComplete();
                    }
                }
            });
            // Clears any refreshing state on the widget before the first load.
            mPullToRefreshList.onRefreshComplete();
        }
        
        if (mListView != null) {
            mListView.addFooterViewW(footerView);
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    // Example: first visible 10 and 8 visible gives lastPosition 18; with
                    // totalItemCount 18 the end of the list is in view.
                    final int lastPosition = firstVisibleItem + visibleItemCount;
                    if (visibleItemCount > 0 && lastPosition == totalItemCount) {
                        // Fires once per end position, so repeated onScroll calls at the same end
                        // start no duplicate loads; after a page arrives the total grows and the
                        // new end fires again.
                        if (lastPosition != mSavedLastVisibleIndex) {
                            mSavedLastVisibleIndex = lastPosition;
                            showMoreView();
                        }
                    }
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClick(parent, view, position, id);
                }
            });
        }
    }
    
    protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }

    protected int getLoadCount() {
        // With no adapter the count is 0, which hasNextPage reads as nothing loaded.
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    protected void showMoreView() {
        DLog.v(TAG, "showMoreView");
        // Before the first list response the footer stays empty, so an empty first screen shows no
        // "more" row.
        if (!hasUpdated) {
            DLog.d(TAG, "first, no data,hide morelayout.");
            footerView.removeAllViews();
        } else {
            if (null == mLoadingLayout) {
                DLog.d(TAG, "null==mLoadingLayout.");
                // Inflated once with the application context and kept in mLoadingLayout for later
                // calls.
                mLoadingLayout = (RelativeLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                        R.layout.sl_more_progressbar, null);
                mMoreProgressBar = (ProgressBar) mLoadingLayout.findViewById(R.id.progress_bar);
                mMoreTxt = (TextView) mLoadingLayout.findViewById(R.id.more_txt);
            }

            // The listener is replaced on every call; a tap loads the next page only when more
            // exist and no load is running.
            mLoadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasNextPage()) {
                        DLog.d(TAG, "loading click.");
                        if (!isLoading) {
                            mMoreProgressBar.setVisibility(View.VISIBLE);
                            fetchData(false);
                        }
                    }
                }
            });

            // The default text is set first and then replaced when no further page exists.
            mMoreTxt.setText(R.string.more);
            boolean hasNext = hasNextPage();
            if (!hasNext) {
                if (mMoreTxt != null) {
                    mMoreTxt.setText("无更多内容");
                }
            }
            // An empty adapter hides the footer; a null adapter falls to the else branch and shows
            // the row.
            if (mAdapter != null && mAdapter.getCount() == 0) {
                DLog.d(TAG, "no data,hide morelayout.");
                footerView.removeAllViews();
            } else {
                footerView.removeAllViews();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                footerView.addView(mLoadingLayout, params);
                mMoreProgressBar.setVisibility(View.GONE);
                // Reaching the end loads the next page automatically; the progress bar stays
                // hidden when no page is left.
                if (hasNext) {
                    mMoreProgressBar.setVisibility(View.VISIBLE);
                    fetchData(false);
                }
            }
        }
    }
    
    /**
     * hasUpdated and isLoading are updated even when not resumed; the pull indicator is released
     * only while resumed.
     */
    public void onListComplete(RequestEntry requestEntry) {
        hasUpdated = true;
        isLoading = false;
        boolean isAlive = isResumed();
        if (isAlive) {
            if (mPullToRefreshList != null) {
                mPullToRefreshList.onRefreshComplete();
            }
        }
    }

    /**
     * Empty by default. isForce is true for a pull-down reload and false for the next page.
     */
    public void fetchData(boolean isForce) {
        
    }
    
}
