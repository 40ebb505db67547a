/*
 * Adapts a list of SLEmployee records to list rows. getView delegates to getEmployeeView, which
 * inflates a row and builds its ViewHolder through initItemView on first use, or reuses the holder
 * stored in the row's tag. udpateBaseInfo fills price, distance, rating, avatar or logo, the fan
 * badge and the click handlers. getEmployeeView then fills name, gender and age, bid count,
 * experience and hometown. Clicks are forwarded to the SLAdapterOperationListener, and the list
 * type set in the constructor or setListType decides which image URL is loaded.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.listener.SLAdapterOperationListener;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务者列表adapter
 */
public class SLCompanyEmployeeAdapter extends BaseAdapter {

    public static final String TAG = "SLCompanyEmployee";

    Context mContext;
    List<SLEmployee> mDataList;
    SLData.LIST_TYPE mListType;
    SLAdapterOperationListener mOperationListener;

    private Bitmap mLoadingBitmap;
    private Bitmap mNoImageBitmap;
    private Bitmap mFailedBitmap;
    private boolean mResourceInited;

    private LayoutInflater mInflater;

    public SLCompanyEmployeeAdapter(Context context, SLData.LIST_TYPE listType) {
        mContext = context;
        mListType = listType;
        initResource();
        mDataList = new ArrayList<SLEmployee>();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListType(SLData.LIST_TYPE mListType) {
        this.mListType = mListType;
    }

    /**
     * Only mNoImageBitmap of the three decoded bitmaps is read in this class, as the avatar
     * fallback. The image options are rebuilt on each call: the same head drawable is used for
     * loading, empty-URI and failure states, with memory and disk caching and RGB_565 decoding.
     */
    private void initResource() {
        if (!mResourceInited) {
            mLoadingBitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.sl_ic_head_normal);
            mNoImageBitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.sl_ic_head_normal);
            mFailedBitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.sl_ic_head_normal);
            mResourceInited = true;
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.sl_ic_head_normal)
                .showImageForEmptyUri(R.drawable.sl_ic_head_normal)
                .showImageOnFail(R.drawable.sl_ic_head_normal).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setOperationListener(SLAdapterOperationListener mOperationListener) {
        this.mOperationListener = mOperationListener;
    }

    /**
     * Only the list reference is swapped, and no change notification is sent here. The list must
     * not be null, because getCount and getItem call it directly.
     */
    public void setDatas(List<SLEmployee> datas) {
        this.mDataList = datas;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * The row's position is used as its id, so ids are not stable when the data list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getEmployeeView(position, convertView, parent);
    }

    /**
     * 服务者列表项
     */
    public View getEmployeeView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_employee_item_employee, null);
            viewHolder = new ViewHolder();
            initItemView(convertView, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // udpateBaseInfo runs before the text fields below are set, and both steps rewrite every
        // field they touch, so nothing from a recycled row leaks into the new one.
        final SLEmployee employee = (SLEmployee) getItem(position);
        udpateBaseInfo(viewHolder, employee, convertView, position);

        viewHolder.mName.setText(employee.name);

        // The string "null" is treated the same as an empty value. For example, gender "F" and age
        // "30" give "F 30". An empty gender gives "30", and both empty give an empty label.
        String age = "";
        if (!TextUtils.isEmpty(employee.age)) {
            age = employee.age;
        }
        if (!TextUtils.isEmpty(employee.gender) && !"null".equals(employee.gender)) {
            age = employee.gender + " " + age;
        }
        viewHolder.mAge.setVisibility(View.VISIBLE);
        viewHolder.mAge.setText(age);

        SLEmployeeEval eval = employee.employeeEval;
        // When an evaluation exists, its bidNum is formatted into the sl_employee_bidnum string on
        // line two. Without one, the percent and bid-count texts are cleared instead.
        viewHolder.txt_eval.setText(null);
        if (eval != null) {
            viewHolder.txt_line2_column1.setText(String.format(mContext.getString(R.string.sl_employee_bidnum), String.valueOf(eval.bidNum)));
        } else {
            viewHolder.txt_eval_percent.setText(null);
            viewHolder.txt_line2_column1.setText(null);
        }

        // Experience and hometown each go through their own format string when present and not
        // "null". Otherwise they are cleared, so a reused row shows nothing.
        if (!TextUtils.isEmpty(employee.experience) && !"null".equals(employee.experience)) {
            viewHolder.txt_line3_column1.setText(String.format(mContext.getString(R.string.sl_employee_experience), employee.experience));
        } else {
            viewHolder.txt_line3_column1.setText(null);
        }

        viewHolder.txt_line3_column2.setText(null);

        if (!TextUtils.isEmpty(employee.hometown) && !"null".equals(employee.hometown)) {
            viewHolder.txt_line3_column3.setText(String.format(mContext.getString(R.string.sl_employee_hometown), employee.hometown));
        } else {
            viewHolder.txt_line3_column3.setText(null);
        }
        return convertView;
    }

    /**
     * Runs once per newly inflated row. It caches the child views in the holder, stores the holder
     * as the row's tag for later reuse, and hides the parts this list never shows: the first
     * rating bar, column two of lines two and three, price, distance, line four and skills.
     */
    private void initItemView(View convertView, ViewHolder viewHolder) {
        viewHolder.mName = (TextView) convertView.findViewById(R.id.txt_name);
        viewHolder.mPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
        viewHolder.mFan = (ImageView) convertView.findViewById(R.id.img_fan);
        viewHolder.mAge = (TextView) convertView.findViewById(R.id.txt_age);
        viewHolder.mPriceLabel = (TextView) convertView.findViewById(R.id.txt_price_label);
        viewHolder.txt_line2_column1 = (TextView) convertView.findViewById(R.id.txt_line2_column1);
        viewHolder.txt_line2_column2 = (TextView) convertView.findViewById(R.id.txt_line2_column2);
        viewHolder.txt_eval = (TextView) convertView.findViewById(R.id.txt_eval);
        viewHolder.txt_eval_percent = (TextView) convertView.findViewById(R.id.txt_eval_percent);

        viewHolder.mDistance = (TextView) convertView.findViewById(R.id.txt_distance);
        viewHolder.txt_line3_column1 = (TextView) convertView.findViewById(R.id.txt_line3_column1);
        viewHolder.txt_line3_column2 = (TextView) convertView.findViewById(R.id.txt_line3_column2);
        viewHolder.txt_line3_column3 = (TextView) convertView.findViewById(R.id.txt_line3_column3);
        viewHolder.txt_line4 = (TextView) convertView.findViewById(R.id.txt_line4);
        View ll_rating = convertView.findViewById(R.id.rt_evaluation);
        ll_rating.setVisibility(View.GONE);
        viewHolder.mRating = (RatingBar) convertView.findViewById(R.id.rt_evaluation2);
        viewHolder.btn_dial = (TextView) convertView.findViewById(R.id.btn_dial);
        convertView.setTag(viewHolder);

        viewHolder.mRating.setVisibility(View.VISIBLE);
        viewHolder.txt_line2_column2.setVisibility(View.GONE);
        viewHolder.mPriceLabel.setVisibility(View.GONE);

        viewHolder.mDistance.setVisibility(View.GONE);

        View ll_line4 = convertView.findViewById(R.id.lay_line4);
        ll_line4.setVisibility(View.GONE);
        viewHolder.txt_line3_column2.setVisibility(View.GONE);
        View ll_skill = convertView.findViewById(R.id.lay_skill);
        ll_skill.setVisibility(View.GONE);

    }

    /**
     * The price text is priceLabel with unit appended when present, for example "50" plus "/h"
     * gives "50/h". The digits are then highlighted through SLUtil.highlightDigitContent with the
     * sl_hight_color colour.
     */
    private void udpateBaseInfo(final ViewHolder viewHolder, final SLEmployee employee, View convertView, final int position) {
        if (!TextUtils.isEmpty(employee.priceLabel) && !"null".equals(employee.priceLabel)) {
            String price = employee.priceLabel + (TextUtils.isEmpty(employee.unit) ? "" : employee.unit);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(price);
            SLUtil.highlightDigitContent(mContext, spannableString,
                    mContext.getResources().getColor(R.color.sl_hight_color));
            viewHolder.mPriceLabel.setText(spannableString, TextView.BufferType.SPANNABLE);
        } else {
            viewHolder.mPriceLabel.setText(null);
        }

        if (TextUtils.isEmpty(employee.distance)) {
            viewHolder.mDistance.setText(null);
        } else {
            viewHolder.mDistance.setText(employee.distance);
        }

        // A missing evaluation resets the rating to 0 so a recycled row does not keep the previous
        // star count.
        if (employee.employeeEval != null) {
            viewHolder.mRating.setRating(employee.employeeEval.star);
        } else {
            viewHolder.mRating.setRating(0);
        }

        // Company lists load the logo, while every other list type loads avatar_photo.
        String url = employee.avatar_photo;
        if (mListType == SLData.LIST_TYPE.COMPANY) {
            url = employee.logo;
        }

        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url,
                    viewHolder.mPortrait, options);
        } else {
            // An empty URL cancels any pending load and sets the default head bitmap directly.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.mPortrait);
            viewHolder.mPortrait.setImageBitmap(mNoImageBitmap);
            // Only the portrait's tag is cleared here; the row's own tag, which holds the
            // ViewHolder, is left untouched.
            viewHolder.mPortrait.setTag(null);
        }

        // The fan badge shows only when fan is exactly 1.
        if (employee.fan == 1) {
            viewHolder.mFan.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mFan.setVisibility(View.GONE);
        }

        // Both listeners are replaced on every bind, so they capture the employee and position of
        // the row as it is now. A recycled row therefore reports its new item, not the one it was
        // first inflated for.
        viewHolder.btn_dial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SLLog.d(TAG, "dial:" + String.valueOf(employee));
                if (mOperationListener != null) {
                    mOperationListener.onDial(position, employee.phonenumber);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SLLog.d(TAG, "click:" + String.valueOf(employee));
                if (mOperationListener != null) {
                    // The row click passes the position as a string with a null second argument,
                    // while the dial button passes the int position and the phone number.
                    mOperationListener.onClick(String.valueOf(position), null);
                }
            }
        });

    }

    /**
     * Holds a row's child views so getEmployeeView can skip repeated findViewById calls once a row
     * has been inflated.
     */
    private final class ViewHolder {

        TextView mName;
        ImageView mPortrait;
        ImageView mFan;
        TextView mAge;
        TextView mPriceLabel;
        TextView txt_line2_column1;
        TextView txt_line2_column2;
        TextView txt_eval;
        TextView txt_eval_percent;
        TextView mDistance;
        TextView txt_line3_column1;
        TextView txt_line3_column2;
        TextView txt_line3_column3;
        TextView txt_line4;
        RatingBar mRating;
        TextView btn_dial;
    }

    /**
     * Built in initResource and passed to every ImageLoader display call for the portrait.
     */
    DisplayImageOptions options;

}
