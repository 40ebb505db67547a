/*
 * Shows the stored user's bookings as a paged pull-to-refresh list. When SLDataCore holds no user,
 * it shows a phone verification form instead, which requests a code and binds the phone to get a
 * user. onSelected and onActivityResult decide which of the two layouts is visible. fetchData
 * sends page requests of 20 through SLServiceClient, and onListComplete merges each parsed page
 * into mSLData before updateView hands it to the adapter. These steps share the mCurr page counter
 * and the isLoading flag, so a page is requested only when no load is running, and most failures
 * step the counter back. List rows call back through mOperationListener to dial a provider or open
 * the evaluation dialog, whose result updates the matching booking in place.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.App;
import com.oblalor.android.GJApplication;
import com.oblalor.android.activities.SLEvalDialog;
import com.oblalor.android.adapter.SLHomeBookingAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.common.GJActivity;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.ui.GJCustomListView;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.TimeUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.listener.CommentListener;
import com.oblalor.android.model.SLBooking;
import com.oblalor.android.model.SLBookingOrder;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLDialLog;
import com.oblalor.android.model.SLEmployeeEval;
import com.oblalor.android.model.SLEvalBean;
import com.oblalor.android.model.SLNoticeCacheBean;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的订单
 */
public class SLHomeBookingFragment extends SLHomeBaseFragment<SLBooking> {

    public static final String TAG = "SLHomeBookingFragment";
    public static final int REQUEST_VALIDATE_CODE = 257;
    /**
     * Equals 258 (257 + 1); a successful result for this code clears the cached bookings in
     * onActivityResult before the tab is reselected.
     */
    public static final int REQUEST_ABOUT_CODE = 1 + REQUEST_VALIDATE_CODE;

    /**
     * These two layouts take turns: showValidateView shows mValidateLayout and hides
     * mBookingLayout, and showBookingView does the reverse.
     */
    View mValidateLayout;
    View mBookingLayout;

    //common
    TextView mPhonenumber;
    /**
     * Button on the booking layout that opens the separate validation screen through onBackClick.
     */
    Button mValidate;

    ///////////////////////////////验证手机
    Button mValidateOrRetry;
    EditText mEPhonenumber;

    TextView mPhoneErrorMsg;

    ImageView mCodeClear;
    EditText mCode;
    TextView mCodeErrorMsg;
    Button mValidateBtn;
    /////////////////////////////////////////

    String title;

    /**
     * Created on the first dial request and reused after that; its two buttons get new listeners
     * on every dial so they act on the current order.
     */
    public Dialog mDialDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views here; the adapter and the form listeners are attached in
        // onActivityCreated.
        View rootView = inflater.inflate(R.layout.sl_home_booking, container, false);
        initContainer(rootView);
        mPullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_list);
        mPullToRefreshList.setShowIndicator(false);

        // The refreshable view inside the pull-to-refresh wrapper is the list that receives the
        // adapter.
        mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();

        DLog.d(TAG, "onCreateView");
        mSlActionBar = (SLActionBar) rootView.findViewById(R.id.sl_actionbar);
        mSlActionBar.setTitle(R.string.home_tab_title_booking);
        mPhonenumber = (TextView) rootView.findViewById(R.id.txt_phonenumber);
        mValidate = (Button) rootView.findViewById(R.id.btn_validate);
        // The validate button and every action bar button share mBackListener, which dispatches on
        // the view id in onBackClick.
        mValidate.setOnClickListener(mBackListener);
        mSlActionBar.setConfirmImage(R.drawable.ic_refresh_normal, mBackListener);
        mSlActionBar.setConfirmText("", mBackListener);
        // The right text is emptied and given an icon background, so it acts as an icon button;
        // its clicks reach onBackClick like the other action bar buttons.
        mSlActionBar.getTxtRightBtn().setBackgroundResource(R.drawable.ic_about_normal);
        mSlActionBar.getImgRightBtn().setVisibility(View.VISIBLE);
        mSlActionBar.setBackText(R.string.notice_back_txt, mBackListener);

        mValidateLayout = rootView.findViewById(R.id.lay_validate);
        mBookingLayout = rootView.findViewById(R.id.lay_booking);

        mValidateOrRetry = (Button) rootView.findViewById(R.id.btn_validate_or_retry);
        mEPhonenumber = (EditText) rootView.findViewById(R.id.edit_validate_phonenumber);
        mPhoneErrorMsg = (TextView) rootView.findViewById(R.id.txt_validate_phone_msg);
        mCodeClear = (ImageView) rootView.findViewById(R.id.img_validate_clear);
        mCode = (EditText) rootView.findViewById(R.id.edit_validate_code);
        mCodeErrorMsg = (TextView) rootView.findViewById(R.id.txt_validate_code_msg);
        mValidateBtn = (Button) rootView.findViewById(R.id.btn_validate_confirm);
        return rootView;
    }

    @Override
    protected void initContainer(View containerView) {
        // The base class switches between these three views to show the no-data, waiting or list
        // state; the list itself is the data container.
        mNoDataContainer = containerView.findViewById(R.id.nodata_container);
        mWaitingContainer = containerView.findViewById(R.id.lay_waiting_container);
        mDataContainer = containerView.findViewById(R.id.pull_list);

        mNoDataTxt = (TextView) containerView.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView) containerView.findViewById(R.id.txt_loading);


        // Sets the bookings-specific empty text and makes the point image inside the no-data
        // container visible.
        mNoDataTxt.setText(R.string.empty_data_booking);
        mNoDataContainer.findViewById(R.id.img_point).setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches clicks by view id. Refresh needs a stored user: with one, and no load running, it
     * empties the adapter and requests page 0 again; without one, it switches to the verification
     * form. The other ids open the validation screen, open the about screen for a result, or open
     * the notice screen with refresh set to false.
     */
    @Override
    protected void onBackClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_title_right) {
            DLog.d(TAG, "refresh");
            SLUser slUser = SLDataCore.getSLUser();
            if (slUser != null) {
                if (!isLoading) {
                    ((SLHomeBookingAdapter) mAdapter).setDatas(new ArrayList<>());
                    mAdapter.notifyDataSetChanged();
                    fetchData(true);
                }
            } else {
                showValidateView();
                GUtil.showToast("需要先登录.");
                Utils.addUmengEventForGanji(App.getApp_2(), "C_center_land");
            }
        } else if (id == R.id.btn_validate) {
            GJNavigation.startValidate(getActivity(), getParentFragment());
            Utils.addUmengEventForGanji(App.getApp_2(), "C_center_modify");
            Utils.addUmengEventForGanji(App.getApp_2(), "C_land");
        } else if (id == R.id.txt_title_right) {
            // Started from the parent fragment with REQUEST_ABOUT_CODE, so the result comes back
            // through onActivityResult.
            GJNavigation.startFragmentForResult(getActivity(), getParentFragment(), REQUEST_ABOUT_CODE, SLAboutFragment.class.getName(), null, null);
        } else if (id == R.id.lay_title_left_btn) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("refresh", false);
            GJNavigation.startNotice(getActivity(), bundle);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.d(TAG, "onActivityCreated");
        // Created here rather than in onCreateView because it needs the host activity.
        mAdapter = new SLHomeBookingAdapter(getActivity());
        ((SLHomeBookingAdapter) mAdapter).setOperationListener(mOperationListener);
        mListView.setAdapter(mAdapter);
        mEPhonenumber.addTextChangedListener(mPhoneWatcher);
        mCode.addTextChangedListener(mCodeWatcher);
        mValidateOrRetry.setOnClickListener(mClickListener);
        mValidateBtn.setOnClickListener(mClickListener);
        mCodeClear.setOnClickListener(mClickListener);

    }

    public SLHomeBookingFragment() {

    }

    /**
     * Runs when this tab becomes current. With a stored user, updateData either redraws cached
     * rows or starts a load, and then showBookingView calls fetchData(true). If updateData already
     * started a load, isLoading makes that second call do nothing; otherwise the cached rows are
     * cleared and page 0 is fetched again.
     */
    @Override
    public void onSelected() {
        SLUser slUser = SLDataCore.getSLUser();
        DLog.d(TAG, "selected:" + slUser);
        if (slUser != null) {
            updateData(true);
            showBookingView();
        } else {
            showValidateView();
        }
    }

    private void showValidateView() {
        showDataContainer();
        mValidateLayout.setVisibility(View.VISIBLE);
        mBookingLayout.setVisibility(View.GONE);
        mSlActionBar.setTitle("验证手机");
        mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
    }

    /**
     * Also starts a fresh load and fills the phone label from the stored user's isPhone field;
     * with no stored user, it only swaps the layouts.
     */
    private void showBookingView() {
        mValidateLayout.setVisibility(View.GONE);
        mBookingLayout.setVisibility(View.VISIBLE);
        mSlActionBar.setTitle(R.string.home_tab_title_booking);
        mSlActionBar.getImgRightBtn().setVisibility(View.VISIBLE);
        SLUser slUser = SLDataCore.getSLUser();
        if (slUser != null) {
            fetchData(true);
            mPhonenumber.setText(String.format(getString(R.string.booking_my_phone), slUser.isPhone));
        }
    }

    /**
     * When a load is already running, the call does nothing. With refresh, it drops cached rows,
     * shows the waiting state and restarts at page 0. A request goes out when refreshing or when
     * hasNextPage allows another page, and mCurr then advances in that branch. So a refresh asks
     * for page 0 and leaves mCurr at 1, and onListComplete steps it back on most failures.
     */
    @Override
    public void fetchData(boolean refresh) {
        DLog.d(TAG, "fetchData:" + refresh + " mcurr:" + mCurr + " isLoading:" + isLoading);
        if (!isLoading) {
            if (refresh) {
                if (mSLData != null && mSLData.mDataList != null) {
                    mSLData.mDataList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                showWaitingContainer(0);
                mCurr = 0;
            }

            if (refresh || hasNextPage()) {
                isLoading = true;
                SLServiceClient client = SLServiceClient.getInstance();
                SLUser slUser = SLDataCore.getSLUser();
                if (null != slUser) {
                    // Pages hold 20 bookings, and mCurr is the page value sent to the service,
                    // starting from 0 after a refresh.
                    client.issueGetMyNeedsPosts(GJApplication.getContext(), downloadListener, slUser, mCurr, 20);
                }
                mCurr++;
            } else {
                DLog.d(TAG, "don't has next page.");
                // When there is no further page, only the pull-to-refresh spinner is stopped.
                if (mPullToRefreshList != null){
                    mPullToRefreshList.onRefreshComplete();
                }
            }
        }
    }

    /**
     * Sends page responses to onListComplete, where the base class handles them first and this
     * class then merges them.
     */
    RequestListener downloadListener = new RequestHandler() {

        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };


    /**
     * Updates the unread badge beside the left action bar button from the application's notice
     * cache. A missing bean, or a count of zero or less, hides the badge; a count of 3 shows "3".
     */
    @Override
    public void onResume() {
        super.onResume();
        int msg = 0;
        SLNoticeCacheBean noticeBean = App.getApp_2().getNoticeBean();
        if (noticeBean != null) {
            msg = noticeBean.getCount();
        }
        DLog.d(TAG, "update msg:" + noticeBean);
        TextView txt_title_leftMsg = mSlActionBar.getTxtTitleLeftMsg();
        if (msg > 0) {
            txt_title_leftMsg.setText(String.valueOf(msg));
            txt_title_leftMsg.setVisibility(View.VISIBLE);
        } else {
            txt_title_leftMsg.setText(null);
            txt_title_leftMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Any successful result re-runs onSelected, so the layout follows whether a user is now
     * stored. A successful return from the about screen first clears the cached bookings so they
     * are reloaded. Any other result only falls back to the form when there is still no user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ABOUT_CODE) {
                if (mSLData != null && mSLData.mDataList != null) {
                    mSLData.mDataList.clear();
                }
            }
            onSelected();
        } else {
            if (SLDataCore.getSLUser() == null) {
                showValidateView();
            }
        }
    }


    /**
     * Callbacks from list rows: onAction opens the evaluation dialog for a row, and onDial
     * confirms and places a call to the order's phone. onClick has no body.
     */
    AdapterOperationListener mOperationListener = new AdapterOperationListener() {
        @Override
        public void onAction(int position) {
            DLog.d(TAG, "onAction:" + position);
            showEvalDialog(position);
            Utils.addUmengEventForGanji(App.getApp_2(), "C_center_eva");
        }

        @Override
        public void onDial(int position, final Object data) {
            Utils.addUmengEventForGanji(App.getApp_2(), "C_center_tal");

            // The row's booking is needed later for its sub-category fields, while data carries
            // the specific order whose phone is dialled.
            final SLBooking slBooking = (SLBooking) mAdapter.getItem(position);
            final SLBookingOrder slBookingOrder = (SLBookingOrder) data;
            // An order without a phone stops here with a toast, before any dialog is created or
            // shown.
            if (TextUtils.isEmpty(slBookingOrder.phone)) {
                DLog.w(TAG, "no phone number");
                GUtil.showToast("没有电话号码");
                return;
            }
            if (mDialDialog == null) {
                mDialDialog = GJNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog);
            }
            TextView txtContent = (TextView) mDialDialog.findViewById(R.id.txt_content);
            txtContent.setText(slBookingOrder.phone);
            // Listeners are set on every dial so that the final variables they capture belong to
            // this order, not to the order from the first dial.
            mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialDialog.dismiss();
                }
            });
            mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a call record from the order. Both timestamps are the moment of
                    // confirming, and evaluation stays unset when the order has no employee
                    // evaluation.
                    SLDialLog slDialLog = new SLDialLog();
                    slDialLog.receiver = slBookingOrder.name;
                    slDialLog.mobile = slBookingOrder.phone;
                    slDialLog.label = slBookingOrder.unit;
                    slDialLog.price_label = slBookingOrder.servicePrice;
                    slDialLog.createAt = System.currentTimeMillis();
                    slDialLog.requiredAt = System.currentTimeMillis();

                    SLEmployeeEval employeeEval = slBookingOrder.employeeEval;
                    if (employeeEval != null) {
                        slDialLog.evaluation = employeeEval.star;
                    }

                    // The login values default to empty strings, so the record is still passed on
                    // when no user is stored.
                    String loginName = "";
                    String loginId = "";
                    SLUser slUser = SLDataCore.getSLUser();
                    if (slUser != null) {
                        loginName = slUser.loginName;
                        loginId = slUser.loginId;
                        slDialLog.caller = slUser.loginName;
                        slDialLog.userid = slUser.loginId;
                    }
                    // The call record goes to GUtil.dial before the system call screen is started
                    // with the same phone number.
                    GUtil.dial(slDialLog, loginName, loginId, "", "", slBookingOrder.employee_id, slBooking.subCategoryName, slBooking.subCategoryId, slBookingOrder.bid_user_id);


                    GJNavigation.call(getActivity(), slBookingOrder.phone);
                    mDialDialog.dismiss();
                }
            });
            mDialDialog.show();
        }

        @Override
        public void onClick(String id, Object obj) {

        }

        /**
         * 评论dialog
         */
        private void showEvalDialog(int position) {
            // The dialog is created once and reused. Each time it is shown, it gets the tapped
            // booking, the comment source value 1 and mCommentListener, which receives the result.
            if (mDialog == null) {
                mDialog = new SLEvalDialog(getActivity());
            }
            SLBooking slBooking = (SLBooking) mAdapter.getItem(position);
            mDialog.setSlBooking(slBooking);
            mDialog.setCommentFrom(1);
            mDialog.setListener(mCommentListener);
            mDialog.show();
        }
    };

    private SLEvalDialog mDialog;
    /**
     * Receives the evaluation result as an SLEvalBean and finds the first cached booking with the
     * same needsId. It copies the new status onto that booking's first order only, and a booking
     * with no orders is matched but left unchanged. It then gives the list to the adapter again.
     * Any exception, for example from a null cache or a different object type, is printed, and the
     * adapter is not touched.
     */
    CommentListener mCommentListener = new CommentListener() {

        @Override
        public void onComment(String commentID, Object obj) {
            DLog.d(TAG, "id:" + commentID + " obj:" + obj);
            try {
                SLEvalBean slEvalBean = (SLEvalBean) obj;
                SLBooking slBooking = slEvalBean.slBooking;

                ArrayList<SLBooking> arrayList = mSLData.mDataList;
                for (SLBooking booking : arrayList) {
                    if (booking.needsId.equals(slBooking.needsId)) {
                        ArrayList<SLBookingOrder> bookingOrders = booking.bookingOrders;
                        if (bookingOrders != null && bookingOrders.size() > 0) {
                            SLBookingOrder order = bookingOrders.get(0);
                            order.commentStatus = slEvalBean.status;
                            DLog.v(TAG, "update order:" + order);
                        }
                        break;
                    }
                }
                ((SLHomeBookingAdapter) mAdapter).setDatas(arrayList);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * Handles a page response after the base class. On status 0, the body is parsed: when mSLData
     * is null, the parsed object is taken as is; otherwise its rows are appended and total_number
     * is replaced, so two pages of 20 leave 40 rows. A null parse result, an exception, or any
     * error status other than -100 and -7 decrements mCurr, so the same page is requested next
     * time. Status -100 or -7 opens the validation screen. Other errors show a toast when rows are
     * cached, or the no-data state otherwise.
     */
    @Override
    public void onListComplete(RequestEntry requestEntry) {
        super.onListComplete(requestEntry);
        if (requestEntry != null) {
            InputStream userData = (InputStream) requestEntry.userData;
            DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + userData);
            if (userData != null && requestEntry.statusCode == 0) {
                try {
                    // The log line reads the stream to its end, so reset must rewind it before the
                    // parser reads the same body.
                    DLog.d(TAG, "result:" + StreamUtil.getStringFromInputStream(userData));
                    userData.reset();
                    SLData slData = GJJsonParser.parseBookings(userData);
                    DLog.d(TAG, "data:" + slData);
                    if (slData != null) {
                        if (mSLData == null) {
                            mSLData = slData;
                        } else {
                            if (mSLData.mDataList == null) {
                                mSLData.mDataList = slData.mDataList;
                            } else if (slData.mDataList != null) {
                                mSLData.mDataList.addAll(slData.mDataList);
                            }
                            mSLData.total_number = slData.total_number;
                        }
                    } else {
                        if (mCurr > 0) {
                            mCurr--;
                        }
                    }
                    // The view is redrawn only while the fragment is resumed; otherwise the merged
                    // rows wait in mSLData for the next updateView.
                    if (isResumed()) {
                        updateView();
                        if (mPullToRefreshList != null) {
                            mPullToRefreshList.setLastUpdatedLabel("上次更新于:" + TimeUtil.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCurr > 0) {
                        mCurr--;
                    }
                }

            } else if (requestEntry.statusCode == -100 || requestEntry.statusCode == -7) {
                GUtil.showToast("用户需要重新绑定!");
                GJNavigation.startValidate(getActivity(), getParentFragment());
                Utils.addUmengEventForGanji(App.getApp_2(), "C_center_land");
            } else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                if (mSLData != null && mSLData.mDataList != null) {
                    GUtil.showToast("连接失败.");
                } else {
                    showNoDataContainer("连接失败.");
                }
                if (mCurr > 0) {
                    mCurr--;
                }
            } else {
                DLog.d(TAG, "requestEntry.else");
                if (mSLData != null && mSLData.mDataList != null) {
                    GUtil.showToast("连接失败.");
                } else {
                    showNoDataContainer("连接失败.");
                }

                if (mCurr > 0) {
                    mCurr--;
                }
            }
        }
    }

    /**
     * Prefers cached data: when mSLData holds a list, even an empty one, it only redraws. A new
     * load starts only when there is no cached list and scrollToTop is set, and then only if a
     * user is stored; without one, it shows a toast.
     */
    private void updateData(boolean scrollToTop) {
        boolean hasUpdate = false;
        if (mSLData != null && mSLData.mDataList != null) {
            updateView();
            hasUpdate = true;
        }

        if (!hasUpdate && scrollToTop) {
            SLUser slUser = SLDataCore.getSLUser();
            if (slUser != null) {
                fetchData(true);
                mPhonenumber.setText(String.format(getString(R.string.booking_my_phone), slUser.isPhone));
            } else {
                GUtil.showToast("需要先绑定手机.");
            }
        }
    }


    /**
     * With at least one row, it shows the list and hands the whole cached list to the adapter.
     * With none, the no-data state appears only when the adapter is also empty, so rows already on
     * screen stay.
     */
    private void updateView() {
        if (mSLData != null && mSLData.mDataList != null && mSLData.mDataList.size() > 0) {
            showDataContainer();
            mListView.setVisibility(View.VISIBLE);
            ((SLHomeBookingAdapter) mAdapter).setDatas(mSLData.mDataList);
            mAdapter.notifyDataSetChanged();
        } else {
            if (mAdapter.getCount() < 1) {
                showNoDataContainer(null);
                mNoDataContainer.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Time of the last code request on the elapsedRealtime clock; the countdown subtracts it, and
     * that clock does not change when the wall clock is set.
     */
    long elapsedtime = 0;
    /**
     * Used to post the countdown runnable on the thread that created the fragment; the messages
     * themselves are not acted on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * 时间间隔
     */
    private static final long DELTA = 1000 * 60 * 5;

    int isValidating = 0;

    /**
     * Removes any pending tick before posting a new one, so repeated requests never run two
     * countdowns at once.
     */
    private void updateButtonState() {
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.postDelayed(mRefreshRunnable, 1000);

    }

    /**
     * Runs once a second while less than five minutes (300000 ms) have passed since elapsedtime,
     * showing the remaining whole seconds; for example, 1000 ms after a request it shows (299s).
     * After that it stops posting and enables the retry button again.
     */
    Runnable mRefreshRunnable = new Runnable() {

        @Override
        public void run() {

            long position = SystemClock.elapsedRealtime() - elapsedtime;
            if (position < DELTA) {
                long valid = (DELTA - position) / 1000;
                mValidateOrRetry.setText("(" + valid + "s)" + getString(R.string.validate_request_code_retry));
                mHandler.postDelayed(mRefreshRunnable, 1000);
            } else {
                mHandler.removeCallbacks(mRefreshRunnable);
                mValidateOrRetry.setEnabled(true);
                mValidateOrRetry.setText(R.string.validate_re_request_code);
            }

        }
    };


    /**
     * Handles the three controls of the verification form: request a code, confirm the code, and
     * clear the code field.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_validate_or_retry) {
                getValidateCode();
            } else if (id == R.id.btn_validate_confirm) {
                validate();
            } else if (id == R.id.img_validate_clear) {
                mCode.setText(null);
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        // Accepts only 11-digit numbers that start with 1 followed by 3, 4, 5 or 8, such as
        // 13800000000; anything else, including empty input, only shows a toast.
        String phone = mEPhonenumber.getEditableText().toString();
        if (!TextUtils.isEmpty(phone)) {
            if (phone.matches("^1[3458]\\d{9}$")) {
                SLServiceClient client = SLServiceClient.getInstance();
                // The button is disabled and the countdown starts before the reply arrives;
                // getCodeListener enables it again early only when the server reports an error.
                mValidateOrRetry.setEnabled(false);
                client.issueGetAuthCodeOrBind(GJApplication.getContext(), getCodeListener, "GetCode", "2", "", phone, null);
                elapsedtime = SystemClock.elapsedRealtime();
                updateButtonState();
            } else {
                GUtil.showToast("请输入正确的手机号");
            }
        } else {
            GUtil.showToast("请输入正确的手机号");
        }
    }

    /**
     * Only a body with request status 0 is looked at. A JSON status other than "0" shows the error
     * text, stops the countdown and, while resumed, enables the retry button again. Other request
     * failures are only logged, so the button stays disabled until the countdown ends.
     */
    RequestListener getCodeListener = new RequestHandler() {

        @Override
        public void onComplete(RequestEntry requestEntry) {
            if (requestEntry == null) {
                GUtil.showToast("请求失败.");
                return;
            }
            InputStream userData = (InputStream) requestEntry.userData;
            DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + userData);
            if (userData != null && requestEntry.statusCode == 0) {
                try {
                    DLog.d(TAG, "result:" + StreamUtil.getStringFromInputStream(userData));
                    userData.reset();
                    // The reset above rewinds the stream that the log line consumed, so this
                    // second read gets the full body again.
                    JSONObject jsonObject = new JSONObject(StreamUtil.getStringFromInputStream(userData));
                    if (!"0".equals(jsonObject.optString("status"))) {
                        GUtil.showToast("出错了:" + jsonObject.optString("errMessage") + jsonObject.optString("errDetail"));
                        mHandler.removeCallbacks(mRefreshRunnable);
                        if (isResumed()) {
                            mValidateOrRetry.setEnabled(true);
                            mValidateOrRetry.setText(R.string.validate_re_request_code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                DLog.d(TAG, "requestEntry.else" + requestEntry.statusCode + " error:" + requestEntry.statusMessage);
            }
        }
    };


    /**
     * 验证
     */

    private void validate() {
        // Checks in this order: phone present, phone matching the same pattern as getValidateCode,
        // code present; the first failure shows a toast. The bind request is sent only when the
        // host is a GJActivity, because that host shows the progress dialog while waiting.
        String phone = mEPhonenumber.getEditableText().toString();
        String code = mCode.getEditableText().toString();
        if (TextUtils.isEmpty(phone)) {
            GUtil.showToast("手机不能为空");
        } else if (!phone.matches("^1[3458]\\d{9}$")) {
            GUtil.showToast("手机格式不正确");
        } else if (TextUtils.isEmpty(code)) {
            GUtil.showToast("验证不能为空");
            mCodeErrorMsg.setVisibility(View.VISIBLE);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof GJActivity) {
                GJActivity gjActivity = (GJActivity) activity;
                gjActivity.showProgressDialog("正在验证...", false);
                SLServiceClient client = SLServiceClient.getInstance();
                client.issueBind(GJApplication.getContext(), bindListener, phone, code, "1");
            }

        }

    }


    /**
     * Dismisses the progress dialog first, so it closes on every outcome while the fragment is
     * attached. A status 0 body is parsed into an SLUser, which counts as bound only when it has
     * both a loginId and a loginName. The SessionId and Token response headers are then copied
     * onto it, and SLDataCore saves it. A parse failure or a missing header ends in the catch
     * block, and nothing is saved.
     */
    RequestListener bindListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            if (getActivity() != null) {
                ((GJActivity) getActivity()).dismissProgressDialog();
            }
            if (requestEntry == null) {
                GUtil.showToast("请求失败.");
                return;
            }
            InputStream userData = (InputStream) requestEntry.userData;
            DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + userData);
            if (userData != null && requestEntry.statusCode == 0) {
                try {
                    DLog.d(TAG, "result:" + StreamUtil.getStringFromInputStream(userData));
                    userData.reset();
                    SLData slData = GJJsonParser.parseUser(userData);
                    SLUser slUser = (SLUser) slData.mData;
                    if (slUser == null || TextUtils.isEmpty(slUser.loginId) || TextUtils.isEmpty(slUser.loginName)) {
                        GUtil.showToast("绑定出错:" + slData.errorDetail);
                    } else {
                        String sessionId = requestEntry.response.getLastHeader("SessionId").getValue();
                        String tokenId = requestEntry.response.getLastHeader("Token").getValue();
                        slUser.sessionId = sessionId;
                        slUser.token = tokenId;
                        SLDataCore.saveSLUser(slUser);
                        if (isResumed()) {
                            showBookingView();
                            // showBookingView has just started a load, so here updateData either
                            // redraws the cleared list or finds isLoading set, and it does not
                            // fetch a second time.
                            updateData(true);
                            showNoDataContainer(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                    DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                    GUtil.showToast("绑定失败,请确定网络是否正常.");
                } else {
                    DLog.d(TAG, "requestEntry.else");
                    GUtil.showToast("绑定,网络连接超时");
                }
            }
        }
    };
    /**
     * Shows the phone error text while a non-empty entry fails the pattern and hides it once the
     * entry matches; clearing the field leaves the error text as it was.
     */
    private TextWatcher mPhoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            if (!TextUtils.isEmpty(content)) {
                if (!content.matches("^1[3458]\\d{9}$")) {
                    mPhoneErrorMsg.setVisibility(View.VISIBLE);
                } else {
                    mPhoneErrorMsg.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    /**
     * The clear icon is visible only while the code field has text.
     */
    private TextWatcher mCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                mCodeClear.setVisibility(View.GONE);
            } else {
                mCodeClear.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Cancels any pending countdown tick so the runnable does not touch this fragment's views
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRefreshRunnable);
    }
}
