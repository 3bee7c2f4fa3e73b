package com.bigkoo.pickerview.listener;

/** Stand-in for Android-PickerView's OnDismissListener (the library is not on Maven Central). */
public interface OnDismissListener {
    void onDismiss(Object o);
}
