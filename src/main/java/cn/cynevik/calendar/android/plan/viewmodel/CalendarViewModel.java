/*
 * AndroidViewModel whose no-argument constructor binds it to the WMApplication singleton instance;
 * it holds no state.
 */
package cn.cynevik.calendar.android.plan.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;

import cn.cynevik.assistant.android.main.WMApplication;

public final class CalendarViewModel extends AndroidViewModel {

    public CalendarViewModel() {
        super((Application) WMApplication.getInstance());
    }

}
