package cn.cynevik.calendar.android.schedule.callback;

import cn.cynevik.calendar.android.schedule.model.Schedule;

import io.reactivex.d.f;
import io.reactivex.i_2;

import java.util.List;

/**
 * Wraps ScheduleRepository. The list queries take start and end in seconds and expand repeating
 * schedules over that same range.
 */
public class ScheduleRepository2 {

    private ScheduleRepository localDataSource;

    public ScheduleRepository2() {
        localDataSource = new ScheduleRepository();
    }

    public i_2<List<Schedule>> getScheduleList(String wid, final long start, final long end) {
        return localDataSource.querySchedules(wid, start, end).b(new f<List<Schedule>, List<Schedule>>() {
            @Override
            public List<Schedule> a(List<Schedule> schedules) {
                // expandRepeats works in milliseconds, so the range is scaled by 1000:
                // 1,700,000,000 s becomes 1,700,000,000,000 ms. Both all-day flags are passed as
                // true here.
                return localDataSource.expandRepeats(schedules, start * 1000, end * 1000, true, true);
            }
        });
    }

    public i_2<Schedule> insertSchedule(Schedule model) {
        return localDataSource.insertSchedule(model);
    }

    public i_2<Schedule> modifySchedule(Schedule model) {
        return localDataSource.updateSchedule(model);
    }

    public io.reactivex.b_2 removeSchedule(Schedule model) {
        return localDataSource.deleteSchedule(model);
    }

    /**
     * Returns the list directly on the caller's thread. The two flags are passed to both the query
     * and the expansion.
     */
    public List<Schedule> getScheduleListSync(String wid, long start, long end, boolean isAllDay, boolean fetchAllDay) {
        List<Schedule> list = localDataSource.querySchedulesInRange(wid, start, end, isAllDay, fetchAllDay);
        // 需要转成毫秒
        list = localDataSource.expandRepeats(list, start * 1000, end * 1000, isAllDay, fetchAllDay);
        return list;
    }

    public i_2<List<Schedule>> searchScheduleList(String wid, String filter) {
        return localDataSource.searchSchedules(wid, filter);
    }

}
