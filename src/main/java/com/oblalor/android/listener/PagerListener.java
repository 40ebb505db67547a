/*
 * Callback told the index of the page that has just been selected.
 */
package com.oblalor.android.listener;

public interface PagerListener {
	void onPageSelected(int position);
}
