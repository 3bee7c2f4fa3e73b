/*
 * Single-line edit text whose keyboard action is Next. On Next with non-blank text, it hands
 * itself and the text to onActionNext and then clears its content. The constructor registers the
 * view as its own editor-action and focus listener, so replacing either listener from outside
 * turns that handling off. Because the action is consumed, the default Next focus move does not
 * happen and the field stays ready for the next entry.
 */
package cn.cynevik.calendar.android.plan.component;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;

public final class QuickOperateEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private Function2<? super EditText, ? super String, Unit> onActionNext;

    public QuickOperateEditText(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLines(1);
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setOnEditorActionListener(this);
        setOnFocusChangeListener(this);
    }

    public QuickOperateEditText(Context context, AttributeSet attrs) {
        // Delegates with the app's editTextStyle attribute as the default style.
        this(context, attrs, R.attr.editTextStyle);
    }

    public final Function2<EditText, String, Unit> getOnActionNext() {
        return (Function2<EditText, String, Unit>) onActionNext;
    }

    public final void setOnActionNext(Function2<? super EditText, ? super String, Unit> onActionNext) {
        this.onActionNext = onActionNext;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Editable text = getText();
        // Only a next action with non-blank text is consumed. Anything else returns false and
        // falls back to the default editor handling.
        if (text != null && !StringsKt.isBlank(text) && actionId == EditorInfo.IME_ACTION_NEXT) {
            Function2<? super EditText, ? super String, Unit> onActionNext = this.onActionNext;
            if (onActionNext != null) {
                onActionNext.invoke(QuickOperateEditText.this, text.toString());
            }
            // Cleared only after the callback, so the callback gets the entered text before the
            // field empties.
            setText(ContextExtensionsKt.toEditable(""));
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes are only logged.
        Log.d("FocusTest", "QuickOperateEditText");
    }
}
