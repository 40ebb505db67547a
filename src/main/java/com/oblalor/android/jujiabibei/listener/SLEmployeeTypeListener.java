/*
 * Reports which list type was chosen, along with adapter-supplied data.
 */
package com.oblalor.android.jujiabibei.listener;

import com.oblalor.android.jujiabibei.model.SLData;

/**
 * 订单类型方式选择反馈接口
 */
public interface  SLEmployeeTypeListener {

    void onClick(SLData.LIST_TYPE action, Object adapterData);

}
