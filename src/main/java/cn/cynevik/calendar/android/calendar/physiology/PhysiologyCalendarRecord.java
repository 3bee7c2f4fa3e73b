package cn.cynevik.calendar.android.calendar.physiology;

/**
 * What a user recorded for one day of the period calendar (table PHYSIOLOGY_CALENDAR_RECORD).
 */
public class PhysiologyCalendarRecord {

    private Long id;
    private long userId;
    private long dateTimestamp;
    private boolean menstrualStart;
    private boolean menstrualEnd;
    private boolean ovulate;
    private String moodRecord;
    private double weightRecord;


    public PhysiologyCalendarRecord() {
    }

    public PhysiologyCalendarRecord(Long id, long userId, long dateTimestamp, boolean menstrualStart, boolean menstrualEnd, boolean ovulate, String moodRecord, double weightRecord) {
        this.id = id;
        this.userId = userId;
        this.dateTimestamp = dateTimestamp;
        this.menstrualStart = menstrualStart;
        this.menstrualEnd = menstrualEnd;
        this.ovulate = ovulate;
        this.moodRecord = moodRecord;
        this.weightRecord = weightRecord;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getDateTimestamp() {
        return dateTimestamp;
    }

    public void setDateTimestamp(long dateTimestamp) {
        this.dateTimestamp = dateTimestamp;
    }

    public boolean isMenstrualStart() {
        return menstrualStart;
    }

    public void setMenstrualStart(boolean menstrualStart) {
        this.menstrualStart = menstrualStart;
    }

    public boolean isMenstrualEnd() {
        return menstrualEnd;
    }

    public void setMenstrualEnd(boolean menstrualEnd) {
        this.menstrualEnd = menstrualEnd;
    }

    public boolean isOvulate() {
        return ovulate;
    }

    public void setOvulate(boolean ovulate) {
        this.ovulate = ovulate;
    }

    public String getMoodRecord() {
        return moodRecord;
    }

    public void setMoodRecord(String moodRecord) {
        this.moodRecord = moodRecord;
    }

    public double getWeightRecord() {
        return weightRecord;
    }

    public void setWeightRecord(double weightRecord) {
        this.weightRecord = weightRecord;
    }
}
