/*
 * Draws one dot per page of a ViewPager's adapter and fills the current page's dot. setViewPager
 * makes this view the pager's page-change listener and registers an observer on the pager's
 * adapter. Page events update mCurrentPage and are then passed on to the listener given to
 * setOnPageChangeListener, so other code wanting page events must register here, not on the pager.
 * The adapter's page count drives both measuring and drawing, and with no pager, no adapter or no
 * pages nothing is drawn.
 */
package com.oblalor.android.jujiabibei.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    /** Redraws when the adapter's page count changes. */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change in page count can move the pager's current item, so it is read again;
            // requestLayout is needed because the measured width depends on the count.
            mCurrentPage = mViewPager.getCurrentItem();
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(0x88ffffff);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xffffffff);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Passing the same pager again returns early, so the observer is never registered twice on
        // one adapter.
        if (mViewPager == view) {
            return;
        }
        // The previous pager's adapter stops notifying this view before the new pager is taken.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().unregisterDataSetObserver(mObserver);
        }
        // A pager without an adapter is refused because both the dot count and the observer need
        // one.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        // This replaces whatever listener the pager had before.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.getAdapter().registerDataSetObserver(mObserver);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getCount() {
        return mViewPager != null && mViewPager.getAdapter() != null
                ? mViewPager.getAdapter().getCount() : 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each dot gets a cell four radii wide (its diameter plus a radius of space on each side),
        // e.g. three dots at density 2 give a radius of 6 and a width of 72 plus padding; the
        // height is one cell.
        int width = (int) (count * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (4 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Dots are 4 radii apart, e.g. three dots of radius 3 take 36 px, centred in the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float spacing = 4 * mRadius;
        // In a view narrower than the row of dots, left goes negative and the dots overflow
        // equally on both sides.
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Each dot sits in the middle of its cell, at left plus spacing times (i + 0.5).
            float cx = left + spacing * i + spacing / 2f;
            // If mCurrentPage is outside 0 to count - 1, no dot is filled.
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
        }
    }
}
