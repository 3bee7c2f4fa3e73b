/*
 * Dialog from the permission_dialog layout with a close button and an OK button bound through
 * ButterKnife. Each button dismisses the dialog and then reports to an optional Callback. Back
 * presses and touches outside do not dismiss it, so the buttons close it. The window background is
 * made transparent so the layout's own shape shows.
 */
package cn.cynevik.assistant.android.more;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;

public class PermissionDialogFragment extends DialogFragment {
    public interface Callback {
        void onConfirm();

        void onClose();
    }

    /**
     * Both button handlers skip the call while this is null.
     */
    private Callback callback;

    @OnClick(R.id.close)
    public void close() {
        // The dialog is dismissed before the callback runs, so a callback that opens another
        // dialog does not stack it on this one.
        dismiss();
        if (callback != null) {
            callback.onClose();
        }
    }

    @OnClick(R.id.tv_ok)
    public void ok() {
        dismiss();
        if (callback != null) {
            callback.onConfirm();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // DialogFragment applies its own cancelable flag to the dialog, so this keeps back presses
        // from dismissing it alongside the dialog's own setting.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.permission_dialog, null);
        // Binds the click handlers to the inflated view before the dialog is built around it.
        ButterKnife.bind(this, view);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the default dialog frame so the layout's own background is what shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
