/*
 * Shows or hides the soft keyboard for a view through InputMethodManager. The extra overloads
 * forward to the same methods under the names callers use.
 */
package cn.cynevik.calendar.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void showSoftInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is unavailable, the call does nothing.
        if (imm != null)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏输入法键盘
     */
    public static void hideSoftInputForView(View view) {
        // A null view, or a view with no context, is ignored. This makes both hideKeyboard and
        // hideSoftInput(View) tolerate null.
        if (view == null || view.getContext() == null)
            return;
        // The window token ties the hide request to the view's window, and flag 0 requests no
        // special hide behaviour.
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // The names the tree's callers use.

    public static void showKeyboard(Context context, View editText) {
        showSoftInput(context, editText);
    }

    /** Focuses the view first, so the keyboard has somewhere to type. */
    public static void showKeyboard(View editText) {
        // Unlike hideKeyboard, this overload needs a non-null view.
        editText.requestFocus();
        showSoftInput(editText.getContext(), editText);
    }

    public static void hideKeyboard(View view) {
        hideSoftInputForView(view);
    }

    /** Hides the soft keyboard shown for the view. */
    public static void hideSoftInput(View view) {
        hideSoftInputForView(view);
    }
}
