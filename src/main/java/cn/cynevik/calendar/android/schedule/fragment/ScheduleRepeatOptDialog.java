package cn.cynevik.calendar.android.schedule.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;

/**
 * An overlay added to android.R.id.content rather than a DialogFragment. It reports options 0 to
 * 2, and cancel animates out and then removes itself.
 */
public class ScheduleRepeatOptDialog extends BaseFragment {

    @BindView(R.id.bg)
    View bgView;
    @BindView(R.id.content)
    View contentView;
    @BindView(R.id.item1)
    TextView item1;
    @BindView(R.id.item2)
    TextView item2;
    @BindView(R.id.item3)
    TextView item3;
    private RepeatOptionListener listener;
    private ValueAnimator animator;
    private boolean deleteMode;

    @Override
    protected int getLayoutId() {
        // deleteMode must be set before the view is created, because it picks the layout. Changing
        // it later has no effect on the shown layout.
        return deleteMode ? R.layout.fragment_repeat_opt_delete_dialog : R.layout.fragment_repeat_opt_dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The entrance animation runs only on first creation. A restored overlay has lost its mode
        // and listeners, so it removes itself and the choice is asked again.
        if (savedInstanceState == null) {
            animate(true);
            slideContent(true);
        } else {
            dismiss(getFragmentManager());
        }
    }

    @OnClick(R.id.item1)
    public void onItem1Click() {
        if (listener != null) {
            // item1 to item3 report 0, 1 and 2. Choosing an option does not close the overlay
            // here.
            listener.onOptionSelected(0);
        }
    }

    @OnClick(R.id.item2)
    public void onItem2Click() {
        if (listener != null) {
            listener.onOptionSelected(1);
        }
    }

    @OnClick(R.id.item3)
    public void onItem3Click() {
        if (listener != null) {
            listener.onOptionSelected(2);
        }
    }

    @OnClick(R.id.tv_cancel)
    public void onCancelClick() {
        close();
        if (onCanceledListener != null) {
            onCanceledListener.run();
        }
    }

    /** Slides the choice away without cancelling (the day agenda closes it on a choice). */
    public void close() {
        animate(false);
        slideContent(false);
    }

    private Runnable onCanceledListener;

    /** Told when the choice is cancelled. */
    public ScheduleRepeatOptDialog setOnCanceledListener(Runnable listener) {
        this.onCanceledListener = listener;
        return this;
    }

    public void show(FragmentManager fragmentManager) {
        // Must be called before the activity saves its state, because commit() throws after that
        // point.
        fragmentManager.beginTransaction().add(android.R.id.content, this).commit();
    }

    private void dismiss(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().remove(this).commit();
    }


    // fades the background; removes the fragment once fully faded out
    private void animate(final boolean show) {
        // A call during a running fade stops that fade and starts the new one, e.g. cancel pressed
        // during the 200 ms fade-in fades the background out.
        if (animator != null && animator.isRunning()) animator.cancel();
        float start = show ? 0 : 1;
        float end = show ? 1 : 0;
        animator = new ValueAnimator();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                if (bgView != null) {
                    bgView.setAlpha(v);
                }
                // The fade-out ends exactly on its end value 0, so removal happens once, on the
                // last frame.
                if (!show && v == 0) {
                    dismiss(getFragmentManager());
                }
            }
        });
        animator.setDuration(200);
        animator.setFloatValues(start, end);
        animator.start();
    }

    private void slideContent(boolean show) {
        android.view.animation.Animation animation = AnimationUtils.loadAnimation(getActivity(),
                show ? R.anim.slide_in_bottom : R.anim.slide_out_bottom);
        contentView.startAnimation(animation);
    }

    /**
     * Returns this for chaining, e.g. new
     * ScheduleRepeatOptDialog().setDeleteMode(true).setListener(l).show(fm).
     */
    public ScheduleRepeatOptDialog setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        return this;
    }

    public ScheduleRepeatOptDialog setListener(RepeatOptionListener listener) {
        this.listener = listener;
        return this;
    }

    public interface RepeatOptionListener {
        void onOptionSelected(int opt);
    }
}
