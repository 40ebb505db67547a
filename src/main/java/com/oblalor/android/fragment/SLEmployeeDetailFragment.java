/*
 * Shows one worker's profile and paged customer comments in a list whose header holds the profile
 * and a four-tab filter (all, good, neutral, bad), and lets the user phone the worker through a
 * confirm dialog. Arguments supply the category, title and worker; onActivityCreated draws the
 * header from them and calls updateData, which reuses retained data or requests the full worker
 * record and the first comment page. Tab changes and the footer's more row both go through
 * fetchData, which sends one page request; onListComplete parses the reply and updateComment adds
 * it to the list kept for the current filter. The worker reply lands in mEmployeeListener and
 * redraws the header through updateHeaderView. Tab index, mCommentType and the comment type sent
 * in requests share the values 0 to 3.
 */
package com.oblalor.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.App;
import com.oblalor.android.GJApplication;
import com.oblalor.android.adapter.SLEmployeeCommentAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.data.post.GJMessagePost;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.ui.GJCustomListView;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLDialLog;
import com.oblalor.android.model.SLEmployee;
import com.oblalor.android.model.SLEmployeeComment;
import com.oblalor.android.model.SLEmployeeEval;
import com.oblalor.android.model.SLServiceItem;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;
import com.oblalor.android.widget.TabBar;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Builds on the list base class, whose mSLData, mAdapter, mCurr, isLoading and hasUpdated fields
 * this class reads and writes; mSLData holds the data of the all-comments filter.
 */
public class SLEmployeeDetailFragment extends AbsBaseListFragment<SLEmployeeComment> {
    public static final String TAG = "SLEmployeeDetailFragment";
    /**
     * Fallback portrait decoded in onCreateView and handed to the image loader for avatar loads
     * that fail.
     */
    private Bitmap mFailedBitmap;
    /**
     * Worker on screen; each updateHeaderView call replaces it, so dial() always uses the latest
     * record. If neither arguments nor saved state carry one, fetchComment sends no request.
     */
    SLEmployee mEmployee;
    TabBar mTabBar;
    ImageView mPortrait;
    TextView mName;
    TextView mAge;
    TextView mDistance;
    TextView mPriceLabel;
    TextView mService;
    TextView mHometown;
    TextView mExperience;
    TextView mProfile;
    TextView mDescription;
    View lay_description;
    TextView mGoodAt;
    TextView mVehicleType;
    View lay_vehicletype;
    View lay_skill;
    TextView mServiceArea;
    View lay_service_area;
    TextView mServiceRemark;
    TextView marketingAddress;
    View lay_marketing_address;
    TextView mShopName;
    View mDial;
    RatingBar mRating;
    TextView mEvalPercent;
    TextView mEvalNum;
    LinearLayout mServiceItem;
    TextView service_item_seperator;
    TextView txt_no_data_detail;
    View lay_service_item_parent;
    /**
     * Full worker record from the puid request; it outlives the view because the instance is
     * retained, which lets updateData skip a new request.
     */
    SLData<SLEmployee> mEmployeeData;
    /**
     * Category used by the worker request and the dial log; onActivityCreated closes the screen
     * when it is missing.
     */
    SLCategory mSubCategory;
    /**
     * Built lazily by dial() and dropped in onDestroyView so each new view gets a dialog for its
     * own activity.
     */
    public Dialog mDialDialog;
    /**
     * Comment filter in use: 0 all, 1 good, 2 neutral, 3 bad, matching the tab index and the type
     * sent with each request.
     */
    int mCommentType = 0;
    /**
     * Number of comments requested per page.
     */
    int COMMENT_PAGE_SIZE = 10;
    /**
     * Totals reported for the good, neutral and bad filters; the all filter keeps its total in
     * mSLData instead.
     */
    int mGoodTotal = 0;
    int mSecondaryTotal = 0;
    int mBadTotal = 0;
    String title;
    /**
     * Loaded comments per filter; null means nothing is loaded yet, which hasNextPage treats as
     * more to fetch and updateData treats as a cue to request.
     */
    ArrayList<SLEmployeeComment> mGoodList;
    ArrayList<SLEmployeeComment> mSecondaryList;
    ArrayList<SLEmployeeComment> mBadList;

    /**
     * Created with the fragment; in the shown code it only queues UI updates from request
     * callbacks and handles no message types itself.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the cached worker and comment lists across a configuration
        // change, so updateData can redraw from them without new requests.
        setRetainInstance(true);
        if (getArguments() != null) {
            mSubCategory = (SLCategory) getArguments().getSerializable("sub_category");
            title = getArguments().getString("title");
            mEmployee = (SLEmployee) getArguments().getSerializable("employee");
        }
        // Saved state only fills values the arguments left null; the keys match those written in
        // onSaveInstanceState.
        if (mSubCategory == null && savedInstanceState != null) {
            mSubCategory = (SLCategory) savedInstanceState.getSerializable("sub_category");
        }
        if (title == null && savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }
        if(mEmployee==null && savedInstanceState!=null){
            mEmployee = (SLEmployee) savedInstanceState.getSerializable("employee");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DLog.d(TAG, "onCreateView:" + savedInstanceState);
        View view = inflater.inflate(R.layout.sl_employee_detail, container, false);
        // Binds the base class's no-data, waiting and data containers before the list is used; the
        // waiting container starts hidden.
        initContainer(view);
        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.getTxtRightBtn().setTextColor(
                getResources().getColor(R.color.sl_employee_title_color));
        mSlActionBar.setTitle("详细信息");
        
        mListView = (GJCustomListView) view.findViewById(R.id.lv_employee_detail);
        mDial = view.findViewById(R.id.btn_dial);
        mDial.setOnClickListener(mClickListener);
        mFailedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_head_normal);
        return view;
    }

    @Override
    protected void initContainer(View view) {
        mNoDataContainer = view.findViewById(R.id.nodata_container);
        mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
        mDataContainer = view.findViewById(R.id.lay_data_container);
        mNoDataTxt = (TextView) view.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView) view.findViewById(R.id.txt_loading);
        mWaitingContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onBackClick(View v) {
        int id = v.getId();
        if (id==R.id.btn_title_left) {
            getActivity().finish();
        }else if(id==R.id.txt_title_right){
            GUtil.showToast("投诉");
        }
    }
    
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id==R.id.btn_validate_or_retry){
                
            }else if(id==R.id.btn_validate_confirm){
                
            }else if(id==R.id.img_validate_clear){
                
            }else if (id==R.id.btn_dial) {
                dial();
            }
        }
    };
    
    /**
     * Requires a phone number; without one it logs, toasts and opens no dialog. On confirm it
     * records a call log first and then starts the call.
     */
    private void dial() {
        if (TextUtils.isEmpty(mEmployee.phonenumber)) {
            DLog.w(TAG, "no phone number");
            GUtil.showToast("没有电话号码");
            return;
        }
        // The dialog is built once per view and reused. Its button listeners are set again on every call,
        // replacing the earlier ones.
        if (mDialDialog == null) {
            mDialDialog = GJNavigation.getCustomDialog(
                    getActivity(),
                    R.layout.sl_two_btn_dialog);
        }
        TextView txt_content = (TextView) mDialDialog.findViewById(R.id.txt_content);
        // Refilled on every call so a reused dialog shows the current worker's number.
        txt_content.setText(mEmployee.phonenumber);
        mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialDialog.dismiss();
                    }
                });
        mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The call record takes the worker's name, number, unit, price and time,
                        // plus the user's name and id when logged in; with no user the caller
                        // fields stay unset and empty strings go to GUtil.dial.
                        SLDialLog dialLog = new SLDialLog();
                        dialLog.receiver = mEmployee.name;
                        dialLog.mobile = mEmployee.phonenumber;
                        dialLog.label=mEmployee.unit;
                        dialLog.price_label=mEmployee.priceLabel;
                        dialLog.createAt=System.currentTimeMillis();
                        dialLog.requiredAt = System.currentTimeMillis();
                        // The rating is copied only when the worker carries an evaluation.
                        SLEmployeeEval eval = mEmployee.employeeEval;
                        if (eval != null) {
                            dialLog.evaluation = eval.star;
                        }
                        String nick = "";
                        String uid = "";
                        SLUser user = SLDataCore.getSLUser();
                        if (user != null) {
                            nick = user.loginName;
                            uid = user.loginId;
                            dialLog.caller = user.loginName;
                            dialLog.userid = user.loginId;
                        }
                        // mSubCategory is dereferenced here; onActivityCreated finishes the
                        // activity instead of loading when it is null.
                        GUtil.dial(dialLog, nick, uid, "", "",
                                mEmployee.id, mSubCategory.title, mSubCategory.id,
                                mEmployee.userid);
                        // Logging happens before the call starts, and the dialog is dismissed only
                        // after both.
                        GJNavigation.call(getActivity(), mEmployee.phonenumber);
                        // 友盟统计--电话详情
                        Utils.addUmengEventForGanji(App.getApp_2(),
                                "C_Details_tel");
                        mDialDialog.dismiss();
                    }
                });
        mDialDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.d(TAG, "onActivityCreated:" + savedInstanceState);
        // The adapter must exist before hasNextPage reads its count and before updateComment casts
        // it to SLEmployeeCommentAdapter.
        mAdapter = new SLEmployeeCommentAdapter(getActivity());
        addListHeader();
        mListView.setAdapter(mAdapter);
        // Replaces the listener set in onCreateView; both lead to dial().
        mDial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dial();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

            }

        });
        
        // The header is drawn from the passed worker at once, then updateData fills in the full
        // record and the comments.
        if (mSubCategory!=null) {
            if (mEmployee!=null) {
                updateHeaderView(mEmployee);
            }
            updateData(true);
        }else{
            GUtil.showToast("系统错误,无法取得分类信息.");
            getActivity().finish();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate.
        outState.putSerializable("sub_category", mSubCategory);
        outState.putSerializable("employee",mEmployee);
        outState.putString("title", title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing keeps the dialog from outliving its window, and clearing the field makes
        // dial() build a fresh one, since the retained fragment outlives each view.
        if (mDialDialog != null) {
            mDialDialog.dismiss();
            mDialDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates the profile header, sets up the four filter tabs whose indexes 0 to 3 match
     * mCommentType, and caches every header view that updateHeaderView fills.
     */
    private void addListHeader() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.sl_employee_detail_header, null);
        mTabBar = (TabBar) headerView.findViewById(R.id.tab_indicator);
        mTabBar.reset();
        // Tabs start with plain titles; updateHeaderView later rewrites tabs 1 to 3 with the
        // evaluation counts.
        mTabBar.addTab("全部", 0);
        mTabBar.addTab("好评", 0);
        mTabBar.addTab("中评", 0);
        mTabBar.addTab("差评", 0);
        // Each tab selection sends an analytics event, with the all tab (index 0) using the
        // default good-comment name, and then reloads that filter from page 0 through
        // fetchComment.
        mTabBar.setOnTabReselectedListener(new TabBar.OnTabReselectedListener() {

            @Override
            public void onTabReselected(int newSelected) {
                String umengString = "";
                switch (newSelected) {
                case 1:
                    umengString = "C_Details_good";
                    break;
                case 2:
                    umengString = "C_Details_neutral";
                    break;
                case 3:
                    umengString = "C_Details_bad";
                    break;
                default:
                    umengString = "C_Details_good";
                    break;
                }
                Utils.addUmengEventForGanji(App.getApp_2(), umengString);
                fetchComment(newSelected);
            }
        });
        mListView.addHeaderViewW(headerView);
        mPortrait = (ImageView) headerView.findViewById(R.id.img_portrait);
        mRating = (RatingBar) headerView.findViewById(R.id.rt_evaluation);
        mName = (TextView) headerView.findViewById(R.id.txt_name);
        mAge = (TextView) headerView.findViewById(R.id.txt_age);
        mPriceLabel = (TextView) headerView.findViewById(R.id.txt_price_label);
        mService = (TextView) headerView.findViewById(R.id.txt_service_time);
        mHometown = (TextView) headerView.findViewById(R.id.txt_hometown);
        mExperience = (TextView) headerView.findViewById(R.id.txt_experience);
        mDistance = (TextView) headerView.findViewById(R.id.txt_distance);
        mDescription = (TextView) headerView.findViewById(R.id.txt_description);
        lay_description = headerView.findViewById(R.id.lay_description);
        mGoodAt = (TextView) headerView.findViewById(R.id.txt_good_at);
        lay_skill=headerView.findViewById(R.id.lay_skill);
        mProfile = (TextView) headerView.findViewById(R.id.txt_profile);
        mServiceArea = (TextView) headerView.findViewById(R.id.txt_service_area);
        lay_service_area = headerView.findViewById(R.id.lay_service_area);
        mServiceRemark = (TextView) headerView.findViewById(R.id.txt_service_remark);
        marketingAddress = (TextView) headerView.findViewById(R.id.txt_marketing_address);
        lay_marketing_address = headerView.findViewById(R.id.lay_marketing_address);
        mShopName = (TextView) headerView.findViewById(R.id.txt_shop_name);
        mEvalPercent = (TextView) headerView.findViewById(R.id.txt_eval_percent);
        mEvalNum = (TextView) headerView.findViewById(R.id.txt_eval_num);
        mServiceItem = (LinearLayout) headerView.findViewById(R.id.lay_service_item);
        service_item_seperator = (TextView) headerView.findViewById(R.id.txt_service_item_seperator);
        txt_no_data_detail=(TextView) headerView.findViewById(R.id.txt_no_data_detail);
        lay_service_item_parent=headerView.findViewById(R.id.lay_service_item_parent);
        lay_vehicletype=headerView.findViewById(R.id.lay_vehicletype);
        mVehicleType=(TextView) headerView.findViewById(R.id.txt_vehicletype);
    }
    
    @Override
    protected void showMoreView() {
        DLog.v(TAG,"showMoreView:"+hasUpdated);
        // With the no-comments text visible the footer is emptied so no more row appears below it.
        if (txt_no_data_detail.getVisibility()==View.VISIBLE) {
            footerView.removeAllViews();
            return;
        }
        // The row is inflated once and reused; its click listener is set again on each call.
        if(mLoadingLayout == null) {
            DLog.d(TAG, "null==mLoadingLayout.");
            mLoadingLayout = (android.widget.RelativeLayout) LayoutInflater.from(getActivity().getApplicationContext())
                    .inflate(R.layout.sl_more_progressbar, null);
            mMoreProgressBar = (ProgressBar) mLoadingLayout.findViewById(R.id.progress_bar);
            mMoreTxt = (TextView) mLoadingLayout.findViewById(R.id.more_txt);
        }
        mLoadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap loads the next page only when hasNextPage agrees and no request is
                // running; fetchData(false) keeps the selected filter.
                if (hasNextPage()) {
                    DLog.d(TAG, "loading click.");
                    if (!isLoading) {
                        mMoreProgressBar.setVisibility(View.VISIBLE);
                        fetchData(false);
                    }
                }
            }
        });
        mMoreTxt.setText(R.string.more);
        footerView.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        footerView.addView(mLoadingLayout, params);
        // Progress starts hidden and is shown again only while the first load is pending.
        mMoreProgressBar.setVisibility(View.GONE);
        if (!hasUpdated) {
            if(mMoreProgressBar != null) mMoreProgressBar.setVisibility(View.VISIBLE);
            if(mMoreTxt != null) mMoreTxt.setText("正在加载...");
        } else {
            // Once data has arrived and no pages remain, the label reads no more content; with
            // pages left it keeps the more text.
            if(!hasNextPage()) {
                if(mMoreTxt != null) {
                    mMoreTxt.setText("无更多内容");
                    mMoreTxt.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    @Override
    public void onListComplete(RequestEntry requestEntry) {
        super.onListComplete(requestEntry);
        if (requestEntry == null) {
            GUtil.showToast("请求失败.");
            return;
        }
        InputStream stream = (InputStream) requestEntry.userData;
        DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
        if (stream != null && requestEntry.statusCode == 0) {
            try {
                // Reading the body for the log consumes the stream, so reset() rewinds it for the
                // parser; any exception here skips this page through the catch below.
                DLog.d(TAG, "result:" + StreamUtil.getStringFromInputStream(stream));
                stream.reset();
                final SLData<SLEmployeeComment> slData = GJJsonParser.parseEmployeeComments(stream);
                DLog.d(TAG, "gjdata:" + slData);
                if (isResumed()) {
                    mSavedLastVisibleIndex=-1;//set the saved position to original position
                    // Queued with zero delay so the update runs on mHandler's looper after the
                    // current callback returns.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The selected tab is read when the task runs, so a tab switch made
                            // before then is taken into account.
                            final int commentType = mTabBar.getSelectedTabIndex();
                            if (slData != null && slData.mDataList != null) {
                                // The reply's next_cursor is compared with the selected tab index
                                // and the page is applied only on a match; for example, a
                                // good-comment reply (1) arriving after the user picked bad (3) is
                                // dropped.
                                if (slData.next_cursor == commentType) {
                                    updateComment(slData);
                                } else {
                                    DLog.d(TAG, "don't update comments.");
                                }
                            }
                            // Ends the spinner started by a more tap and restores its label.
                            if(mMoreProgressBar!=null && mMoreProgressBar.getVisibility()==View.VISIBLE){
                                mMoreProgressBar.setVisibility(View.GONE);
                                mMoreTxt.setText(R.string.more);
                            }
                            
                            // For the all filter, no stored comments means the worker has none, so
                            // the no-comments text is shown and the footer widgets hidden; the
                            // try/catch covers footer views showMoreView has not inflated yet.
                            if (mCommentType == 0) {
                                if (mSLData == null || mSLData.mDataList == null
                                        || mSLData.mDataList.size() < 1) {
                                    
                                    txt_no_data_detail.setVisibility(View.VISIBLE);
                                    try{
                                        DLog.d(TAG,"set more invisible");
                                        mMoreProgressBar.setVisibility(View.GONE);
                                        mMoreTxt.setVisibility(View.GONE);  
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }else{
                                // For the other filters an empty page hides the no-comments text
                                // and the footer widgets.
                                if (slData == null || slData.mDataList == null
                                        || slData.mDataList.size() < 1) {
                                txt_no_data_detail.setVisibility(View.GONE);
                                try{DLog.d(TAG,"else set more invisible");
                                mMoreProgressBar.setVisibility(View.GONE);
                                mMoreTxt.setVisibility(View.GONE);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                }
                            }

                            
                        }
                    }, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Status -2, -3 and any other failure show the same connection-failure toast; only the
            // log line differs.
            if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                GUtil.showToast("连接失败.");
            } else {
                DLog.d(TAG, "requestEntry.else");
                GUtil.showToast("连接失败.");
            }
        }
    }
    
    /**
     * Redraws from whatever the retained fragment still holds and requests only what is missing.
     * Example: after a rotation with mEmployeeData loaded, mCommentType 1 and mGoodList loaded,
     * the header and good list are redrawn and no request is sent.
     */
    private void updateData(boolean checkRefresh){
        boolean refreshEmployee = true;
        boolean refreshComment = true;
        if (mEmployeeData!=null && mEmployeeData.mData != null) {
            updateHeaderView(mEmployeeData.mData);
            refreshEmployee = false;
        }
        ArrayList<SLEmployeeComment> commentList = getCommentsList(mCommentType);
        
        if (commentList != null) {
            int totalCount = getCommentTotalCount(mCommentType);
            // Wraps the cached list with its stored total; because cData.mDataList is the stored
            // list itself, updateComment adds nothing and only rebinds the adapter.
            SLData<SLEmployeeComment> cData = new SLData<SLEmployeeComment>();
            cData.total_number = totalCount;
            cData.mDataList = commentList;
            updateComment(cData);
            refreshComment = false;
        }

        DLog.d(TAG, "refreshEmployee:" + refreshEmployee + " refreshComment:" + refreshComment);
        // The request needs the passed worker's puid; its reply goes to mEmployeeListener.
        if (refreshEmployee && checkRefresh && mEmployee != null) {
            SLServiceClient.getInstance().issueGetEmployeeByPuid(
                    GJApplication.getContext(),
                    mEmployeeListener, mEmployee.puid, mSubCategory.id);
        }
        if (refreshComment && checkRefresh) {
            // Comments always load the all filter first, from page 0.
            fetchComment(0);
        }
    }

    /**
     * Handles the full-worker reply: the parsed record is stored even while paused, so a later
     * updateData can draw it, but the header is redrawn now only when resumed.
     */
    RequestListener mEmployeeListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            if (requestEntry == null) {
                GUtil.showToast("请求失败.");
                return;
            }
            InputStream stream = (InputStream) requestEntry.userData;
            DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
            if (stream != null && requestEntry.statusCode == 0) {
                try {
                    DLog.d(TAG, "result:" + StreamUtil.getStringFromInputStream(stream));
                    // Same rewind as in onListComplete, needed because the log line read the
                    // stream.
                    stream.reset();
                    mEmployeeData = GJJsonParser.parseEmployee(stream);
                    DLog.d(TAG, "slData:" + mEmployeeData);
                    if (isResumed()) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mEmployeeData != null && mEmployeeData.mData != null) {
                                    updateHeaderView(mEmployeeData.mData);
                                }
                            }
                        }, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Both status groups show the same network toast; only the log line differs.
                if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                    DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                    GUtil.showToast("请求失败,请检查网络.");
                } else {
                    DLog.d(TAG, "requestEntry.else");
                    GUtil.showToast("请求失败,请检查网络.");
                }

            }
        }
    };

    /**
     * Fills every header view from em and makes it the current worker; optional fields hide their
     * rows when empty. The whole body sits in one try, so an exception stops the remaining fields
     * from being drawn without ending the screen.
     */
    private void updateHeaderView(SLEmployee em) {
        DLog.d(TAG, "updateHeaderView:" + em);
        mEmployee = em;
        try {
            // The avatar loads asynchronously into mPortrait at thumbnail size with mFailedBitmap
            // on failure; with no URL the view keeps its current image.
            if (!TextUtils.isEmpty(em.avatar_photo)) {
                ImageLoadTask imgTask = new ImageLoadTask();
                imgTask.imageUrl = em.avatar_photo;
                imgTask.saveDirName = "postImage";
                imgTask.requestWidth = GJMessagePost.thumbWidth;
                imgTask.requestHeight = GJMessagePost.thumbHeight;
                imgTask.playAnimation = true;
                ImageManager.getInstance().lazyLoad(imgTask, mPortrait, mPortrait,
                        null, mFailedBitmap);
            }
            mName.setText(em.name);
            String ageSexText = em.age;
            // Gender goes first with a space when present, so a gender of M and an age of 30 give
            // "M 30"; with no gender only the age is shown.
            if (!TextUtils.isEmpty(em.gender)) {
                ageSexText = em.gender + ' ' + ageSexText;
            }
            mAge.setText(ageSexText);
            // A literal "null" string counts as no price and clears the label; otherwise the unit,
            // when present, is appended, so price 80 and unit /h give "80/h", which is then passed
            // to highlightDigitContent for coloring.
            if (TextUtils.isEmpty(em.priceLabel)||"null".equals(em.priceLabel)) {
                mPriceLabel.setText(null);
            }else{
                String priceText = em.priceLabel+((TextUtils.isEmpty(em.unit))?"":em.unit);
                SpannableStringBuilder priceStyle = new SpannableStringBuilder(priceText);
                GUtil.highlightDigitContent(getActivity(), priceStyle,
                        getResources().getColor(R.color.sl_action_bar_title_color));
                mPriceLabel.setText(priceStyle, TextView.BufferType.SPANNABLE);
            }
            
            mService.setText(em.lineText1);
            mHometown.setText(em.lineText2);
            mExperience.setText(em.lineText3);
            // Distance is only overwritten when present, so an empty value leaves the earlier
            // text.
            if (!TextUtils.isEmpty(em.distance)) {
                mDistance.setText(em.distance);
            }

            // The description goes into mProfile; its row is hidden when the description is empty.
            if (TextUtils.isEmpty(em.description)) {
                mProfile.setText("无");
                lay_description.setVisibility(View.GONE);
            }else{
                mProfile.setText(em.description);
                lay_description.setVisibility(View.VISIBLE);
            }
            
            // idAuthDesc is shown in mDescription, which is hidden when that text is empty.
            if (!TextUtils.isEmpty(em.idAuthDesc)) {
                mDescription.setText(em.idAuthDesc);
                mDescription.setVisibility(View.VISIBLE);
            }else{
                mDescription.setVisibility(View.GONE);
            }
            
            if (!TextUtils.isEmpty(em.vehicleType)) {
                mVehicleType.setText(em.vehicleType);
                lay_vehicletype.setVisibility(View.VISIBLE);
            }else{
                lay_vehicletype.setVisibility(View.GONE);
            }
            
            if (!TextUtils.isEmpty(em.tags)) {
                mGoodAt.setText(em.tags);
                lay_skill.setVisibility(View.VISIBLE);
            }else{
                lay_skill.setVisibility(View.GONE);
            }

            // Service rows are rebuilt on each call, one inflated row per item with equal top and
            // bottom margins; price and unit are joined as text, so 50 and /time give "50/time".
            if (em.serviceItems != null && em.serviceItems.size() > 0) {
                lay_service_item_parent.setVisibility(View.VISIBLE);
                // Clearing first keeps rows from doubling when the header is drawn twice, as
                // happens with the passed worker and then the full record.
                mServiceItem.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                ArrayList<SLServiceItem> items = em.serviceItems;
                LinearLayout itemRoot ;
                LinearLayout.LayoutParams itemParams;
                TextView txt_name;
                TextView txt_price;
                SLServiceItem item;
                for (int i = 0; i < em.serviceItems.size(); i++) {
                    itemRoot = (LinearLayout) inflater.inflate(
                            R.layout.sl_employee_detail_service_item, null);
                    itemParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemParams.topMargin=getResources().getDimensionPixelSize(R.dimen.sl_employee_detail_service_item_margin_top_bottom);
                    itemParams.bottomMargin=getResources().getDimensionPixelSize(R.dimen.sl_employee_detail_service_item_margin_top_bottom);
                    mServiceItem.addView(itemRoot, itemParams);
                    item = items.get(i);
                    txt_name = (TextView) itemRoot.findViewById(R.id.txt_service_item_name);
                    txt_price = (TextView) itemRoot.findViewById(R.id.txt_service_item_price);
                    txt_name.setText(item.serviceName);
                    txt_price.setText(String.valueOf(item.servicePrice) + item.unit);
                }
            }else{
                lay_service_item_parent.setVisibility(View.GONE);
            }
            
            if (!TextUtils.isEmpty(em.serviceArea)) {
                mServiceArea.setText(em.serviceArea);
                lay_service_area.setVisibility(View.VISIBLE);
            } else {
                mServiceArea.setText(null);
                lay_service_area.setVisibility(View.GONE);
            }
            // The shared row is hidden only when both the address and the shop name are empty;
            // either one alone keeps it visible.
            boolean marketGone = false;
            boolean shopGone = false;
            if (!TextUtils.isEmpty(em.marketingAddress)) {
                marketingAddress.setText(em.marketingAddress);
                marketingAddress.setVisibility(View.VISIBLE);

            } else {
                marketingAddress.setText(null);
                marketingAddress.setVisibility(View.GONE);
                marketGone = true;
                DLog.d(TAG,"marketing:"+TextUtils.isEmpty(em.marketingAddress));
            }
            if (!TextUtils.isEmpty(em.store_name)) {
                mShopName.setText(em.store_name);
                mShopName.setVisibility(View.VISIBLE);
            } else {
                mShopName.setText(null);
                mShopName.setVisibility(View.GONE);
                shopGone = true;
                DLog.d(TAG,"shop name:"+TextUtils.isEmpty(em.store_name));
            }

            if (marketGone && shopGone) {
                lay_marketing_address.setVisibility(View.GONE);
            } else {
                lay_marketing_address.setVisibility(View.VISIBLE);
            }
            
            // The remark is placed into a format string and highlighted using the colon pattern;
            // the separator is shown or hidden together with it.
            if (!TextUtils.isEmpty(em.serviceItemRemark)) {
                service_item_seperator.setVisibility(View.VISIBLE);
                mServiceRemark.setVisibility(View.VISIBLE);
                SpannableStringBuilder msr = new SpannableStringBuilder(String.format(getString(
                        R.string.employee_service_remark), em.serviceItemRemark));
                GUtil.highlightContentRemark(getActivity(), msr,
                        getResources().getColor(R.color.sl_action_bar_title_color),
                        GUtil.getColonPattern());
                mServiceRemark.setText(msr, TextView.BufferType.SPANNABLE);
            }else{
                service_item_seperator.setVisibility(View.GONE);
                mServiceRemark.setVisibility(View.GONE);
            }
            
            // Without an evaluation the rating, percent, count and tab titles keep whatever they
            // showed before.
            if (em.employeeEval != null) {
                SLEmployeeEval eval = em.employeeEval;
                mEvalPercent.setText(eval.praiseRate);
                String evals = String
                        .format(getString(R.string.employee_eval_count), String.valueOf(eval.allCount));
                SpannableStringBuilder ssb = new SpannableStringBuilder(evals);
                GUtil.highlightDigitContent(getActivity(), ssb,
                        getResources().getColor(R.color.sl_action_bar_title_color));
                mEvalNum.setText(ssb, TextView.BufferType.SPANNABLE);
                mRating.setRating(eval.star);
                int good = eval.good;
                String goodStr = String.valueOf(good);
                // Counts of 1000 or more show as "999+", so 1234 gives "999+" while 999 stays
                // "999"; tabs 1 to 3 receive the good, neutral and bad counts.
                if(good>=1000){
                    goodStr="999+";
                }
                mTabBar.setItemTitle(String.format(getString(R.string.employee_eval_good), goodStr), 1);
                int secondary = eval.secondary;
                String secondaryStr = String.valueOf(secondary);
                if(secondary>=1000){
                    secondaryStr="999+";
                }
                mTabBar.setItemTitle(String.format(getString(R.string.employee_eval_second), secondaryStr), 2);
                int bad = eval.bad;
                String badStr = String.valueOf(bad);
                if(bad>=1000){
                    badStr="999+";
                }
                mTabBar.setItemTitle(String.format(getString(R.string.employee_eval_bad), badStr), 3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a page for the current filter. On the first page of a filter the parsed list becomes
     * that filter's stored list and the adapter gets a copy; on later pages the items are added to
     * the stored list, which then becomes the adapter's list. The identity check skips the add
     * when updateData passes the stored list itself, which would otherwise double every item.
     */
    private void updateComment(SLData<SLEmployeeComment> slData) {
        txt_no_data_detail.setVisibility(View.GONE);
        ArrayList<SLEmployeeComment> list = getCommentsList(mCommentType);
        if (list == null) {
            list = new ArrayList<SLEmployeeComment>(slData.mDataList);
            // For the all filter the whole SLData, total included, becomes mSLData.
            if (mCommentType == 0) {
                mSLData = slData;
            } else if (mCommentType == 1) {
                mGoodList = slData.mDataList;
                mGoodTotal = slData.total_number;
            } else if (mCommentType == 2) {
                mSecondaryList = slData.mDataList;
                mSecondaryTotal = slData.total_number;
            } else if (mCommentType == 3) {
                mBadList = slData.mDataList;
                mBadTotal = slData.total_number;
            }
            DLog.d(TAG, "no old data:" + mCommentType);
        } else {
            if (list != slData.mDataList) {
                list.addAll(slData.mDataList);
            }
            // The all filter's total is not refreshed on later pages; it keeps the value from its
            // first page.
            if (mCommentType == 0) {
            } else if (mCommentType == 1) {
                mGoodTotal = slData.total_number;
            } else if (mCommentType == 2) {
                mSecondaryTotal = slData.total_number;
            } else if (mCommentType == 3) {
                mBadTotal = slData.total_number;
            }
        }

        ((SLEmployeeCommentAdapter) mAdapter).setDatas(list);
        ((SLEmployeeCommentAdapter) mAdapter).notifyDataSetChanged();
    }

    @Override
    public void fetchData(boolean refresh) {
        fetchData(false, mTabBar.getSelectedTabIndex());
    }
    
    /**
     * Sends one page request unless one is already running. A refresh calls resetParams with
     * mCommentType before it is set to commentType, restarting paging at page 0; a non-refresh
     * stops when hasNextPage is false. mCurr is the page index sent and grows by one per request,
     * so a refresh sends page 0 and two more taps send 1 and 2.
     */
    public void fetchData(boolean refresh, int commentType) {
        DLog.d(TAG, "fetchData:" + refresh + " commentType:" + commentType+" mcurr:"+this.mCurr+" isloading:"+isLoading);
        if(!isLoading){
        if(refresh){
            resetParams(mCommentType);
        }
        mCommentType = commentType;
        if (!refresh && !hasNextPage()) {
            DLog.d(TAG, "don't has next page.");
            return;
        }
        SLServiceClient.getInstance().issueGetComments(
                GJApplication.getContext(), mCommentListener,
                mEmployee.id,mCommentType,this.mCurr,COMMENT_PAGE_SIZE);
            this.mCurr++;
        }
    }
    
    /**
     * Restarts paging at page 0 and forgets the given filter's list so its next page is stored
     * fresh; for the all filter only the list is cleared and mSLData keeps its total.
     */
    private void resetParams(int commentType){
        this.mCurr=0;
        if (commentType == 0) {
            if (mSLData != null) {
                mSLData.mDataList = null;
            }
        } else if (commentType == 1) {
            mGoodList = null;
        } else if (commentType == 2) {
            mSecondaryList = null;
        } else if (commentType == 3) {
            mBadList = null;
        }
    }
    
    /**
     * Maps a filter index to its stored list; an unknown index or an absent mSLData gives null.
     */
    private ArrayList<SLEmployeeComment> getCommentsList(int commentType) {
        ArrayList<SLEmployeeComment> result = null;
        if (commentType == 0) {
            if (mSLData != null) {
                result = mSLData.mDataList;
            }
        } else if (commentType == 1) {
            result = mGoodList;
        } else if (commentType == 2) {
            result = mSecondaryList;
        } else if (commentType == 3) {
            result = mBadList;
        }
        return result;
    }

    /**
     * Maps a filter index to its total, or -1 when no total is known.
     */
    private int getCommentTotalCount(int commentType) {
        int result = -1;
        if (commentType == 0) {
            if (mSLData != null) {
                result = mSLData.total_number;
            }
        } else if (commentType == 1) {
            result = mGoodTotal;
        } else if (commentType == 2) {
            result = mSecondaryTotal;
        } else if (commentType == 3) {
            result = mBadTotal;
        }
        return result;
    }
    
    /**
     * Tab selections and the first load come here; without a worker no request is made.
     */
    private void fetchComment(int commentType) {
        if (mEmployee == null) {
            return;
        }
        fetchData(true,commentType);
    }
    
    @Override
    protected boolean hasNextPage() {
        ArrayList<SLEmployeeComment> list = getCommentsList(mCommentType);
        boolean result = false;
        if(list==null){
            DLog.d(TAG,"data is null");
            result=true;
        }else{
            int totalCount = getCommentTotalCount(mCommentType);
            int curCount = mAdapter.getCount();
            DLog.v(TAG,"hasNextPage?"+totalCount+" loadedCount:"+curCount);
            if(curCount<totalCount){
                result=true;
            }
        }
        return result;
    }
    
    /**
     * Routes every comment reply to onListComplete.
     */
    RequestListener mCommentListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
           onListComplete(requestEntry);
        }
    };
}
