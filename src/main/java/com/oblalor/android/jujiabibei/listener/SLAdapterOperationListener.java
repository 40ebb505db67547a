/*
 * Callbacks through which a list adapter reports clicks, actions and dial requests to its owner.
 */
package com.oblalor.android.jujiabibei.listener;

/**
 * 列表Adapter写成数据与操作分离的方式，操作反馈使用此接口
 */
public interface SLAdapterOperationListener {

    void onClick(String tag, Object adapterData);

    void onAction(int action);

    void onDial(int position, Object adapterData);

}
