/*
 * Base list adapter over a raw, possibly null list of items, with getView left to subclasses.
 * setContents replaces the list, and addContents and removeAll change it in place; each tells
 * observers to refresh. getCount and getItem treat a null or empty list as having no rows.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础Adapter
 */
public abstract class SLAbsAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final LayoutInflater mInflater;

    protected boolean mIsEditable = false;

    protected List mContent = new ArrayList();

    /**
     * Holds -1 until a subclass sets it; it is only read through expandePosition().
     */
    protected int expandePosition = -1;

    public SLAbsAdapter(final Context context) {
        this(context, null);
    }

    public SLAbsAdapter(final Context context, final List<?> content) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // With the one-argument constructor this sets mContent to null, which getCount and getItem
        // handle as empty.
        setContents(content);
    }

    public void setContents(final List<?> content) {
        // Keeps the caller's list itself, so addContents and removeAll change that same list.
        mContent = content;
        notifyDataSetChanged();
    }

    public void addContents(List list) {
        if (mContent == null) {
            mContent = new ArrayList();
        }
        // A null argument throws NullPointerException from addAll.
        mContent.addAll(list);
        notifyDataSetChanged();
    }

    public List<?> getContents() {
        return mContent;
    }

    @Override
    public int getCount() {
        if (mContent == null || mContent.isEmpty()) {
            return 0;
        } else {
            return mContent.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mContent == null || mContent.isEmpty()) {
            return null;
        } else {
            // Positions past the end are clamped to the last item: with 3 items, position 5 gives
            // item 2. Negative positions are not clamped.
            if (position > (mContent.size() - 1)) {
                position = mContent.size() - 1;
            }
            return mContent.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setEditable(boolean editable){

    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public int expandePosition() {
        return expandePosition;
    }

    public void removeAll() {
        if (mContent == null || mContent.isEmpty()) {
            return;
        }
        mContent.clear();
        notifyDataSetChanged();
    }

}
