/*
 * Feeds a list of employee rows from a List of SLEmployee, reusing inflated rows through a
 * ViewHolder kept in each view's tag. Each bind fills in name, age, rating, price, several text
 * lines and distance, then either starts a lazy avatar load or shows a default head image. It also
 * attaches fresh click handlers for the map button, the dial button and the whole row. Those
 * handlers report the row position, plus the phone number when dialing, to the
 * AdapterOperationListener given through setOperationListener; clicks do nothing while no listener
 * is set.
 */
package com.oblalor.android.adapter;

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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.data.post.GJMessagePost;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLEmployee;
import com.oblalor.android.utils.GUtil;

import java.util.ArrayList;
import java.util.List;

public class SLEmployeeAdapter extends BaseAdapter {
	public static final String TAG = "SLEmployee";

	AdapterOperationListener mOperationListener;

	List<SLEmployee> mDataList;

	Context mContext;

	private LayoutInflater mInflater;

	/**
	 * 正在加载时，显示的图片
	 */
	private Bitmap mLoadingBitmap;

	/**
	 * 加载失败时，显示的图片
	 */
	private Bitmap mFailedBitmap;

	/**
	 * 加载的图片丢失时，显示的默认图片
	 */
	private Bitmap mNoImageBitmap;

	/**
	 * 资源的初始化标记，防止重复初始化资源
	 */
	private boolean mResourceInited;

	/**
	 * The bitmaps are decoded before the inflater and the empty list are set up; the list starts
	 * empty, so getCount returns 0 until setDatas is called.
	 */
	public SLEmployeeAdapter(Context context) {
		this.mContext = context;
		initResource();
		mDataList = new ArrayList<SLEmployee>();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 初始化资源
	 */
	private void initResource() {
		// The flag keeps the three bitmaps from being decoded again if this is called more than
		// once; all three come from the same drawable.
		if (!mResourceInited) {
			mLoadingBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.ic_head_normal);
			mNoImageBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.ic_head_normal);
			mFailedBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.ic_head_normal);
			mResourceInited = true;
		}
	}

	public void setOperationListener(AdapterOperationListener operationListener) {
		this.mOperationListener = operationListener;
	}

	/**
	 * Replaces the list reference without copying it; the list must not be null, because getCount
	 * and getItem read it directly.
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are found only when a row is first inflated; recycled rows take them back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.sl_employee_item_clean, null);
			holder = new ViewHolder();

			holder.mPortrait = (ImageView) convertView
					.findViewById(R.id.img_portrait);
			holder.mRating = (RatingBar) convertView
					.findViewById(R.id.rt_evaluation);
			holder.mName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.mAge = (TextView) convertView.findViewById(R.id.txt_age);
			holder.mPriceLabel = (TextView) convertView
					.findViewById(R.id.txt_price_label);
			holder.mService = (TextView) convertView
					.findViewById(R.id.txt_service_time);
			holder.mHometown = (TextView) convertView
					.findViewById(R.id.txt_hometown);
			holder.mExperience = (TextView) convertView
					.findViewById(R.id.txt_experience);
			holder.lay_skill = convertView.findViewById(R.id.lay_skill);
			holder.mGoodAt = (TextView) convertView
					.findViewById(R.id.txt_good_at_label);
			holder.mSkill = (TextView) convertView
					.findViewById(R.id.txt_good_at);

			holder.mDistance = (TextView) convertView
					.findViewById(R.id.txt_distance);
			holder.mMap = (LinearLayout) convertView.findViewById(R.id.btn_map);
			holder.mDial = (LinearLayout) convertView
					.findViewById(R.id.btn_dial);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SLEmployee employee = (SLEmployee) getItem(pos);
		holder.mName.setText(employee.name);
		String ageDesc = employee.age;
		// Gender, when present, is put before the age with a space: gender "F" and age "42" give
		// "F 42"; with no gender only the age shows.
		if (!TextUtils.isEmpty(employee.gender)) {
			ageDesc = employee.gender + " " + ageDesc;
		}
		holder.mAge.setText(ageDesc);
		if (employee.employeeEval != null) {
			holder.mRating.setRating(employee.employeeEval.star);
		} else {
			holder.mRating.setRating(0);
		}
		// A price label that is empty or the literal text "null" clears the field. Otherwise the
		// unit, if any, is appended, and the text gets spans from GUtil.highlightDigitContent in
		// the action-bar title color; it is set as SPANNABLE so the spans stay.
		if (!TextUtils.isEmpty(employee.priceLabel)
				&& !"null".equals(employee.priceLabel)) {
			String priceText = employee.priceLabel
					+ (TextUtils.isEmpty(employee.unit) ? "" : employee.unit);
			SpannableStringBuilder spanText = new SpannableStringBuilder(
					priceText);
			GUtil.highlightDigitContent(
					mContext,
					spanText,
					mContext.getResources().getColor(
							R.color.sl_action_bar_title_color));
			holder.mPriceLabel.setText(spanText, TextView.BufferType.SPANNABLE);
		} else {
			holder.mPriceLabel.setText(null);
		}

		holder.mService.setText(employee.lineText1);
		holder.mHometown.setText(employee.lineText2);
		holder.mExperience.setText(employee.lineText3);
		holder.mGoodAt.setText(employee.lineText4L);
		holder.mSkill.setText(employee.lineText4R);
		// The skill row is hidden only when both of its texts are empty.
		if (TextUtils.isEmpty(employee.lineText4L)
				&& TextUtils.isEmpty(employee.lineText4R)) {
			holder.lay_skill.setVisibility(View.GONE);
		} else {
			holder.lay_skill.setVisibility(View.VISIBLE);
		}
		holder.mDistance.setText(employee.distance);

		// 头像
		if (!TextUtils.isEmpty(employee.avatar_photo)) {
			// The avatar URL is loaded lazily at the GJMessagePost thumbnail size, without
			// animation, with mFailedBitmap passed for a failed load.
			ImageLoadTask it = new ImageLoadTask();
			it.imageUrl = employee.avatar_photo;
			it.saveDirName = "postImage";
			it.requestWidth = GJMessagePost.thumbWidth;
			it.requestHeight = GJMessagePost.thumbHeight;
			it.playAnimation = false;
			ImageManager.getInstance().lazyLoad(it, holder.mPortrait,
					holder.mPortrait, null, mFailedBitmap);
		} else {
			holder.mPortrait.setImageBitmap(mNoImageBitmap);
			// Clearing the tag leaves no value from the row this view showed before.
			holder.mPortrait.setTag(null);
		}

		// 查看路线
		holder.mMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLog.d(TAG, "map:" + employee);
				if (mOperationListener != null) {
					mOperationListener.onAction(pos);
				}
			}
		});

		// 拨打电话
		holder.mDial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLog.d(TAG, "dial:" + employee);
				if (mOperationListener != null) {
					mOperationListener.onDial(pos, employee.phonenumber);
				}
			}
		});

		// 查看阿姨
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLog.d(TAG, "click:" + employee);
				if (mOperationListener != null) {
					// The row click sends the position as a string, with null as the second
					// argument.
					mOperationListener.onClick(String.valueOf(pos), null);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views, found once per inflated row and stored in its tag.
	 */
	private final class ViewHolder {
		ImageView mPortrait;

		RatingBar mRating;

		TextView mName;

		TextView mAge;

		TextView mPriceLabel;

		View lay_skill;

		TextView mCategory;

		TextView mService;

		TextView mHometown;

		TextView mExperience;

		TextView mGoodAt;

		TextView mSkill;

		TextView mDistance;

		LinearLayout mMap;

		LinearLayout mDial;
	}
}
