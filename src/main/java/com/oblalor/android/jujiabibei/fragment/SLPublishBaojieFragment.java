/*
 * Shows a service request form whose rows are driven by a server template, then validates the
 * user's input and posts it as a new request. The optional employee passed in the arguments (or
 * saved state) is read in onCreate and shown as a profile card once the views are bound in
 * onCreateView. onActivityCreated either reuses the cached template in mSLData or asks
 * SLServiceClient for one, and updateView(SLModeData) turns each mode code into a visible row,
 * storing the SLMode in that row's tag. publish later reads those tags back, runs one validator
 * per visible row into a shared parameter map, and sends it. mPublishListener handles the reply by
 * saving the returned user, prompting for login on certain error codes, or showing the success
 * dialog.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLActivity;
import com.oblalor.android.jujiabibei.activities.SLCustomDateTimeDialog;
import com.oblalor.android.jujiabibei.activities.SLEmployeeAreaDialog;
import com.oblalor.android.jujiabibei.activities.SLSearchPlaceActivity;
import com.oblalor.android.jujiabibei.adapter.SLEmployeeViewHolder;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.listener.SLDateTimerPickListener;
import com.oblalor.android.jujiabibei.listener.SLSelectCityListener;
import com.oblalor.android.jujiabibei.location.SLLocManager;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.model.SLMode;
import com.oblalor.android.jujiabibei.model.SLModeData;
import com.oblalor.android.jujiabibei.model.SLModeReferData;
import com.oblalor.android.jujiabibei.model.SLModeValidateRule;
import com.oblalor.android.jujiabibei.model.SLPlace;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields such as mSubCategory, mSLData, mSlUser, mLocation, mLocationInfo, mLayoutLine2,
 * mPhonenumber and mCode, and methods such as initContainer, validatePhone and getValidateCode,
 * are not declared here, so they come from SLPublishBaseFragment.
 */
public class SLPublishBaojieFragment extends SLPublishBaseFragment
{
    public static final String TAG = "SLPublishDaijiaFragment";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The arguments are checked first; saved state is only consulted when the arguments gave
        // no employee, so an explicit argument always wins.
        if(getArguments() != null)
        {
            mSlEmployee = (SLEmployee) getArguments().getSerializable("employee");
        }
        if(mSlEmployee == null && savedInstanceState !=null)
        {
            mSlEmployee = (SLEmployee) savedInstanceState.getSerializable("employee");
        }

        SLLog.d(TAG,"employee:"+mSlEmployee);
        
        // One image option set is built per fragment and reused for the portrait; RGB_565 stores
        // two bytes per pixel instead of the four of ARGB_8888, at the cost of alpha.
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.sl_publish_baojie, container, false);

        SLLog.d(TAG, "onCreateView");
        initContainer(v);

        mSlActionBar = (SLActionBar) v.findViewById(R.id.sl_actionbar);
        // The back image and the right-hand text share mBackListener; onBackClick below tells them
        // apart by view id.
        mSlActionBar.setBackImage(0, mBackListener);
        mSlActionBar.setTitle("找");
        mSlActionBar.setConfirmText("电话预约", mBackListener);
        // Clearing the background makes the right-hand action look like plain text instead of a
        // button.
        mSlActionBar.getTxtRightBtn().setBackgroundDrawable(null);

        mLayoutPrompt = v.findViewById(R.id.lay_prompt);
        txt_tip_title = (TextView) v.findViewById(R.id.txt_tip_title);
        txt_tip_content = (TextView) v.findViewById(R.id.txt_tip_content);
        mLayoutLine2 = (LinearLayout) v.findViewById(R.id.lay_line2);
        mLayPhone = (LinearLayout) v.findViewById(R.id.lay_phone);
        mLayCode = (LinearLayout) v.findViewById(R.id.lay_code);
        mPublish = (Button) v.findViewById(R.id.btn_publish);
        
        lay_line3 = v.findViewById(R.id.lay_line3);
        txt_service_time = (TextView) v.findViewById(R.id.txt_line3_title);
        et_service_time = (EditText) v.findViewById(R.id.txt_line3_value);

        mTitle2 = (TextView) v.findViewById(R.id.txt_line2_title);
        mValue2 = (EditText) v.findViewById(R.id.et_line2_value);

        lay_house_weight = v.findViewById(R.id.lay_house_weight);
        txt_house_title = (TextView) v.findViewById(R.id.txt_house_title);
        mTabBar = (SLTabBar) v.findViewById(R.id.tab_indicator);
        txt_house_tips = (TextView) v.findViewById(R.id.txt_house_tips);

        lay_remark = v.findViewById(R.id.lay_remark);
        txt_remark = (TextView) v.findViewById(R.id.txt_line6_title);
        et_remark = (EditText) v.findViewById(R.id.et_line6);
        
        lay_promise = v.findViewById(R.id.lay_promise);

        // The tag is set in updateView to the first template reference item; until then it is null
        // and a tap does nothing.
        mLayoutPrompt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SLModeReferData referData = (SLModeReferData) v.getTag();
                if(referData != null)
                {
                    SLNavigation.startAdItemWeb(referData.priceUrl, getString(R.string.sl_price_title),getActivity());
                }
            }
        });

        lay_employee_info = v.findViewById(R.id.lay_employee_info);
        // The profile card only appears when an employee was handed in, and publish sends that
        // employee's puid with the request.
        if(mSlEmployee != null)
        {
            lay_employee_info.setVisibility(View.VISIBLE);
            getEmployeeView(lay_employee_info);
        }
        else
        {
            lay_employee_info.setVisibility(View.GONE);
        }
        
        // updateView attaches the same picker listener again when the template contains a
        // service-time row, so either path opens the picker.
        et_service_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectTime();
            }
        });
        mPublish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                publish();
            }
        });
        
        lay_promise.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                showPromise();
            }
        });
        
        // The current text is passed as the search keyword; the chosen place comes back through
        // onActivityResult under REQUEST_PLACE_CODE.
        mValue2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(),
                        SLSearchPlaceActivity.class);
                intent.putExtra("keyword", mValue2.getText().toString());
                startActivityForResult(intent, REQUEST_PLACE_CODE);
            }
        });
        
        mValidateOrRetry = (Button) v.findViewById(R.id.btn_validate_or_retry);
        mPhonenumber = (EditText) v.findViewById(R.id.txt_phonenumber);
        mCode = (EditText) v.findViewById(R.id.edit_validate_code);
        
        mValidateOrRetry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getValidateCode();
            }
        });
        
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        SLLog.d(TAG, "onActivityCreated");

        // With no sub-category nothing is loaded and the form keeps its inflated defaults.
        if (mSubCategory != null)
        {
            mSlActionBar.setTitle("找" + mSubCategory.title);

            // A cached template is rendered directly; otherwise the request uses the sub-category
            // id and the current city id, and the reply goes to mTemplateListener.
            if (mSLData != null && mSLData.mData != null)
            {
                updateView(mSLData.mData);
            }
            else
            {
                SLServiceClient slSerivceClient = SLServiceClient.getInstance();
                Cityinfor cityInfo = GJDataHelper.getCurrentCityInfo(getActivity());
                slSerivceClient.issueGetNeedsPostTemplate(
                        GJApplication.getContext(), mTemplateListener,
                        mSubCategory.id, cityInfo.cityId);
            }
        }

        // A user with both loginId and isPhone set already has a verified phone, so the phone and
        // code rows are hidden; publish checks mLayPhone's visibility to decide whether to
        // validate and send phone and code.
        final SLUser slUser = SLDataCore.getSLUser();
        SLLog.d(TAG, "user:" + slUser);
        if (slUser != null)
        {
            mSlUser = slUser;
            if (!(TextUtils.isEmpty(slUser.loginId) || TextUtils
                    .isEmpty(slUser.isPhone)))
            {
                mLayPhone.setVisibility(View.GONE);
                mLayCode.setVisibility(View.GONE);
            }
        }
        showDataContainer();
    }

    @Override
    protected void onBackClick(View v)
    {
        // The left title button closes the hosting activity; the right text opens the call
        // confirmation with the service number from resources.
        int id = v.getId();
        if (id == R.id.btn_title_left)
        {
            getActivity().finish();
        }
        else if (id == R.id.txt_title_right)
        {
            doDial(getString(R.string.sl_phonenumber));
        }
    }

    /**
     * Fills the embedded employee card from mSlEmployee, which must be non-null; the caller only
     * invokes it in that case.
     */
    public View getEmployeeView(View convertView)
    {
        viewHolder = new SLEmployeeViewHolder();
        initItemView(convertView, viewHolder);
        // The portrait is forced to a 71dp square with small top and bottom margins, replacing
        // whatever size the layout gave it.
        int portraitSize = SLUtil.convertDpToPx(71);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(portraitSize, portraitSize);
        layoutParams.topMargin = SLUtil.convertDpToPx(6);
        layoutParams.bottomMargin = SLUtil.convertDpToPx(2);
        viewHolder.mPortrait.setLayoutParams(layoutParams);

        // The default head image is set first so it stays visible if no avatar URL exists or the
        // load fails.
        viewHolder.mPortrait.setImageResource(R.drawable.sl_ic_head_normal);
        SLEmployee item = mSlEmployee;

        viewHolder.mName.setText(item.name);
        // Gender and age are joined with a space: gender "F" and age "30" give "F 30"; an empty or
        // literal "null" gender gives just "30"; both empty give "".
        String ageText = "";
        if (!TextUtils.isEmpty(item.age))
        {
            ageText = item.age;
        }
        if (!TextUtils.isEmpty(item.gender) && !"null".equals(item.gender))
        {
            ageText = item.gender + " " + ageText;
        }
        viewHolder.mAge.setVisibility(View.VISIBLE);
        viewHolder.mAge.setText(ageText);

        final String imgUrl = item.avatar_photo;
        // With no avatar URL the tag is cleared, leaving the default image set above.
        if (!TextUtils.isEmpty(imgUrl))
        {
            ImageLoader.getInstance().displayImage(imgUrl,
                    viewHolder.mPortrait, options);
        }
        else
        {
            viewHolder.mPortrait.setTag(null);
        }
        SLEmployeeEval employeeEval = item.employeeEval;
        // The second column of line two is always blanked, whatever the employee data.
        viewHolder.txt_line2_column2.setText(null);
        

        // The bid count goes through the sl_employee_bidnum format string, and the praise rate is
        // wrapped in parentheses, so a rate of "98%" shows as "(98%)".
        if (employeeEval != null)
        {
            viewHolder.txt_line2_column1.setText(String.format(
                    getString(R.string.sl_employee_bidnum),
                    String.valueOf(employeeEval.bidNum)));
            viewHolder.txt_eval_percent.setText("(" + employeeEval.praiseRate
                    + ")");
        }
        else
        {
            viewHolder.txt_eval_percent.setText(null);
        }

        // Experience and hometown are treated as absent when empty or the literal string "null",
        // and their fields are cleared instead of formatted.
        if (!TextUtils.isEmpty(item.experience)
                && !"null".equals(item.experience))
        {
            viewHolder.txt_line3_column1.setText(String.format(
                    getString(R.string.sl_employee_experience),
                    item.experience));
        }
        else
        {
            viewHolder.txt_line3_column1.setText(null);
        }

        viewHolder.txt_line3_column2.setText(null);

        if (!TextUtils.isEmpty(item.hometown)
                && !"null".equals(item.hometown))
        {
            viewHolder.txt_line3_column3.setText(String.format(
                    getString(R.string.sl_employee_hometown), item.hometown));
        }
        else
        {
            viewHolder.txt_line3_column3.setText(null);
        }

        // The rating bar is only set when evaluation data exists; otherwise it keeps its layout
        // value.
        if (item.employeeEval != null)
        {
            viewHolder.mRating.setRating(item.employeeEval.star);
        }
        return convertView;
    }

    /**
     * Looks up every card view once and stores the holder as the view's tag, so getEmployeeView
     * can fill fields without further lookups.
     */
    public void initItemView(View converView, SLEmployeeViewHolder viewHolder)
    {
        viewHolder.mName = (TextView) converView.findViewById(R.id.txt_name);
        viewHolder.mPortrait = (ImageView) converView
                .findViewById(R.id.img_portrait);
        viewHolder.mFan = (ImageView) converView.findViewById(R.id.img_fan);
        viewHolder.mAge = (TextView) converView.findViewById(R.id.txt_age);

        viewHolder.txt_line2_column1 = (TextView) converView
                .findViewById(R.id.txt_line2_column1);
        viewHolder.txt_line2_column2 = (TextView) converView
                .findViewById(R.id.txt_line2_column2);
        viewHolder.txt_eval = (TextView) converView
                .findViewById(R.id.txt_eval);
        viewHolder.txt_eval_percent = (TextView) converView
                .findViewById(R.id.txt_eval_percent);

        viewHolder.txt_line3_column1 = (TextView) converView
                .findViewById(R.id.txt_line3_column1);
        viewHolder.txt_line3_column2 = (TextView) converView
                .findViewById(R.id.txt_line3_column2);
        viewHolder.txt_line3_column3 = (TextView) converView
                .findViewById(R.id.txt_line3_column3);

        viewHolder.mRating = (RatingBar) converView
                .findViewById(R.id.rt_evaluation);

        converView.setTag(viewHolder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        SLLog.d(TAG, "ActivityResult:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // Only successful place-search results are handled; any other request code or a cancelled
        // search leaves the form unchanged.
        if (requestCode == REQUEST_PLACE_CODE && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                Bundle bundle = data.getExtras();

                if (bundle != null)
                {
                    SLPlace obj = (SLPlace) bundle.getSerializable("place");
                    SLLog.d(TAG, "SLPlace:" + obj + " old:location:" + mLocationInfo);
                    if (obj != null)
                    {
                        mValue2.setText(obj.name);
                        // Moves the cursor to the end of the inserted place name.
                        mValue2.setSelection(obj.name.length());

                        // mLocation keeps the place name, while mLocationInfo holds the
                        // coordinates that publish sends as latlng.
                        mLocation = obj.name;
                        
                        // Coordinates change only when both strings are present. If parsing fails
                        // for a new location, mLocationInfo stays null; for an existing one, a
                        // latitude parsed before a failing longitude is kept.
                        if(!TextUtils.isEmpty(obj.lat) && !TextUtils.isEmpty(obj.lng))
                        {
                            if(mLocationInfo == null)
                            {
                                try
                                {
                                    mLocationInfo = new SLLocationInfo(Double.parseDouble(obj.lat), Double.parseDouble(obj.lng));
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                try
                                {
                                    mLocationInfo.setLatitude(Double.parseDouble(obj.lat));
                                    mLocationInfo.setLongitude(Double.parseDouble(obj.lng));
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            SLLog.d(TAG,"new location:"+mLocationInfo);
                        }
                         
                    }
                }
            }
        }
    }
    
    /**
     * Created on first use in selectCity and reused afterwards.
     */
    SLEmployeeAreaDialog mAreaDialog;
    
    /**
     * Built in onCreate and used for the employee portrait.
     */
    protected DisplayImageOptions options;
    /**
     * Both dialogs are created lazily and kept for reuse across calls.
     */
    public Dialog mDialDialog;
    public Dialog mPromiseDialog;
    
    /**
     * Holds the card's views after initItemView has run.
     */
    SLEmployeeViewHolder viewHolder;
    /**
     * Set in onCreate from arguments or saved state; null means no employee card and no
     * employeePuid in the request.
     */
    SLEmployee mSlEmployee;
    
    /**
     * One tab per reference item of the mode "10" row; the selected index is read back in
     * validateLine10.
     */
    SLTabBar mTabBar;
    
    View lay_employee_info;
    View lay_line3;
    TextView txt_service_time;
    EditText et_service_time;
    
    View lay_house_weight;
    TextView txt_house_title;
    TextView txt_house_tips;
    
    View lay_remark;
    TextView txt_remark;
    EditText et_remark;
    
    View lay_promise;

    
    TextView txt_tip_title;
    TextView txt_tip_content;
    
    /**
     * Request code for the place search started from the place field and matched in
     * onActivityResult.
     */
    public static int REQUEST_PLACE_CODE = 0;
    
    
    /**
     * The dialog is inflated once; the content click listener is attached again on each call, and
     * tapping the content cancels the dialog.
     */
    private void showPromise()
    {
        if (mPromiseDialog == null)
        {
            mPromiseDialog = SLNavigation.getCustomDialog(getActivity(),
                    R.layout.sl_publish_baojie_promise);
        }


        View v = mPromiseDialog.findViewById(R.id.lay_content);
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPromiseDialog.cancel();
                mPromiseDialog.setCanceledOnTouchOutside(true);
            }
        });
        mPromiseDialog.show();
    }
    
    /**
     * The dialog is reused, but both button listeners are replaced on every call, so OK always
     * dials the number passed to the latest call.
     */
    public void doDial(final String phonenumber)
    {

        SLLog.d(TAG, "doDial:" + phonenumber);
        if(mDialDialog == null)
        {
            mDialDialog = SLNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog);
        }
        final Dialog adialog = mDialDialog;

        TextView txt_title = (TextView) adialog.findViewById(R.id.txt_dialog_title);
        txt_title.setText(R.string.sl_publish_cs_title);
        
        TextView txt_content = (TextView) adialog.findViewById(R.id.txt_content);
        txt_content.setText(R.string.sl_publish_cs_msg);
        
        View btn_cancel = adialog.findViewById(R.id.btn_datetime_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                adialog.dismiss();
            }
        });

        View btn_ok = adialog.findViewById(R.id.btn_datetime_sure);
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                SLNavigation.call(getActivity(), phonenumber);
                adialog.dismiss();
            }
        });
        adialog.show();
    }
    
    /**
     * 获得用户选择数据
     * @param layout
     * @param sb
     * @return
     */
    @Override
    public SLModeReferData getReferData(ViewGroup layout,StringBuilder sb)
    {
        // Walks the layout at most two levels deep and appends the value of every checked button
        // plus a comma to sb. Checked values "a" then "b" give "a,b,". The returned item is the
        // last checked one found, or null if none is checked. Each checked button's tag must be an
        // SLModeReferData, as the two grid builders below set it.
        int count = layout.getChildCount();
        SLModeReferData refData = null;
        for(int k = 0; k<count; k++)
        {
            View v = layout.getChildAt(k);
            if(v instanceof CompoundButton)
            {
                CompoundButton rb = (CompoundButton) v;
                if (rb.isChecked())
                {
                    refData = (SLModeReferData) ((RadioButton) rb).getTag();
                    sb.append(refData.value).append(",");
                    SLLog.d(TAG, "first level:" + refData);
                }
            }
            else if(v instanceof ViewGroup)
            {
                ViewGroup container = (ViewGroup) v;
                int count1 = container.getChildCount();
                for(int j = 0; j<count1 ; j++)
                {
                    View child = container.getChildAt(j);
                    if (child instanceof CompoundButton)
                    {
                        CompoundButton rb = (CompoundButton) child;
                        if (rb.isChecked())
                        {
                            refData = (SLModeReferData) rb.getTag();
                            sb.append(refData.value).append(",");
                            SLLog.d(TAG, "second level:" + refData);
                        }
                    }
                }
            }
        }
        return refData;
    }

    @Override
    public void updateView(SLModeData modeData)
    {   
        // A template without a mode list is treated as a failed load and shows the no-data view
        // with a connection-failed message.
        if (modeData.modeList != null)
        {
            // Only the first reference item supplies the price prompt; it is kept as the tag that
            // the prompt click handler opens.
            if(modeData.dataArrayList != null && modeData.dataArrayList.size()>0)
            {
                //只取第一个元素
                mLayoutPrompt.setVisibility(View.VISIBLE);
                SLModeReferData refData = modeData.dataArrayList.get(0);
                txt_tip_title.setText(refData.pricePrompt);
                mLayoutPrompt.setTag(refData);
            }
            else
            {
                mLayoutPrompt.setVisibility(View.GONE);
            }
            
            ArrayList<SLMode> modeList = modeData.modeList;
            
            showDataContainer();
            // Only codes "11", "3", "12" and "10" make a row visible here; "1", "4", "5" and
            // unknown codes add nothing. Each shown row keeps its SLMode as a tag, and publish
            // reads the tags back to validate.
            for (SLMode mode : modeList)
            {
                SLLog.d(TAG, "updateView:" + mode);
                if ("1".equals(mode.mode))
                {

                }
                else if ("11".equals(mode.mode))
                {
                    setupMode11(mode);
                }
                else if ("3".equals(mode.mode))//服务时间
                {       
                    // publish reads this tag to find the mode that validates the service time.
                    lay_line3.setTag(mode);
                    lay_line3.setVisibility(View.VISIBLE);
                    txt_service_time.setText(mode.title);
                    et_service_time.setHint(mode.txtHint);
                    
                    et_service_time.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            selectTime();
                        }
                    });
                    
                }
                else if ("4".equals(mode.mode))
                {

                }
                else if ("5".equals(mode.mode))
                {

                }
                else if("12".equals(mode.mode))//备注
                {
                    lay_remark.setVisibility(View.VISIBLE);
                    // The tag lets validateLine12 read the field name, required flag and length
                    // rule.
                    lay_remark.setTag(mode);
                    txt_remark.setText(mode.title);
                    et_remark.setHint(mode.txtHint);
                }
                else if ("10".equals(mode.mode))
                {
                    setupMode10(mode);
                }
            }
            
            // The cached location seeds both the name and the coordinates, but the place field is
            // only filled when still empty so a place the user already chose is not overwritten.
            SLDataCore dcore = SLDataCore.getInstance();
            SLLocationInfo loc = dcore.getLocationInfo();
            if(loc != null)
            {
                mLocation = loc.getLocation();
                mLocationInfo = new SLLocationInfo(loc.getLatitude(),loc.getLongitude());
                if(!TextUtils.isEmpty(mLocation) && TextUtils.isEmpty(mValue2.getText()))
                {
                    mValue2.setText(mLocation);
                }
            }
           
            // A timestamp of zero or less is taken to mean no GPS fix yet, so a fresh location
            // request is started with the listener from the base class.
            if(dcore.getGpsTimestamp() <= 0)
            {
                SLLog.d(TAG,"requestlocation:"+loc);
                SLLocManager.getInstance().requestLocation(mLocationListener2);
            }
        }//end if
        else
        {
            showNoDataContainer("连接失败.");
        }
    }//end fun

   
    /**
     * Shows the place row and keeps its mode as the tag for validateLine11.
     */
    public void setupMode11(SLMode mode)
    {
        mLayoutLine2.setTag(mode);
        mLayoutLine2.setVisibility(View.VISIBLE);
        mTitle2.setText(mode.title);
        mValue2.setHint(mode.txtHint);
    }
    
    /**
     * Shows the house-size row, keeps its mode for validateLine10, and builds one tab per
     * reference item.
     */
    private void setupMode10(SLMode mode)
    {
        lay_house_weight.setVisibility(View.VISIBLE);
        lay_house_weight.setTag(mode);
        
        updateTabBar(mode);
    }
    
    @Override
    public void updateView(SLMode refData , ViewGroup container,int num,
            int layoutId, int width)
    {
        // Lays the mode's reference items out as buttons in rows of num, so num must be above
        // zero. Seven items with num 3 give rows of 3, 3 and 1, because a new horizontal row
        // starts whenever k % num is 0. The container is only cleared when there is at least one
        // item.
        ArrayList<SLModeReferData> dataList = refData.mReferDataList;
        if (dataList != null && dataList.size() > 0)
        {
            container.removeAllViews();
            LinearLayout parentContainer = null;
            CheckChangeAdapter listener = null;
            for (int k = 0; k < dataList.size(); k++)
            {
                SLModeReferData mdat = dataList.get(k);
                if (k % num == 0)
                {
                    parentContainer = new LinearLayout(getActivity());
                    parentContainer.setOrientation(LinearLayout.HORIZONTAL);

                    container.addView(parentContainer);
                }
                
                View v = LayoutInflater.from(getActivity()).inflate(layoutId, null);
                // The inflated layout's root must be a CompoundButton; its tag carries the
                // reference item that getReferData reads back.
                CompoundButton rBtn = (CompoundButton) v;

                rBtn.setTag(mdat);
                rBtn.setText(mdat.text);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        width, LinearLayout.LayoutParams.WRAP_CONTENT);
                parentContainer.addView(rBtn, params);

                // All radio buttons built in one call share a single CheckChangeAdapter, created
                // on the first radio button met, so they act as one group across rows.
                if (rBtn instanceof RadioButton)
                {
                    if (listener == null)
                    {
                        listener = new CheckChangeAdapter(refData, container);
                    }
                    rBtn.setOnCheckedChangeListener(listener);
                }
            }// end for
        }// end if
    }
    
    @Override
    public void updateCheckView(SLMode refData , ViewGroup parentView ,int num,
            int layoutId, int width)
    {
        // Same row-of-num layout as the other builder, but every row and every button gets margins
        // from the check-margin dimensions; an empty list leaves the old children in place.
        ArrayList<SLModeReferData> dataList = refData.mReferDataList;
        if (dataList != null && dataList.size() > 0)
        {
            parentView.removeAllViews();
            LinearLayout parentLayout = null;
            CheckChangeAdapter listener = null;
            for (int k = 0; k < dataList.size(); k++)
            {
                SLModeReferData mdat = dataList.get(k);
                if (k % num == 0)
                {
                    parentLayout = new LinearLayout(getActivity());
                    parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                    params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                    parentView.addView(parentLayout,params);
                }

                View v = LayoutInflater.from(getActivity()).inflate(layoutId, null);
                CompoundButton rBtn = (CompoundButton) v;

                rBtn.setTag(mdat);
                rBtn.setText(mdat.text);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        width, LinearLayout.LayoutParams.WRAP_CONTENT);
                
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_top_bottom);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.sl_publish_check_margin_left_right);

                parentLayout.addView(rBtn, params);

                if (rBtn instanceof RadioButton)
                {
                    if (listener == null)
                    {
                        listener = new CheckChangeAdapter(refData , parentView);
                    }
                    rBtn.setOnCheckedChangeListener(listener);
                }
            }// end for
        }// end if
    }
    
    public void updateTabBar(SLMode mode)
    {
        // Existing tabs are cleared first so that calling this again does not duplicate them.
        mTabBar.reset();
        
        if(mode != null && mode.mReferDataList != null && mode.mReferDataList.size()>0)
        {
            for(SLModeReferData refData : mode.mReferDataList)
            {
                mTabBar.addTab(refData.text, 0);
            }
        }
        
        // Tapping a tab shows the tips text for that position.
        mTabBar.setOnTabReselectedListener(new SLTabBar.OnTabReselectedListener()
        {
            @Override
            public void onTabReselected(int position)
            {
                changeTips(position);
            }
        });
    }
    
    private void changeTips(int position)
    {
        // Looks the tips up in the cached template: the first mode "10" whose reference list
        // covers the position wins. If none matches, or nothing is cached, the tips text is
        // cleared to null.
        String tipsStr = null;
        if (mSLData != null && mSLData.mData != null
                && mSLData.mData.modeList != null
                && mSLData.mData.modeList.size() > 0)
        {
            for (SLMode mode : mSLData.mData.modeList)
            {
                if ("10".equals(mode.mode)
                        && mode.mReferDataList != null
                        && mode.mReferDataList.size() > 0
                        && position < mode.mReferDataList.size())
                {
                    if (mode.mReferDataList != null)
                    {
                        tipsStr = mode.mReferDataList.get(position).tips;
                        SLLog.d(TAG, "changeType:" + tipsStr + " mode:" + mode);
                        break;
                    }
                }
            }
        }
        txt_house_tips.setText(tipsStr);
    }
    
    void selectTime()
    {
        // The picker dialog is built once; the listener is set again before each show.
        if(mCustomDateTimeDialog == null)
        {
            mCustomDateTimeDialog = new SLCustomDateTimeDialog(getActivity());
        }
        mCustomDateTimeDialog.setDateTimerPickListener(mTimerPickListener);
        mCustomDateTimeDialog.show();
    }
    
    private void selectCity(final View v,SLSelectCityListener l)
    {
        // Toggles the area dialog: a call while it is showing dismisses it; otherwise the new
        // listener is attached and it is shown.
        if(mAreaDialog == null)
        {
            mAreaDialog = new SLEmployeeAreaDialog(getActivity());
        }
        
        SLLog.d(TAG,"selectCity:"+mAreaDialog.isShowing());
        if(mAreaDialog.isShowing())
        {
            mAreaDialog.dismiss();
        }
        else
        {
            mAreaDialog.setSelectCityListener(l);
            mAreaDialog.show();
        }
    }

    SLDateTimerPickListener mTimerPickListener = new SLDateTimerPickListener()
    {
        @Override
        public void onAction(String msg)
        {

        }

        // Builds the field text as month, a space, day, a colon and hour; month "05", day "12" and
        // hour "14" give "05 12:14".
        @Override
        public void onSelected(String year, String month, String day,
                String hour)
        {
            SLLog.d(TAG, String.format(
                    "onSelected:year:%s," + "month:%s, hour:%s, minute:%s",
                    year, month, day, hour));
            et_service_time.setText(month+" ".toString()+day+":"+hour);
            
        }
    };
    
    /************************* Listener *************************/

    RequestListener mPublishListener = new RequestHandler()
    {
        // A null entry means the request failed outright. A status of 0 with a body is parsed, a
        // user-shaped reply with loginId and loginName is saved with the SessionId and Token
        // headers, error codes -7 and -100 lead to the login fields, and error code 0 shows the
        // success dialog. Every other status shows a network toast.
        @Override
        public void onComplete(RequestEntry requestEntry)
        {
            // The progress dialog opened in publish is closed first, so it goes away on every
            // outcome below.
            SLActivity ac = (SLActivity) getActivity();
            if (ac != null)
            {
                ac.dismissProgressDialog();
                isResumed();
            }

            if (requestEntry == null)
            {
                // complete fail
                SLUtil.showToast("请求失败.");
                return;
            }

            InputStream in = (InputStream) requestEntry.userData;
            SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:"
                    + in);
            if (in != null && requestEntry.statusCode == 0)
            {
                String result;
                try
                {
                    // The body is read to a string for the log, then reset() rewinds it so the
                    // parser can read it again. The stream must support reset. If it does not, the
                    // exception is caught below and an error toast is shown.
                    result = SLStreamUtil.getStringFromInputStream(in);
                    SLLog.d(TAG, "result:" + result);

                    in.reset();
                    SLData slData = SLJsonParser.parsePublish(in);
                    SLLog.d(TAG, "sldata:" + slData);
                    if (slData != null)
                    {
                        // If the data is not a user or a header is missing, the exception is
                        // swallowed here so the error-code handling below still runs.
                        try
                        {
                            if (slData.mData != null
                                    && !TextUtils.isEmpty(((SLUser) slData.mData).loginId)
                                    && !TextUtils
                                            .isEmpty(((SLUser) slData.mData).loginName))
                            {
                                final String sessionId = requestEntry.response
                                        .getLastHeader("SessionId").getValue();
                                final String token = requestEntry.response
                                        .getLastHeader("Token").getValue();
                                ((SLUser) slData.mData).sessionId = sessionId;
                                ((SLUser) slData.mData).token = token;
                                SLDataCore.saveSLUser((SLUser) slData.mData);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // The server's errorDetail is shown; -7 and -100 also reveal the login
                        // fields so the user can sign in again.
                        if (slData.errorCode != 0)
                        {
                            SLUtil.showToast("发布出错了:" + slData.errorDetail);
                            if(-7 == slData.errorCode || -100 == slData.errorCode)
                            {
                                showLoginEdit();
                            }
                        }
                        else
                        {
                            showPublishResult(R.string.sl_publish_baojie_publish_rs_title, R.string.sl_publish_baojie_publish_rs_msg);
                        }
                    }
                    else
                    {
                        SLUtil.showToast("发布出错:" + "");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    SLUtil.showToast("发布出错:" + "");
                }
            }
            else if (requestEntry.statusCode == -2
                    || requestEntry.statusCode == -3)
            {
                SLLog.d(TAG,
                        "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                SLUtil.showToast("发布失败,请检查网络");
            }
            else
            {
                SLLog.d(TAG, "requestEntry.else");
                SLUtil.showToast("发布失败,请检查网络");
            }
        }
    };
    
    
    
    /************************* publish begin *************************/
    @Override
    public void publish()
    {
        // Fixed fields go in first; then each visible row's validator adds its own field, and any
        // failed validation returns before the progress dialog opens or a request is sent.
        HashMap<String,String> param = new HashMap<String,String>();
        if (mSlUser != null)
        {
            param.put("loginId", mSlUser.loginId);
        }
        param.put("cityId", GJDataHelper.getCurrentCityInfo(getActivity()).cityId);
        param.put("livesCategoryId", mSubCategory.id);
        
        // Phone and code are only checked and sent while the phone row is visible, which
        // onActivityCreated hides for users with a verified phone.
        if (mLayPhone.getVisibility() == View.VISIBLE)
        {
            boolean validated = validatePhone();
            if (!validated)
            {
                return;
            }
            param.put("phone", mPhonenumber.getText().toString());
            param.put("code", mCode.getText().toString());
        }

        if (mLocationInfo != null)
        {
            // Coordinates are sent as "latitude,longitude", for example 31.2 and 121.5 become
            // "31.2,121.5".
            param.put("latlng", String.valueOf(mLocationInfo.getLatitude())+ "," + mLocationInfo.getLongitude());
        }
        
        if(mSlEmployee!=null)
        {
            param.put("employeePuid", mSlEmployee.puid);
        }

        if (mLayoutLine2.getVisibility() == View.VISIBLE)
        {
            SLMode mode = (SLMode) mLayoutLine2.getTag();
            if (mode != null)
            {
                // A null result means validateLine11 has already shown a toast, so publishing
                // stops.
                String val = validateLine11(mode,param);
                if (val == null)
                {
                    return;
                }
            }
        }
        
        if (lay_line3.getVisibility() == View.VISIBLE)
        {
            SLMode mode = (SLMode) lay_line3.getTag();
            if (mode != null)
            {
                String val = validateLine3(mode,param);
                if (val == null)
                {
                    return;
                }
            }
        }
        
        if (lay_remark.getVisibility() == View.VISIBLE)
        {
            SLMode mode = (SLMode) lay_remark.getTag();
            if (mode != null)
            {
                // validateLine12 returns "0" on success and null on failure, so only null stops
                // here.
                String val = validateLine12(mode,param);
                if (TextUtils.isEmpty(val))
                {
                    return;
                }
            }
        }
        
        if(lay_house_weight.getVisibility() == View.VISIBLE)
        {
            SLMode mode = (SLMode) lay_house_weight.getTag();
            if(mode != null)
            {
                // -1 means no tab is selected; that only blocks publishing when the row is
                // required, and the toast was already shown.
                int val = validateLine10(mode,param);
                if(-1 == val && mode.required)
                {
                    return;
                }
            }
        }

        SLLog.d(TAG, "validate:" + param);
        // The host must be an SLActivity; the progress dialog opened here is closed in
        // mPublishListener.onComplete.
        SLActivity ac = ((SLActivity) getActivity());
        ac.showProgressDialog("正在发布...", false);
        SLServiceClient slSerivceClient2 = SLServiceClient.getInstance();
        slSerivceClient2.issueCreateNeedsPost(GJApplication.getContext(),
                mPublishListener, param);
    }
    
    public String validateLine11(SLMode mode,Map<String,String> param)
    {
        
        // An empty required place shows the rule's errMsg, or a default message, and returns null.
        // Any other value is put under the mode's fieldName, so an empty optional place is sent as
        // "".
        String val = mValue2.getText().toString();
        SLLog.d(TAG, "validateLine11:" + val+" mode:"+mode);
        if (TextUtils.isEmpty(val) && mode.required)
        {
            if (mode.mValidateRule != null
                    && !TextUtils.isEmpty(mode.mValidateRule.errMsg))
            {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            }
            else
            {
                SLUtil.showToast("您需要选择一个" + mode.title);
            }
            val = null;
        }else{
            param.put(mode.fieldName, val);
        }
        return val;
    }
    
    public String validateLine3(SLMode mode,Map<String,String> param)
    {
        // Same rule as the place row applied to the service-time text; on success the text is put
        // under the mode's fieldName and returned.
        String val = et_service_time.getText().toString();
        SLLog.d(TAG, "validateLine3:"+val+" mode:"+mode);
        if (TextUtils.isEmpty(val) && mode.required)
        {
            if (mode.mValidateRule != null
                    && !TextUtils.isEmpty(mode.mValidateRule.errMsg))
            {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            }
            else
            {
                SLUtil.showToast("您需要选择一个" + mode.title);
            }
            val = null;
        }else{
            param.put(mode.fieldName, val);
        }
        return val;
    }

    // 返回 "0" 为成功, 返回 null 为出错
    public String validateLine12(SLMode mode, Map<String,String> param)
    {
        // An empty required remark fails with a toast and returns null. Otherwise a length limit
        // from the validate rule may reject the text, and an accepted remark, empty or not, is put
        // in param and "0" is returned.
        String val = et_remark.getText().toString();
        SLLog.d(TAG, "validateLine12:"+val+" mode:"+mode);
        
        SLModeValidateRule validateRule = mode.mValidateRule;
        
        if (TextUtils.isEmpty(val) && mode.required)
        {
            if (validateRule != null && !TextUtils.isEmpty(validateRule.errMsg))
            {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            }
            else
            {
                SLUtil.showToast("您需要填写" + mode.title);
            }
            return null;
        }
        else
        {
            try
            {
                if (validateRule != null && !TextUtils.isEmpty(validateRule.rule))
                {
                    // The rule is comma-separated and its second item is the largest allowed
                    // length: rule "0,200" rejects a 201-character remark. A non-numeric limit is
                    // caught and the length check is skipped, so the remark is accepted.
                    String[] mitems = validateRule.rule.split(",");
                    Integer minLen = Integer.valueOf(mitems[1]);
                    if (val.length() > minLen.intValue())
                    {
                        SLUtil.showToast(mode.mValidateRule.errMsg);
                        return null;
                    }
                }
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        
        param.put(mode.fieldName, val);
        return "0";
    }
    
    /**
     * 返回对应的index ,若验证失败,返回 -1
     * 
     * @param mode
     * @param param
     * @return
     */
    public int validateLine10(SLMode mode,Map<String,String> param)
    {
        // Tabs are added one per reference item in updateTabBar, so a selected index maps directly
        // onto mReferDataList. With no selection and a required row, a toast is shown; with a
        // selection, that item's value is put under the mode's fieldName. The index, or -1, is
        // returned for publish to judge.
        int index = mTabBar.getSelectedTabIndex();
        SLLog.d(TAG, "validateLine10:" + index+" mode:"+mode);
        if (index == -1 && mode.required)
        {
            if (mode.mValidateRule != null
                    && !TextUtils.isEmpty(mode.mValidateRule.errMsg))
            {
                SLUtil.showToast(mode.mValidateRule.errMsg);
            }
            else
            {
                SLUtil.showToast("您需要选择一个" + mode.title);
            }
        }else if (index != -1){
            String reference = mode.mReferDataList.get(index).value;
            param.put(mode.fieldName,reference);
        }
        return index;

    }
    /************************* publish end *************************///
}
