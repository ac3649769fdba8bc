/*
 * Formats the current time with a given pattern; a new SimpleDateFormat on each call means no
 * formatter is shared between threads.
 */
package com.quabemex.huiwan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";

	public String getCurrentDate(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}
}
