/*
 * Formats the current time, dates and numbers into strings, parses default-format date text, and
 * turns bytes into lowercase hex. One shared formatter for "yyyy-MM-dd HH:mm:ss" serves
 * getCurrentTime, formatDateDefault and parseDate, so parseDate reads the text the others write.
 */
package com.minobex.util;

import android.content.Context;

import com.rallavio.android.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Date나 Time 등을 다루기 위한 Utility 클래스
 *
 */
public final class DateUtils {
	
	private static String defaultPattern = "yyyy-MM-dd HH:mm:ss";
	
	private static SimpleDateFormat defaultFormat = new SimpleDateFormat(defaultPattern);
	
	/**
	 * 현재 시간을 SqlDate 형식의 문자열로 변환하여 돌려줌
	 */
	public static String getCurrentTime() {
		return formatWithPattern(defaultPattern);
	}
	
	/**
	 * Groups thousands, e.g. 1234567 gives "1,234,567" in a locale using commas.
	 */
	public static String formatNumber(long number) {
		DecimalFormat formatter = new DecimalFormat("#,##0");
		return formatter.format(number);
	}
	
	public static String formatDateLocalized(Context c, Date d) {
		String locFormat = c.getString(R.string.STRING_FORMAT_DATE_DEFAULT);
		SimpleDateFormat format = new SimpleDateFormat(locFormat);
		return format.format(d);
	}
		
	public static String formatWithPattern(String pattern) {
		String result = null;
		Date date = new Date();
		
		// The default pattern reuses the shared formatter; any other pattern builds a new one.
		if (defaultPattern.compareTo(pattern) == 0) {
			result = defaultFormat.format(date);
		} else {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			result = format.format(date);
		}
		
		return result;
	}
	
	public static String formatDateDefault(Date date) {
		return defaultFormat.format(date);
	}
	
	/**
	 * Returns null for null or empty input. Each byte is masked to 0..255, prefixed with "0" and
	 * cut to its last two digits: -1 gives "ff" and 5 gives "05".
	 */
	public static String toHexString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		
		for (int i = 0; i < bytes.length; i++) {
			String tmp = "0" + Integer.toHexString(bytes[i] & 0xff);
			buf.append(tmp.substring(tmp.length() - 2));
		}
		
		return buf.toString();
	}
	
	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}
	
	public static Date parseDate(String dateString) throws ParseException {
		return defaultFormat.parse(dateString);
	}
}
