package com.oblalor.android.jujiabibei.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * LinearLayout styled from a theme attribute (its divider, dividerPadding, showDividers...).
 * With a divider and no showDividers given, dividers go between the children.
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        if (getShowDividers() == SHOW_DIVIDER_NONE) {
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
    }
}
