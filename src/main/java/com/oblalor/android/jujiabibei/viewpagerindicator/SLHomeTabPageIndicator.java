/*
 * Builds a row of equal-width tabs from a ViewPager's adapter and keeps the selected tab in step
 * with the pager. setViewPager registers this view as the pager's page change listener, rebuilds
 * the tabs and marks the current page. A tap goes through the shared click listener to the pager,
 * whose onPageSelected callback updates the selection and then reaches the outside listener. Each
 * tab is a FrameLayout tagged with its page index, holding the title as child 0 and the badge as
 * child 1, an order updateMsg depends on.
 */
package com.oblalor.android.jujiabibei.viewpagerindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The home screen's bottom tab bar: one tab per page of the ViewPager, each with its icon above
 * its title, and a message count badge that a tab can show. Tapping a tab shows its page.
 */
public class SLHomeTabPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Page indices start at 0, so -1 leaves every tab added before the first selection unselected.
     */
    private int mSelectedIndex = -1;

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer that addTab stores.
            onTabClicked(((Integer) view.getTag()).intValue());
        }
    };

    public SLHomeTabPageIndicator(Context context) {
        this(context, null);
    }

    public SLHomeTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Makes one tab per page, titled by getPageTitle and, for an IconPagerAdapter, with its icon.
     */
    @Override
    public void setViewPager(ViewPager view) {
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        // This view takes the pager's listener slot, so outside code gets page events only through
        // setOnPageChangeListener.
        view.setOnPageChangeListener(this);
        // Clearing first keeps a second call from adding the tabs again.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // 0 means no icon, and addTab then leaves the text without a drawable.
            int icon = adapter instanceof IconPagerAdapter ? ((IconPagerAdapter) adapter).getIconResId(i) : 0;
            addTab(i, title != null ? title.toString() : "", icon);
        }
        // The page already showing is marked here directly, because no page change has been
        // reported for it.
        setCurrentItem(view.getCurrentItem());
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Appends a tab that reports index when tapped.
     */
    public void addTab(int index, String title, int iconResId) {
        FrameLayout tab = new FrameLayout(getContext());
        tab.setTag(Integer.valueOf(index));
        tab.setOnClickListener(mTabClickListener);

        TextView text = new TextView(getContext());
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        // The text takes the tab's selected and pressed state, so state-dependent colours or icons
        // follow the tab.
        text.setDuplicateParentStateEnabled(true);
        if (iconResId != 0) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }
        tab.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView badge = new TextView(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        badge.setBackgroundDrawable(dot);
        badge.setTextColor(0xffffffff);
        badge.setTextSize(10);
        badge.setGravity(Gravity.CENTER);
        // 16 dp in pixels, e.g. 32 at density 2; it serves as the badge height, minimum width and
        // right margin.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        badge.setMinWidth(size);
        badge.setVisibility(GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.RIGHT);
        badgeParams.rightMargin = size;
        tab.addView(badge, badgeParams);

        // Width 0 with weight 1 splits the row evenly, e.g. four tabs in 1080 px get 270 px each.
        addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // A tab added by a direct call starts selected when it matches the last selected index.
        tab.setSelected(index == mSelectedIndex);
    }

    /**
     * Shows count on the badge of the tab at index tab; 0 or less hides it, over 99 shows "99+".
     */
    public void updateMsg(int count, int tab) {
        if (tab < 0 || tab >= getChildCount()) {
            return;
        }
        // The child position equals the page index only for tabs added in index order, as
        // setViewPager does.
        TextView badge = (TextView) ((FrameLayout) getChildAt(tab)).getChildAt(1);
        if (count > 0) {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
    }

    /**
     * Marks the tab that reports item as selected.
     */
    private void setCurrentItem(int item) {
        mSelectedIndex = item;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // Matching uses the tag rather than the child position.
            tab.setSelected(((Integer) tab.getTag()).intValue() == item);
        }
    }

    /**
     * Shows the tab's page; the pager then reports the change back through onPageSelected.
     */
    protected void onTabClicked(int index) {
        if (mViewPager != null) {
            // false jumps to the page without a scroll animation.
            mViewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs change before the outside listener runs, so it already sees the new selection.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
