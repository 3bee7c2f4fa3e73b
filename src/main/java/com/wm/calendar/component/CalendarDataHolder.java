/*
 * Holds the BaseCellView that every calendar page gets as its renderer.
 */
package com.wm.calendar.component;

import com.wm.calendar.view.BaseCellView;

public class CalendarDataHolder {

    private BaseCellView host;

    public CalendarDataHolder(BaseCellView host) {
        this.host = host;
    }

}
