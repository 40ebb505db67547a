/*
 * Shows a list of notice messages, loaded once from the network when the fragment's "refresh"
 * argument is true and otherwise from the SLDataCore cache on a background task, and renders them
 * through SLNoticeAdapter into a pull-to-refresh list whose pulling is disabled. The current data
 * lives in mSLData, which the network path, the cache reload, read-marking and deletion all
 * replace or mutate, and each of these paths ends in updateData to redraw. The action bar's right
 * button toggles the adapter between normal and delete mode, and that mode survives recreation
 * through the saved state. Tapping an item marks it read, updates the cached unread count and
 * navigates by the notice's aid code. Deleting goes through a confirm dialog and saves the
 * shortened list.
 */
package com.oblalor.android.jujiabibei.fragment;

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

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.adapter.SLNoticeAdapter;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.listener.SLAdapterOperationListener;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLNoticeCacheBean;
import com.oblalor.android.jujiabibei.model.SLNoticeExt;
import com.oblalor.android.jujiabibei.model.SLNoticeMessage;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.ui.GJCustomListView;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.jujiabibei.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.jujiabibei.utils.SLApolloUtils;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLTestData;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The generic argument ties the inherited mSLData, list and container fields to SLNoticeMessage;
 * those fields are not declared in this class but are assigned in onCreateView and initContainer.
 */
public class SLNoticeFragment extends SLHomeBaseFragment<SLNoticeMessage> {
    public static final String TAG = "SLNoticeFragment";
    SLNoticeAdapter mAdapter;
    /**
     * Current list mode, either MODE_NORMAL or MODE_DELETE; it is passed to the adapter and saved
     * under the key "mode" so a recreated fragment reopens in the same mode.
     */
    int mMode = MODE_NORMAL;
    public static final int MODE_NORMAL=0;
    public static final int MODE_DELETE=1;
    /**
     * Created in onCreate on the thread running the lifecycle callbacks; onListComplete posts
     * onLoadFinished through it.
     */
    Handler mHandler;
    /**
     * Read from the "refresh" argument; true makes the first loadInBackground fetch from the
     * network, after which it is cleared so later loads use the cache.
     */
    boolean refresh=false;
    /**
     * Confirm dialog for deleting a notice, built lazily on first use and then reused.
     */
    public Dialog mDialDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation; on recreation it holds the mode written by onSaveInstanceState.
        if(savedInstanceState!=null)
        {
            mMode =savedInstanceState.getInt("mode");
            SLLog.d(TAG,"savedInstanceState:"+ mMode);
        }
        mHandler=new Handler();
        Bundle bundle = getArguments();
        if(bundle!=null){
            // A missing argument defaults to false, which means cache-only loading.
            refresh=bundle.getBoolean("refresh",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sl_home_diallog, container, false);
        initContainer(view);
        mPullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_list);
        mPullToRefreshList.setShowIndicator(false);
        mListView=(GJCustomListView)mPullToRefreshList.getRefreshableView();
        SLLog.d(TAG,"onCreateView");
        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        mSlActionBar.setTitle(R.string.sl_notice_title);
        // Both the back image and the right-side text use mBackListener; onBackClick tells them
        // apart by view id.
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.setConfirmText(R.string.sl_diallog_edit, mBackListener);
        return view;
    }

    @Override
    protected void initContainer(View view) {
        mNoDataContainer = view.findViewById(R.id.nodata_container);
        mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
        // The data container is the pull list itself, so showing or hiding data toggles the whole
        // list.
        mDataContainer = view.findViewById(R.id.pull_list);
        mNoDataTxt=(TextView)view.findViewById(R.id.nodata_txt);
        mWaitingTxt=(TextView)view.findViewById(R.id.txt_loading);
        mNoDataTxt.setText(R.string.sl_empty_data_diallog);
        showDataContainer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SLLog.d(TAG,"onActivityCreated");
        // The adapter is created here, after the view fields exist, and receives the mode restored
        // in onCreate.
        mAdapter=new SLNoticeAdapter(getActivity());
        mAdapter.setDialLogListener(mDialLogListener);
        mAdapter.setMode(mMode);
        // Styles the right button to match the restored mode with the same text, color and
        // background pairs that onBackClick switches between, so a change in one place needs the
        // same change in the other.
        if(mMode== MODE_NORMAL){
            mSlActionBar.getTxtRightBtn().setText(R.string.sl_diallog_edit);
            mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_action_bar_title_color));
            mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_edit);
        }else{
            mSlActionBar.getTxtRightBtn().setText(R.string.sl_diallog_complete);
            mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_white));
            mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_finish);
        }
        if (mPullToRefreshList != null) {
            // Pulling is disabled, so the listener below only logs and never triggers a load.
            mPullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    SLLog.d(TAG,"onPullDownToRefresh");
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    SLLog.d(TAG,"onPullUpToRefresh");
                }
            });
            mPullToRefreshList.onRefreshComplete();
        }
        // Any exception while detaching the inherited footer is logged and setup continues with
        // the adapter and load.
        try{
            if(mListView!=null&&footerView!=null){
                mListView.removeFooterView(footerView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        mListView.setAdapter(mAdapter);
        showDataContainer();
        // Loading runs after the adapter is attached, since updateData writes into mAdapter.
        loadInBackground();
    }

    @Override
    protected void onBackClick(View view) {
        // The left button closes the hosting activity; the right button flips between MODE_NORMAL
        // and MODE_DELETE, updating mMode and the adapter together so the saved mode matches what
        // is shown.
        int id = view.getId();
        if (id == R.id.btn_title_left) {
            getActivity().finish();
        }else if(id== R.id.txt_title_right){
            if(mMode== MODE_NORMAL){
                mAdapter.setMode(MODE_DELETE);
                mMode= MODE_DELETE;
                mSlActionBar.getTxtRightBtn().setText(R.string.sl_diallog_complete);
                mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_white));
                mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_finish);
            }else{
                mAdapter.setMode(MODE_NORMAL);
                mMode = MODE_NORMAL;
                mSlActionBar.getTxtRightBtn().setText(R.string.sl_diallog_edit);
                mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_action_bar_title_color));
                mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.sl_btn_diallog_edit);
            }
        }
    }

    /**
     * Handles a tap at an adapter position: it first marks the notice read, then, if the notice
     * carries ext_info, routes by the aid string. Unknown aid values and notices without ext_info
     * do nothing beyond the read update.
     */
    protected void itemClick(int position){
        SLNoticeMessage notice=(SLNoticeMessage)mAdapter.getItem(position);
        SLLog.d(TAG, "itemClick:" + position + " notice:" + notice);
        updateReadStatus(notice);
        if(notice.mNoticeInfo==null||notice.mNoticeInfo.ext_info==null)return;
        SLNoticeExt ext_info=notice.mNoticeInfo.ext_info;
        String aid=ext_info.aid;
        if("1".equals(aid)){//1:首页
            SLLog.d(TAG, "ACTION_HOME");
            SLNavigation.startHomeTab(getActivity(), 0, null);
        }else if("2".equals(aid)){//2:家政人员列表
            SLLog.d(TAG, "ACTION_EMPLOYEE_LIST");
            // When the lookup by second category id finds nothing, a minimal category carrying
            // only the id and name from ext_info is sent instead, so the list screen still opens.
            SLCategory category=SLUtil.findCategoryBySecondId(ext_info.secondCategoryId,null);
            if(category==null){
                category=new SLCategory();
                category.id=ext_info.secondCategoryId;
                category.title=ext_info.secondCategoryName;
            }
            Bundle bundle=new Bundle();
            bundle.putSerializable("sub_category",category);
            bundle.putString("listShowType",String.valueOf(ext_info.commonObject));
            SLNavigation.startEmployeeList(getActivity(), bundle);
        }else if("3".equals(aid)){//3:个人家政详细信息
            SLLog.d(TAG, "ACTION_EMPLOYEE_DETAIL");
            SLEmployee employee=new SLEmployee();
            employee.id=ext_info.employeeId;
            employee.puid=ext_info.employeePuid;
            SLCategory category=SLUtil.findCategoryBySecondId(ext_info.secondCategoryId,null);
            if(category==null){
                category=new SLCategory();
                category.id=ext_info.secondCategoryId;
                category.title=ext_info.secondCategoryName;
            }
            Bundle args = new Bundle();
            args.putSerializable("employee", employee);
            // The list type is derived from the same commonObject value that code 2 passes as
            // listShowType.
            args.putSerializable("list_type", SLData.LIST_TYPE.getListType(String.valueOf(ext_info.commonObject)));
            args.putSerializable("sub_category",category);
            SLNavigation.startEmployeeDetail(getActivity(),args);
        }else if("10".equals(aid)){//10:首页有求必应
            SLLog.d(TAG, "ACTION_HOME_PUBLISH");
            Bundle args = new Bundle();
            // Codes 10 and 11 both open home tab 1 with the whole notice in the bundle, so they
            // differ only in the log tag.
            args.putSerializable("notice",notice);
            SLNavigation.startHomeTab(getActivity(), 1, args);
        }else if("11".equals(aid)){//11:推荐分类
            SLLog.d(TAG, "ACTION_PUBLISH_SUB_CATEGORY");
            Bundle args = new Bundle();
            args.putSerializable("notice",notice);
            SLNavigation.startHomeTab(getActivity(), 1, args);
        }else if("12".equals(aid)){//12:有求必应(服务)
            SLLog.d(TAG, "ACTION_PUBLISH");
            SLCategory category=SLUtil.findCategoryBySecondId(ext_info.secondCategoryId,null);
            if(category==null){
                category=new SLCategory();
                category.id=ext_info.secondCategoryId;
                category.title=ext_info.secondCategoryName;
            }
            Bundle args = new Bundle();
            args.putSerializable("sub_category",category);
            SLNavigation.startPublish(getActivity(), args);
        }else if("20".equals(aid)){//20:常联系
            SLLog.d(TAG, "ACTION_DIAL");
            SLNavigation.startHomeTab(getActivity(), 2, null);
        }else if("30".equals(aid)){//30:预约项目
            SLLog.d(TAG, "ACTION_BOOKING");
            SLNavigation.startHomeTab(getActivity(), 3, null);
        }else if("40".equals(aid)){//40:活动页
            SLLog.d(TAG, "ACTION_WAP");
            if(!TextUtils.isEmpty(ext_info.url)){
                // end_time is compared with System.currentTimeMillis, so it is read as epoch
                // milliseconds. An expired notice only adds a toast and the page opens either way:
                // end_time 1000 lies in the past, so the toast appears and then the web page
                // starts. An empty url opens nothing.
                long endTime=Long.valueOf(notice.mNoticeInfo.end_time);
                if(endTime<System.currentTimeMillis()){
                SLUtil.showToast(R.string.sl_notice_expired);
                }
                SLNavigation.startAdItemWeb(ext_info.url, ext_info.title, getActivity());
            }
        }else if("4".equals(aid)){//4:垂直分类首页
            // Unlike codes 2, 3 and 12 there is no fallback category here: nothing opens unless
            // the lookup succeeds and the category's linkType is 2.
            SLCategory category=SLUtil.findCategoryBySecondId(ext_info.secondCategoryId,null);
            SLLog.d(TAG, "ACTION_VERTICAL_HOME:"+category);
            if(category!=null){
                Bundle data = new Bundle();
                data.putSerializable("sub_category", category);
                data.putString("listShowType", category.listShowType);
                if(category.linkType==2) {
                    SLNavigation.startVerContent(getActivity(),data);
                }
            }
        }else if("5".equals(aid)){//5：老板招聘列表
            // Navigation happens only when the lookup finds a category whose linkType is 1; a
            // lookup miss opens nothing.
            SLCategory category=SLUtil.findCategoryBySecondId(ext_info.secondCategoryId,null);
            if(category==null){
                category=new SLCategory();
                category.id=ext_info.secondCategoryId;
                category.title=ext_info.secondCategoryName;
            }else{
                Bundle data = new Bundle();
                data.putSerializable("sub_category", category);
                data.putString("listShowType", String.valueOf(ext_info.commonObject));
                if(category.linkType==1) {
                    SLNavigation.startActivity(getActivity(), data, SLEmployeesBaoJieFragment.class.getName());
                }
            }
        }else if("13".equals(aid)){//13：有求必应（顶部发布，不通过有求必应列表）
            // As with code 5, only a found category with linkType 1 or 4 opens a screen, chosen by
            // its id: 61, 51, 2 and 23 each map to one publish fragment and any other id opens
            // nothing.
            SLCategory category=SLUtil.findCategoryBySecondId(ext_info.secondCategoryId,null);
            if(category==null){
                category=new SLCategory();
                category.id=ext_info.secondCategoryId;
                category.title=ext_info.secondCategoryName;
            }else{
                Bundle data = new Bundle();
                data.putSerializable("sub_category", category);
                if(category.linkType==1||category.linkType==4) {
                    if ("61".equals(category.id)) {
                        SLNavigation.startActivity(getActivity(), data, SLPublishBanjiaFragment.class.getName());
                    } else if ("51".equals(category.id)){//维修
                        SLNavigation.startActivity(getActivity(), data, SLPublishWeixiuFragment.class.getName());
                    } else if ("2".equals(category.id)){
                        SLNavigation.startActivity(getActivity(), data, SLPublishBaojieFragment.class.getName());
                    } else if ("23".equals(category.id)){//代驾
                        SLNavigation.startActivity(getActivity(), data, SLPublishDaijiaFragment.class.getName());
                    }
                }
            }
        }
    }

    /**
     * An unread value of 0 marks an unread notice and the method sets it to 1, so repeated taps on
     * a read notice skip all of this.
     */
    private void updateReadStatus(SLNoticeMessage noticeMessage) {
        if(noticeMessage.unread==0){
            SLNoticeCacheBean noticeCacheBean= SLDataCore.getInstance().getNoticeBean();
            // A missing cache bean is created and counted from mSLData before this notice is
            // flipped to read, so the tapped notice is included and then subtracted: with two
            // unread notices the bean starts at 2 and ends at 1.
            if(noticeCacheBean==null) {
                noticeCacheBean = new SLNoticeCacheBean();
                SLDataCore.getInstance().setNoticeBean(noticeCacheBean);
                initNoticeBean(noticeCacheBean);
            }
            // This decrement never takes the count below zero: a count of 0 stays 0.
            if (noticeCacheBean.getCount() > 0) {
                noticeCacheBean.setCount(noticeCacheBean.getCount() - 1);
            }
            noticeMessage.unread=1;
            // The whole mSLData, holding the changed notice, is written back, and reload then
            // rereads it from the cache and redraws the list.
            SLDataCore.saveNoticeMessages(mSLData);
            SLTestData.printResult(mSLData.toString());
            reload();
        }
    }

    /**
     * Counts notices whose unread value is 0; for five notices of which two are 0, the count is 2.
     * With no data the bean keeps the count it already had.
     */
    private void initNoticeBean(SLNoticeCacheBean bean) {
        if(mSLData==null||mSLData.mDataList==null||mSLData.mDataList.size()<1)return;
        int count=0;
        for(SLNoticeMessage noticeMessage:mSLData.mDataList){
            if(noticeMessage.unread==0){
                count++;
            }
        }
        SLLog.d(TAG,"init NoticeBean:"+count);
        bean.setCount(count);
    }

    @Override
    protected void showMoreView() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putInt("mode", mMode);
    }

    /**
     * Chooses the source once per fragment: the network when the refresh argument was set,
     * otherwise the cache.
     */
    public void loadInBackground() {
        if(refresh){
            refresh=false;
            SLServiceClient.getInstance().getOperationNotice(GJApplication.getContext(),downloadListener);
        }else{
            reload();
        }
    }

    /**
     * Forwards each onComplete callback, successful or not, to onListComplete.
     */
    RequestListener downloadListener=new RequestHandler(){

        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };


    /**
     * Receives parsed network data. When no data is held yet the argument is adopted, and it may
     * be null; otherwise mSLData is kept, since onListComplete has already replaced its list
     * contents, and only a null list is replaced by an empty one.
     */
    public void onLoadFinished(SLData<SLNoticeMessage> data) {
        if (mPullToRefreshList != null && isResumed()) {
            mPullToRefreshList.onRefreshComplete();
        }
        SLLog.d(TAG,"data:"+data);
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
        //展示数据
        if(requestEntry==null){
            onLoadFinished(null);
        }else{
            InputStream in = ((InputStream) requestEntry.userData);
            SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + in);
            if (in!=null&&requestEntry.statusCode == 0) {
                try{
                    String result = SLStreamUtil.getStringFromInputStream(in);
                    SLLog.d(TAG, "getOperationNotice");
                    SLTestData.printResult("result:"+result);
                    // The string read above is only for logging and leaves the stream at its end.
                    // Rewinding lets the parser read the same bytes from the start. If the rewind
                    // or the parse throws, the catch below shows a connection failure.
                    in.reset();
                    final SLData<SLNoticeMessage> data= SLJsonParser.parseNoticeMessages(in);
                    // The parsed data is passed to SLUtil.saveNoticeMessage, and the list it
                    // returns replaces the contents of the current list in place rather than
                    // swapping the list object.
                    List<SLNoticeMessage> msgs=SLUtil.saveNoticeMessage(data);
                    if(mSLData!=null){
                        mSLData.mDataList.clear();
                        mSLData.mDataList.addAll(msgs);
                    }
                    // Posting with zero delay runs onLoadFinished on mHandler's thread after this
                    // callback returns, rather than inside it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFinished(data);
                        }
                    }, 0);
                }catch(Exception e){
                    e.printStackTrace();
                    if(mSLData==null||mSLData.mDataList==null){
                        showNoDataContainer("连接失败.");
                    }else{
                        SLUtil.showToast("连接失败.");
                    }
                }
            }else if(requestEntry.statusCode == -2||requestEntry.statusCode == -3){
                SLLog.d(TAG,"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                if(mSLData==null||mSLData.mDataList==null){
                    showNoDataContainer("连接失败.");
                }else{
                    SLUtil.showToast("连接失败.");
                }
            }else{
                SLLog.d(TAG,"requestEntry.else");
                if(mSLData==null||mSLData.mDataList==null){
                    showNoDataContainer("连接失败.");
                }else{
                    SLUtil.showToast("连接失败.");
                }
            }
        }
    }

    /**
     * 从缓存中读取
     */
    private void reload() {
        // The cache is read in doInBackground off the main thread, and any exception there is
        // logged and yields null. A null result keeps the current mSLData, and either way
        // updateData redraws.
        AsyncTask task = new AsyncTask<Void, Void, SLData<SLNoticeMessage>>() {
            @Override
            protected SLData<SLNoticeMessage> doInBackground(Void... params) {
                SLData<SLNoticeMessage> data = null;
                try {
                    data = SLDataCore.getNoticeMessages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(SLData<SLNoticeMessage> data) {
                if (data != null) {
                    mSLData = data;
                    SLTestData.printResult("post:"+data);
                    updateData();
                } else {
                    SLLog.d(TAG, "no cache messaeg.");
                    updateData();
                }
            }
        };
        SLApolloUtils.execute(false, task, null);
    }



    //将数据通过视图展示出来
    private void updateData() {
        // A fragment that is not resumed skips the redraw; the data stays in mSLData and is only
        // shown by a later call.
        if(!isResumed()){
            return;
        }
        // A null holder and a null or empty list both show the same empty-state text.
        if (mSLData == null) {
            showNoDataContainer("还没有通知记录。");
        } else {
            List<SLNoticeMessage> data=mSLData.mDataList;
            if(data==null|| data.size()<=0){
                showNoDataContainer("还没有通知记录。");
            }else{
                showDataContainer();
                // The adapter gets the list held by mSLData, and the change notification redraws
                // the rows.
                mAdapter.setDataList(data);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Adapter callbacks: onDial opens the delete confirmation, onAction forwards a row tap to
     * itemClick, and onClick ignores its input.
     */
    SLAdapterOperationListener mDialLogListener=new SLAdapterOperationListener() {
        @Override
        public void onDial(int position, Object object) {
            // The dialog is built once; its title, content and both button listeners are reset on
            // every call, so the confirm button acts on the message just passed in.
            if(mDialDialog==null) {
               mDialDialog= SLNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog);
            }
            final SLNoticeMessage noticeMessage=(SLNoticeMessage)object;
            ((TextView)mDialDialog.findViewById(R.id.txt_dialog_title)).setText(noticeMessage.title);
            ((TextView)mDialDialog.findViewById(R.id.txt_content)).setText(noticeMessage.content);
            mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialDialog.dismiss();
                }
            });
            mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The message is removed and saved first, then reload reads the saved list back
                // from the cache and redraws it.
                doDelete(noticeMessage);
                    reload();
                    mDialDialog.dismiss();
                }
            });
            mDialDialog.show();
        }

        @Override
        public void onAction(int position) {
            itemClick(position);
        }

        @Override
        public void onClick(String type, Object object) {

        }

        // Finds the first stored notice whose id equals the given one, removes that instance and
        // saves the whole mSLData; a null message or no match leaves the data and the cache
        // untouched. It expects mSLData, its list and the stored ids to be non-null.
        private void doDelete(SLNoticeMessage noticeMessage ){
            if(noticeMessage!=null){
                ArrayList<SLNoticeMessage> datas=mSLData.mDataList;
                SLNoticeMessage notice=null;
                for(SLNoticeMessage old:datas){
                    if(old.id.equals(noticeMessage.id)){
                        notice=old;
                        break;
                    }
                }
            if(notice!=null){
                datas.remove(notice);
                SLDataCore.saveNoticeMessages(mSLData);
            }
            }
        }
    };

}
