package com.oblalor.android.jujiabibei.ui.wheelview;

/**
 * Wheel scrolled listener interface: wheelview.OnWheelScrollListener, whose methods take this
 * package's WheelView.
 */
public interface OnWheelScrollListener extends com.oblalor.android.wheelview.OnWheelScrollListener {
}
