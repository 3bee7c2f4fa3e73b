/*
 * Wraps ScheduleRepository for the presenter. Schedules read over a range are passed through
 * expandRepeats with the range in milliseconds, while the callers pass seconds. Inserts, updates,
 * deletes and searches are handed straight through.
 */
package cn.cynevik.calendar.android.schedule.callback;

import cn.cynevik.calendar.android.schedule.model.Schedule;

import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.List;

public class ScheduleRepository2 {

    private ScheduleRepository localDataSource;

    public ScheduleRepository2() {
        localDataSource = new ScheduleRepository();
    }

    public Observable<List<Schedule>> getScheduleList(String sid, final long start, final long end) {
        // The query takes seconds. Only its mapped result is expanded.
        return localDataSource.querySchedules(sid, start, end).map(new Function<List<Schedule>, List<Schedule>>() {
            @Override
            public List<Schedule> apply(List<Schedule> schedules) {
                // expandRepeats works in milliseconds, so the range is scaled by 1000:
                // 1,700,000,000 s becomes 1,700,000,000,000 ms. Both flags (splitDays,
                // expandRepeating) are passed as true here.
                return localDataSource.expandRepeats(schedules, start * 1000, end * 1000, true, true);
            }
        });
    }

    public Observable<Schedule> insertSchedule(Schedule model) {
        return localDataSource.insertSchedule(model);
    }

    public Observable<Schedule> modifySchedule(Schedule model) {
        return localDataSource.updateSchedule(model);
    }

    public Completable removeSchedule(Schedule model) {
        return localDataSource.deleteSchedule(model);
    }

    /**
     * Blocking version of getScheduleList, for callers already off the main thread, such as
     * loadEvents. The flags are passed on unchanged to both the query and the expansion.
     */
    public List<Schedule> getScheduleListSync(String sid, long start, long end, boolean splitDays, boolean expandRepeating) {
        List<Schedule> list = localDataSource.querySchedulesInRange(sid, start, end, splitDays, expandRepeating);
        // 需要转成毫秒
        list = localDataSource.expandRepeats(list, start * 1000, end * 1000, splitDays, expandRepeating);
        return list;
    }

    public Observable<List<Schedule>> searchScheduleList(String sid, String filter) {
        return localDataSource.searchSchedules(sid, filter);
    }

}
