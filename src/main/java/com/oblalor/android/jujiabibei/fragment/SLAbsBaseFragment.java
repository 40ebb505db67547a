/*
 * Base for data-loading fragments that guards against overlapping loads, keeps paging state,
 * switches among waiting, no-data and data containers, handles location callbacks and shows one
 * reusable two-button message dialog. isLoading is raised in basePreOperation and cleared in
 * basePostOperation and onActivityCreated; fetchDataBad and queryDataBad start a task only while
 * it is clear. The container views and mSLData are never assigned here, and the show methods skip
 * any that are null. The location handler forwards fixes to onLocation, which stores them in
 * SLDataCore, and turns failures into settings prompts through showMessageDialog.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.location.SLRequestLocationHandler;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLUtil;

/**
 * fragment基类
 * 
 * @param <T>
 */
public abstract class SLAbsBaseFragment<T> extends SLAbstractBaseFragment {

    public static final String TAG = "SLAbsBaseFragment";

    /********************************************************
     * *******************************************************
     * LOADING & DIALOG
     * *******************************************************
     *******************************************************/

    protected boolean isLoading = false;

    /********************************************************
     * *******************************************************
     * PAGE
     * *******************************************************
     *******************************************************/

    /** 分页开始页码是0 */
    protected int mCurr = 0;

    protected int mTargetCurr = 0;

    /**
     * Page length constant; nothing in this class reads it, so subclasses decide how it drives
     * paging.
     */
    public final int PAGE_SIZE = 20;

    protected boolean isReadyToRefresh = false;

    /********************************************************
     * *******************************************************
     * COMMON UI
     * *******************************************************
     *******************************************************/

    Dialog mMsgDialog;

    /** 启动时的刷新 */
    protected View mWaitingContainer;

    protected TextView mWaitingTxt;

    protected View mNoDataContainer;

    protected TextView mNoDataTxt;

    protected View mDataContainer;

    /**
     * Last loaded result. hasNextPage reads its total_number and treats a null object or a null
     * mDataList as more to load.
     */
    protected SLData<T> mSLData;

    protected SLAbsBaseFragment() {
        isReadyToRefresh = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resetting here means each attachment to an activity starts with loading allowed.
        isLoading = false;
    }

    public void fetchDataBad() {
        // A second request made while a load is running is refused with a toast rather than
        // queued. Both this method and queryDataBad pass an empty argument array and a null second
        // argument to the inherited task methods.
        if (!isLoading) {
            newTask(new Object[] {}, null);
        } else {
            SLUtil.showToast("is loading data.");
        }
    }

    /**
     * 筛选
     */
    public void queryDataBad() {
        if (!isLoading) {
            newQueryTask(new Object[] {}, null);
        } else {
            SLUtil.showToast("is loading data.");
        }
    }

    /**
     * 数据加载相关
     */
    @Override
    public void basePreOperation() {
        isLoading = true;
    }

    @Override
    public void basePostOperation(Object[] objects) {
        isLoading = false;
        isResumed();
        // A null result array means the task failed. It is only logged, and no container is
        // switched here.
        if (objects == null) {
            // fetch failure
            SLLog.w(TAG, "加载数据异常。");
        }
    }

    /** 加载完毕后的界面初始化，默认不做处理 */
    protected void initContainer(View mCommonContainer) {

    }

    /********************************************************
     * *******************************************************
     * wainting & no data
     * *******************************************************
     *******************************************************/

    protected void hideWaitingContainer() {
        if (mWaitingContainer != null) {
            mWaitingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each show method makes one of the three containers visible and hides the other two. The null
     * checks let a subclass that has only some of these views still call them.
     */
    protected void showWaitingContainer(int waitingTextRes) {
        if (mWaitingContainer != null) {
            mWaitingContainer.setVisibility(View.VISIBLE);
        }
        // A resource id of 0 keeps the current text, so callers can pass 0 to change only
        // visibility.
        if (mWaitingTxt != null && waitingTextRes != 0) {
            mWaitingTxt.setText(waitingTextRes);
        }
        if (mNoDataContainer != null) {
            mNoDataContainer.setVisibility(View.GONE);
        }
        if (mDataContainer != null) {
            mDataContainer.setVisibility(View.GONE);
        }
    }

    protected void showNoDataContainer(int noDataTextRes) {
        if (mNoDataContainer != null) {
            mNoDataContainer.setVisibility(View.VISIBLE);
        }
        if (mNoDataTxt != null && noDataTextRes != 0) {
            mNoDataTxt.setText(noDataTextRes);
        }
        if (mDataContainer != null) {
            mDataContainer.setVisibility(View.GONE);
        }
        hideWaitingContainer();
    }

    protected void showNoDataContainer(String msg) {
        if (mNoDataContainer != null) {
            mNoDataContainer.setVisibility(View.VISIBLE);
        }
        // Likewise, a null message keeps the previous text.
        if (mNoDataTxt != null && msg != null) {
            mNoDataTxt.setText(msg);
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
     * 是否能到下一页
     */
    protected boolean hasNextPage() {
        // With nothing loaded yet it answers true, so the first page is requested.
        if (mSLData == null || mSLData.mDataList == null) {
            SLLog.d(TAG, "data is null");
            return true;
        } else {
            int total = mSLData.total_number;
            int loadedCount = getLoadCount();
            SLLog.d(TAG, "hasNextPage? total:" + total + " loadedCount:"
                    + loadedCount + " mCurr:" + mCurr + " mTargetCurr:"
                    + mTargetCurr);
            // For example, total_number 45 with 40 loaded returns true, and 45 loaded returns
            // false; with the default getLoadCount of 0, the answer is true whenever total is
            // above 0.
            if (loadedCount >= total) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns 0 by default. A paging subclass must override it with the count of items already
     * loaded, or hasNextPage reports the end only when total is 0 or less.
     */
    protected int getLoadCount() {
        return 0;
    }

    /********************************************************
     * LOCATION
     *******************************************************/

    public SLRequestLocationHandler mLocationListener = new SLRequestLocationHandler() {

        @Override
        public void onLocationObtained2(SLLocationInfo basicLocationInfo) {
            SLLog.d(TAG, "onLocationObtained2:" + basicLocationInfo);
            // Routing through onLocation lets subclasses override it; an override must call super
            // to keep the location stored in SLDataCore updated.
            onLocation(basicLocationInfo);
        }

        @Override
        public void onProviderUnavailable2() {
            SLLog.d(TAG, "定位失败, 此功能需要进行定位，是否启动定位？");

            // The prompt appears only if the fragment is resumed. Its right button opens the
            // system location settings, and a device with no handler for that screen gets a toast
            // instead.
            showMessageDialog("定位失败", "此功能需要进行定位，是否启动定位？", "开启定位",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } catch (Exception e) {
                                SLUtil.showToast("抱歉，您的设备不支持定位");
                            }
                        }
                    });

        }

        @Override
        public void onParseError2(boolean isNetNeeded) {
            SLLog.d(TAG, "需要网络才能解析地址，是否启用网络？");

            // Parse errors that do not need the network show nothing.
            if (isNetNeeded) {
                showMessageDialog("定位失败", "需要网络才能解析地址，是否启用网络？", "设置",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent;
                                    // API levels above 10 use the generic settings action; older
                                    // ones target the settings app's component explicitly with a
                                    // VIEW action.
                                    if (Build.VERSION.SDK_INT > 10) {
                                        intent = new Intent(
                                                Settings.ACTION_SETTINGS);
                                    } else {
                                        intent = new Intent();
                                        ComponentName component = new ComponentName(
                                                "com.android.settings",
                                                "com.android.settings.SETTINGS");
                                        intent.setComponent(component);
                                        intent.setAction("android.intent.action.VIEW");
                                    }
                                    startActivity(intent);
                                } catch (Exception e) {
                                    SLUtil.showToast("抱歉，您的设备不支持定位");
                                }
                            }
                        });
            }
        }

        @Override
        public void onTimeout2() {
            SLLog.d(TAG, "onTimeout2");
        }

        public void onLocFail2() {
        }
    };

    public void onLocation(SLLocationInfo locationInfo) {
        // A null fix is ignored, so the location already stored in SLDataCore is kept.
        if (locationInfo != null) {
            SLDataCore.getInstance().setLocationInfo(locationInfo);
        }
    }

    /********************************************************
     * *******************************************************
     * COMMON
     * *******************************************************
     *******************************************************/

    public void showMessageDialog(String title, String content,
            String rightButtonText, View.OnClickListener rightListener) {

        // A request made while the fragment is not resumed is dropped rather than deferred.
        if (isResumed()) {
            prepareDialog(title, content, rightButtonText, rightListener);
            mMsgDialog.show();
        }
    }

    protected void prepareDialog(String title, String content,
            String rightButtonText, View.OnClickListener rightListener) {

        // One dialog is created lazily per fragment and then reused. Every call rewrites its
        // title, content, right button text and both listeners, so the latest call's settings
        // apply, and the left button always just dismisses.
        if (mMsgDialog == null) {
            mMsgDialog = SLNavigation.getCustomDialog(getActivity(),
                    R.layout.sl_two_btn_dialog, false);
        }
        ((TextView) mMsgDialog.findViewById(R.id.txt_dialog_title))
                .setText(title);
        ((TextView) mMsgDialog.findViewById(R.id.txt_content))
                .setText(content);
        ((Button) mMsgDialog.findViewById(R.id.btn_datetime_cancel))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mMsgDialog.dismiss();
                    }
                });

        Button rightButton = (Button) mMsgDialog
                .findViewById(R.id.btn_datetime_sure);
        rightButton.setText(rightButtonText);
        // The right button does not dismiss the dialog by itself; closing it is up to
        // rightListener.
        rightButton.setOnClickListener(rightListener);
    }
}
