/*
 * Turns any plain-colour background into a filled oval of the same colour, so a colour set from
 * XML or from code is drawn as a circle (a true circle when the view is square); any other
 * drawable is used as given.
 */
package cn.cynevik.calendar.android.schedule.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class CircleColorView extends View {

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackground(Drawable background) {
        // Both setters are overridden because either can be the entry point; the GradientDrawable
        // handed on here is not a ColorDrawable, so it passes through unchanged if it comes back
        // round.
        if (background instanceof ColorDrawable) {
            super.setBackground(createCircleDrawable((ColorDrawable) background));
        } else {
            super.setBackground(background);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background instanceof ColorDrawable) {
            super.setBackgroundDrawable(createCircleDrawable((ColorDrawable) background));
        } else {
            super.setBackgroundDrawable(background);
        }
    }


    private Drawable createCircleDrawable(ColorDrawable colorDrawable) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorDrawable.getColor());
        gradientDrawable.setShape(GradientDrawable.OVAL);
        return gradientDrawable;
    }
}
