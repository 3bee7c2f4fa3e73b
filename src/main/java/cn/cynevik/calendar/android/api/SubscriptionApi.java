/*
 * Subscription endpoints on the client's base URL, all returning raw response bodies. Three detail
 * methods share one path and differ only in their query parameters: none, a year, or a year and a
 * month.
 */
package cn.cynevik.calendar.android.api;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public interface SubscriptionApi {
    @GET("subscription/recommend")
    Observable<ResponseBody> getRecommendSubscriptions();

    @GET("subscription")
    Observable<ResponseBody> getSubscriptions(@Query("parent_id") int parentId);

    @GET("subscription/detail/{item_id}")
    Observable<ResponseBody> getSubscriptionDetailByYear(@Path("item_id") int subscriptionId, @Query("year") int year);

    @GET("subscription/detail/{item_id}")
    Observable<ResponseBody> getSubscriptionDetailByYearMonth(@Path("item_id") int subscriptionId, @Query("year") int year, @Query("month") int month);

    /**
     * Retrofit URL-encodes the keyword as a path segment before it is placed in the path.
     */
    @GET("subscription/search/{keyword}")
    Observable<ResponseBody> searchSubscriptions(@Path("keyword") String keyword);

    @GET("subscription/detail/{item_id}")
    Observable<ResponseBody> getSubscriptionDetailById(@Path("item_id") int subscriptionId);

    /**
     * All ids go in one item_ids string, which the caller builds.
     */
    @GET("subscription/updated")
    Observable<ResponseBody> getUpdatedSubscriptions(@Query("item_ids") String subscriptionIds);
}
