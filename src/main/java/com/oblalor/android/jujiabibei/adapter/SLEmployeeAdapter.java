/*
 * Binds list rows for service people and shops from SLEmployee items. getView reads commonObject
 * on each row and sends it to getEmployeeView or getCompanyView, and both of those inflate the
 * same item layout. Each creates or reuses a row and reads back the SLEmployeeViewHolder that
 * initItemView stored in the row's tag. It then calls udpateBaseInfo for the fields both kinds
 * share before filling its own. A recycled row may last have shown the other kind, so each bind
 * method sets the visibility of the sections it changes on every call rather than relying on the
 * inflated defaults.
 */
package com.oblalor.android.jujiabibei.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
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
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表界面-服务人员及店铺
 * 
 */
public class SLEmployeeAdapter extends SLEmployeeBaseAdapter {
	public static final String TAG = "SLEmployee";

	public SLEmployeeAdapter(Context context, SLData.LIST_TYPE combo) {
		super(context, combo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem's result is cast to SLEmployee, so the backing list must hold only SLEmployee
		// objects or the cast throws ClassCastException.
		SLEmployee employee = (SLEmployee) getItem(position);
		// commonObject 为 2 时表示店铺
		if (2 == employee.commonObject) {
			return getCompanyView(position, convertView, parent);
		} else {
			return getEmployeeView(position, convertView, parent);
		}
	}

	@Override
	public View getEmployeeView(final int position, View convertView,
			ViewGroup parent) {
		SLEmployeeViewHolder holder;
		// A null convertView means no row is available to recycle, so one is inflated and
		// initItemView caches its children in a holder set as the tag. Otherwise that tag is read
		// back, which works only for rows this adapter built.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sl_employee_item_employee,
					null);
			holder = new SLEmployeeViewHolder();
			initItemView(convertView, holder);
		} else {
			holder = (SLEmployeeViewHolder) convertView.getTag();
		}
		holder.txt_line2_column2.setVisibility(View.GONE);
		holder.lay_line3.setVisibility(View.VISIBLE);

		// New layout params are set on every bind because the shop binding widens the portrait to
		// 84dp, and a 71x71dp square restores it for a person.
		RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(
				SLUtil.convertDpToPx(71), SLUtil.convertDpToPx(71));
		pLayoutParams.topMargin = SLUtil.convertDpToPx(6);
		pLayoutParams.bottomMargin = SLUtil.convertDpToPx(2);
		holder.mPortrait.setLayoutParams(pLayoutParams);

		// 设置默认图标
		holder.mPortrait.setImageResource(R.drawable.sl_ic_head_normal);
		final SLEmployee employee = (SLEmployee) getItem(position);

		// Shared fields (price, distance, stars, photo, badge, click handlers) are filled first.
		// When a URL is present, the photo load there replaces the default head icon set just
		// above.
		udpateBaseInfo(holder, employee, convertView, position);
		holder.mName.setText(employee.name);
		// Gender is put before age with a space, e.g. gender "F" and age "35" give "F 35". A
		// missing age leaves gender plus a trailing space, and a gender equal to the literal text
		// "null" is dropped.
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
		// The skill row shows when either its label or its value has text, but the category check
		// below hides it for the listed category ids.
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

		long bid = 0;
		SLEmployeeEval employeeEval = employee.employeeEval;
		if (employeeEval != null) {
			// The review count is capped for display: 42 shows as "42", while any total of 1000 or
			// more, e.g. 1500, shows as "999+". Zero or less hides both the label and the count.
			int total = employeeEval.allCount; // 评论总数
			if (total > 0) {
				String newCount = String.valueOf(total);
				if (total >= 1000) {
					newCount = "999+";
				}

				holder.txt_eval.setVisibility(View.VISIBLE);
				holder.txt_eval_percent.setVisibility(View.VISIBLE);
				holder.txt_eval_percent.setText(newCount);
			} else {
				holder.txt_eval.setVisibility(View.GONE);
				holder.txt_eval_percent.setVisibility(View.GONE);
			}

			bid = employeeEval.bidNum;
			if (bid > 0) {
				holder.txt_line2_column1.setVisibility(View.VISIBLE);
				holder.txt_line2_column1.setText(String.format(
						mContext.getString(R.string.sl_employee_bidnum),
						String.valueOf(bid)));
			} else {
				holder.txt_line2_column1.setVisibility(View.GONE);
			}
		} else {
			// With no evaluation data, every evaluation-driven view is hidden so nothing carries
			// over from the recycled row.
			holder.txt_line2_column1.setVisibility(View.GONE);
			holder.txt_eval.setVisibility(View.GONE);
			holder.txt_eval_percent.setVisibility(View.GONE);
		}
		
		// 经验
		if (!TextUtils.isEmpty(employee.experience)
				&& (!"null".equals(employee.experience))) {
			// Experience, like hometown below, is skipped when it is empty or the literal text
			// "null".
			holder.txt_line3_column1.setText(String.format(
					mContext.getString(R.string.sl_employee_experience),
					employee.experience));
			holder.txt_line3_column1.setVisibility(View.VISIBLE);
		} else {
			holder.txt_line3_column1.setVisibility(View.GONE);
		}

		holder.txt_line3_column2.setVisibility(View.GONE); // 隐藏
		// 籍贯
		if (!TextUtils.isEmpty(employee.hometown)
				&& (!"null".equals(employee.hometown))) {
			holder.txt_line3_column3.setText(String.format(
					mContext.getString(R.string.sl_employee_hometown),
					employee.hometown));
		} else {
			// Text is cleared here so a recycled row does not keep the previous person's hometown.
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

	@Override
	public View getCompanyView(final int position, View convertView,
			ViewGroup parent) {
		SLEmployeeViewHolder holder = null;
		// Same reuse scheme as the person row. Hiding the skill section at creation is repeated
		// below on every bind, because a recycled person row may still show it.
		if (convertView == null) {
			// TODO 若其它项布局调整，此处也需更改
			convertView = mInflater.inflate(R.layout.sl_employee_item_employee,
					null);
			holder = new SLEmployeeViewHolder();
			initItemView(convertView, holder);
			holder.lay_skill.setVisibility(View.GONE); // 公司不显示技能擅长
		} else {
			holder = (SLEmployeeViewHolder) convertView.getTag();
		}
		holder.txt_line2_column2.setVisibility(View.GONE);
		holder.lay_line3.setVisibility(View.GONE);
		holder.lay_skill.setVisibility(View.GONE); // 复用的个人行会留下擅长

		// Shop images get a wider 84x71dp frame, and the person binding sets it back to 71x71dp.
		RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(
				SLUtil.convertDpToPx(84), SLUtil.convertDpToPx(71));
		pLayoutParams.topMargin = SLUtil.convertDpToPx(6);
		pLayoutParams.bottomMargin = SLUtil.convertDpToPx(2);
		holder.mPortrait.setLayoutParams(pLayoutParams);

		// 设置默认图标
		holder.mPortrait.setImageResource(R.drawable.sl_pic_dianpu);
		final SLEmployee employee = (SLEmployee) getItem(position);

		udpateBaseInfo(holder, employee, convertView, position);
		// Shops show store_name instead of name and hide the age text.
		holder.mName.setText(employee.store_name);
		holder.mAge.setVisibility(View.GONE);

		SLEmployeeEval employeeEval = employee.employeeEval;
		if (employeeEval != null) {
			int total = employeeEval.allCount; // 评论总数
			if (total > 0) {
				String newCount = String.valueOf(total);
				if (total >= 1000) {
					newCount = "999+";
				}

				holder.txt_eval.setVisibility(View.VISIBLE);
				holder.txt_eval_percent.setVisibility(View.VISIBLE);
				holder.txt_eval_percent.setText(newCount);
			} else {
				holder.txt_eval.setVisibility(View.GONE);
				holder.txt_eval_percent.setVisibility(View.GONE);
			}

			long bid = employeeEval.bidNum;
			if (bid > 0) {
				holder.txt_line2_column1.setVisibility(View.VISIBLE);
				holder.txt_line2_column1.setText(String.format(
						mContext.getString(R.string.sl_employee_bidnum),
						String.valueOf(bid)));
			} else {
				holder.txt_line2_column1.setVisibility(View.GONE);
			}
		} else {
			holder.txt_line2_column1.setVisibility(View.GONE);
			holder.txt_eval.setVisibility(View.GONE);
			holder.txt_eval_percent.setVisibility(View.GONE);
		}

		holder.txt_line3_column1.setText(R.string.sl_employee_num);
		holder.txt_line3_column2.setText("(" + employee.employeeNum + ")");
		holder.txt_line3_column3.setText(null);

		// 地址
		if (!TextUtils.isEmpty(employee.address)) {
			holder.txt_line4.setVisibility(View.VISIBLE);
			holder.txt_line4.setText(employee.address);
		} else {
			holder.txt_line4.setVisibility(View.GONE);
		}

		return convertView;

	}

	/**
	 * Looks up each child of the shared item layout once and stores the holder as the row's tag.
	 * Both bind methods read it back through getTag on recycled rows.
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
		holder.txt_line2_column1 = (TextView) convertView
				.findViewById(R.id.txt_line2_column1);
		holder.txt_line2_column2 = (TextView) convertView
				.findViewById(R.id.txt_line2_column2);
		holder.txt_eval = (TextView) convertView.findViewById(R.id.txt_eval);
		holder.txt_eval_percent = (TextView) convertView
				.findViewById(R.id.txt_eval_percent);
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
		holder.btn_dial = (TextView) convertView.findViewById(R.id.btn_dial);
		holder.lay_skill = (View) convertView.findViewById(R.id.lay_skill);
		holder.txt_good_at_label = (TextView) convertView
				.findViewById(R.id.txt_good_at_label);
		holder.txt_good_at = (TextView) convertView
				.findViewById(R.id.txt_good_at);
		holder.lay_line3 = (View) convertView.findViewById(R.id.lay_line3);
		convertView.setTag(holder);
	}

	@Override
	public void udpateBaseInfo(SLEmployeeViewHolder holder,
			final SLEmployee employee, View convertView, final int pos) {
		// Price text is priceLabel followed by unit when present, e.g. "80" and "/h" give "80/h".
		// It passes through SLUtil.highlightDigitContent with the sl_hight_color colour and is set
		// as SPANNABLE so the spans are kept.
		if (!TextUtils.isEmpty(employee.priceLabel)
				&& (!"null".equals(employee.priceLabel))) {
			String text = employee.priceLabel
					+ (TextUtils.isEmpty(employee.unit) ? "" : employee.unit);
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			SLUtil.highlightDigitContent(mContext, ssb,
					mContext.getResources().getColor(R.color.sl_hight_color));
			holder.mPriceLabel.setText(ssb, TextView.BufferType.SPANNABLE);
		} else {
			holder.mPriceLabel.setText(null);
		}
		if (TextUtils.isEmpty(employee.distance)) {
			holder.mDistance.setText(null);
		} else {
			holder.mDistance.setText(employee.distance);
		}

		// Without evaluation data the stars reset to 0 rather than keep the previous row's rating.
		if (employee.employeeEval != null) {
			holder.mRating.setRating(employee.employeeEval.star);
		} else {
			holder.mRating.setRating(0);
		}

		// The image source follows the adapter-wide list type, not commonObject: a COMPANY list
		// loads logo for every row, and any other list loads avatar_photo, even for shop rows.
		String url = employee.avatar_photo;
		if (mListType == SLData.LIST_TYPE.COMPANY) {
			url = employee.logo;
		}
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, holder.mPortrait,
					options);
		} else {
			// With no URL, any load still running for this ImageView from its previous row is
			// cancelled, so it cannot overwrite the placeholder set next.
			ImageLoader.getInstance().cancelDisplayTask(holder.mPortrait);
			holder.mPortrait.setImageBitmap(mNoImageBitmap);
			holder.mPortrait.setTag(null);
		}

		// Only a fan value of exactly 1 shows the badge.
		if (employee.fan == 1) {
			holder.mFan.setVisibility(View.VISIBLE);
		} else {
			holder.mFan.setVisibility(View.GONE);
		}

		// Listeners are replaced on each bind so the captured employee and position match the
		// current item, not the one the recycled row showed before. Clicks do nothing while
		// mOperationListener is null.
		holder.btn_dial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SLLog.d(TAG, "dial:" + employee);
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
					// The row click passes the position as a String, while onDial above receives
					// it as an int.
					mOperationListener.onClick(String.valueOf(pos), employee);
				}
			}
		});
	}

}
