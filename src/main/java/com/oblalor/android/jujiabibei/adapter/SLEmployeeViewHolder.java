/*
 * Plain holder for the child views of one employee or store row.
 * SLEmployeeBaseAdapter.initItemView fills it and stores it as the row's tag, so recycled rows are
 * bound without repeating the view lookups.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class SLEmployeeViewHolder {

    public TextView mName;
    public ImageView mPortrait;
    public ImageView mFan;
    public TextView mAge;
    public TextView mPriceLabel;
    public TextView txt_line2_column1;
    public TextView txt_line2_column2;
    public TextView txt_eval_percent;
    public TextView txt_eval;
    public TextView mDistance;
    public TextView txt_line3_column1;
    public TextView txt_line3_column2;
    public TextView txt_line3_column3;
    public TextView txt_line4;
    public RatingBar mRating;
    public TextView btn_dial;
    public TextView btn_order;


    /**
     * Typed as a plain View because the adapter only toggles its visibility.
     */
    public View lay_skill;
    public TextView txt_good_at;
    public View lay_line3;

    public TextView txt_good_at_label;
}
