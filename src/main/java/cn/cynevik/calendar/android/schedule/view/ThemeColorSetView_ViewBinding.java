/*
 * Wires ThemeColorSetView to its layout for ButterKnife. The constructor looks up the stroke view,
 * the seven swatches and the seven tappable rects inside source, keeps the rects so their
 * listeners can be removed later, and routes each rect's click to onColorClick. unbind reverses
 * this, clearing the target's view fields and every rect listener, and can succeed only once.
 */
package cn.cynevik.calendar.android.schedule.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class ThemeColorSetView_ViewBinding implements Unbinder {
    private ThemeColorSetView target;

    /**
     * These are kept only so unbind can detach the click listeners.
     */
    private View viewColor1Rect;
    private View viewColor2Rect;
    private View viewColor3Rect;
    private View viewColor4Rect;
    private View viewColor5Rect;
    private View viewColor6Rect;
    private View viewColor7Rect;

    public ThemeColorSetView_ViewBinding(final ThemeColorSetView target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description when an id is missing from source, so
        // a layout lacking any of these ids fails at bind time, not on first use.
        target.selectedStrokeView = Utils.findRequiredView(source, R.id.color_selected_stroke, "field 'selectedStrokeView'");
        view = Utils.findRequiredView(source, R.id.color1_rect, "method 'onColorClick'");
        viewColor1Rect = view;
        // DebouncingOnClickListener drops a click that arrives too soon after another, so a quick
        // double tap gives a single selection.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // v is the clicked rect view; onColorClick maps its id to an index.
                target.onColorClick(v);
            }
        });
        // Rects 2 to 7 get the same forwarding listener; each needs its own field so unbind can
        // reach it.
        view = Utils.findRequiredView(source, R.id.color2_rect, "method 'onColorClick'");
        viewColor2Rect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onColorClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.color3_rect, "method 'onColorClick'");
        viewColor3Rect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onColorClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.color4_rect, "method 'onColorClick'");
        viewColor4Rect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onColorClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.color5_rect, "method 'onColorClick'");
        viewColor5Rect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onColorClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.color6_rect, "method 'onColorClick'");
        viewColor6Rect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onColorClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.color7_rect, "method 'onColorClick'");
        viewColor7Rect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onColorClick(v);
            }
        });
        // The order color1 to color7 fixes the array index that onColorClick and
        // setSelectedColorType use; findRequiredView does not return null, so the filter keeps all
        // seven.
        target.colorViews = Utils.arrayFilteringNull(new View[]{
                Utils.findRequiredView(source, R.id.color1, "field 'colorViews'"),
                Utils.findRequiredView(source, R.id.color2, "field 'colorViews'"),
                Utils.findRequiredView(source, R.id.color3, "field 'colorViews'"),
                Utils.findRequiredView(source, R.id.color4, "field 'colorViews'"),
                Utils.findRequiredView(source, R.id.color5, "field 'colorViews'"),
                Utils.findRequiredView(source, R.id.color6, "field 'colorViews'"),
                Utils.findRequiredView(source, R.id.color7, "field 'colorViews'")});

    }

    @Override
    public void unbind() {
        ThemeColorSetView target = this.target;
        // The target is cleared before anything else, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be released; the target must not use them after
        // unbinding.
        target.selectedStrokeView = null;
        target.colorViews = null;

        // Removing the listeners stops a late click from reaching a target that is no longer
        // bound.
        viewColor1Rect.setOnClickListener(null);
        viewColor1Rect = null;
        viewColor2Rect.setOnClickListener(null);
        viewColor2Rect = null;
        viewColor3Rect.setOnClickListener(null);
        viewColor3Rect = null;
        viewColor4Rect.setOnClickListener(null);
        viewColor4Rect = null;
        viewColor5Rect.setOnClickListener(null);
        viewColor5Rect = null;
        viewColor6Rect.setOnClickListener(null);
        viewColor6Rect = null;
        viewColor7Rect.setOnClickListener(null);
        viewColor7Rect = null;
    }
}
