package cn.cynevik.calendar.android.widget.theme

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import cn.cynevik.calendar.android.R

/**
 * A reminder card widget's look, chosen by the setting's backgroundMode: the default look with a
 * background per reminder state (hasStateBackgrounds: active for an enabled reminder, empty
 * before, past after), plain light and dark cards, picture cards drawn as a rounded bitmap
 * (isBitmapBackground), and the user's own picture (mode 100, customImageTheme()). Each background
 * has a large and a small (small*) variant; textColor and isShadowEnabled are the text defaults
 * the look gives.
 */
class CardWidgetInfo(
    val id: Int,
    val hasStateBackgrounds: Boolean,
    val isBitmapBackground: Boolean,
    @DrawableRes val activeBackground: Int,
    @DrawableRes val emptyBackground: Int,
    @DrawableRes val pastBackground: Int,
    @DrawableRes val smallActiveBackground: Int,
    @DrawableRes val smallEmptyBackground: Int,
    @DrawableRes val smallPastBackground: Int,
    @ColorInt val textColor: Int,
    val isShadowEnabled: Boolean
) {
    /** The user's picture or, without one, this placeholder (large card). */
    @DrawableRes
    val defaultImage: Int = R.drawable.reminder_card_bg_custom

    /** The same for the small card. */
    @DrawableRes
    val defaultSmallImage: Int = R.drawable.icon_card_style_small_add_wallpaper

    companion object {
        /** backgroundMode of the user's own picture. */
        const val MODE_CUSTOM_IMAGE = 100

        private val DEFAULT = CardWidgetInfo(
            0, true, false,
            R.drawable.reminder_card_bg_today, R.drawable.reminder_card_bg_future, R.drawable.reminder_card_bg_ended,
            R.drawable.icon_card_style_small_text, R.drawable.icon_card_style_small_transparent,
            R.drawable.icon_card_style_small_background, Color.WHITE, true
        )
        private val LIGHT = plain(1, R.drawable.reminder_card_bg_light, R.drawable.icon_card_style_small_light, Color.parseColor("#2A2A2A"), false)
        private val DARK = plain(2, R.drawable.reminder_card_bg_dark, R.drawable.icon_card_style_small_dark, Color.WHITE, false)
        private val PICTURES = listOf(
            picture(3, R.drawable.reminder_card_bg_image1, R.drawable.icon_card_style_small_pig),
            picture(4, R.drawable.reminder_card_bg_image2, R.drawable.icon_card_style_small_car),
            picture(5, R.drawable.reminder_card_bg_image4, R.drawable.icon_card_style_small_dinosaur),
            picture(6, R.drawable.reminder_card_bg_image5, R.drawable.icon_card_style_small_kitty),
            picture(7, R.drawable.reminder_card_bg_image3, R.drawable.icon_card_style_small_cat)
        )
        private val CUSTOM = CardWidgetInfo(
            MODE_CUSTOM_IMAGE, false, true,
            R.drawable.reminder_card_bg_custom, R.drawable.reminder_card_bg_custom, R.drawable.reminder_card_bg_custom,
            R.drawable.icon_card_style_small_add_wallpaper, R.drawable.icon_card_style_small_add_wallpaper,
            R.drawable.icon_card_style_small_add_wallpaper, Color.WHITE, true
        )

        private fun plain(id: Int, large: Int, small: Int, textColor: Int, shadow: Boolean) =
            CardWidgetInfo(id, false, false, large, large, large, small, small, small, textColor, shadow)

        private fun picture(id: Int, large: Int, small: Int) =
            CardWidgetInfo(id, false, true, large, large, large, small, small, small, Color.WHITE, true)

        /** The look of the user's own picture (backgroundMode 100). */
        @JvmStatic
        fun customImageTheme(): CardWidgetInfo = CUSTOM

        /** The look of a backgroundMode; an unknown mode gives the default look. */
        @JvmStatic
        fun of(mode: Int): CardWidgetInfo = when (mode) {
            MODE_CUSTOM_IMAGE -> CUSTOM
            1 -> LIGHT
            2 -> DARK
            in 3..7 -> PICTURES[mode - 3]
            else -> DEFAULT
        }
    }
}
