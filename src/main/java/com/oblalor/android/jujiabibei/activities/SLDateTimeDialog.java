/*
 * Shows the platform DatePicker and an optional TimePicker. On confirm it builds a "year-month-day
 * hour:minute" string, rejects it if it lies before the current time, and otherwise hands it to
 * the listener and closes. The layout id passed to setContentView is remembered in reourceId.
 */
package com.oblalor.android.jujiabibei.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.listener.SLDateTimerPickListener;
import com.oblalor.android.jujiabibei.utils.SLApolloUtils;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;

import java.util.Calendar;

/**
 * 
 * 日期选择器
 * 
 */
public class SLDateTimeDialog extends Dialog {
	public static final String TAG = "SLDateTimeDialog";

	SLDateTimerPickListener dateTimerPickListener;

	Button mPick;
	/**
	 * Read by init to hide the TimePicker, which is why both constructors assign it before calling
	 * init.
	 */
	boolean showTimer = true;

	private int reourceId;

	public void setDateTimerPickListener(SLDateTimerPickListener dateTimerPickListener) {
		this.dateTimerPickListener = dateTimerPickListener;
	}

	/**
	 * @param showTime
	 *            是否显示时间
	 */
	public SLDateTimeDialog(final Context context, int theme, boolean showTime) {
		super(context, theme);
		// Only the themed constructor makes the dialog non-cancelable.
		this.setCancelable(false);
		this.showTimer = showTime;
		init(context);
	}

	public SLDateTimeDialog(Context context, boolean showTime) {
		super(context);
		this.showTimer = showTime;
		init(context);
	}

	public int getReourceId() {
		return reourceId;
	}

	public void setReourceId(int reourceId) {
		this.reourceId = reourceId;
	}

	@TargetApi(11)
	private void init(final Context context) {
		Window window = this.getWindow();
		// Must be requested before setContentView is called below.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
		this.setContentView(R.layout.sl_date_time_picker);
		final DatePicker datePicker = (DatePicker) this.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) this.findViewById(R.id.timePicker);

		if (!showTimer) {
			timePicker.setVisibility(View.GONE);
		}

		mPick = (Button) this.findViewById(R.id.btn_complete);

		// On Honeycomb and later this hides the calendar view, leaving only the year, month and
		// day spinners.
		if (SLApolloUtils.hasHoneycomb()) {
			// 显示年月
			datePicker.setCalendarViewShown(false);
		}
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		// The picker starts on today's day of month plus one.
		int day = calendar.get(Calendar.DAY_OF_MONTH) + 1;
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				int month = monthOfYear + 1;
				SLLog.d(TAG, "您选择的日期是：" + year + "年" + month + "月" + dayOfMonth + "日。");
			}
		});

		timePicker.setCurrentMinute(timePicker.getCurrentMinute());

		// 添加事件监听器
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker tp, int hour, int minute) {
				SLLog.d(TAG, "您选择的时间是：" + hour + "时" + minute + "分。");
			}
		});
		mPick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuilder builder = new StringBuilder();
				builder.append(datePicker.getYear());
				// DatePicker months are zero-based, hence the +1; month and day are not padded, so
				// month index 2 and day 7 append "-3-7".
				builder.append("-").append(datePicker.getMonth() + 1);
				builder.append("-").append(datePicker.getDayOfMonth());
				String date = builder.toString();
				SLLog.d(TAG, "date:" + date);
				builder = new StringBuilder(" ");
				int minute = timePicker.getCurrentMinute();
				String minuteStr = String.valueOf(minute);
				// Only the minute is zero-padded, so hour 9 and minute 5 give " 9:05".
				if (minute < 10) {
					minuteStr = "0" + minute;
				}
				builder.append(timePicker.getCurrentHour()).append(":").append(minuteStr);
				String time = builder.toString();
				SLLog.d(TAG, "time:" + time);
				String dateTime = date + time;
				// Only a time strictly earlier than now is rejected, and the dialog then stays
				// open; with no listener a valid pick still closes it.
				if (SLUtil.parseTime(dateTime, "yyyy-MM-dd HH:mm") < System.currentTimeMillis()) {
					SLUtil.showToast("您不能选择过去的时间.");
				} else {
					if (dateTimerPickListener != null) {
						dateTimerPickListener.onAction(dateTime);
					}
					dismiss();
				}
			}
		});

	}

	@Override
	public void setContentView(int layoutResID) {
		// Records the layout id so getReourceId reports it; the View overload below leaves
		// reourceId unchanged.
		this.reourceId = layoutResID;
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {

		super.setContentView(view);
	}

}
