package cn.cynevik.calendar.android.util;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.EditText;

/**
 * Marks the date/time phrases DateTextDetector found in the to-do input: underlined, as the quick
 * create screen marks them.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    /** Underlines start up to end (exclusive); a range outside the current text is ignored. */
    public static void highlight(EditText editText, int start, int end) {
        Editable text = editText.getText();
        if (text == null || start < 0 || end > text.length() || start >= end) return;
        text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /** Removes the underlines highlight added; the editor's other spans stay. */
    public static void clearHighlight(EditText editText) {
        Editable text = editText.getText();
        if (text == null) return;
        for (UnderlineSpan span : text.getSpans(0, text.length(), UnderlineSpan.class)) {
            // The keyboard's underline of the word being typed stays.
            if ((text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) continue;
            text.removeSpan(span);
        }
    }
}
