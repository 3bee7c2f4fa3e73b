package com.wm.calendar.model;

/**
 * The colours and switches of one calendar theme, handed to the month pager and to the list
 * pages under it.
 */
public class CalendarStyle {
    public int backgroundColor;
    public boolean backgroundIsTransparent;
    public int mainTextNormalColor;
    public int secondTextNormalColor;
    public int mainTextSelectColor;
    public int secondTextSelectColor;
    public int mainTextCurrentColor;
    public int secondTextCurrentColor;
    public int mainTextWeekendColor;
    public int selectCellBgColor;
    public int currentCellBgColor;
    public int lineColor;
    public int festivalTextColor;
    public int secondFestivalTextColor;
    public int bookInfoTextColor;
    /** The cards of the day lists under the month pager: background, main and second text. */
    public int cardColor;
    public int cardMainTextColor;
    public int cardSecondTextColor;
    public boolean hasShadow;
    public boolean drawLogo;
}
