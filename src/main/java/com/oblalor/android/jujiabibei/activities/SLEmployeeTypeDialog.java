/*
 * A single-column dialog that picks one of two fixed listing types. initData fills mTypeList with
 * a shop row and a personal row and binds them to this class's adapter, and init hides the second
 * list. A tap maps TYPE_COMPANY to COMPANY and anything else to EMPLOYEE, reports it to the
 * listener with a null second argument, then closes the dialog.
 */
package com.oblalor.android.jujiabibei.activities;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.oblalor.android.jujiabibei.datamodel.SLStreet;
import com.oblalor.android.jujiabibei.listener.SLEmployeeTypeListener;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLEmployeeTypeDialog extends SLSelectionDialog {

    public static final String TAG = "SLEmployeeTypeDialog";
    SLEmployeeTypeListener mEmployeeTypeListener;
    public static final String TYPE_COMPANY = "-1002";
    public static final String TYPE_PERSONAL = "-1003";

    private List<SLStreet> mTypeList = new ArrayList<SLStreet>();
    /**
     * This declaration hides the inherited mAdapter1, so superclass code reading that name does
     * not see the adapter built in initData.
     */
    SLAreaAdapter mAdapter1;

    public SLEmployeeTypeDialog(Context context) {
        super(context);
    }

    public SLEmployeeTypeDialog(Context context, int theme) {
        super(context);
    }

    public void setEmployeeTypeListener(SLEmployeeTypeListener mEmployeeTypeListener) {
        this.mEmployeeTypeListener = mEmployeeTypeListener;
    }


    @Override
    protected void init(Context context) {
        super.init(context);
        // Only one column is needed, since a single tap finishes the choice.
        mListView2.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SLLog.d(TAG, "itemClick: pos:" + position);
        if (parent == mListView1) {
            SLLog.d(TAG, "mListView1");
            initSecondLevel(position);

        }
    }

    @Override
    protected void initSecondLevel(int index) {
        SLStreet mCityDistrict = mTypeList.get(index);
        SLLog.d(TAG, "initSecondLevel:" + index + " mCityDistrict:" + mCityDistrict);
        if (mEmployeeTypeListener != null) {
            SLData.LIST_TYPE type = SLData.LIST_TYPE.EMPLOYEE;
            // TYPE_PERSONAL, and any id other than TYPE_COMPANY, falls through to EMPLOYEE.
            if (mCityDistrict.streetId.equals(TYPE_COMPANY)) {
                type = SLData.LIST_TYPE.COMPANY;
            }
            mEmployeeTypeListener.onClick(type, null);
        }
        // Dismisses even when no listener is set.
        dismiss();
    }

    @Override
    protected void initData() {
        // Clearing first stops the two rows from doubling if initData runs again.
        mTypeList.clear();
        SLStreet street = new SLStreet();
        street.streetName = "店铺";
        street.streetId = TYPE_COMPANY;
        mTypeList.add(street);

        street = new SLStreet();
        street.streetName = "个人";
        street.streetId = TYPE_PERSONAL;
        mTypeList.add(street);

        mAdapter1 = new SLAreaAdapter(mContext);
        mListView1.setAdapter(mAdapter1);
        mAdapter1.setData(mTypeList);
        mAdapter1.notifyDataSetChanged();
    }

}
