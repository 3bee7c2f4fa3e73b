package cn.cynevik.calendar.android.account.stats;

/**
 * The account statistics of the More screen: install days and the counts of schedules, reminders,
 * subscribed events and plans. Every field starts at zero.
 */
public class PagingState {
    private int installDays;
    private int scheduleCount;
    private int subscriptionCount;
    private int planCount;
    private int remindCount;

    public int getInstallDays() {
        return installDays;
    }

    public void setInstallDays(int installDays) {
        this.installDays = installDays;
    }

    public int getScheduleCount() {
        return scheduleCount;
    }

    public void setScheduleCount(int scheduleCount) {
        this.scheduleCount = scheduleCount;
    }

    public int getSubscriptionCount() {
        return subscriptionCount;
    }

    public void setSubscriptionCount(int subscriptionCount) {
        this.subscriptionCount = subscriptionCount;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

    public int getPlanCount() {
        return planCount;
    }

    public void setPlanCount(int planCount) {
        this.planCount = planCount;
    }
}
