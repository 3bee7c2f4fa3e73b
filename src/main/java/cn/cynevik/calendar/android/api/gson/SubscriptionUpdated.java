/*
 * Gson-mapped response listing item ids with their last update time. hasData reports whether the
 * list is present and non-empty.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import java.util.List;

public class SubscriptionUpdated extends ApiResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    public static class DataBean {
        private int item_id;
        /**
         * A long, so timestamps beyond the int range parse here, while SubscriptionMore stores
         * updated_at as int.
         */
        private long updated_at;

        public int getItem_id() {
            return item_id;
        }

        public void setItem_id(int item_id) {
            this.item_id = item_id;
        }

        public long getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }
    }

}
