/*
 * Shows the detail page of one worker or, when the list type is COMPANY, one store. A list header
 * holds profile, service items, gallery and contact rows, and reviews are paged below it in four
 * tabs. onCreate reads arguments and saved state, onActivityCreated builds the header and adapter,
 * then updateData either reuses retained data or requests the full record and the first review
 * page. Both server replies arrive through request listeners and are posted through mHandler
 * before they touch any view. Review paging shares mCommentType, the cursor mCurr and isLoading:
 * each request raises mCurr and each failed reply lowers it again.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLMapActivity;
import com.oblalor.android.jujiabibei.adapter.SLEmployeeCommentAdapter;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLDialLog;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEmployeeComment;
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.model.SLImageBean;
import com.oblalor.android.jujiabibei.model.SLServiceCategoryItem;
import com.oblalor.android.jujiabibei.model.SLServiceItem;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.ui.GJCustomListView;
import com.oblalor.android.jujiabibei.utils.SLDES;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.jujiabibei.widget.SLTabBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.HListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 员工详细信息
 * 
 */
public class SLEmployeeDetailFragment extends SLAbsBaseListFragment<SLEmployeeComment> {
    /**
     * Log tag used by every SLLog call in this fragment, including those in the inner adapter.
     */
    public static final String TAG = "SLEmployeeDetailFragment";
    /**
     * Values for the "from" argument. FROM_COMPANY_LIST is what this screen itself passes when it
     * opens the map for the store address.
     */
    public static final int FROM_EMPLOYEE_LIST=0;
    public static final int FROM_COMPANY_LIST=1;

    // 最新，好中差
    int mCommentType = 0;
    // 每页数目
    int COMMENT_PAGE_SIZE = 10;

    // 详细信息数据
    SLEmployee mEmployee;
    // 返回数据
    SLData<SLEmployee> mEmployeeData;

    /**
     * Confirmation dialog for calling. dial() builds it on first use, and onDestroyView drops it
     * so the next view gets a new one.
     */
    public Dialog mDialDialog;

    /**
     * Server totals for the good, neutral and bad tabs (indices 1 to 3). updateComment sets them
     * and hasNextPage compares them with the loaded count. The total for tab 0 lives in mSLData
     * instead.
     */
    int mGoodTotal = 0;
    int mSecondaryTotal = 0;
    int mBadTotal = 0;

    // 产品列表进入或店铺列表进入
    int mFrom=FROM_EMPLOYEE_LIST;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes keeps mEmployeeData and the review
        // lists in memory, so updateData can redraw from them instead of sending new requests.
        setRetainInstance(true);

        // Arguments win. The saved-state reads below only fill fields that are still null after
        // them.
        if (getArguments() != null) {
            mSubCategory = (SLCategory) getArguments().getSerializable("sub_category");
            title = getArguments().getString("title");
            mEmployee = (SLEmployee) getArguments().getSerializable("employee");
            mListType = (SLData.LIST_TYPE)getArguments().getSerializable("list_type");
            mFrom=getArguments().getInt("from", FROM_EMPLOYEE_LIST);
        }
        
        if (mSubCategory == null && savedInstanceState != null) {
            mSubCategory = (SLCategory) savedInstanceState.getSerializable("sub_category");
        }
        
        if(title==null&&savedInstanceState!=null){
            title= savedInstanceState.getString("title");
        }
        
        if (mEmployee == null && savedInstanceState != null) {
            mEmployee = (SLEmployee) savedInstanceState.getSerializable("employee");
        }

        // Splits the screen width minus 24dp into three columns. For example, a width of 1080 px
        // where 24dp is 72 px gives (1080 - 72) / 3 = 336. When the width is not positive, the
        // field default of 200 stays.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        if(metrics.widthPixels>0){
            itemWidth=(metrics.widthPixels-SLUtil.convertDpToPx(24))/3;
        }
        SLLog.d(TAG, "itemWidth:"+itemWidth);
        
        // The loading, empty-URI and failure placeholder is a head icon for workers and a store
        // picture for any other list type. mFailedBitmap and the portrait in showOrHideItem follow
        // the same split.
        if(mListType==SLData.LIST_TYPE.EMPLOYEE)
            options=new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.sl_ic_head_normal)
            .showImageForEmptyUri(R.drawable.sl_ic_head_normal)
            .showImageOnFail(R.drawable.sl_ic_head_normal)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        else
            options=new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.sl_pic_dianpu)
            .showImageForEmptyUri(R.drawable.sl_pic_dianpu)
            .showImageOnFail(R.drawable.sl_pic_dianpu)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SLLog.d(TAG, "onCreateView:" + savedInstanceState);
        View view = inflater.inflate(R.layout.sl_employee_detail, container, false);
        // initContainer binds the shared containers from this layout before the action bar and
        // list are looked up.
        initContainer(view);

        mSlActionBar = (SLActionBar) view.findViewById(R.id.sl_actionbar);
        // The right text button of the action bar is tinted with the highlight colour. onBackClick
        // shows its tap behaviour.
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.getTxtRightBtn().setTextColor(getResources().getColor(R.color.sl_hight_color));
        mSlActionBar.setTitle("详细信息");

        mListView = (GJCustomListView) view.findViewById(R.id.lv_employee_detail);
        // The bottom call bar gets mClickListener here, whose lay_bottom branch calls dial().
        // onActivityCreated later replaces this listener with one that also calls dial().
        mDial = view.findViewById(R.id.lay_bottom);
        mDial.setOnClickListener(mClickListener);
        
        // Same placeholder split as the image options: a head icon for workers, a store picture
        // otherwise.
        if(mListType==SLData.LIST_TYPE.EMPLOYEE)
            mFailedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sl_ic_head_normal);
        else
            mFailedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sl_pic_dianpu);
        
        return view;
    }

    /**
     * Binds the no-data, waiting and data containers and their texts, and starts with the waiting
     * container hidden.
     */
    @Override
    protected void initContainer(View view) {
        mNoDataContainer = view.findViewById(R.id.nodata_container);
        mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
        mDataContainer = view.findViewById(R.id.lay_data_container);
        mNoDataTxt = (TextView) view.findViewById(R.id.nodata_txt);
        mWaitingTxt = (TextView) view.findViewById(R.id.txt_loading);
        mWaitingContainer.setVisibility(View.GONE);
    }

    /**
     * The left title button closes the whole activity. The right text button only shows a toast.
     */
    @Override
    protected void onBackClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_title_left) {
            getActivity().finish();
        } else if (id == R.id.txt_title_right) {
            SLUtil.showToast("投诉");
        }
    }

    /**
     * Shared click handler for the header rows and the bottom bar. It dispatches on the id of the
     * tapped view.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
          if (id == R.id.btn_validate_or_retry) {
        } else if (id == R.id.btn_validate_confirm) {
        } else if (id == R.id.img_validate_clear) {
        } else if(id==R.id.lay_bottom){
            dial();
        } else if (id == R.id.lay_employee_list) {// 同店员工
            // Opens the list of employees of the same store. It passes the current record, the
            // category and the store name as the list title.
            Bundle bundle = new Bundle();
            bundle.putSerializable("sub_category", mSubCategory);
            bundle.putSerializable("employee", mEmployee);
            bundle.putString("title",mEmployee.store_name);
            SLNavigation.startCompanyEmployeeList(getActivity(), bundle);
        } else if (id == R.id.lay_contact) {
            dial();
        } else if (id == R.id.lay_company_address) {// 店铺地址
            // Opens SLMapActivity for the store address with request code 258. The launch is
            // marked as FROM_COMPANY_LIST and carries the current list type.
            Bundle bundle = new Bundle();
            bundle.putSerializable("employee", mEmployee);
            bundle.putSerializable("sub_category", mSubCategory);
            bundle.putInt("from",FROM_COMPANY_LIST);
            Intent intent = new Intent(getActivity(), SLMapActivity.class);
            bundle.putSerializable("list_type", mListType);
            intent.putExtras(bundle);
            startActivityForResult(intent, 258);
        } else if (id == R.id.lay_company_info) {
            // A store_puid counts only when it is non-empty and is neither the text "null" nor
            // "0". updateBaseInfo shows the arrow under the same test, so the arrow appears
            // exactly when this tap opens something.
            if(mEmployee.store_puid!=null&&!TextUtils.isEmpty(mEmployee.store_puid)&&!"null".equals(mEmployee.store_puid)&&!"0".equals(mEmployee.store_puid)){
                Bundle bundle=new Bundle();
                // The next detail screen gets a minimal record holding only the store id, the
                // store name and commonObject 2, and is opened in COMPANY mode.
                SLEmployee employee=new SLEmployee();
                employee.commonObject=2;
                employee.store_puid=mEmployee.store_puid;
                employee.store_name=mEmployee.store_name;
                bundle.putSerializable("employee", employee);
                bundle.putSerializable("list_type", SLData.LIST_TYPE.COMPANY);
                bundle.putSerializable("sub_category",mSubCategory);
                SLNavigation.startEmployeeDetail(getActivity(), bundle);
            }
        }}
    };

    /**
     * With no phone number only a toast is shown. Otherwise the number is put into the dialog, and
     * nothing is dialled until the user confirms.
     */
    private void dial() {
        if (TextUtils.isEmpty(mEmployee.phonenumber)) {
            SLLog.w(TAG, "no phone number");
            SLUtil.showToast("没有电话号码");
        } else {
            // The dialog is created once per view and reused. Both button listeners are set again
            // on each call so they see the current mEmployee.
            if (mDialDialog == null) {
                mDialDialog = SLNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog);
            }
            // The content text of the two-button dialog layout shows the number the user is about
            // to call.
            TextView txtDate = (TextView) mDialDialog.findViewById(R.id.txt_content);
            txtDate.setText(mEmployee.phonenumber);
            // Cancel only closes the dialog. The record and the call log are untouched.
            mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialDialog.dismiss();
                }
            });
            
            // Confirm records the call through SLUtil.dial, opens the dialer with the number, logs
            // the C_Details_tel event and closes the dialog, in that order.
            mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拨打电话
                    SLDialLog log = new SLDialLog();
                    String receiver = mEmployee.name;
                    // In COMPANY mode the call is logged under the store name; otherwise it is
                    // logged under the person's name.
                    log.receiver = mListType == SLData.LIST_TYPE.COMPANY ? mEmployee.store_name : receiver;
                    log.mobile = mEmployee.phonenumber;
                    log.label = mEmployee.unit;
                    log.price_label = mEmployee.priceLabel;
                    // Both timestamps are set to the same moment, in milliseconds since the epoch.
                    log.createAt = System.currentTimeMillis();
                    log.requiredAt = System.currentTimeMillis();

                    SLEmployeeEval eval = mEmployee.employeeEval;
                    if (eval != null) {
                        // The evaluation keeps its default when the record has no evaluation.
                        log.evaluation = eval.star;
                    }

                    // When nobody is logged in, caller and callerId stay empty strings and the
                    // log's caller fields are left unset.
                    String caller = "";
                    String callerId = "";
                    SLUser user = SLDataCore.getSLUser();
                    if (user != null) {
                        caller = user.loginName;
                        callerId = user.loginId;
                        log.caller = user.loginName;
                        log.userid = user.loginId;
                    }
                    String puid = mEmployee.puid;
                    String employeeId = mEmployee.id;
                    // Same id rule as updateData and fetchData. In COMPANY mode with a non-empty
                    // store_puid, the store's puid and store_id replace the person's.
                    if (mListType == SLData.LIST_TYPE.COMPANY && !TextUtils.isEmpty(mEmployee.store_puid)) {
                        puid = mEmployee.store_puid;
                        employeeId = mEmployee.store_id;
                    }

                    // The list type goes into the log as its string value, the same form the
                    // requests use.
                    log.list_type = mListType.getStringValue();
                    log.vertical=0;
                    
                    // mSubCategory must be non-null here. onActivityCreated closes the activity
                    // when it is missing.
                    SLUtil.dial(log, caller, callerId,"","", employeeId,
                            mSubCategory.title, mSubCategory.id,
                            mEmployee.userid, puid, mListType.getStringValue());

                    SLNavigation.call(getActivity(), mEmployee.phonenumber);

                    
                    SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_Details_tel");
                    mDialDialog.dismiss();
                }
            });
            mDialDialog.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SLLog.d(TAG, "onActivityCreated:" + savedInstanceState);

        mAdapter = new SLEmployeeCommentAdapter(getActivity(),mListType);

        // addListHeader must run before updateHeaderView below, because it binds every header view
        // that method writes to.
        addListHeader();

        mListView.setAdapter(mAdapter);
        // Replaces the listener set in onCreateView. Both paths end in dial().
        mDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial();
            }
        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // do nothing
            }
        });

        // Requests need mSubCategory.id, so without a category the screen shows a toast and
        // closes. When the caller passed an employee, the header is filled at once from that list
        // item, before the full record arrives.
        if (mSubCategory != null) {
            if (mEmployee != null) {
                updateHeaderView(mEmployee);
            }
            updateData(true);
        } else {
            SLUtil.showToast("系统错误,无法取得分类信息.");
            getActivity().finish();
        }
    }
    
    /**
     * Copies the image list into a fresh list, so the click listener and the adapter share one
     * snapshot. The adapter is created and attached only once; after that only its items change.
     * With at least one image, the gallery and the description block are shown. With none, the
     * gallery is hidden and the description block shows only when there is description text.
     */
    private void setGallery(){
        final ArrayList<SLImageBean> items=new ArrayList<SLImageBean>();
        if(mEmployee.imageList!=null&&mEmployee.imageList.size()>0)
            items.addAll(mEmployee.imageList);
        
        if(items.size()>0){
            if(mImageAdapter==null){
                mImageAdapter=new ImageAdapter(getActivity());
                mHListView.setAdapter(mImageAdapter);
            }
            
            mHListView.setVisibility(View.VISIBLE);
            lay_description.setVisibility(View.VISIBLE);
            
            mImageAdapter.setItems(items);
            mImageAdapter.notifyDataSetChanged();
            mHListView.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
                    // Opens the image viewer at the tapped position with the whole snapshot list.
                    SLNavigation.startImageViewer(getActivity(), new Bundle(), items, position);
                }
            });
        }else{
            mHListView.setVisibility(View.GONE);
            mHListView.setOnItemClickListener(null);
            
            if(TextUtils.isEmpty(mEmployee.description))
                lay_description.setVisibility(View.GONE);
            else
                lay_description.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the values that onCreate reads back from saved state. The list type is written as its
     * string value.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("sub_category", mSubCategory);
        outState.putSerializable("employee", mEmployee);
        outState.putString("title",title);
        outState.putString("list_type", mListType.getStringValue());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving its view. Setting the field to null
        // makes dial() build a new dialog against the next view, which matters because the
        // instance itself is retained.
        if (mDialDialog != null) {
            mDialDialog.dismiss();
            mDialDialog = null;
        }
    }

    /**
     * <b>ListView</b>头部数据
     */
    private void addListHeader() {
        // The header is inflated without a parent; the list becomes its parent through
        // addHeaderViewW below.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View includeHeader = inflater.inflate(R.layout.sl_employee_detail_header, null);
        mTabBar = (SLTabBar) includeHeader.findViewById(R.id.tab_indicator);
        // The tab order fixes the review type codes: 0 all, 1 good, 2 neutral, 3 bad.
        // updateHeaderView later rewrites the titles of tabs 1 to 3 with counts, and
        // onListComplete compares replies against the selected index.
        mTabBar.reset();
        mTabBar.addTab(getString(R.string.sl_comment_tab_all), 0);
        mTabBar.addTab(getString(R.string.sl_comment_tab_first), 0);
        mTabBar.addTab(getString(R.string.sl_comment_tab_second), 0);
        mTabBar.addTab(getString(R.string.sl_comment_tab_third), 0);
        // Each callback logs an analytics event and reloads that tab from the first page through
        // fetchComment. Index 0 logs the same event name as index 1.
        mTabBar.setOnTabReselectedListener(new SLTabBar.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int index) {
                String r = "C_Details_good";
                if (index == 1) {
                    r = "C_Details_good";
                } else if (index == 2) {
                    r = "C_Details_neutral";
                } else if (index == 3) {
                    r = "C_Details_bad";
                }
                SLUtil.addUmengEventForGanji(GJApplication.getContext(), r);
                fetchComment(index);
            }
        });
        
        // The header becomes the first list row, so it scrolls together with the reviews below it.
        mListView.addHeaderViewW(includeHeader);
        
        ////////////////
        // 基本信息
        ////////////////

        // 人像
        mPortrait = (ImageView) includeHeader.findViewById(R.id.img_portrait);
        mFan=(ImageView)includeHeader.findViewById(R.id.img_fan);
        // 评价
        mRating1 = (RatingBar) includeHeader.findViewById(R.id.rt_evaluation);
        // 姓名
        mName = (TextView) includeHeader.findViewById(R.id.txt_name);
        // 年龄
        mAge = (TextView) includeHeader.findViewById(R.id.txt_age);
        // 工时单价
        mPriceLabel = (TextView) includeHeader.findViewById(R.id.txt_price_label);
        // 报价值
        txt_line2_column1=(TextView) includeHeader.findViewById(R.id.txt_line2_column1);
        // 评价星级
        mRating2=(RatingBar)includeHeader.findViewById(R.id.txt_line2_column2);
        // 好评率
        mEvalPercent1 = (TextView) includeHeader.findViewById(R.id.txt_eval_percent1);
        includeHeader.findViewById(R.id.txt_eval).setVisibility(View.GONE);
        mEvalPercent1.setVisibility(View.GONE);
        mEvalPercent2 = (TextView) includeHeader.findViewById(R.id.txt_eval_percent);
        // 籍贯
        mHometown = (TextView) includeHeader.findViewById(R.id.txt_hometown);
        lay_hometown=includeHeader.findViewById(R.id.lay_hometown);
        // 从业年限
        mExperience=(TextView)includeHeader.findViewById(R.id.txt_line3_column1);
        txt_line3_column2=(TextView)includeHeader.findViewById(R.id.txt_line3_column2);
        // 距离
        mDistance = (TextView) includeHeader.findViewById(R.id.txt_distance);
        
        // 公司信息
        mCompanyTitle=(TextView)includeHeader.findViewById(R.id.txt_company_title);
        lay_company_info=includeHeader.findViewById(R.id.lay_company_info);
        img_arrow=includeHeader.findViewById(R.id.img_arrow);
        
        lay_description=includeHeader.findViewById(R.id.lay_description);
        
        // 同店员工
        lay_employee_list = includeHeader.findViewById(R.id.lay_employee_list);
        txt_employee_count=(TextView)includeHeader.findViewById(R.id.txt_employee_count);
        
        // 联系方式
        mContact=(TextView)includeHeader.findViewById(R.id.txt_contact);
        lay_contact=includeHeader.findViewById(R.id.lay_contact);
        txt_company_label=(TextView)includeHeader.findViewById(R.id.txt_company_label);
        img_seperator=includeHeader.findViewById(R.id.img_seperator);
        mShopAddress=(TextView)includeHeader.findViewById(R.id.txt_company);
        lay_shop_addresss=includeHeader.findViewById(R.id.lay_company_address);
        mShopName=(TextView)includeHeader.findViewById(R.id.txt_shop_name);
        
        //  擅长项目
        mGoodAt=(TextView)includeHeader.findViewById(R.id.txt_good_at);
        lay_skill=includeHeader.findViewById(R.id.lay_skill);
        
        // 简介
        mProfileLabel=(TextView)includeHeader.findViewById(R.id.txt_profile_label);
        mProfile=(TextView)includeHeader.findViewById(R.id.txt_profile);
        
        // 服务地区
        mServiceArea=(TextView)includeHeader.findViewById(R.id.txt_service_area);
        lay_service_area=includeHeader.findViewById(R.id.lay_service_area);
        
        // 服务描述
        mServiceRemark=(TextView)includeHeader.findViewById(R.id.txt_service_remark);
        
        // 营销地址
        marketingAddress=(TextView)includeHeader.findViewById(R.id.txt_marketing_address);
        lay_marketing_address=includeHeader.findViewById(R.id.lay_marketing_address);
        
        // 评价
        mEvalNum= (TextView) includeHeader.findViewById(R.id.txt_eval_num);   
        
        
        // 服务类目项
        mServiceCategoryItem=(LinearLayout)includeHeader.findViewById(R.id.lay_service_category_item);
        service_item_seperator=(TextView)includeHeader.findViewById(R.id.txt_service_category_item_seperator);
        
        txt_no_data_detail=(TextView)includeHeader.findViewById(R.id.txt_no_data_detail);
        lay_service_category_item_parent=includeHeader.findViewById(R.id.lay_service_category_item_parent);
        
        // 车型
        lay_vehicletype=includeHeader.findViewById(R.id.lay_vehicletype);
        mVehicleType=(TextView)includeHeader.findViewById(R.id.txt_vehicletype);
        
        // gallery
        mHListView = (HListView) includeHeader.findViewById(R.id.hlist);
        
        // 隐藏
        showOrHideItem();

        // These four rows are routed through mClickListener, which tells them apart by view id.
        lay_company_info.setOnClickListener(mClickListener);
        lay_employee_list.setOnClickListener(mClickListener);
        lay_contact.setOnClickListener(mClickListener);
        lay_shop_addresss.setOnClickListener(mClickListener);
        
    }
    
    /**
     * The worker layout shows age, distance, the first rating bar, experience, hometown and
     * service area. The store layout instead shows the second rating bar, the third-row second
     * column and the same-store employee row. The portrait is 71 dp square for workers and 84 by
     * 71 dp for stores, with 6 dp top and 2 dp bottom margins and the matching placeholder.
     * updateBaseInfo and updateHeaderView later adjust some of these per record.
     */
    private void showOrHideItem(){
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(SLUtil.convertDpToPx(71), SLUtil.convertDpToPx(71));
        params.topMargin=SLUtil.convertDpToPx(6);
        params.bottomMargin=SLUtil.convertDpToPx(2);
        
        if(mListType==SLData.LIST_TYPE.EMPLOYEE){
            mAge.setVisibility(View.VISIBLE);
            mDistance.setVisibility(View.VISIBLE);
            mRating2.setVisibility(View.GONE);
            mRating1.setVisibility(View.VISIBLE);
            
            mExperience.setVisibility(View.VISIBLE);
            lay_hometown.setVisibility(View.VISIBLE);
            txt_line3_column2.setVisibility(View.GONE);
            lay_employee_list.setVisibility(View.GONE);
            lay_service_area.setVisibility(View.VISIBLE);
            
            mPortrait.setImageResource(R.drawable.sl_ic_head_normal);
        }else{
            mAge.setVisibility(View.GONE);
            
            mRating2.setVisibility(View.VISIBLE);
            mRating1.setVisibility(View.GONE);
            
            mExperience.setVisibility(View.GONE);
            
            lay_hometown.setVisibility(View.GONE);
            txt_line3_column2.setVisibility(View.VISIBLE);
            
            lay_employee_list.setVisibility(View.VISIBLE);
            lay_service_area.setVisibility(View.GONE);
            
            params.width=SLUtil.convertDpToPx(84);
            
            mPortrait.setImageResource(R.drawable.sl_pic_dianpu);
        }
        
        mPortrait.setLayoutParams(params);
    }

    /**
     * Builds the footer below the reviews. When the no-comment text is visible, the footer is
     * emptied. Otherwise one loading layout is inflated on first use and reattached each time.
     */
    @Override
    protected void showMoreView() {
        SLLog.d(TAG, "showMoreView:" + hasUpdated);
        // The no-comment text doubles as the signal that there is nothing to page through.
        if (txt_no_data_detail.getVisibility() == View.VISIBLE) {
            footerView.removeAllViews();
            // 无评论
        } else {
            if (mLoadingLayout == null) {
                SLLog.d(TAG, "null==mLoadingLayout.");
                mLoadingLayout = (RelativeLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                        R.layout.sl_more_progressbar, null);
                // 进度条
                mMoreProgressBar = (ProgressBar) mLoadingLayout.findViewById(R.id.progress_bar);
                // 提示文字
                mMoreTxt = (TextView) mLoadingLayout.findViewById(R.id.more_txt);
            }
            // The listener is set again on every call, but it reads hasNextPage and isLoading only
            // when tapped, so it always sees the current tab.
            mLoadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap loads the next page of the selected tab only when a page remains and
                    // no request is running.
                    if (hasNextPage()) {
                        SLLog.d(TAG, "loading click.");
                        if (!isLoading) {
                            mMoreProgressBar.setVisibility(View.VISIBLE);
                            fetchData(false);
                        }
                    }
                }
            });
            mMoreTxt.setText(R.string.sl_more);
            footerView.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            footerView.addView(mLoadingLayout, params);
            // The progress bar is hidden by default. Before the first update (hasUpdated false),
            // it and a loading text are shown. After that, the "no more" text appears once
            // hasNextPage() is false.
            mMoreProgressBar.setVisibility(View.GONE);
            if (!hasUpdated) {
                if (mMoreProgressBar != null) {
                    mMoreProgressBar.setVisibility(View.VISIBLE);
                }

                if (mMoreTxt != null) {
                    mMoreTxt.setText("正在加载...");
                }
            } else {
                if (!hasNextPage()) {
                    if (mMoreTxt != null) {
                        mMoreTxt.setText("无更多内容");
                        mMoreTxt.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onListComplete(final RequestEntry requestEntry) {
        super.onListComplete(requestEntry);
        // A null entry means no reply, so the cursor is lowered and the same page is requested
        // again. For example, after page 1 raised mCurr to 2, a failure returns it to 1.
        if (requestEntry == null) {
            SLUtil.showToast("请求失败.");
            if(mCurr>0)
                mCurr--;
        }else{
            // The response body comes as an InputStream in userData, and a status code of 0 means
            // success.
            InputStream stream = (InputStream) requestEntry.userData;
            SLLog.d(TAG,"onComplete." + requestEntry.statusCode + " stream:" + stream);
            // 请求成功
            if (stream != null&&requestEntry.statusCode==0) {
                try {
                    // The body is read once for the log, then the stream is reset and parsed
                    // again, so the stream must support reset. If it does not, the exception below
                    // lowers the cursor as for any failed page.
                    String test = SLStreamUtil.getStringFromInputStream(stream);
                    SLLog.d(TAG,"result:" + test);
                    stream.reset();
                    final SLData slData = SLJsonParser.parseEmployeeComments(stream);
                    SLLog.d(TAG,"gjdata:" + slData);
                    // The page is applied while the fragment is attached, also when the user has
                    // left the screen for a moment.
                    if (isAdded()) {
                        mSavedLastVisibleIndex = -1;
                        // The result is posted through mHandler with no delay, so the views are
                        // updated from that handler's queue.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The reply's next_cursor is compared with the selected tab, so a
                                // page that arrives after the user switched tabs is not merged
                                // into the new tab.
                                int postCommentType = mTabBar.getSelectedTabIndex();
                                if (slData != null && slData.mDataList != null) {
                                    if (slData.next_cursor == postCommentType) {
                                        updateComment(slData);
                                    } else {
                                        SLLog.d(TAG, "don't update comments.");
                                    }
                                }
                                
                                // Any progress shown by a "more" tap is cleared, whatever the
                                // reply held.
                                if(mMoreProgressBar!=null&&mMoreProgressBar.getVisibility()==View.VISIBLE){
                                    mMoreProgressBar.setVisibility(View.GONE);
                                    mMoreTxt.setText(R.string.sl_more);
                                }
                                
                                // On tab 0, an empty result set shows the no-comment text (a
                                // store-specific text in COMPANY mode) and hides the footer. On
                                // other tabs, an empty page hides both the no-comment text and the
                                // footer.
                                if (mCommentType == 0) {
                                    if (mSLData == null || mSLData.mDataList == null || mSLData.mDataList.size() < 1) {
                                        txt_no_data_detail.setVisibility(View.VISIBLE);
                                        if(mListType==SLData.LIST_TYPE.COMPANY)
                                            txt_no_data_detail.setText(R.string.sl_employee_company_comment_tips);
                                        try {
                                            SLLog.d(TAG, "set more invisible");
                                            mMoreProgressBar.setVisibility(View.GONE);
                                            mMoreTxt.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                } else {
                                    if (slData == null || slData.mDataList == null || slData.mDataList.size() < 1) {
                                        txt_no_data_detail.setVisibility(View.GONE);
                                        try {
                                        	 SLLog.d(TAG, "else set more invisible");
                                			mMoreProgressBar.setVisibility(View.GONE);
                                            mMoreTxt.setVisibility(View.GONE);
                                		} catch (Exception e) {
                                			e.printStackTrace();
                                		}
                                    }
                                    
                                }
                            }
                        }, 0);
                    }
                } catch (Exception e) {
                    // Read or parse failures lower the cursor, like a failed request.
                    if (mCurr > 0) {
                        mCurr--;
                    }
                    e.printStackTrace();
                }
            } else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                SLUtil.showToast("连接失败.");
                if (mCurr > 0) {
                    mCurr--;
                }
            } else {
            	SLLog.d(TAG, "requestEntry.else");
                SLUtil.showToast("连接失败.");
                if (mCurr > 0) {
                    mCurr--;
                }
            }
        }
    }

    /**
     * Decides for each part whether a request is needed. A cached employee reply redraws the
     * header, and a cached list for the current tab redraws the reviews. Only the parts without a
     * cache are requested, and only when refresh is true. For example, when the retained instance
     * is recreated with both parts cached, no request is sent.
     */
    private void updateData(boolean refresh) {
        // 是否需要刷新
        boolean refreshEmployee = true, refreshComment = true;
        if (mEmployeeData != null && mEmployeeData.mData != null) {
            // 更新头部
            updateHeaderView(mEmployeeData.mData);
            refreshEmployee = false;
        }
        ArrayList<SLEmployeeComment> datas = getCommentsList(mCommentType);
        if (datas != null) {
            // 评论
            int totalCount = getCommentTotalCount(mCommentType);
            // The cached list is wrapped in a new SLData whose mDataList is that same list object,
            // so updateComment recognises it and does not append it to itself.
            SLData data = new SLData();
            data.total_number = totalCount;
            data.mDataList = datas;
            updateComment(data);
            refreshComment = false;
        }

        SLLog.d(TAG, "refreshEmployee:" + refreshEmployee + " refreshComment:" + refreshComment);

        // 无数据
        if (refreshEmployee && refresh) {
            // 获取位置
            SLLocationInfo locationInfo = SLDataCore.getInstance().getLocationInfo();
            // The location is sent as "latitude,longitude", or as an empty string when none is
            // known.
            String location = "";
            if (locationInfo != null) {
                location = new StringBuilder(String.valueOf(locationInfo.getLatitude())).append(",")
                        .append(locationInfo.getLongitude()).toString();
            }

            // A store page is looked up by the store's puid when one is set; otherwise by the
            // person's puid.
            String puid = mEmployee.puid;
            if (mListType == SLData.LIST_TYPE.COMPANY && !TextUtils.isEmpty(mEmployee.store_puid)) {
                puid = mEmployee.store_puid;
            }
            
            SLLog.d(TAG, "puid:"+puid+" listtype:"+mListType);
            
            // The reply goes to mEmployeeListener, which decrypts the phone number and redraws the
            // header.
            SLServiceClient.getInstance().getEmployeeByPuid(GJApplication.getContext(), mEmployeeListener, puid,
                    mSubCategory.id, location, mListType.getStringValue());
        }
        // Reviews always start on tab 0 here, whichever tab is selected.
        if (refreshComment && refresh) {
            fetchComment(0);
        }
    }

    /**
     * 更新头部信息
     * 
     * @param employee
     */
    private void updateHeaderView(SLEmployee employee) {
        SLLog.d(TAG, "updateHeaderView:" + employee);
        // mEmployee is replaced first, so updateBaseInfo and any later dial or fetchData call use
        // this record.
        mEmployee = employee;
        // 基础信息
            updateBaseInfo(mEmployee);

        // The sections up to the marketing address share one try block. A failure skips the rest
        // of those sections, while the rating section and the gallery below still run.
        try {
            // // 同店员工
            if(employee.employeeNum>0){
                // For example, an employeeNum of 12 shows "12" followed by the person-count unit.
                // A count of 0 or less hides the row.
                lay_employee_list.setVisibility(View.VISIBLE);
                txt_employee_count.setText(new StringBuilder(String.valueOf(employee.employeeNum)).append("人").toString());
            }else{
                lay_employee_list.setVisibility(View.GONE);
            }
            
            // 联系方式
            if (!TextUtils.isEmpty(employee.phonenumber)) {
                mContact.setText(employee.phonenumber);
            }
            // 店地址
            if(mListType==SLData.LIST_TYPE.EMPLOYEE){
                txt_company_label.setText("地        址");
            }
            // The separator line is shown and hidden together with the address row.
            if(!TextUtils.isEmpty(employee.address)){
                mShopAddress.setText(employee.address);
                lay_shop_addresss.setVisibility(View.VISIBLE);
                img_seperator.setVisibility(View.VISIBLE);
            }else{
                lay_shop_addresss.setVisibility(View.GONE);
                img_seperator.setVisibility(View.GONE);
            }

            
            // 简介
            if(TextUtils.isEmpty(employee.description)){
                mProfile.setText(null);
            }else{
                mProfile.setText(employee.description);
            }
            
            // The profile label names the store's profile in COMPANY mode and the person's profile
            // otherwise.
            if(mListType==SLData.LIST_TYPE.COMPANY){
                mProfileLabel.setText(R.string.sl_employee_profile_company);
            }else{
                mProfileLabel.setText(R.string.sl_employee_profile_employee);
            }
            
            // 车型
            if (!TextUtils.isEmpty(employee.vehicleType)) {
                // The vehicle row appears only when the record has a vehicle type.
                mVehicleType.setText(employee.vehicleType);
                lay_vehicletype.setVisibility(View.VISIBLE);
            } else {
                lay_vehicletype.setVisibility(View.GONE);
            }
            
            // 擅长项目
            if(!TextUtils.isEmpty(employee.tags)){
                mGoodAt.setText(employee.tags);
                lay_skill.setVisibility(View.VISIBLE);
            }else{
                lay_skill.setVisibility(View.GONE);
            }
            
            // 服务类目项
            processServiceItems(mEmployee);
            
            // 服务地区
            if(!TextUtils.isEmpty(employee.serviceArea)){
                mServiceArea.setText(employee.serviceArea);
                lay_service_area.setVisibility(View.VISIBLE);
            }else{
                mServiceArea.setText(null);
                lay_service_area.setVisibility(View.GONE);
            }
            
            
            // smarketing is true when the marketing address is empty, and sshop is true when the
            // store name is empty. The row is hidden only when both are empty, and it is always
            // hidden in COMPANY mode. For example, an empty marketing address with a store name
            // keeps the row visible for the name.
            boolean smarketing=true,sshop=false;
            // 营销地址
            if(!TextUtils.isEmpty(employee.marketingAddress)){
                marketingAddress.setText(employee.marketingAddress);
                marketingAddress.setVisibility(View.VISIBLE);
                smarketing=false;
            }else{
                marketingAddress.setText(null);
                marketingAddress.setVisibility(View.GONE);
                
                SLLog.d(TAG,"marketing:"+TextUtils.isEmpty(employee.marketingAddress));
            }
            
            // 店铺名称
            if(!TextUtils.isEmpty(employee.store_name)){
                mShopName.setText(employee.store_name);
                mShopName.setVisibility(View.VISIBLE);
            }else{
                mShopName.setText(null);
                mShopName.setVisibility(View.GONE);
                sshop=true;
                
                SLLog.d(TAG,"shop name:"+TextUtils.isEmpty(employee.store_name));
            }
            
            if(mListType==SLData.LIST_TYPE.COMPANY){
                lay_marketing_address.setVisibility(View.GONE);
            }else{
                if(smarketing&&sshop){
                    lay_marketing_address.setVisibility(View.GONE);
                }else{
                    lay_marketing_address.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 评论
        try {
            // Counts of 1000 or more are shown as "999+". For example, good = 1000 gives "999+"
            // and good = 999 gives "999". The good, neutral and bad counts become the titles of
            // tabs 1, 2 and 3.
            SLEmployeeEval eval = employee.employeeEval;
            if (eval != null) {
                String evalCount = String.format(getString(R.string.sl_employee_eval_count),
                        String.valueOf(eval.allCount));
                SpannableStringBuilder builder = new SpannableStringBuilder(evalCount);
                SLUtil.highlightDigitContent(getActivity(), builder, getResources().getColor(R.color.sl_hight_color));
                mEvalNum.setText(builder, TextView.BufferType.SPANNABLE);

                // 星星
                mRating1.setRating(eval.star);
                mRating2.setRating(eval.star);

                // 评论数
                int count = eval.good;
                String gcount = String.valueOf(count);
                // The same cap is applied to each of the three counts below.
                if (count >= 1000) {
                    gcount = "999+";
                }
                String gStr = String.format(getString(R.string.sl_employee_eval_good), gcount);
                mTabBar.setItemTitle(gStr, 1);

                count = eval.secondary;
                gcount = String.valueOf(count);
                if (count >= 1000) {
                    gcount = "999+";
                }
                gStr = String.format(getString(R.string.sl_employee_eval_second), gcount);
                mTabBar.setItemTitle(gStr, 2);

                count = eval.bad;
                gcount = String.valueOf(count);
                if (count >= 1000) {
                    gcount = "999+";
                }
                gStr = String.format(getString(R.string.sl_employee_eval_bad), gcount);
                mTabBar.setItemTitle(gStr, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setGallery runs outside both try blocks, after the text sections.
        setGallery();
    }
    
    private void updateBaseInfo(SLEmployee employee) {
        try {
            // 人像
            String avatar = employee.avatar_photo;
            // The avatar falls back to the logo. With both empty, the portrait image is left as it
            // is.
            if (TextUtils.isEmpty(avatar)) {
                avatar = employee.logo;
            }
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.getInstance().displayImage(avatar, mPortrait, options);
            }
            
            if(employee.fan==1){
                mFan.setVisibility(View.VISIBLE);
            }else{
                mFan.setVisibility(View.GONE);
            }

            // 姓名
            if(mListType==SLData.LIST_TYPE.EMPLOYEE)
                mName.setText(employee.name);
            else
                mName.setText(employee.store_name);

            // 年龄
            String age = "";
            // The age line is gender and age joined by a space; for example, gender "M" and age
            // "30" give "M 30".
            if (!TextUtils.isEmpty(employee.age)) {
                age = employee.age;
            }
            // A gender equal to the text "null" is skipped, which leaves just the age.
            if (!TextUtils.isEmpty(employee.gender) && !"null".equals(employee.gender)) {
                age = new StringBuilder(String.valueOf(employee.gender)).append(" ").append(age).toString();
            }
            mAge.setText(age);

            // 工时单价
            if (!TextUtils.isEmpty(employee.priceLabel) && !"null".equals(employee.priceLabel)
                    && !"0".equals(employee.priceLabel)) {
                // For example, priceLabel "50" with unit "/h" shows "50/h" with its digits
                // highlighted. An empty price, "null" or "0" clears the field.
                String priceLabel = new StringBuilder(String.valueOf(employee.priceLabel)).append(
                        TextUtils.isEmpty(employee.unit) ? "" : employee.unit).toString();
                SpannableStringBuilder builder = new SpannableStringBuilder(priceLabel);
                SLUtil.highlightDigitContent(getActivity(), builder, getResources().getColor(R.color.sl_hight_color));
                mPriceLabel.setText(builder, TextView.BufferType.SPANNABLE);
            } else {
                mPriceLabel.setText(null);
            }
            
            // 报价值
            SLEmployeeEval eval=employee.employeeEval;
            // The bid count line is only written when there is an evaluation record.
            if(eval!=null){
                SLLog.d(TAG,"updateBaseInfo.bidnum:"+eval.bidNum);
                txt_line2_column1.setText(String.format(getString(R.string.sl_employee_bidnum), String.valueOf(eval.bidNum)));
            }
            

            // 籍贯
            if (!TextUtils.isEmpty(employee.hometown) && !"null".equals(employee.hometown)) {
                mHometown.setText(String.format(getString(R.string.sl_employee_hometown), employee.hometown));
            } else {
                mHometown.setText(null);
            }

            // 从业年限
            if(mListType==SLData.LIST_TYPE.EMPLOYEE){
                if(!TextUtils.isEmpty(employee.experience)){
                    mExperience.setText(String.format(getString(R.string.sl_employee_experience), employee.experience));
                    mExperience.setVisibility(View.VISIBLE);
                }else{
                    mExperience.setVisibility(View.GONE);
                }
                mRating2.setVisibility(View.GONE);
            }else{
                // For stores this also hides txt_line3_column2, which showOrHideItem had made
                // visible.
                mRating2.setVisibility(View.VISIBLE);
                mExperience.setVisibility(View.GONE);
                txt_line3_column2.setVisibility(View.GONE);
            }
            
            // 距离
            if (!TextUtils.isEmpty(employee.distance) && !"null".equals(employee.distance)) {
                // The distance is only overwritten by a valid value; otherwise the earlier text
                // stays.
                mDistance.setText(employee.distance);
            }

            // 公司信息
            if(mListType==SLData.LIST_TYPE.EMPLOYEE){
                // Workers show the store name, falling back to idAuthDesc. Stores show
                // bizAuthDesc. The row is hidden when the chosen text is empty.
                String shopAddress=employee.store_name;
                if(TextUtils.isEmpty(shopAddress)){
                    shopAddress=employee.idAuthDesc;
                }
                
                if(!TextUtils.isEmpty(shopAddress)){
                    mCompanyTitle.setText(shopAddress);
                    lay_company_info.setVisibility(View.VISIBLE);
                }else{
                    lay_company_info.setVisibility(View.GONE);
                }
            }else{
                // In store mode the company row depends only on bizAuthDesc.
                if(!TextUtils.isEmpty(employee.bizAuthDesc)){
                    mCompanyTitle.setText(employee.bizAuthDesc);
                    lay_company_info.setVisibility(View.VISIBLE);
                }else{
                    lay_company_info.setVisibility(View.GONE);
                }
            }
            
            
            
            // This reads mEmployee, which equals the parameter when called from updateHeaderView,
            // because that method assigns it first.
            if(mEmployee.store_puid!=null&&!TextUtils.isEmpty(mEmployee.store_puid)&&!"null".equals(mEmployee.store_puid)&&!"0".equals(mEmployee.store_puid)){
                img_arrow.setVisibility(View.VISIBLE);
            }else{
                img_arrow.setVisibility(View.GONE);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 显示师傅的类目项
     * @param employee
     */
    private void processServiceItems(SLEmployee employee){
        // The container is cleared first, so repeated header updates do not stack groups.
        mServiceCategoryItem.removeAllViews();
        boolean hasEmp=false;
        // Workers get one group titled with the sub-category title. Stores get one group per
        // category item.
        if(mListType==SLData.LIST_TYPE.EMPLOYEE){
            if(employee.serviceItems!=null&&employee.serviceItems.size()>0){
                SLServiceCategoryItem item=new SLServiceCategoryItem();
                item.category_name=mSubCategory.title;
                item.serviceItems=employee.serviceItems;
                
                // The inflater is taken from the activity each time, so this runs only while the
                // fragment is attached.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                addServiceCategoryItem(inflater, item, mServiceCategoryItem);
                hasEmp=true;
            }
        }else{
            if(employee.categoryItemList!=null&&employee.categoryItemList.size()>0){
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for(SLServiceCategoryItem categoryItem:employee.categoryItemList){
                    addServiceCategoryItem(inflater, categoryItem, mServiceCategoryItem);
                }
                hasEmp=true;
            }
        }
        
        
        if(hasEmp){
            lay_service_category_item_parent.setVisibility(View.VISIBLE);
        }else{
            lay_service_category_item_parent.setVisibility(View.GONE);
        }
        
        // 服务备注
        if(!TextUtils.isEmpty(employee.serviceItemRemark)){
            // The remark is filled into a string template and highlighted with the pattern from
            // SLUtil.getColonPattern(). Its separator shows and hides together with it.
            service_item_seperator.setVisibility(View.VISIBLE);
            mServiceRemark.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder=new SpannableStringBuilder(String.format(getString(R.string.sl_employee_service_remark), employee.serviceItemRemark));
            SLUtil.highlightContentRemark(getActivity(),builder,getResources().getColor(R.color.sl_hight_color), SLUtil.getColonPattern());
            mServiceRemark.setText(builder,TextView.BufferType.SPANNABLE);
        }else{
            service_item_seperator.setVisibility(View.GONE);
            mServiceRemark.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Adds one row with the service name and price plus unit, for example servicePrice 80 and unit
     * "/h" giving "80/h". The equal top and bottom margins come from one dimension resource.
     */
    private void addServiceItem(LayoutInflater inflater,SLServiceItem serviceItem,LinearLayout root){
        LinearLayout item=(LinearLayout)inflater.inflate(R.layout.sl_employee_detail_service_item, null);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin=getResources().getDimensionPixelSize(R.dimen.sl_employee_detail_service_item_margin_top_bottom);
        params.bottomMargin=getResources().getDimensionPixelSize(R.dimen.sl_employee_detail_service_item_margin_top_bottom);
        root.addView(item,params);
        TextView txt_service_item_name=(TextView)item.findViewById(R.id.txt_service_item_name);
        TextView txt_service_item_price=(TextView)item.findViewById(R.id.txt_service_item_price);
        
        txt_service_item_name.setText(serviceItem.serviceName);
        txt_service_item_price.setText(new StringBuilder(String.valueOf(serviceItem.servicePrice)).append(serviceItem.unit).toString());
    }
    
    private void addServiceCategoryItem(LayoutInflater inflater,SLServiceCategoryItem item,LinearLayout root){
        SLLog.d(TAG, "addServiceCategoryItem:"+item);
        // A group with no service items adds nothing, not even its title.
        if(item.serviceItems==null||item.serviceItems.size()<=0)
            return;
        
        // Each group is inflated without a parent and added to root with full width and wrapped
        // height.
        LinearLayout content=(LinearLayout)inflater.inflate(R.layout.sl_employee_detail_service_category_item, null);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(content,params);
        
        TextView txt_service_item_title=(TextView)content.findViewById(R.id.txt_service_item_title);
        txt_service_item_title.setText(item.category_name);
        
        LinearLayout lay_service_item=(LinearLayout)content.findViewById(R.id.lay_service_item);
        // The inner list is cleared before its rows are added.
        lay_service_item.removeAllViews();
        for(SLServiceItem serviceItem:item.serviceItems){
            addServiceItem(inflater,serviceItem,lay_service_item);
        }
    }

    /**
     * 评论
     * 
     * @param slData
     */
    private void updateComment(SLData<SLEmployeeComment> slData) {
        // Any reply hides the no-comment text. onListComplete shows it again when tab 0 ends up
        // empty.
        txt_no_data_detail.setVisibility(View.GONE);
        // The first page for a tab stores the reply: tab 0 keeps the whole SLData, and so its
        // total, in mSLData, and other tabs keep their list and total in their own fields. The
        // adapter gets a copy. Later pages append to the stored list and refresh the totals of
        // tabs 1 to 3; tab 0's total stays as first received.
        ArrayList<SLEmployeeComment> oldDatas = getCommentsList(mCommentType);
        ArrayList<SLEmployeeComment> newDatas = null;
        if (oldDatas == null) {
            newDatas = new ArrayList<SLEmployeeComment>(slData.mDataList);
            // mCommentType decides which stored slot receives the reply.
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
            SLLog.d(TAG, "no old data:" + mCommentType);
            
            
        } else {
            newDatas = oldDatas;
            // When updateData re-shows a cached list, slData.mDataList is the stored list itself,
            // so appending it would duplicate every review.
            if (newDatas != slData.mDataList) {
                newDatas.addAll(slData.mDataList);
            }
            // Tab 0 has no separate total field, so only tabs 1 to 3 are updated here.
            if (mCommentType != 0) {
                if (mCommentType == 1) {
                    mGoodTotal = slData.total_number;
                } else if (mCommentType == 2) {
                    mSecondaryTotal = slData.total_number;
                } else if (mCommentType == 3) {
                    mBadTotal = slData.total_number;
                }
            }
        }
        ((SLEmployeeCommentAdapter) mAdapter).setDatas(newDatas);
        ((SLEmployeeCommentAdapter) mAdapter).notifyDataSetChanged();
    }

    @Override
    protected void updateView() {
    }

    /**
     * The refresh flag is ignored. This always loads the next page of the selected tab, which is
     * what the footer's "more" tap needs.
     */
    @Override
    public void fetchData(boolean refresh) {
        fetchData(false, mTabBar.getSelectedTabIndex());
    }

    /**
     * 获取评论
     * 
     * @param refresh
     * @param commentType
     */
    public void fetchData(boolean refresh, int commentType) {
        SLLog.d(TAG, "fetchData:" + refresh + " commentType:" + commentType + " mcurr:" + mCurr + " isloading:" + isLoading);
        // A running request blocks new ones, including the reload triggered by a tab switch.
        if (isLoading) {
            return;
        }
        // A refresh clears the tab that was showing before this call (mCommentType still holds the
        // old value here) and restarts the cursor at 0.
        if (refresh) {
            // 重置之前类型的数据
            resetParams(mCommentType);
        }
        // From here on the requested tab is the current one for hasNextPage, updateComment and
        // onListComplete.
        mCommentType = commentType;
        // hasNextPage() runs after mCommentType is set, so it judges the requested tab.
        if (!refresh && !hasNextPage()) {
            SLLog.d(TAG, "don't has next page.");
            return;
        }
        String puid = mEmployee.puid;
        if (mListType == SLData.LIST_TYPE.COMPANY && !TextUtils.isEmpty(mEmployee.store_puid)) {
            puid = mEmployee.store_puid;
        }
        // A store record without an id falls back to store_id.
        String employeeId = mEmployee.id;
        if (TextUtils.isEmpty(employeeId)) {
            employeeId = mEmployee.store_id;
        }
        SLServiceClient.getInstance().getCommentsByEmpolyee(GJApplication.getContext(), mCommentListener, employeeId,
                mCommentType, mCurr, COMMENT_PAGE_SIZE, mListType.getStringValue(), puid);
        // mCurr is raised right after sending. For example, a refresh sends cursor 0 and leaves 1,
        // and the next "more" tap sends 1 and leaves 2.
        mCurr++;
    }

    /**
     * For tab 0, only the list inside mSLData is cleared; the object and its total stay.
     */
    private void resetParams(int commentType) {
        mCurr = 0;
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
     * Returns null both when the tab has not loaded yet and for an index outside 0 to 3.
     */
    private ArrayList<SLEmployeeComment> getCommentsList(int commentType) {
        ArrayList<SLEmployeeComment> list = null;
        if (commentType == 0) {
            if (mSLData != null) {
                list = mSLData.mDataList;
            }
        } else if (commentType == 1) {
            list = mGoodList;
        } else if (commentType == 2) {
            list = mSecondaryList;
        } else if (commentType == 3) {
            list = mBadList;
        }
        return list;
    }

    private int getCommentTotalCount(int commentType) {
        // Returns -1 when the total is unknown.
        int total = -1;
        if (commentType == 0) {
            if (mSLData != null) {
                total = mSLData.total_number;
            }
        } else if (commentType == 1) {
            total = mGoodTotal;
        } else if (commentType == 2) {
            total = mSecondaryTotal;
        } else if (commentType == 3) {
            total = mBadTotal;
        }
        return total;
    }

    private void fetchComment(int commentType) {
        // Always restarts the tab from the first page, and does nothing when there is no record.
        if (mEmployee != null) {
            fetchData(true, commentType);
        }
    }

    @Override
    protected boolean hasNextPage() {
        // Nothing loaded yet counts as having more pages.
        boolean hasNext = true;
        // Once a tab has a list, its server total decides.
        if (getCommentsList(mCommentType) == null) {
            SLLog.d(TAG, "data is null");
        } else {
            int totalCount = getCommentTotalCount(mCommentType);
            // For example, a total of 23 with 20 rows in the adapter gives true, and 23 rows gives
            // false.
            int loadedCount = mAdapter.getCount();
            SLLog.d(TAG, "hasNextPage?" + totalCount + " loadedCount:" + loadedCount);
            if (loadedCount >= totalCount) {
                hasNext = false;
            }
        }
        return hasNext;
    }

    ///////////////////////
    // Data
    ///////////////////////
    // 数据

    /**
     * 视图标题
     */
    String title;

    /**
     * Loaded reviews for tabs 1, 2 and 3. Each is null before its first page and after a refresh
     * clears it. Tab 0's list lives in mSLData.
     */
    ArrayList<SLEmployeeComment> mGoodList;
    ArrayList<SLEmployeeComment> mSecondaryList;
    ArrayList<SLEmployeeComment> mBadList;

    ///////////////////////
    // UI
    ///////////////////////

    // View
    View mDial;

    // 头像
    ImageView mPortrait;
    // 达人
    ImageView mFan;
    // 工时单价
    TextView mPriceLabel;
    // 报价值
    TextView txt_line2_column1;
    // 籍贯
    TextView mHometown;
    View lay_hometown;
    // 经验
    TextView mExperience;
    // 第三行第二列
    TextView txt_line3_column2;
    // 店商名
    TextView mShopName;
    // 距离
    TextView mDistance;
    // 评论头部
    // 评论类型
    SLTabBar mTabBar;
    // 服务类目分隔
    TextView service_item_seperator;
    // 评价数
    TextView mEvalNum;
    // 好评率样式1
    TextView mEvalPercent1;
    // 好评率样式2
    TextView mEvalPercent2;
    // 评论米有更多
    TextView txt_no_data_detail;

    // 评分
    RatingBar mRating1;
    RatingBar mRating2;

    // 名字
    TextView mName;
    // 年龄
    TextView mAge;
    
    // 人员总数
    TextView txt_employee_count;
    // 同店员工
    View lay_employee_list;
    
    // 固定电话
    TextView mContact;
    // 联系方式配置布局
    View lay_contact;
    // 地址(地址和店铺名称前面显示的label)
    TextView txt_company_label;
    // 分隔线
    View img_seperator;
    // 详细地址
    TextView mShopAddress;
    // 公司布局
    View lay_shop_addresss;
    // 公司信息
    TextView mCompanyTitle;
    // 公司箭头
    View img_arrow;
    // 公司类容
    View lay_company_info;
    // 擅长项目
    TextView mGoodAt;
    // 擅长项目布局
    View lay_skill;
    // 简介标题
    TextView mProfileLabel;
    // 简介
    TextView mProfile;
    // 服务地区
    TextView mServiceArea;
    // 服务地区布局
    View lay_service_area;
    // 服务类目项
    LinearLayout mServiceCategoryItem;
    // 服务类目备注
    TextView mServiceRemark;
    // 服务类目项布局
    View lay_service_category_item_parent;
    // 车型
    TextView mVehicleType;
    // 车型布局
    View lay_vehicletype;
    // 营销地址
    TextView marketingAddress;
    // 营销地址布局
    View lay_marketing_address;
    
    // 描述
    View lay_description;

    /**
     * Horizontal gallery inside the header, fed by mImageAdapter once the record has images.
     */
    HListView mHListView;
    ImageAdapter mImageAdapter;
    
    SLCategory mSubCategory;
    
    DisplayImageOptions options;
    
    private Bitmap mFailedBitmap;
    
    /**
     * Default column width, kept when the display width is not positive.
     */
    int itemWidth=200;

    /**
     * Its handleMessage does nothing with the message. It is used only to post runnables, which
     * run on the looper of the thread that created the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int tag = msg.what;
        }
    };

    // 请求类型
    SLData.LIST_TYPE mListType=SLData.LIST_TYPE.EMPLOYEE;

    // 服务数据回调，主要是详细信息
    RequestListener mEmployeeListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            if (requestEntry == null) {
                SLUtil.showToast("请求失败.");
            }else{
                InputStream stream = (InputStream) requestEntry.userData;
                SLLog.d(TAG,"onComplete." + requestEntry.statusCode + " stream:" + stream);
                // Only a stream with status 0 counts as success. Other codes only show a toast.
                if (stream != null&&requestEntry.statusCode==0) {
                    try {
                        String test = SLStreamUtil.getStringFromInputStream(stream);
                        SLLog.d(TAG,"result:" + test);
                        // Reading the body for the log consumes the stream, so it is reset before
                        // parsing.
                        stream.reset();
                        mEmployeeData = SLJsonParser.parseEmployee(stream);
                        SLLog.d(TAG,"slData:" + mEmployeeData);
                        try {
                            // The phone number arrives encrypted and is decrypted with SLDES. On
                            // failure the error is logged and the number is left as received.
                            test = SLDES.decrypt(mEmployeeData.mData.phonenumber, SLDES.desSecretKey);
                            mEmployeeData.mData.phonenumber = test;
                        } catch (Exception e) {
                            SLLog.e(TAG, e);
                        }
                        
                        // The update is applied only while the fragment is attached, and runs from
                        // mHandler's queue.
                        if (isAdded()) {
                            // The runnable reads mEmployeeData again, so it uses whatever reply is
                            // cached when it runs.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mEmployeeData != null && mEmployeeData.mData != null) {
                                        SLEmployee empolyee = mEmployeeData.mData;
                                        // 保留列表传入的bid num
                                        if(mEmployee!=null&&mEmployee.employeeEval!=null){
                                            // Keeps the bid count from the list item. For example,
                                            // list 5 with server 0 shows 5, and list 0 keeps the
                                            // server value. When the server sends no evaluation at
                                            // all, the list item's whole evaluation is used.
                                            int bidNum=mEmployee.employeeEval.bidNum;
                                            SLLog.d(TAG, "post.bidnum:"+bidNum);
                                            if(empolyee.employeeEval!=null){
                                                // Only a positive bid count from the list item
                                                // overrides the server's value.
                                                if(bidNum>0)
                                                    empolyee.employeeEval.bidNum=bidNum;
                                            }else{
                                                empolyee.employeeEval=mEmployee.employeeEval;
                                            }
                                        }
                                        updateHeaderView(empolyee);
                                    }
                                }
                            }, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(requestEntry.statusCode==-2||requestEntry.statusCode==-3){
                    SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                    SLUtil.showToast("请求失败,请检查网络.");
                }else {
                    SLLog.d(TAG, "requestEntry.else");
                    SLUtil.showToast("请求失败,请检查网络.");
                }
            }
        }
    };

    /**
     * Review replies go to onListComplete, which handles paging and the cursor.
     */
    RequestListener mCommentListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };
    
    
    /**
     * Adapter for the gallery thumbnails, with a detail placeholder for loading, empty and failed
     * images.
     */
    class ImageAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<SLImageBean> mItems = new ArrayList<SLImageBean>();
        /**
         * Built once per adapter, so every row shares the same placeholders and caching.
         */
        DisplayImageOptions displayImageOptions;
        
        public ImageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            displayImageOptions=new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.sl_pic_detail)
            .showImageForEmptyUri(R.drawable.sl_pic_detail)
            .showImageOnFail(R.drawable.sl_pic_detail)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        }

        public void setItems(List<SLImageBean> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            // setItems swaps the list reference, and the caller calls notifyDataSetChanged
            // afterwards.
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused through the ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sl_employee_image, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.img_gallery);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String url=mItems.get(position).thumb;
            SLLog.d(TAG,"getView.url:" + url);
            // The image is loaded only when the thumbnail URL is non-empty.
            if(!TextUtils.isEmpty(url)){
                ImageLoader.getInstance().displayImage(url, holder.imageView, displayImageOptions);
            }

            return convertView;
        }

        private final class ViewHolder {
            ImageView imageView;
        }
    }
}
