/*
 * Animates a FloatingActionButton while it is pressed and scales its icon against that motion. On
 * ACTION_DOWN a press animator shrinks the target toward scaleValue. On ACTION_UP or ACTION_CANCEL
 * a restore animator moves it back toward 1. The target is the direct parent when that parent is a
 * ShadowCircleFrameLayout, and otherwise the button itself. Each animation frame copies the
 * animated scaleX/scaleY into scaleXFactor/scaleYFactor, and onDraw uses those values to
 * counter-scale the icon around the centre. The background is pulled out of the framework and
 * drawn by hand, so it is never scaled by the canvas transform.
 */
package cn.cynevik.assistant.android.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScaleFloatingActionButton extends FloatingActionButton {

    /**
     * Shared by the press and restore animators, so both ease out in the same way.
     */
    private final TimeInterpolator interpolator = new DecelerateInterpolator();

    /**
     * Target scale while pressed, default 0.96. clampScaleValue keeps it in [0, 1] after
     * construction and after setScaleValue.
     */
    private float scaleValue;
    private int scaleDuration;
    /**
     * Multiplier on how far the icon is pushed against the scale change, default 4. Unlike
     * scaleValue it is not clamped.
     */
    private float iconScaleFraction;
    /**
     * The press or restore animator currently in use; each touch transition cancels it and
     * replaces it.
     */
    private ObjectAnimator scaleAnimator;
    @Nullable
    private Drawable backgroundDrawable;

    /**
     * Last scale values read from the running animator. They stay at 1 until the first animation,
     * which leaves the icon unscaled.
     */
    private float scaleXFactor = 1f;
    private float scaleYFactor = 1f;

    public ScaleFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleFloatingActionButton,
                defStyleAttr, 0);
        scaleValue = a.getFloat(R.styleable.ScaleFloatingActionButton_scaleValue, 0.96f);
        scaleDuration = a.getInteger(R.styleable.ScaleFloatingActionButton_scaleDuration, 40);
        iconScaleFraction = a.getFloat(R.styleable.ScaleFloatingActionButton_iconScaleFraction, 4f);
        a.recycle();

        clampScaleValue();

        // Takes over whatever background FloatingActionButton set up, so that onDraw can paint it
        // outside the icon's canvas transform.
        backgroundDrawable = super.getBackground();

        // The background is drawn manually in onDraw so that only the icon is scaled
        super.setBackground(null);
    }

    private void clampScaleValue() {
        scaleValue = Math.min(1f, Math.max(0f, scaleValue));
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundDrawable == null) {
            return;
        }
        // Bounds are reset to the view's local size on every draw, so a resize is picked up
        // without extra bookkeeping.
        backgroundDrawable.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
        backgroundDrawable.draw(canvas);
    }

    /**
     * Returns the held drawable; the framework's own background is null after the constructor.
     */
    @Nullable
    @Override
    public Drawable getBackground() {
        return backgroundDrawable;
    }

    public float getIconScaleFraction() {
        return iconScaleFraction;
    }

    public int getScaleDuration() {
        return scaleDuration;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    /**
     * Mirrors the target's animated scale into the fields that onDraw reads, then requests a
     * redraw so the icon follows frame by frame.
     */
    private void onRestoreUpdate(ValueAnimator animation) {
        scaleXFactor = (float) animation.getAnimatedValue("scaleX");
        scaleYFactor = (float) animation.getAnimatedValue("scaleY");
        invalidate();
    }

    /**
     * Scaling the ShadowCircleFrameLayout parent shrinks the circle and its shadow together with
     * the button, instead of the button alone.
     */
    private View getAnimTarget() {
        final View parent = (View) getParent();
        if (parent instanceof ShadowCircleFrameLayout) {
            return parent;
        }
        return this;
    }

    private ObjectAnimator createRestoreAnimator() {
        final View target = getAnimTarget();
        // The animator starts from the target's current scale rather than from 1, so a release
        // during a press restores from wherever the cancelled press stopped.
        final float sx = target.getScaleX();
        final float sy = target.getScaleY();
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("scaleX", sx, 1f),
                PropertyValuesHolder.ofFloat("scaleY", sy, 1f));
        animator.addUpdateListener(this::onRestoreUpdate);
        animator.setInterpolator(interpolator);
        animator.setDuration(scaleDuration);
        animator.reverse();
        return animator;
    }

    private void onPressUpdate(ValueAnimator animation) {
        scaleXFactor = (float) animation.getAnimatedValue("scaleX");
        scaleYFactor = (float) animation.getAnimatedValue("scaleY");
        invalidate();
    }

    private ObjectAnimator createPressAnimator() {
        final View target = getAnimTarget();
        final float sx = target.getScaleX();
        final float sy = target.getScaleY();
        // Goes from the current scale down to scaleValue. For example, at rest with scaleValue
        // 0.96 this runs 1 → 0.96 over scaleDuration milliseconds (default 40).
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("scaleX", sx, scaleValue),
                PropertyValuesHolder.ofFloat("scaleY", sy, scaleValue));
        animator.addUpdateListener(this::onPressUpdate);
        animator.setInterpolator(interpolator);
        animator.setDuration(scaleDuration);
        return animator;
    }

    private void startRestoreAnimation() {
        cancelScaleAnimator();
        scaleAnimator = createRestoreAnimator();
        scaleAnimator.start();
    }

    private void startPressAnimation() {
        // A button that is not clickable never shrinks.
        if (!isClickable()) {
            return;
        }
        cancelScaleAnimator();
        scaleAnimator = createPressAnimator();
        scaleAnimator.start();
    }

    private void cancelScaleAnimator() {
        // cancel() leaves the target at its in-between scale, and the next animator reads that
        // scale as its start value.
        if (scaleAnimator != null && scaleAnimator.isStarted()) {
            scaleAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isClickable()) {
            drawBackground(canvas);
            super.onDraw(canvas);
        } else {
            drawBackground(canvas);
            // The deviations are negative while shrinking, so the canvas scale below is above 1
            // and the icon grows against the view.
            final float dx = scaleXFactor - 1f;
            final float dy = scaleYFactor - 1f;
            int sc = canvas.save();
            // Example: scaleXFactor 0.96 with iconScaleFraction 4 gives dx = -0.04 and a canvas
            // scale of 1 + 0.16 = 1.16 about the view centre.
            canvas.scale(1f - dx * iconScaleFraction, 1f - dy * iconScaleFraction, getWidth() / 2f, getHeight() / 2f);
            super.onDraw(canvas);
            // Restoring to the saved count undoes the scale, so later drawing is not affected by
            // it.
            canvas.restoreToCount(sc);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }
        // Other actions, such as moves, leave the animation as it is. The result of super is
        // always returned, so click handling is unchanged.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startPressAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startRestoreAnimation();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackground(Drawable background) {
        // Only stores the drawable and does not pass it to super, so the framework background
        // stays null and onDraw keeps painting it.
        backgroundDrawable = background;
    }

    public void setIconScaleFraction(float iconScaleFraction) {
        this.iconScaleFraction = iconScaleFraction;
    }

    /**
     * Takes effect on the next animator created, not on one already running.
     */
    public void setScaleDuration(int scaleDuration) {
        this.scaleDuration = scaleDuration;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
        // Example: 1.5 is clamped to 1, so a press no longer changes the scale; -0.2 is clamped to
        // 0.
        clampScaleValue();
    }
}
