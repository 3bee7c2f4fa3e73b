package cn.cynevik.calendar.android.widget.theme;

/**
 * The default alphas (0..1) of a four-quadrant to-do widget's look: titleValue for the outer
 * background, contentValue for the four group backgrounds. The configuration screen starts from
 * them and marks them on its sliders. "normal" is the light look, "bold" the dark one.
 */
public final class FontSizeConfig {

    private static final FontSizeConfig NORMAL = new FontSizeConfig(1f, 1f);
    private static final FontSizeConfig BOLD = new FontSizeConfig(1f, 1f);

    private final float titleValue;
    private final float contentValue;

    FontSizeConfig(float titleValue, float contentValue) {
        this.titleValue = titleValue;
        this.contentValue = contentValue;
    }

    public static FontSizeConfig normalDefault() { return NORMAL; }

    public static FontSizeConfig boldDefault() { return BOLD; }

    public float getTitleValue() { return titleValue; }

    public float getContentValue() { return contentValue; }
}
