package cn.cynevik.assistant.android.widget;

/** One row of the pop-up menus (PopMenuListAdapter, PopMenuListAdapterV2, BottomPopMenuAdapter). */
public class MenuItem {
    private final String text;
    private final int iconRes;
    private final int textColor;
    private final boolean extraViewVisible;

    /** textColor 0 keeps the layout's own colour. */
    public MenuItem(String text, int iconRes, int textColor, boolean extraViewVisible) {
        this.text = text;
        this.iconRes = iconRes;
        this.textColor = textColor;
        this.extraViewVisible = extraViewVisible;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isExtraViewVisible() {
        return extraViewVisible;
    }
}
