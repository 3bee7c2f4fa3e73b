/*
 * Shows a consent dialog that cannot be dismissed by back press or an outside touch. Its label
 * links to the privacy policy and the service agreement, and the user's choice goes back through
 * PermissionListener. onCreateDialog inflates the layout, binds the views and wraps them in an
 * AlertDialog. onActivityCreated, which runs later, builds the linked label on the bound TextView.
 * Both buttons dismiss the dialog first and then notify the listener if one is set.
 */
package cn.cynevik.calendar.android.more;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.UserAgreementActivity;

public class PermissionDialogFragment extends DialogFragment {

    @BindView(R.id.tv_privacy_label)
    TextView tvPrivacyLabel;

    /**
     * Optional: when it is not set, both buttons only dismiss the dialog.
     */
    private PermissionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists by now because onCreateDialog runs first. A transparent window
        // background lets the custom layout's own shape show without the default frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the fragment itself non-cancelable too, so back press cannot close it without a
        // choice.
        setCancelable(false);
        SpannableStringBuilder builder = new SpannableStringBuilder("查看并同意《隐私政策》及《服务协议》");
        AgreementLinkSpan privacyLink = new AgreementLinkSpan("https://app-vendor.example/terms/privacy.html");
        // Indices 5 to 11 cover 《隐私政策》, brackets included.
        builder.setSpan(privacyLink, 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AgreementLinkSpan agreementLinkSpan = new AgreementLinkSpan("https://app-vendor.example/terms/agreement.html");
        // Indices 12 to 18 cover 《服务协议》, ending at the text's length of 18.
        builder.setSpan(agreementLinkSpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacyLabel.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to the spans.
        tvPrivacyLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.permission_dialog, null);
        // Binding here sets tvPrivacyLabel before onActivityCreated uses it.
        ButterKnife.bind(this, v);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @OnClick(R.id.close)
    public void close() {
        dismiss();
        // The dialog is dismissed before the callback, so the listener runs with the dialog
        // already closing.
        if (listener != null) {
            listener.onCancel();
        }
    }

    @OnClick(R.id.tv_ok)
    public void ok() {
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public interface PermissionListener {
        void onConfirm();

        void onCancel();
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * A URLSpan with a fixed color that opens the in-app agreement screen instead of using
     * URLSpan's default click handling.
     */
    public static class AgreementLinkSpan extends URLSpan {

        public AgreementLinkSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF086ED2);
        }

        @Override
        public void onClick(View widget) {
            // Expects the widget's context to be an Activity and passes it the span's URL.
            UserAgreementActivity.start((Activity) widget.getContext(), getURL());
        }
    }

}
