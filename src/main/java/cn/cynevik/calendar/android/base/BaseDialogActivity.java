/*
 * Hosts a screen as a dialog-style window. After the normal activity creation, it places the
 * window by a gravity, pads its decor view, clears the decor background, and lets subclasses edit
 * the layout params before applying them. Subclasses change placement by overriding getGravity,
 * getWindowPadding and adjustLayoutParams; by default the window is centered with no padding.
 */
package cn.cynevik.calendar.android.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.more.settings.AppSettings;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

/**
 * 基类对话框,设置背景
 */
public abstract class BaseDialogActivity extends BaseActivity {

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(getGravity());
        int[] windowPadding = getWindowPadding();
        // The array is read as left, top, right, bottom, so overrides must return at least four
        // values.
        window.getDecorView().setPadding(windowPadding[0], windowPadding[1], windowPadding[2], windowPadding[3]);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The params are edited in place and only take effect through setAttributes below.
        adjustLayoutParams(lp);
        window.setAttributes(lp);
    }

    @Override
    protected void applyTheme() {
        AppSettings appSettings = new AppSettings(this);
        setTheme(ThemeStyles.getThemeStyleRes(appSettings.getThemeId()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowLayout();
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected int[] getWindowPadding() {
        return new int[]{0, 0, 0, 0};
    }

    protected void adjustLayoutParams(WindowManager.LayoutParams lp) {
    }

}
