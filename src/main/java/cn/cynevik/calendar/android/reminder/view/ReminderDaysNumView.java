/*
 * Draws a whole number as a row of digit images, one drawable per decimal digit, in one of six
 * image styles. setNumber clamps the value, chooses digit sizes, and triggers a remeasure and a
 * redraw. onMeasure sizes the view exactly to the digit count, and onDraw lays the images out left
 * to right with a fixed gap. setFromDetail selects the detail-page size, and it only takes effect
 * through setNumber, the one place sizes are recomputed after construction.
 */
package cn.cynevik.calendar.android.reminder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * 日程天数
 */

public class ReminderDaysNumView extends View {
    /**
     * Digit sizes in dp: default for up to three digits, small for four or five, and detail for
     * the detail page.
     */
    private final int defaultWidth = 40;
    private final int defaultHeight = 66;
    private final int smallWidth = 27;
    private final int smallHeight = 44;
    private final int detailWidth = 38;
    private final int detailHeight = 68;
    private int numWidth;
    private int numHeight;
    /**
     * Gap in px between digits: 2dp from initSizes, and 0 once a detail-page size is applied.
     */
    private int spacing;
    /**
     * Kept at or below 99999 by setNumber, so at most five digits are drawn.
     */
    private int number = 0;
    /**
     * Picks the image set in getDigitDrawable; values other than 1 to 5 use the white-blue set.
     */
    private int style;
    //是否日程详情页
    private boolean fromDetail;

    public ReminderDaysNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    private void initSizes() {
        numWidth = ActivityUtils.dpToPx(defaultWidth);
        numHeight = ActivityUtils.dpToPx(defaultHeight);
        spacing = ActivityUtils.dpToPx(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int digits = String.valueOf(number).length();
        // Both specs are forced to EXACTLY, so the parent's limits are ignored. Example at default
        // size: 123 gives 3 × 40 + 2 × 2 = 124dp wide and 66dp high.
        int width = numWidth * digits + spacing * (digits - 1);
        int height = numHeight;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        char[] chars = String.valueOf(number).toCharArray();
        // index is 1-based, so the first digit starts at x 0 and the second at numWidth + spacing,
        // which is 42dp at default size.
        int index = 1;
        for (char c : chars) {
            // Each char is one decimal digit, parsed to 0..9 to pick its image.
            Drawable drawable = getDigitDrawable(Integer.valueOf("" + c));
            int left = (index - 1) * (numWidth + spacing);
            drawable.setBounds(left, 0, left + numWidth, numHeight);
            drawable.draw(canvas);
            index++;
        }
        canvas.restore();
    }

    /**
     * Maps the style to one of six image sets; style 0 and any unknown value share the white-blue
     * set.
     */
    private Drawable getDigitDrawable(int digit) {
        switch (style) {
            case 0:
            default:
                return getWhiteBlueDrawable(digit);
            case 1:
                return getWhiteOrangeDrawable(digit);
            case 2:
                return getBlueWhiteDrawable(digit);
            case 3:
                return getOrangeWhiteDrawable(digit);
            case 4:
                return getWhiteLargeDrawable(digit);
            case 5:
                return getBlackLargeDrawable(digit);
        }
    }

    /**
     * Digits 1 to 9 map to their own images, and 0 or any other value falls to the 0 image. The
     * five style methods below follow the same pattern with their own image names.
     */
    private Drawable getWhiteBlueDrawable(int digit) {
        int resId;
        switch (digit) {
            case 1:
                resId = R.drawable.dsm_white_blue_1;
                break;
            case 2:
                resId = R.drawable.dsm_white_blue_2;
                break;
            case 3:
                resId = R.drawable.dsm_white_blue_3;
                break;
            case 4:
                resId = R.drawable.dsm_white_blue_4;
                break;
            case 5:
                resId = R.drawable.dsm_white_blue_5;
                break;
            case 6:
                resId = R.drawable.dsm_white_blue_6;
                break;
            case 7:
                resId = R.drawable.dsm_white_blue_7;
                break;
            case 8:
                resId = R.drawable.dsm_white_blue_8;
                break;
            case 9:
                resId = R.drawable.dsm_white_blue_9;
                break;
            default:
                resId = R.drawable.dsm_white_blue_0;
        }
        return getResources().getDrawable(resId);
    }

    /**
     * Same digit mapping as getWhiteBlueDrawable, over the dsm_white_orange images.
     */
    private Drawable getWhiteOrangeDrawable(int digit) {
        int resId;
        switch (digit) {
            case 1:
                resId = R.drawable.dsm_white_orange_1;
                break;
            case 2:
                resId = R.drawable.dsm_white_orange_2;
                break;
            case 3:
                resId = R.drawable.dsm_white_orange_3;
                break;
            case 4:
                resId = R.drawable.dsm_white_orange_4;
                break;
            case 5:
                resId = R.drawable.dsm_white_orange_5;
                break;
            case 6:
                resId = R.drawable.dsm_white_orange_6;
                break;
            case 7:
                resId = R.drawable.dsm_white_orange_7;
                break;
            case 8:
                resId = R.drawable.dsm_white_orange_8;
                break;
            case 9:
                resId = R.drawable.dsm_white_orange_9;
                break;
            default:
                resId = R.drawable.dsm_white_orange_0;
        }
        return getResources().getDrawable(resId);
    }

    /**
     * Same digit mapping, over the dsm_blue_white images.
     */
    private Drawable getBlueWhiteDrawable(int digit) {
        int resId;
        switch (digit) {
            case 1:
                resId = R.drawable.dsm_blue_white_1;
                break;
            case 2:
                resId = R.drawable.dsm_blue_white_2;
                break;
            case 3:
                resId = R.drawable.dsm_blue_white_3;
                break;
            case 4:
                resId = R.drawable.dsm_blue_white_4;
                break;
            case 5:
                resId = R.drawable.dsm_blue_white_5;
                break;
            case 6:
                resId = R.drawable.dsm_blue_white_6;
                break;
            case 7:
                resId = R.drawable.dsm_blue_white_7;
                break;
            case 8:
                resId = R.drawable.dsm_blue_white_8;
                break;
            case 9:
                resId = R.drawable.dsm_blue_white_9;
                break;
            default:
                resId = R.drawable.dsm_blue_white_0;
        }
        return getResources().getDrawable(resId);
    }

    /**
     * Same digit mapping, over the dsm_orange_white images.
     */
    private Drawable getOrangeWhiteDrawable(int digit) {
        int resId;
        switch (digit) {
            case 1:
                resId = R.drawable.dsm_orange_white_1;
                break;
            case 2:
                resId = R.drawable.dsm_orange_white_2;
                break;
            case 3:
                resId = R.drawable.dsm_orange_white_3;
                break;
            case 4:
                resId = R.drawable.dsm_orange_white_4;
                break;
            case 5:
                resId = R.drawable.dsm_orange_white_5;
                break;
            case 6:
                resId = R.drawable.dsm_orange_white_6;
                break;
            case 7:
                resId = R.drawable.dsm_orange_white_7;
                break;
            case 8:
                resId = R.drawable.dsm_orange_white_8;
                break;
            case 9:
                resId = R.drawable.dsm_orange_white_9;
                break;
            default:
                resId = R.drawable.dsm_orange_white_0;
        }
        return getResources().getDrawable(resId);
    }

    /**
     * Same digit mapping, over the large white detail images.
     */
    private Drawable getWhiteLargeDrawable(int digit) {
        int resId;
        switch (digit) {
            case 1:
                resId = R.drawable.ic_detail_dsm_num_white_l_1;
                break;
            case 2:
                resId = R.drawable.ic_detail_dsm_num_white_l_2;
                break;
            case 3:
                resId = R.drawable.ic_detail_dsm_num_white_l_3;
                break;
            case 4:
                resId = R.drawable.ic_detail_dsm_num_white_l_4;
                break;
            case 5:
                resId = R.drawable.ic_detail_dsm_num_white_l_5;
                break;
            case 6:
                resId = R.drawable.ic_detail_dsm_num_white_l_6;
                break;
            case 7:
                resId = R.drawable.ic_detail_dsm_num_white_l_7;
                break;
            case 8:
                resId = R.drawable.ic_detail_dsm_num_white_l_8;
                break;
            case 9:
                resId = R.drawable.ic_detail_dsm_num_white_l_9;
                break;
            default:
                resId = R.drawable.ic_detail_dsm_num_white_l_0;
        }
        return getResources().getDrawable(resId);
    }

    /**
     * Same digit mapping, over the large black detail images.
     */
    private Drawable getBlackLargeDrawable(int digit) {
        int resId;
        switch (digit) {
            case 1:
                resId = R.drawable.ic_detail_dsm_num_black_l_1;
                break;
            case 2:
                resId = R.drawable.ic_detail_dsm_num_black_l_2;
                break;
            case 3:
                resId = R.drawable.ic_detail_dsm_num_black_l_3;
                break;
            case 4:
                resId = R.drawable.ic_detail_dsm_num_black_l_4;
                break;
            case 5:
                resId = R.drawable.ic_detail_dsm_num_black_l_5;
                break;
            case 6:
                resId = R.drawable.ic_detail_dsm_num_black_l_6;
                break;
            case 7:
                resId = R.drawable.ic_detail_dsm_num_black_l_7;
                break;
            case 8:
                resId = R.drawable.ic_detail_dsm_num_black_l_8;
                break;
            case 9:
                resId = R.drawable.ic_detail_dsm_num_black_l_9;
                break;
            default:
                resId = R.drawable.ic_detail_dsm_num_black_l_0;
        }
        return getResources().getDrawable(resId);
    }

    /**
     * 显示天数
     *
     * @param days  天数
     * @param style 显示样式
     */
    public void setNumber(int days, int style) {
        // Negative counts are shown by their magnitude, and large ones are capped: -7 shows 7, and
        // 123456 shows 99999.
        if (days < 0) {
            days = Math.abs(days);
        }
        if (days > 99999) {
            days = 99999;
        }
        this.number = days;
        this.style = style;
        // Sizes are updated before requestLayout because onMeasure reads numWidth and spacing;
        // invalidate then redraws with the new digits.
        updateSize(days);
        requestLayout();
        invalidate();
    }

    /**
     * Read only by updateSize, which setNumber calls, so a change takes effect on the next
     * setNumber.
     */
    public void setFromDetail(boolean fromDetail) {
        this.fromDetail = fromDetail;
    }

    /**
     * The detail page uses 38×68dp digits with no gap. Otherwise 1 to 3 digits use 40×66dp and 4
     * or 5 digits use 27×44dp. Example: 1000 has four digits, so with the 2dp gap it is 4 × 27 + 3
     * × 2 = 114dp wide.
     */
    private void updateSize(int days) {
        if (fromDetail) {
            numWidth = ActivityUtils.dpToPx(detailWidth);
            numHeight = ActivityUtils.dpToPx(detailHeight);
            spacing = 0;
        } else {
            if (String.valueOf(days).length() < 4) {
                numWidth = ActivityUtils.dpToPx(defaultWidth);
                numHeight = ActivityUtils.dpToPx(defaultHeight);
            } else {
                numWidth = ActivityUtils.dpToPx(smallWidth);
                numHeight = ActivityUtils.dpToPx(smallHeight);
            }
        }
    }


}
