package cn.cynevik.calendar.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import java.util.TimeZone;

/**
 * Starting screens, the status bar, and dp to pixel sizes. The tree also imports this under the
 * name ActivityUtils.
 */
public class ActivityUtils {

    private ActivityUtils() {
    }

    // ---- sizes: dp to pixels at the display's density ----

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /** Rounded to the nearest pixel. */
    public static int dp2px(float dp) {
        return (int) (dp * density() + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dp2pxInt(float dp) {
        return dp2px(dp);
    }

    /** Not rounded. */
    public static float dp2pxF(float dp) {
        return dp * density();
    }

    public static float dpToPxF(float dp) {
        return dp2pxF(dp);
    }

    public static float dpToPxFloat(float dp) {
        return dp2pxF(dp);
    }

    public static float toPx(float dp) {
        return dp2pxF(dp);
    }

    // ---- starting screens ----

    public static void startActivity(Context context, Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        if (!(context instanceof Activity)) {
            // Starting from an application context needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, Class<? extends Activity> clazz) {
        startActivity(context, clazz);
    }

    public static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void openActivity(Context context, Class<? extends Activity> clazz) {
        startActivity(context, clazz);
    }

    /** Opens the url in the browser; returns false when nothing can open it. */
    public static boolean openUrl(Context context, String url) {
        return startOrFalse(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean sendEmail(Context context, String address) {
        return startOrFalse(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /** Opens this app's page in an app market, offering the markets under the given title. */
    public static boolean openAppMarket(Context context, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return startOrFalse(context, Intent.createChooser(intent, title));
    }

    public static boolean share(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return startOrFalse(context, Intent.createChooser(intent, title));
    }

    private static boolean startOrFalse(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- device ----

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isDarkMode(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    // ---- status bar ----

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the content draw under a transparent status bar; title bars then add the status bar
     * height themselves (BaseFragment.applyStatusBarPadding).
     */
    public static void initStatusBar(Activity activity) {
        setStatusBarTransparent(activity, true);
    }

    public static void setStatusBarTransparent(Activity activity, boolean transparent) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (transparent) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
        }
    }

    /** light: dark status bar icons, for light top bars. */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * The grey theme has a light top bar, so it gets dark status bar icons; the others light ones.
     */
    public static void applyTheme(Activity activity, boolean greyTheme) {
        setStatusBarLightMode(activity, greyTheme);
    }

    /** Called once with the first activity a toast is shown from; nothing needs preparing here. */
    public static void initActivity(Activity activity) {
    }

    // ---- the other names the tree's callers use ----

    public static void launch(Context context, Class<? extends Activity> clazz) {
        startActivity(context, clazz);
    }

    public static boolean openMarket(Context context, String title) {
        return openAppMarket(context, title);
    }

    /** The main screen (assistant main/MainActivity), with the launch extras handed on. */
    public static void startMain(Context context, Bundle extras) {
        Intent intent = new Intent().setComponent(
                new ComponentName(context, "cn.cynevik.assistant.android.main.MainActivity"));
        if (extras != null) {
            intent.putExtras(extras);
        }
        startOrFalse(context, intent);
    }

    public static void startMainActivity(Context context, Bundle extras) {
        startMain(context, extras);
    }

    /** The system's page of this app, where auto start and background rights are granted. */
    public static boolean openAutoLaunchSettings(Context context) {
        return startOrFalse(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }

    /** Returns false when the clipboard is not available. */
    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) {
            return false;
        }
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    public static boolean isWechatInstalled(Context context) {
        return isWeChatInstalled(context);
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isNightMode(Context context) {
        return isDarkMode(context);
    }

    public static boolean isLightMode(Context context) {
        return !isDarkMode(context);
    }

    /** The default zone's offset from UTC now, in milliseconds (summer time included). */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /** The colour the theme gives the attribute; 0 when the theme lacks it. */
    public static int getAttrColor(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        return theme.resolveAttribute(attr, value, true) ? value.data : 0;
    }

    /** Thousands grouped with commas: 4721 gives "4,721". */
    public static String formatNumber(long number) {
        return String.format(java.util.Locale.US, "%,d", number);
    }

    /** Fades the view in. */
    public static void animateIn(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }

    public static void initSystemBar(Activity activity) {
        initStatusBar(activity);
    }

    // Status bar icons: true gives dark icons (for a light top bar), false light ones.

    public static void setLightStatusBar(Activity activity, boolean light) {
        setStatusBarLightMode(activity, light);
    }

    public static void setStatusBarDarkMode(Activity activity, boolean darkIcons) {
        setStatusBarLightMode(activity, darkIcons);
    }

    public static void setStatusBarDarkText(Activity activity, boolean darkText) {
        setStatusBarLightMode(activity, darkText);
    }

    public static void setDarkMode(Activity activity, boolean darkIcons) {
        setStatusBarLightMode(activity, darkIcons);
    }

    public static void updateStatusBar(Activity activity, boolean darkIcons) {
        setStatusBarLightMode(activity, darkIcons);
    }

    public static void applyStatusBarStyle(Activity activity, boolean darkIcons) {
        setStatusBarLightMode(activity, darkIcons);
    }

    public static void applyWindowTheme(Activity activity, boolean darkIcons) {
        setStatusBarLightMode(activity, darkIcons);
    }

    /** The window as every screen starts: drawn under a transparent status bar. */
    public static void setupWindow(Activity activity) {
        initStatusBar(activity);
    }

    /** The colour of links in the app's texts: its primary blue (colorPrimary in colors.xml). */
    public static int getLinkColor() {
        return 0xFF3F7FE0;
    }

    // ---- Used by the schedule screens ----

    /** Starts the screen with the extras (a null bundle adds none). */
    public static void startActivity(Context context, Class<? extends Activity> clazz, Bundle extras) {
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- Used by the account screens ----

    /**
     * The login screen (account/activity/LoginActivity) over the given screen; `again` is passed
     * along as LoginActivity.start's flag, which it does not read.
     */
    public static void showLoginDialog(Context context, boolean again) {
        startOrFalse(context, new Intent().setComponent(
                new ComponentName(context, "cn.cynevik.calendar.android.account.activity.LoginActivity")));
    }

    /**
     * Screen adaptation: the activity's density is set so the screen is 360dp wide, the width its
     * layouts are drawn for; text keeps the user's font scale.
     */
    public static void adapt(Activity activity) {
        android.util.DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = system.widthPixels / 360f;
        metrics.scaledDensity = density * (system.scaledDensity / system.density);
        metrics.density = density;
        metrics.densityDpi = (int) (160 * density);
    }

    /** The display's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The display's height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A screen that hands out the activity it runs in (PersonalCenterActivity). */
    public interface ActivityProvider {
        Activity provideActivity();
    }

    /** Pads the view's top by the status bar inset top (in px), keeping its other paddings. */
    public static void applyTopInset(android.view.View view, int top) {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }
}
