package com.oblalor.android.jujiabibei.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A view that the user pulls down at its start to refresh, or up at its end to load more.
 * <p>
 * The loading header and footer sit just outside the visible area (negative padding); a pull
 * scrolls this layout to bring one in. Pulled past its height and released, it stays in sight
 * while the owner loads, and the listener is told; onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Neither pull works. */
        DISABLED,
        /** Only a pull down at the start. */
        PULL_FROM_START,
        /** A pull down at the start and a pull up at the end. */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        /** The user pulled down at the start and let go: refresh. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** The user pulled up at the end and let go: load more. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel per pixel the view moves. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final int mLoadingHeight;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;

    private float mInitialY;
    private boolean mBeingDragged;
    private boolean mPullingFromStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        mHeader = new LoadingLayout(context, "下拉刷新", android.R.drawable.arrow_down_float);
        mFooter = new LoadingLayout(context, "上拉加载更多", android.R.drawable.arrow_up_float);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    /**
     * The view that scrolls inside this one, made once by the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first content, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last content, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode != null ? mode : Mode.DISABLED;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the arrows that tell which way to pull.
     */
    public void setShowIndicator(boolean show) {
        mHeader.mShowArrow = show;
        mFooter.mShowArrow = show;
        mHeader.mArrow.setVisibility(show && !mRefreshing ? VISIBLE : GONE);
        mFooter.mArrow.setVisibility(show && !mRefreshing ? VISIBLE : GONE);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeader.setSubLabel(label);
        mFooter.setSubLabel(label);
    }

    /**
     * Shows the header as refreshing, for a refresh the owner started itself; the listener is not
     * called.
     */
    public void setRefreshing() {
        if (!mRefreshing) {
            startRefreshing(true, false);
        }
    }

    /**
     * Ends the refresh or load: hides the header or footer and allows a new pull.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        mHeader.reset();
        mFooter.reset();
        scrollTo(0, 0);
    }

    private void startRefreshing(boolean fromStart, boolean callListener) {
        mRefreshing = true;
        (fromStart ? mHeader : mFooter).refreshing();
        scrollTo(0, fromStart ? -mLoadingHeight : mLoadingHeight);
        if (callListener && mListener != null) {
            if (fromStart) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }

    private boolean canPullFromStart() {
        return mMode != Mode.DISABLED && isReadyForPullStart();
    }

    private boolean canPullFromEnd() {
        return mMode == Mode.BOTH && isReadyForPullEnd();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (!mBeingDragged && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && canPullFromStart()) {
                        startDrag(true, ev.getY());
                    } else if (dy < 0 && canPullFromEnd()) {
                        startDrag(false, ev.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    private void startDrag(boolean fromStart, float y) {
        mBeingDragged = true;
        mPullingFromStart = fromStart;
        // The pull is measured from here, so the slop does not jerk the view.
        mInitialY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down, e.g. an empty list.
                mInitialY = ev.getY();
                return canPullFromStart() || canPullFromEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    float dy = ev.getY() - mInitialY;
                    if (dy > mTouchSlop && canPullFromStart()) {
                        startDrag(true, ev.getY());
                    } else if (dy < -mTouchSlop && canPullFromEnd()) {
                        startDrag(false, ev.getY());
                    }
                }
                if (mBeingDragged) {
                    pull(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // Released past the loading view's height: refresh, else spring back.
                    if (ev.getAction() == MotionEvent.ACTION_UP
                            && Math.abs(getScrollY()) >= mLoadingHeight) {
                        startRefreshing(mPullingFromStart, true);
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Follows the finger at half its travel, e.g. 150 px down shows 75 px of the header.
     */
    private void pull(float y) {
        int scroll;
        if (mPullingFromStart) {
            scroll = Math.round(Math.min(0, mInitialY - y) / FRICTION);
        } else {
            scroll = Math.round(Math.max(0, mInitialY - y) / FRICTION);
        }
        scrollTo(0, scroll);
        LoadingLayout layout = mPullingFromStart ? mHeader : mFooter;
        layout.pulled(Math.abs(scroll) >= mLoadingHeight);
    }

    /**
     * The header or footer: an arrow, a spinner while loading, a label and an optional second
     * label (the last update time).
     */
    private static class LoadingLayout extends LinearLayout {
        final ImageView mArrow;
        final ProgressBar mProgress;
        final TextView mLabel;
        final TextView mSubLabel;
        final String mPullText;
        boolean mShowArrow = true;

        LoadingLayout(Context context, String pullText, int arrowRes) {
            super(context);
            mPullText = pullText;
            setGravity(Gravity.CENTER);
            mArrow = new ImageView(context);
            mArrow.setImageResource(arrowRes);
            addView(mArrow);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(mProgress);
            LinearLayout labels = new LinearLayout(context);
            labels.setOrientation(VERTICAL);
            labels.setPadding(20, 0, 0, 0);
            mLabel = new TextView(context);
            mSubLabel = new TextView(context);
            mSubLabel.setTextSize(12);
            mSubLabel.setVisibility(GONE);
            labels.addView(mLabel);
            labels.addView(mSubLabel);
            addView(labels);
            reset();
        }

        void setSubLabel(CharSequence label) {
            mSubLabel.setText(label);
            mSubLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        void pulled(boolean farEnough) {
            mLabel.setText(farEnough ? "松开刷新" : mPullText);
        }

        void refreshing() {
            mArrow.setVisibility(GONE);
            mProgress.setVisibility(VISIBLE);
            mLabel.setText("正在加载...");
        }

        void reset() {
            mArrow.setVisibility(mShowArrow ? VISIBLE : GONE);
            mProgress.setVisibility(GONE);
            mLabel.setText(mPullText);
        }
    }
}
