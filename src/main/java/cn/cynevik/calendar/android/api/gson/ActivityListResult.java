package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import java.util.List;

/**
 * The activity (campaign) list: each item has an image, a target url and a type; type 1 opens
 * the upgrade screen.
 */
public class ActivityListResult extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private String img_url;
        private String url;
        private int type;
        private int is_active;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public boolean isActive() {
            return is_active == 1;
        }
    }
}
