/*
 * Shows a titled list of strings as a dialog fragment. The caller fills getDatas(), sets the title
 * and listeners, then shows it. onCreateDialog turns the rows into an AlertDialog item list. A tap
 * hands the row index and its text to the item listener. A cancel passes through onCancel to the
 * cancel listener.
 */
package cn.cynevik.assistant.android.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * A titled list of choices: a pick reports its row and text and closes the dialog; cancelling
 * (back, outside tap) reports the cancel.
 */
public class BottomDialog extends DialogFragment {
    /**
     * The live list that getDatas hands out. Rows added after onCreateDialog do not show, because
     * the dialog copies them into an array once.
     */
    private final List<String> datas = new ArrayList<>();
    private String title;
    private Function2<? super Integer, ? super String, Unit> onItemClick;
    private Function0<Unit> onCancel;

    /** The rows shown, in order. */
    public List<String> getDatas() {
        return datas;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnItemClick(Function2<? super Integer, ? super String, Unit> listener) {
        this.onItemClick = listener;
    }

    public void setOnCancel(Function0<Unit> listener) {
        this.onCancel = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setItems(datas.toArray(new String[0]), (d, which) -> {
                    // which is the tapped row's index, so datas.get(which) is the text shown in
                    // that row. AlertDialog closes itself after an item is picked.
                    if (onItemClick != null) onItemClick.invoke(which, datas.get(which));
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancel != null) onCancel.invoke();
    }
}
