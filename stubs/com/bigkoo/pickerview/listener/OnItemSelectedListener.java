package com.bigkoo.pickerview.listener;

/** Stand-in for Android-PickerView's OnItemSelectedListener (the library is not on Maven Central). */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
