package com.oblalor.android.jujiabibei.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.oblalor.android.jujiabibei.ui.GJCustomListView;

/**
 * Pull-to-refresh around a GJCustomListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list takes the layout's attributes too (divider, selector...); its id is set to
     * android.R.id.list so that it does not share this view's id.
     */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        GJCustomListView list = new GJCustomListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    /**
     * An empty list, or its first row showing in full.
     */
    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }

    /**
     * The last row (footers included) showing in full.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        int children = list.getChildCount();
        if (count == 0 || children == 0) {
            return false;
        }
        View last = list.getChildAt(children - 1);
        return list.getFirstVisiblePosition() + children - 1 == count - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
