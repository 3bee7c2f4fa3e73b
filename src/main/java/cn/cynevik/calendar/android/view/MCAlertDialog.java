/*
 * Alert dialog set up through chained setters that only store values. The view is inflated and
 * filled in buildContentView, which show calls after the base show, so settings changed after show
 * do not reach the current view. Whether a title is set picks between two layouts. Single-button
 * mode hides the button row and shows one button that acts as positive. The dialog takes all
 * button clicks itself and passes them to the stored positive or negative listener.
 */
package cn.cynevik.calendar.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import butterknife.R;

public class MCAlertDialog extends AlertDialog implements View.OnClickListener {

    /**
     * If null, positive and single-button clicks do nothing.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private CharSequence title;
    private CharSequence message;
    /**
     * Zero, the default, equals Gravity.NO_GRAVITY and leaves the layout's message gravity in
     * place.
     */
    private int gravity;
    private String negativeText;
    private String positiveText;
    /**
     * Zero means keep the layout's color, so a color value of 0 is never applied.
     */
    @ColorInt
    private int positiveTextColor;
    @ColorInt
    private int negativeTextColor;
    /**
     * When true, buildContentView swaps the two buttons for the single button.
     */
    private boolean singleButton;

    /**
     * Entry point for callers, since the constructor is protected.
     */
    public static MCAlertDialog create(@NonNull Context context) {
        return new MCAlertDialog(context);
    }

    private void buildContentView() {
        View contentView;
        // A null or empty title picks the layout without a title view.
        if (TextUtils.isEmpty(title)) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_mc_alert_dialog, null);
        } else {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_mc_alert_dialog_with_title, null);
        }
        TextView title = contentView.findViewById(R.id.title);
        TextView message = contentView.findViewById(R.id.message);
        TextView positiveView = contentView.findViewById(R.id.positive);
        TextView negativeView = contentView.findViewById(R.id.negative);
        positiveView.setOnClickListener(this);
        negativeView.setOnClickListener(this);
        // The local TextView shadows the title field. The null check covers the untitled layout,
        // where findViewById finds no title view.
        if (title != null) title.setText(this.title);
        message.setText(this.message);
        if (this.gravity != Gravity.NO_GRAVITY) message.setGravity(this.gravity);
        // Empty texts keep the labels from the layout.
        if (!TextUtils.isEmpty(positiveText)) positiveView.setText(positiveText);
        if (!TextUtils.isEmpty(negativeText)) negativeView.setText(negativeText);
        if (this.positiveTextColor != 0) positiveView.setTextColor(this.positiveTextColor);
        if (this.negativeTextColor != 0) negativeView.setTextColor(this.negativeTextColor);
        if (singleButton) {
            TextView singleView = contentView.findViewById(R.id.btn_single);
            singleView.setVisibility(View.VISIBLE);
            singleView.setOnClickListener(this);
            // INVISIBLE keeps the button row's space in the layout while the single button shows.
            contentView.findViewById(R.id.btn_layout).setVisibility(View.INVISIBLE);
            positiveView.setVisibility(View.GONE);
            negativeView.setVisibility(View.GONE);
            // The single button takes the positive text and color, and onClick routes it to the
            // positive listener.
            if (!TextUtils.isEmpty(positiveText)) singleView.setText(positiveText);
            if (this.positiveTextColor != 0) singleView.setTextColor(this.positiveTextColor);
        }
        // transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Replaces the window content with the inflated view, so only this layout's views are
        // shown.
        getWindow().setContentView(contentView);
    }

    /**
     * With a null listener, the negative button just dismisses the dialog.
     */
    public MCAlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeText = text;
        return this;
    }

    /**
     * Resolves the string right away through the dialog's context.
     */
    public MCAlertDialog setNegativeButtonRes(@StringRes int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getResources().getString(resId), listener);
    }

    /**
     * Blocks both cancelling by back press and closing by outside touch.
     */
    public MCAlertDialog setNotCancelable() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        return this;
    }

    public MCAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = text;
        return this;
    }

    public MCAlertDialog setPositiveButtonRes(@StringRes int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getResources().getString(resId), listener);
    }

    public MCAlertDialog setPositiveTextColorRes(@ColorRes int colorRes) {
        // Resolved to a color int at call time.
        this.positiveTextColor = getContext().getResources().getColor(colorRes);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Positive clicks never dismiss here, so the positive listener must call dismiss if the
        // dialog should close.
        switch (v.getId()) {
            case R.id.positive:
            case R.id.btn_single:
                if (positiveListener != null) positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                break;
            case R.id.negative:
                // When a listener is set, dismissing is left to it.
                if (negativeListener != null) negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                else dismiss();
                break;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // Also stores the message so buildContentView shows it. The setMessageRes and
        // setMessageText setters store it without calling the base class.
        super.setMessage(message);
        this.message = message;
    }

    public MCAlertDialog setMessageRes(@StringRes int resId) {
        this.message = getContext().getResources().getString(resId);
        return this;
    }

    public MCAlertDialog setMessageText(CharSequence message) {
        this.message = message;
        return this;
    }

    public MCAlertDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public MCAlertDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public void show() {
        // The base show runs first, and the content is rebuilt and re-inflated on every show call.
        super.show();
        buildContentView();
    }

    protected MCAlertDialog(@NonNull Context context) {
        super(context);
    }

    public MCAlertDialog setSingleButton(boolean single) {
        this.singleButton = single;
        return this;
    }
}
