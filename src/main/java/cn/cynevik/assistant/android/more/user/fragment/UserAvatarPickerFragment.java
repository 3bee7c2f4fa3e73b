/*
 * Bottom option sheet for choosing an avatar source; it reports 1 for the camera row and 2 for the
 * photo row through notifyOptionSelected.
 */
package cn.cynevik.assistant.android.more.user.fragment;

import butterknife.OnClick;

import cn.cynevik.assistant.android.notes.view.BaseBottomOptDialog;
import cn.cynevik.calendar.android.R;

public class UserAvatarPickerFragment extends BaseBottomOptDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_avatar_picker;
    }

    @OnClick(R.id.take_camera)
    public void onTakeCamera() {
        notifyOptionSelected(1);
    }

    @OnClick(R.id.pick_photo)
    public void onPickPhoto() {
        notifyOptionSelected(2);
    }


}
