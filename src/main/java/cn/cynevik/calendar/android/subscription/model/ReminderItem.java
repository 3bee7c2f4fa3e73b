/*
 * Holds one reminder option: an optional id, a name, a remark and an offset stored in whole
 * seconds, with getTimeMillis giving the same span in milliseconds.
 */
package cn.cynevik.calendar.android.subscription.model;

public class ReminderItem {
    private Long id;
    private String name;
    private String remark;
    private long seconds;

    public ReminderItem(Long id, String name, String remark, long seconds) {
        this.id = id;
        this.name = name;
        this.remark = remark;
        this.seconds = seconds;
    }

    public ReminderItem() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    /**
     * Multiplies in long arithmetic, so 300 seconds becomes 300000 milliseconds.
     */
    public long getTimeMillis() {
        return seconds * 1000;
    }
}
