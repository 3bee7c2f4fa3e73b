/*
 * Binds the two menu items of the calendar settings bottom menu to their click handlers and undoes
 * this on unbind. The constructor runs the parent binding first, then finds each required view by
 * id, keeps it in a field and attaches a debouncing listener that calls the target. unbind clears
 * those listeners and fields before calling the parent's unbind.
 */
package cn.cynevik.calendar.android.calendar.fragment;

import cn.cynevik.calendar.android.R;
import android.view.View;

import androidx.annotation.UiThread;

import cn.cynevik.assistant.android.notes.view.BaseBottomOptDialog_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CalendarSettingBottomMenuFragment_ViewBinding extends BaseBottomOptDialog_ViewBinding {

    private CalendarSettingBottomMenuFragment target;

    @UiThread
    public CalendarSettingBottomMenuFragment_ViewBinding(final CalendarSettingBottomMenuFragment target, View source) {
        super(target, source);
        this.target = target;
        View view;
        // findRequiredView fails when the id is missing from the layout; the description names the
        // method that needed the view.
        view = Utils.findRequiredView(source, R.id.calendar_setting_menu_default, "method 'onDefaultClick'");
        viewDefault = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDefaultClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.calendar_setting_menu_voice, "method 'onVoiceClick'");
        viewVoice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onVoiceClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            // A second unbind throws, because target is nulled on the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        viewDefault.setOnClickListener(null);
        viewDefault = null;
        viewVoice.setOnClickListener(null);
        viewVoice = null;

        super.unbind();
    }

    private View viewDefault;
    private View viewVoice;

}
