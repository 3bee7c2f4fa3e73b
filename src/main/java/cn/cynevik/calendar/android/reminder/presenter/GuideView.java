package cn.cynevik.calendar.android.reminder.presenter;

import cn.cynevik.calendar.android.api.gson.ReminderGuideResult;

/** Receives the reminder guide that FestivalManager loads, on the main thread. */
public interface GuideView {

    void onGuideLoaded(ReminderGuideResult guideResult);

    void onLoadFailed(Throwable throwable);
}
