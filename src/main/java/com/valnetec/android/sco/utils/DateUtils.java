/*
 * Static helpers that format and parse dates, compare two time strings, render millisecond
 * durations as text, and coerce objects into Long or Double. Parse failures are logged and
 * answered with false, the current time or null rather than thrown.
 */
package com.valnetec.android.sco.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 时间工具
 */
public class DateUtils {
	
	/**
	 * Pattern strings for SimpleDateFormat; these fields are public and not final, so any caller
	 * can reassign them.
	 */
	public static String FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC = "yyyy-MM-dd HH:mm:ss";
	public static String FORMAT_YEAR_MONTH_DAY = "yyyy-MM-dd";

	/**
	 * 根据Date和格式生成日期字符串
	 * 
	 * @param date
	 *            日期
	 * @param formateStr
	 *            格式
	 * @return 日期字符串
	 */
	public static String getDateStr(Date date, String formateStr) {
		// A new formatter is built on every call, so no formatter state is shared between callers.
		SimpleDateFormat sdf = new SimpleDateFormat(formateStr);
		return sdf.format(date);
	}

	/**
	 * 判断第一个时间在第二个时间之前
	 */
	public static boolean isFirstTimeBeforeSecond(String first, String second, SimpleDateFormat simpleDateFormat) {
		// Returns false for equal times and when either string fails to parse; the given formatter
		// parses both strings.
		try {
			Date firstTime = simpleDateFormat.parse(first);
			Date secondTime = simpleDateFormat.parse(second);
			if (firstTime.getTime() < secondTime.getTime()) {
				return true;
			}
		} catch (Exception e) {
			Log.e("DateUtils", e.getMessage(), e);
		}

		return false;
	}

	// 计算时间转换
	public static String calculateDHMS(long timeDiff) {
		// timeDiff is in milliseconds; each unit is taken from what remains after the larger ones,
		// e.g. 90061000 gives 1 day, 1 hour, 1 minute and 1 second, shown as 01天01小时01分钟01秒.
		int sec = 1000;
		int min = sec * 60;
		int hour = min * 60;
		int day = hour * 24;

		// 需要取天hour 分 秒
		long days = timeDiff / day;
		long hours = (timeDiff - days * day) / hour;
		long minutes = (timeDiff - days * day - hours * hour) / min;
		long seconds = (timeDiff - days * day - hours * hour - minutes
				* min)
				/ sec;

		String strDay = days < 10 ? "0" + days : "" + days;// 天
		String strHour = hours < 10 ? "0" + hours : "" + hours;// 小时
		String strMinute = minutes < 10 ? "0" + minutes : "" + minutes;// 分钟
		String strSecond = seconds < 10 ? "0" + seconds : "" + seconds;//秒
		return strDay + "天" + strHour + "小时" + strMinute + "分钟" + strSecond + "秒";
	}
	
	// 计算时间，返回时分秒
	public static String calculateHMS(int leftTime) {
		// Integer division drops partial seconds, and the parts are not zero-padded, e.g. 3725000
		// gives 1时2分5秒.
		int hh = leftTime / 1000 / 3600;
		int mm = (leftTime / 1000 - hh*3600) / 60;
		int ss = leftTime / 1000 - hh*3600 - mm*60;
		
		return hh + "时" + mm + "分" + ss + "秒";
	}

	/**
	 * An unparseable or null string yields the current time instead of null, so callers cannot
	 * tell a failure from now.
	 */
	public static Date parseDate(String dateStr, SimpleDateFormat format) {
		Date date;
		try {
			date = format.parse(dateStr);
		} catch (Exception e) {
			Log.e("DateUtils", e.getMessage(), e);
			date = new Date();
		}
		return date;
	}

	/**
	 * Falls back to the current time in the same way; an invalid pattern also lands in the catch.
	 */
	public static Date parseDate(String dateStr, String format) {
		Date date;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			date = simpleDateFormat.parse(dateStr);
		} catch (Exception e) {
			Log.e("DateUtils", e.getMessage(), e);
			date = new Date();
		}
		return date;
	}

	public static String timeParse(long duration) {
		String time = "";
		long minute = duration / 60000;
		long seconds = duration % 60000;
		long second = Math.round((float) seconds / 1000);
		if (minute < 10) {
			time += "0";
		}
		time += minute + ":";
		if (second < 10) {
			time += "0";
		}
		time += second;
		return "" + minute;
	}

	/**
	 * Splits milliseconds into zero-padded hours, minutes and seconds, and hours are not capped at
	 * 24, e.g. 90061000 gives 25小时01分01秒.
	 */
	public static String GetDataTime(long durction) {
		long hour = (durction / (60 * 60 * 1000));
		long minute = (durction - hour * 60 * 60 * 1000) / (60 * 1000);
		long second = (durction - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
		if (second >= 60) {
			long second1 = second % 60;
			long minute1 = second / 60;
			minute = minute + minute1;
			second = second1;
		}
		if (minute >= 60) {
			long minute1 = minute % 60;
			long hour1 = minute / 60;
			hour = hour + hour1;
			minute = minute1;
		}

		String hour1 = hour < 10 ? "0" + hour : "" + hour;
		String minute1 = minute < 10 ? "0" + minute : "" + minute;
		String second1 = second < 10 ? "0" + second : "" + second;

		return hour1 + "小时" + minute1 + "分" + second1 + "秒";
	}
	/**
	 * Object 转换成Long的工具类
	 */
	public static Long getLong(Object obj){
		// isNumber also accepts decimals; Long.valueOf rejects them, and the Double fallback then
		// truncates, e.g. "3.9" gives 3. Null or non-numeric text gives null.
		if(obj!=null && NumberUtils.isNumber(obj+"")){
			try {
				return Long.valueOf(obj+"");
			} catch (NumberFormatException e) {
				return Double.valueOf(obj+"").longValue();
			}
		}
		return null;
	}
	/**
	 * Object 转换成Double的工具类
	 */
	public static Double getDoubles(Object obj){
		// Uses the same numeric check as getLong; null or non-numeric input gives null.
		if(obj!=null && NumberUtils.isNumber(obj+"")){
			return Double.valueOf(obj+"");
		}
		return null;
	}
}
