/*
 * A TabLayout that draws an extra strip along its top edge, shows per-tab unread badges, and
 * ignores touch while translated. Badges live in each tab's custom view: updateTabBadge sets a
 * count text and a dot, and setDiscoverUnreadCount feeds it the capped count for the tab at index
 * 2. Any nonzero translation on either axis sets touchDisabled, which makes both dispatch and
 * intercept return false.
 */
package cn.cynevik.assistant.android.widget;

import cn.cynevik.calendar.android.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class MTabLayout extends TabLayout {

    private Paint accentPaint;
    private Paint indicatorPaint;
    private float indicatorHeight;
    private boolean touchDisabled;
    private float dotSize;
    private int discoverUnreadCount;

    public MTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(getResources().getColor(R.color.tab_indicator_color));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(getResources().getColor(R.color.tab_badge_color));
        accentPaint.setStyle(Paint.Style.FILL);
        dotSize = ActivityUtils.dp2px(3);
    }

    /**
     * Needs the tab to have a custom view; a missing badge or dot view is skipped. The count shows
     * only above 0, while the dot follows forceDot alone, so both can show at once.
     */
    public void updateTabBadge(int tabPosition, int unreadCount, boolean forceDot) {
        Tab tabAt = getTabAt(tabPosition);
        if (tabAt == null) {
            return;
        }
        View unreadDotView = tabAt.getCustomView().findViewById(R.id.tab_unread_dot);
        TextView badgeTextView = tabAt.getCustomView().findViewById(R.id.tab_badge_text);
        if (badgeTextView != null) {
            badgeTextView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            badgeTextView.setText(String.valueOf(unreadCount));
        }
        if (unreadDotView != null) {
            unreadDotView.setVisibility(forceDot ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchDisabled) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the strip sits over the tabs, from y 0 down to indicatorHeight.
        canvas.drawRect(getLeft(), 0, getRight(), indicatorHeight, indicatorPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchDisabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setDisableTouch(Boolean disableTouch) {
        if (touchDisabled != disableTouch) {
            touchDisabled = disableTouch;
        }
    }

    public void setDiscoverUnreadCount(int unreadCount) {
        // Capped at 99 and skipped when unchanged; e.g. 150 then 120 both store 99, so the second
        // call does nothing. A first call with 0 also does nothing.
        int count = Math.min(unreadCount, 99);
        if (discoverUnreadCount == count) {
            return;
        }
        discoverUnreadCount = count;
        updateTabBadge(2, count, false);
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        // Each call sets the flag from its own axis only, so the last translation call decides;
        // e.g. X 50 then Y 0 re-enables touch.
        setDisableTouch(translationX != 0);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        setDisableTouch(translationY != 0);
    }
}
