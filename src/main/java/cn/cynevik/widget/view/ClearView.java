/*
 * An image view that clears a bound TextView when clicked and is visible only while that text is
 * non-empty. A single TextWatcher, created in the constructor, updates the visibility after each
 * text change, and binding installs both the watcher and the click handler. Unbinding removes
 * both, and binding a new TextView first unbinds the previous one.
 */
package cn.cynevik.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.Objects;

/**
 * 清空绑定的 {@link TextView}
 */
public class ClearView extends AppCompatImageView {

    /**
     * One watcher instance is reused for every bound TextView, so it can be removed by reference
     * in unbindTextView.
     */
    private TextWatcher textWatcher;
    @Nullable
    private TextView textView = null;

    /**
     * Only the two-argument constructor exists, the one used when the view is inflated from XML.
     */
    public ClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextWatcher();
    }

    private void initTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, hiding the view when the text becomes empty and showing
                // it otherwise.
                setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        };
    }

    public void bindTextView(@NonNull TextView textView) {
        Objects.requireNonNull(textView);
        // Detaches any earlier TextView, so only one TextView at a time holds this watcher.
        unbindTextView();
        this.textView = textView;
        // Sets the visibility for the existing text at once, because the watcher only reacts to
        // later changes.
        setVisibility(TextUtils.isEmpty(this.textView.getText().toString()) ? GONE : VISIBLE);
        this.textView.addTextChangedListener(textWatcher);
        setOnClickListener(v -> clearText(v));
    }

    public void unbindTextView() {
        if (textView == null) {
            return;
        }
        textView.removeTextChangedListener(textWatcher);
        setOnClickListener(null);
        textView = null;
    }

    private void clearText(View view) {
        // Setting empty text fires the watcher, which hides this view.
        textView.setText("");
    }
}
