/*
 * Plays a scroll-driven reveal: each of eight views scales in as it crosses a trigger line
 * two-thirds down the scroll viewport, and scales back out when scrolled the other way. onCreate
 * collects the views and registers a scroll listener and a one-shot layout listener.
 * onGlobalLayout measures the line and picks the first view still below it. onScrollChanged then
 * steps mNextAnimViewIndex forward or back by at most one view per scroll event. Tagged views also
 * hide neighbouring siblings while enlarged, and the activity only ever sets RESULT_OK.
 */
package com.oblalor.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.ui.ObservableScrollView;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshCustom;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StringUtil;

import java.util.ArrayList;

public class FeatureActivity extends FragmentActivity implements ObservableScrollView.OnScrollListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    public static final int JUMP_TO_MAIN = 0;
    public static final int JUMP_TO_SELECT_CITY = 1;

    public static final String EXTRA_JUMP_TO = "extra_jump_to";
    public static final String EXTRA_SHOW_360_BUTTON = "extra_show_360_button";

    /**
     * Kept in the order added in onCreate, which is the top-to-bottom order the scroll logic
     * walks.
     */
    private ArrayList<View> mAnimViews = new ArrayList<View>();
    /**
     * Views at indexes below this one count as scaled in; the view at this index is the next to
     * scale in.
     */
    private int mNextAnimViewIndex;

    // scrollview
    private ObservableScrollView mScrollView;

    // 用来判断视图是否进入屏幕的关注的一个点
    private int mInterestingPointY = -1;

    /**
     * Top of R.id.lay_anim, measured once on layout and added to each animated view's own top.
     */
    int top = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature);
        // Set up front so leaving by the back key also returns RESULT_OK.
        setResult(RESULT_OK);
        mAnimViews.add(findViewById(R.id.anim1));
        mAnimViews.add(findViewById(R.id.anim2));
        mAnimViews.add(findViewById(R.id.anim3));
        mAnimViews.add(findViewById(R.id.anim4));
        mAnimViews.add(findViewById(R.id.anim5));
        mAnimViews.add(findViewById(R.id.anim6));
        mAnimViews.add(findViewById(R.id.anim7));
        mAnimViews.add(findViewById(R.id.anim8));
        findViewById(R.id.start_btn).setOnClickListener(this);

        // The cast requires the pull-to-refresh wrapper to hold an ObservableScrollView.
        mScrollView = (ObservableScrollView) ((PullToRefreshCustom)findViewById(R.id.pulltorefresh)).getRefreshableView();
        mScrollView.setOnScrollListener(this);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Runs once heights are real. Integer division comes before the multiply, so a 1000-pixel
     * scroll view gives 1000 / 3 * 2 = 666. The listener then removes itself, so later layout
     * changes recompute nothing.
     */
    @Override
    public void onGlobalLayout() {
        // 设置进入判断点为屏幕的三分之二
        mInterestingPointY = mScrollView.getHeight() / 3 * 2;
        View v = findViewById(R.id.lay_anim);
        top = v.getTop();
        int scrollY = mScrollView.getScrollY();

        // 从上到下第一个中心点出现在兴趣点下面的视图
        for (int i = 0; i < mAnimViews.size(); i++) {
            View view = mAnimViews.get(i);
            // With lay_anim top 200, view top 300, scrollY 0 and height 100, the center is 200 +
            // 300 - 0 + 50 = 550, above a 666 line, so the loop moves on.
            int center = top+view.getTop() - scrollY + view.getHeight() / 2;
            DLog.d("", "center:" + center + " top:" + view.getTop() + " height:" + view.getHeight() + " parent:" + top);
            // If no center reaches the line, the index keeps its prior value, 0 on first layout.
            if (mInterestingPointY <= center) {
                mNextAnimViewIndex = i;
                break;
            }
        }
        DLog.d("", "globallayout:" + mNextAnimViewIndex + " pointy:" + mInterestingPointY + " height:" + mScrollView.getHeight() + " scrolly:" + scrollY);

        // 移除监听器
        mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // True when the scroll offset grows, so later views approach the line.
        boolean isDownSlide = y > oldy;
        // 如果手指向下移动
        if (isDownSlide) {
            if (mNextAnimViewIndex >= 0 && mNextAnimViewIndex < mAnimViews.size()) {
                // Scales in once lay_anim top plus view top, minus scroll offset and half the
                // height, is at or above the line; past the last view the range check stops this.
                View nextView = mAnimViews.get(mNextAnimViewIndex);
                // 判断是否进入interestingpoint
                if (top+nextView.getTop() - y - nextView.getHeight() / 2 <= mInterestingPointY ) {
                    playAnimation(nextView, true /*isscalein*/);
                    mNextAnimViewIndex++;
                }
            }

        } else {
            // The last scaled-in view sits just before the next index; at index 0 nothing is left
            // to reverse.
            int scriptIndex = mNextAnimViewIndex-1;
            if (scriptIndex >= 0 && scriptIndex < mAnimViews.size()) {
                // Reverses once the same position is at or below the line.
                View nextView = mAnimViews.get(scriptIndex);
                // 判断是否离开interestingpoint
                if (top+nextView.getTop() - y - nextView.getHeight() / 2 >= mInterestingPointY) {
                    playAnimation(nextView, false /*isscalein*/);
                    mNextAnimViewIndex--;
                }
            }
        }
    }

    private void playAnimation(View view, boolean isScaleIn) {
        view.clearAnimation();

        if (isScaleIn) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.feature_scale_in);
            // Only tagged views get the neighbour-hiding listener, since its constructor parses
            // the tag.
            if (view.getTag() != null) {
                anim.setAnimationListener(new MyAnimationListener(view, true /*isscalein*/));
            }
            view.startAnimation(anim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.feature_scale_out);
            if (view.getTag() != null) {
                anim.setAnimationListener(new MyAnimationListener(view, false /*isscalein*/));
            }
            view.startAnimation(anim);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_btn) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     *  隐藏放大视图周围的视图，因为放大视图的矩形动画背景会覆盖周围视图的区域
     */
    private class MyAnimationListener implements Animation.AnimationListener {

        private boolean mIsScaleIn;
        private ViewGroup mParent;
        private int mViewindex;
        private int mTopHideCount;
        private int mBottomHideCount;

        /**
         * The tag must be a String of the form top,bottom; each count is parsed with 1 passed as
         * the default.
         */
        public MyAnimationListener(View view, boolean isScalein) {
            mIsScaleIn = isScalein;
            mParent = (ViewGroup) view.getParent();
            mViewindex = mParent.indexOfChild(view);
            String hider = (String)view.getTag();
            DLog.d("", "hider:" + hider);
            mTopHideCount = StringUtil.parseInt(hider.substring(0, hider.indexOf(",")), 1);
            mBottomHideCount = StringUtil.parseInt(hider.substring(hider.indexOf(",")+1), 1);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            DLog.d("", "onAnimationStart:" + mViewindex + " misscalein:" + mIsScaleIn
                    + " top:" + mTopHideCount + " bottom:" + mBottomHideCount + " parent:" + mParent.getChildCount());
            // With index 5 and tag 2,1, children 3, 4 and 6 are hidden as scale-in starts and
            // shown again as scale-out starts.
            for (int i = mViewindex - 1; i >= mViewindex - mTopHideCount; i--) {
                mParent.getChildAt(i).setVisibility(mIsScaleIn ? View.INVISIBLE : View.VISIBLE);
                DLog.d("", "onAnimationStart1:" + mParent.getChildAt(i).getTop());
            }
            for (int i = mViewindex+1; i <= mViewindex + mBottomHideCount; i++) {
                mParent.getChildAt(i).setVisibility(mIsScaleIn ? View.INVISIBLE : View.VISIBLE);
                DLog.d("", "onAnimationStart2:" + mParent.getChildAt(i).getTop());
            }
        }

        /**
         * Nothing is restored at the end, so neighbours stay hidden until the scale-out starts.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_OK);
    }

}
