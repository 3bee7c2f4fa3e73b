/*
 * Pairs an ApiResponse header with the SubscriptionNode entries listed under it, as two public
 * fields.
 */
package cn.cynevik.calendar.android.subscription.util;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import java.util.List;

public class SubscriptionGroup {
    public ApiResponse header;
    public List<SubscriptionNode> items;

    public SubscriptionGroup(ApiResponse header, List<SubscriptionNode> items) {
        this.header = header;
        this.items = items;
    }
}
