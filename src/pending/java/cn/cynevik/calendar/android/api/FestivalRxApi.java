package cn.cynevik.calendar.android.api;

import c.c.t;

import cn.cynevik.calendar.android.api.gson.FestivalEvents;

import io.reactivex.i_2;

public interface FestivalRxApi {

    /**
     * This uses the same path and query names as AppApi.getFestivals, so change both together.
     */
    @c.c.f(a = "calendar/festival")
    i_2<FestivalEvents> getFestivals(@t(a = "year") int year, @t(a = "country_code") String code);
}
