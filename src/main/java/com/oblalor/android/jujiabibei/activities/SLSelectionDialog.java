package com.oblalor.android.jujiabibei.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.datamodel.SLTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级选择弹出框: a popup under its anchor with two lists side by side; a row picked in the first
 * list fills the second (initSecondLevel). Both lists report their clicks to onItemClick.
 * Subclasses fill the first list in initData, which runs on every show.
 */
public abstract class SLSelectionDialog extends PopupWindow implements AdapterView.OnItemClickListener {

    protected Context mContext;
    protected ListView mListView1;
    protected ListView mListView2;
    protected SLAreaAdapter mAdapter1;
    protected SLAreaAdapter mAdapter2;

    public SLSelectionDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * Builds the two lists. Runs from the constructor, before a subclass's fields are set.
     */
    protected void init(Context context) {
        mContext = context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        mListView1 = new ListView(context);
        mListView1.setBackgroundColor(0xfff2f2f2);
        mListView1.setOnItemClickListener(this);
        content.addView(mListView1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mListView2 = new ListView(context);
        mListView2.setBackgroundColor(0xffffffff);
        mListView2.setOnItemClickListener(this);
        content.addView(mListView2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
        // Focusable with a background, so a tap outside or Back closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    /**
     * Fills the first list.
     */
    protected abstract void initData();

    /**
     * Fills the second list for the first list's row index.
     */
    protected abstract void initSecondLevel(int index);

    /**
     * Fills the first list afresh and shows the popup below anchor.
     */
    public void show(View anchor) {
        initData();
        showAsDropDown(anchor);
    }

    /**
     * Rows of SLTreeNode texts (layout sl_employee_pop_item). In the first level (mLevel 0) the
     * selected row (mSelectedPos) is highlighted and points with its arrow to the second list.
     */
    public static class SLAreaAdapter extends BaseAdapter {
        public int mSelectedPos = -1;
        public int mLevel;
        protected final LayoutInflater mInflater;
        private List<? extends SLTreeNode> mData = new ArrayList<SLTreeNode>();

        public SLAreaAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the list itself; null empties the adapter.
         */
        public void setData(List<? extends SLTreeNode> data) {
            mData = data != null ? data : new ArrayList<SLTreeNode>();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SLSelectionBaseDialog.ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sl_employee_pop_item, parent, false);
                holder = new SLSelectionBaseDialog.ViewHolder();
                holder.parent = convertView;
                holder.mCategory = (TextView) convertView.findViewById(R.id.txt_category);
                holder.mArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                convertView.setTag(holder);
            } else {
                holder = (SLSelectionBaseDialog.ViewHolder) convertView.getTag();
            }
            holder.mCategory.setText(((SLTreeNode) getItem(position)).getText());
            boolean selected = mLevel == 0 && position == mSelectedPos;
            holder.parent.setBackgroundColor(selected ? 0xffffffff : 0);
            holder.mArrow.setVisibility(selected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
