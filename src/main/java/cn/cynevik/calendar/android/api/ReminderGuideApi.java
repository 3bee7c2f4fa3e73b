package cn.cynevik.calendar.android.api;

import cn.cynevik.calendar.android.api.gson.ReminderGuideResult;

import io.reactivex.Observable;
import retrofit2.http.GET;

/** The reminder guide: template reminders in named sections (ReminderAddGuideFragment). */
public interface ReminderGuideApi {

    @GET("remind/guide")
    Observable<ReminderGuideResult> getReminderGuide();
}
