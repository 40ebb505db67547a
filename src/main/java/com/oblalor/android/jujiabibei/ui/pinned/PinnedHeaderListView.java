package com.oblalor.android.jujiabibei.ui.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that keeps the header of the section at the top pinned over the list; the next
 * section's first row pushes it up as it arrives. The owner calls configureHeaderView from its
 * scroll listener.
 */
public class PinnedHeaderListView extends ListView {

    private View mHeaderView;
    private TextView mHeaderText;
    private MySectionIndexer mIndexer;
    private boolean mHeaderVisible;
    private int mHeaderOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param header the view drawn pinned at the top
     * @param headerText the text view inside it that gets the section's name
     */
    public void setPinnedHeaderView(View header, TextView headerText) {
        mHeaderView = header;
        mHeaderText = headerText;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setSectionIndexer(MySectionIndexer indexer) {
        mIndexer = indexer;
    }

    /**
     * Names the header after the section of the first visible row. When that row is the last of
     * its section, the header follows the row's bottom edge up, e.g. a 40 px header over a row
     * ending at 25 px is drawn at -15.
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mIndexer == null) {
            return;
        }
        int section = mIndexer.getSectionForPosition(position);
        if (section < 0 || getChildCount() == 0) {
            mHeaderVisible = false;
            invalidate();
            return;
        }
        Object[] sections = mIndexer.getSections();
        mHeaderText.setText(String.valueOf(sections[section]));
        mHeaderOffset = 0;
        int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
        if (position + 1 == nextSectionPosition) {
            int bottom = getChildAt(0).getBottom();
            int headerHeight = mHeaderView.getHeight();
            if (bottom < headerHeight) {
                mHeaderOffset = bottom - headerHeight;
            }
        }
        mHeaderVisible = true;
        // The text may change the header's size, so it is measured and laid out again.
        measureHeader();
        invalidate();
    }

    private void measureHeader() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            measureHeader();
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible && mHeaderView != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), mHeaderOffset);
            mHeaderView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
