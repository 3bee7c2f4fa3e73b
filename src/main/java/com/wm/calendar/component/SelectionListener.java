/*
 * Callback that receives the currently selected days as MonthData2.
 */
package com.wm.calendar.component;

import com.wm.calendar.model.MonthData2;

public interface SelectionListener {

    void onSelectionChanged(MonthData2 selectedDays);
}
