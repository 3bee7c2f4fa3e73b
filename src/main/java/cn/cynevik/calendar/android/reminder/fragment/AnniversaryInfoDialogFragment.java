/*
 * Shows a small dialog whose content view is inflated and bound in onCreateDialog, then clears the
 * window background so a rounded panel in the theme colour can supply the visible shape. The bg
 * view is bound before onActivityCreated runs, and that is where it gets its rounded background.
 * The close view dismisses the dialog.
 */
package cn.cynevik.calendar.android.reminder.fragment;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ThemeColorHelper;

/**
 * 纪念日说明弹窗.
 */

public class AnniversaryInfoDialogFragment extends DialogFragment {

  @BindView(R.id.bg) View bgView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A transparent window background lets the rounded corners of the bg panel show instead of the
    // dialog's default rectangular frame; getDialog() is non-null here because a DialogFragment
    // creates its dialog before its view.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    int color = ThemeColorHelper.getThemeColor(getActivity());
    // Corner radius is 8dp converted to pixels, so the rounding keeps the same physical size on
    // every screen density.
    bgView.setBackground(createRoundedBackground(color, ActivityUtils.dpToPx(8.0F)));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
    View root = LayoutInflater.from(getActivity())
        .inflate(R.layout.fragment_reminder_anuniversary_info_dialog, null);
    // Binding here, on the view passed to the builder, fills bgView before onActivityCreated uses
    // it.
    ButterKnife.bind(this, root);
    dialogBuilder.setView(root);

    return dialogBuilder.create();
  }

  /**
   * Builds a solid fill in the given colour with the same radius on all four corners.
   */
  private Drawable createRoundedBackground(int color, float radii) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    // GradientDrawable takes eight values, an x and y radius for each corner in turn, so eight
    // equal values give uniform circular corners.
    drawable.setCornerRadii(new float[]{
        radii, radii, radii, radii,
        radii, radii, radii, radii
    });
    return drawable;
  }

  @OnClick(R.id.close)
  public void close() {
    dismiss();
  }

}
