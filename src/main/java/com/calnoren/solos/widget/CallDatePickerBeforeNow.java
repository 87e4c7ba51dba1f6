package com.calnoren.solos.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Asks for a date ("yyyy-MM-dd"), a time ("HH:mm") or both ("yyyy-MM-dd HH:mm") in picker
 * dialogs and hands the text to the mDateInterface with the given field code. The pickers open
 * dayOffset days from today; with beforeNow nothing later than now can be picked.
 */
public class CallDatePickerBeforeNow {

	private Context mContext;
	private boolean mDate;
	private boolean mTime;
	private int mField;
	private int mDayOffset;
	private boolean mBeforeNow;
	private mDateInterface mCallback;

	public CallDatePickerBeforeNow(Context context, boolean date, boolean time, int field,
			int dayOffset, boolean beforeNow, mDateInterface callback) {
		mContext = context;
		mDate = date;
		mTime = time;
		mField = field;
		mDayOffset = dayOffset;
		mBeforeNow = beforeNow;
		mCallback = callback;
	}

	public void dpdShow() {
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, mDayOffset);
		if (!mDate) {
			showTime(c);
			return;
		}
		DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				c.set(year, month, day);
				if (mTime) {
					showTime(c);
				} else {
					report(c);
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if (mBeforeNow) {
			dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		}
		dialog.show();
	}

	private void showTime(final Calendar c) {
		new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				report(c);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
	}

	private void report(Calendar c) {
		if (mBeforeNow && c.after(Calendar.getInstance())) {
			c = Calendar.getInstance();
		}
		String pattern = mDate && mTime ? "yyyy-MM-dd HH:mm" : mDate ? "yyyy-MM-dd" : "HH:mm";
		mCallback.setDate(new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime()), mField);
	}
}
