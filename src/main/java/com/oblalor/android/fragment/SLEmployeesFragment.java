/*
 * Shows a paged list of employees for one sub-category, fetched from a search service by current
 * city plus an optional area or GPS filter. onCreate reads the sub-category, onResume loads or
 * redraws, and fetchData builds a filter and asks for page mCurr with 20 rows. onListComplete
 * appends parsed rows to mSLData and rolls mCurr back on failure. The area dialog stores
 * mStreetInfor and mDistrictInfor and restarts from page 0. Row actions open the map, the detail
 * screen or a dial confirmation dialog, and any RESULT_OK activity result closes the hosting
 * activity.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.oblalor.android.App;
import com.oblalor.android.DataCore;
import com.oblalor.android.GJApplication;
import com.oblalor.android.activities.SLEmployeeAreaDialog;
import com.oblalor.android.activities.SLMapActivity;
import com.oblalor.android.adapter.SLEmployeeAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.db.DistrictInfor;
import com.oblalor.android.data.db.StreetInfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.location.LocManager;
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
import com.oblalor.android.listener.SelectCityListener;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLDialLog;
import com.oblalor.android.model.SLEmployee;
import com.oblalor.android.model.SLEmployeeEval;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;

import java.io.InputStream;
import java.util.ArrayList;

public class SLEmployeesFragment extends AbsBaseListFragment<SLEmployee> {

    public static final String TAG = "SLEmployeesFragment";
    /**
     * Required sub-category: onResume finishes the activity when it is null, and fetchData,
     * updateTitle and doDial dereference it.
     */
    SLCategory mSubCategory;
    Button mPublish;
    SLEmployeeAreaDialog mAreaDialog;
    /**
     * Area chosen in the dialog; buildQueryFilter gives mStreetInfor precedence over this
     * district.
     */
    DistrictInfor mDistrictInfor;
    StreetInfor mStreetInfor;
    /**
     * Created lazily by doDial and reused; its button listeners are rebound on every dial so they
     * capture the current employee.
     */
    public Dialog mDialDialog;

    /**
     * Row button callbacks. onAction reads the row from the adapter while onDial and onClick index
     * mSLData.mDataList; both match once updateView has handed that list to the adapter. onClick
     * expects the position as a decimal string, so a non-numeric value throws
     * NumberFormatException.
     */
    AdapterOperationListener mOperationListener = new AdapterOperationListener() {
        @Override
        public void onAction(int position) {
            SLEmployee employee = (SLEmployee) mAdapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("employee", employee);
            bundle.putSerializable("sub_category", mSubCategory);
            startMap(bundle);
            Utils.addUmengEventForGanji(App.getApp_2(), "C_list_Position");
        }

        @Override
        public void onDial(int position, Object obj) {
            SLEmployee employee = mSLData.mDataList.get(position);
            doDial(employee);
        }

        @Override
        public void onClick(String value, Object obj) {
            SLEmployee employee = mSLData.mDataList.get(Integer.valueOf(value));
            itemClick(employee);
        }
    };

    /**
     * Sent with the map activity; onActivityResult does not check it.
     */
    public static final int REQUEST_MAP_CODE = 0x102;

    /**
     * Arguments win over saved state; the saved copy is only used when the arguments carry no
     * sub-category.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubCategory = (SLCategory) getArguments().getSerializable("sub_category");
        }
        if (mSubCategory == null && savedInstanceState != null) {
            mSubCategory = (SLCategory) savedInstanceState.getSerializable("sub_category");
        }
        DLog.d(TAG, "onCreate:" + mSubCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLog.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.sl_employee_list, container, false);
        initContainer(rootView);
        mPullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_list);
        mPullToRefreshList.setShowIndicator(false);
        mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();
        mPublish = (Button) rootView.findViewById(R.id.btn_publish);
        mSlActionBar = (SLActionBar) rootView.findViewById(R.id.sl_actionbar);
        // The left and right action bar buttons both report to mBackListener, which onBackClick
        // dispatches by view id.
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.setConfirmImage(R.drawable.ic_map_normal, mBackListener);
        mSlActionBar.setTitle(R.string.employee_title);
        mSlActionBar.getTxtTitle().setTextColor(getResources().getColor(R.color.sl_employee_title_color));
        // The map button stays hidden until updateView finds rows.
        mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
        // mNoDataTxt is assigned in initContainer, so that call must come first.
        mNoDataTxt.setText(R.string.empty_data_employee_list);
        return rootView;
    }

    @Override
    protected void initContainer(View rootView) {
        mNoDataContainer = rootView.findViewById(R.id.nodata_container);
        mWaitingContainer = rootView.findViewById(R.id.lay_waiting_container);
        mDataContainer = rootView.findViewById(R.id.lay_data_container);
        mNoDataTxt = (TextView) rootView.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView) rootView.findViewById(R.id.txt_loading);
    }

    private void publish() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("sub_category", mSubCategory);
        GJNavigation.startPublish(getActivity(), bundle);
        Utils.addUmengEventForGanji(App.getApp_2(), "C_list_Release");
    }

    @Override
    protected void onBackClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                getActivity().finish();
                break;
            case R.id.btn_title_right:
                if (mSLData != null && mSLData.mDataList != null && mSLData.mDataList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("employee_data", mSLData);
                    bundle.putSerializable("sub_category", mSubCategory);
                    startMap(bundle);
                    Utils.addUmengEventForGanji(App.getApp_2(), "C_list_maps");
                }
                break;
            case R.id.lay_center_text_container:
                selectCity();
                break;
            case R.id.txt_title_right:
                if (!isLoading) {
                    ((SLEmployeeAdapter) mAdapter).setDatas(new ArrayList<SLEmployee>());
                    mAdapter.notifyDataSetChanged();
                    fetchData(true);
                }
                break;
        }
    }

    private void startMap(Bundle bundle) {
        Intent intent = new Intent(getActivity(), SLMapActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MAP_CODE);
    }

    @Override
    protected int getLoadCount() {
        // Counts rows currently in the adapter.
        return mAdapter.getCount();
    }

    @Override
    public void fetchData(boolean ignoreCache) {
        DLog.d(TAG, "fetchData:" + ignoreCache + " mcurr:" + mCurr + " isLoading:" + isLoading);
        if (!isLoading) {
            if (ignoreCache) {
                if (mSLData != null && mSLData.mDataList != null) {
                    mSLData.mDataList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                showWaitingContainer(0);
                mCurr = 0;
            }
            if (ignoreCache || hasNextPage()) {
                // Set before issuing so that repeated calls while the request is pending do
                // nothing.
                isLoading = true;
                final String queryFilter = buildQueryFilter();
                SLServiceClient.getInstance().issueSearchEmployees(GJApplication.getContext(),
                        downloadListener, DataCore.getCurrentCityInfo(getActivity()).cityId,
                        mSubCategory.id, mCurr, 20, queryFilter);
                mCurr += 1;
            } else {
                // No request is made here, so the pull-to-refresh spinner must be stopped by hand.
                DLog.d(TAG, "don't has next page.");
                if (mPullToRefreshList != null) {
                    mPullToRefreshList.onRefreshComplete();
                }
            }
        }
    }

    /**
     * Three cases. With a street selected, a district and street filter is used. With only a
     * district, both ids become "-2" plus the current coordinates, or the filter stays empty
     * without a location. With neither, coordinates are sent only when a GPS timestamp exists, a
     * location is known and its city matches the current city. A zero timestamp starts a location
     * request and this request goes out unfiltered; a city mismatch also sends no filter but
     * starts no request.
     */
    private String buildQueryFilter() {
        String filter = "";
        if (mStreetInfor != null) {
            filter = buildStreetFilter();
        } else {
            App app = App.getApp_2();
            Cityinfor cityInfor = DataCore.getCurrentCityInfo(getActivity());
            GJLocationInfo locInfor = app.getLocationInfo();

            if (mDistrictInfor != null) {
                DLog.d(TAG, "全部区域." + locInfor);
                if (locInfor != null) {
                    String condition = locInfor.getLatitude() + "," + locInfor.getLongitude();
                    filter = buildLatLng("-2", "-2", condition);
                }
            } else {
                long timestamp = app.getGpsTimestamp();
                DLog.d(TAG, "timestampe:" + timestamp + " cityinfo:" + cityInfor + " location:" + locInfor);
                if (timestamp <= 0 || locInfor == null
                        || !cityInfor.cityId.equals(String.valueOf(locInfor.getCityID()))) {
                    if (timestamp <= 0) {
                        LocManager.getInstance().requestLocation(mLocationListener);
                    }
                } else {
                    filter = buildLatLng(locInfor);
                }
            }
        }
        return filter;
    }

    /**
     * Example: latitude 39.9 and longitude 116.4 give
     * [{"name":"latlng","operator":"=","value":"39.9,116.4"}].
     */
    private String buildLatLng(GJLocationInfo locInfor) {
        String condition = locInfor.getLatitude() + "," + locInfor.getLongitude();
        String filter = buildLatLng(null, null, condition);
        DLog.d(TAG, "buildLatLng:" + filter);
        return filter;
    }

    /**
     * A street id of "-1001" is sent as "-2" and the district is then read from that street's
     * districtInfo. The district id is only filled when mDistrictInfor is set. Example: street
     * "-1001" whose district id is "5", with mDistrictInfor id "5", gives districtId "5" and
     * streetId "-2".
     */
    private String buildStreetFilter() {
        String districtId = "", streetId = "";
        DistrictInfor districtInfo = mDistrictInfor;
        if (mStreetInfor != null) {
            if ("-1001".equals(mStreetInfor.streetId)) {
                streetId = "-2";
                districtInfo = mStreetInfor.districtInfo;
            } else {
                streetId = mStreetInfor.streetId;
            }
        }
        if (mDistrictInfor != null) {
            districtId = ("-1001".equals(districtInfo.districtId) ? "-2" : mDistrictInfor.districtId);
        }
        String filter = buildLatLng(districtId, streetId, "");
        DLog.d(TAG, "buildStreetFilter:" + filter);
        return filter;
    }

    // Builds the JSON filter array sent with the search request; empty values are skipped.
    private String buildLatLng(String districtId, String streetId, String condition) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (!TextUtils.isEmpty(districtId)) {
            sb.append('{');
            sb.append("\"name\":\"districtId\",");
            sb.append("\"operator\":\"=\",");
            sb.append("\"value\":\"" + districtId + "\"");
            sb.append('}');
        }

        if (!TextUtils.isEmpty(streetId)) {
            // A separator goes in only when an object already follows the "[", so any subset of
            // the three values stays valid JSON; all three empty yields "[]".
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) != ',') {
                sb.append(",");
            }
            sb.append('{');
            sb.append("\"name\":\"streetId\",");
            sb.append("\"operator\":\"=\",");
            sb.append("\"value\":\"" + streetId + "\"");
            sb.append('}');
        }

        if (!TextUtils.isEmpty(condition)) {
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) != ',') {
                sb.append(",");
            }
            sb.append('{');
            sb.append("\"name\":\"latlng\",");
            sb.append("\"operator\":\"=\",");
            sb.append("\"value\":\"" + condition + "\"");
            sb.append('}');
        }
        sb.append("]");
        return sb.toString();
    }

    private void selectCity() {
        // One dialog per fragment, reused across openings; the listener is set again before each
        // show.
        if (mAreaDialog == null) {
            mAreaDialog = new SLEmployeeAreaDialog(this.getActivity());
        }
        mAreaDialog.setSelectCityListener(mSelectCityListener);
        mAreaDialog.show();
    }

    SelectCityListener mSelectCityListener = new SelectCityListener() {
        @Override
        public void onClick(StreetInfor streetInfor, double lat, double lng, Object obj) {
            DLog.d(TAG, "streetInfor:" + streetInfor + " lat:" + lat + " lng:" + lng + " obj:" + obj);
            mStreetInfor = streetInfor;
            mDistrictInfor = (DistrictInfor) obj;
            fetchData(true);
            updateTitle();
        }
    };

    /**
     * Subtitle precedence is street name, then the street's district name for street "-1001", then
     * the district name, else " - 附近". Example: street "-1001" in district "A" shows " - A". When
     * isBizArea is 0 the subtitle is cleared whatever was chosen.
     */
    private void updateTitle() {
        String title = " - 附近";
        if (mStreetInfor != null) {
            if ("-1001".equals(mStreetInfor.streetId)) {
                if (mStreetInfor.districtInfo != null) {
                    title = " - " + mStreetInfor.districtInfo.districtName;
                }
            } else {
                title = " - " + mStreetInfor.streetName;
            }
        } else if (mDistrictInfor != null) {
            title = " - " + mDistrictInfor.districtName;
        }
        DLog.d(TAG, "title:" + title);
        if (mSubCategory.isBizArea == 0) {
            mSlActionBar.setSubTitle("", false);
        } else {
            mSlActionBar.setSubTitle(title, true);
        }
    }

    /**
     * The adapter is built here, after onCreateView has set mListView, and needs
     * mOperationListener for its row buttons.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.d(TAG, "onActivityCreated");
        mAdapter = new SLEmployeeAdapter(getActivity());
        ((SLEmployeeAdapter) mAdapter).setOperationListener(mOperationListener);
        mListView.setAdapter(mAdapter);
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });

    }

    /**
     * Data is fetched only when nothing has been loaded; later resumes just redraw the rows
     * already held. The area dropdown is offered only when isBizArea is 1.
     */
    public void onResume() {
        super.onResume();
        DLog.d(TAG, "onResume");
        if (mSubCategory != null) {
            mSlActionBar.setTitle(mSubCategory.title);
            if (mSLData == null || mSLData.mDataList == null) {
                updateData(true);
            } else {
                updateView();
            }
            if (1 == mSubCategory.isBizArea) {
                mSlActionBar.setDropdown(mBackListener);
                updateTitle();
            } else {
                mSlActionBar.setDropdown(false);
            }
        } else {
            GUtil.showToast("系统错误,无法取得分类信息.");
            getActivity().finish();
        }
    }

    /**
     * Any RESULT_OK from a started activity finishes the host, whatever the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        if (resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row has no employee behind it, so taps on it are only logged.
        if (view == footerView) {
            DLog.d(TAG, "view==footerView");
        } else {
            SLEmployee employee = (SLEmployee) mAdapter.getItem(position);
            itemClick(employee);
            DLog.d(TAG, "employee: position:" + position + employee);
        }
    }

    /**
     * A null employee is ignored; otherwise the detail screen gets the employee and the
     * sub-category.
     */
    private void itemClick(SLEmployee employee) {
        if (employee != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("employee", employee);
            bundle.putSerializable("sub_category", mSubCategory);
            GJNavigation.startEmployeeDetail(getActivity(), bundle);
            Utils.addUmengEventForGanji(App.getApp_2(), "C_list_Details");
        }
    }

    /**
     * Forwards request completion to onListComplete.
     */
    RequestListener downloadListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };

    /**
     * Lets onCreate restore the sub-category when the arguments no longer carry it.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("sub_category", mSubCategory);
    }

    /**
     * A null entry, a missing stream, a non-zero status, a null parse result or an exception all
     * roll mCurr back by one (never below 0), so the same page is requested again. Status 0 with a
     * stream is read once as text for logging and then reset before parsing; a stream that cannot
     * reset throws and takes the failure path. The first page becomes mSLData, later pages are
     * appended, and total_number is replaced by the latest value.
     */
    public void onListComplete(RequestEntry requestEntry) {
        super.onListComplete(requestEntry);
        if (requestEntry == null) {
            if (mMoreTxt != null) {
                // This path changes only the footer text, not the containers.
                mMoreTxt.setText("加载失败.");
            }
            if (mCurr > 0) {
                mCurr -= 1;
            }
        } else {
            InputStream inputStream = (InputStream) requestEntry.userData;
            DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + inputStream);
            if (inputStream != null && requestEntry.statusCode == 0) {
                try {
                    String result = StreamUtil.getStringFromInputStream(inputStream);
                    DLog.d(TAG, "result:" + result);
                    inputStream.reset();
                    SLData slData = GJJsonParser.parseEmployees(inputStream);
                    DLog.d(TAG, "slData:" + slData);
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
                        // The redraw happens only while resumed; otherwise onResume draws the
                        // rows, since mSLData is then non-null.
                        if (isResumed()) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateView();
                                }
                            }, 0);
                            if (mPullToRefreshList != null) {
                                mPullToRefreshList.setLastUpdatedLabel(
                                        "上次更新于:" + TimeUtil.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
                            }
                        }
                    } else {
                        if (mCurr > 0) {
                            mCurr -= 1;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // With nothing loaded, the empty view shows the message; when rows are already
                    // shown only a toast appears.
                    if (mSLData == null || mSLData.mDataList == null) {
                        showNoDataContainer("连接失败.");
                    } else {
                        GUtil.showToast("连接失败.");
                    }
                    if (mCurr > 0) {
                        mCurr -= 1;
                    }
                }
            } else if (requestEntry.statusCode == -2
                    || requestEntry.statusCode == -3) {
                DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                if (mSLData == null || mSLData.mDataList == null) {
                    showNoDataContainer("连接失败.");
                } else {
                    GUtil.showToast("连接失败.");
                }
                if (mCurr > 0) {
                    mCurr -= 1;
                }
            } else {
                DLog.d(TAG, "requestEntry.else");
                if (mSLData == null || mSLData.mDataList == null) {
                    showNoDataContainer("连接失败.");
                } else {
                    GUtil.showToast("连接失败.");
                }
                if (mCurr > 0) {
                    mCurr -= 1;
                }
            }
        }
    }

    /**
     * Redraws when rows are held; with no rows it fetches only if ignoreCache is true, so
     * updateData(false) on an empty list does nothing.
     */
    private void updateData(boolean ignoreCache) {
        boolean hasData = false;
        if (mSLData != null && mSLData.mDataList != null) {
            hasData = true;
            updateView();
        }
        if (!hasData && ignoreCache) {
            fetchData(ignoreCache);
        }
    }

    /**
     * With rows, the list and map button are shown and the adapter gets mSLData.mDataList. Without
     * rows, the empty view appears only if the adapter is also empty, so rows already displayed
     * are not hidden.
     */
    private void updateView() {
        if (mSLData != null && mSLData.mDataList != null && mSLData.mDataList.size() > 0) {
            showDataContainer();
            mListView.setVisibility(View.VISIBLE);
            ((SLEmployeeAdapter) mAdapter).setDatas(mSLData.mDataList);
            mAdapter.notifyDataSetChanged();
            mSlActionBar.getImgRightBtn().setVisibility(View.VISIBLE);
        } else {
            if (mAdapter.getCount() < 1) {
                showNoDataContainer(null);
                mSlActionBar.getImgRightBtn().setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty phone number only shows a toast. Confirming builds a dial log with createAt and
     * requiredAt both set to now, the star rating when an evaluation exists and the logged-in user
     * as caller. It records the call through GUtil.dial, then starts the phone call and closes the
     * dialog.
     */
    private void doDial(final SLEmployee employee) {
        if (TextUtils.isEmpty(employee.phonenumber)) {
            DLog.w(TAG, "no phone number");
            GUtil.showToast("没有电话号码");
        } else {
            if (mDialDialog == null) {
                mDialDialog = GJNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog);
            }
            TextView txtContent = (TextView) mDialDialog.findViewById(R.id.txt_content);
            txtContent.setText(employee.phonenumber);
            mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialDialog.dismiss();
                }
            });
            mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SLDialLog log = new SLDialLog();
                    log.receiver = employee.name;
                    log.mobile = employee.phonenumber;
                    log.label = employee.unit;
                    log.price_label = employee.priceLabel;
                    log.createAt = System.currentTimeMillis();
                    log.requiredAt = System.currentTimeMillis();
                    SLEmployeeEval employeeEval = employee.employeeEval;
                    if (employeeEval != null) {
                        log.evaluation = employeeEval.star;
                    }

                    // Both stay empty when no user is logged in, and the log's caller fields are
                    // then left unset.
                    String loginName = "", loginId = "";
                    SLUser user = SLDataCore.getSLUser();
                    if (user != null) {
                        loginName = user.loginName;
                        loginId = user.loginId;
                        log.caller = user.loginName;
                        log.userid = user.loginId;
                    }

                    GUtil.dial(log, loginName, loginId, "", "",
                            employee.id, mSubCategory.title, mSubCategory.id, employee.userid);
                    GJNavigation.call(getActivity(), employee.phonenumber);
                    Utils.addUmengEventForGanji(App.getApp_2(), "C_list_tel");
                    mDialDialog.dismiss();
                }
            });
            mDialDialog.show();
        }
    }

    /**
     * Created at construction on the constructing thread; onListComplete posts updateView through
     * it.
     */
    private Handler mHandler = new Handler();
}
