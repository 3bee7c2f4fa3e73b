/*
 * Dialog fragment that shows an info layout on a rounded card tinted with the app's theme color.
 * onCreateDialog inflates the layout and binds bgView and the close button through ButterKnife.
 * onCreateView makes the window background transparent, and onActivityCreated, which runs after
 * both, paints bgView. The close button dismisses the fragment.
 */
package cn.cynevik.assistant.android.more.user.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ThemeColorHelper;

public class AutoDarkInfoDialogFragment extends DialogFragment {
    @BindView(R.id.bg_view)
    View bgView;

    /**
     * 创建圆角矩形背景
     */
    private Drawable createRoundedBackground(@ColorInt int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Eight values give an x and a y radius for each of the four corners, so every corner gets
        // the same rounding.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        return drawable;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int themeColor = ThemeColorHelper.getThemeColor(getActivity());
        // bgView is already bound here because the dialog, and with it the ButterKnife binding, is
        // created before the view stage that precedes this callback.
        bgView.setBackground(createRoundedBackground(themeColor, ActivityUtils.dp2px(8.0F)));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_auto_dark_info, null);
        ButterKnife.bind(this, v);
        builder.setView(v);
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is non-null here because DialogFragment builds the dialog before it creates
        // the view. The transparent background lets the rounded corners of bgView show through.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @OnClick(R.id.btn_close)
    public void close() {
        dismiss();
    }

}
