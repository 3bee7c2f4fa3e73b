/*
 * A day cell built from simple_day_layout. Once the base constructor has inflated the layout, it
 * looks up the day and lunar text views, the day frame, the background view and the dot view, and
 * creates colour, float and int evaluators.
 */
package com.wm.calendar.view;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wm.calendar.R;

public class SimpleDayView extends BaseCellView {

    private TextView dayText;
    private TextView lunarText;
    private FrameLayout dayLayout;
    private View currentBgView;
    private View underPointView;
    private ArgbEvaluator argbEvaluator;
    private FloatEvaluator floatEvaluator;
    private IntEvaluator intEvaluator;

    public SimpleDayView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.simple_day_layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayText = (TextView) findViewById(R.id.tv_day);
        lunarText = (TextView) findViewById(R.id.tv_lunar);
        dayLayout = (FrameLayout) findViewById(R.id.day_layout);
        currentBgView = findViewById(R.id.current_bg);
        underPointView = findViewById(R.id.under_point);

        argbEvaluator = new ArgbEvaluator();
        floatEvaluator = new FloatEvaluator();
        intEvaluator = new IntEvaluator();
    }


}
