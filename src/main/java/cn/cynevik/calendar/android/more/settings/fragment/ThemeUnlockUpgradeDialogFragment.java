/*
 * Shows the upgrade prompt for a locked premium theme as a dialog with a transparent window
 * background, whose button opens the upgrade screen and then closes the dialog.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.pay.activity.UpgradeActivity;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class ThemeUnlockUpgradeDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background leaves only the layout's own background visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_theme_upgrade_unlock_dialog, null);
        // Links the upgrade button's click to onUpgradeClick.
        ButterKnife.bind(this, view);
        builder.setView(view);
        return builder.create();
    }

    @OnClick(R.id.btn_upgrade)
    public void onUpgradeClick() {
        // Starts the upgrade screen first, then dismisses. This dialog itself receives no payment
        // result.
        ActivityUtils.startActivity(getActivity(), UpgradeActivity.class);
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
