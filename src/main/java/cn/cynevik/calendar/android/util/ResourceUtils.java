/*
 * Static entry points that hand resource lookups, drawable building, dp conversion, date
 * formatting, text checks, activity starts and event posting to ContextExtensionsKt. The formatted
 * string goes to WMApplication directly, and registration goes to the default EventBus. Many
 * methods are aliases that forward to another method here, so either name gives the same result.
 */
package cn.cynevik.calendar.android.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The application's resources, shapes, formatting and EventBus under the names the tree's files
 * call statically: the first commit's drawable/ContextExtensionsKt does the work.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return ContextExtensionsKt.getString2(resId);
    }

    /** The format placeholders of the string filled from args in order. */
    public static String getString(int resId, Object... args) {
        // A call with only resId binds to the one-argument overload above, since Java prefers a
        // non-varargs match; extra args are passed on as the format arguments array.
        return WMApplication.getApp().getString(resId, args);
    }

    public static String string(int resId) {
        // Alias of getString(int). string, array, color, dp and post also forward unchanged, so
        // changing a target method changes both of its names.
        return getString(resId);
    }

    public static String getFormatString(int resId, String arg) {
        return ContextExtensionsKt.getStringWithArg(resId, arg);
    }

    public static String getFormatStrings(int resId, String arg1, String arg2) {
        return ContextExtensionsKt.getStringWithArgs(resId, arg1, arg2);
    }

    public static String[] getStringArray(int resId) {
        return ContextExtensionsKt.getStringArray2(resId);
    }

    public static String[] array(int resId) {
        return getStringArray(resId);
    }

    public static int getColor(int colorRes) {
        return ContextExtensionsKt.getColor(colorRes);
    }

    public static int color(int colorRes) {
        return getColor(colorRes);
    }

    /** With its intrinsic size as bounds. */
    public static Drawable getDrawable(int resId) {
        return ContextExtensionsKt.getDrawable(resId, null);
    }

    public static Drawable getColorDrawable(int color) {
        // Takes a colour value, not a resource id as getColor does, and builds a new drawable on
        // each call.
        return new ColorDrawable(color);
    }

    public static Drawable tint(Drawable drawable, int color) {
        return ContextExtensionsKt.tintDrawable(drawable, color);
    }

    public static Drawable createOvalDrawable(int color) {
        return ContextExtensionsKt.ovalDrawable(color);
    }

    /** A filled circle behind an icon or row. */
    public static Drawable createBackground(int color) {
        return createOvalDrawable(color);
    }

    /** radius in dp. */
    public static Drawable createRoundRectDrawable(int color, float radius) {
        return ContextExtensionsKt.roundRectDrawable(color, radius);
    }

    public static Drawable createRoundDrawable(int color, float radius) {
        return createRoundRectDrawable(color, radius);
    }

    public static float dpToPx(int dp) {
        // Returns float pixels; callers that need a whole size must round or cast it themselves.
        return ContextExtensionsKt.dpToPx(dp);
    }

    public static float dp(int dp) {
        return dpToPx(dp);
    }

    /** Epoch milliseconds in the pattern, default locale and zone. */
    public static String formatTime(long time, String pattern) {
        return ContextExtensionsKt.formatDate(time, pattern);
    }

    public static Editable toDisplayText(String text) {
        // Null becomes the empty string first, so the extension never receives null.
        return ContextExtensionsKt.toEditable(text == null ? "" : text);
    }

    /** Blank text runs onEmpty; other text goes to call. */
    public static void checkNotBlank(String text, Function0<Unit> onEmpty, Function1<? super String, Unit> call) {
        ContextExtensionsKt.runIfNotEmpty(text, onEmpty, call);
    }

    public static void resolveText(String text, Function1<? super String, Unit> call) {
        // Passes null for the blank handler; non-blank text goes to call as in checkNotBlank.
        ContextExtensionsKt.runIfNotEmpty(text, null, call);
    }

    public static <T extends Activity> void startActivity(Fragment fragment, Class<T> clazz) {
        ContextExtensionsKt.startActivity(fragment, clazz);
    }

    public static void postEvent(Object event) {
        ContextExtensionsKt.postEvent(event);
    }

    public static void post(Object event) {
        postEvent(event);
    }

    public static void register(Object subscriber) {
        // The default EventBus throws on a second register of the same object and on an object
        // with no @Subscribe methods, so register once per lifecycle and pair it with unregister.
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void registerEventBus(Object subscriber) {
        // Uses the same default bus as register, so either pair of names can be mixed.
        register(subscriber);
    }

    public static void unregisterEventBus(Object subscriber) {
        unregister(subscriber);
    }
}
