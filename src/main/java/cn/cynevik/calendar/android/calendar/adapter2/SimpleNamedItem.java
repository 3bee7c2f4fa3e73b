/*
 * Stores a title and a subtitle as a NamedPair, with the title as the key and the subtitle as the
 * value.
 */
package cn.cynevik.calendar.android.calendar.adapter2;

import com.wm.calendar.model.NamedPair;

public class SimpleNamedItem implements NamedPair {

    private long id;
    private String title;
    private String subtitle;

    public SimpleNamedItem(long id, String title, String subtitle) {
        this.id = id;
        // Dots are shown as spaces; null becomes an empty string
        this.title = title != null ? title.replaceAll("\\.", " ") : "";
        this.subtitle = subtitle != null ? subtitle.replaceAll("\\.", " ") : "";
    }

    @Override
    public String getKey() {
        return title;
    }

    @Override
    public String getValue() {
        return subtitle;
    }
}
