package cn.cynevik.calendar.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Set only once an Activity context arrives. Toasts shown with other contexts keep trying on
     * later calls.
     */
    private static boolean initialized;

    public static void showToastRes(Context context, int res) {
        if (context == null)
            return;
        initActivityOnce(context);
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text))
            return;
        initActivityOnce(context);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private static void initActivityOnce(Context context) {
        if (initialized) {
            return;
        }

        if (context instanceof Activity) {
            ActivityUtils.initActivity((Activity) context);
            initialized = true;
        }
    }

    /**
     * Skips the one-time Activity initialisation.
     */
    public static void showToastDirect(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text))
            return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // The names the tree's callers use. The kinds (error, success, warning, info) all show the
    // same short toast here.

    public static void show(Context context, String text) {
        showToastText(context, text);
    }

    public static void show(Context context, int res) {
        showToastRes(context, res);
    }

    public static void showToast(Context context, String text) {
        showToastText(context, text);
    }

    public static void showToast(Context context, int res) {
        showToastRes(context, res);
    }

    public static void showError(Context context, String text) {
        showToastText(context, text);
    }

    public static void showErrorRes(Context context, int res) {
        showToastRes(context, res);
    }

    public static void showSuccess(Context context, String text) {
        showToastText(context, text);
    }

    public static void showWarning(Context context, String text) {
        showToastText(context, text);
    }

    public static void showInfo(Context context, String text) {
        showToastText(context, text);
    }

    // ---- added for the account screens ----

    public static void showSuccessRes(Context context, int res) {
        showToastRes(context, res);
    }

    public static void showInfoRes(Context context, int res) {
        showToastRes(context, res);
    }
}
