/*
 * Gives access to a held FrameLayout and lets callers replace it.
 */
package com.wm.calendar.model;

import android.widget.FrameLayout;

public interface LayoutHolder {
    FrameLayout getLayout();

    void setLayout(FrameLayout layout);
}
