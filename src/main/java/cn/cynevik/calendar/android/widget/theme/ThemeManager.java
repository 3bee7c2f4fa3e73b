package cn.cynevik.calendar.android.widget.theme;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.dao.CalendarSchWidgetSettingDao;
import cn.cynevik.calendar.android.dao.CardSmallSettingDao;
import cn.cynevik.calendar.android.dao.CalendarWidgetSettingDao;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.ScheduleEntityDao;
import cn.cynevik.calendar.android.dao.TodoGrade4WidgetSettingDao;
import cn.cynevik.calendar.android.dao.TodoWidgetSettingDao;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.plan.entity.CategoryType;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;
import cn.cynevik.calendar.android.widget.service.TodoGrade4RemoteViewsService;
import cn.cynevik.calendar.android.widget.service.TodoRemoteViewsService;
import org.greenrobot.greendao.query.QueryBuilder;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.widget.setting.CalendarSchWidgetSetting;
import cn.cynevik.calendar.android.widget.setting.CardSmallSetting;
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

        /** The first schedule that starts from now on (START_TIME is in seconds), or null. */
        @Nullable
        @SuppressWarnings("unchecked")
        public Schedule getNextSchedule() {
            AbstractDao<Schedule, Long> dao = (AbstractDao<Schedule, Long>) session().getDao(Schedule.class);
            List<Schedule> next = dao.queryBuilder()
                    .where(ScheduleEntityDao.Properties.StartTime.ge(System.currentTimeMillis() / 1000))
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
                        CategoryType.DEFAULT, true, false, true, true, true, false, 0));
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

        /** The look of a style (light, dark or the system's); the text style keeps the same colours. */
        public WidgetTheme getTheme(int style, int textStyle) {
            return isDark(style) ? WidgetTheme.DARK : WidgetTheme.LIGHT;
        }

        public WidgetTheme getWidgetTheme(int style, int textStyle) {
            return getTheme(style, textStyle);
        }

        /** A row's card background: the priority's colour (color 1-3 low to high; 0 is plain). */
        @DrawableRes
        public int getItemBackgroundRes(Plan plan) {
            switch (plan.getColor()) {
                case 1: return R.drawable.widget_bg_todo_item_priority_low;
                case 2: return R.drawable.widget_bg_todo_item_priority_medium;
                case 3: return R.drawable.widget_bg_todo_item_priority_high;
                default: return R.drawable.widget_bg_todo_item;
            }
        }

        /**
         * The widget's rows: the open plans of the list (sort 0 by reminder time, 1 by priority,
         * 2 by the list's own order), without the overdue ones unless showExpired, then under a
         * "已完成" title the done ones if showFinished; at most limit plans.
         */
        public List<TodoRemoteViewsService.ListItem> loadTodoItems(long userId, int limit, long categoryId,
                                                                   boolean showFinished, boolean showExpired, int sortOrder) {
            List<Plan> plans = queryListPlans(categoryId, showFinished);
            long now = System.currentTimeMillis();
            List<Plan> open = new ArrayList<>();
            List<Plan> done = new ArrayList<>();
            for (Plan plan : plans) {
                if (plan.getDone()) {
                    done.add(plan);
                } else if (showExpired || plan.getAlarmTime() <= 0 || plan.getAlarmTime() >= now) {
                    open.add(plan);
                }
            }
            Collections.sort(open, planComparator(sortOrder));
            List<TodoRemoteViewsService.ListItem> items = new ArrayList<>();
            int count = 0;
            for (Plan plan : open) {
                if (count++ >= limit) return items;
                items.add(new TodoRemoteViewsService.PlanItem(plan,
                        TodoGrade4RemoteViewsService.PlanListAdapter.Companion.formatPlanTime(plan), false));
            }
            if (!done.isEmpty() && count < limit) {
                items.add(new TodoRemoteViewsService.TitleItem("已完成"));
                for (Plan plan : done) {
                    if (count++ >= limit) break;
                    items.add(new TodoRemoteViewsService.PlanItem(plan,
                            TodoGrade4RemoteViewsService.PlanListAdapter.Companion.formatPlanTime(plan), true));
                }
            }
            return items;
        }

        /** The lists for a widget's category picker, counted with that widget's filters. */
        public Single<List<PlanCategory>> loadCategories(long userId, List<PlanCategory> categories, int appWidgetId) {
            return Single.defer(() -> {
                TodoWidgetSetting setting = getSetting(userId, appWidgetId);
                return filterCategories(userId, categories, setting.getShowFinished(), setting.getShowExpired(),
                        setting.getSortOrder());
            });
        }

        /**
         * The lists the picker offers, each with its number of plans (done ones only if
         * showFinished, overdue ones only if showExpired); the sort order does not change them.
         */
        public Single<List<PlanCategory>> filterCategories(long userId, List<PlanCategory> categories,
                                                           boolean showFinished, boolean showExpired, int sortOrder) {
            return Single.fromCallable(() -> {
                long now = System.currentTimeMillis();
                for (PlanCategory category : categories) {
                    int count = 0;
                    for (Plan plan : queryListPlans(category.getId(), showFinished)) {
                        if (plan.getDone() || showExpired || plan.getAlarmTime() <= 0 || plan.getAlarmTime() >= now) {
                            count++;
                        }
                    }
                    category.setPlanCount(count);
                }
                return categories;
            });
        }
    }

    /** A list's plans ("all to-dos": every list but the archive; 0: the collected ones), done ones only if asked. */
    static List<Plan> queryListPlans(long categoryId, boolean withDone) {
        QueryBuilder<Plan> builder = session().getPlanEntityDao().queryBuilder();
        if (categoryId == CategoryType.ID_ALL_TODO) {
            builder.where(PlanEntityDao.Properties.CategoryId.notEq(CategoryType.ID_ARCHIVED));
        } else if (categoryId == 0) {
            builder.where(PlanEntityDao.Properties.IsCollect.eq(true));
        } else {
            builder.where(PlanEntityDao.Properties.CategoryId.eq(categoryId));
        }
        if (!withDone) {
            builder.where(PlanEntityDao.Properties.Done.eq(false));
        }
        return builder.list();
    }

    /** Sort 0: by reminder time (plans without one last); 1: by priority (color 1-3), highest first; else the list's order. */
    static Comparator<Plan> planComparator(int sortOrder) {
        if (sortOrder == 0) {
            return (a, b) -> Long.compare(a.getAlarmTime() > 0 ? a.getAlarmTime() : Long.MAX_VALUE,
                    b.getAlarmTime() > 0 ? b.getAlarmTime() : Long.MAX_VALUE);
        }
        if (sortOrder == 1) {
            return (a, b) -> Integer.compare(b.getColor(), a.getColor());
        }
        return (a, b) -> Integer.compare(a.getSortOrder(), b.getSortOrder());
    }

    /** The to-do widgets with four lists, one per grade. */
    public static final class TodoGrade4Widgets {
        @NonNull
        public TodoGrade4WidgetSetting getSetting(long userId, int appWidgetId) {
            return getOrCreate(session().getTodoGrade4WidgetSettingDao(), TodoGrade4WidgetSettingDao.Properties.UserId,
                    TodoGrade4WidgetSettingDao.Properties.AppWidgetId, TodoGrade4WidgetSettingDao.Properties.Deleted, userId, appWidgetId,
                    () -> new TodoGrade4WidgetSetting(null, userId, appWidgetId, STYLE_SYSTEM, 1f, 1f, 1f, 1f, 0,
                        CategoryType.DEFAULT, true, false, true, true, false));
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

        /**
         * One quadrant's plans (priority, the plan's color 0..3) of a list, open ones first by reminder time, at
         * most limit; done ones only if showFinished, overdue open ones only if showExpired.
         */
        public List<Plan> queryPlans(long userId, long categoryId, int level, int limit,
                                     boolean showFinished, boolean showExpired) {
            long now = System.currentTimeMillis();
            List<Plan> open = new ArrayList<>();
            List<Plan> done = new ArrayList<>();
            for (Plan plan : queryListPlans(categoryId, showFinished)) {
                if (plan.getColor() != level) continue;
                if (plan.getDone()) {
                    done.add(plan);
                } else if (showExpired || plan.getAlarmTime() <= 0 || plan.getAlarmTime() >= now) {
                    open.add(plan);
                }
            }
            Collections.sort(open, planComparator(0));
            open.addAll(done);
            return open.size() > limit ? new ArrayList<>(open.subList(0, limit)) : open;
        }

        /** The lists the picker offers, counted as the to-do widget counts them. */
        public Single<List<PlanCategory>> filterCategories(long userId, List<PlanCategory> categories,
                                                           boolean showFinished, boolean showExpired, int sortOrder) {
            return TODO.filterCategories(userId, categories, showFinished, showExpired, sortOrder);
        }

        /** The default alphas of a style's look (type 0 light, 1 dark, 2 the system's). */
        public FontSizeConfig getDefaultAlphas(int type, int textStyle) {
            return isDark(type) ? FontSizeConfig.darkDefault() : FontSizeConfig.lightDefault();
        }

        /** The preview look of a style (type 0 light, 1 dark, 2 the system's). */
        public WidgetTheme getWidgetStyle(int type, int textStyle) {
            return isDark(type) ? WidgetTheme.DARK : WidgetTheme.LIGHT;
        }
    }

    /** The reminder card widgets (large and small): one setting row per user and widget. */
    public static final class CardWidgets {
        @NonNull
        public CardSmallSetting getCardSetting(long userId, int appWidgetId) {
            List<CardSmallSetting> found = session().getCardSmallSettingDao().queryBuilder()
                    .where(CardSmallSettingDao.Properties.UserId.eq(userId),
                            CardSmallSettingDao.Properties.AppWidgetId.eq((long) appWidgetId))
                    .limit(1).list();
            if (!found.isEmpty()) {
                return found.get(0);
            }
            CardSmallSetting setting = new CardSmallSetting(null, userId, appWidgetId, 0L, 0, "", 255,
                    0xFFFFFFFF, 0xFFFFFFFF, true, true);
            session().getCardSmallSettingDao().insert(setting);
            return setting;
        }

        public void saveCardSetting(CardSmallSetting setting) {
            session().getCardSmallSettingDao().insertOrReplace(setting);
        }

        /** Drops the widget's setting row. */
        public Completable deleteCardSetting(long userId, int appWidgetId) {
            return Completable.fromAction(() -> session().getCardSmallSettingDao().queryBuilder()
                    .where(CardSmallSettingDao.Properties.UserId.eq(userId),
                            CardSmallSettingDao.Properties.AppWidgetId.eq((long) appWidgetId))
                    .buildDelete().executeDeleteWithoutDetachingEntities());
        }

        /** The look the setting's background mode gives. */
        public CardWidgetInfo getTheme(CardSmallSetting setting) {
            return CardWidgetInfo.of(setting.getBackgroundMode());
        }

        /** The look of a background mode (the style list's item id, or 100 for the user's picture). */
        public CardWidgetInfo getCardStyle(int mode) {
            return CardWidgetInfo.of(mode);
        }
    }

    private static final CardWidgets CARDS = new CardWidgets();

    /** The reminder card widgets' settings and looks. */
    public static CardWidgets getInstance() { return CARDS; }

    /**
     * A look's default alphas: alpha for the background, brightness for the image. The
     * configuration screens mark them on the sliders.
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
