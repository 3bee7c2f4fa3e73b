/*
 * Checks how ThemeAttrs maps theme numbers to styles, images, description strings and the plain
 * kind, including numbers outside 0..17. It also checks how ThemeAttrs reads colours and flags
 * from an activity's theme. The last test walks every number from -1, standing for the base
 * AppTheme, to 17. Each theme must resolve every attribute in AppThemeAttrs plus eight more read
 * elsewhere, and keep a few foreground and background colour pairs apart.
 */
package cn.cynevik.calendar.android.more.settings.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.util.ActivityUtils;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The theme numbering 0..17 and the index-by-index reading of the theme's attributes. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAttrsTest {

    @Test
    public void themeNumbersMapToStylesImagesAndKinds() {
        assertEquals(R.style.MThemeDefault, ThemeAttrs.getThemeStyle(0));
        assertEquals(R.style.MThemeColorWhite, ThemeAttrs.getThemeStyle(2));
        assertEquals(R.style.MThemeImageNewYear, ThemeAttrs.getThemeStyle(17));
        // 18 lies past the last theme and falls back to the default style, like theme 0.
        assertEquals(R.style.MThemeDefault, ThemeAttrs.getThemeStyle(18));
        // Theme 4 has no background image, so 0 is returned instead of a drawable id.
        assertEquals(0, ThemeAttrs.getThemeImage(4));
        assertEquals(R.drawable.theme_img_starrysky, ThemeAttrs.getThemeImage(10));
        // A negative number falls back to the default description.
        assertEquals(R.string.theme_desc_default, ThemeAttrs.getThemeDescRes(-1));
        assertTrue(ThemeAttrs.isPlainTheme(4));
        assertFalse(ThemeAttrs.isPlainTheme(5));
        // Out-of-range 18 does not count as plain, even though it maps to the default style.
        assertFalse(ThemeAttrs.isPlainTheme(18));
    }

    @Test
    public void fromReadsTheActivityThemeWithItsFallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // from() reads the activity's current theme, so setTheme must come first, and with the
        // same number that from() is given.
        activity.setTheme(ThemeAttrs.getThemeStyle(2));
        ThemeAttrs attrs = ThemeAttrs.from(activity, 2);

        assertEquals(Color.parseColor("#F4F4F4"), attrs.getPageTopBarColor());
        assertEquals(Color.parseColor("#333333"), attrs.getPageTopBarTextColor());
        assertEquals(Color.parseColor("#F4F4F4"), attrs.getFloatButtonColor());
        // Given by AppTheme: the top card in the theme's accent, level alpha 1, checkbox colour 2.
        assertEquals(Color.parseColor("#555555"), attrs.getReminderTopCardColor());
        assertEquals(1f, attrs.getPlanItemLevelViewAlpha(), 0f);
        assertEquals(2, attrs.getPlanItemCheckboxColor());
        // The white theme counts as grey and light but not dark.
        assertTrue(attrs.isGreyTheme());
        assertTrue(attrs.isLightTheme());
        assertFalse(attrs.isDarkTheme());
    }

    /** Every theme gives a value to each attribute the code reads, with states told apart. */
    @Test
    public void everyThemeSetsEveryAttributeTheCodeReads() {
        int[] more = {R.attr.reminderUrgentColor, R.attr.reminderDoneColor, R.attr.reminderDefaultColor,
                R.attr.detailTimeNowLineColor, R.attr.detailTimeEventColor, R.attr.detailTimeTextColor,
                R.attr.detailTimeGridColor, R.attr.detailTimeLabelColor};
        for (int type = -1; type <= 17; type++) {
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            // Type -1 applies the base AppTheme, so the base style is held to the same rules as
            // the numbered themes.
            activity.setTheme(type < 0 ? R.style.AppTheme : ThemeAttrs.getThemeStyle(type));
            // Two attribute sets in one loop: the declared AppThemeAttrs styleable, and the eight
            // extra attributes in more.
            for (int[] set : new int[][] {R.styleable.AppThemeAttrs, more}) {
                TypedArray read = activity.getTheme().obtainStyledAttributes(set);
                for (int i = 0; i < set.length; i++) {
                    String attr = type + " " + activity.getResources().getResourceEntryName(set[i]);
                    // hasValue is false for an attribute the theme leaves unset, and
                    // TYPE_ATTRIBUTE marks a reference that did not resolve. The message "type
                    // name" says which theme and which attribute failed.
                    assertTrue(attr, read.hasValue(i) && read.getType(i) != TypedValue.TYPE_ATTRIBUTE);
                }
                // Each TypedArray is recycled before the next one is obtained, as the platform
                // requires.
                read.recycle();
            }
            // Math.max turns -1 into 0, so AppTheme is read as theme 0.
            ThemeAttrs attrs = ThemeAttrs.from(activity, Math.max(type, 0));
            assertNotNull(activity.getDrawable(attrs.getReminderListCardLineRes()));
            assertNotEquals(attrs.getPageTopBarColor(), attrs.getPageTopBarTextColor());
            assertNotEquals(attrs.getCurrentDayBgColor(), attrs.getCurrentDayTextColor());
            Set<Integer> dayColours = new HashSet<>();
            // The first three entries of more are the urgent, done and default reminder colours.
            // Three distinct values mean the set's size is exactly 3.
            for (int i = 0; i < 3; i++) {
                dayColours.add(ActivityUtils.getAttrColor(activity.getTheme(), more[i]));
            }
            assertEquals(3, dayColours.size());
        }
    }
}
