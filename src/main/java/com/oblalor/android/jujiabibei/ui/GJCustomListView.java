package com.oblalor.android.jujiabibei.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose header and footer views are decoration only: they take no item click and no
 * selection, so a tap on the detail header or the loading footer reaches no item listener.
 */
public class GJCustomListView extends ListView {

    public GJCustomListView(Context context) {
        super(context);
    }

    public GJCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderViewW(View v) {
        addHeaderView(v, null, false);
    }

    public void addFooterViewW(View v) {
        addFooterView(v, null, false);
    }
}
