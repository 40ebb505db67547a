/*
 * Builds its layout in code: a header row with the title text and the mBtn image, above a list
 * whose height is fixed at half the screen. Taps on mBtn and on list rows are passed straight to
 * the abstract click and itemClick. The inner adapter takes its data handling from
 * SLSelectionDialog.SLAreaAdapter but asks the dialog for every row view. Because init runs inside
 * the base constructor, subclass fields are not yet set while the views are built.
 */
package com.oblalor.android.jujiabibei.activities;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.listener.SLSelectCityListener;

/**
 * 单列选择对话框: a dialog with a title, a button beside it (mBtn: close, or back a level) and one
 * list (mListView over mAdapter). The subclass fills the list in initData, which runs on every
 * show, draws its rows in getItemView and handles the taps in itemClick and click.
 */
public abstract class SLSelectionBaseDialog extends Dialog {

    protected SLSelectCityListener mSelectCityListener;
    protected SLAreaAdapter mAdapter;
    protected ListView mListView;
    protected ImageView mBtn;
    private TextView mTitle;

    public SLSelectionBaseDialog(Context context) {
        super(context);
        init(context);
    }

    public SLSelectionBaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Both constructors end here. requestWindowFeature has to come before setContentView, because
     * Android rejects window features requested after content is added.
     */
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 12 dp to pixels for all paddings. For example, at density 2.0 this gives 24 px,
        // and the int cast drops any fraction.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xffffffff);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTextColor(0xff333333);
        mTitle.setPadding(pad, pad, pad, pad);
        // A width of 0 with weight 1 gives the title all the space mBtn leaves, which keeps the
        // button at the right edge.
        header.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // No image is set here, so the subclass decides whether mBtn shows close or back.
        mBtn = new ImageView(context);
        mBtn.setPadding(pad, pad, pad, pad);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });
        header.addView(mBtn);
        content.addView(header);

        mListView = new ListView(context);
        // As a non-static inner class, the adapter holds this dialog and can call its getItemView.
        mAdapter = new SLAreaAdapter(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, view, position, id);
            }
        });
        // The screen height is read once at construction. A 1920 px screen gives a 960 px list,
        // whatever the number of rows.
        content.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2));
        setContentView(content);
    }

    /**
     * The window title is removed by FEATURE_NO_TITLE, so titles go to the header TextView
     * instead.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * Fills the list afresh, then shows the dialog.
     */
    @Override
    public void show() {
        // initData runs before super.show so the adapter already holds the new rows when the
        // window first draws.
        initData();
        super.show();
    }

    public abstract void setSelectCityListener(SLSelectCityListener listener);

    public abstract void setShowNearby(boolean showNearby);

    public abstract void setShowAll(boolean showAll);

    public abstract void itemClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * mBtn was tapped.
     */
    public abstract void click(View view);

    public abstract void initData();

    /**
     * Draws row position of the list.
     *
     * @param parent the adapter's level (SLAreaAdapter.mLevel)
     * @param layoutResourceId the row layout, sl_employee_pop_item
     */
    public abstract View getItemView(int position, View convertView, int parent, int layoutResourceId,
            LayoutInflater inflater, SLAreaAdapter adapter);

    public static class ViewHolder {
        public View parent;
        public TextView mCategory;
        public ImageView mArrow;
    }

    /**
     * SLSelectionDialog's adapter whose rows the dialog draws (getItemView).
     */
    public class SLAreaAdapter extends SLSelectionDialog.SLAreaAdapter {

        public SLAreaAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Hands over the adapter's current level and its inflater, so the subclass can draw
            // rows differently per level.
            return getItemView(position, convertView, mLevel, R.layout.sl_employee_pop_item, mInflater, this);
        }
    }
}
