package com.oblalor.android.jujiabibei.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 字母索引条: the city list's letter strip, which is lib.ui.AlphabetIndexLayout.
 */
public class AlphabetIndexLayout extends com.oblalor.android.lib.ui.AlphabetIndexLayout {

    public AlphabetIndexLayout(Context context) {
        super(context);
    }

    public AlphabetIndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
