/*
 * Static helpers that work through the application object returned by WMApplication.getApp()
 * rather than a caller's context. They cover EventBus registration and posting, resource lookups,
 * toasts, dp conversion, date formatting, tinted and shaped drawables, activity launching and a
 * blank-text check. None of them keeps state of its own, apart from what the EventBus default
 * instance holds between register and unregister.
 */
package cn.cynevik.calendar.android.drawable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.widget.Toast;

import cn.cynevik.assistant.android.main.WMApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;

/**
 * Context 扩展函数
 */
public final class ContextExtensionsKt {

    public static final void registerEventBus(Fragment fragment) {
        // EventBus throws when the subscriber has no @Subscribe methods or is already registered.
        // Pair each call with unregisterEventBus at the matching lifecycle step.
        EventBus.getDefault().register(fragment);
    }

    public static final void unregisterEventBus(Fragment fragment) {
        EventBus.getDefault().unregister(fragment);
    }

    public static final void postEvent(Object event) {
        // Delivered to the subscribers currently registered on the default bus for this event's
        // type.
        EventBus.getDefault().post(event);
    }

    public static final void registerEventBus(AppCompatActivity activity) {
        EventBus.getDefault().register(activity);
    }

    public static final void unregisterEventBus(AppCompatActivity activity) {
        EventBus.getDefault().unregister(activity);
    }

    public static final int getColor(int colorRes) {
        return ContextCompat.getColor(WMApplication.getApp(), colorRes);
    }

    public static final String getString2(int resId) {
        return WMApplication.getApp().getString(resId);
    }

    public static final String getStringWithArg(int resId, String arg1) {
        return WMApplication.getApp().getString(resId, arg1);
    }

    public static final String getStringWithArgs(int resId, String arg1, String arg2) {
        return WMApplication.getApp().getString(resId, arg1, arg2);
    }

    public static final String getStringWithThreeArgs(int resId, String arg1, String arg2,
                                                      String arg3) {
        return WMApplication.getApp().getString(resId, arg1, arg2, arg3);
    }

    public static final Drawable getDrawable(int resId, Rect rect) {
        // Resolved against the application context, so the result reflects the application's
        // theme, not an activity's.
        Drawable drawable = ContextCompat.getDrawable(WMApplication.getApp(), resId);
        if (rect != null) {
            drawable.setBounds(rect);
        } else {
            // Without a rect the bounds come from the intrinsic size, so a 24×24 drawable gets (0,
            // 0, 24, 24). Bounds must be set before the drawable is handed to
            // TextView.setCompoundDrawables.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public static final void showToast(int resId) {
        // Toast needs a thread with a Looper, normally the main thread.
        Toast.makeText(WMApplication.getApp(), resId, Toast.LENGTH_SHORT).show();
    }

    public static final void showToast(String str) {
        Toast.makeText(WMApplication.getApp(), str, Toast.LENGTH_SHORT).show();
    }

    public static final Editable toEditable(String text) {
        return Editable.Factory.getInstance().newEditable(text);
    }

    public static final float dpToPx(int dp) {
        // Multiplies by the screen density without rounding. With density 2.75, 10 dp gives 27.5f.
        return WMApplication.getApp().getResources().getDisplayMetrics().density * dp;
    }

    public static final float dpToPx(float dp) {
        return WMApplication.getApp().getResources().getDisplayMetrics().density * dp;
    }

    public static final String[] getStringArray2(int resId) {
        return WMApplication.getApp().getResources().getStringArray(resId);
    }

    public static final String formatDate(long time, String format) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        // time is milliseconds since the epoch, and an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(new Date(time));
    }

    public static final Drawable tintDrawable(Drawable source, int color) {
        Drawable wrap = DrawableCompat.wrap(source);
        // mutate gives the wrapper its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable drawable = wrap.mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static final Drawable roundRectDrawable(int color, float radius) {
        ShapeDrawable drawable = new ShapeDrawable();
        Paint paint = drawable.getPaint();
        paint.setColor(color);
        // The radius is taken in dp. The eight values are x and y radii for the four corners, and
        // the null inner arrays give a filled shape.
        float r = dpToPx(radius);
        float[] outerRadius = {r, r, r, r, r, r, r, r};
        drawable.setShape(new RoundRectShape(outerRadius, null, null));
        return drawable;
    }

    public static final Drawable ovalDrawable(int color) {
        ShapeDrawable drawable = new ShapeDrawable();
        Paint paint = drawable.getPaint();
        paint.setColor(color);
        // The oval fills whatever bounds the drawable is given, so it is a circle only when those
        // bounds are square.
        drawable.setShape(new OvalShape());
        return drawable;
    }

    public final static <T extends Activity> void startActivity(Fragment fragment, Class<T> clazz) {
        Intent intent = new Intent(fragment.getContext(), clazz);
        // Starting from a fragment that is not attached to an activity throws
        // IllegalStateException.
        fragment.startActivity(intent);
    }

    public final static <T extends Activity> void startActivity(Context context, Class<T> clazz) {
        // Pass an Activity context: no FLAG_ACTIVITY_NEW_TASK is added to the intent.
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    public static final void runIfNotEmpty(String text, Function0<Unit> onEmpty, Function1<?
            super String, Unit> call) {
        // Null or whitespace-only text runs onEmpty when one is given. Otherwise call gets the
        // text unchanged, so "  " triggers onEmpty while " a " goes to call.
        if (text == null || StringsKt.isBlank(text)) {
            if (onEmpty != null) {
                onEmpty.invoke();
            }
        } else {
            call.invoke(text);
        }
    }

    // The names the tree's Java callers use for getString2 and getStringArray2.

    public static String getString(int resId) {
        return getString2(resId);
    }

    public static String[] getStringArray(int resId) {
        return getStringArray2(resId);
    }

    public static String[] array(int resId) {
        // Same result as getStringArray, under a second name.
        return getStringArray2(resId);
    }
}
