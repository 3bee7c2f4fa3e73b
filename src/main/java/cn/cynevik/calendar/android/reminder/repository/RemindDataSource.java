/*
 * Declares the reminder store keyed by a sid string, with adds, updates, loads and deletes
 * returned as RxJava streams and the range query, unsticking, counting and default seeding as
 * direct calls.
 */
package cn.cynevik.calendar.android.reminder.repository;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Date;
import java.util.List;

import cn.cynevik.calendar.android.reminder.model.Reminder;

public interface RemindDataSource {

    Observable<Reminder> addRemind(Reminder reminder);

    Observable<Reminder> updateRemind(Long reminderId, Reminder reminder);

    Observable<List<Reminder>> loadReminds(String sid);

    Observable<Reminder> loadRemind(String sid, long reminderId);

    /**
     * In the implementation shown, both bounds are seconds, and a bound of zero or less is
     * ignored.
     */
    List<Reminder> queryRemindsInRange(String sid, long startTime, long endTime, Date date);

    void unstickRemind(String sid, Long reminderId);

    Completable deleteRemind(String sid, Long reminderId);

    /**
     * 获取置顶的纪念日，没有置顶时返回排序后的第一个
     */
    Observable<Reminder> loadStickyRemind(String sid);

    /**
     * 获取纪念日数量
     */
    int countReminds(String sid);


    /**
     * 初始化插入默认纪念日到db中
     */
    void initDefaultReminds(String sid);

}
