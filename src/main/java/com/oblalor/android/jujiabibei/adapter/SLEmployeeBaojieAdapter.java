package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表界面-保洁
 * 
 */
public class SLEmployeeBaojieAdapter extends SLEmployeeBaseAdapter {
	public static final String TAG = "SLEmployeeBaojieAdapter";

	public SLEmployeeBaojieAdapter(Context context, SLData.LIST_TYPE combo) {
		super(context, combo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getEmployeeView(position, convertView, parent);
	}

	@Override
	public View getEmployeeView(final int position, View convertView,
			ViewGroup parent) {
		SLEmployeeViewHolder holder;
		// Rows come from the sl_employee_item_employee_baojie layout, and a recycled row's tag
		// holds the holder from initItemView.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.sl_employee_item_employee_baojie, null);
			holder = new SLEmployeeViewHolder();
			initItemView(convertView, holder);
		} else {
			holder = (SLEmployeeViewHolder) convertView.getTag();
		}

		// The portrait size is set on every bind to a 71x71dp square with 6dp above and 2dp below.
		RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(
				SLUtil.convertDpToPx(71), SLUtil.convertDpToPx(71));
		pLayoutParams.topMargin = SLUtil.convertDpToPx(6);
		pLayoutParams.bottomMargin = SLUtil.convertDpToPx(2);
		holder.mPortrait.setLayoutParams(pLayoutParams);

		// 设置默认图标
		holder.mPortrait.setImageResource(R.drawable.sl_ic_head_normal);
		final SLEmployee employee = (SLEmployee) getItem(position);

		udpateBaseInfo(holder, employee, convertView, position);
		holder.mName.setText(employee.name);
		// Age text is built as gender, a space, then age, e.g. "F 35". A gender equal to the
		// literal text "null" is left out.
		String age = "";
		if (!TextUtils.isEmpty(employee.age)) {
			age = employee.age;
		}
		if (!TextUtils.isEmpty(employee.gender)
				&& (!"null".equals(employee.gender))) {
			age = employee.gender + " " + age;
		}
		holder.mAge.setVisibility(View.VISIBLE);
		holder.mAge.setText(age);

		holder.txt_good_at_label.setText(employee.lineText4L);
		holder.txt_good_at.setText(employee.lineText4R);
		// The skill row shows when its label or value has text, but the listed category ids below
		// hide it regardless.
		if (TextUtils.isEmpty(employee.lineText4L)
				&& TextUtils.isEmpty(employee.lineText4R)) {
			holder.lay_skill.setVisibility(View.GONE);
		} else {
			holder.lay_skill.setVisibility(View.VISIBLE);
		}
		// 这些类目不显示擅长
		if ("23".equals(employee.categoryId) || "24".equals(employee.categoryId)
				|| "26".equals(employee.categoryId)) {
			holder.lay_skill.setVisibility(View.GONE);
		}

		// 经验
		if (!TextUtils.isEmpty(employee.experience)
				&& (!"null".equals(employee.experience))) {
			// Experience and hometown columns are emptied rather than hidden when missing or
			// "null", so no stale text from a recycled row remains.
			holder.txt_line3_column1.setText(String.format(
					mContext.getString(R.string.sl_employee_experience),
					employee.experience));
		} else {
			holder.txt_line3_column1.setText(null);
		}

		holder.txt_line3_column2.setText(null); // 不显示
		// 籍贯
		if (!TextUtils.isEmpty(employee.hometown)
				&& (!"null".equals(employee.hometown))) {
			holder.txt_line3_column3.setText(String.format(
					mContext.getString(R.string.sl_employee_hometown),
					employee.hometown));
		} else {
			holder.txt_line3_column3.setText(null);
		}

		// 服务区域
		if (!TextUtils.isEmpty(employee.serviceArea)) {
			holder.txt_line4.setText(employee.serviceArea);
			holder.txt_line4.setVisibility(View.VISIBLE);
			// Compound drawables are removed so the service area line shows no icon beside its
			// text.
			holder.txt_line4.setCompoundDrawables(null, null, null, null);
		} else {
			holder.txt_line4.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Looks up only the views this binding uses; the evaluation and line-2 views are not looked up
	 * here. The order button is made visible once, at inflation, and the holder becomes the row's
	 * tag.
	 */
	@Override
	public void initItemView(View convertView, SLEmployeeViewHolder holder) {
		holder.mName = (TextView) convertView.findViewById(R.id.txt_name);
		holder.mPortrait = (ImageView) convertView
				.findViewById(R.id.img_portrait);
		holder.mFan = (ImageView) convertView.findViewById(R.id.img_fan);
		holder.mAge = (TextView) convertView.findViewById(R.id.txt_age);
		holder.mPriceLabel = (TextView) convertView
				.findViewById(R.id.txt_price_label);
		holder.mDistance = (TextView) convertView
				.findViewById(R.id.txt_distance);
		holder.txt_line3_column1 = (TextView) convertView
				.findViewById(R.id.txt_line3_column1);
		holder.txt_line3_column2 = (TextView) convertView
				.findViewById(R.id.txt_line3_column2);
		holder.txt_line3_column3 = (TextView) convertView
				.findViewById(R.id.txt_line3_column3);
		holder.txt_line4 = (TextView) convertView.findViewById(R.id.txt_line4);
		holder.mRating = (RatingBar) convertView
				.findViewById(R.id.rt_evaluation);
		holder.btn_order = (TextView) convertView.findViewById(R.id.btn_order);
		// 显示下单按钮
		holder.btn_order.setVisibility(View.VISIBLE);

		holder.lay_skill = (View) convertView.findViewById(R.id.lay_skill);
		holder.txt_good_at_label = (TextView) convertView
				.findViewById(R.id.txt_good_at_label);
		holder.txt_good_at = (TextView) convertView
				.findViewById(R.id.txt_good_at);
		convertView.setTag(holder);
	}

	/**
	 * Sets distance, stars, photo and badge but no price label. A COMPANY list type still switches
	 * the image source to logo.
	 */
	@Override
	public void udpateBaseInfo(SLEmployeeViewHolder holder,
			final SLEmployee employee, View convertView, final int pos) {
		if (TextUtils.isEmpty(employee.distance)) {
			holder.mDistance.setText(null);
		} else {
			holder.mDistance.setText(employee.distance);
		}

		if (employee.employeeEval != null) {
			holder.mRating.setRating(employee.employeeEval.star);
		} else {
			holder.mRating.setRating(0);
		}

		String url = employee.avatar_photo;
		if (mListType == SLData.LIST_TYPE.COMPANY) {
			url = employee.logo;
		}

		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, holder.mPortrait,
					options);
		} else {
			// Cancelling any pending load for this ImageView keeps a late image from a previous
			// row from replacing the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.mPortrait);
			holder.mPortrait.setImageBitmap(mNoImageBitmap);
			holder.mPortrait.setTag(null);
		}

		if (employee.fan == 1) {
			holder.mFan.setVisibility(View.VISIBLE);
		} else {
			holder.mFan.setVisibility(View.GONE);
		}

		// The order button reports through onDial with the current position and employee, and it
		// is rebound on every bind so a recycled row never reports its old item.
		holder.btn_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SLLog.d(TAG, "order:" + employee);
				if (mOperationListener != null) {
					mOperationListener.onDial(pos, employee);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SLLog.d(TAG, "click:" + employee);
				if (mOperationListener != null) {
					mOperationListener.onClick(String.valueOf(pos), employee);
				}

			}
		});
	}

}
