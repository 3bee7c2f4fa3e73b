package cn.cynevik.calendar.android.schedule.model;

/**
 * A schedule category (calendar) of one user, stored in SCHEDULE_CATEGORY_ENTITY. serverId is the
 * category's id on the server (0 while it exists only here); color is the category colour as text
 * ("#AARRGGBB", read through ScheduleCategoryColors); black marks a category the user hid from the
 * calendar; sort orders the list ascending; deleted is 1 once the category was deleted.
 */
public class ScheduleCategory {

    private Long id;
    private long serverId;
    private long userId;
    private String name;
    private String color;
    private boolean black;
    private int sort;
    private long time;
    private int deleted;

    public ScheduleCategory() {
    }

    public ScheduleCategory(Long id) {
        this.id = id;
    }

    /** A copy of other, to edit without touching the listed instance. */
    public ScheduleCategory(ScheduleCategory other) {
        this.id = other.id;
        this.serverId = other.serverId;
        this.userId = other.userId;
        this.name = other.name;
        this.color = other.color;
        this.black = other.black;
        this.sort = other.sort;
        this.time = other.time;
        this.deleted = other.deleted;
    }

    public ScheduleCategory copy() {
        return new ScheduleCategory(this);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
