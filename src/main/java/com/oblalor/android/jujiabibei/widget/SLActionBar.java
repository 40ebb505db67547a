package com.oblalor.android.jujiabibei.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;

/**
 * 标题栏: a back button (image, or text with a message badge) on the left, the title with an
 * optional subtitle and dropdown arrow in the middle, and a confirm image and/or text on the
 * right (layout sl_w_actionbar). Only the title shows until a setter shows a part. Its views
 * carry the ids that click listeners compare: btn_title_left, lay_title_left_btn,
 * lay_center_text_container, title_right_drawable, btn_title_right and txt_title_right. The title
 * container takes the room between the sides, so a view put in it (the city search box) can fill
 * that room.
 */
public class SLActionBar extends LinearLayout {

    private final ImageView mBack;
    private final ViewGroup mLayoutLeftText;
    private final TextView mTxtLeft;
    private final TextView mTxtLeftMsg;
    private final ViewGroup mLayoutTitle;
    private final TextView mTxtTitle;
    private final TextView mTxtSubTitle;
    private final ImageView mImgTitleRight;
    private final ImageView mImgRight;
    private final TextView mTxtRight;

    public SLActionBar(Context context) {
        this(context, null);
    }

    public SLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
        if (getBackground() == null) {
            setBackgroundColor(0xff3a3a3a);
        }
        LayoutInflater.from(context).inflate(R.layout.sl_w_actionbar, this, true);
        mBack = (ImageView) findViewById(R.id.btn_title_left);
        mLayoutLeftText = (ViewGroup) findViewById(R.id.lay_title_left_btn);
        mTxtLeft = (TextView) mLayoutLeftText.getChildAt(0);
        mTxtLeftMsg = (TextView) mLayoutLeftText.getChildAt(1);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        mTxtLeftMsg.setBackgroundDrawable(dot);
        mLayoutTitle = (ViewGroup) findViewById(R.id.lay_center_text_container);
        mTxtTitle = (TextView) mLayoutTitle.getChildAt(0);
        mTxtSubTitle = (TextView) mLayoutTitle.getChildAt(1);
        mImgTitleRight = (ImageView) findViewById(R.id.title_right_drawable);
        mImgRight = (ImageView) findViewById(R.id.btn_title_right);
        mTxtRight = (TextView) findViewById(R.id.txt_title_right);
    }

    public void setTitle(String title) {
        mTxtTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTxtTitle.setText(resId);
    }

    /**
     * @param show false hides the subtitle
     */
    public void setSubTitle(String subTitle, boolean show) {
        mTxtSubTitle.setText(subTitle);
        mTxtSubTitle.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows the back button; resId 0 keeps the default arrow.
     */
    public void setBackImage(int resId, View.OnClickListener listener) {
        if (resId != 0) {
            mBack.setRotation(0);
            mBack.setImageResource(resId);
        } else {
            // An arrow pointing left.
            mBack.setRotation(-90);
            mBack.setImageResource(android.R.drawable.arrow_up_float);
        }
        mBack.setOnClickListener(listener);
        mBack.setVisibility(VISIBLE);
    }

    /**
     * Shows a text button on the left, with room for a message badge (getTxtTitleLeftMsg).
     */
    public void setBackText(int resId, View.OnClickListener listener) {
        mTxtLeft.setText(resId);
        mLayoutLeftText.setOnClickListener(listener);
        mLayoutLeftText.setVisibility(VISIBLE);
    }

    public void setConfirmImage(int resId, View.OnClickListener listener) {
        mImgRight.setImageResource(resId);
        mImgRight.setOnClickListener(listener);
        mImgRight.setVisibility(VISIBLE);
    }

    public void setConfirmText(int resId, View.OnClickListener listener) {
        setConfirmText(getResources().getString(resId), listener);
    }

    public void setConfirmText(String text, View.OnClickListener listener) {
        mTxtRight.setText(text);
        mTxtRight.setOnClickListener(listener);
        mTxtRight.setVisibility(VISIBLE);
    }

    /**
     * Shows or hides the arrow beside the title; without it the title takes no taps.
     */
    public void setDropdown(boolean dropdown) {
        mImgTitleRight.setVisibility(dropdown ? VISIBLE : GONE);
        mLayoutTitle.setClickable(dropdown);
        mImgTitleRight.setClickable(dropdown);
    }

    /**
     * Shows the arrow beside the title; a tap on it or on the title goes to listener.
     */
    public void setDropdown(View.OnClickListener listener) {
        mLayoutTitle.setOnClickListener(listener);
        mImgTitleRight.setOnClickListener(listener);
        setDropdown(true);
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public TextView getTxtTitle() {
        return mTxtTitle;
    }

    public TextView getTxtSubTitle() {
        return mTxtSubTitle;
    }

    public TextView getTxtRightBtn() {
        return mTxtRight;
    }

    /**
     * The badge on the left text button, hidden until the owner shows it.
     */
    public TextView getTxtTitleLeftMsg() {
        return mTxtLeftMsg;
    }

    public ImageView getImgRightBtn() {
        return mImgRight;
    }

    /**
     * The image beside the title (the dropdown arrow).
     */
    public ImageView getImgTitleRight() {
        return mImgTitleRight;
    }

    public ViewGroup getLayoutTitleContainer() {
        return mLayoutTitle;
    }
}
