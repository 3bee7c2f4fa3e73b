/*
 * Retrofit endpoints that return Call objects. The first two paths resolve against the client's
 * base URL, while getUserInfo gives a full URL on the passport host, which overrides that base.
 */
package cn.cynevik.calendar.android.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import cn.cynevik.calendar.android.api.gson.FestivalEvents;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.api.gson.UpdateCheckInfo;

public interface AppApi {
    @GET("calendar/festival")
    Call<FestivalEvents> getFestivals(@Query("year") int year, @Query("country_code") String code);

    @GET("update")
    Call<UpdateCheckInfo> getUpdateInfo();

    @GET("https://passport.service.example/api/android/1.0/users/userinfo")
    Call<LoginInfo> getUserInfo();
}
