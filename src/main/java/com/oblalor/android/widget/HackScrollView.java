/*
 * ScrollView that passes mostly horizontal drags on to its children instead of scrolling
 * vertically. Each intercept check feeds the event to a GestureDetector whose YScrollDetector
 * classifies the first scroll movement. canScroll keeps that decision until ACTION_UP.
 */
package com.oblalor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class HackScrollView extends ScrollView {
	View.OnTouchListener mGestureListener;
	private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());

	// 初始的时候,所有内容均可滚动,点击之后可能会触发滚动,也可能会触发左右滑动,此时只有触发左右滑动的行为产生canScroll才会变为false,使得内容无法再滚动,
	// 当ACTION_UP事件发生之后,则重置为可以滚动
	private boolean canScroll = true;

	public HackScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (canScroll) {
				// Vertical means |dy| >= 1.4 |dx|; e.g. dx = 10, dy = 12 gives 12 < 14, so the
				// drag counts as horizontal and scrolling is locked out.
				if (Math.abs(distanceY) >= Math.abs(distanceX * 1.4)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			canScroll = true;
		}
		// super runs first, so the detector only sees an event when ScrollView itself would
		// intercept, and interception needs both to agree.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}
}
