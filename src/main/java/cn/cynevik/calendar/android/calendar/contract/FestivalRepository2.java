/*
 * Joins the local festival store and the remote FestivalApi behind one object, passing every call
 * straight through with no caching logic of its own. Reads and writes of cached years go to
 * FestivalRepository and fetches go to FestivalApi. Deciding when a year is stale and must be
 * fetched again is left to callers such as CalendarDataPresenter, which compare server update
 * times and then call saveFestivalEvents.
 */
package cn.cynevik.calendar.android.calendar.contract;

import cn.cynevik.calendar.android.api.gson.FestivalEvents;
import cn.cynevik.calendar.android.api.gson.UpdateCheckInfo;
import cn.cynevik.calendar.android.calendar.entity.FestivalEntity;
import cn.cynevik.calendar.android.calendar.model2.ReminderRecord;

import io.reactivex.Observable;

import java.util.List;

public class FestivalRepository2 {

    private FestivalRepository cache;
    private FestivalApi remote;

    public FestivalRepository2() {
        cache = new FestivalRepository();
        remote = new FestivalApi();
    }

    public Observable<FestivalEvents> fetchFestivalEvents(int year, String region) {
        return remote.fetchFestivalEvents(year, region);
    }

    public void saveFestivalEvents(int year, List<FestivalEntity> events) {
        cache.replaceFestivals(year, events);
    }

    public boolean isYearCached(int year) {
        return cache.hasFestivals(year);
    }

    public List<FestivalEntity> getCachedEvents(int fromYear, int toYear) {
        return cache.loadFestivals(fromYear, toYear);
    }

    public FestivalEvents fetchFestivalEventsSync(int year, String region) {
        return remote.fetchFestivalEventsSync(year, region);
    }

    public UpdateCheckInfo fetchUpdateCheckInfo() {
        return remote.fetchUpdateCheckInfo();
    }

    /**
     * Returns whatever cacheLocalFestivals reports for the year span; the presenter uses it to
     * decide whether to post its update event.
     */
    public boolean isRangeCached(int from, int to) {
        return cache.cacheLocalFestivals(from, to);
    }

    public Observable<List<ReminderRecord>> observeEventsInRange(long from, long to) {
        return cache.queryLocalFestivals(from, to);
    }

    public Observable<List<ReminderRecord>> observeEvents(String text) {
        return cache.searchLocalFestivals(text);
    }

}
