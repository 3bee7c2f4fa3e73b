/*
 * Base fragment that shows a bottom panel over a dimming background, for subclasses to fill with
 * options. On first creation it fades the background in and slides the content panel up. Tapping
 * the background or an optional cancel view fades out and slides down, and when the fade reaches
 * zero the fragment removes itself and reports onCancel. Subclasses report choices through
 * notifyOptionSelected. The panel's bottom padding grows by the navigation bar inset published by
 * an activity-scoped view model.
 */
package cn.cynevik.assistant.android.notes.view;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import cn.cynevik.assistant.android.main.viewmodel.NavigationBarViewModel;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;

public abstract class BaseBottomOptDialog extends BaseFragment {

    private NavigationBarViewModel navBarViewModel;

    @BindView(R.id.bgView)
    View bgView;
    @BindView(R.id.content)
    View contentView;

    /**
     * Kept so that a fade requested while one is still running is ignored, e.g. a second tap on
     * the background during dismissal.
     */
    private ValueAnimator animator;
    private OptionCallback listener;

    /**
     * show picks the range 0→1 or 1→0 over 120 ms; isCancel is only passed on to removeFragment
     * when the hide run ends.
     */
    private void animateAlpha(boolean show, boolean isCancel) {
        if (animator != null && animator.isRunning())
            return;

        float start = show ? 0.0f : 1.0f;
        float end = show ? 1.0f : 0.0f;
        animator = new ValueAnimator();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();
                if (bgView != null)
                    bgView.setAlpha(alpha);

                // 隐藏动画结束后移除自身
                if (!show && alpha == 0.0) {
                    // Only the hide run removes the fragment, once the animated alpha reaches its
                    // end value of 0.
                    removeFragment(getFragmentManager(), isCancel);
                }
            }
        });
        animator.setDuration(120);
        animator.setFloatValues(start, end);
        animator.start();
    }

    private void dismissWithAnimation() {
        animateAlpha(false, true);
        playSlideAnimation(false);
    }

    /**
     * The removal is committed first, then onCancel is reported if this was a cancel.
     */
    private void removeFragment(FragmentManager fragmentManager, boolean isCancel) {
        if (fragmentManager == null)
            return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this).commit();
        if (isCancel && listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Only notifies; the dialog stays on screen unless the subclass or listener removes it.
     */
    protected void notifyOptionSelected(int code) {
        if (listener != null) {
            listener.onOptionSelected(this, code);
        }
    }

    /**
     * Adds the inset on top of the current bottom padding, e.g. 16 px of layout padding plus a 48
     * px inset gives 64 px.
     */
    private void applyBottomPadding(Integer padding) {
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                contentView.getPaddingRight(), contentView.getPaddingBottom() + padding);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored fragment skips the enter animation so it doesn't replay after a configuration
        // change.
        if (savedInstanceState == null) {
            animateAlpha(true, false);
            playSlideAnimation(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navBarViewModel = NavigationBarViewModel.Companion.obtain(requireActivity());
        // Inset observation is tied to each view's lifecycle owner, so it restarts with every new
        // view and stops when the view is destroyed.
        getViewLifecycleOwnerLiveData().observe(this, this::observeNavBarHeight);
    }

    private void playSlideAnimation(boolean show) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                show ? R.anim.slide_in_bottom : R.anim.slide_out_bottom);
        contentView.startAnimation(animation);
    }

    /**
     * The owner is null while no view exists, and then nothing is observed.
     */
    private void observeNavBarHeight(@Nullable LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) {
            return;
        }
        navBarViewModel.getBottomInsetLiveData().observe(lifecycleOwner, this::applyBottomPadding);
    }

    @OnClick(R.id.bgView)
    public void onBgClick() {
        dismissWithAnimation();
    }

    /**
     * Optional because a subclass layout may have no cancel view.
     */
    @Optional
    @OnClick(R.id.cancel)
    public void onCancelClick() {
        dismissWithAnimation();
    }

    public interface OptionCallback {
        void onOptionSelected(BaseBottomOptDialog dialog, int optionCode);

        void onCancel();
    }
}
