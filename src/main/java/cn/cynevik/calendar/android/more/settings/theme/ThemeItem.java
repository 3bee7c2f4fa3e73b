/*
 * Describes the app's selectable themes, each either colour-based or drawable-based. getAllThemes
 * builds a fixed, ordered list: one drawable theme that is always open, five colour themes, three
 * animated themes locked per id by AppSettings, and eight premium themes whose lock follows the
 * VIP flag in the app config. The selector and preview read each item through its id, resource and
 * flag getters.
 */
package cn.cynevik.calendar.android.more.settings.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.more.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class ThemeItem {
    private int themeId;
    private int titleRes;
    private Drawable previewDrawable;
    private boolean colorBased;
    /**
     * Holds the colour value resolved from resources, not the resource id; it stays 0 for drawable
     * themes.
     */
    private int colorRes;
    private boolean locked;
    private boolean animated;
    private boolean premium;
    public int getThemeId() {
        return themeId;
    }
    public Drawable getPreviewDrawable() {
        // Built on the first call and reused afterwards.
        if (previewDrawable == null) {
            previewDrawable = new ColorDrawable(colorRes);
        }
        return previewDrawable;
    }
    public int getColorRes() {
        // Returns titleRes, which holds the drawable id for drawable themes and the colour
        // resource id for colour themes, not the resolved colour in colorRes.
        return titleRes;
    }
    public boolean isColorBased() {
        return colorBased;
    }
    public boolean isLocked() {
        return locked;
    }
    public boolean isAnimated() {
        return animated;
    }
    public boolean isPremium() {
        return premium;
    }
    /**
     * Drawable-theme constructor: the thumbnail id goes into titleRes and colorRes stays 0.
     */
    public ThemeItem(int themeId, int drawableId, boolean isAnimated, boolean premium, boolean locked) {
        this.themeId = themeId;
        this.colorBased = false;
        titleRes = drawableId;
        this.animated = isAnimated;
        this.premium = premium;
        this.locked = locked;
    }
    public ThemeItem(int themeId, int colorRes) {
        this.themeId = themeId;
        this.colorBased = true;
        // Resolving here needs the WMApplication instance to exist when the item is built.
        this.colorRes = WMApplication.getInstance().getResources().getColor(colorRes);
        // The resource id is kept as well, so getResId and getColorRes can return it.
        titleRes = colorRes;
        this.animated = false;
        this.premium = false;
        this.locked = false;
    }

    public static List<ThemeItem> getAllThemes() {
        // Read only for the per-id unlock state of the animated themes.
        AppSettings settings = new AppSettings(WMApplication.getInstance());

        // A single flag locks or unlocks every premium theme below.
        boolean isShowPremiumThemes = WMApplication.getInstance().getAppConfig().isVip();

        List<ThemeItem> themeIds = new ArrayList<>();
        // Add order is display order, not id order; theme 12 comes first and is never locked.
        ThemeItem item = new ThemeItem(12, R.drawable.ic_theme_balloon_thumb, false, false, false);
        themeIds.add(item);

        item = new ThemeItem(0, R.color.themeColorDefaultPrimary);
        themeIds.add(item);

        item = new ThemeItem(1, R.color.themeColorRedPrimary);
        themeIds.add(item);

        item = new ThemeItem(2, R.color.themeColorWhitePrimaryThumb);
        themeIds.add(item);

        item = new ThemeItem(3, R.color.themeColorPurplePrimary);
        themeIds.add(item);

        item = new ThemeItem(4, R.color.themeColorInkBluePrimary);
        themeIds.add(item);

        // An animated theme stays locked until the settings mark its id unlocked, e.g. 17 is
        // locked while isThemeUnlocked(17) is false.
        item = new ThemeItem(17, R.drawable.ic_theme_newyear_thumb, true, false, !settings.isThemeUnlocked(17));
        themeIds.add(item);

        item = new ThemeItem(11, R.drawable.ic_theme_triangle_thumb, true, false, !settings.isThemeUnlocked(11));
        themeIds.add(item);

        item = new ThemeItem(8, R.drawable.ic_theme_black_thumb, true, false, !settings.isThemeUnlocked(8));
        themeIds.add(item);


        // The premium themes are all open for a VIP and all locked otherwise.
        item = new ThemeItem(6, R.drawable.ic_theme_crab_thumb, false, true, !isShowPremiumThemes);
        themeIds.add(item);
        item = new ThemeItem(14, R.drawable.ic_theme_dive_thumb, false, true, !isShowPremiumThemes);
        themeIds.add(item);
        item = new ThemeItem(7, R.drawable.ic_theme_cat_thumb, false, true, !isShowPremiumThemes);
        themeIds.add(item);
        item = new ThemeItem(9, R.drawable.ic_theme_ink_thumb, false, true, !isShowPremiumThemes);
        themeIds.add(item);
        item = new ThemeItem(13, R.drawable.ic_theme_snow_thumb, false, true, !isShowPremiumThemes);
        themeIds.add(item);
        item = new ThemeItem(10, R.drawable.ic_theme_starrysky_thumb, false, true, !isShowPremiumThemes);
        themeIds.add(item);
        item = new ThemeItem(5, R.drawable.ic_theme_sport_thumb, false, true, !isShowPremiumThemes);
        themeIds.add(item);
        item = new ThemeItem(16, R.drawable.ic_theme_village_thumb, false, true, !isShowPremiumThemes);
        themeIds.add(item);

        // A new list of seventeen items is built on every call, so lock states reflect the
        // settings and VIP flag at that moment.
        return themeIds;
    }

    // ---- Used by the theme selector and preview (CalendarDayInfoAdapterV2, ThemePreviewDialogFragment) ----

    /** The theme number the preview styles its views with. */
    public int getStyleId() {
        // Gives the same value as getThemeId.
        return themeId;
    }

    /** The app's themes are all built in. */
    public boolean isLocal() {
        return true;
    }

    /** No theme is marked new. */
    public boolean isNew() {
        return false;
    }

    /** The thumbnail: the drawable, or the colour resource of a colour theme. */
    public int getResId() {
        // Gives the same value as getColorRes.
        return titleRes;
    }

    /** Built-in themes have no download address. */
    public String getUrl() {
        return null;
    }
}
