package cn.cynevik.assistant.android.privacy;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link in the agreement texts: drawn in the given colour without underline; a tap opens the URL.
 */
public class LinkSpan extends URLSpan {

    private int color;
    private boolean colorSet;

    public LinkSpan(String url) {
        super(url);
    }

    public void setColor(int color) {
        this.color = color;
        this.colorSet = true;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(colorSet ? color : ds.linkColor);
        ds.setUnderlineText(false);
    }
}
