package cn.cynevik.calendar.android.api;

import c.c.t;

import cn.cynevik.calendar.android.api.gson.FestivalEvents;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.api.gson.UpdateCheckInfo;

public interface AppApi {
    /**
     * Relative paths here resolve against the base URL the client is built with. getUserInfo gives
     * a full address instead.
     */
    @c.c.f(a = "calendar/festival")
    c.b_2<FestivalEvents> getFestivals(@t(a = "year") int year, @t(a = "country_code") String code);

    @c.c.f(a = "update")
    c.b_2<UpdateCheckInfo> getUpdateInfo();

    @c.c.f(a = "https://passport.service.example/api/android/1.0/users/userinfo")
    c.b_2<LoginInfo> getUserInfo();
}
