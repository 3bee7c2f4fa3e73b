/*
 * Scales and fades ViewPager pages by their offset. Pages at position 1 or less shrink and fade
 * linearly with distance and are nudged toward the centre. Pages beyond 1 stay at the minimum
 * scale and half alpha.
 */
package cn.cynevik.calendar.android.calendar.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class SchedulePagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View view, float position) {
        if (position <= 1) { // [-Infinity, 1]
            float MAX_SCALE = 1f;
            float MIN_SCALE = 0.794f;
            float MUTABLE_RANGE = MAX_SCALE - MIN_SCALE;
            // Example: position 0.5 gives scale 0.794 + 0.206 × 0.5 = 0.897, alpha 0.75 and
            // translationX −1.794; position 0 gives scale and alpha 1 with translation left
            // unchanged.
            float scale = MIN_SCALE + MUTABLE_RANGE * (1 - Math.abs(position));
            float alpha = 0.5f + ((1 - 0.5f) * (1 - Math.abs(position)));
            view.setScaleX(scale);
            if (position > 0) {
                view.setTranslationX(-scale * 2);
            } else if (position < 0) {
                view.setTranslationX(scale * 2);
            }
            view.setScaleY(scale);
            view.setAlpha(alpha);

        } else { // (1,+Infinity]
            float MIN_SCALE = 0.794f;
            float MIN_ALPHA = 0.5f;
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
            view.setAlpha(MIN_ALPHA);
        }
    }

}
