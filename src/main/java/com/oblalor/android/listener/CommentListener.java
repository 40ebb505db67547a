/*
 * Callback receiving entered comment text together with an associated data object.
 */
package com.oblalor.android.listener;

public interface CommentListener {
	void onComment(String content, Object data);
}
