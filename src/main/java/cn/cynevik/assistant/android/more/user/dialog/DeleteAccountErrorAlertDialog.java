/*
 * Shows an account-deletion error dialog whose four rows appear or hide according to status flags
 * in a DeleteAccountCheckResult.DataBean given at construction. show() lets the AlertDialog
 * display first, then initView inflates the custom layout, hides each row whose flag is 0, wires
 * the two buttons and installs the view as the window content. The dialog is its own click
 * listener: one button dismisses and opens UserInfoActivity, the other only dismisses.
 */
package cn.cynevik.assistant.android.more.user.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.UserInfoActivity;
import cn.cynevik.calendar.android.api.gson.DeleteAccountCheckResult;

public class DeleteAccountErrorAlertDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Read by initView on every show(), so it must be non-null by the time the dialog is shown.
     */
    private DeleteAccountCheckResult.DataBean accountCheckData;

    public DeleteAccountErrorAlertDialog(Context context, DeleteAccountCheckResult.DataBean accountCheckData) {
        super(context);
        this.accountCheckData = accountCheckData;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_account_error, null);
        TextView wxView = view.findViewById(R.id.tv_wx);
        TextView qqView = view.findViewById(R.id.tv_qq);
        TextView zfbView = view.findViewById(R.id.tv_zfb);
        TextView appView = view.findViewById(R.id.tv_app);

        // A status of 0 hides the row; any other value, e.g. 1, leaves the row at the visibility
        // set in the layout.
        if (accountCheckData.getStatus_wechat() == 0) {
            wxView.setVisibility(View.GONE);
        }
        if (accountCheckData.getStatus_qq() == 0) {
            qqView.setVisibility(View.GONE);
        }
        if (accountCheckData.getStatus_alipay() == 0) {
            zfbView.setVisibility(View.GONE);
        }
        if (accountCheckData.getStatus_apple() == 0) {
            appView.setVisibility(View.GONE);
        }


        TextView findMoreView = view.findViewById(R.id.tv_find_more);
        TextView cancelView = view.findViewById(R.id.tv_cancel);

        findMoreView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // A transparent window background means only the inflated layout's own drawing is visible
        // around its edges.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setContentView(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_find_more) {
            dismiss();
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            // With CLEAR_TOP, if UserInfoActivity is already in the task, the activities above it
            // are finished and it is brought forward instead of stacking a new copy. setFlags
            // replaces any flags the intent already had.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // The views are built after super.show(), so the window exists and the view set in
        // initView replaces the content the AlertDialog set up while showing. Each show() inflates
        // a fresh view.
        super.show();
        initView();
    }

}
