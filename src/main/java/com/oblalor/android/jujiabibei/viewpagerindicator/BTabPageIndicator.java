package com.oblalor.android.jujiabibei.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.oblalor.android.jujiabibei.listener.TabListener;

/**
 * The bottom tab bar without a ViewPager: the owner adds the tabs, and a tapped tab is reported
 * straight to the OnPageChangeListener's onPageSelected, which shows its page.
 */
public class BTabPageIndicator extends SLHomeTabPageIndicator {

    public BTabPageIndicator(Context context) {
        super(context);
    }

    public BTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selects the adapter's selected tab (TabListener), or the first when none is, and reports it,
     * so the first page is shown. Call after setOnPageChangeListener and the tabs.
     */
    public void setPagerAdapter(PagerAdapter adapter) {
        int selected = adapter instanceof TabListener ? ((TabListener) adapter).getSelectedIdx() : -1;
        if (adapter.getCount() > 0) {
            onPageSelected(selected >= 0 ? selected : 0);
        }
    }

    @Override
    protected void onTabClicked(int index) {
        onPageSelected(index);
    }
}
