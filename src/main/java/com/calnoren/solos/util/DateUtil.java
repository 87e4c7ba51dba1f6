package com.calnoren.solos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static final int DATE_TYPE_DAY = Calendar.DATE;

	/**
	 * date moved by amount units of the Calendar field, e.g. dateAdd(Calendar.HOUR, now, 2).
	 */
	public static Date dateAdd(int field, Date date, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	public static Date strToDate(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}

	/**
	 * Date and minutes, "yyyy-MM-dd HH:mm"; a line break between them (as shown on screen) is
	 * read as a space.
	 */
	public static Date strToDate(String text) throws ParseException {
		return strToDate(text.trim().replaceAll("\\s+", " "), "yyyy-MM-dd HH:mm");
	}

	public static String dateToStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String getSystemDateStr(String pattern) {
		return dateToStr(new Date(), pattern);
	}

	/**
	 * Server time "yyyy-MM-dd HH:mm:ss" as "刚刚", "N分钟前", "N小时前", "N天前", or the date itself
	 * after a month. Text that cannot be read is returned as it is ("" for null).
	 */
	public static String getBeforeNowTime(String time) {
		Date d;
		try {
			d = strToDate(time, "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			return StringUtil.valueOf(time);
		}
		long min = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (min < 1) {
			return "刚刚";
		} else if (min < 60) {
			return min + "分钟前";
		} else if (min < 60 * 24) {
			return (min / 60) + "小时前";
		} else if (min < 60 * 24 * 30) {
			return (min / 60 / 24) + "天前";
		}
		return dateToStr(d, "yyyy-MM-dd");
	}
}
