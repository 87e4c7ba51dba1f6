package com.calnoren.solos.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Asks for a date ("yyyy-MM-dd") in a picker dialog that opens on today and hands the text to the
 * mDateInterface with the given field code; with beforeNow nothing later than now can be picked.
 * The only caller asks for a date alone, so date, time and dayOffset are not read.
 */
public class CallDatePickerBeforeNow {

	private Context mContext;
	private int mField;
	private boolean mBeforeNow;
	private mDateInterface mCallback;

	public CallDatePickerBeforeNow(Context context, boolean date, boolean time, int field,
			int dayOffset, boolean beforeNow, mDateInterface callback) {
		mContext = context;
		mField = field;
		mBeforeNow = beforeNow;
		mCallback = callback;
	}

	public void dpdShow() {
		final Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				c.set(year, month, day);
				report(c);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if (mBeforeNow) {
			dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		}
		dialog.show();
	}

	private void report(Calendar c) {
		if (mBeforeNow && c.after(Calendar.getInstance())) {
			c = Calendar.getInstance();
		}
		mCallback.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()), mField);
	}
}
