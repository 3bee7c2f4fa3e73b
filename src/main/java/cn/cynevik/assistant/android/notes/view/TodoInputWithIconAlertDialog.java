/*
 * Alert dialog for entering a to-do's text and picking a priority from five icons. Callers set
 * title, hint, callback and confirm colour through chained setters before calling show(). show()
 * shows the window first and then inflates the layout, replacing the window content and opening
 * the keyboard shortly after. Confirm and cancel both report the trimmed text and the selected
 * priority to the callback; only cancel also dismisses.
 */
package cn.cynevik.assistant.android.notes.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.cynevik.calendar.android.R;

import cn.cynevik.calendar.android.util.KeyboardUtils;

public class TodoInputWithIconAlertDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener, TextWatcher {

    private CharSequence title;
    private String text;
    private String hint;
    /**
     * secondaryText labels the confirm button and primaryText the cancel button; empty values keep
     * the layout's labels.
     */
    private String secondaryText, primaryText;
    private InputResultListener callback;
    /**
     * 0 means keep the layout's colour, so a resolved colour of 0 is never applied.
     */
    @ColorInt
    private int confirmTextColor;
    private EditText inputEdit;
    private View clearButton;
    private ImageView priorityNoneIcon, priorityLowIcon, priorityMidIcon, priorityHighIcon, priorityUrgentIcon;

    /**
     * 0 to 4, from none to urgent, matching the order of the priority icons.
     */
    private int selectedPriority = 0;

    protected TodoInputWithIconAlertDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Runs from a delayed post, so inputEdit is checked before use.
     */
    private void focusInput() {
        if (inputEdit != null) {
            inputEdit.requestFocus();
            KeyboardUtils.showSoftInput(getContext(), inputEdit);
        }
    }

    /**
     * Needs a shown dialog, because it sets the window content directly.
     */
    private void setupViews() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_todo_input_with_icon, null);
        TextView title = view.findViewById(R.id.title);
        inputEdit = view.findViewById(R.id.input_edit);
        clearButton = view.findViewById(R.id.clear);
        TextView confirmButton = view.findViewById(R.id.confirm);
        TextView cancelButton = view.findViewById(R.id.cancel);
        priorityNoneIcon = view.findViewById(R.id.todo_highlight_priority_none);
        priorityLowIcon = view.findViewById(R.id.todo_highlight_priority_low);
        priorityMidIcon = view.findViewById(R.id.todo_highlight_priority_mid);
        priorityHighIcon = view.findViewById(R.id.todo_highlight_priority_high);
        priorityUrgentIcon = view.findViewById(R.id.todo_highlight_priority_urgent);

        // Every show starts with the "none" priority selected, whatever was chosen before.
        selectPriority(0);

        priorityNoneIcon.setOnClickListener(this);
        priorityLowIcon.setOnClickListener(this);
        priorityMidIcon.setOnClickListener(this);
        priorityHighIcon.setOnClickListener(this);
        priorityUrgentIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        title.setText(this.title);
        // The watcher is added before setText so the initial text sets the clear button's
        // visibility, e.g. null text leaves it hidden.
        inputEdit.addTextChangedListener(this);
        inputEdit.setText(text);
        // Puts the cursor after any preset text.
        if (text != null)
            inputEdit.setSelection(inputEdit.length());

        if (hint != null)
            inputEdit.setHint(hint);

        if (!TextUtils.isEmpty(secondaryText))
            confirmButton.setText(secondaryText);

        if (!TextUtils.isEmpty(primaryText))
            cancelButton.setText(primaryText);

        if (confirmTextColor != 0) {
            confirmButton.setTextColor(confirmTextColor);
        }

        // A transparent window background lets the inflated layout's own shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setContentView(view);
        // 允许 AlertDialog 中的输入框弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Focus and the keyboard are requested 300 ms later, after the new content is in place.
        inputEdit.postDelayed(this::focusInput, 300);
    }

    /**
     * Marks exactly one icon as selected, the one matching priority.
     */
    private void selectPriority(int priority) {
        selectedPriority = priority;
        priorityNoneIcon.setSelected(priority == 0);
        priorityLowIcon.setSelected(priority == 1);
        priorityMidIcon.setSelected(priority == 2);
        priorityHighIcon.setSelected(priority == 3);
        priorityUrgentIcon.setSelected(priority == 4);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The clear button is visible only while the field has text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (clearButton != null) {
            clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the window goes away.
        KeyboardUtils.hideSoftInput(inputEdit);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.todo_highlight_priority_none:
                selectPriority(0);
                break;
            case R.id.todo_highlight_priority_low:
                selectPriority(1);
                break;
            case R.id.todo_highlight_priority_mid:
                selectPriority(2);
                break;
            case R.id.todo_highlight_priority_high:
                selectPriority(3);
                break;
            case R.id.todo_highlight_priority_urgent:
                selectPriority(4);
                break;
            case R.id.confirm:
                if (callback != null) {
                    // Text is trimmed, e.g. "  buy milk " is sent as "buy milk"; the dialog is not
                    // dismissed here.
                    callback.onInputResult(this, true, inputEdit.getText().toString().trim(), selectedPriority);
                }
                break;
            case R.id.cancel:
                if (callback != null) {
                    callback.onInputResult(this, false, inputEdit.getText().toString().trim(), selectedPriority);
                }
                // Dismissed after the callback has the final text.
                dismiss();
                break;
            case R.id.clear:
                // Clearing the text also hides the clear button through afterTextChanged.
                if (inputEdit != null)
                    inputEdit.setText("");
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        setupViews();
    }

    public static TodoInputWithIconAlertDialog create(@NonNull Context context) {
        return new TodoInputWithIconAlertDialog(context);
    }

    public TodoInputWithIconAlertDialog setCallback(InputResultListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Setters resolve resources at once and store the result; they must be called before show()
     * because setupViews reads the fields then.
     */
    public TodoInputWithIconAlertDialog setHint(@StringRes int hintRes) {
        this.hint = getContext().getResources().getString(hintRes);
        return this;
    }

    public TodoInputWithIconAlertDialog setTitleRes(@StringRes int resId) {
        this.title = getContext().getResources().getString(resId);
        return this;
    }

    public TodoInputWithIconAlertDialog setConfirmTextColor(@ColorRes int confirmTextColorResId) {
        this.confirmTextColor = getContext().getResources().getColor(confirmTextColorResId);
        return this;
    }

    /**
     * highlight carries the selected priority, 0 to 4.
     */
    public interface InputResultListener {
        void onInputResult(DialogInterface dialog, boolean isPositive, String text, int highlight);
    }
}
