/*
 * Shrinks and fades ViewPager pages as they move away from the centre.
 */
package cn.cynevik.calendar.android.calendar.adapter;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        // At position 0 the scale is about 1.0 and alpha 1.0; at 0.5 they are about 0.897 and
        // 0.75.
        if (position <= 1.0f) {
            float scaleFactor = ((1.0f - Math.abs(position)) * 0.20599997f) + 0.794f;
            float alphaFactor = ((1.0f - Math.abs(position)) * 0.5f) + 0.5f;
            view.setScaleX(scaleFactor);
            if (position > 0.0f) {
                view.setTranslationX(-(scaleFactor * 2.0f));
            } else if (position < 0.0f) {
                view.setTranslationX((scaleFactor * 2.0f));
            }
            view.setScaleY(scaleFactor);
            view.setAlpha(alphaFactor);
            return;
        }
        // Pages beyond position 1 keep the minimum scale and alpha.
        view.setScaleX(0.794f);
        view.setScaleY(0.794f);
        view.setAlpha(0.5f);
    }
}
