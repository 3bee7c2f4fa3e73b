package cn.cynevik.calendar.android.more.settings.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import cn.cynevik.calendar.android.R;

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
        assertEquals(R.style.MThemeDefault, ThemeAttrs.getThemeStyle(18));
        assertEquals(0, ThemeAttrs.getThemeImage(4));
        assertEquals(R.drawable.theme_img_starrysky, ThemeAttrs.getThemeImage(10));
        assertEquals(R.string.theme_desc_default, ThemeAttrs.getThemeDescRes(-1));
        assertTrue(ThemeAttrs.isPlainTheme(4));
        assertFalse(ThemeAttrs.isPlainTheme(5));
        assertFalse(ThemeAttrs.isPlainTheme(18));
    }

    @Test
    public void fromReadsTheActivityThemeWithItsFallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(ThemeAttrs.getThemeStyle(2));
        ThemeAttrs attrs = ThemeAttrs.from(activity, 2);

        assertEquals(Color.parseColor("#F4F4F4"), attrs.getPageTopBarColor());
        assertEquals(Color.parseColor("#333333"), attrs.getPageTopBarTextColor());
        assertEquals(Color.parseColor("#F4F4F4"), attrs.getFloatButtonColor());
        // Attributes the theme leaves out: colour 0, level alpha 1, checkbox colour 2.
        assertEquals(0, attrs.getReminderTopCardColor());
        assertEquals(1f, attrs.getPlanItemLevelViewAlpha(), 0f);
        assertEquals(2, attrs.getPlanItemCheckboxColor());
        assertTrue(attrs.isGreyTheme());
        assertTrue(attrs.isLightTheme());
        assertFalse(attrs.isDarkTheme());
    }
}
