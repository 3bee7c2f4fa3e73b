package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The events of one subscription (its detail), each with a time in seconds, a text and a comment.
 */
public class SubscriptEvents extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Orders the events by time, earliest first.
     */
    public void sort() {
        if (data == null) return;
        Collections.sort(data, new Comparator<DataBean>() {
            @Override
            public int compare(DataBean a, DataBean b) {
                return Long.compare(a.timestamp, b.timestamp);
            }
        });
    }

    public static class DataBean {
        private long timestamp;
        private String text;
        private String comment;

        public long getTimestamp() {
            return timestamp;
        }

        public String getText() {
            return text;
        }

        public String getComment() {
            return comment;
        }
    }
}
