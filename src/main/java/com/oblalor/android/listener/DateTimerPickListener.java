/*
 * Callback receiving a picked date or time as one string.
 */
package com.oblalor.android.listener;

public interface DateTimerPickListener {
	void onAction(String date);
}
