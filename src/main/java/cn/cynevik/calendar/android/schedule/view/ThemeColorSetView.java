/*
 * Lets the user pick one of seven theme colours and moves a selection stroke to the chosen swatch.
 * ButterKnife binds the stroke view, the seven swatches and the seven tappable rects after
 * inflation. A tap maps the rect's id to an index from 0 to 6, and selectColor records it, slides
 * the stroke to that swatch, tints it if asked, and tells the callback. setSelectedColorType takes
 * the same path for a choice made in code, so it also notifies the callback and needs binding to
 * have happened first.
 */
package cn.cynevik.calendar.android.schedule.view;

import android.content.Context;
import android.content.res.ColorStateList;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.plan.util.SoundPlayer;
import cn.cynevik.calendar.android.schedule.display.ThemeColors;

public class ThemeColorSetView extends ConstraintLayout {
    @BindView(R.id.color_selected_stroke)
    View selectedStrokeView;
    @BindViews(
            value = {
                    R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7
            }
    )
    View[] colorViews;

    /**
     * Index from 0 to 6 into colorViews and into ThemeColors, read by getSelectedColor.
     */
    private int selectedColorType;

    private ConstraintSet constraintSet = new ConstraintSet();

    public ThemeColorSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must run after inflation so the child views exist; until then colorViews and
        // selectedStrokeView are null.
        ButterKnife.bind(this);
    }

    @OnClick({
            R.id.color1_rect, R.id.color2_rect, R.id.color3_rect, R.id.color4_rect,
            R.id.color5_rect, R.id.color6_rect, R.id.color7_rect
    })
    public void onColorClick(View v) {
        // The sound plays for taps only, not for setSelectedColorType.
        SoundPlayer.getInstance().playColorSelect();
        // Each rect id selects the swatch at the same index; other ids are ignored.
        switch (v.getId()) {
            case R.id.color1_rect:
                selectColor(colorViews[0], 0);
                break;
            case R.id.color2_rect:
                selectColor(colorViews[1], 1);
                break;
            case R.id.color3_rect:
                selectColor(colorViews[2], 2);
                break;
            case R.id.color4_rect:
                selectColor(colorViews[3], 3);
                break;
            case R.id.color5_rect:
                selectColor(colorViews[4], 4);
                break;
            case R.id.color6_rect:
                selectColor(colorViews[5], 5);
                break;
            case R.id.color7_rect:
                selectColor(colorViews[6], 6);
                break;
            default:
                break;
        }
    }

    public int getSelectedColorType() {
        return selectedColorType;
    }

    public int getSelectedColor() {
        return ThemeColors.getThemeColor(selectedColorType);
    }

    public void setSelectedColorType(int colorType) {
        // Out-of-range types fall back to the first colour, so 7 or -1 select index 0.
        if (colorType < 0 || colorType > 6) {
            colorType = 0;
        }
        selectedColorType = colorType;
        selectColor(colorViews[selectedColorType], colorType);
    }

    private void selectColor(View colorView, int index) {
        selectedColorType = index;
        updateSelectedStroke(colorView);
        if (selectedStrokeTint) {
            selectedStrokeView.setBackgroundTintList(ColorStateList.valueOf(ThemeColors.getThemeColor(index)));
        }
        if (callback != null) {
            callback.onColorSelected(colorView, ThemeColors.getThemeColor(index), index);
        }
    }

    private void updateSelectedStroke(View colorView) {
        // beginDelayedTransition has to come before applyTo so the constraint change is animated
        // instead of jumping.
        TransitionManager.beginDelayedTransition(this);
        constraintSet.clone(this);
        // Only the stroke's horizontal centring changes; its vertical placement stays as the
        // layout defines it.
        constraintSet.centerHorizontally(R.id.color_selected_stroke, colorView.getId());
        constraintSet.applyTo(this);
    }

    private OnColorSelectedListener callback;

    /** With true, the selection stroke takes the selected colour. */
    private boolean selectedStrokeTint;

    public void setSelectedStrokeTint(boolean selectedStrokeTint) {
        this.selectedStrokeTint = selectedStrokeTint;
    }

    public void setCallback(OnColorSelectedListener callback) {
        this.callback = callback;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(View view, int color, int colorType);
    }

}
