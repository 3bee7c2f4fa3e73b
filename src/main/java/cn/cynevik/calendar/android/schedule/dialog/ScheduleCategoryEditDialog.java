/*
 * Dialog for entering a category name and picking a color type. Builder-style setters only store
 * the title, text, hint and color type. The views are built in show(), after super.show(), so
 * setters called after show have no effect on what is shown. Confirm and cancel both pass the
 * trimmed text and the selected color type to the listener, but only cancel dismisses; confirm
 * leaves the dialog open. Dismissing hides the soft keyboard.
 */
package cn.cynevik.calendar.android.schedule.dialog;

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
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import cn.cynevik.calendar.android.R;

import cn.cynevik.calendar.android.schedule.view.ThemeColorSetView;

import cn.cynevik.calendar.android.util.KeyboardUtils;

public class ScheduleCategoryEditDialog extends AlertDialog implements View.OnClickListener, TextWatcher {

    private String content;
    private String hint;
    private String confirmText;
    private String cancelText;
    /**
     * Text color for the confirm button; 0 keeps the layout's color.
     */
    @ColorInt
    private int textColor;
    private CharSequence title;
    private OnCategorySubmitListener onSubmiListener;
    private EditText etInput;
    private View ivClear;
    private ThemeColorSetView themeColorSetView;
    /**
     * Color type preselected in the color set view when the views are built.
     */
    private int colorType = 0;

    /**
     * Protected; instances come from create().
     */
    protected ScheduleCategoryEditDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Runs after a delay set up in initView; it requests focus first so the keyboard opens for
     * this input.
     */
    private void focus() {
        if (etInput != null) {
            etInput.requestFocus();
            KeyboardUtils.showKeyboard(getContext(), etInput);
        }
    }

    private void initView() {
        // Inflated without a parent because it becomes the window content directly below.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_schedule_category_edit, null);
        TextView tvTitle = contentView.findViewById(R.id.title);
        etInput = contentView.findViewById(R.id.et_input);
        ivClear = contentView.findViewById(R.id.iv_clear);
        TextView tvConfirm = contentView.findViewById(R.id.tv_confirm);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        themeColorSetView = contentView.findViewById(R.id.color_set_view);
        themeColorSetView.setSelectedStrokeTint(true);
        themeColorSetView.setSelectedColorType(colorType);

        ivClear.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvTitle.setText(title);
        // The watcher is added before setText, so the clear button's visibility already matches
        // any preset text.
        etInput.addTextChangedListener(this);
        etInput.setText(content);
        // Puts the cursor after the preset text.
        if (content != null) {
            etInput.setSelection(etInput.length());
        }
        if (hint != null) {
            etInput.setHint(hint);
        }
        // Null or empty button texts keep the layout's defaults.
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        if (textColor != 0) {
            tvConfirm.setTextColor(textColor);
        }
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setContentView(contentView);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the input method work with the EditText in this
        // window.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Focus and keyboard are requested 300 ms later rather than at once.
        etInput.postDelayed(this::focus, 300L);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ivClear != null) {
            boolean hasText = !TextUtils.isEmpty(s);
            ivClear.setVisibility(hasText ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Chain the setters on the result, then call show().
     */
    public static ScheduleCategoryEditDialog create(@NonNull Context context) {
        return new ScheduleCategoryEditDialog(context);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the window is dismissed.
        KeyboardUtils.hideKeyboard(etInput);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reports confirm = true and leaves the dialog open.
        if (id == R.id.tv_confirm) {
            if (onSubmiListener != null) {
                onSubmiListener.onSubmit(this, true,
                        etInput.getText().toString().trim(),
                        themeColorSetView.getSelectedColorType()
                );
            }
        } else if (id == R.id.tv_cancel) {
            // Reports confirm = false with the current text and color, then dismisses.
            if (onSubmiListener != null) {
                onSubmiListener.onSubmit(this, false,
                        etInput.getText().toString().trim(),
                        themeColorSetView.getSelectedColorType()
                );
            }
            dismiss();
        } else if (id == R.id.iv_clear) {
            if (etInput != null) {
                // Clearing the text triggers afterTextChanged, which hides the clear button.
                etInput.setText("");
            }
        }
    }


    public interface OnCategorySubmitListener {
        /**
         * colorType is the color set view's selection at click time, which may differ from the
         * value given to setColorType.
         */
        void onSubmit(DialogInterface dialog, boolean confirm, String content, int colorType);
    }

    public ScheduleCategoryEditDialog setOnSubmitListener(OnCategorySubmitListener onSubmiListener) {
        this.onSubmiListener = onSubmiListener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // initView runs after super.show() and replaces the window content, so each show rebuilds
        // the views from the stored fields.
        initView();
    }

    public ScheduleCategoryEditDialog setColorType(int colorType) {
        this.colorType = colorType;
        return this;
    }

    public ScheduleCategoryEditDialog setHint(@StringRes int hintRes) {
        // The string resource is resolved right away, and only the string is kept.
        this.hint = getContext().getResources().getString(hintRes);
        return this;
    }

    public ScheduleCategoryEditDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ScheduleCategoryEditDialog setTitleRes(@StringRes int titleRes) {
        this.title = getContext().getResources().getString(titleRes);
        return this;
    }

}
