/*
 * Holds one festival's name, date, type, mark and holiday flag, and orders festivals by display
 * priority. Natural ordering delegates to compareByPriority, so sorting puts higher marks first.
 * Among equal marks, type 2 comes before all others, public holidays come before non-holidays, and
 * type 1 follows other public holidays.
 */
package com.wm.calendar.model;

public class FestivalItem implements Comparable{
    private String name;
    private int year;
    private int month;
    private int day;
    private int type = 0;
    private int mark = 0;
    private boolean isPublicHoliday;

    /**
     * Lunar wins over public holiday: (true, true) gives 8, (false, true) gives 4, and neither
     * gives 0.
     */
    public static int buildFlags(boolean isLunar,boolean isPublicHoliday){
        int flag = 0;
        if (isLunar){
            flag |= 8;
        } else if (isPublicHoliday){
            flag |= 4;
        }

        return flag;
    }

    public FestivalItem(String name, int year, int m, int d, int type, int mark, boolean isPublicHoliday) {
        this.name = name;
        this.year = year;
        this.month = m;
        this.day = d;
        this.type = type;
        this.mark = mark;
        this.isPublicHoliday = isPublicHoliday;
    }



    /**
     * A negative result puts this item first. Unequal marks decide alone, higher first: mark 3
     * against mark 1 returns Integer.compare(1, 3) = -1. On equal marks, type 2 leads. Otherwise,
     * when both are holidays, a type 1 item trails. Otherwise a holiday leads a non-holiday, and
     * all else returns 0.
     */
    public int compareByPriority(FestivalItem other) {

        int res = 0;
        if (other.mark == this.mark) {
            if (other.type == 2 || this.type == 2) {   //type 2 排在最前
                if (other.type != 2) {
                    res = -1;
                } else {
                    if (this.type != 2) {
                        res = 1;
                    }
                }
            } else if (other.isPublicHoliday && this.isPublicHoliday && (other.type == 1 || this.type == 1)) { //都放假时，type 1 排在后面
                if (other.type != 1) {
                    res = 1;
                } else if (this.type != 1) {
                    res = -1;
                }
            } else if (other.isPublicHoliday || this.isPublicHoliday) {  //放假的放前面
                if (!other.isPublicHoliday) {
                    res = -1;
                } else if (!this.isPublicHoliday) {
                    res = 1;
                }
            }
        } else {
            res = Integer.compare(other.mark, this.mark);
        }
        return res;
    }


    public String getName() {
        return name;
    }

    public int getYear() {
        return year;
    }

    public int getType() {
        return type;
    }

    public int getMark() {
        return mark;
    }

    @Override
    public String toString() {
        return "FestivalItem[" + name + ":" + year + "-" + month + "-" + day + " ,type=" + type + ",mark=" + mark + "]";
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for a non-FestivalItem argument.
        FestivalItem item = (FestivalItem) o;
        return compareByPriority(item);
    }

}
