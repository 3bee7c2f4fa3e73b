package cn.cynevik.calendar.android.util;

import android.view.View;
import android.widget.TextView;

import cn.cynevik.calendar.android.drawable.ViewExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Visibility, text watching and compound drawables under the names the tree's files call
 * statically: the first commit's drawable/ViewExtensionsKt does the work.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void show(View view) {
        ViewExtensionsKt.show(view);
    }

    public static void visible(View view) {
        show(view);
    }

    /** GONE: the view gives up its layout space. */
    public static void hide(View view) {
        ViewExtensionsKt.hide(view);
    }

    public static void gone(View view) {
        hide(view);
    }

    /** INVISIBLE: the view keeps its layout space. */
    public static void invisible(View view) {
        ViewExtensionsKt.makeInvisible(view);
    }

    public static void setVisible(View view, boolean visible) {
        if (visible) {
            show(view);
        } else {
            hide(view);
        }
    }

    /** The callback gets the whole text after each edit. */
    public static void onTextChanged(TextView textView, Function1<? super String, Unit> callback) {
        ViewExtensionsKt.setOnTextChanged(textView, callback);
    }

    public static void onTextChange(TextView textView, Function1<? super String, Unit> callback) {
        onTextChanged(textView, callback);
    }

    public static void setDrawableLeft(TextView textView, int resId) {
        ViewExtensionsKt.setDrawableStart(textView, resId);
    }

    // ---- Used by the to-do page ----

    /**
     * The nav panel of a page shown on its own (not under the tab bar's activity): it moves down by
     * the status bar height, its top padding growing by that much.
     */
    public static void applyNavPanelStyle(View panel) {
        int statusBar = ActivityUtils.getStatusBarHeight(panel.getContext());
        panel.setPadding(panel.getPaddingLeft(), panel.getPaddingTop() + statusBar,
                panel.getPaddingRight(), panel.getPaddingBottom());
    }

    /** Sets the view's layout height in pixels (the sidebar guide's bottom spacer). */
    public static void setHeight(View view, int height) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        params.height = height;
        view.setLayoutParams(params);
    }

    // ---- Used by the reminder tab ----

    /** Lifts a view above the bottom bar: its bottom margin becomes offset pixels. */
    public static void setOffset(View view, int offset) {
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof android.view.ViewGroup.MarginLayoutParams) {
            ((android.view.ViewGroup.MarginLayoutParams) lp).bottomMargin = offset;
            view.setLayoutParams(lp);
        }
    }

    // ---- Used by the widget configuration screens ----

    /** Gives the text view's current typeface the style (Typeface.NORMAL, BOLD ...). */
    public static void applyTextStyle(TextView textView, int typefaceStyle) {
        textView.setTypeface(android.graphics.Typeface.create(textView.getTypeface(), typefaceStyle));
    }
}
