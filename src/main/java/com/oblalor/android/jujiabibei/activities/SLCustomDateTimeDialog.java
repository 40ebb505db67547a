/*
 * Shows a picker with three wheels: a date wheel covering today and the next 59 days, an hour
 * wheel from 00 to 23, and a minute wheel offering only 00 and 30. init inflates the layout, finds
 * the views, fills the wheels through addData and wires the two buttons. On confirm, the current
 * values of the three adapters are joined into "yyyy-MM-dd HH:mm", checked against the present
 * time and passed to the listener. Each adapter keeps its own list of label/value pairs, so a
 * wheel shows the label while the listener receives the value.
 */
package com.oblalor.android.jujiabibei.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.listener.SLDateTimerPickListener;
import com.oblalor.android.jujiabibei.ui.wheelview.NumericWheelAdapter;
import com.oblalor.android.jujiabibei.ui.wheelview.OnWheelScrollListener;
import com.oblalor.android.jujiabibei.ui.wheelview.WheelView;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 定制的日期时间选择器
 */
public class SLCustomDateTimeDialog extends Dialog {

	public static final String TAG = "SLCustomDateTimeDialog";
	/**
	 * Receives the chosen values; when it is null, confirm closes the dialog without checking the
	 * time.
	 */
	SLDateTimerPickListener dateTimerPickListener;

	View mOk;
	View mCancel;

	WheelView mDateView;
	WheelView mHourView;
	WheelView mMinuteView;

	TextView mTitle;

	TimeNumericAdapter mDateAdapter;
	TimeNumericAdapter mHourAdapter;
	TimeNumericAdapter mMinuteAdapter;

	public SLCustomDateTimeDialog(Context context) {
		super(context);
		init(context);
	}

	public SLCustomDateTimeDialog(Context context, int theme) {
		super(context, theme);
		// Only this constructor makes the dialog non-cancelable; the one-argument constructor
		// keeps the default.
		this.setCancelable(false);
		init(context);
	}

	public void setDateTimerPickListener(
			SLDateTimerPickListener dateTimerPickListener) {
		this.dateTimerPickListener = dateTimerPickListener;
	}

	private void init(Context context) {
		Window window = this.getWindow();
		// Window features must be requested before setContentView, so this has to stay ahead of
		// the layout call.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.sl_cus_date_time_picker);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;

		mOk = this.findViewById(R.id.btn_complete);
		mCancel = this.findViewById(R.id.btn_cancel);
		mTitle = (TextView) this.findViewById(R.id.txt_date_time_title);

		mDateView = (WheelView) this.findViewById(R.id.wheel_date);
		mHourView = (WheelView) this.findViewById(R.id.wheel_hour);
		mMinuteView = (WheelView) this.findViewById(R.id.wheel_minute);

		SLLog.d(TAG, "dv:" + mDateView + " hv:" + mHourView + " mv:"
				+ mMinuteView);

		addData();

		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateTimerPickListener != null) {
					// Joins the stored values, e.g. a date value with hour "09" and minute "30"
					// gives "<date> 09:30", which matches the pattern parsed below.
					StringBuilder builder = new StringBuilder(
							mDateAdapter.getCurrentValue())
							.append(" ").append(mHourAdapter.getCurrentValue())
							.append(":").append(mMinuteAdapter.getCurrentValue());
					long lTime = SLUtil.parseTime(builder.toString(),
							"yyyy-MM-dd HH:mm");
					long now = Calendar.getInstance().getTimeInMillis();
					SLLog.d(TAG, "time:" + builder.toString() + " lTime:"
							+ lTime + " now:" + now);
					// A time equal to now is rejected as well; returning here keeps the dialog
					// open after the toast so the user can pick again.
					if (now >= lTime) {

						SLUtil.showToast("您需要选择更晚的时间");
						return;
					}
					// The first argument is always null here; the date, hour and minute go to the
					// listener as separate value strings.
					dateTimerPickListener.onSelected(null, mDateAdapter.getCurrentValue(),
							mHourAdapter.getCurrentValue(), mMinuteAdapter.getCurrentValue());
				}

				dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
	}

	private void addData() {

		// The minute wheel has two entries, labelled like "30分" with value "30"; the adapter range
		// 0..1 matches those two indexes.
		ArrayList<TimeBean> list0 = new ArrayList<TimeBean>();
		list0.add(new TimeBean(String.format("%1$02d", 0) + "分", String.format(
				"%1$02d", 0)));
		list0.add(new TimeBean(String.format("%1$02d", 30) + "分", String.format(
				"%1$02d", 30)));
		mMinuteAdapter = new TimeNumericAdapter(this.getContext(), 0, 1, "%s分",
				list0);
		mMinuteView.setAdapter(mMinuteAdapter);

		ArrayList<TimeBean> list1 = new ArrayList<TimeBean>();
		// Hour labels run "00时" to "23时" with zero-padded values "00" to "23".
		for (int i = 0; i <= 23; i++) {
			list1.add(new TimeBean(String.format("%1$02d", i) + "时", String
					.format("%1$02d", i)));
		}
		mHourAdapter = new TimeNumericAdapter(this.getContext(), 0, 23, "%s时",
				list1);
		mHourView.setAdapter(mHourAdapter);

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		
		// The starting hour is set on the first pre-draw, once the wheel has been laid out; the
		// listener removes itself so this runs once, and returning false cancels that draw pass so
		// the next pass shows the new position.
		mHourView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				mHourView.getViewTreeObserver().removeOnPreDrawListener(this);
				mHourView.setCurrentItem(hour);
				return false;
			}
		});
		ArrayList<TimeBean> list = new ArrayList<TimeBean>();
		// Length of the current month, used to detect when the day counter must roll over.
		int maxDay = c.getActualMaximum(Calendar.DATE);
		System.out.println("maxDay:" + maxDay);
		for (int i = 0; i < 60; i++) {//60天
			// The first entry is labelled "今天"; later labels add one to the zero-based Calendar
			// month, e.g. month 2 and day 7 show "3月7日", while the value is zero-padded as
			// "<year>-03-07".
			String txt = i == 0 ? "今天"
					: ((month + 1) + "月" + day + "日");
			String monthStr = String.format("%1$02d", month + 1);
			String dayStr = String.format("%1$02d", day);

			String value = year + "-" + monthStr + "-" + dayStr;

			list.add(new TimeBean(txt, value));

			// to next day
			if (day >= maxDay) {
				// Once the day reaches the month's last day it wraps to 1 and the month advances;
				// month 12 wraps to 0 and the year increments, so the last day of December is
				// followed by day 1 of month 0 in the next year.
				day = 1;
				month++;
				if (month == 12) {
					month = 0;
					year++;
				}
				
				// Moves the Calendar to the first of the new month so getActualMaximum reports
				// that month's length, e.g. 28 or 29 for February.
				c.set(year, month, 1);
				
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				System.out.println(String.format("年:%d,月:%d,日:%d",year,month+1,maxDay));
			} else {
				day++;
			}

		}
		// The range 0..59 matches the 60 entries; no format is given because getItem returns the
		// labels from the list.
		mDateAdapter = new TimeNumericAdapter(this.getContext(), 0, 59, null,
				list);
		mDateView.setAdapter(mDateAdapter);
	}

	OnWheelScrollListener mDateWheelScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

		}

		@Override
		public void onScrolling(WheelView wheel) {

		}
	};
	OnWheelScrollListener mHourWheelScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

		}

		@Override
		public void onScrolling(WheelView wheel) {

		}
	};

	/**
	 * Wheel adapter backed by a list of TimeBean; the wheel gets labels from getItem, and callers
	 * read the matching value through getCurrentValue.
	 */
	private class TimeNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		private int minValue;
		private int maxValue;
		private String format;
		ArrayList<TimeBean> mItems;

		public TimeNumericAdapter(Context context, int minValue, int maxValue,
				String format, ArrayList<TimeBean> items) {
			super(minValue, maxValue, format);
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.format = format;
			mItems = items;
		}

		@Override
		public String getItem(int index) {
			// Records the index the wheel last requested, and getCurrentValue and getCurrentItem
			// report exactly that index.
			currentItem = index;
			return mItems.get(index).txt;
		}

		public int getCurrentItem() {
			return currentItem;
		}

		public String getCurrentValue() {
			// Returns the value string, e.g. "09", rather than the label "09时".
			return mItems.get(currentItem).val;
		}
	}

	/**
	 * Pairs the text a wheel shows with the value string used to build the date-time.
	 */
	static class TimeBean {
		public String txt;
		public String val;

		TimeBean(String t, String v) {
			txt = t;
			val = v;
		}
	}

}
