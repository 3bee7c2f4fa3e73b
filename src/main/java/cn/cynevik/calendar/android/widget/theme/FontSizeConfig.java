package cn.cynevik.calendar.android.widget.theme;

/**
 * The default alphas (0..1) of a four-quadrant to-do widget's look: the outer background and the
 * four group backgrounds. The configuration screen starts from them and marks them on its sliders.
 */
public final class FontSizeConfig {

    private static final FontSizeConfig LIGHT = new FontSizeConfig(1f, 1f);
    private static final FontSizeConfig DARK = new FontSizeConfig(1f, 1f);

    private final float backgroundAlpha;
    private final float groupAlpha;

    FontSizeConfig(float backgroundAlpha, float groupAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        this.groupAlpha = groupAlpha;
    }

    public static FontSizeConfig lightDefault() { return LIGHT; }

    public static FontSizeConfig darkDefault() { return DARK; }

    public float getBackgroundAlpha() { return backgroundAlpha; }

    public float getGroupAlpha() { return groupAlpha; }
}
