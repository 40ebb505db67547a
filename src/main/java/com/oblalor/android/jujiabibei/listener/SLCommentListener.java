/*
 * Delivers entered comment text together with the adapter's data object.
 */
package com.oblalor.android.jujiabibei.listener;

/**
 * 添加评论时的feedback接口
 */
public interface SLCommentListener {

    void onComment(String comment, Object adapterData);

}
