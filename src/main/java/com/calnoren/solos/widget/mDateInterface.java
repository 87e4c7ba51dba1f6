package com.calnoren.solos.widget;

/**
 * Receives the date picked in CallDatePickerBeforeNow, as text, with the field code the picker
 * was opened with.
 */
public interface mDateInterface {
	void setDate(String newDate, int field);
}
