/*
 * Dialog that asks for a shortcut name, using one of two layouts picked by layoutType. A preview
 * label shows the trimmed input, or a default name when the input is blank, while the user types.
 * OK dismisses the dialog and passes the trimmed text to an optional NameCallback; cancel only
 * dismisses.
 */
package cn.cynevik.assistant.android.more;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;

public class ShortcutDialogFragment extends DialogFragment {
    public interface NameCallback {
        void onNameEntered(String name);
    }

    @BindView(R.id.et_name)
    EditText editText;
    @BindView(R.id.tv_name)
    TextView tvName;

    private NameCallback callback;

    /**
     * 0, the default, selects dialog_shortcut_name; any other value selects
     * dialog_shortcut_name_2.
     */
    private int layoutType;

    @OnClick(R.id.tv_ok)
    public void ok() {
        dismiss();
        if (callback != null) {
            // Trimmed, so "  Work " arrives as "Work"; blank input arrives as an empty string.
            String name = editText.getText().toString().trim();
            callback.onNameEntered(name);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached here because onCreateDialog, which runs earlier, is where ButterKnife fills
        // editText and tvName.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                // Whitespace-only input trims to empty and shows the default name.
                if (!name.isEmpty()) {
                    tvName.setText(name);
                } else {
                    tvName.setText(R.string.shortcut_default_name);
                }
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(layoutType == 0 ? R.layout.dialog_shortcut_name : R.layout.dialog_shortcut_name_2, null);
        // Fills editText and tvName and wires the OK and cancel clicks on the chosen layout.
        ButterKnife.bind(this, view);
        builder.setView(view);
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the default dialog frame so the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @OnClick(R.id.tv_cancel)
    public void close() {
        // Unlike ok(), this never calls the callback.
        dismiss();
    }
}
