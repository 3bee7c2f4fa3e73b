package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import java.util.List;

/**
 * Catalogue entries whose name matches a search keyword; each hit has the fields of a catalogue
 * node and becomes a SubscriptionItem the same way.
 */
public class SubscriptionSearchResult extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    public static class DataBean extends SubscriptionMore.DataBean.TypeNodeBean {
    }
}
