/*
 * Builds an AlertDialog around a date picker and a time picker, both seeded from one Calendar: the
 * current time, or the Date from the arguments. On confirm it writes the pickers back into that
 * Calendar, formats it and calls the target fragment's onActivityResult directly.
 */
package com.calnoren.solos.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.calnoren.solos.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date and a time, opened at the given date. "确定" sends RESULT_OK to the target
 * fragment with the choice as "yyyy-MM-dd HH:mm" under EXTRA_DATE; "取消" sends nothing.
 */
public class DatePickerDialogFragment extends DialogFragment {

	public static final String EXTRA_DATE = "com.calnoren.solos.fragment.date";

	public static DatePickerDialogFragment newInstance(Date date) {
		Bundle args = new Bundle();
		// A null date is stored as well, and it makes the dialog open at the current time.
		args.putSerializable(EXTRA_DATE, date);
		DatePickerDialogFragment fragment = new DatePickerDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The Calendar is shared with the confirm listener, which overwrites its fields. Its
		// seconds keep their value from when the dialog was built, but the output format drops
		// them.
		final Calendar c = Calendar.getInstance();
		Date date = (Date) getArguments().getSerializable(EXTRA_DATE);
		if (date != null) {
			c.setTime(date);
		}
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
		final DatePicker datePicker = (DatePicker) v.findViewById(R.id.dialog_date_picker_date);
		final TimePicker timePicker = (TimePicker) v.findViewById(R.id.dialog_date_picker_time);
		// Calendar and DatePicker both count months from zero, so the month passes through
		// unchanged, with March as 2.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		// In 24-hour mode HOUR_OF_DAY (0 to 23) maps straight onto the picker with no AM/PM
		// conversion.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

		return new AlertDialog.Builder(getActivity())
				.setTitle("选择时间")
				.setView(v)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						// The pattern zero-pads month, day, hour and minute, so a minute of 7 is
						// written "07".
						sendResult(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(c.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}

	private void sendResult(String date) {
		// Without setTargetFragment the choice is dropped, so callers must set a target and a
		// request code.
		if (getTargetFragment() == null) {
			return;
		}
		Intent i = new Intent();
		i.putExtra(EXTRA_DATE, date);
		// The target is called directly rather than through the activity, so it runs at once while
		// the dialog closes.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
	}
}
