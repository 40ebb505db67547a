package com.oblalor.android.jujiabibei.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.oblalor.android.wheelview.WheelAdapter;

/**
 * A vertical wheel of texts from a WheelAdapter: drag or fling it, and it settles with one item
 * in the middle, the current item.
 * <p>
 * The current item's text is always the last one asked of the adapter: it is drawn after the
 * others and fetched again whenever the current item changes. Adapters that remember the last
 * index asked for (SLCustomDateTimeDialog's) read the chosen value that way.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter mAdapter;
    private int mCurrentItem;
    /**
     * How far the wheel has moved from the current item towards the next, in pixels; kept within
     * half an item except at the ends, where it cannot go past the first or last item.
     */
    private int mOffset;
    private int mItemHeight;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    private int mLastScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        mPaint.setTextSize(textSize);
        mPaint.setColor(0xff999999);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentPaint.setTextSize(textSize * 1.1f);
        mCurrentPaint.setColor(0xff333333);
        mCurrentPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = (int) (textSize * 2);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A finger moving up (positive distance) brings the following items up.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2,
                        Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mScroller.forceFinished(true);
        mCurrentItem = 0;
        mOffset = 0;
        currentItemChanged();
        requestLayout();
    }

    /**
     * An index outside the adapter's range is clamped to it.
     */
    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        mScroller.forceFinished(true);
        mCurrentItem = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        mOffset = 0;
        currentItemChanged();
    }

    private void currentItemChanged() {
        setContentDescription(getItemText(mCurrentItem));
        invalidate();
    }

    private String getItemText(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
            return null;
        }
        return mAdapter.getItem(index);
    }

    /**
     * Moves the wheel by delta pixels; every half item passed makes the next (or previous) item
     * the current one, e.g. item height 40, offset 15, delta 10 gives item + 1 at offset -15.
     */
    private void doScroll(int delta) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int last = mAdapter.getItemsCount() - 1;
        int item = mCurrentItem;
        mOffset += delta;
        while (mOffset > mItemHeight / 2 && item < last) {
            item++;
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2 && item > 0) {
            item--;
            mOffset += mItemHeight;
        }
        if ((item == 0 && mOffset < 0) || (item == last && mOffset > 0)) {
            mOffset = 0;
            mScroller.forceFinished(true);
        }
        if (item != mCurrentItem) {
            mCurrentItem = item;
            currentItemChanged();
        } else {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) {
            return false;
        }
        // The dialog's window must not take the drag for its own.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScroller.isFinished()) {
            settle();
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    /**
     * Slides the wheel back to its current item's place.
     */
    private void settle() {
        if (mOffset != 0) {
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, -mOffset, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                settle();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int chars = mAdapter != null ? Math.max(mAdapter.getMaximumLength(), 2) : 2;
            width = (int) (mCurrentPaint.measureText("0") * (chars + 2))
                    + getPaddingLeft() + getPaddingRight();
        }
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null) {
            return;
        }
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        // Lines above and below the middle row mark the chosen item.
        float half = mItemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mPaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mPaint);
        int around = VISIBLE_ITEMS / 2 + 1;
        for (int i = mCurrentItem - around; i <= mCurrentItem + around; i++) {
            if (i != mCurrentItem) {
                drawItem(canvas, i, centerX, centerY, mPaint);
            }
        }
        drawItem(canvas, mCurrentItem, centerX, centerY, mCurrentPaint);
    }

    private void drawItem(Canvas canvas, int index, float x, float centerY, Paint paint) {
        String text = getItemText(index);
        if (text != null) {
            float y = centerY + (index - mCurrentItem) * mItemHeight - mOffset;
            // The text's baseline sits below the row's middle by half its height.
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
