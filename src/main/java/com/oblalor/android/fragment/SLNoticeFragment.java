/*
 * Shows the user's notice messages in a list and opens the page each notice points to when it is
 * tapped. Messages come from a server request when the "refresh" argument is true, and from the
 * local store via SLDataCore otherwise. Both paths end in updateData, which passes mSLData's list
 * to the adapter. mSLData is shared by every step: a tap marks a message read and updates the
 * app-wide unread count, and a confirmed delete removes it by id. Each of these saves the whole
 * mSLData and then reloads it from the store. The action bar's right button switches between
 * browse and delete mode, and the mode is kept across recreation under "mode".
 */
package com.oblalor.android.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.andrew.apollo.utils.ApolloUtils;
import com.oblalor.android.App;
import com.oblalor.android.GJApplication;
import com.oblalor.android.activities.SLEvalDialog;
import com.oblalor.android.adapter.SLNoticeAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.ui.GJCustomListView;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLEmployee;
import com.oblalor.android.model.SLNoticeCacheBean;
import com.oblalor.android.model.SLNoticeExt;
import com.oblalor.android.model.SLNoticeMessage;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.utils.TestData;
import com.oblalor.android.widget.SLActionBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 操作通知(DialLog)：
 * 缓存数据+接口
 */
public class SLNoticeFragment extends SLHomeBaseFragment<SLNoticeMessage> {
    public static final String TAG = "SLNoticeFragment";

    public static final int MODE_NORMAL = 0; // 浏览模式
    public static final int MODE_DELETE = 1; // 删除模式
    /**
     * Holds MODE_NORMAL or MODE_DELETE. onCreate restores it from saved state, onActivityCreated
     * passes it to the adapter, and onBackClick toggles it.
     */
    int mMode = 0;

    SLNoticeAdapter mAdapter;

    Handler mHandler;

    public Dialog mDialDialog;
    public SLEvalDialog mEvalDialog;

    /**
     * Read from the "refresh" argument and cleared by loadInBackground, so only the first load
     * after creation asks the server; later loads read the local store.
     */
    boolean refresh = false;

    /**
     * Sends the notice request's completion into onListComplete, which parses the response and
     * saves it.
     */
    RequestListener downloadListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt("mode");
            DLog.d(TAG, "savedInstanceState:" + mMode);
        }
        // Created on the thread running onCreate, which is the main thread; onListComplete posts
        // onLoadFinished through it.
        mHandler = new Handler();
        if (getArguments() != null) {
            refresh = getArguments().getBoolean("refresh", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sl_home_diallog, container, false);
        initContainer(view);
        mPullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_list);
        mPullToRefreshList.setShowIndicator(false);
        mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();
        DLog.d(TAG, "onCreateView");
        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        mSlActionBar.setTitle(R.string.notice_title);
        mSlActionBar.setBackImage(0, mBackListener);
        return view;
    }

    @Override
    protected void initContainer(View view) {
        mNoDataContainer = view.findViewById(R.id.nodata_container);
        mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
        mDataContainer = view.findViewById(R.id.pull_list);

        mNoDataTxt = (TextView) view.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView) view.findViewById(R.id.txt_loading);
        mNoDataTxt.setText(R.string.empty_data_diallog);

        // Starts on the data view, so neither the empty view nor the waiting view shows until
        // updateData decides from the loaded data.
        showDataContainer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.d(TAG, "onActivityCreated");
        mAdapter = new SLNoticeAdapter(getActivity());
        mAdapter.setDialLogListener(mDialLogListener);
        mAdapter.setMode(mMode);
        // Styles the right button to match a mode restored from saved state, using the same text,
        // color and background that onBackClick applies when it toggles.
        if (mMode == MODE_NORMAL) {
            mSlActionBar.getTxtRightBtn().setText(R.string.diallog_edit);
            mSlActionBar.getTxtRightBtn().setTextColor(
                    getResources().getColor(R.color.sl_action_bar_title_color));
            mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.btn_diallog_edit);
        } else {
            mSlActionBar.getTxtRightBtn().setText(R.string.diallog_complete);
            mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.white));
            mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.btn_diallog_finish);
        }

        if (mPullToRefreshList != null) {
            // Pull-to-refresh is turned off, so the listener below only takes effect if the mode
            // is changed elsewhere. Even then, a pull only shows the waiting view and does not
            // start a load.
            mPullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    DLog.d(TAG, "onPullDownToRefresh");
                    SLNoticeFragment.this.showWaitingContainer(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    DLog.d(TAG, "onPullUpToRefresh");
                }
            });
            mPullToRefreshList.onRefreshComplete();
        }
        try {
            // Removes the footer if one was added; any exception from the removal is printed and
            // ignored.
            if (mListView != null && footerView != null) {
                mListView.removeFooterView(footerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is attached before loadInBackground, so updateData always has an adapter to
        // fill.
        mListView.setAdapter(mAdapter);
        showDataContainer();
        loadInBackground();
    }

    /**
     * Reached through mDialLogListener.onAction with a list position. The notice is marked read
     * first, whatever its action. The page to open is then chosen by ext_info.aid: "1", "20" and
     * "30" open home tabs 0, 2 and 3, and "10" and "11" open tab 1 with the notice attached. "2",
     * "3" and "12" open the employee list, employee detail and publish screens for a category, and
     * "40" opens a web page. Any other id, or a missing ext_info, only marks the notice read.
     */
    protected void itemClick(int position) {

        final SLNoticeMessage notice = (SLNoticeMessage) mAdapter.getItem(position);
        DLog.d(TAG, "itemClick:" + position + " notice:" + notice);
        updateReadStatus(notice);

        if (notice.mNoticeInfo != null) {
            if (notice.mNoticeInfo.ext_info != null) {
                SLNoticeExt ext = notice.mNoticeInfo.ext_info;
                String id = ext.aid;
                if ("1".equals(id)) {
                    DLog.d(TAG, "ACTION_HOME");
                    GJNavigation.startHomeTab(getActivity(), 0, null);
                } else if ("2".equals(id)) {
                    DLog.d(TAG, "ACTION_EMPLOYEE_LIST");
                    // If the category id is not found, a minimal category is built from the id and
                    // name in the notice, so the next screen still gets a "sub_category".
                    SLCategory category = GUtil.findCategoryBySecondId(ext.secondCategoryId, null);
                    if (category == null) {
                        category = new SLCategory();
                        category.id = ext.secondCategoryId;
                        category.title = ext.secondCategoryName;
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("sub_category", category);
                    GJNavigation.startEmployeeList(getActivity(), args);
                } else if ("3".equals(id)) {
                    DLog.d(TAG, "ACTION_EMPLOYEE_DETAIL");
                    SLEmployee employee = new SLEmployee();
                    employee.id = ext.employeeId;
                    employee.puid = ext.employeePuid;
                    SLCategory category = GUtil.findCategoryBySecondId(ext.secondCategoryId, null);
                    if (category == null) {
                        category = new SLCategory();
                        category.id = ext.secondCategoryId;
                        category.title = ext.secondCategoryName;
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("employee", employee);
                    args.putSerializable("sub_category", category);
                    GJNavigation.startEmployeeDetail(getActivity(), args);
                } else if ("10".equals(id)) {
                    DLog.d(TAG, "ACTION_HOME_PUBLISH");
                    Bundle args = new Bundle();
                    args.putSerializable("notice", notice);
                    GJNavigation.startHomeTab(getActivity(), 1, args);
                } else if ("11".equals(id)) {
                    DLog.d(TAG, "ACTION_PUBLISH_SUB_CATEGORY");
                    Bundle args = new Bundle();
                    args.putSerializable("notice", notice);
                    GJNavigation.startHomeTab(getActivity(), 1, args);

                } else if ("12".equals(id)) {
                    DLog.d(TAG, "ACTION_PUBLISH");
                    SLCategory category = GUtil.findCategoryBySecondId(ext.secondCategoryId, null);
                    if (category == null) {
                        category = new SLCategory();
                        category.id = ext.secondCategoryId;
                        category.title = ext.secondCategoryName;
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("sub_category", category);
                    GJNavigation.startPublish(getActivity(), args);

                } else if ("20".equals(id)) {
                    DLog.d(TAG, "ACTION_DIAL");
                    GJNavigation.startHomeTab(getActivity(), 2, null);
                } else if ("30".equals(id)) {
                    DLog.d(TAG, "ACTION_BOOKING");
                    GJNavigation.startHomeTab(getActivity(), 3, null);
                } else if ("40".equals(id)) {
                    DLog.d(TAG, "ACTION_WAP");
                    if (!TextUtils.isEmpty(ext.url)) {
                        // An end_time earlier than the current time in milliseconds only shows an
                        // expired toast; the page still opens. A notice with an empty url opens
                        // nothing.
                        if (Long.valueOf(notice.mNoticeInfo.end_time) < System
                                .currentTimeMillis()) {
                            GUtil.showToast(R.string.notice_expired);
                        }
                        GJNavigation.startAdItemWeb(ext.url, ext.title, getActivity());
                    }

                }
            }
        }

    }

    /**
     * unread == 0 means not yet read and 1 means read, which matches how initNoticeBean counts. If
     * no notice bean exists yet, one is created and counted from mSLData before this notice is
     * flipped, and then decremented. For example, with three unread messages the bean starts at 3,
     * this notice becomes read, and the count drops to 2. The count never goes below 0. A notice
     * that is already read changes nothing and is not saved again.
     */
    private void updateReadStatus(SLNoticeMessage notice) {
        if (notice.unread == 0) {
            // 更新BEAN
            SLNoticeCacheBean noticeBean = App.getApp_2().getNoticeBean();
            if (noticeBean == null) {
                noticeBean = new SLNoticeCacheBean();
                App.getApp_2().setNoticeBean(noticeBean);
                initNoticeBean(noticeBean);
            }
            notice.unread = 1;
            if (noticeBean.getCount() > 0) {
                noticeBean.setCount(noticeBean.getCount() - 1);
            }
            // 存到数据库中
            SLDataCore.saveNoticeMessages(mSLData);
            TestData.printResult(mSLData.toString());
            reload();

        }
    }

    /**
     * Sets the bean's count to the number of messages whose unread is 0. With no data or an empty
     * list, the count is left as the new bean holds it.
     */
    private void initNoticeBean(SLNoticeCacheBean noticeBean) {

        if (mSLData == null || mSLData.mDataList == null || mSLData.mDataList.size() < 1) {
            return;
        }

        int count = 0;
        for (SLNoticeMessage msg : mSLData.mDataList) {
            if (msg.unread == 0) {
                count++;
            }
        }
        DLog.d(TAG, "init NoticeBean:" + count);
        noticeBean.setCount(count);
    }

    /**
     * Left empty: notices load as one list with no further pages.
     */
    @Override
    protected void showMoreView() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mMode);
    }

    /**
     * Both action bar buttons come here, told apart by view id. The left button closes the
     * activity. The right button switches mode, setting the adapter first and then restyling the
     * button to offer the other mode.
     */
    @Override
    protected void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_left:
                getActivity().finish();
                break;
            case R.id.txt_title_right:
                // 切换模式
                if (mMode == MODE_NORMAL) {
                    mAdapter.setMode(MODE_DELETE);
                    mMode = MODE_DELETE;
                    mSlActionBar.getTxtRightBtn().setText(R.string.diallog_complete);
                    mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.white));
                    mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.btn_diallog_finish);
                } else {
                    mAdapter.setMode(MODE_NORMAL);
                    mMode = MODE_NORMAL;
                    mSlActionBar.getTxtRightBtn().setText(R.string.diallog_edit);
                    mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_action_bar_title_color));
                    mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.btn_diallog_edit);
                }

                break;
            default:
                break;
        }
    }

    /**
     * The server request replies through downloadListener; otherwise the list is read from the
     * local store on a background task.
     */
    public void loadInBackground() {
        if (refresh) {// 需要刷新
            refresh = false;
            SLServiceClient.getInstance().getOperationNotice(
                    GJApplication.getContext(), downloadListener);
        } else {
            reload();
        }
    }

    /**
     * Adopts data only when nothing is loaded yet. After a server response, onListComplete has
     * already replaced mSLData's list in place, so data is ignored here and only a null list is
     * replaced with an empty one. Passing null with no data loaded leaves mSLData null, and
     * updateData then shows the empty view.
     */
    public void onLoadFinished(SLData<SLNoticeMessage> data) {
        if (mPullToRefreshList != null && isResumed()) {
            mPullToRefreshList.onRefreshComplete();
        }
        DLog.d(TAG, "data:" + data);
        if (mSLData == null) {
            mSLData = data;
        } else {
            if (mSLData.mDataList == null) {
                mSLData.mDataList = new ArrayList<SLNoticeMessage>();
            }
        }
        updateData();
    }

    @Override
    public void onListComplete(RequestEntry requestEntry) {
        super.onListComplete(requestEntry);
        // A null entry is treated as a load that returned nothing.
        if (requestEntry == null) {
            onLoadFinished(null);
            return;
        }
        InputStream stream = (InputStream) requestEntry.userData;
        DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
        // A stream with statusCode 0 is the success path. The stream is read once into a string
        // for logging, then reset and parsed again. Any exception is logged and then reported
        // like a failed connection.
        if (stream != null && requestEntry.statusCode == 0) {
            try {
                String result = StreamUtil.getStringFromInputStream(stream);
                DLog.d(TAG, "getOperationNotice");
                TestData.printResult("result:" + result);
                // The string read above used up the stream, so it is reset before parsing. If
                // reset is not supported, the IOException goes to the catch below.
                stream.reset();
                final SLData slData = GJJsonParser.parseNoticeMessages(stream);
                // 保存到DB中去
                List<SLNoticeMessage> mNoticeMessageList = GUtil.saveNoticeMessage(slData);
                if (mSLData != null) {
                    mSLData.mDataList.clear();
                    mSLData.mDataList.addAll(mNoticeMessageList);
                }
                // With a delay of 0, onLoadFinished runs as a later message on the main thread's
                // queue, after this callback returns.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onLoadFinished(slData);
                    }
                }, 0);

            } catch (Exception e) {
                e.printStackTrace();
                if (mSLData != null && mSLData.mDataList != null) {
                    GUtil.showToast("连接失败.");
                } else {
                    showNoDataContainer("连接失败.");
                }
            }
        } else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
            DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
            if (mSLData != null && mSLData.mDataList != null) {
                GUtil.showToast("连接失败.");
            } else {
                showNoDataContainer("连接失败.");
            }
        } else {
            DLog.d(TAG, "requestEntry.else");
            if (mSLData != null && mSLData.mDataList != null) {
                GUtil.showToast("连接失败.");
            } else {
                showNoDataContainer("连接失败.");
            }
        }

    }

    /**
     * Callbacks from the adapter's rows. onAction opens a notice by position, onDial asks to
     * confirm a delete, and onClick does nothing.
     */
    AdapterOperationListener mDialLogListener = new AdapterOperationListener() {

        @Override
        public void onAction(int action) {
            itemClick(action);
        }

        @Override
        public void onDial(int action, Object obj) {
            // The dialog is built once and reused. Its text and button listeners are set again on
            // every call, so they always act on the message just passed in.
            if (mDialDialog == null) {
                mDialDialog = GJNavigation.getCustomDialog(getActivity(),
                        R.layout.sl_two_btn_dialog);
            }
            SLNoticeMessage message = (SLNoticeMessage) obj;
            TextView txtTitle = (TextView) mDialDialog.findViewById(R.id.txt_dialog_title);
            txtTitle.setText(message.title);
            // 内容
            TextView txtContent = (TextView) mDialDialog.findViewById(R.id.txt_content);
            txtContent.setText(message.content);
            View btnCancel = mDialDialog.findViewById(R.id.btn_datetime_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialDialog.dismiss();
                }
            });
            View btnSure = mDialDialog.findViewById(R.id.btn_datetime_sure);
            btnSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The delete saves to the store first, so the reload that follows reads the
                    // list without the deleted message.
                    doDelete(message);
                    SLNoticeFragment.this.reload();
                    mDialDialog.dismiss();
                }
            });
            // 显示
            mDialDialog.show();

        }

        @Override
        public void onClick(String action, Object object) {

        }

        // Removes the first message in mSLData whose id equals the given one, then saves the list.
        // If no id matches, nothing is removed or saved.
        private void doDelete(SLNoticeMessage message) {
            if (message != null) {
                ArrayList<SLNoticeMessage> list = mSLData.mDataList;
                SLNoticeMessage findMsg = null;
                for (SLNoticeMessage msg : list) {
                    if (msg.id.equals(message.id)) {
                        findMsg = msg;
                        break;
                    }
                }
                if (findMsg != null) {
                    list.remove(findMsg);
                    // 存到DB中去
                    SLDataCore.saveNoticeMessages(mSLData);
                }
            }

        }

    };

    /**
     * Reads the stored messages on a background task, and a read that throws gives a null result.
     * onPostExecute runs on the main thread. A non-null result replaces mSLData; a null result
     * keeps whatever is already loaded. Both cases then call updateData, so an empty store with
     * nothing loaded shows the empty view.
     */
    private void reload() {
        ApolloUtils.execute(false, new AsyncTask<Void, Void, SLData>() {

            @Override
            protected SLData doInBackground(Void... params) {
                SLData noticeMessages = null;
                try {
                    noticeMessages = SLDataCore.getNoticeMessages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return noticeMessages;
            }

            @Override
            protected void onPostExecute(SLData result) {
                if (result != null) {
                    mSLData = result;
                    TestData.printResult("post:" + result);
                    updateData();
                } else {
                    DLog.d(TAG, "no cache messaeg.");

                    SLNoticeFragment.this.updateData();
                }

            }

        }, null);
    }

    /**
     * A null mSLData and an empty list both show the same empty text. Any other list is handed to
     * the adapter and shown.
     */
    private void updateData() {
        // 数据要更新
        if (isResumed()) { // 只有在Fragment处于resumed状态时才刷新界面
            if (mSLData == null) {
                showNoDataContainer("还没有通知记录。");
            } else {
                List<SLNoticeMessage> dataList = mSLData.mDataList;
                if (dataList == null || dataList.size() <= 0) {
                    showNoDataContainer("还没有通知记录。");
                } else {
                    // 有数据，显示有数据
                    showDataContainer();
                    mAdapter.setDataList(dataList);
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
    }

}
