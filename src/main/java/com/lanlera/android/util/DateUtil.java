/*
 * Static time helpers that convert second-based Unix timestamps to milliseconds and format them
 * with SimpleDateFormat in the device's default time zone. They also read the current hour, minute
 * and second, classify the hour as day or night, and build a short relative label for a past
 * timestamp. The String overloads parse seconds with Long.parseLong, so non-numeric input throws
 * NumberFormatException. Every formatting method builds its own formatter, so no formatter is
 * shared between calls.
 */
package com.lanlera.android.util;

import android.os.SystemClock;

import com.lanlera.android.security.AppContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 一分钟的秒数 60秒
	 */
	private static final int ONE_MINUTE = 60;

	/**
	 * 一小时的秒数 3600秒
	 */
	private static final int ONE_HOUR = ONE_MINUTE * 60;

	/**
	 * 一天的秒数 86400秒
	 */
	private static final int ONE_DAY = ONE_HOUR * 24;

	/**
	 * Minute precision: getDateFromUnixTime, getCurrentDate and compareTimeToNow all drop seconds
	 * through this pattern.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private static final long MILLISECOND = 1000;

	/**
	 * @method getTime
	 * @return 返回毫秒值
	 */
	public static long getTime(long time) {
		// Seconds to milliseconds, e.g. 1500 becomes 1,500,000.
		return time * MILLISECOND;
	}

	/**
	 * @method getElapsedRealTime
	 * @return 返回系统启动以来经过的毫秒数
	 */
	public static long getElapsedRealTime() {
		// Counts from boot including deep sleep and is unaffected by wall-clock changes, so it
		// suits measuring intervals.
		return SystemClock.elapsedRealtime();
	}

	/**
	 * @method getUnixTime 获取系统时间 现在到1970年1月1日 00:00:00的秒数
	 * @return 返回当前时间
	 */
	public static long getUnixTime() {
		// Integer division truncates, e.g. 5,999 ms gives 5 s.
		return System.currentTimeMillis() / MILLISECOND;
	}

	public static String getDateFromUnixTime(String unixTime) {
		long lTime = Long.parseLong(unixTime);
		// e.g. "3600" becomes 3,600,000 ms, which formats as "1970-01-01 01:00" under UTC; other
		// zones shift the result.
		lTime = lTime * MILLISECOND;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(new Date(lTime));
	}

	public static String getTimeFromUnixTime(String unixTime) {
		long lTime = Long.parseLong(unixTime);
		lTime = lTime * MILLISECOND;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(lTime));
	}

	public static String getHourFromUnixTime(String unixTime) {
		long lTime = Long.parseLong(unixTime);
		lTime = lTime * MILLISECOND;
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		return sdf.format(new Date(lTime));
	}

	public static String getMinuteFromUnixTime(String unixTime) {
		long lTime = Long.parseLong(unixTime);
		lTime = lTime * MILLISECOND;
		SimpleDateFormat sdf = new SimpleDateFormat("mm");
		return sdf.format(new Date(lTime));
	}

	public static String getTimeFromUnixTime(long unixTime) {
		unixTime = unixTime * MILLISECOND;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(unixTime));
	}

	public static String getSecondFromUnixTime(String unixTime) {
		long lTime = Long.parseLong(unixTime);
		lTime = lTime * MILLISECOND;
		SimpleDateFormat sdf = new SimpleDateFormat("ss");
		return sdf.format(new Date(lTime));
	}

	public static int getSecondFromUnixTime(long unixTime) {
		unixTime *= MILLISECOND;
		SimpleDateFormat sdf = new SimpleDateFormat("ss");
		String ss = sdf.format(new Date(unixTime));
		// The two-digit field is parsed back to an int, e.g. 125 s formats as "05" and returns 5.
		return Integer.valueOf(ss);
	}

	/**
	 * 毫秒转秒
	 */
	public static long getSecond(long millisecond) {
		return millisecond / MILLISECOND;
	}

	public static int hourOfDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// HOUR_OF_DAY is 0–23 in the default time zone.
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int minuteOfHour() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.get(Calendar.MINUTE);
	}

	public static int secondOfMinute() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.get(Calendar.SECOND);
	}

	public static boolean isDay() {
		int hour = hourOfDay();
		// Day is 06:00 through 17:59; hour 18 already counts as night.
		return 6 <= hour && hour < 18;
	}

	public static boolean isNight() {
		return !isDay();
	}

	private static String getResString(int resID) {
		return AppContext.getInstance().getResources().getString(resID);
	}

	public static String getCurrentDate() {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);// 设置显示格式
		return sdf.format(dt);
	}

	public static String getCurrentTime() {
		// The current time is truncated to whole seconds, then shown as HH:mm.
		return getTimeFromUnixTime(getUnixTime());
	}

	public static String getCurrentDateByFormat(String format) {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format);// 设置显示格式
		return sdf.format(dt);
	}

	/**
	 * Takes a Unix time in seconds and returns HH:mm for today, "昨天" for yesterday, "前天" for the
	 * day before, and yy-MM-dd for anything older; a time not before now yields the error text,
	 * and a parse failure yields null.
	 */
	public static String compareTimeToNow(String time) {
		String showText = null;
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		try {
			// Formatting then parsing with the minute pattern truncates the seconds before any
			// comparison.
			Date oldDate = df.parse(getDateFromUnixTime(time));
			Date currentTime = new Date();
			// A time equal to or after the current moment goes to the else branch.
			if (oldDate.before(currentTime)) {
				long oldDate_second = oldDate.getTime() / MILLISECOND;
				long currentTime_second = currentTime.getTime() / MILLISECOND;

				SimpleDateFormat sdfday = new SimpleDateFormat("dd");
				String oldday = sdfday.format(oldDate);
				String currentDay = sdfday.format(currentTime);
				// Yesterday's day number comes from subtracting 86,400 s from now; e.g. at 10:00
				// on the 15th, a time 30 hours earlier falls on the 14th, matches here, and is
				// 108,000 s old, under the 259,200 s cap, so it shows "昨天".
				String yesterday = sdfday.format(new Date(currentTime
						.getTime() - ONE_DAY * MILLISECOND));
				String theDayBefore = sdfday.format(new Date(currentTime
						.getTime() - ONE_DAY * MILLISECOND * 2));
				// Only day-of-month digits are compared, so the cap of three days (259200 s) stops
				// a date a month earlier with the same day number from matching.
				if (oldday.equals(currentDay) && 
						( currentTime_second - oldDate_second ) < (ONE_DAY * 3) ) {
					SimpleDateFormat sdfhour = new SimpleDateFormat("HH:mm");
					showText = sdfhour.format(oldDate);
				} else if (oldday.equals(yesterday) && 
						(currentTime_second - oldDate_second ) < (ONE_DAY * 3)) {
					showText = "昨天";
				} else if (oldday.equals(theDayBefore) && 
						(currentTime_second - oldDate_second ) < (ONE_DAY * 3)) {
					showText = "前天";
				} else {
					// Reached for times three or more days old or on an earlier day, e.g. a time 5
					// days back shows as yy-MM-dd.
					SimpleDateFormat sdfday2 = new SimpleDateFormat("yy-MM-dd");
					showText = sdfday2.format(oldDate);
				}
			} else {
				showText = "输入日期有误";
			}
		} catch (ParseException e) {
			// On failure showText is still null, so the caller receives null.
			e.printStackTrace();
		}
		return showText;
	}
}
