/*
 * Presents an update prompt for a version-info record passed in through its arguments. newInstance
 * stores the record in a bundle, and onCreateDialog inflates the dialog layout and binds its
 * views. onCreateView then clears the window background, and onActivityCreated reads the record
 * back and renders its description. The positive button leads to the record's market URL or to the
 * app market; both buttons close the dialog.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class AppUpdateDialogFragment extends DialogFragment {

    @BindView(R.id.message)
    TextView messageTv;

    private AppVersionInfo.DataBean updateInfo;

    /**
     * Passing the record through arguments rather than a constructor lets it come back with the
     * bundle when the system recreates the fragment.
     */
    public static AppUpdateDialogFragment newInstance(AppVersionInfo.DataBean dataBean) {
        Bundle args = new Bundle();
        args.putParcelable("model", dataBean);
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is already set here because onCreateDialog builds the dialog before the view
        // step runs; the transparent background lets the layout's own shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            updateInfo = getArguments().getParcelable("model");
            if (updateInfo != null) {
                // Html.fromHtml turns markup in the description into styled text, so tags display
                // as formatting rather than as raw text.
                messageTv.setText(Html.fromHtml(updateInfo.getVersion_desc()));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_app_update_dialog, null);
        ButterKnife.bind(this, view);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    @OnClick(R.id.positive)
    public void onPositiveClick() {
        String url = updateInfo.getMarket_url();
        // A null or empty URL, such as "", falls back to the app market with the given title; any
        // other value goes to openUrl.
        if (TextUtils.isEmpty(url)) {
            ActivityUtils.openAppMarket(getActivity(), getString(R.string.app_version_update_market_title));
        } else {
            ActivityUtils.openUrl(getActivity(), url);
        }
        dismiss();
    }

    @OnClick(R.id.negative)
    public void onNegativeClick() {
        dismiss();
    }
}
