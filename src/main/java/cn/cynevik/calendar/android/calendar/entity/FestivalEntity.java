package cn.cynevik.calendar.android.calendar.entity;

/**
 * One festival of a year as the festival API sends it (FestivalEvents.DataBean.toEntity()):
 * holiday and workday are comma-joined day lists, createTime is in seconds.
 */
public class FestivalEntity {

    private Long id;
    private int year;
    private long festivalDay;
    private String festivalName;
    private String holiday;
    private String workday;
    private long createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getFestivalDay() {
        return festivalDay;
    }

    public void setFestivalDay(long festivalDay) {
        this.festivalDay = festivalDay;
    }

    public String getFestivalName() {
        return festivalName;
    }

    public void setFestivalName(String festivalName) {
        this.festivalName = festivalName;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getWorkday() {
        return workday;
    }

    public void setWorkday(String workday) {
        this.workday = workday;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    // Read by CalendarDataPresenter: the day lists split at commas (null when empty), the
    // festival's own day (seconds) and its name.
    public java.util.List<String> getHolidays() {
        return splitDays(holiday);
    }

    public java.util.List<String> getWorkdays() {
        return splitDays(workday);
    }

    public long getDate() {
        return festivalDay;
    }

    public String getName() {
        return festivalName;
    }

    private static java.util.List<String> splitDays(String days) {
        return days == null || days.isEmpty() ? null : java.util.Arrays.asList(days.split(","));
    }
}
