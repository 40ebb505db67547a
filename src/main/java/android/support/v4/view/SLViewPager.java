package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still changes the page.
 */
public class SLViewPager extends ViewPager {

    private boolean mTouchEnable = true;

    public SLViewPager(Context context) {
        super(context);
    }

    public SLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With false, touches pass through to the pages and never turn them.
     */
    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return mTouchEnable && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ViewPager loses track of a pointer when a pinch on a zoomable page ends; the event
            // is then simply not taken.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mTouchEnable && super.onTouchEvent(ev);
    }
}
