package dayview;

import com.wm.calendar.model.ThemeColors;

/** A day list coloured by its host's skin, with a theme selector row (CalendarDayInfoAdapterV2). */
public interface ThemedAdapter {

    void setTheme(ThemeColors theme);

    void refreshThemeSelector();
}
