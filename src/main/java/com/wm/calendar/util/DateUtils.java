/*
 * Static calendar helpers built on java.util.Calendar in the default time zone. They give month
 * lengths with leap years, today's year, month and day, a month's first-weekday offset for Sunday-
 * or Monday-first grids, the Sunday that starts a week, a month's first day as a Date, and whole
 * days between two instants. Months are passed and returned as 1 to 12 and converted to Calendar's
 * 0-based months where needed.
 */
package com.wm.calendar.util;

import android.annotation.SuppressLint;

import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarTypes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 日历相关的工具方法类
 */
public final class DateUtils{

	private static HashMap<String, String> stringMap = new HashMap<>();
	private static boolean flag = false;

	/**
	 * 获取给定年月的天数，month在年月点击跳转或滚动时，可能会大于12小于1，这是合法的。如果是这样的话，要转换年。
	 * 见函数内的实现
	 * @param year 给定年份
	 * @param month 给定月份
	 * @return 该月的天数
	 */
	public static int getDaysInMonth(int year, int month){
		// 当有2019-13时，表示应该是2020-1
		if(month > 12){
			// Any month above 12 becomes January of the next year, so (2019, 13) gives 31.
			year += 1;
			month = 1;
		}else if(month < 1){ // 当有2019-0时，表示应该是2018-12
			year -= 1;
			month = 12;
		}
		// 每个月的天数
		int[] mDaysInMonth = new int[]{31, 28, 31, 30, 31, 30,
				31, 31, 30, 31, 30, 31};

		// 判断闰年的公式，2月28天或29天
		if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			// 2024 and 2000 get 29 days here; 1900 keeps 28.
			mDaysInMonth[1] = 29;
		}
		int daysInMonth = 0;
		try {
			daysInMonth = mDaysInMonth[month - 1];
		} catch (Exception e) {
			e.getStackTrace();
		}
		return daysInMonth;
	}

	/**
	 * 返回当前的日历对象中的年份
	 * @return 当前年份，4位
	 */
	public static int getCurrentYear(){
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 返回当前的日历对象中的月份
	 * 注意：返回的月份的范围是1-12
	 * @return 当前月份，1-12
	 */
	public static int getCurrentMonth(){
		// Calendar月份的表示范围是0-11
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * 返回当前的日子（号）
	 * @return 当前的号数，1-31
	 */
	public static int getCurrentDay(){
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}


	/**
	 * 获取给定的月份第一天的星期偏移量
	 * @param year 给定的年
	 * @param month 给定的月
	 * @param weekStart 一周的开始，是周日还是周一
	 * @return 一周从周一开始时：当某月的第一天是周一时，返回0，如果是周二时返回1，如果是周日时返回6；
	 * 一周从周日开始时：周日返回0，周一返回1，周六返回6
	 */
	public static int getWeekdayOffset(int year, int month, CalendarTypes.WeekStart weekStart){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getFirstDayOfMonth(year, month));
		int offset;
		if(weekStart == CalendarTypes.WeekStart.Sunday){
			offset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}else{
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; adding 5 and wrapping at 7 maps
			// Monday (2) to 0 and Sunday (1) to 6.
			offset = calendar.get(Calendar.DAY_OF_WEEK) + 5;
			if(offset >= 7){
				offset -= 7;
			}
		}
		return offset;
	}

	/**
	 * 返回给定的日期所在的一周的起始日期
	 * @param calendarDate 要获取开始日期的日历日期
	 * @return 起始的日历日期
	 */
	public static CalendarDate getWeekStart(CalendarDate calendarDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendarDate.year, calendarDate.month - 1, calendarDate.day);
		// Steps back DAY_OF_WEEK - 1 days to Sunday, so a Wednesday (4) moves back 3 days, rolling
		// month and year as needed.
		calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));
		return new CalendarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getFirstDayOfMonth(int year, int month) {
		// The month is zero-padded to two digits; if parsing fails, the current date and time are
		// returned.
		String dateString = year + "-" + (month > 9 ? month : ("0" + month)) + "-01";
		Date mDate = new Date();
		try {
			mDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
		} catch (ParseException e) {
			System.out.println(e.getMessage());
		}

		return mDate;
	}

	/** Whole local days from the day of start to the day of end (negative when end is earlier). */
	public static int daysBetween(long start, long end) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		// Each instant's local date becomes UTC midnight, so daylight-saving offsets cannot change
		// the count; 23:00 on the 1st to 01:00 on the 2nd gives 1.
		long startDay = Date.UTC(c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		c.setTimeInMillis(end);
		long endDay = Date.UTC(c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		return (int) ((endDay - startDay) / 86400000L);
	}
}
