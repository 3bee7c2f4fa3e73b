/*
 * Stores festival data in two greenDAO tables reached through the application's DAO session. The
 * festival table is filled by callers one whole year at a time and is read back by year range. The
 * local table is filled by cacheLocalFestivals, which works out festivals day by day with
 * FestivalLookup for each year not yet stored. It is read through Observables that run their query
 * only when subscribed.
 */
package cn.cynevik.calendar.android.calendar.contract;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.calendar.entity.FestivalEntity;
import cn.cynevik.calendar.android.calendar.model2.ReminderRecord;
import cn.cynevik.calendar.android.dao.FestivalEntityDao;
import cn.cynevik.calendar.android.dao.LocalFestivalEntityDao;
import cn.cynevik.calendar.android.dao.rx2.RxDao;
import cn.cynevik.calendar.android.util.CalendarUtils;

import com.wm.calendar.model.FestivalItem;
import com.wm.calendar.util.FestivalLookup;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class FestivalRepository {

    private FestivalEntityDao festivalDao;
    private RxDao<FestivalEntity, Long> festivalRxDao;
    private LocalFestivalEntityDao localFestivalDao;

    public FestivalRepository() {
        festivalDao = WMApplication.getInstance().getDaoSession().getFestivalEntityDao();
        festivalRxDao = new RxDao<>(festivalDao);
        localFestivalDao = WMApplication.getInstance().getDaoSession().getLocalFestivalEntityDao();
    }

    public void replaceFestivals(int year, List<FestivalEntity> festivals) {
        // The year's old rows are deleted before the new list is inserted, so calling this twice
        // for the same year leaves only the second list.
        festivalDao.queryBuilder().where(FestivalEntityDao.Properties.Year.eq(year)).buildDelete().executeDeleteWithoutDetachingEntities();
        festivalDao.insertInTx(festivals);
    }

    public boolean hasFestivals(int year) {
        return 0 < festivalDao.queryBuilder().where(FestivalEntityDao.Properties.Year.eq(year)).buildCount().count();
    }

    public List<FestivalEntity> loadFestivals(int startYear, int endYear) {
        // Both bounds are inclusive: a range of 2023 to 2024 returns rows from both years.
        return festivalDao.queryBuilder().where(FestivalEntityDao.Properties.Year.ge(startYear), FestivalEntityDao.Properties.Year.le(endYear)).build().list();
    }

    public boolean cacheLocalFestivals(int startYear, int endYear) {
        Calendar calendar = CalendarUtils.getCalendar();
        // clear() resets every field, so the walk starts at midnight on January 1st and each
        // stored timestamp is a midnight.
        calendar.clear();
        calendar.set(startYear, Calendar.JANUARY, 1);
        ArrayList<ReminderRecord> records = new ArrayList<>();
        FestivalLookup lookupFestival = new FestivalLookup();
        int startCalculatingYear = calendar.get(Calendar.YEAR);
        boolean cachedNewRecord = false;
        int lastCheckedYear = 0;
        // Iterate daily
        while (startCalculatingYear <= endYear) {
            // The cache check runs only on the first day reached in each year, that is, when the
            // year differs from the last one checked.
            if (lastCheckedYear != startCalculatingYear) {
                long recordExists = localFestivalDao.queryBuilder()
                        .where(LocalFestivalEntityDao.Properties.Year.eq(startCalculatingYear))
                        .count();
                if (recordExists > 0) {
                    // Year already cached, move on to January 1st of the next year
                    lastCheckedYear = startCalculatingYear;
                    calendar.add(Calendar.YEAR, 1);
                    startCalculatingYear = calendar.get(Calendar.YEAR);
                    continue;
                }
                lastCheckedYear = startCalculatingYear;
            }
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;

            ArrayList<FestivalItem> localFestivals = lookupFestival.getFestivals(startCalculatingYear, month, day);
            if (!localFestivals.isEmpty()) {
                for (FestivalItem f : localFestivals) {
                    // Timestamps are stored in seconds: the calendar's milliseconds divided by
                    // 1000.
                    records.add(ReminderRecord.fromRemote(f, calendar.getTimeInMillis() / 1000));
                }
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            startCalculatingYear = calendar.get(Calendar.YEAR);
            // Store the collected records once a year is complete
            if (startYear < startCalculatingYear && !records.isEmpty()) {
                localFestivalDao.insertInTx(records);
                records.clear();
                startYear = startCalculatingYear;
                cachedNewRecord = true;
            }

        }
        return cachedNewRecord;
    }

    public Observable<List<ReminderRecord>> queryLocalFestivals(long startDay, long endDay) {
        return Observable.fromCallable(new Callable<List<ReminderRecord>>() {
            @Override
            public List<ReminderRecord> call() {
                // Matches records whose FDay lies within both bounds, inclusive, and whose Mark is
                // at least 8.
                return localFestivalDao.queryBuilder()
                        .where(LocalFestivalEntityDao.Properties.FDay.ge(startDay), LocalFestivalEntityDao.Properties.FDay.le(endDay),
                                LocalFestivalEntityDao.Properties.Mark.ge(8)).list();
            }
        });
    }

    public Observable<List<ReminderRecord>> searchLocalFestivals(String keyword) {
        return Observable.fromCallable(new Callable<List<ReminderRecord>>() {
            @Override
            public List<ReminderRecord> call() {
                return localFestivalDao.queryBuilder()
                        .where(LocalFestivalEntityDao.Properties.FName.like("%" + keyword + "%"))
                        .list();
            }
        });
    }

}
