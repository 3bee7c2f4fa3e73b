/*
 * Replaces any plain-colour background with a GradientDrawable of the same colour and rounded
 * corners, whether the colour comes from the XML background or from code. The corner radius comes
 * from the view's styleable attribute and falls back to 2dp when that is zero or absent. The last
 * drawable built is kept so the constructor can give the attribute radius to a background made
 * while the super constructor ran.
 */
package cn.cynevik.calendar.android.schedule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * 设置 colorDrawable 时自动创建 GradientDrawable，
 * 使用 cornerRadius 作为圆角值，默认为 dp2
 */
public class RoundedColorView extends View {
    private final int defaultRadius = 2;
    private int cornerRadius = 0;
    // No initializer: it may be assigned while the super constructor applies the XML background.
    private GradientDrawable roundedDrawable;

    public RoundedColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RoundedColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Index 0 is the first attribute of the RoundedColorView styleable; a missing attribute
        // gives 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedColorView, defStyleAttr, defStyleRes);
        cornerRadius = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        // The XML background is converted while super runs, before the attribute is read, so it
        // got the 2dp default; this applies the configured radius to it, but only while that
        // drawable is still the current background.
        if (cornerRadius > 0 && roundedDrawable != null && getBackground() == roundedDrawable) {
            roundedDrawable.setCornerRadius(cornerRadius);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackground(Drawable background) {
        if (background instanceof ColorDrawable) {
            super.setBackground(createRoundedDrawable((ColorDrawable) background));
        } else {
            super.setBackground(background);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background instanceof ColorDrawable) {
            super.setBackgroundDrawable(createRoundedDrawable((ColorDrawable) background));
        } else {
            super.setBackgroundDrawable(background);
        }
    }

    private Drawable createRoundedDrawable(ColorDrawable colorDrawable) {
        // A zero or negative radius is replaced by the 2dp default, and the field keeps that value
        // for later calls.
        if (cornerRadius <= 0) {
            cornerRadius = ActivityUtils.dp(defaultRadius);
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorDrawable.getColor());
        gradientDrawable.setCornerRadius(cornerRadius);
        roundedDrawable = gradientDrawable;
        return gradientDrawable;
    }
}
