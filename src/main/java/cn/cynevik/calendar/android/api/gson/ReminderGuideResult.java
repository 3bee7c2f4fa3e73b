package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.reminder.model.Reminder;

import cn.cynevik.calendar.android.util.DateUtils;

import cn.cynevik.calendar.android.reminder.type.RepeatType;

import cn.cynevik.calendar.android.util.TimeUtils;

import cn.cynevik.calendar.android.util.AppConfig;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import cn.cynevik.calendar.android.api.ApiResult;

/**
 * Server response for the reminder guide. Call mapEntity() after parsing, because getReminder()
 * stays null until then.
 */
public class ReminderGuideResult extends ApiResult {

    public static class DataBeanX {

        private List<DataBean> data;
        private String name;

        public static class DataBean {

            private String background;
            private String background_large;
            private int compute_type;
            private String content;
            private int id;
            private int is_allday;
            private int is_lunar;
            private String remark;
            private long remind_date;
            private int remind_mode;
            private int repeat_type;
            private int type;

            /**
             * Gson skips transient fields, so this is never read from or written to JSON. Only
             * toEntity() fills it.
             */
            private transient Reminder reminder;

            /**
             * Builds a Reminder from the parsed fields and keeps it in reminder. Calling it
             * again replaces the entity and takes fresh timestamps.
             */
            public void toEntity() {
                Reminder r = new Reminder();
                // The title is the reminder's SID column: the account's sid, as the add screen saves it.
                r.setTitle(Account.getCurrentSid());
                r.setCreatedTime(TimeUtils.getNowDateTime());
                r.setUpdatedTime(TimeUtils.getNowTimestamp());
                r.setDayLabel(content);
                r.setNote(remark);
                r.setPastMode(compute_type);
                // For id 1 with no date, the current time is used. The field itself is
                // overwritten, so getRemind_date() returns that time afterward.
                if (id == 1 && remind_date == 0) {
                    remind_date = AppConfig.instance.getCurrentTimeMillis();
                }
                r.setDate(new Date(remind_date));
                r.setRepeatRule(String.valueOf(remind_mode));
                r.setRepeatType(repeat_type);
                // Only 1 means true. Any other value, including a missing field read as 0, gives
                // false. Reminder's allDay flag is the lunar flag (lunar date text and repeats).
                r.setAllDay(is_lunar == 1);
                // type, is_allday and a time-zone offset (the entity's fixed 9 h) have no field
                // in Reminder: the guide card reads type and is_allday from this bean.
                r.setImageUrl(background_large);
                // The next time and the day count read this one instant, so they agree with each
                // other.
                long now = System.currentTimeMillis();
                // This must come after setDate and the other setters, since the next occurrence
                // is computed from the reminder built so far.
                r.setDisplayTimeMs(RepeatType.getNextRepeatTimeMs(r, now));
                r.setDaysLeft(DateUtils.daysBetween(r.getDisplayTimeMs(), now));
                reminder = r;
            }

            public String getBackground() {
                return background;
            }

            public String getBackground_large() {
                return background_large;
            }

            public int getCompute_type() {
                return compute_type;
            }

            public String getContent() {
                return content;
            }

            public int getId() {
                return id;
            }

            public int getIs_allday() {
                return is_allday;
            }

            public int getIs_lunar() {
                return is_lunar;
            }

            public String getRemark() {
                return remark;
            }

            public long getRemind_date() {
                return remind_date;
            }

            public int getRemind_mode() {
                return remind_mode;
            }

            public Reminder getReminder() {
                return reminder;
            }

            public int getRepeat_type() {
                return repeat_type;
            }

            public int getType() {
                return type;
            }

            public void setBackground(String background) {
                this.background = background;
            }

            public void setBackground_large(String background_large) {
                this.background_large = background_large;
            }

            public void setCompute_type(int compute_type) {
                this.compute_type = compute_type;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIs_allday(int is_allday) {
                this.is_allday = is_allday;
            }

            public void setIs_lunar(int is_lunar) {
                this.is_lunar = is_lunar;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setRemind_date(long remind_date) {
                this.remind_date = remind_date;
            }

            public void setRemind_mode(int remind_mode) {
                this.remind_mode = remind_mode;
            }

            public void setRepeat_type(int repeat_type) {
                this.repeat_type = repeat_type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        public List<DataBean> getData() {
            return data;
        }

        public String getName() {
            return name;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private List<DataBeanX> data;

    private long last_modified;

    public List<DataBeanX> getData() {
        return data;
    }

    public long getLast_modified() {
        return last_modified;
    }

    public void setData(List<DataBeanX> data) {
        this.data = data;
    }

    public void setLast_modified(long last_modified) {
        this.last_modified = last_modified;
    }

    /**
     * Builds every entity, then sorts each group by start date, earliest first. Groups keep their
     * own order. Null or empty lists are skipped.
     */
    public void mapEntity() {
        if (data == null || data.isEmpty()) {
            return;
        }
        // The comparator reads reminder, which is null before toEntity(). So sorting must stay
        // after the build loop.
        Comparator<DataBeanX.DataBean> comparator = (o1, o2) ->
                Long.compare(o1.reminder.getTimeMs(), o2.reminder.getTimeMs());
        for (DataBeanX b : data) {
            if (b.data == null || b.data.isEmpty()) {
                continue;
            }
            for (DataBeanX.DataBean b1 : b.data) {
                b1.toEntity();
            }
            // Collections.sort is stable, so beans with the same start time keep their server
            // order.
            Collections.sort(b.data, comparator);
        }
    }
}
