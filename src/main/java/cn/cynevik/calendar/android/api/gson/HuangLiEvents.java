package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import java.util.List;

/**
 * Almanac (huangli) days of a subscription's detail by year or month: what is favourable (suit)
 * and what to avoid, per day (time in seconds).
 */
public class HuangLiEvents extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long time;
        private String suit;
        private String avoid;

        public long getTime() {
            return time;
        }

        public String getSuit() {
            return suit;
        }

        public String getAvoid() {
            return avoid;
        }
    }
}
