/*
 * Tags a grid date as in the shown month, the one before, or the one after.
 */
package com.wm.calendar.util;

/**
 * 该枚举指示日历中的某一个日期是属于当前月，还是属于上个月，还是属于下个月。
 * 只有这三种可能。
 */
public enum MonthPosition{
	CURRENT_MONTH,PAST_MONTH,NEXT_MONTH
}
