package com.oblalor.android.wheelview;

import com.oblalor.android.jujiabibei.ui.wheelview.WheelView;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     */
	void onScrollingStarted(WheelView wheel);
    /**
     * Callback method to be invoked when scrolling ended.
     */
    void onScrollingFinished(WheelView wheel);
	/**
     * Callback method to be invoked when scrolling by pixel.
     */
	void onScrolling(WheelView wheel);
}
