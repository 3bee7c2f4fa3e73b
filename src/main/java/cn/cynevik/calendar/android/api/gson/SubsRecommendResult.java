/*
 * The recommended-subscriptions response. Its data is a list of the same type-node beans that
 * SubscriptionMore uses, so recommended entries have the same shape as those nodes.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import java.util.List;

public class SubsRecommendResult extends ApiResponse {

    private List<SubscriptionMore.DataBean.TypeNodeBean> data;

    public List<SubscriptionMore.DataBean.TypeNodeBean> getData() {
        return data;
    }

    public void setData(List<SubscriptionMore.DataBean.TypeNodeBean> data) {
        this.data = data;
    }

}
