/*
 * Binds the user-info layout to a UserInfoFragment. The constructor looks up four views into the
 * fragment's fields and sends clicks on the user-name row to rename. unbind undoes all of this
 * before the base binding clears its own part, so each binding is unbound once.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class UserInfoFragment_ViewBinding extends BaseFragment_ViewBinding {

    private UserInfoFragment fragment;

    private View userNameRow;

    public UserInfoFragment_ViewBinding(final UserInfoFragment fragment, View view) {
        super(fragment, view);
        this.fragment = fragment;
        // Each lookup fails with the quoted field name if the layout lacks that id or the view has
        // another type, so a layout change shows up here when the views are bound.
        fragment.viewSwitcher = Utils.findRequiredViewAsType(view, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
        fragment.tvUserName = Utils.findRequiredViewAsType(view, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        fragment.etInput = Utils.findRequiredViewAsType(view, R.id.et_input, "field 'etInput'", EditText.class);
        fragment.tvErrorTip = Utils.findRequiredViewAsType(view, R.id.tv_error_tip, "field 'tvErrorTip'", TextView.class);
        View view_user_name_row = Utils.findRequiredView(view, R.id.rl_user_name, "method 'rename'");
        userNameRow = view_user_name_row;
        // The debouncing listener drops rapid repeat taps, so a fast double tap calls rename only
        // once.
        view_user_name_row.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.rename();
            }
        });
    }

    @Override
    public void unbind() {
        UserInfoFragment fragment = this.fragment;
        // A second unbind throws, because the fragment reference is set to null just below.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;
        fragment.viewSwitcher = null;
        fragment.tvUserName = null;
        fragment.etInput = null;
        fragment.tvErrorTip = null;
        userNameRow.setOnClickListener(null);
        userNameRow = null;
        super.unbind();
    }
}
