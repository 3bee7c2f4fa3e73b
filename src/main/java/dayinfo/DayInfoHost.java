package dayinfo;

import androidx.annotation.Nullable;

import com.wm.calendar.model.MonthData2;

/** A list that shows one day's information (CalendarDayInfoAdapterV2): the day is handed to it. */
public interface DayInfoHost {

    void setDayInfo(@Nullable MonthData2 dayInfo);
}
