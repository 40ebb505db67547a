/*
 * Adds loading state, container switching, paging checks and location handling on top of the task
 * base class. basePreOperation and basePostOperation set and clear isLoading around each task, so
 * fetchDataBad and queryDataBad start a task only when no load is flagged. The waiting, no-data
 * and data containers are optional views that subclasses assign; each show helper makes one of
 * them visible and hides the rest, skipping any that are null. hasNextPage compares getLoadCount
 * with total_number in mSLData. mLocationListener hands a fix to onLocation, which stores it on
 * the App object, and turns provider or network failures into a message dialog that prepareDialog
 * builds once and reuses.
 */
package com.oblalor.android.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblalor.android.App;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.location.RequestLocationHandler;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.SLData;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;

public abstract class AbsBaseFragment<T> extends AbstractBaseFragment {

    public static final String TAG = "AbsBaseFragment";

    /**
     * Last paged response; hasNextPage reads its total_number, and treats a null object or a null
     * mDataList as meaning more pages may exist.
     */
    SLData<T> mSLData;

    protected View mNoDataContainer;
    protected TextView mNoDataTxt;
    protected View mDataContainer;

    protected View mWaitingContainer;
    protected TextView mWaitingTxt;

    /**
     * True from basePreOperation until basePostOperation, onListComplete or onActivityCreated
     * clears it; the fetch entry points check it to keep loads from overlapping.
     */
    protected boolean isLoading = false;
    protected int mCurr = 0;
    public final int PAGE_SIZE = 20;

    /**
     * Created on the first prepareDialog call and reused afterwards; its title, message, sure text
     * and sure listener are overwritten on each use.
     */
    Dialog mMsgDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task classes skip basePostOperation when the fragment is not resumed, which leaves
        // isLoading true, so it is cleared here to let a newly created view load again.
        isLoading = false;
    }

    /**
     * Starts a CommonTask with no parameters; newTask gets a null message, so it refuses silently
     * when a task is running, while this method shows its own toast if isLoading is already set.
     */
    public void fetchDataBad() {
        if (!isLoading) {
            newTask(new Object[] {}, null);
        } else {
            GUtil.showToast("is loading data.");
        }
    }

    /**
     * Same as fetchDataBad, but starts a QueryTask through the query hooks.
     */
    public void queryDataBad() {
        if (!isLoading) {
            newQueryTask(new Object[] {}, null);
        } else {
            GUtil.showToast("is loading data.");
        }
    }

    @Override
    public void basePreOperation() {
        isLoading = true;
    }

    @Override
    public void basePostOperation(Object[] result) {
        // A null result means the background hook returned null, or for QueryTask that it threw;
        // it is only logged here, and subclasses decide what the screen shows.
        isLoading = false;
        isResumed();
        if (result == null) {
            DLog.w(TAG, "加载数据异常。");
        }
    }

    protected void initContainer(View view) {
    }

    protected void hideWaitingContainer() {
        if (mWaitingContainer != null) {
            mWaitingContainer.setVisibility(View.GONE);
        }
    }

    protected void showWaitingContainer(int waitingTxt) {
        if (mWaitingContainer != null) {
            mWaitingContainer.setVisibility(View.VISIBLE);
        }

        // A resource id of 0 keeps the current text, since setText(int) needs a real resource id.
        if (mWaitingTxt != null && 0 != waitingTxt) {
            mWaitingTxt.setText(waitingTxt);
        }

        if (mNoDataContainer != null) {
            mNoDataContainer.setVisibility(View.GONE);
        }
        if (mDataContainer != null) {
            mDataContainer.setVisibility(View.GONE);
        }
    }

    protected void showNoDataContainer(int tipResId) {
        if (mNoDataContainer != null) {
            mNoDataContainer.setVisibility(View.VISIBLE);
        }

        // As with the waiting text, an id of 0 leaves the previous tip in place.
        if (mNoDataTxt != null && 0 != tipResId) {
            mNoDataTxt.setText(tipResId);
        }

        if (mDataContainer != null) {
            mDataContainer.setVisibility(View.GONE);
        }
        hideWaitingContainer();
    }

    protected void showNoDataContainer(String errorMsg) {
        if (mNoDataContainer != null) {
            mNoDataContainer.setVisibility(View.VISIBLE);
        }

        // A null message keeps the previous text instead of clearing it.
        if (mNoDataTxt != null && null != errorMsg) {
            mNoDataTxt.setText(errorMsg);
        }

        if (mDataContainer != null) {
            mDataContainer.setVisibility(View.GONE);
        }
        hideWaitingContainer();
    }

    protected void showDataContainer() {
        if (mDataContainer != null) {
            mDataContainer.setVisibility(View.VISIBLE);
        }
        if (mNoDataContainer != null) {
            mNoDataContainer.setVisibility(View.GONE);
        }

        hideWaitingContainer();
    }

    /**
     * Returns true while no data has arrived, so the first page can always be requested. Example:
     * total_number 45 with 40 items loaded gives true; with 45 loaded it gives false.
     */
    protected boolean hasNextPage() {
        boolean hasNext = true;
        if (mSLData != null && mSLData.mDataList != null) {
            int total = mSLData.total_number;
            int loadedCount = getLoadCount();
            DLog.v(TAG, "hasNextPage? total:" + total + " loadedCount:" + loadedCount + " mCurr:" + mCurr);
            hasNext = loadedCount < total;
        } else {
            DLog.d(TAG, "data is null");
        }
        return hasNext;
    }

    /**
     * The base count is 0, so once data exists hasNextPage is true whenever total_number is above
     * 0, unless a subclass overrides this.
     */
    protected int getLoadCount() {
        return 0;
    }

    public RequestLocationHandler mLocationListener = new RequestLocationHandler() {
        public void onTimeout2() {
            DLog.d(TAG, "onTimeout2");
        }

        public void onLocationObtained2(GJLocationInfo gjLocationInfo) {
            DLog.d(TAG, "onLocationObtained2:" + gjLocationInfo);
            // Goes through onLocation so a subclass that overrides it receives the fix as well.
            onLocation(gjLocationInfo);
        }

        @Override
        public void onProviderUnavailable2() {
            DLog.d(TAG, "定位失败, 此功能需要进行定位，是否启动定位？");
            // The sure button opens the system location settings; if no activity can handle that
            // intent, startActivity throws and a toast is shown instead.
            showMessageDialog("定位失败", "此功能需要进行定位，是否启动定位？", "开启定位", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (Exception e) {
                        GUtil.showToast("抱歉，您的设备不支持定位");
                    }
                }
            });
        }

        @Override
        public void onParseError2(boolean isNetStuck) {
            DLog.d(TAG, "需要网络才能解析地址，是否启用网络？");
            // The dialog appears only when isNetStuck is true; otherwise the failure is only
            // logged.
            if (isNetStuck) {
                showMessageDialog("定位失败", "需要网络才能解析地址，是否启用网络？", "设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = null;
                            // Above API level 10 the ACTION_SETTINGS action is used; older
                            // versions target the settings component directly with a VIEW action.
                            if (Build.VERSION.SDK_INT > 10) {
                                i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            } else {
                                i = new Intent();
                                ComponentName comp = new ComponentName("com.android.settings",
                                        "com.android.settings.SETTINGS");
                                i.setComponent(comp);
                                i.setAction("android.intent.action.VIEW");
                            }
                            startActivity(i);
                        } catch (Exception e) {
                            GUtil.showToast("抱歉，您的设备不支持定位");
                        }
                    }
                });
            }

        }

    };

    public void onLocation(GJLocationInfo gjLocationInfo) {
        // A null fix is ignored, so the location already stored on the App object stays in place.
        if (gjLocationInfo != null) {
            App.getApp_2().setLocationInfo(gjLocationInfo);
        }
    }

    public void showMessageDialog(String title, String msg, String sureMsg, View.OnClickListener onSureClickListener) {
        // When the fragment is not resumed the request is dropped without calling prepareDialog,
        // so the dialog is not even created.
        if (isResumed()) {
            prepareDialog(title, msg, sureMsg, onSureClickListener);

            mMsgDialog.show();
        }
    }

    /**
     * The cancel button always dismisses the dialog. The sure button runs only the listener it is
     * given and does not dismiss the dialog by itself.
     */
    protected void prepareDialog(String title, String msg, String sureMsg, View.OnClickListener onSureClickListener) {
        if (mMsgDialog == null) {
            // Built with the activity current at the first call, and kept for every later message.
            mMsgDialog = GJNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog, false);
        }

        TextView txtTitle = (TextView) mMsgDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(title);
        TextView txtMsg = (TextView) mMsgDialog.findViewById(R.id.txt_content);
        txtMsg.setText(msg);

        Button cancelBtn = (Button) mMsgDialog.findViewById(R.id.btn_datetime_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMsgDialog.dismiss();
            }
        });
        Button saveBtn = (Button) mMsgDialog.findViewById(R.id.btn_datetime_sure);
        saveBtn.setText(sureMsg);
        saveBtn.setOnClickListener(onSureClickListener);
    }

}
