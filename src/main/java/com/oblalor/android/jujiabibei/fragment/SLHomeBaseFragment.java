/*
 * List fragment base that clears hasAttach on detach and offers empty hooks for notices, selection
 * and redraws.
 */
package com.oblalor.android.jujiabibei.fragment;

import com.oblalor.android.jujiabibei.model.SLNoticeMessage;

public class SLHomeBaseFragment<T> extends SLAbsBaseListFragment<T> {

	protected boolean hasAttach = false;

	public void onAction(SLNoticeMessage nofity) {

	}

	@Override
	public void onDetach() {
		super.onDetach();
		hasAttach = false;
	}

	@Override
	protected void updateView() {
	}

	public void onSelected() {
	}
}
