/*
 * Lists the dial history through a CursorLoader over DialLogTbl, newest first, and feeds the
 * cursor to SLHomeDialLogAdapter. The action bar's right button switches the adapter between
 * normal and delete mode, and the mode is saved across instance state. Adapter callbacks delete an
 * entry, confirm and place a call, or open a rating dialog. Each of these writes through
 * SqliteWrapper and then restarts loader 0 so the list queries the table again. On the first
 * selection of the tab, a help tip is shown once, tracked in SharedPreferences.
 */
package com.oblalor.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.App;
import com.oblalor.android.activities.SLEvalDialog;
import com.oblalor.android.activities.SLHomeActivity;
import com.oblalor.android.adapter.SLHomeDialLogAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.db.SimpleLifeTable;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.ui.GJCustomListView;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.listener.CommentListener;
import com.oblalor.android.model.SLBooking;
import com.oblalor.android.model.SLDialLog;
import com.oblalor.android.model.SLEvalBean;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.utils.SqliteWrapper;
import com.oblalor.android.widget.SLActionBar;

/**
 * 拨号记录
 */
public class SLHomeDialLogFragment extends SLHomeBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "SLHomeDialLogFragment";

    /**
     * Mode values are passed straight to the adapter's setMode.
     */
    public static final int MODE_NORMAL = 0;

    public static final int MODE_DELETE = 1;

    /**
     * Restored in onCreate, before onActivityCreated builds the adapter and styles the button from
     * it.
     */
    int mMode = MODE_NORMAL;

    public SLEvalDialog mEvalDialog;

    /**
     * Both dialogs are created on first use and reused afterwards.
     */
    public Dialog mDialDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // getInt returns 0, which is MODE_NORMAL, if the key is missing.
            mMode = savedInstanceState.getInt("mode");
            DLog.d(TAG, "savedInstanceState:" + mMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.sl_home_diallog, container, false);
        initContainer(v);
        mPullToRefreshList = (PullToRefreshListView) v.findViewById(R.id.pull_list);
        mPullToRefreshList.setShowIndicator(false);
        mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();
        DLog.d(TAG, "onCreateView");
        mSlActionBar = (SLActionBar) v.findViewById(R.id.sl_actionbar);
        mSlActionBar.setTitle(R.string.home_tab_title_dialer);
        mSlActionBar.setConfirmText(R.string.diallog_edit, mBackListener);
        return v;
    }

    @Override
    protected void initContainer(View v)
    {
        mNoDataContainer = v.findViewById(R.id.nodata_container);
        mWaitingContainer = v.findViewById(R.id.lay_waiting_container);
        mDataContainer = v.findViewById(R.id.pull_list);
        mNoDataTxt = (TextView) v.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView) v.findViewById(R.id.txt_loading);
        mNoDataTxt.setText(R.string.empty_data_diallog);
        showDataContainer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        DLog.d(TAG, "onActivityCreated");
        // Created with no cursor; onLoadFinished swaps in the loaded one.
        mAdapter = new SLHomeDialLogAdapter(getActivity(), null, 0);
        ((SLHomeDialLogAdapter) mAdapter).setDialLogListener(mDialLogListener);
        ((SLHomeDialLogAdapter) mAdapter).setMode(mMode);
        // Styles the button to match the restored mode, using the same values that onBackClick
        // applies when toggling.
        if (mMode == MODE_NORMAL)
        {
            mSlActionBar.getTxtRightBtn().setText(R.string.diallog_edit);
            mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_action_bar_title_color));
            mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.btn_diallog_edit);
        }
        else
        {
            mSlActionBar.getTxtRightBtn().setText(R.string.diallog_complete);
            mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.white));
            mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.btn_diallog_finish);
        }
        mSlActionBar.getImgTitleRight().setImageResource(R.drawable.ic_employee_add_normal);
        mSlActionBar.setDropdown(mBackListener);
        if (mPullToRefreshList != null)
        {
            // Only pull-down refresh is enabled, so onPullUpToRefresh only logs.
            mPullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // 下拉刷新
                    DLog.d(TAG, "onPullDownToRefresh");
                    showWaitingContainer(0);
                    // initLoader with an id that already exists reuses that loader and delivers
                    // its last result instead of running the query again; that delivery reaches
                    // onLoadFinished, which ends the refresh.
                    getLoaderManager().initLoader(0, null, SLHomeDialLogFragment.this);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    DLog.d(TAG, "onPullUpToRefresh");
                }
            });
            // Clears any refresh state left over before the list is shown.
            mPullToRefreshList.onRefreshComplete();
        }
        try
        {
            if (mListView != null && footerView != null)
            {
                // Takes any footer out before the adapter is set; a failure to remove it is only
                // printed.
                mListView.removeFooterView(footerView);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mListView.setAdapter(mAdapter);
        // Loader id 0 is shared by every initLoader and restartLoader call in this class.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mMode);
    }

    @Override
    protected void onBackClick(View v)
    {
        // 编辑或完成
        if (v.getId() == R.id.txt_title_right)
        {
            // The field and the adapter's mode are always changed together so that they agree.
            if (mMode == MODE_NORMAL)
            {
                ((SLHomeDialLogAdapter) mAdapter).setMode(MODE_DELETE);
                mMode = MODE_DELETE;
                mSlActionBar.getTxtRightBtn().setText(R.string.diallog_complete);
                mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.white));
                mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.btn_diallog_finish);
                // The event is recorded only when delete mode is entered.
                Utils.addUmengEventForGanji(App.getApp_2(), "C_history_edit");
            }
            else
            {
                ((SLHomeDialLogAdapter) mAdapter).setMode(MODE_NORMAL);
                mMode = MODE_NORMAL;
                mSlActionBar.getTxtRightBtn().setText(R.string.diallog_edit);
                mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_action_bar_title_color));
                mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.btn_diallog_edit);
            }
        }
        else if (v.getId() == R.id.title_right_drawable || v.getId() == R.id.lay_center_text_container)
        {
            // 创建快捷方式
            GUtil.createShortcutIntent(getString(R.string.short_cut_name), getActivity());
        }
    }

    @Override
    public void onSelected()
    {
        SharedPreferences share = getActivity().getSharedPreferences("sl_home_diallog", Context.MODE_PRIVATE);
        // The stored flag defaults to -1. On a first selection it is below 1, so 1 is written and
        // the tip is shown; every later selection hides the tip.
        int isShowFlag = share.getInt("key_home_diallog", -1);
        if (isShowFlag < 1)
        {
            share.edit().putInt("key_home_diallog", 1).commit();
            // 显示提示帮助
            showTip();
        }
        else
        {
            // 隐藏提示帮助
            hideTip();
        }
    }

    private void showTip()
    {
        try
        {
            ((SLHomeActivity) getActivity()).showOrHideTip(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void hideTip()
    {
        try
        {
            ((SLHomeActivity) getActivity()).showOrHideTip(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    AdapterOperationListener mDialLogListener = new AdapterOperationListener() {

        @Override
        public void onAction(int id)
        {
            // 删除数据
            SqliteWrapper.deleteDialLog(id);
            getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);
        }

        @Override
        public void onClick(String subCategoryId, Object data)
        {
            SLUser sluser = SLDataCore.getSLUser();
            DLog.d(TAG, "onClick:" + subCategoryId + " sluser:" + sluser);
            // A missing user, or an empty loginId, sends the user to validation instead of the
            // rating dialog.
            if (sluser == null || TextUtils.isEmpty(sluser.loginId))
            {
                // 需要登录
                GJNavigation.startValidate(getActivity(), SLHomeDialLogFragment.this);
                Utils.addUmengEventForGanji(App.getApp_2(), "C_land");
            }
            else
            {
                // 已经登录过了，可评价
                // 显示评价界面
                showEvalDialog(subCategoryId, data);
                Utils.addUmengEventForGanji(App.getApp_2(), "C_history_eva");
            }
        }

        @Override
        public void onDial(final int id, Object data)// 弹出拨号确认对话框
        {
            if (mDialDialog == null)
            {
                // The dialog is reused, but both buttons get new listeners on every call so they
                // capture the current id and dialLog.
                mDialDialog = GJNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog);
            }
            final SLDialLog dialLog = (SLDialLog) data;
            TextView txtTip = (TextView) mDialDialog.findViewById(R.id.txt_content);
            txtTip.setText(dialLog.mobile);
            mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // 关闭弹窗
                    mDialDialog.dismiss();
                }
            });
            mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // 更新拨号记录
                    SqliteWrapper.updateDialLog(id, dialLog.mobile);
                    // 刷新界面
                    getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);
                    // 拨打电话
                    GJNavigation.call(getActivity(), dialLog.mobile);
                    // 上传记录
                    GUtil.saveDialLogToServer(dialLog.mobile, dialLog.caller, dialLog.label, dialLog.receiver);
                    mDialDialog.dismiss();
                }
            });
            mDialDialog.show();
        }

        // The SLBooking carries the sub-category id, plus the dial log's _id in as_status;
        // mCommentListener reads that value back to update the same row.
        private void showEvalDialog(String subCategoryId, Object obj)
        {
            if (mEvalDialog == null)
            {
                mEvalDialog = new SLEvalDialog(getActivity());
            }
            SLBooking slBooking = new SLBooking();
            slBooking.subCategoryId = subCategoryId;
            mEvalDialog.setSlBooking(slBooking);
            SLDialLog slDialLog = (SLDialLog) obj;
            // as_status holds the dial log row id here, not a booking status.
            slBooking.as_status = slDialLog._id;
            mEvalDialog.setEmployeeId(slDialLog.caller);
            // Comment source code 2 is set for ratings started from the dial log.
            mEvalDialog.setCommentFrom(2);
            mEvalDialog.setListener(mCommentListener);
            mEvalDialog.show();
        }
    };

    CommentListener mCommentListener = new CommentListener() {

        @Override
        public void onComment(String id, Object obj)
        {
            DLog.d(TAG, "id:" + id + " obj:" + obj);
            // slBooking is the booking built in showEvalDialog, so as_status is the dial log row
            // id.
            SLEvalBean slEvalBean = (SLEvalBean) obj;
            // 更新数据库
            SqliteWrapper.updateDialLog(slEvalBean.slBooking.as_status, 1,
                    slEvalBean.status);
            // 刷新界面
            getLoaderManager().restartLoader(0, null, SLHomeDialLogFragment.this);
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri uri = SimpleLifeTable.DialLogTbl.CONTENT_URI;
        // A null projection and selection return every column of every row, sorted by create_at
        // with the newest first.
        return new CursorLoader(getActivity(), uri, null, null, null, "create_at  DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        if (mPullToRefreshList != null && isResumed())
        {
            mPullToRefreshList.onRefreshComplete();
        }
        ((SLHomeDialLogAdapter) mAdapter).swapCursor(data);
        DLog.d(TAG, "data:" + data);
        if (data != null)
        {
            DLog.d(TAG, "col:" + data.getCount());
        }
        // The data or no-data view changes only while resumed; otherwise the adapter gets the
        // cursor but the visible view stays as it was.
        if (isResumed())
        {
            if (data.getCount() > 0)
            {
                showDataContainer();
            }
            else
            {
                // 显示无数据界面
                showNoDataContainer("还没有拨号记录。");
            }
        }
    }

    /**
     * Drops the adapter's reference before the loader releases its cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        ((SLHomeDialLogAdapter) mAdapter).swapCursor(null);
    }
}
