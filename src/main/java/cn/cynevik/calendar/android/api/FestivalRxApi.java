/*
 * The festival query of AppApi as an RxJava Observable; the relative path resolves against the
 * client's base URL.
 */
package cn.cynevik.calendar.android.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import cn.cynevik.calendar.android.api.gson.FestivalEvents;

import io.reactivex.Observable;

public interface FestivalRxApi {

    @GET("calendar/festival")
    Observable<FestivalEvents> getFestivals(@Query("year") int year, @Query("country_code") String code);
}
