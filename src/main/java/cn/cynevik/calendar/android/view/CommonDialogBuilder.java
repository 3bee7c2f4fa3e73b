/*
 * Wraps one MCAlertDialog made when the builder is created. Each setter forwards its text and
 * listener to that dialog and returns the builder, so calls chain in any order. show displays the
 * dialog and returns it, so the caller can keep it. The three factories create, with and from all
 * reach the same private constructor, and the short-named methods message, positiveButton and
 * negativeButton call the matching setters.
 */
package cn.cynevik.calendar.android.view;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

/**
 * The app's confirm dialog (MCAlertDialog) built in one chain: message, positive and negative
 * buttons, show. A null button text keeps the layout's own text; the negative button closes the
 * dialog when it has no listener, the positive one only through its listener.
 */
public final class CommonDialogBuilder {

    /**
     * Created in the constructor, so every setter has a dialog to edit before show is reached.
     */
    private final MCAlertDialog dialog;

    private CommonDialogBuilder(Context context) {
        dialog = MCAlertDialog.create(context);
    }

    public static CommonDialogBuilder create(Context context) {
        return new CommonDialogBuilder(context);
    }

    public static CommonDialogBuilder with(Context context) {
        return create(context);
    }

    public static CommonDialogBuilder from(Context context) {
        return create(context);
    }

    public CommonDialogBuilder setMessage(@StringRes int resId) {
        dialog.setMessageRes(resId);
        return this;
    }

    public CommonDialogBuilder message(@StringRes int resId) {
        return setMessage(resId);
    }

    public CommonDialogBuilder setPositiveButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        dialog.setPositiveButtonRes(resId, listener);
        return this;
    }

    /**
     * Same as the resource overload, but takes literal text; the listener is handed over
     * unchanged.
     */
    public CommonDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        dialog.setPositiveButton(text, listener);
        return this;
    }

    public CommonDialogBuilder positiveButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    public CommonDialogBuilder setNegativeButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        dialog.setNegativeButtonRes(resId, listener);
        return this;
    }

    public CommonDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        dialog.setNegativeButton(text, listener);
        return this;
    }

    public CommonDialogBuilder negativeButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(resId, listener);
    }

    /**
     * Shows the builder's single dialog, so calling show twice shows the same instance rather than
     * a new one.
     */
    public MCAlertDialog show() {
        dialog.show();
        return dialog;
    }
}
