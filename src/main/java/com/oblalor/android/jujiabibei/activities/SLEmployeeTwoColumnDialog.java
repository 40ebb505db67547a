/*
 * Builds a two-column district and street picker for the current city. initData loads the city's
 * districts from the database. It can put an "all" row in front, and a "nearby" row at the very
 * front when the stored location's city index matches the current city id; in that case it opens
 * the nearby column at once. A tap in the first list goes to initSecondLevel, which reports the
 * "all" district straight away, shows fixed distance rows, or loads that district's streets. A tap
 * in the second list reports the street with its district, then dismisses the dialog.
 */
package com.oblalor.android.jujiabibei.activities;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.datamodel.SLDistrict;
import com.oblalor.android.jujiabibei.datamodel.SLStreet;
import com.oblalor.android.jujiabibei.db.SLDBManagerBasic;
import com.oblalor.android.jujiabibei.listener.SLSelectCityListener;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLEmployeeTwoColumnDialog extends SLSelectionDialog {

    public static final String TAG = "SLEmployeeTwoColumnDialog";

    private List<SLDistrict> mCityDistrictVector = new ArrayList<SLDistrict>();
    SLSelectCityListener mSelectCityListener;
    List<SLStreet> mStreetVector;

    private Cityinfor mCityinfor;

    /**
     * Position in mCityDistrictVector of the district whose second column is showing; onItemClick
     * uses it to find the district of a tapped street, so it must stay in step with the list bound
     * to the first column.
     */
    private int mDistrictScriptIndex;

    /**
     * NEARBY and ALL tag the synthetic district rows; NEARBY_DISTANCE tags every row from
     * buildNearby, whose radius sits in displayOrder instead.
     */
    public static final String NEARBY = "-1000";
    public static final String ALL = "-1001";

    public static final String NEARBY_DISTANCE = "-1002";
    /**
     * When true, "all" rows are inserted in the first column by initData and in each street list
     * by initSecondLevel; it only affects lists built after it is set.
     */
    private boolean addAll =true;

    public SLEmployeeTwoColumnDialog(Context context) {
        super(context);
    }


    public SLEmployeeTwoColumnDialog(Context context, int theme) {
        super(context);
    }




    public void setSelectCityListener(SLSelectCityListener mSelectCityListener) {
        this.mSelectCityListener = mSelectCityListener;
    }

    public void setAddAll(boolean addAll) {
        this.addAll = addAll;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SLLog.d(TAG, "itemClick: pos:" + position);
        if (parent == mListView1) {
            SLLog.d(TAG, "mListView1");
            initSecondLevel(position);

        } else if (parent == mListView2) {
            SLLog.d(TAG, "mListView2");
            SLStreet type = mStreetVector.get(position);
            SLLog.d(TAG, "StreetInfo:" + type);
            SLDistrict result = null;
            if (mSelectCityListener != null) {

                // Distance rows belong to no district, so they report a null district. Every other
                // row, including the synthetic "all" street, reports the district last opened.
                if(! type.streetId.equals(NEARBY_DISTANCE)) {
                     result =  mCityDistrictVector.get(mDistrictScriptIndex);
                }

                // The two coordinate arguments are always passed as zero here.
                mSelectCityListener.onClick(type, 0d, 0d, result);
            }
            dismiss();
        }
    }


    /************************************************/
    /*********  初始化第二栏的数据 ********************/
    /************************************************/
    @Override
    protected void initSecondLevel(int index) {
        mDistrictScriptIndex = index;
        SLDistrict mCityDistrict = mCityDistrictVector.get(index);
        SLLog.d(TAG, "initSecondLevel:" + index + " mCityDistrict:" + mCityDistrict);
        // Synthetic rows are caught here and in the next branch, so their ids never reach the
        // street query below.
        if (NEARBY.equals(mCityDistrict.districtId)) {
            //附近的计算，
            addNearby(index);

        } else if (ALL.equals(mCityDistrict.districtId)) {
            SLLog.d(TAG, "是全部" + mCityDistrict);
            // The "all" district has no street column: it reports a null street and closes, but
            // only when a listener is set; otherwise the tap changes nothing.
            if (mSelectCityListener != null) {
                mSelectCityListener.onClick(null,0,0,mCityDistrict);
                dismiss();
            }

        } else {

            // Marks the chosen district so the first column redraws with it highlighted.
            mAdapter1.mSelectedPos = index;
            mAdapter1.notifyDataSetChanged();


            //设置第二个显示
            if (mAdapter2 == null) {
                mAdapter2 = new SLSelectionDialog.SLAreaAdapter(mContext);
                mAdapter2.mLevel = 1;
            }
            mListView2.setAdapter(mAdapter2);

            // The district id is parsed as an Integer for the query, so a non-numeric id would
            // throw NumberFormatException here.
            mStreetVector = SLDBManagerBasic.getStreetsByDistricttId(Integer.valueOf(mCityDistrict.districtId));
            if (mStreetVector != null && mStreetVector.size() > 0) {
                if (addAll) {
                    SLStreet all = new SLStreet();
                    all.streetId = ALL;
                    all.streetName = "全部";
                    all.districtInfo = mCityDistrict;
                    // Inserting at index 0 keeps list positions equal to mStreetVector indices, so
                    // a tap at position 0 in onItemClick returns this "all" street.
                    mStreetVector.add(0, all);
                }
                mAdapter2.setData(mStreetVector);
                mAdapter2.notifyDataSetChanged();
                mListView2.setSelection(0);

            } else {
                SLLog.d(TAG, "null==mStreetVector");
                // 没有服务
                if (addAll) {
                    // The query gave no streets. With addAll, the column still offers the
                    // district-wide "all" row, creating the list first if the query returned null.
                    if (mStreetVector == null) {
                        mStreetVector = new ArrayList<SLStreet>();
                    }
                    SLStreet all = new SLStreet();
                    all.streetId = ALL;
                    all.streetName = "全部";
                    all.districtInfo = mCityDistrict;
                    mStreetVector.add(0, all);
                }
                mAdapter2.setData(mStreetVector);
                mAdapter2.notifyDataSetChanged();
            }


        }

    }

    private void addNearby(int firstSelectItem) {
        mAdapter1.mSelectedPos = firstSelectItem;

        mAdapter1.notifyDataSetChanged();

        //设置第二个显示
        if (mAdapter2 == null) {
            mAdapter2 = new SLSelectionDialog.SLAreaAdapter(mContext);
            mAdapter2.mLevel = 1;
        }
        mListView2.setAdapter(mAdapter2);
        mStreetVector = buildNearby();
        // The selection is set before the data is bound, unlike the street branch, which binds
        // first.
        mListView2.setSelection(0);

        mAdapter2.setData(mStreetVector);
        mAdapter2.notifyDataSetChanged();
    }

    /**
     * Returns five rows that all share NEARBY_DISTANCE. The first, "all", leaves displayOrder
     * unset; the others carry radii of 500, 1000, 2000 and 5000 in displayOrder, matching their
     * labels.
     */
    private List<SLStreet> buildNearby() {

        List<SLStreet> nearby = new ArrayList<SLStreet>();

        SLStreet all = new SLStreet();
        all.streetId = NEARBY_DISTANCE;
        all.streetName = "全部";
        nearby.add(all);

        all = new SLStreet();
        all.streetId = NEARBY_DISTANCE;
        all.streetName = "500米内";
        all.displayOrder = 500;
        nearby.add(all);

        all = new SLStreet();
        all.streetId = NEARBY_DISTANCE;
        all.streetName = "1000米内";
        all.displayOrder = 1000;
        nearby.add(all);

        all = new SLStreet();
        all.streetId = NEARBY_DISTANCE;
        all.streetName = "2000米内";
        all.displayOrder = 2000;
        nearby.add(all);

        all = new SLStreet();
        all.streetId = NEARBY_DISTANCE;
        all.streetName = "5000米内";
        all.displayOrder = 5000;
        nearby.add(all);

        return nearby;
    }

    @Override
    protected void initData() {

        mCityinfor = GJDataHelper.getCurrentCityInfo(GJApplication.getContext());
        mCityDistrictVector = SLDBManagerBasic.getDistrictsByCityId(Integer.valueOf(mCityinfor.cityId));

        // If the district query returns null, no adapter is bound and the first column stays
        // empty.
        if (mCityDistrictVector != null) {
            SLDistrict street = new SLDistrict();
            if (addAll) {
                street = new SLDistrict();
                street.districtId = ALL;
                street.districtName = "全部";
                mCityDistrictVector.add(0, street);
            }
            boolean showNearby = false;

            SLLocationInfo locationInfo = SLDataCore.getInstance().getLocationInfo();
            if (locationInfo != null) {
                Cityinfor nowCity = GJDataHelper.getCurrentCityInfo(GJApplication.getContext());
                if (nowCity == null) {
                    showNearby = false;
                } else if (nowCity.cityId.equals(String.valueOf(locationInfo.cityScriptIndex))) {
                    showNearby = true;
                    //添加附近的tab
                    street = new SLDistrict();
                    street.districtId = NEARBY;
                    street.districtName = "附近";
                    // Added after "all", at index 0, so the order becomes nearby, all, then the
                    // real districts.
                    mCityDistrictVector.add(0, street);
                }

            }
            mAdapter1 = new SLSelectionDialog.SLAreaAdapter(mContext);
            mListView1.setAdapter(mAdapter1);

            mAdapter1.setData(mCityDistrictVector);
            mAdapter1.notifyDataSetChanged();


            if (showNearby) {
                // Nearby is at index 0 whenever showNearby is true, so this opens the distance
                // column automatically.
                initSecondLevel(0);
            }
        }
    }

}
