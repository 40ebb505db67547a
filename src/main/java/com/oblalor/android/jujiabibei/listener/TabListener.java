/*
 * Lets the owner of a tab bar be asked for the selected index.
 */
package com.oblalor.android.jujiabibei.listener;

/**
 * TabBar上相关选择内容的index返回
 */
public interface TabListener {

    int getSelectedIdx();
}
