/*
 * Holds one reminder's stored fields plus two values set after loading, daysLeft and
 * displayTimeMs, and turns them into display text through the application context from
 * WMApplication. The stored time is kept in seconds and converted to milliseconds for Date and
 * Calendar work. While displayTimeMs holds a real value it replaces the stored time for display,
 * expiry and the countdown. daysLeft picks the today, future or past wording, and pastMode decides
 * how past days are worded and counted. All-day reminders get a lunar date label, others a
 * formatted solar date.
 */
package cn.cynevik.calendar.android.reminder.model;

import android.content.Context;
import android.text.TextUtils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.reminder.lunar.LunarUtils;

import com.bigkoo.pickerview.utils.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Reminder {

    private Long reminderId;
    private String title;
    private String note;
    /**
     * Seconds since the epoch; getTimeMs, getDate and setDate convert to and from milliseconds.
     */
    private long timeSec;
    private String dayLabel;
    private boolean allDay;
    private int repeatType;
    private String repeatRule;
    private boolean enabled;
    private long createdTime;
    private long updatedTime;
    /**
     * -1 means not set, so getDisplayTimeMs falls back to getTimeMs; setting it back to -1
     * restores the stored time.
     */
    private long displayTimeMs = -1;
    private int status; // 状态
    /**
     * getIncludePastValue maps 0 to 1 and every other value to 0, and this field also switches the
     * past suffix and the getDisplayDays count.
     */
    private int pastMode = 0; // 是否包含已过时间 default 0
    /**
     * Neither constructor sets it, so it reads 0, the today case, until setDaysLeft is called;
     * negative values mean the day has passed.
     */
    private int daysLeft; // 距离天数

    public Reminder() {
    }

    /**
     * Leaves daysLeft at 0 and displayTimeMs at -1, so those are set separately after loading.
     */
    public Reminder(Long reminderId, String title, String dayLabel, String note, long timeSec, boolean allDay, int repeatType, String repeatRule, boolean enabled, long createdTime, long updatedTime, int status, int pastMode) {
        this.reminderId = reminderId;
        this.title = title;
        this.dayLabel = dayLabel;
        this.note = note;
        this.timeSec = timeSec;
        this.allDay = allDay;
        this.repeatType = repeatType;
        this.repeatRule = repeatRule;
        this.enabled = enabled;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
        this.status = status;
        this.pastMode = pastMode;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public String getContentSuffix() {
        Context context = WMApplication.getInstance();
        // Only the sign of daysLeft matters here; each branch formats dayLabel into a string
        // resource.
        if (getDaysLeft() == 0) {
            return context.getString(R.string.reminder_content_suffix_today, getDayLabel());
        } else if (getDaysLeft() > 0) {
            return context.getString(R.string.reminder_content_suffix_future, getDayLabel());
        } else {
            return getPastContentSuffix();
        }
    }

    public String getPastContentSuffix() {
        Context context = WMApplication.getInstance();
        if (pastMode == 0) {
            return context.getString(R.string.reminder_content_suffix_past_include, getDayLabel());
        } else {
            return context.getString(R.string.reminder_content_suffix_past_exclude, getDayLabel());
        }
    }

    public int getIncludePastValue() {
        return pastMode == 0 ? 1 : 0;
    }

    public boolean hasRepeatRule() {
        // Null, empty and "0" all count as no rule; anything else, even "0,1", counts as a rule.
        return !TextUtils.isEmpty(repeatRule) && !"0".equals(repeatRule);
    }

    public boolean isRepeating() {
        // Only repeatType 0 is a one-off reminder; RepeatType.getNextRepeatTimeMs moves the other
        // values forward.
        return repeatType != 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getReminderId() {
        return reminderId;
    }

    public void setReminderId(Long reminderId) {
        this.reminderId = reminderId;
    }

    public String getDayLabel() {
        return dayLabel;
    }

    public void setDayLabel(String dayLabel) {
        this.dayLabel = dayLabel;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getTimeSec() {
        return timeSec;
    }

    public void setTimeSec(long timeSec) {
        this.timeSec = timeSec;
    }

    public long getTimeMs() {
        // Whole seconds to milliseconds, e.g. 90 s gives 90000 ms.
        return timeSec * 1000L;
    }

    public Date getDate() {
        return new Date(timeSec * 1000L);
    }

    public void setDate(Date date) {
        // Integer division drops the milliseconds: a Date at 1500 ms stores 1 s, and getTimeMs
        // then returns 1000.
        this.timeSec = date.getTime() / 1000;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatRule() {
        return repeatRule;
    }

    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getDisplayTimeMs() {
        // Only the -1 sentinel falls back to the stored time; any other value, including 0, is
        // used as given.
        return displayTimeMs == -1 ? getTimeMs() : displayTimeMs;
    }

    public Date getDisplayDate() {
        return new Date(getDisplayTimeMs());
    }

    public void setDisplayTimeMs(long displayTimeMs) {
        this.displayTimeMs = displayTimeMs;
    }

    public String formatDateLabel(boolean showSourceDate) {
        Context context = WMApplication.getInstance();
        // All-day reminders show a lunar date and others a solar date; in both branches
        // showSourceDate picks the stored time with the source-date label, otherwise the display
        // time with the main title.
        if (isAllDay()) {
            // 显示农历日期
            Calendar calendar = Calendar.getInstance();
            if (showSourceDate) {
                calendar.setTimeInMillis(getTimeMs());
            } else {
                calendar.setTimeInMillis(getDisplayTimeMs());
            }
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added before the solar-to-lunar conversion.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int[] lunarDate = LunarCalendar.solarToLunar(year, month, day);
            // The result array's second element has 1 subtracted before it goes to
            // LunarUtils.getFullLunarText, and its fourth element being 1 becomes the final
            // boolean argument.
            return (showSourceDate ? context.getString(R.string.reminder_source_date_label) : context.getString(R.string.reminder_main_title)) + "："
                + LunarUtils.getFullLunarText(context, lunarDate[0], lunarDate[1] - 1, lunarDate[2], lunarDate[3] == 1);
        } else {
            // 显示真实日期
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.reminder_add_date_format), Locale.getDefault());
            // The pattern comes from a string resource with the default locale, and a new
            // SimpleDateFormat is built on each call.
            return (showSourceDate ? context.getString(R.string.reminder_source_date_label) : context.getString(R.string.reminder_main_title)) + "："
                + sdf.format(showSourceDate ? getDate() : getDisplayDate());
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCompleted() {
        return status == 1;
    }

    public int getPastMode() {
        return pastMode;
    }

    public void setPastMode(int pastMode) {
        this.pastMode = pastMode;
    }

    public int getDisplayDays() {
        if (pastMode == 0) {
            // With pastMode 0 every non-positive count drops by one: daysLeft 0 gives -1 and -3
            // gives -4; positive counts, and any other pastMode, return daysLeft unchanged.
            return daysLeft <= 0 ? daysLeft - 1 : daysLeft;
        } else {
            return daysLeft;
        }
    }

    // ---- Used by the home reminder screens (HomeReminderFragment and its list adapters) ----

    /** Background image of the reminder (a guide template's large background); not stored. */
    private transient String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Falls on the day of the load (daysLeft 0, the today wording of getContentSuffix). */
    public boolean isToday() {
        return daysLeft == 0;
    }

    /** The shown time (getDisplayTimeMs) has passed. */
    public boolean isExpired() {
        // Reads the clock on each call, so the answer turns true over time without any setter.
        return getDisplayTimeMs() < System.currentTimeMillis();
    }

    /**
     * Time left until the shown time as "HH:mm:ss" ("HH:mm" with noSeconds), 00:00:00 once it
     * has passed. The whole days are shown apart, so hours stay below 24 unless withDays adds
     * them to the hours.
     */
    public String formatCountdown(boolean withDays, boolean noSeconds) {
        // A time already passed clamps to 0 before the division to whole seconds. Example: 90061 s
        // left gives hours 25, minutes 61 / 60 = 1 and seconds 1, so "01:01:01" without withDays
        // and "25:01:01" with it.
        long left = Math.max(0L, getDisplayTimeMs() - System.currentTimeMillis()) / 1000L;
        long hours = left / 3600L;
        if (!withDays) hours %= 24L;
        long minutes = left % 3600L / 60L;
        long seconds = left % 60L;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return noSeconds ? String.format(Locale.US, "%02d:%02d", hours, minutes)
                : String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /** Colour of the countdown clock: the future colour while it runs, the past colour after. */
    public int getClockColor() {
        Context context = WMApplication.getInstance();
        // The future colour needs daysLeft at or above 0 and a display time still ahead; a
        // negative daysLeft or a passed time gives the past colour.
        return androidx.core.content.ContextCompat.getColor(context,
                daysLeft >= 0 && !isExpired() ? R.color.reminder_future_color : R.color.reminder_past_color);
    }

    // ---- the name the day views read (TodaySchedulesTimeView, TodaySchedulesAllDayView) ----

    public Long getId() {
        // Returns the same boxed id as getReminderId, null until one is set.
        return getReminderId();
    }
}
