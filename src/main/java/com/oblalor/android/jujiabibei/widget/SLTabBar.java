/*
 * Shows a row of equally weighted text tabs inside an IcsLinearLayout with a divider, tracking one
 * selected index. Clicking a tab other than the selected one notifies the listener and then marks
 * that tab selected. The two addTab overloads without an explicit index select the first tab they
 * add, and onMeasure sets a width cap that each TabView applies when it measures itself.
 */
package com.oblalor.android.jujiabibei.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.viewpagerindicator.IcsLinearLayout;

/**
 * 选项卡栏，点击选项卡切换选中项。
 */
public class SLTabBar extends LinearLayout {

	private static final CharSequence EMPTY_TITLE = "";

	public interface OnTabReselectedListener {
		/**
		 * Callback when a tab other than the currently selected one is
		 * chosen by the user.
		 * 
		 * @param position
		 *            Index of the chosen tab.
		 */
		public void onTabReselected(int position);
	}

	private final IcsLinearLayout mTabLayout;

	private int mMaxTabWidth;
	private int mSelectedTabIndex;

	/**
	 * Clicking the already selected tab does nothing. The listener runs before setCurrentItem, so
	 * it still sees the old value from getSelectedTabIndex.
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			final int oldSelected = mSelectedTabIndex;
			final int newSelected = tabView.getIndex();
			if (oldSelected != newSelected) {
				if (mTabReselectedListener != null) {
					mTabReselectedListener.onTabReselected(newSelected);
				}
				setCurrentItem(newSelected);
			}
		}
	};

	private OnTabReselectedListener mTabReselectedListener;

	public SLTabBar(Context context) {
		this(context, null);
	}

	public SLTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// -1 means no tab is selected until the first one is added.
		mSelectedTabIndex = -1;

		setHorizontalScrollBarEnabled(false);

		setGravity(Gravity.CENTER_HORIZONTAL);

		mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabBarStyle);

		mTabLayout.setDividerDrawable(getResources().getDrawable(
				R.drawable.sl_employee_comment_seperator));
		addView(mTabLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setSLDividerDrawable(Drawable drawable) {
		mTabLayout.setDividerDrawable(drawable);
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	/**
	 * With two or more tabs and a bounded width, each tab is capped at 40% of the width for three
	 * or more tabs, or half for two. For example, 1080 pixels with three tabs gives a cap of 432.
	 * One tab or an unbounded width sets -1, meaning no cap.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		final int count = mTabLayout.getChildCount();

		if (count > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (count > 2) {
				mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			mMaxTabWidth = -1;
		}

		getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getMeasuredWidth();
	}

	/**
	 * Leaves mSelectedTabIndex unchanged; the next tab added at position 0 selects itself again.
	 */
	public void reset() {
		mTabLayout.removeAllViews();
	}

	public void addTab(CharSequence text, int iconResId) {//动态加载选项卡名称与点击效果
		final TabView tabView = new TabView(getContext());
		// The new tab's index is its position, so click indexes line up with setCurrentItem and
		// setItemTitle.
		final int index = mTabLayout.getChildCount();
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		if (iconResId != 0) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		// Width 0 with weight 1 splits the row evenly among all tabs.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		if (index == 0) {
			setCurrentItem(0);
		}
	}

	public void addTab(int textResId, int iconResId) {
		final TabView tabView = new TabView(getContext());
		final int index = mTabLayout.getChildCount();
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(textResId);
		if (iconResId != 0) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		if (index == 0) {
			setCurrentItem(0);
		}
	}

	/**
	 * The caller's index is only reported on click and does not decide the position. This overload
	 * never selects a tab, even the first.
	 */
	public void addTab(int index, CharSequence text, int iconResId) {
		final TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		if (iconResId != 0) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * Not range-checked; an index with no tab is stored and leaves every tab unselected.
	 */
	public void setCurrentItem(int item) {//刷新各选项卡的选中状态
		mSelectedTabIndex = item;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
		}
	}

	public int getSelectedTabIndex() {
		return mSelectedTabIndex;
	}

	private class TabView extends TextView {
		private int mIndex;

		public TabView(Context context) {
			super(context, null, R.attr.vpiTabBarStyle);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// A tab wider than the cap is measured again at exactly the cap width.
			if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
				// If the measured width of this tab is larger than the max,
				// re-measure it
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(mMaxTabWidth,
								MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}

		public int getIndex() {
			return mIndex;
		}
	}

	/**
	 * 设置选项卡文字内容
	 * 
	 * @param str
	 * @param index
	 */
	public void setItemTitle(String str, int index) {
		// An index at or beyond the tab count is logged and ignored.
		final int tabCount = mTabLayout.getChildCount();
		if (index >= tabCount) {
			Log.d("setItemTitle", "index>=tabCount");
			return;
		}
		final View child = mTabLayout.getChildAt(index);
		TabView tabView = (TabView) child;
		tabView.setText(str);
	}
}
