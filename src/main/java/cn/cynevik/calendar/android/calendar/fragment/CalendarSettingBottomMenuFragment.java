/*
 * Bottom options dialog with two choices: the default item reports option 0 and the voice item
 * option 1 through notifyOptionSelected; the views are wired in the matching view binding class.
 */
package cn.cynevik.calendar.android.calendar.fragment;

import cn.cynevik.calendar.android.R;
import butterknife.OnClick;

import cn.cynevik.assistant.android.notes.view.BaseBottomOptDialog;

public class CalendarSettingBottomMenuFragment extends BaseBottomOptDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calendar_setting_bottom_menu;
    }

    @OnClick
    public void onDefaultClick() {
        notifyOptionSelected(0);
    }

    @OnClick
    public void onVoiceClick() {
        notifyOptionSelected(1);
    }

}
