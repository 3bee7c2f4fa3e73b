/*
 * Shows the user's name and lets it be edited in place. A ViewSwitcher flips between the name
 * label (child 0) and an input (child 1). rename enters edit mode, the title bar's OK text submits
 * through onRightClick, and AccountPresenter reports back through onUserNameUpdated. The displayed
 * name is always read from the application config, which is passed where an Account is expected.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.account.contract.LoginContract;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.util.KeyboardUtils;

public class UserInfoFragment extends BaseFragment implements LoginContract.DeviceView {

    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.view_switcher)
    ViewSwitcher viewSwitcher;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.tv_error_tip)
    TextView tvErrorTip;

    private AccountPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.user_info);
        // The OK text is set up here but hidden until edit mode shows it.
        setRightTextRes(R.string.ok);
        hideRightText();
        presenter = new AccountPresenter(this);
        showAccountInfo(WMApplication.getInstance().getAppConfig());
    }

    @OnClick
    public void rename() {
        setEditMode(true);
    }

    @Override
    protected void onRightClick(View v) {
        // For example, with an old name of "Ann", the input "  Ann " trims to "Ann", which equals
        // the old name, so edit mode ends without a request. An empty input also just cancels.
        String name = etInput.getText().toString().trim();
        String oldName = WMApplication.getInstance().getAppConfig().getUserName();
        if (TextUtils.isEmpty(name) || name.equals(oldName)) {
            setEditMode(false);
            return;
        }
        presenter.updateUserName(name);
    }

    @Override
    public void onUserNameUpdated(ApiResponse result) {
        // On success the name is read back from the app config, not from the input. On failure
        // edit mode stays on and the server message is shown in the error tip.
        if (result.isOk()) {
            showAccountInfo(WMApplication.getInstance().getAppConfig());
            setEditMode(false);
        } else {
            tvErrorTip.setText(result.getErrmsg());
        }
    }

    private void showAccountInfo(Account account) {
        tvUserName.setText(account.getUserName());
        // The input is pre-filled with the current name so editing starts from it.
        etInput.setText(account.getUserName());
    }

    private void setEditMode(boolean isEditing) {
        if (isEditing) {
            viewSwitcher.setDisplayedChild(1);
            showRightText();
            tvErrorTip.setText("");
            // The cursor moves to the end of the text before the keyboard opens.
            etInput.setSelection(etInput.getText().length());
            KeyboardUtils.showSoftInput(getActivity(), etInput);
        } else {
            viewSwitcher.setDisplayedChild(0);
            hideRightText();
            // Any earlier error is cleared whichever way the mode changes.
            tvErrorTip.setText("");
            KeyboardUtils.hideSoftInput(getActivity(), etInput);
        }
    }
}
