package com.oblalor.android.jujiabibei.viewpagerindicator;

/**
 * A pager adapter whose pages each have an icon for their tab.
 */
public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
