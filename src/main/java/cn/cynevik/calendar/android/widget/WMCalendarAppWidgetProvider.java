/*
 * Builds and refreshes the lunar-calendar home-screen widget. loadData fetches the per-user,
 * per-widget CalendarWidgetSetting from ThemeManager, which is the data type updateWidget renders.
 * updateWidget takes today's date from the device clock, works out the lunar date and stem/branch
 * year through LunarCalendar, picks a light or dark layout from the setting, sets alpha and zodiac
 * visibility, and wires the config and launch clicks. deleteWidgetData removes the stored setting
 * in the background, and the static update() broadcasts a refresh request for every instance of
 * this provider.
 */
package cn.cynevik.calendar.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;


import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.LaunchActivity;
import cn.cynevik.assistant.android.main.WMApplication;

import com.wm.calendar.util.LunarCalendar;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Calendar;

import cn.cynevik.calendar.android.util.TimeUtils;

import cn.cynevik.calendar.android.widget.theme.ThemeManager;

import cn.cynevik.calendar.android.widget.setting.CalendarWidgetSetting;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WMCalendarAppWidgetProvider extends AppWidgetHelper<CalendarWidgetSetting> {

    @NonNull
    @Override
    public CalendarWidgetSetting loadData(int appWidgetId) {
        return ThemeManager.calendar().getSetting(TimeUtils.getUserId(), appWidgetId);
    }

    @Override
    public void updateWidget(@NonNull Context context, @NonNull
            AppWidgetManager appWidgetManager, int appWidgetId, @NonNull CalendarWidgetSetting data,
                             boolean updateList, boolean editMode, Bundle bundle) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2 and the +1 makes it 3 to match the
        // printed month and the 1-based month that LunarCalendar is given.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateWeekTitle = DateUtils.formatDateWithWeek(calendar.getTimeInMillis(), false);

        LunarCalendar lunarCalendar = new LunarCalendar();
        String lunarStr = lunarCalendar.getLunarDate(year, month, day);

        // Only element 0 of the solarToLunar result is used; that one value feeds both the stem
        // lookup and the branch lookup, and the branch string also picks the zodiac icon.
        int sexagenary = LunarCalendar.solarToLunar(year, month, day)[0];
        String heavenlyStemStr = lunarCalendar.getHeavenlyStem(sexagenary);
        String earthlyBranchStr = lunarCalendar.getEarthlyBranch(sexagenary);

        // The layout must be chosen before any setter runs, because every later call targets view
        // ids in this one RemoteViews.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(data));
        applyImageAlpha(views, data);

        views.setTextViewText(R.id.tv_week_date, dateWeekTitle);
        views.setTextViewText(R.id.tv_month, month + "月");
        views.setTextViewText(R.id.tv_widget_day, day + "");
        views.setTextViewText(R.id.tv_widget_lunar, lunarStr);
        views.setTextViewText(R.id.tv_lunar_year, heavenlyStemStr + earthlyBranchStr + "年");
        views.setImageViewResource(R.id.iv_zodiac,
                ThemeManager.calendar().getZodiacIcon(earthlyBranchStr));
        AppWidgetHelper.bindConfigClick(context, views, appWidgetId, R.id.layout_calendar_setting);
        // showImage only toggles visibility; the zodiac resource and alpha are set either way.
        if (data.getShowImage()) {
            views.setViewVisibility(R.id.iv_zodiac, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_zodiac, View.GONE);
        }
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent launchIntent = new Intent("cn.cynevik.action.WMAPPWIDGET");
        launchIntent.setClass(context, LaunchActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("wm_from", "from_calendar");
        // Request code 21 is fixed and the intent carries no widget id, so every calendar widget
        // resolves to the same PendingIntent, and FLAG_UPDATE_CURRENT rewrites its extras to the
        // same values.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 21,
                launchIntent, flags);
        views.setOnClickPendingIntent(R.id.calendar_root, launchPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void deleteWidgetData(int appWidgetId) {
        // Fire-and-forget: the delete runs on the io scheduler, and with no subscriber callbacks,
        // any error goes to RxJava's global error handler.
        ThemeManager.calendar().deleteSetting(TimeUtils.getUserId(), appWidgetId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void applyImageAlpha(RemoteViews views, CalendarWidgetSetting setting) {
        views.setInt(R.id.iv_widget_bg, "setImageAlpha",
                ThemeManager.calendar().getBackgroundAlpha(setting));
        views.setInt(R.id.iv_zodiac, "setImageAlpha",
                ThemeManager.calendar().getZodiacAlpha(setting));
    }

    @LayoutRes
    private int getLayoutId(CalendarWidgetSetting setting) {

        // STYLE_LIGHT and STYLE_DARK force a layout; any other style value follows the system
        // dark-mode setting of the application context.
        if (setting.getStyle() == ThemeManager.STYLE_LIGHT) {
            return R.layout.wm_appwidget_calendar_light;
        } else if (setting.getStyle() == ThemeManager.STYLE_DARK) {
            return R.layout.wm_appwidget_calendar_dark;
        } else {
            if (ActivityUtils.isDarkMode(WMApplication.getInstance())) {
                return R.layout.wm_appwidget_calendar_dark;
            } else {
                return R.layout.wm_appwidget_calendar_light;
            }
        }
    }

    /**
     * Uses the application context so it can be called from anywhere once WMApplication exists;
     * the broadcast itself comes from AppWidgetHelper.createUpdateIntent.
     */
    public static void update() {
        Context context = WMApplication.getInstance().getApplicationContext();
        Intent updateIntent = AppWidgetHelper.createUpdateIntent(context,
                WMCalendarAppWidgetProvider.class);
        context.sendBroadcast(updateIntent);
    }
}
