/*
 * Colours the first case-sensitive occurrence of a keyword in a string with a fixed foreground
 * span.
 */
package cn.cynevik.calendar.android.util;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class SearchHighlighter {
    public static CharSequence highlight(String origin, String keyword) {
        // A null or empty argument returns origin unchanged, as a plain String with no span.
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(keyword))
            return origin;
        SpannableString spannableString = new SpannableString(origin);
        int start = origin.indexOf(keyword);
        // For "team meeting" and "meet", start is 5 and end is 9; later matches stay uncoloured.
        int end = start + keyword.length();

        if (start > -1) {
            spannableString.setSpan(new ForegroundColorSpan(0xFFFF9800), start, end, 0);
        }
        return spannableString;
    }
}
