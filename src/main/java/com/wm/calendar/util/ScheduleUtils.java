/*
 * Static helpers that prepare schedule items for laying out a week row. Items gathered from a
 * row's days are split by whether start and end fall on the same date: the multi-day ones are
 * deduplicated and sorted by timestamp, and the single-day ones are grouped by start level and
 * start time and counted per level. The spread and minimum of start hours are computed from the
 * same lists. Items are matched with equals throughout, so duplicate handling depends on DayCell's
 * equals.
 */
package com.wm.calendar.util;

import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.DayCell;
import com.wm.calendar.model.WeekRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ScheduleUtils {

    // 收集表格中每一天的日程，第二个参数为true时添加所有日程，否则只添加类型为1的日程
    public static List<DayCell> collectSchedules(WeekRow weekRow, boolean addAllSchedules) {
        // Each day's item list must be non-null. An item listed on several days is added once per
        // day, so the result can hold duplicates.
        CalendarInfo[] days = weekRow.days;
        List<DayCell> schedules = new ArrayList<>();
        for (CalendarInfo day : days) {
            List<DayCell> daySchedules = day.getItems();
            for (DayCell daySchedule : daySchedules) {
                if (addAllSchedules) {
                    // 添加所有日程
                    schedules.add(daySchedule);
                } else {
                    if (daySchedule.getKind() == 1) {
                        schedules.add(daySchedule);
                    }
                }
            }
        }
        return schedules;
    }

    // 找出所有跨天日程（起止日期不在同一天），去重后排序
    public static List<DayCell> getMultiDaySchedules(List<DayCell> schedules) {
        List<DayCell> multiDaySchedules = new ArrayList<>();
        for (DayCell schedule : schedules) {
            // 起止日历信息
            CalendarInfo start = schedule.getStart();
            CalendarInfo end = schedule.getEnd();
            if (start != null
                    && end != null
                    && !start.isSameDateAs(end) // 起止日期不在同一天，该日程跨天
                    && !multiDaySchedules.contains(schedule)) {
                multiDaySchedules.add(schedule);
            }
        }
        // Ascending by getTimestamp().
        Collections.sort(multiDaySchedules, new Comparator<DayCell>() {
            @Override
            public int compare(DayCell first, DayCell second) {
                return (int) (first.getTimestamp() - second.getTimestamp());
            }
        });
        return multiDaySchedules;
    }

    // 找出所有单日日程，即不属于跨天日程的日程
    public static List<DayCell> getSingleDaySchedules(List<DayCell> schedules) {
        List<DayCell> multiDaySchedules = getMultiDaySchedules(schedules);
        List<DayCell> singleDaySchedules = new ArrayList<>();
        for (DayCell schedule : schedules) {
            // Membership is tested by equals against the multi-day list, and repeated single-day
            // items from the input are all kept.
            if (!multiDaySchedules.contains(schedule)) {
                singleDaySchedules.add(schedule);
            }
        }
        return singleDaySchedules;
    }

    /**
     * 以week和时间为键值，分组排序日程
     * @param schedules 日程列表
     * @return 分组表
     */
    public static ArrayMap<Pair<Integer, Float>, List<DayCell>> sortSingleDaysSchedule(List<DayCell> schedules) {
        // 以时间和Level为键将日程分组
        ArrayMap<Pair<Integer, Float>, List<DayCell>> schedulesMap = new ArrayMap<>();
        for (DayCell schedule : schedules) {
            float time = schedule.getStartHourMinute();
            // getStart() must be non-null here, and its level becomes the first key part.
            int weekIndex = schedule.getStart().getLevel();
            Log.d("sortSingleDaysSchedule", "weekIndex = " + weekIndex);
            Log.d("sortSingleDaysSchedule", "time = " + time);
            // The key is (start level, start time). Pair equality compares both parts, so float
            // times must match exactly to share a group.
            Pair<Integer, Float> index = new Pair<>(weekIndex, time);
            if (schedulesMap.keySet().contains(index)) {
                // The key already exists, so the item joins that group's list.
                Objects.requireNonNull(schedulesMap.get(index)).add(schedule);
            } else {
                List<DayCell> temp = new ArrayList<>();
                temp.add(schedule);
                schedulesMap.put(index, temp);
            }
        }

        // 排序
        for (List<DayCell> days : schedulesMap.values()) {
            // Each group is sorted by DayCell's natural ordering, which DayCell must provide.
            Collections.sort(days);
        }
        return schedulesMap;
    }

    // 周一到周日每天各有几组事件
    public static int[] countPerWeekday(ArrayMap<Pair<Integer, Float>, List<DayCell>> sortedSchedules) {
        // Each distinct key counts once, so several items sharing a level and start time add only
        // one.
        Set<Pair<Integer, Float>> weekDays = sortedSchedules.keySet();
        int[] ints = new int[7];
        for(Pair<Integer, Float> weekday : weekDays) {
            // Counts distinct start time groups per level, which must be 0..6 or the array index
            // throws. Keys (0, 9.0), (0, 14.5), (3, 9.0) give [2, 0, 0, 1, 0, 0, 0].
            ints[weekday.first]++;
        }
        for(int i=0;i<ints.length;i++) {
            Log.d("getColSize", i +":" +ints[i]);
        }
        return ints;
    }

    /**
     * 找到日程中最小的时间值，再找到最大的时间值，获取时间差（跨天日程不参与比较）
     * @param singleSchedules 日程列表
     * @return 时间差
     */
    public static int getTimeSpan(List<DayCell> singleSchedules) {
        // Multi-day items are skipped. Single-day start times [9.5, 14.75, 11.0] truncate to 9, 14
        // and 11, giving a span of 14 - 9 = 5.
        List<DayCell> multiDaySchedules = getMultiDaySchedules(singleSchedules);
        // The list must be non-empty. Element 0 seeds min and max without the multi-day filter.
        // Start times are truncated to int, so 9.75 counts as 9.
        int minTime = (int) singleSchedules.get(0).getStartHourMinute(), maxTime = minTime;
        for (int i = 1; i < singleSchedules.size(); i++) {
            DayCell singleSchedule = singleSchedules.get(i);
            if (!multiDaySchedules.contains(singleSchedule)) { // 过滤掉多日日程
                int time = (int) singleSchedule.getStartHourMinute();// 时间计算
                Log.d("ScheduleDis", "time = " + time);
                // 对比时间
                if (minTime > time) {
                    minTime = time;
                }
                if (maxTime < time) {
                    maxTime = time;
                }
            }
        }
        // Equal bounds, including a one-item list, give 0.
        if (minTime == maxTime) {
            return 0;
        }
        Log.d("ScheduleDis", "minTime = " + minTime);
        Log.d("ScheduleDis", "maxTime = " + maxTime);

        return maxTime - minTime;

    }

    // 获取日程中最小的时间值（第一个日程的时间先取整）
    public static float getMinStartHourMinute(List<DayCell> schedules) {
        // Only the first time is truncated. For [9.5, 9.2] the result is 9.0, because 9.2 > 9.
        float minTime = (int) schedules.get(0).getStartHourMinute();
        // Later times are compared without truncation.
        for (int i = 1; i < schedules.size(); i++) {
            float time = schedules.get(i).getStartHourMinute();
            if (minTime > time) {
                minTime = time;
            }
        }
        return minTime;
    }

}
