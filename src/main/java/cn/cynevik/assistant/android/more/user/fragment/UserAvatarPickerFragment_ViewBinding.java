/*
 * Routes the two avatar-picker rows to their handlers on top of the base bottom-sheet binding.
 * There are no field bindings here, only click listeners. unbind() removes both listeners and then
 * calls super.unbind().
 */
package cn.cynevik.assistant.android.more.user.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.assistant.android.notes.view.BaseBottomOptDialog_ViewBinding;
import cn.cynevik.calendar.android.R;

public class UserAvatarPickerFragment_ViewBinding extends BaseBottomOptDialog_ViewBinding {
    private UserAvatarPickerFragment target;

    private View cameraView;

    private View photoView;

    @UiThread
    public UserAvatarPickerFragment_ViewBinding(final UserAvatarPickerFragment target, View source) {
        super(target, source);
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.take_camera, "method 'onTakeCamera'");
        cameraView = view;
        // Debounced, so a rapid double tap reports the camera option once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTakeCamera();
            }
        });
        view = Utils.findRequiredView(source, R.id.pick_photo, "method 'onPickPhoto'");
        photoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPickPhoto();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind() throws, because the first call sets target to null. The base binding
        // is released last, after both listeners are removed.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        cameraView.setOnClickListener(null);
        cameraView = null;

        photoView.setOnClickListener(null);
        photoView = null;

        super.unbind();
    }
}
