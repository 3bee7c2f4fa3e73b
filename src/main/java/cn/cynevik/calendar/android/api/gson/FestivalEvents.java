/*
 * The festival response: data holds one DataBean per festival. toEntity turns each one into a
 * FestivalEntity and flattens its holiday and workday lists into comma-joined strings.
 */
package cn.cynevik.calendar.android.api.gson;

import android.text.TextUtils;

import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.calendar.entity.FestivalEntity;

import java.util.Date;
import java.util.List;

public class FestivalEvents extends ApiResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private long festival_day;
        private String festival_name;
        private int year;
        /**
         * Day values as the JSON sends them; toEntity keeps their order.
         */
        private List<Long> holiday;
        private List<Long> workday;

        public long getFestival_day() {
            return festival_day;
        }

        public void setFestival_day(long festival_day) {
            this.festival_day = festival_day;
        }

        public String getFestival_name() {
            return festival_name;
        }

        public void setFestival_name(String festival_name) {
            this.festival_name = festival_name;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public List<Long> getHoliday() {
            return holiday;
        }

        public void setHoliday(List<Long> holiday) {
            this.holiday = holiday;
        }

        public List<Long> getWorkday() {
            return workday;
        }

        public void setWorkday(List<Long> workday) {
            this.workday = workday;
        }

        /**
         * createTime is the current time in whole seconds, so 1700000000123 ms becomes 1700000000.
         * The other scalar fields copy over unchanged.
         */
        public FestivalEntity toEntity() {
            FestivalEntity entity = new FestivalEntity();
            entity.setCreateTime(new Date().getTime() / 1000L);
            entity.setYear(year);
            entity.setFestivalDay(festival_day);
            entity.setFestivalName(festival_name);
            // A holiday list [5, 6, 7] becomes "5,6,7". A null or empty list skips the setter and
            // leaves the entity's own default.
            if (holiday != null && !holiday.isEmpty()) {
                entity.setHoliday(TextUtils.join(",", holiday));
            }
            // The same rule applies to workdays, so an entity can have holidays without workdays,
            // or the reverse.
            if (workday != null && !workday.isEmpty()) {
                entity.setWorkday(TextUtils.join(",", workday));
            }
            return entity;
        }

    }
}
