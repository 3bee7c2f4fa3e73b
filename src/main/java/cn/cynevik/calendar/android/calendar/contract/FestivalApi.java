/*
 * Wraps two Retrofit services from ApiClient for festival data. One is an Rx service whose
 * Observable the caller subscribes to. The other is built from getRetrofitBuilder(false, true),
 * and its calls run synchronously on the calling thread. The synchronous methods print any
 * exception and return null, and a failed response also gives a null body, so callers must check
 * for null.
 */
package cn.cynevik.calendar.android.calendar.contract;

import cn.cynevik.calendar.android.api.AppApi;
import cn.cynevik.calendar.android.api.FestivalRxApi;
import cn.cynevik.calendar.android.api.gson.FestivalEvents;
import cn.cynevik.calendar.android.api.gson.UpdateCheckInfo;
import cn.cynevik.calendar.android.network.ApiClient;

import io.reactivex.Observable;

public class FestivalApi {

    private FestivalRxApi festivalApi;
    private AppApi updateApi;

    public FestivalApi() {
        festivalApi = ApiClient.getInstance().createGsonService(FestivalRxApi.class);
        updateApi = ApiClient.getInstance()
                .getRetrofitBuilder(false, true).build()
                .create(AppApi.class);
    }

    public Observable<FestivalEvents> fetchFestivalEvents(int year, String region) {
        return festivalApi.getFestivals(year, region);
    }

    /**
     * Blocks the calling thread until the reply arrives, so it belongs off the main thread; the
     * presenter calls it inside its io-thread pipeline.
     */
    public FestivalEvents fetchFestivalEventsSync(int year, String region) {
        try {
            return updateApi.getFestivals(year, region).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public UpdateCheckInfo fetchUpdateCheckInfo() {
        try {
            return updateApi.getUpdateInfo().execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
