package cn.cynevik.calendar.android.view;

import com.bigkoo.pickerview.adapter.WheelAdapter;

/** The items of a picker wheel, each with an id, and the wheel's selection by id. */
public interface WheelItemAdapter<T> extends WheelAdapter<T> {

    long getItemId(int index);

    void setSelectedId(long id);
}
