/*
 * Shared click listener that ignores which view was tapped and posts the value 3 through
 * ValueEvent.
 */
package cn.cynevik.calendar.android.calendar.adapter;

import android.view.View;

import cn.cynevik.calendar.android.event.ValueEvent;

final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    NoOpClickListener() {
    }

    @Override
    public final void onClick(View it) {
        ValueEvent.post(3);
    }
}
