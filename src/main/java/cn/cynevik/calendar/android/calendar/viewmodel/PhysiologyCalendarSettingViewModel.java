/*
 * Holds the menstruation length and the cycle length as observable values for a settings screen,
 * loading both from AppSettings when created. The setters change only the in-memory values;
 * saveSettings writes both back and then posts CalendarRefresher, so nothing is persisted or
 * refreshed until it is called.
 */
package cn.cynevik.calendar.android.calendar.viewmodel;

import cn.cynevik.calendar.android.bind.event.CalendarRefresher;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.cynevik.assistant.android.main.WMApplication;

import cn.cynevik.calendar.android.more.settings.AppSettings;

public final class PhysiologyCalendarSettingViewModel extends ViewModel {
    private AppSettings settings;
    /**
     * The constructor replaces the initial 5 and 28 with the stored values; the same numbers serve
     * as fallbacks whenever a value is null.
     */
    private MutableLiveData<Integer> menstruationDays = new MutableLiveData<>(5);
    private MutableLiveData<Integer> cycleDays = new MutableLiveData<>(28);

    public PhysiologyCalendarSettingViewModel() {
        settings = new AppSettings(WMApplication.getInstance());
        menstruationDays.setValue(settings.getMenstruationDays());
        cycleDays.setValue(settings.getCycleDays());
    }

    public final void saveSettings() {
        settings.setMenstruationDays(menstruationDays.getValue() != null ? menstruationDays.getValue() : 5);
        settings.setCycleDays(cycleDays.getValue() != null ? cycleDays.getValue() : 28);
        CalendarRefresher.post();
    }

    public final LiveData<Integer> getCycleDaysLiveData() {
        return cycleDays;
    }

    /**
     * Unboxes the live value and falls back to 28 when it is null; getMenstruationDays does the
     * same with 5.
     */
    public final int getCycleDays() {
        int data = 28;
        if (cycleDays.getValue() != null) {
            return cycleDays.getValue();
        }
        return data;
    }

    public final LiveData<Integer> getMenstruationDaysLiveData() {
        return menstruationDays;
    }

    public final int getMenstruationDays() {
        int data = 5;
        if (menstruationDays.getValue() != null) {
            return menstruationDays.getValue();
        }
        return data;
    }

    public final void setCycleDays(int value) {
        cycleDays.setValue(value);
    }

    public final void setMenstruationDays(int value) {
        menstruationDays.setValue(value);
    }
}
