/*
 * Static view helpers that set visibility, replace a TextView's compound drawables using start and
 * end positions, colour the first match of a key inside a string, and forward text edits to a
 * Kotlin callback. Drawables loaded by resource id go through ContextExtensionsKt.getDrawable,
 * which sets their bounds before TextViewCompat applies them.
 */
package cn.cynevik.calendar.android.drawable;

import android.graphics.drawable.Drawable;
import androidx.core.widget.TextViewCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * View扩展函数
 */
public final class ViewExtensionsKt {

    public static final void hide(View view) {
        // GONE takes the view out of layout, while makeInvisible keeps its space.
        view.setVisibility(View.GONE);
    }

    public static final void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static final void makeInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Without a rect the drawable gets intrinsic bounds. The relative setter
     * puts "end" on the left in RTL layouts. The start, top and bottom drawables are cleared.
     */
    public static final void setDrawableEnd(TextView textView, int resId) {
        Drawable drawable = ContextExtensionsKt.getDrawable(resId, null);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, null, null, drawable, null);
    }

    public static final void setDrawableEnd(TextView textView, Drawable drawable) {
        // The given drawable's bounds are replaced by its intrinsic size. The start, top and
        // bottom drawables are cleared.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, null, null, drawable, null);
    }

    public static final void setDrawableStart(TextView textView, int resId) {
        // Start is the left side in LTR layouts and the right side in RTL layouts. The top, end
        // and bottom drawables are cleared.
        Drawable drawable = ContextExtensionsKt.getDrawable(resId, null);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawable, null, null, null);
    }

    public static final void setDrawableStart(TextView textView, Drawable drawable) {
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawable, null, null, null);
    }

    public static final CharSequence highlightText(String text, String key, int color) {
        // Finds only the first occurrence, matching case. With text "abcabc" and key "bc" the
        // index is 1, so the result is "a", then a coloured "bc", then "abc".
        int startIndex = StringsKt.indexOf(text, key, 0, false);
        if (startIndex == -1) {
            // With no match the plain String is returned, so callers get either a String or a
            // spanned builder.
            return text;
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(text.substring(0, startIndex));

            SpannableString ss = new SpannableString(key);
            // Characters typed at either edge are not coloured.
            ss.setSpan(new ForegroundColorSpan(color), 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(ss);

            builder.append(text.substring(startIndex + key.length()));
            return builder;
        }
    }

    public static final void setOnTextChanged(TextView textView, Function1<? super String, Unit>
            watcher) {
        // Adds a listener rather than replacing one, so each call stacks another callback on the
        // same TextView.
        textView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change, including programmatic setText, and passes the whole
                // current text, not just the edited part.
                watcher.invoke(String.valueOf(editable));
            }
        });
    }
}
