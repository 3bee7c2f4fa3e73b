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

    // ---- Used by the period calendar screen: names it reads, and the day's worked-out state ----
    // (set by PhysiologyRepository when it hands the record out; not stored in the table)

    private boolean period;
    private boolean ovulation;
    private boolean fertile;
    private boolean flagged;

    /** The day (its start, local time) the record belongs to. */
    public long getTimeMillis() {
        return dateTimestamp;
    }

    /** Moods as comma-joined emoji; null or empty when none. */
    public String getMood() {
        return moodRecord;
    }

    /** Weight in kilograms; 0 when none. */
    public double getWeight() {
        return weightRecord;
    }

    /** A day of a period (recorded, or foreseen when isFlagged). */
    public boolean isPeriod() {
        return period;
    }

    public void setPeriod(boolean period) {
        this.period = period;
    }

    /** The ovulation day: stored as such, or worked out from the cycle. */
    public boolean isOvulation() {
        return ovulate || ovulation;
    }

    public void setOvulation(boolean ovulation) {
        this.ovulation = ovulation;
    }

    /** A day of the fertile window around the ovulation day. */
    public boolean isFertile() {
        return fertile;
    }

    public void setFertile(boolean fertile) {
        this.fertile = fertile;
    }

    /** The period day is foreseen from the cycle length, not recorded yet. */
    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
