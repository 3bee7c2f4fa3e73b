/*
 * Shows a dialog pinned to the bottom of the screen with three delete choices and a cancel entry,
 * and reports the chosen choice to a caller-supplied callback as an integer. onCreateDialog
 * inflates the layout and wires each choice so that a tap invokes the callback with 1, 2 or 3 and
 * then dismisses. It then builds a plain Dialog, and setupWindow stretches its window to full
 * width at the bottom. The callback is read at click time through the getter, so it can be set any
 * time before a tap; when it is null, a choice only closes the dialog.
 */
package cn.cynevik.calendar.android.plan.component;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;

import java.util.HashMap;

public final class DeleteCategoryDialog extends DialogFragment {

    /**
     * Receives 1 from the delete_all entry, 2 from delete_and_move_collected and 3 from
     * delete_and_move_future; the cancel entry never calls it.
     */
    private Function1<? super Integer, Unit> onOptionSelected;

    public final Function1<Integer, Unit> getOnOptionSelected() {
        // Unchecked cast that narrows the stored wildcard type so the click handlers can pass an
        // Integer directly.
        return (Function1<Integer, Unit>) onOptionSelected;
    }

    public final void setOnOptionSelected(Function1<? super Integer, Unit> onOptionSelected) {
        this.onOptionSelected = onOptionSelected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_plan_delete_category_layout, null, false);

        View deleteAll = view.findViewById(R.id.delete_all);
        TextView deleteAllTv = (TextView) deleteAll;
        deleteAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Fetched on every click rather than captured when the dialog is built, so a
                // listener assigned after onCreateDialog is still the one called.
                Function1<Integer, Unit> onOptionSelected = getOnOptionSelected();
                if (onOptionSelected != null) {
                    onOptionSelected.invoke(1);
                }
                getDialog().dismiss();
            }
        });

        View deleteAndMoveCollected = view.findViewById(R.id.delete_and_move_collected);
        TextView deleteAndMoveCollectedTv = (TextView) deleteAndMoveCollected;
        deleteAndMoveCollectedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Function1<Integer, Unit> onOptionSelected = getOnOptionSelected();
                if (onOptionSelected != null) {
                    onOptionSelected.invoke(2);
                }
                getDialog().dismiss();
            }
        });

        View deleteAndMoveFuture = view.findViewById(R.id.delete_and_move_future);
        TextView deleteAndMoveFutureTv = (TextView) deleteAndMoveFuture;
        deleteAndMoveFutureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Function1<Integer, Unit> onOptionSelected = getOnOptionSelected();
                if (onOptionSelected != null) {
                    onOptionSelected.invoke(3);
                }
                getDialog().dismiss();
            }
        });

        View cancel = view.findViewById(R.id.tv_cancel);
        TextView cancelTv = (TextView) cancel;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // The layout was inflated with a null parent, so its root layout parameters are dropped;
        // the window attributes set in setupWindow decide the final width and height.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        setupWindow(dialog);
        // Shown here as well as returned, after setupWindow has run, so the dialog first appears
        // already at full width along the bottom.
        dialog.show();
        return dialog;
    }

    // Full-width dialog anchored to the bottom of the screen
    private void setupWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.alert_anim);
            // Clearing the decor view's padding and background removes the default window inset
            // and frame, so the inflated layout's own background reaches the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }
    }

    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    private HashMap viewCache;
}
