package cn.cynevik.calendar.android.more.settings.model;

/** One entry of the language list: the label shown and the language number stored. */
public class LanguageOption {
    private final String label;
    private final int value;

    public LanguageOption(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
