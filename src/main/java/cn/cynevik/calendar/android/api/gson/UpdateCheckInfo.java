package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import java.util.List;

/**
 * When the server's data last changed; for festivals, one update time (seconds) per year.
 */
public class UpdateCheckInfo extends ApiResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The update time of that year's festivals, 0 when the server lists none.
     */
    public long getFestivalUpdateTime(int year) {
        if (data == null || data.festival == null) return 0;
        for (DataBean.YearUpdate update : data.festival) {
            if (update.year == year) return update.updated_at;
        }
        return 0;
    }

    public static class DataBean {
        private List<YearUpdate> festival;

        public static class YearUpdate {
            private int year;
            private long updated_at;
        }
    }
}
