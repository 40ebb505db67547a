/*
 * Callbacks an adapter's owner implements for click, dial and action events.
 */
package com.oblalor.android.listener;

public interface AdapterOperationListener {
	void onClick(String typeTitle, Object data);

	void onDial(int position, Object data);

	void onAction(int position);
}
