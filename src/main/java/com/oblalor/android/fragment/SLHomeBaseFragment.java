/*
 * Generic list fragment adding empty onSelected and onAction hooks for subclasses.
 */
package com.oblalor.android.fragment;

import com.oblalor.android.model.SLNoticeMessage;

public class SLHomeBaseFragment<T> extends AbsBaseListFragment<T> {
    public void onSelected(){}
    public void onAction(SLNoticeMessage message){}
}
