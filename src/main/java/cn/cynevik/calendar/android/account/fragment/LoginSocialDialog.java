/*
 * Bottom option dialog with three social-login entries; each click reports its zero-based
 * position, 0, 1 or 2, through notifyOptionSelected.
 */
package cn.cynevik.calendar.android.account.fragment;

import butterknife.OnClick;

import cn.cynevik.assistant.android.notes.view.BaseBottomOptDialog;
import cn.cynevik.calendar.android.R;

public class LoginSocialDialog extends BaseBottomOptDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_login_social;
    }

    @OnClick
    public void onItem1Click() {
        // Each position is fixed by its method, so reordering the items in the layout does not
        // change the number reported.
        notifyOptionSelected(0);
    }

    @OnClick
    public void onItem2Click() {
        notifyOptionSelected(1);
    }

    @OnClick
    public void onItem3Click() {
        notifyOptionSelected(2);
    }
}
