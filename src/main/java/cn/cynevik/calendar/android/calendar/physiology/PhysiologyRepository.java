package cn.cynevik.calendar.android.calendar.physiology;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.TimeZone;

import cn.cynevik.calendar.android.dao.PhysiologyCalendarRecordDao;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.util.TimeUtils;

/**
 * The signed-in user's period calendar: one stored record per day (period start and end marks,
 * mood, weight), and each day's state worked out from them and the settings (days of a period,
 * days of a cycle). A period runs from a start mark to the next end mark before the following
 * start, or for the period's days. After the last start, periods are foreseen every cycle
 * (flagged). The ovulation day is 14 days before the next period's start; the fertile window is
 * the 5 days before and the 4 days after it.
 */
public class PhysiologyRepository {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final int PERIOD = 1;
    private static final int OVULATION = 2;
    private static final int FERTILE = 4;
    private static final int FORESEEN = 8;

    private final Context context;
    private final PhysiologyCalendarRecordDao dao;

    public PhysiologyRepository(Context context, PhysiologyCalendarRecordDao dao) {
        this.context = context;
        this.dao = dao;
    }

    /** The stored record of that day (month 1 to 12) with its state; null when none is stored. */
    public PhysiologyCalendarRecord queryRecord(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        long key = dayKey(calendar.getTimeInMillis());
        List<PhysiologyCalendarRecord> all = loadAll();
        PhysiologyCalendarRecord record = find(all, key);
        if (record != null) {
            applyState(record, computeStates(all, key, key).get(key));
        }
        return record;
    }

    /** Every day from start (inclusive) to end (exclusive) that has a stored record or a state. */
    public List<PhysiologyCalendarRecord> queryMonthRecords(long start, long end) {
        long fromKey = dayKey(start);
        long toKey = dayKey(end - 1);
        List<PhysiologyCalendarRecord> all = loadAll();
        Map<Long, Integer> states = computeStates(all, fromKey, toKey);
        Map<Long, PhysiologyCalendarRecord> stored = new HashMap<>();
        for (PhysiologyCalendarRecord record : all) {
            stored.put(dayKey(record.getDateTimestamp()), record);
        }
        List<PhysiologyCalendarRecord> result = new ArrayList<>();
        for (long key = fromKey; key <= toKey; key++) {
            PhysiologyCalendarRecord record = stored.get(key);
            Integer state = states.get(key);
            if (record == null && state == null) {
                continue;
            }
            if (record == null) {
                record = newRecord(key);
            }
            applyState(record, state);
            result.add(record);
        }
        return result;
    }

    /** Marks or unmarks that day as a period's first day; returns the day's record. */
    public PhysiologyCalendarRecord updateMenstrualStart(long timeMillis, boolean menstrualStart) {
        long key = dayKey(timeMillis);
        PhysiologyCalendarRecord record = findOrCreate(key);
        record.setMenstrualStart(menstrualStart);
        return save(record, key);
    }

    /** Marks or unmarks that day as a period's last day; returns the day's record. */
    public PhysiologyCalendarRecord updateMenstrualEnd(long timeMillis, boolean menstrualEnd) {
        long key = dayKey(timeMillis);
        PhysiologyCalendarRecord record = findOrCreate(key);
        record.setMenstrualEnd(menstrualEnd);
        return save(record, key);
    }

    /** Stores the day's moods (comma-joined emoji, "" for none); returns the day's record. */
    public PhysiologyCalendarRecord updateMoodRecord(long timeMillis, String moodRecord) {
        long key = dayKey(timeMillis);
        PhysiologyCalendarRecord record = findOrCreate(key);
        record.setMoodRecord(moodRecord);
        return save(record, key);
    }

    /** Stores the day's weight (0 for none); returns the day's record. */
    public PhysiologyCalendarRecord updateWeightRecord(long timeMillis, double weightRecord) {
        long key = dayKey(timeMillis);
        PhysiologyCalendarRecord record = findOrCreate(key);
        record.setWeightRecord(weightRecord);
        return save(record, key);
    }

    private PhysiologyCalendarRecord save(PhysiologyCalendarRecord record, long key) {
        dao.insertOrReplace(record);
        applyState(record, computeStates(loadAll(), key, key).get(key));
        return record;
    }

    private PhysiologyCalendarRecord findOrCreate(long key) {
        PhysiologyCalendarRecord record = find(loadAll(), key);
        return record != null ? record : newRecord(key);
    }

    private PhysiologyCalendarRecord newRecord(long key) {
        PhysiologyCalendarRecord record = new PhysiologyCalendarRecord();
        record.setUserId(TimeUtils.getUserId());
        record.setDateTimestamp(dayStart(key));
        return record;
    }

    private static PhysiologyCalendarRecord find(List<PhysiologyCalendarRecord> all, long key) {
        for (PhysiologyCalendarRecord record : all) {
            if (dayKey(record.getDateTimestamp()) == key) {
                return record;
            }
        }
        return null;
    }

    private List<PhysiologyCalendarRecord> loadAll() {
        return dao.queryBuilder()
                .where(PhysiologyCalendarRecordDao.Properties.UserId.eq((long) TimeUtils.getUserId()))
                .orderAsc(PhysiologyCalendarRecordDao.Properties.DateTimestamp)
                .list();
    }

    private static void applyState(PhysiologyCalendarRecord record, Integer state) {
        int bits = state == null ? 0 : state;
        record.setPeriod((bits & PERIOD) != 0);
        record.setOvulation((bits & OVULATION) != 0);
        record.setFertile((bits & FERTILE) != 0);
        record.setFlagged((bits & FORESEEN) != 0);
    }

    /** The state bits of the days fromKey..toKey that have one. */
    private Map<Long, Integer> computeStates(List<PhysiologyCalendarRecord> all, long fromKey, long toKey) {
        AppSettings settings = new AppSettings(context);
        int periodDays = Math.max(1, settings.getMenstruationDays());
        int cycleDays = Math.max(periodDays + 1, settings.getCycleDays());
        TreeSet<Long> starts = new TreeSet<>();
        TreeSet<Long> ends = new TreeSet<>();
        for (PhysiologyCalendarRecord record : all) {
            if (record.isMenstrualStart()) starts.add(dayKey(record.getDateTimestamp()));
            if (record.isMenstrualEnd()) ends.add(dayKey(record.getDateTimestamp()));
        }
        Map<Long, Integer> states = new HashMap<>();
        if (starts.isEmpty()) {
            return states;
        }
        List<Long> cycleStarts = new ArrayList<>(starts);
        int recorded = cycleStarts.size();
        // Foreseen periods follow the last recorded start, far enough to cover the range's
        // ovulation and fertile days too.
        for (long next = starts.last() + cycleDays; next <= toKey + cycleDays; next += cycleDays) {
            cycleStarts.add(next);
        }
        for (int i = 0; i < cycleStarts.size(); i++) {
            long start = cycleStarts.get(i);
            long next = i + 1 < cycleStarts.size() ? cycleStarts.get(i + 1) : start + cycleDays;
            if (next + 4 < fromKey || start > toKey) {
                continue;
            }
            boolean foreseen = i >= recorded;
            long periodEnd = start + periodDays - 1;
            if (!foreseen) {
                Long end = ends.ceiling(start);
                if (end != null && end < next) {
                    periodEnd = end;
                }
            }
            periodEnd = Math.min(periodEnd, next - 1);
            for (long day = start; day <= periodEnd; day++) {
                put(states, day, foreseen ? PERIOD | FORESEEN : PERIOD, fromKey, toKey);
            }
            long ovulationDay = next - 14;
            if (ovulationDay > periodEnd) {
                put(states, ovulationDay, OVULATION, fromKey, toKey);
                for (long day = ovulationDay - 5; day <= ovulationDay + 4; day++) {
                    if (day != ovulationDay && day > periodEnd && day < next) {
                        put(states, day, FERTILE, fromKey, toKey);
                    }
                }
            }
        }
        return states;
    }

    private static void put(Map<Long, Integer> states, long day, int bits, long fromKey, long toKey) {
        if (day < fromKey || day > toKey) return;
        Integer old = states.get(day);
        states.put(day, old == null ? bits : old | bits);
    }

    /** The local calendar day of a time, counted in days since 1970-01-01. */
    static long dayKey(long millis) {
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(millis);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
        return Math.floorDiv(utc.getTimeInMillis(), DAY_MILLIS);
    }

    /** The start (local time) of a day given by dayKey. */
    static long dayStart(long key) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(key * DAY_MILLIS);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DATE));
        return local.getTimeInMillis();
    }
}
