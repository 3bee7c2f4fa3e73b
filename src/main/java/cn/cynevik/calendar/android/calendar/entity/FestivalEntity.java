package cn.cynevik.calendar.android.calendar.entity;

/**
 * One festival of a year as the festival API returns it (api.gson.FestivalEvents.DataBean.toEntity):
 * its day, name, and the holiday and make-up work days joined with commas.
 */
public class FestivalEntity {
    private long createTime;
    private int year;
    private long festivalDay;
    private String festivalName;
    private String holiday;
    private String workday;

    /** Seconds. */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setFestivalDay(long festivalDay) {
        this.festivalDay = festivalDay;
    }

    public void setFestivalName(String festivalName) {
        this.festivalName = festivalName;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public void setWorkday(String workday) {
        this.workday = workday;
    }
}
