package com.wm.calendar.model

/**
 * The colours a calendar page is drawn with, as a screen fills them from its skin (ThemeStyles)
 * and hands them to the week and day pagers.
 */
class ThemeColors {
    var backgroundColor = 0
    var textColor = 0
    var secondaryTextColor = 0
    var selectedTextColor = 0
    var selectedBackgroundColor = 0
    var todayTextColor = 0
    var lunarTextColor = 0
    var weekendTextColor = 0
    var todayBackgroundColor = 0
    var holidayTextColor = 0
    var holidayBackgroundColor = 0
    var workdayTextColor = 0
    var workdayBackgroundColor = 0
    var festivalTextColor = 0
    var solarTermTextColor = 0
    var eventDotColor = 0
    var otherMonthTextColor = 0
    var selectedLunarTextColor = 0
    var todayLunarTextColor = 0
    var weekHeaderTextColor = 0
    var weekendLunarTextColor = 0
    var dividerColor = 0
    var otherMonthLunarTextColor = 0

    /** 1: the week row of the day agenda; the day info list hides its header for it. */
    var styleType = 0

    var titleColor = 0
    var timeColor = 0
    var subTextColor = 0
    var primaryTextColor = 0
    var hasElevation = false

    /** The week view's circle around the selected day: the selected background. */
    val selectedCircleBgColor: Int
        get() = selectedBackgroundColor
}
