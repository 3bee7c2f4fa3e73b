package cn.cynevik.calendar.android.widget.theme;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import java.util.List;
import java.util.concurrent.Callable;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.dao.CalendarSchWidgetSettingDao;
import cn.cynevik.calendar.android.dao.CalendarWidgetSettingDao;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.ScheduleEntityDao;
import cn.cynevik.calendar.android.dao.TodoGrade4WidgetSettingDao;
import cn.cynevik.calendar.android.dao.TodoWidgetSettingDao;
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.widget.setting.CalendarSchWidgetSetting;
import cn.cynevik.calendar.android.widget.setting.CalendarWidgetSetting;
import cn.cynevik.calendar.android.widget.setting.TodoGrade4WidgetSetting;
import cn.cynevik.calendar.android.widget.setting.TodoWidgetSetting;
import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The widgets' stored settings (one row per user and widget id, created with defaults on first
 * use and marked deleted when the widget is removed) and the look they give: light or dark
 * (style 0 light, 1 dark, anything else follows the system) and the image alphas (0..255).
 * Not the app's theme (more.settings.theme).
 */
public final class ThemeManager {

    public static final int STYLE_LIGHT = 0;
    public static final int STYLE_DARK = 1;
    public static final int STYLE_SYSTEM = 2;

    private static final CalendarWidgets CALENDAR = new CalendarWidgets();
    private static final CalendarSchWidgets CALENDAR_SCHEDULE = new CalendarSchWidgets();
    private static final TodoWidgets TODO = new TodoWidgets();
    private static final TodoGrade4Widgets TODO_GRADE4 = new TodoGrade4Widgets();

    private ThemeManager() {
    }

    public static CalendarWidgets calendar() { return CALENDAR; }
    public static CalendarSchWidgets calendarSchedule() { return CALENDAR_SCHEDULE; }
    public static TodoWidgets todo() { return TODO; }
    public static TodoGrade4Widgets todoGrade4() { return TODO_GRADE4; }

    static DaoSession session() {
        return WMApplication.getInstance().getDaoSession();
    }

    /** Whether a setting's style gives the dark look. */
    public static boolean isDark(int style) {
        if (style == STYLE_LIGHT) return false;
        if (style == STYLE_DARK) return true;
        return ActivityUtils.isDarkMode(WMApplication.getInstance());
    }

    /** An alpha of 0..1 as 0..255 for setImageAlpha. */
    static int toAlpha(float alpha) {
        return Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
    }

    /** Preview text colours of the calendar widgets' light or dark look. */
    static PreviewColors previewColors(int style) {
        return isDark(style) ? PreviewColors.DARK : PreviewColors.LIGHT;
    }

    /** The user's live setting of a widget, stored with the given defaults on first use. */
    static <S> S getOrCreate(AbstractDao<S, Long> dao, Property userIdProperty, Property widgetIdProperty,
                             Property deletedProperty, long userId, int appWidgetId, Supplier<S> defaults) {
        List<S> found = dao.queryBuilder()
                .where(userIdProperty.eq(userId), widgetIdProperty.eq((long) appWidgetId),
                        deletedProperty.eq(false))
                .limit(1).list();
        if (!found.isEmpty()) {
            return found.get(0);
        }
        S setting = defaults.get();
        dao.insert(setting);
        return setting;
    }

    /** Marks a widget's setting deleted (the row stays). */
    static <S> Completable markDeleted(Callable<S> load, Consumer<S> setDeleted, AbstractDao<S, Long> dao) {
        return Completable.fromAction(() -> {
            S setting = load.call();
            setDeleted.accept(setting);
            dao.insertOrReplace(setting);
        });
    }

    /** The single-day calendar widgets. */
    public static final class CalendarWidgets {
        private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
        private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
        private static final int[] ZODIAC_ICONS = {
                R.drawable.widget_zodiac_rat, R.drawable.widget_zodiac_ox, R.drawable.widget_zodiac_tiger,
                R.drawable.widget_zodiac_rabbit, R.drawable.widget_zodiac_dragon, R.drawable.widget_zodiac_snake,
                R.drawable.widget_zodiac_horse, R.drawable.widget_zodiac_goat, R.drawable.widget_zodiac_monkey,
                R.drawable.widget_zodiac_rooster, R.drawable.widget_zodiac_dog, R.drawable.widget_zodiac_pig};

        @NonNull
        public CalendarWidgetSetting getSetting(long userId, int appWidgetId) {
            return getOrCreate(session().getCalendarWidgetSettingDao(), CalendarWidgetSettingDao.Properties.UserId,
                    CalendarWidgetSettingDao.Properties.AppWidgetId, CalendarWidgetSettingDao.Properties.Deleted, userId, appWidgetId,
                    () -> new CalendarWidgetSetting(null, userId, appWidgetId, STYLE_SYSTEM, 1f, 1f, 1f, 1f, true, false));
        }

        public void saveSetting(CalendarWidgetSetting setting) {
            session().getCalendarWidgetSettingDao().insertOrReplace(setting);
        }

        public Completable deleteSetting(long userId, int appWidgetId) {
            return markDeleted(() -> getSetting(userId, appWidgetId), setting -> setting.setDeleted(true),
                    session().getCalendarWidgetSettingDao());
        }

        public int getBackgroundAlpha(CalendarWidgetSetting setting) {
            return toAlpha(isDark(setting.getStyle()) ? setting.getDarkBackgroundAlpha() : setting.getBackgroundAlpha());
        }

        public int getZodiacAlpha(CalendarWidgetSetting setting) {
            return toAlpha(isDark(setting.getStyle()) ? setting.getDarkImageAlpha() : setting.getImageAlpha());
        }

        /** The zodiac animal of an earthly branch (its first character); the rat if unknown. */
        @DrawableRes
        public int getZodiacIcon(String earthlyBranch) {
            int index = earthlyBranch == null || earthlyBranch.isEmpty() ? -1 : BRANCHES.indexOf(earthlyBranch.charAt(0));
            return ZODIAC_ICONS[Math.max(index, 0)];
        }

        /** getSetting off the caller's thread. */
        public Single<CalendarWidgetSetting> getCalendarSetting(long userId, int appWidgetId) {
            return Single.fromCallable(() -> getSetting(userId, appWidgetId));
        }

        /** The slider defaults of the light look (the style-0 defaults). */
        public StyleConfig getDefaultGroup() { return StyleConfig.CALENDAR_LIGHT; }

        /** The slider defaults of the dark look. */
        public StyleConfig getAlternateGroup() { return StyleConfig.CALENDAR_DARK; }

        /** The defaults of a style's look, marked on the configuration sliders. */
        public StyleConfig getCalendarConfig(int style) {
            return isDark(style) ? getAlternateGroup() : getDefaultGroup();
        }

        public PreviewColors getCalendarStyle(int style) {
            return previewColors(style);
        }

        /** The zodiac art of an animal name (鼠 .. 猪); the rat if unknown. */
        @DrawableRes
        public int getAnimalImage(String animal) {
            int index = animal == null || animal.isEmpty() ? -1 : ANIMALS.indexOf(animal.charAt(0));
            return ZODIAC_ICONS[Math.max(index, 0)];
        }
    }

    /** The calendar widgets with the next schedule. */
    public static final class CalendarSchWidgets {
        @NonNull
        public CalendarSchWidgetSetting getSetting(long userId, int appWidgetId) {
            return getOrCreate(session().getCalendarSchWidgetSettingDao(), CalendarSchWidgetSettingDao.Properties.UserId,
                    CalendarSchWidgetSettingDao.Properties.AppWidgetId, CalendarSchWidgetSettingDao.Properties.Deleted, userId, appWidgetId,
                    () -> new CalendarSchWidgetSetting(null, userId, appWidgetId, STYLE_SYSTEM, 1f, 1f, false));
        }

        public void saveSetting(CalendarSchWidgetSetting setting) {
            session().getCalendarSchWidgetSettingDao().insertOrReplace(setting);
        }

        public Completable deleteSetting(long userId, int appWidgetId) {
            return markDeleted(() -> getSetting(userId, appWidgetId), setting -> setting.setDeleted(true),
                    session().getCalendarSchWidgetSettingDao());
        }

        public int getBackgroundAlpha(CalendarSchWidgetSetting setting) {
            return toAlpha(isDark(setting.getStyle()) ? setting.getDarkBackgroundAlpha() : setting.getBackgroundAlpha());
        }

        /** The first schedule that starts from now on, or null. */
        @Nullable
        @SuppressWarnings("unchecked")
        public Schedule getNextSchedule() {
            AbstractDao<Schedule, Long> dao = (AbstractDao<Schedule, Long>) session().getDao(Schedule.class);
            List<Schedule> next = dao.queryBuilder()
                    .where(ScheduleEntityDao.Properties.StartTime.ge(System.currentTimeMillis()))
                    .orderAsc(ScheduleEntityDao.Properties.StartTime)
                    .limit(1).list();
            return next.isEmpty() ? null : next.get(0);
        }

        /** getSetting off the caller's thread. */
        public Single<CalendarSchWidgetSetting> getSchSetting(long userId, int appWidgetId) {
            return Single.fromCallable(() -> getSetting(userId, appWidgetId));
        }

        public StyleConfig getDefaultGroup() { return StyleConfig.SCHEDULE_LIGHT; }

        public StyleConfig getAlternateGroup() { return StyleConfig.SCHEDULE_DARK; }

        public StyleConfig getSchConfig(int style) {
            return isDark(style) ? getAlternateGroup() : getDefaultGroup();
        }

        public PreviewColors getSchWidgetConfig(int style) {
            return previewColors(style);
        }
    }

    /** The to-do list widgets. */
    public static final class TodoWidgets {
        @NonNull
        public TodoWidgetSetting getSetting(long userId, int appWidgetId) {
            return getOrCreate(session().getTodoWidgetSettingDao(), TodoWidgetSettingDao.Properties.UserId,
                    TodoWidgetSettingDao.Properties.AppWidgetId, TodoWidgetSettingDao.Properties.Deleted, userId, appWidgetId,
                    () -> new TodoWidgetSetting(null, userId, appWidgetId, STYLE_SYSTEM, 1f, 1f, 1f, 1f, 0,
                        SpecialCategoryIds.ID_DEFAULT, true, false, true, true, true, false, 0));
        }

        /** getSetting off the caller's thread. */
        public Single<TodoWidgetSetting> loadWidgetSetting(long userId, int appWidgetId) {
            return Single.fromCallable(() -> getSetting(userId, appWidgetId));
        }

        public void saveSetting(TodoWidgetSetting setting) {
            session().getTodoWidgetSettingDao().insertOrReplace(setting);
        }

        public Completable deleteSetting(long userId, int appWidgetId) {
            return markDeleted(() -> getSetting(userId, appWidgetId), setting -> setting.setDeleted(true),
                    session().getTodoWidgetSettingDao());
        }

        public WidgetTheme getTheme(TodoWidgetSetting setting) {
            return isDark(setting.getStyle()) ? WidgetTheme.DARK : WidgetTheme.LIGHT;
        }

        public int getBackgroundAlpha(TodoWidgetSetting setting) {
            return toAlpha(isDark(setting.getStyle()) ? setting.getDarkBackgroundAlpha() : setting.getBackgroundAlpha());
        }
    }

    /** The to-do widgets with four lists, one per grade. */
    public static final class TodoGrade4Widgets {
        @NonNull
        public TodoGrade4WidgetSetting getSetting(long userId, int appWidgetId) {
            return getOrCreate(session().getTodoGrade4WidgetSettingDao(), TodoGrade4WidgetSettingDao.Properties.UserId,
                    TodoGrade4WidgetSettingDao.Properties.AppWidgetId, TodoGrade4WidgetSettingDao.Properties.Deleted, userId, appWidgetId,
                    () -> new TodoGrade4WidgetSetting(null, userId, appWidgetId, STYLE_SYSTEM, 1f, 1f, 1f, 1f, 0,
                        SpecialCategoryIds.ID_DEFAULT, true, false, true, true, false));
        }

        /** getSetting off the caller's thread. */
        public Single<TodoGrade4WidgetSetting> loadWidgetSetting(long userId, int appWidgetId) {
            return Single.fromCallable(() -> getSetting(userId, appWidgetId));
        }

        public void saveSetting(TodoGrade4WidgetSetting setting) {
            session().getTodoGrade4WidgetSettingDao().insertOrReplace(setting);
        }

        public Completable deleteSetting(long userId, int appWidgetId) {
            return markDeleted(() -> getSetting(userId, appWidgetId), setting -> setting.setDeleted(true),
                    session().getTodoGrade4WidgetSettingDao());
        }

        public WidgetTheme getTheme(TodoGrade4WidgetSetting setting) {
            return isDark(setting.getStyle()) ? WidgetTheme.DARK : WidgetTheme.LIGHT;
        }

        public int getBackgroundAlpha(TodoGrade4WidgetSetting setting) {
            return toAlpha(isDark(setting.getStyle()) ? setting.getDarkBackgroundAlpha() : setting.getBackgroundAlpha());
        }

        /** The grade icons take the group alpha. */
        public int getIconAlpha(TodoGrade4WidgetSetting setting) {
            return toAlpha(isDark(setting.getStyle()) ? setting.getDarkGroupBackgroundAlpha() : setting.getGroupBackgroundAlpha());
        }
    }

    /**
     * A look's default alphas: alpha for the background, brightness for the image. The
     * configuration screens mark them on the sliders (sampleLight on the background slider,
     * sampleDark on the image slider).
     */
    public static final class StyleConfig {
        static final StyleConfig CALENDAR_LIGHT = new StyleConfig(1f, 1f);
        static final StyleConfig CALENDAR_DARK = new StyleConfig(1f, 1f);
        static final StyleConfig SCHEDULE_LIGHT = new StyleConfig(1f, 1f);
        static final StyleConfig SCHEDULE_DARK = new StyleConfig(1f, 1f);

        private final float alpha;
        private final float brightness;

        StyleConfig(float alpha, float brightness) {
            this.alpha = alpha;
            this.brightness = brightness;
        }

        public float getAlpha() { return alpha; }
        public float getBrightness() { return brightness; }
        public float getSampleLight() { return alpha; }
        public float getSampleDark() { return brightness; }
    }

    /** Text colours of a calendar widget's preview: week, month, day/title, secondary lines. */
    public static final class PreviewColors {
        static final PreviewColors LIGHT = new PreviewColors(0xFF666666, 0xFF666666, 0xFF333333, 0xFF999999);
        static final PreviewColors DARK = new PreviewColors(0xFFBBBBBB, 0xFFBBBBBB, 0xFFEEEEEE, 0xFF999999);

        private final int weekColor;
        private final int monthColor;
        private final int primaryColor;
        private final int secondaryColor;

        PreviewColors(int weekColor, int monthColor, int primaryColor, int secondaryColor) {
            this.weekColor = weekColor;
            this.monthColor = monthColor;
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
        }

        @ColorInt public int getWeekColor() { return weekColor; }
        @ColorInt public int getMonthColor() { return monthColor; }
        @ColorInt public int getPrimaryColor() { return primaryColor; }
        @ColorInt public int getSecondaryColor() { return secondaryColor; }
    }
}
