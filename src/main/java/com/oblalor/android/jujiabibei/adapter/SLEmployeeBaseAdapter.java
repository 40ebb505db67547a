/*
 * Adapter base class that renders a list of SLEmployee records in one shared row layout, picking a
 * person row or a store row for each item by its commonObject value. The list type is set in the
 * constructor or through setListType. It chooses the placeholder bitmaps and the ImageLoader
 * options, and in udpateBaseInfo it decides whether the avatar or the logo URL is loaded. Both row
 * builders inflate a row or reuse a recycled one, bind an SLEmployeeViewHolder through
 * initItemView, then call udpateBaseInfo for the shared price, distance, rating, picture, badge
 * and click handlers before filling their own fields. Clicks are forwarded to an optional
 * SLAdapterOperationListener.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
 * 员工与公司列表共用的适配器基类，按条目类型选择不同的展示方式。
 */
public abstract class SLEmployeeBaseAdapter extends BaseAdapter {

    /**
     * Log tag used by the dial and row click handlers in udpateBaseInfo.
     */
    public static final String TAG = "SLEmployeeBaseAdapter";

    protected Context mContext;
    /**
     * Drives the placeholder images, the image options and which URL field is loaded. It does not
     * decide the row layout; getView uses each item's commonObject for that.
     */
    protected SLData.LIST_TYPE mListType;
    protected SLAdapterOperationListener mOperationListener;

    /**
     * Starts as an empty list, so getCount returns 0 before setDatas is called. setDatas stores
     * the caller's list by reference and does not notify the view. Passing null would make
     * getCount throw a NullPointerException.
     */
    protected List<SLEmployee> mDataList;

    protected LayoutInflater mInflater;

    /**
     * Keeps initResource from decoding the bitmaps again on later calls. setListType clears it so
     * the bitmaps are decoded again for the new type.
     */
    protected boolean mResourceInited;
    // 默认头像
    protected Bitmap mLoadingBitmap;
    /**
     * Shown by udpateBaseInfo when an item has no picture URL.
     */
    protected Bitmap mNoImageBitmap;
    protected Bitmap mFailedBitmap;

    /**
     * Rebuilt on every initResource call, whatever the flag says. Images are cached in memory and
     * on disk and decoded as RGB_565.
     */
    protected DisplayImageOptions options;

    /**
     * initResource needs mContext and mListType, so those must be assigned first. The inflater is
     * fetched afterwards because initResource does not use it.
     */
    public SLEmployeeBaseAdapter(Context context, SLData.LIST_TYPE listType) {
        mContext = context;
        mListType = listType;

        initResource();

        mDataList = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Changing the type replaces the bitmaps and options, but rows already on screen keep their
     * old pictures until they are bound again.
     */
    public void setListType(SLData.LIST_TYPE listType) {
        mListType = listType;
        mResourceInited = false;
        initResource();
    }

    /**
     * EMPLOYEE uses the head placeholder, and every other type (COMPANY included) uses the shop
     * picture. The bitmaps are decoded only while mResourceInited is false, but the options block
     * below runs on every call.
     */
    protected void initResource() {
        if (!mResourceInited) {
            if (mListType == SLData.LIST_TYPE.EMPLOYEE) {
                mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sl_ic_head_normal);
                mNoImageBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sl_ic_head_normal);
                mFailedBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sl_ic_head_normal);
            } else {
                mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sl_pic_dianpu);
                mNoImageBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sl_pic_dianpu);
                mFailedBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sl_pic_dianpu);
            }
            mResourceInited = true;
        }
        if (mListType == SLData.LIST_TYPE.EMPLOYEE) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.sl_ic_head_normal)
                    .showImageForEmptyUri(R.drawable.sl_ic_head_normal)
                    .showImageOnFail(R.drawable.sl_ic_head_normal)
                    .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }else {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.sl_pic_dianpu)
                    .showImageForEmptyUri(R.drawable.sl_pic_dianpu)
                    .showImageOnFail(R.drawable.sl_pic_dianpu)
                    .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

    }

    public void setOperationListener(SLAdapterOperationListener listener) {
        mOperationListener = listener;
    }

    public void setDatas(List<SLEmployee> datas) {
        mDataList = datas;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is chosen per item rather than per list, so one list can mix person rows and
        // store rows.
        SLEmployee employee = (SLEmployee) getItem(position);
        // commonObject 为 2 表示公司条目
        if (2 == employee.commonObject) {
            return getCompanyView(position, convertView, parent);
        } else {
            return getEmployeeView(position, convertView, parent);
        }

    }

    /**
     * Binds a person row. Person and store rows share one layout and one holder, so a recycled
     * view may still carry a store row's state. That is why the picture size, placeholder,
     * visibility and every text field are set again explicitly below.
     */
    public View getEmployeeView(int position, View convertView, ViewGroup parent) {
        SLEmployeeViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_employee_item_employee, null);
            holder = new SLEmployeeViewHolder();
            initItemView(convertView, holder);

        } else {
            holder = (SLEmployeeViewHolder) convertView.getTag();
        }
        // The person picture is a 71×71 dp square. Store rows use 84×71 dp, so the size must be
        // reset on every bind.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SLUtil.convertDpToPx(71), SLUtil.convertDpToPx(71));
        params.topMargin = SLUtil.convertDpToPx(6);
        params.bottomMargin = SLUtil.convertDpToPx(2);
        holder.mPortrait.setLayoutParams(params);
        // The placeholder goes in first. udpateBaseInfo then either starts an asynchronous load
        // into this view or replaces it with the no-image bitmap.
        holder.mPortrait.setImageResource(R.drawable.sl_ic_head_normal);
        SLEmployee employee = (SLEmployee) getItem(position);
        udpateBaseInfo(holder, employee, convertView, position);

        holder.mName.setText(employee.name);
        // Example: gender "女" and age "35" give "女 35". If gender is empty or the literal text
        // "null", only "35" is shown. If both are empty, the text is "".
        String age = "";
        if (!TextUtils.isEmpty(employee.age)) {
            age = employee.age;
        }
        if (!TextUtils.isEmpty(employee.gender) && !"null".equals(employee.gender)) {
            age = employee.gender + " " + age;
        }
        // It must be made visible again because getCompanyView hides it on rows that may be
        // recycled here.
        holder.mAge.setVisibility(View.VISIBLE);
        holder.mAge.setText(age);

        holder.txt_good_at_label.setText(employee.lineText4L);
        holder.txt_good_at.setText(employee.lineText4R);
        // The skill row appears only when at least one of the two texts is non-empty.
        if (TextUtils.isEmpty(employee.lineText4L) && TextUtils.isEmpty(employee.lineText4R)) {
            holder.lay_skill.setVisibility(View.GONE);
        } else {
            holder.lay_skill.setVisibility(View.VISIBLE);
        }

        // For these three category ids the skill row is hidden even when the texts above are
        // present, which overrides the previous check.
        if ("23".equals(employee.categoryId) || "24".equals(employee.categoryId)
                || "26".equals(employee.categoryId)) {
            holder.lay_skill.setVisibility(View.GONE);
        }

        SLEmployeeEval eval = employee.employeeEval;
        // These fields are filled only for store rows, so they are cleared here in case the
        // recycled view held a store row.
        holder.txt_line2_column2.setText(null);
        holder.txt_eval.setText(null);
        holder.txt_eval_percent.setText(null);
        if (eval != null) {
            // The bid count is inserted into the sl_employee_bidnum format string. Without an
            // evaluation the cell is cleared.
            holder.txt_line2_column1.setText(String.format(mContext.getString(R.string.sl_employee_bidnum), String.valueOf(eval.bidNum)));
        } else {
            holder.txt_line2_column1.setText(null);
        }

        // The server value may be the literal string "null", which is treated the same as empty.
        if (!TextUtils.isEmpty(employee.experience) && !"null".equals(employee.experience)) {
            holder.txt_line3_column1.setText(String.format(mContext.getString(R.string.sl_employee_experience), employee.experience));
        } else {
            holder.txt_line3_column1.setText(null);
        }
        holder.txt_line3_column2.setText(null);
        if (!TextUtils.isEmpty(employee.hometown) && !"null".equals(employee.hometown)) {
            holder.txt_line3_column3.setText(String.format(mContext.getString(R.string.sl_employee_hometown), employee.hometown));
        } else {
            holder.txt_line3_column3.setText(null);
        }

        // Store rows set a location icon on this view, so person rows remove any compound drawable
        // before showing the service area.
        if (!TextUtils.isEmpty(employee.serviceArea)) {
            holder.txt_line4.setText(employee.serviceArea);
            holder.txt_line4.setVisibility(View.VISIBLE);
            holder.txt_line4.setCompoundDrawables(null, null, null, null);
        } else {
            holder.txt_line4.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Binds a store row into the same layout. Each field the person path uses differently is
     * overwritten here so that recycled person rows show no leftovers.
     */
    public View getCompanyView(int position, View convertView, ViewGroup parent) {
        SLEmployeeViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_employee_item_employee, null);
            holder = new SLEmployeeViewHolder();
            initItemView(convertView, holder);
            holder.lay_skill.setVisibility(View.GONE);
        } else {
            holder = (SLEmployeeViewHolder) convertView.getTag();
        }
        // Hidden on every bind, not only at inflation, because a recycled person row may have left
        // it visible.
        holder.lay_skill.setVisibility(View.GONE);
        // Wider than the person picture (84 dp versus 71 dp) to fit a shop image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SLUtil.convertDpToPx(84), SLUtil.convertDpToPx(71));
        params.topMargin = SLUtil.convertDpToPx(6);
        params.bottomMargin = SLUtil.convertDpToPx(2);
        holder.mPortrait.setLayoutParams(params);
        holder.mPortrait.setImageResource(R.drawable.sl_pic_dianpu);
        SLEmployee employee = (SLEmployee) getItem(position);
        udpateBaseInfo(holder, employee, convertView, position);

        holder.mName.setText(employee.store_name);
        holder.mAge.setVisibility(View.GONE);
        // The label is fixed text, and the count and rate beside it come from the evaluation.
        holder.txt_line2_column1.setText(R.string.sl_employee_eval);
        SLEmployeeEval eval = employee.employeeEval;
        if (eval != null) {
            // Counts from 1000 upwards are capped in the text: 999 shows "999", while 1000 or 1234
            // show "999+".
            int count = eval.allCount;
            String countValue = String.valueOf(count);
            if (count >= 1000) {
                countValue = "999+";
            }
            holder.txt_line2_column2.setText(countValue);

            // Example: a rate of "98%" is shown as "(98%)". An empty rate or the text "null"
            // clears the cell.
            if (!TextUtils.isEmpty(eval.praiseRate) && !"null".equals(eval.praiseRate)) {
                holder.txt_eval_percent.setText("(" + eval.praiseRate + ")");
            } else {
                holder.txt_eval_percent.setText(null);
            }
        } else {
            holder.txt_line2_column2.setText(null);
            holder.txt_eval_percent.setText(null);
        }

        holder.txt_line3_column1.setText(R.string.sl_employee_num);
        // The employee number is joined as it is, with no null or empty check, e.g. 12 gives
        // "(12)".
        holder.txt_line3_column2.setText("(" + employee.employeeNum + ")");
        holder.txt_line3_column3.setText(null);

        // The address is shown with the small location icon placed on the left at its intrinsic
        // size. Without an address the whole line is hidden.
        if (!TextUtils.isEmpty(employee.address)) {
            holder.txt_line4.setVisibility(View.VISIBLE);
            Drawable top = mContext.getResources().getDrawable(R.drawable.sl_ic_location_small_normal);
            holder.txt_line4.setCompoundDrawablesWithIntrinsicBounds(top, null, null, null);
            holder.txt_line4.setText(employee.address);
        } else {
            holder.txt_line4.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Looks up every child view once and stores the holder as the row's tag. Both row builders
     * call it only for freshly inflated rows and read the tag back for recycled ones, so it must
     * run before any getTag cast.
     */
    public void initItemView(View convertView, SLEmployeeViewHolder holder) {
        holder.mName = (TextView) convertView.findViewById(R.id.txt_name);
        holder.mPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
        holder.mFan = (ImageView) convertView.findViewById(R.id.img_fan);
        holder.mAge = (TextView) convertView.findViewById(R.id.txt_age);
        holder.mPriceLabel = (TextView) convertView.findViewById(R.id.txt_price_label);

        holder.txt_line2_column1 = (TextView) convertView.findViewById(R.id.txt_line2_column1);
        holder.txt_line2_column2 = (TextView) convertView.findViewById(R.id.txt_line2_column2);
        holder.txt_eval = (TextView) convertView.findViewById(R.id.txt_eval);
        holder.txt_eval_percent = (TextView) convertView.findViewById(R.id.txt_eval_percent);
        holder.mDistance = (TextView) convertView.findViewById(R.id.txt_distance);
        holder.txt_line3_column1 = (TextView) convertView.findViewById(R.id.txt_line3_column1);
        holder.txt_line3_column2 = (TextView) convertView.findViewById(R.id.txt_line3_column2);
        holder.txt_line3_column3 = (TextView) convertView.findViewById(R.id.txt_line3_column3);
        holder.txt_line4 = (TextView) convertView.findViewById(R.id.txt_line4);

        holder.mRating = (RatingBar) convertView.findViewById(R.id.rt_evaluation);
        holder.btn_dial = (TextView) convertView.findViewById(R.id.btn_dial);
        holder.lay_skill = convertView.findViewById(R.id.lay_skill);
        holder.txt_good_at_label = (TextView) convertView.findViewById(R.id.txt_good_at_label);
        holder.txt_good_at = (TextView) convertView.findViewById(R.id.txt_good_at);
        convertView.setTag(holder);
    }

    /**
     * Fills the fields both row kinds share. It runs after the picture size and placeholder are
     * set and before the kind-specific text.
     */
    public void udpateBaseInfo(SLEmployeeViewHolder holder, final SLEmployee employee, View convertView, final int pos) {
        String priceLabel = null;
        // The price is shown only when it is present and not the text "null"; the unit is appended
        // when present. SLUtil.highlightDigitContent is given the builder and the highlight
        // colour, and the SPANNABLE buffer type keeps those spans on the view.
        if (!TextUtils.isEmpty(employee.priceLabel) && !"null".equals(employee.priceLabel)) {
            priceLabel = employee.priceLabel;
            if (!TextUtils.isEmpty(employee.unit)) {
                priceLabel = priceLabel + employee.unit;
            }
            SpannableStringBuilder s = new SpannableStringBuilder(priceLabel);
            SLUtil.highlightDigitContent(mContext, s, mContext.getResources().getColor(R.color.sl_hight_color));
            holder.mPriceLabel.setText(s, TextView.BufferType.SPANNABLE);
        } else {
            holder.mPriceLabel.setText(null);
        }

        if (TextUtils.isEmpty(employee.distance)) {
            holder.mDistance.setText(null);
        } else {
            holder.mDistance.setText(employee.distance);
        }

        // Without an evaluation, the rating is cleared.
        if (employee.employeeEval != null) {
            holder.mRating.setRating(employee.employeeEval.star);
        } else {
            holder.mRating.setRating(0);
        }

        // The URL field is chosen by the adapter's list type, not by the item's commonObject. In a
        // COMPANY list every row loads the logo field.
        String url = employee.avatar_photo;
        if (mListType == SLData.LIST_TYPE.COMPANY) {
            url = employee.logo;
        }
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, holder.mPortrait, options);
        } else {
            // Without the cancel, a load started for this view's previous row could finish later
            // and overwrite the no-image bitmap.
            ImageLoader.getInstance().cancelDisplayTask(holder.mPortrait);
            holder.mPortrait.setImageBitmap(mNoImageBitmap);
            // With no URL, any pending image request is cancelled and the no-image bitmap is shown.
            holder.mPortrait.setTag(null);
        }

        // Only the value 1 shows the badge. Any other value hides it, which also resets recycled
        // rows.
        if (employee.fan == 1) {
            holder.mFan.setVisibility(View.VISIBLE);
        } else {
            holder.mFan.setVisibility(View.GONE);
        }

        // New listeners are attached on every bind and replace the old ones. They capture this
        // row's employee and position, so a recycled view never reports the row it showed before.
        holder.btn_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SLLog.d(TAG, "dial:" + String.valueOf(employee));
                if (mOperationListener != null) {
                    mOperationListener.onDial(pos, employee);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SLLog.d(TAG, "click:" + String.valueOf(employee));
                if (mOperationListener != null) {
                    // The dial callback gets the position as an int, but this one gets it as a
                    // String.
                    mOperationListener.onClick(String.valueOf(pos), employee);
                }
            }
        });
    }
}
