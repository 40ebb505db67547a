package com.oblalor.android.lib.net;

/**
 * Something that can issue its last request again, e.g. from a "retry" button.
 */
public interface Retryable {

    void retry();
}
