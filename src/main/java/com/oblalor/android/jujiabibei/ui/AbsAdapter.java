package com.oblalor.android.jujiabibei.ui;

import android.content.Context;

import com.oblalor.android.lib.ui.SLAbsAdapter;

import java.util.Vector;

/**
 * 基础Adapter: lib.ui.SLAbsAdapter over a Vector, which the city adapters read with elementAt.
 */
public abstract class AbsAdapter extends SLAbsAdapter {

    /**
     * The same list that SLAbsAdapter counts and returns items from, typed as a Vector. Set only
     * through setContents(Vector).
     */
    protected Vector mContent;

    public AbsAdapter(Context context) {
        super(context);
    }

    public void setContents(Vector<?> content) {
        mContent = content;
        super.setContents(content);
    }

    @Override
    public Vector<?> getContents() {
        return mContent;
    }
}
