/*
 * Wraps a list view with a column of section labels along its right edge and a large centered
 * indicator that shows the current section. initView must run first: it adds the caller's content
 * view, then the hidden indicator and the label column, and keeps the list view. setPinnedEntitis
 * fills the column with one equal-height label per entry. A press on the column switches on index
 * mode. dispatchTouchEvent then maps each touch's y to an entry, jumps the list to that entry's
 * mMap position and shows its mMidderName until the finger lifts.
 */
package com.oblalor.android.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.jujiabibei.ui.pinned.MySectionIndexer;
import com.oblalor.android.jujiabibei.ui.pinned.PinnedEntity;
import com.oblalor.android.jujiabibei.ui.pinned.PinnedHeaderListView;
import com.oblalor.android.jujiabibei.utils.SLUtil;

import java.util.ArrayList;

/**
 * 字母索引条
 */
public class AlphabetIndexLayout extends RelativeLayout {

    private Activity mActivity;

    private TextView mIndicatorTextView;

    private LinearLayout mAlphabetLayout;

    private ListView mListView;

    protected AdapterView.OnItemClickListener mOnItemClickListener;

    private ArrayList<PinnedEntity> mPinnedEntitis;

    /**
     * True from a press on the label column until the gesture ends; while it is set,
     * dispatchTouchEvent consumes every event itself.
     */
    private boolean mAlphabetMode;

    public static final int ALL_JOB = 1;// 全部职位
    /**
     * 该界面类型
     */
    private int mActivityType = 0;
    /**
     * Cleared the first time the indicator appears while mActivityType is ALL_JOB, and never set
     * back to true by this class.
     */
    private boolean isEvent = true;

    public AlphabetIndexLayout(Context context) {
        super(context);
    }

    public AlphabetIndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When view or listView is null nothing is stored, so later calls that use the list or the
     * label column throw NullPointerException.
     */
    public void initView(Activity activity, View view, ListView listView) {
        if (view == null || listView == null) {
            return;
        }
        mActivity = activity;
        mListView = listView;
        // Added first so the indicator and the label column, added after it, draw on top of it.
        addView(view);

        mIndicatorTextView = new TextView(activity);
        mIndicatorTextView.setLayoutParams(new LayoutParams(SLUtil.convertDpToPx(90), SLUtil.convertDpToPx(90)));
        mIndicatorTextView.setBackgroundResource(R.drawable.ic_di);
        mIndicatorTextView.setTextColor(0xffff5500);
        mIndicatorTextView.setTextSize(40);
        ((LayoutParams) mIndicatorTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        mIndicatorTextView.setGravity(Gravity.CENTER);
        // Stays hidden until index mode selects an entry, and is hidden again on up or cancel.
        mIndicatorTextView.setVisibility(View.GONE);
        addView(mIndicatorTextView);

        mAlphabetLayout = new LinearLayout(activity);
        // Fixed at 30dp wide and full height, aligned to the right edge of this layout.
        mAlphabetLayout.setLayoutParams(new LayoutParams(SLUtil.convertDpToPx(30), LayoutParams.FILL_PARENT));
        mAlphabetLayout.setOrientation(LinearLayout.VERTICAL);
        ((LayoutParams) mAlphabetLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mAlphabetLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mAlphabetLayout.setTag("mAlphabetLayout");
        // Runs while super.dispatchTouchEvent is handling a down, so the flag it sets is already
        // true when dispatchTouchEvent checks it straight after.
        mAlphabetLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 仅在首次按下时进入索引模式并消费事件
                        if (!mAlphabetMode) {
                            mAlphabetMode = true;
                            // A translucent shade marks the active column; it is reset to
                            // transparent when the gesture ends.
                            mAlphabetLayout.setBackgroundColor(0x32000000);
                            return true;
                        }
                }

                return false;
            }

        });
        addView(mAlphabetLayout);
    }

    public void setActivityType(int type) {
        mActivityType = type;
    }

    public void addHeaderView(View view) {
        mListView.addHeaderView(view);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * A null or empty list keeps the old labels but still replaces mPinnedEntitis, which
     * dispatchTouchEvent then treats as having no entries. initView must already have built the
     * column.
     */
    public void setPinnedEntitis(ArrayList<PinnedEntity> list) {
        mPinnedEntitis = list;
        if (mPinnedEntitis != null && mPinnedEntitis.size() > 0) {
            mAlphabetLayout.removeAllViews();
            for (int i = 0, count = mPinnedEntitis.size(); i < count; i++) {
                TextView pinnedName = new TextView(getContext());
                // Weight 1 on each label splits the column height equally, matching the equal
                // slots that dispatchTouchEvent cuts the height into.
                pinnedName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
                PinnedEntity pinnedEntity = mPinnedEntitis.get(i);
                // A null entry gets no label but keeps its slot in the touch mapping, so the
                // labels below it no longer line up with their slots.
                if (pinnedEntity != null) {
                    pinnedName.setText(pinnedEntity.mRightName);
                    pinnedName.setTextColor(getResources().getColor(R.color.medium_gray));

                    // Text size is 13 when GJApplication.getHeight() exceeds 960, otherwise 11.
                    if (GJApplication.getHeight() > 960) {
                        pinnedName.setTextSize(13);
                    } else {
                        pinnedName.setTextSize(11);
                    }
                    pinnedName.setGravity(Gravity.CENTER_VERTICAL);
                    mAlphabetLayout.addView(pinnedName);
                }
            }
        }
    }

    /**
     * Ignored unless the list view given to initView is a PinnedHeaderListView.
     */
    public void setMySectionIndexer(MySectionIndexer indexer) {
        if (mListView != null && mListView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) mListView).setSectionIndexer(indexer);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
        mListView.setOnItemClickListener(listener);
    }

    /**
     * In index mode this consumes down and move events to drive the list and indicator, and
     * consumes up or cancel to leave the mode; all other events take the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Children get the down first so the column's touch listener can switch on index
                // mode; if it did not, their result is returned and control does not fall through.
                boolean handled = super.dispatchTouchEvent(ev);
                if (!mAlphabetMode) {
                    return handled;
                }
                // A down that entered index mode selects the letter under the finger at once.
            case MotionEvent.ACTION_MOVE:
                if (mAlphabetMode) {
                    if (mPinnedEntitis != null && mPinnedEntitis.size() > 0) {
                        // The slot comes from the touch y over the column's measured height: 26
                        // entries, a 520px column and y = 130 give 26 * 130 / 520 = 6.5, so index
                        // 6.
                        int index = (int) (mPinnedEntitis.size() * y / mAlphabetLayout.getMeasuredHeight());
                        // A touch below the column, or far enough above it, gives an out-of-range
                        // index; nothing is selected but the event is still consumed.
                        if (index >= 0 && index < mPinnedEntitis.size()) {
                            PinnedEntity pinnedEntity = mPinnedEntitis.get(index);
                            if (pinnedEntity != null) {
                                mListView.setSelection(pinnedEntity.mMap);
                                // Only the first selected entry of a gesture makes the indicator
                                // visible; later moves just change its text.
                                if (mIndicatorTextView.getVisibility() != View.VISIBLE) {

                                    if (mActivityType == ALL_JOB) {
                                        if (isEvent) {
                                            isEvent = false;
                                        }
                                    }

                                    mIndicatorTextView.setVisibility(View.VISIBLE);
                                }
                                mIndicatorTextView.setText(pinnedEntity.mMidderName);
                            }
                        }
                    }

                    // Returned even when no entry matched, so the list underneath never sees
                    // index-mode moves.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Leaving index mode restores the column and hides the indicator; the up is
                // consumed rather than passed on.
                if (mAlphabetMode) {
                    mIndicatorTextView.setVisibility(View.GONE);
                    mAlphabetLayout.setBackgroundColor(0x00000000);
                    mAlphabetMode = false;
                    return true;
                }
                break;
        }

        // Outside index mode, moves, ups and cancels take the normal path.
        return super.dispatchTouchEvent(ev);
    }

}
