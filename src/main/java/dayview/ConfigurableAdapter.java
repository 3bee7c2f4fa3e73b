package dayview;

/** A day list whose ad rows its host switches on and off (CalendarDayInfoAdapterV2). */
public interface ConfigurableAdapter {

    void setAdEnabled(boolean enabled);

    void disableAd();
}
