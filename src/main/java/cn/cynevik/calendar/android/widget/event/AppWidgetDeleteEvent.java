package cn.cynevik.calendar.android.widget.event;

/** Posted (EventBus) when an app widget is removed from the home screen; its open configuration screen closes. */
public final class AppWidgetDeleteEvent {
    private final int appWidgetId;

    public AppWidgetDeleteEvent(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }
}
