/*
 * Shows a date picker and, unless showTimer is false, a time picker in an untitled full-width
 * dialog. On the button it builds a date-time string and rejects it with a toast if it is earlier
 * than now. Otherwise it hands the string to the DateTimerPickListener and dismisses. Both
 * constructors store showTimer before calling init, which reads it.
 */
package com.oblalor.android.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.andrew.apollo.utils.ApolloUtils;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.TimeUtil;
import com.oblalor.android.listener.DateTimerPickListener;
import com.oblalor.android.utils.GUtil;

import java.util.Calendar;

public class SLDateTimeDialog extends Dialog{

	public static final String TAG = "SLDateTimeDialog";
	
	DateTimerPickListener dateTimerPickListener ;
	
	Button mPick ;
	private int reourceId ;
	
	boolean showTimer= true;
	
	/**
	 * The themed form cannot be cancelled; the plain form keeps the Dialog default.
	 */
	public SLDateTimeDialog(Context context, int theme , boolean showTimer)
	{
		super(context, theme);
		setCancelable(false) ;
		this.showTimer = showTimer ;
		init(context) ;
	}
	
	public SLDateTimeDialog(Context context, boolean showTimer)
	{
		super(context);
		this.showTimer = showTimer ;
		init(context) ;
	}
	
	public void setDateTimerPickListener(DateTimerPickListener dateTimerPickListener)
	{
		this.dateTimerPickListener =dateTimerPickListener ;
	}
	
	
	
	public int getReourceId() {
		return reourceId;
	}

	public void setReourceId(int reourceId) {
		this.reourceId = reourceId;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context)
	{
		
		Window mWindow = getWindow() ;
		// Must precede setContentView, as Android rejects window features requested after content
		// is added.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		 
		WindowManager.LayoutParams params = mWindow.getAttributes() ;
		params.width =  android.view.ViewGroup.LayoutParams.FILL_PARENT ;
		
		  setContentView(R.layout.sl_date_time_picker) ;
		
		final DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker) ;
		final TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
		if (!this.showTimer) {
			timePicker.setVisibility(View.GONE);
		}
		
		mPick = (Button)findViewById(R.id.btn_complete) ;
		
		
		if(ApolloUtils.hasHoneycomb())
		{
			datePicker.setCalendarViewShown(false) ;
		}
		Calendar calendar = Calendar.getInstance() ;
		// Opens on today's month and the day after today's day of month.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH) + 1, new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

		DLog.d(TAG, "您选择的日期是：" + year + "年" + (monthOfYear + 1) + "月"
								+ dayOfMonth + "日。");
					}
				});

		timePicker.setCurrentMinute(timePicker.getCurrentMinute());

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				DLog.d(TAG, "您选择的时间是：" + hourOfDay + "时" + minute + "分。");
			}
		});
		
		mPick.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// The picker's month is zero-based and nothing is padded, so month index 2 and day
				// 7 give year-3-7.
				String date=	new StringBuilder().append(datePicker.getYear())
						.append("-")
						.append(datePicker.getMonth()+1).append("-").append(datePicker.getDayOfMonth()).toString();
				DLog.d(TAG, "date:"+date) ;
				String minuts = ""; 
				int itmp = timePicker.getCurrentMinute();
				minuts =  String.valueOf(itmp) ;
				// Only minutes are zero-padded: hour 9 and minute 5 give " 9:05".
				if(itmp < 10)
				{
					minuts = "0" + minuts ;
				}
				
				String time = " "+timePicker.getCurrentHour()+":"+minuts ;
				DLog.d(TAG,"time:"+time) ;
				date += time ;
			
				
				
				// The unpadded string is parsed with the yyyy-MM-dd HH:mm pattern, and the
				// listener receives that same unpadded string.
				long timeMillis = TimeUtil.parseTime( date, "yyyy-MM-dd HH:mm" ); 
				
				// A time earlier than now keeps the dialog open.
				if( timeMillis < System.currentTimeMillis() )
				{
					GUtil.showToast("您不能选择过去的时间." );
				}
				else
				{
				if(dateTimerPickListener != null)
				{
					dateTimerPickListener.onAction(date) ;
				}
				dismiss() ;
				}
			}
		});
		
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Records the layout id so getReourceId can report which layout the dialog shows.
		reourceId = layoutResID ;
		super.setContentView(layoutResID);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}
}
