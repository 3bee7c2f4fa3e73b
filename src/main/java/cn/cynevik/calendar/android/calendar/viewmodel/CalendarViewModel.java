/*
 * Empty AndroidViewModel subclass whose protected constructor passes a null Application; onCleared
 * only calls super.
 */
package cn.cynevik.calendar.android.calendar.viewmodel;

import androidx.lifecycle.AndroidViewModel;

public final class CalendarViewModel extends AndroidViewModel {
    protected CalendarViewModel() {
        super(null);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
