package com.oblalor.android.jujiabibei.ui.pinned;

import java.io.Serializable;

/**
 * One section of a pinned-header list, e.g. the cities under one letter.
 */
public class PinnedEntity implements Serializable {
    private static final long serialVersionUID = 2374512379410526051L;

    /** Shown on the pinned header. */
    public String mLeftName;
    /** Shown in the big indicator while dragging on the letter strip. */
    public String mMidderName;
    /** Shown on the letter strip. */
    public String mRightName;
    /** Rows in the section. */
    public int mCount;
    /** List position of the section's first row. */
    public int mMap;
}
