package cn.cynevik.calendar.android.api;

import c.c.s;
import c.c.t;

import io.reactivex.i_2;

import okhttp3.ad;

public interface SubscriptionApi {
    @c.c.f(a = "subscription/recommend")
    i_2<ad> getRecommendSubscriptions();

    @c.c.f(a = "subscription")
    i_2<ad> getSubscriptions(@t(a = "parent_id") int parentId);

    /**
     * Three methods share the detail/{item_id} path. They differ only in the query: none, year, or
     * year and month.
     */
    @c.c.f(a = "subscription/detail/{item_id}")
    i_2<ad> getSubscriptionDetailByYear(@s(a = "item_id") int subscriptionId, @t(a = "year") int year);

    @c.c.f(a = "subscription/detail/{item_id}")
    i_2<ad> getSubscriptionDetailByYearMonth(@s(a = "item_id") int subscriptionId, @t(a = "year") int year, @t(a = "month") int month);

    @c.c.f(a = "subscription/search/{keyword}")
    i_2<ad> searchSubscriptions(@s(a = "keyword") String keyword);

    @c.c.f(a = "subscription/detail/{item_id}")
    i_2<ad> getSubscriptionDetailById(@s(a = "item_id") int subscriptionId);

    /**
     * item_ids is a single string, so the caller packs several ids into it before the call.
     */
    @c.c.f(a = "subscription/updated")
    i_2<ad> getUpdatedSubscriptions(@t(a = "item_ids") String subscriptionIds);
}
