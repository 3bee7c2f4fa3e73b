/*
 * Shows an information dialog whose panel and circle backgrounds are filled with the theme color
 * and given rounded corners. onCreateDialog inflates the layout and binds its views with
 * ButterKnife. onCreateView then makes the window background transparent, and onActivityCreated
 * paints the views that were bound. The close view dismisses the dialog.
 */
package cn.cynevik.calendar.android.more.backup.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ThemeColorHelper;

public class BackupAutoInfoDialogFragment extends DialogFragment {

    @BindView(R.id.bg)
    View bgView;
    @BindView(R.id.circle_bg)
    ImageView circleBg;

    public BackupAutoInfoDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // transparent window so that only the rounded background is visible
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The fragment is built with no layout id, so the default returns no view. The dialog's
        // content is the view that onCreateDialog sets on the builder.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int themeBg = ThemeColorHelper.getThemeColor(getActivity());
        // bgView and circleBg are bound in onCreateDialog, which runs before onActivityCreated, so
        // they are not null here. Both views get the same theme color: the panel gets an 8 dp
        // radius and the circle a 35 dp radius, each converted to pixels.
        bgView.setBackground(createCornerDrawable(themeBg, ActivityUtils.dpToPx(8.0F)));
        circleBg.setBackground(createCornerDrawable(themeBg, ActivityUtils.dpToPx(35.0F)));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout is inflated with no parent because the AlertDialog supplies the container
        // once setView is called.
        View view = inflater.inflate(R.layout.fragment_backup_auto_info_dialog, null);
        // No Unbinder is kept, so these bindings are never cleared from this class.
        ButterKnife.bind(this, view);
        builder.setView(view);
        return builder.create();
    }


    private Drawable createCornerDrawable(int color, float corner) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable takes an x and y radius for each of the four corners (top-left,
        // top-right, bottom-right, bottom-left). Eight equal values give every corner the same
        // circular radius.
        drawable.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner});
        return drawable;
    }

    @OnClick(R.id.close)
    public void close() {
        dismiss();
    }

}
