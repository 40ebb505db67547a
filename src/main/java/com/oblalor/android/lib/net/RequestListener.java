package com.oblalor.android.lib.net;

/**
 * Called by ServiceClient once a RequestEntry has finished, successfully or not, on a worker
 * thread. The outcome is in the entry's statusCode, userData and response.
 */
public interface RequestListener {

    void onHttpComplete(RequestEntry entry);
}
