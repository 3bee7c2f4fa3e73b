package cn.cynevik.assistant.android.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import cn.cynevik.assistant.android.privacy.PrivacyAgreementDialog;
import cn.cynevik.calendar.android.more.settings.AppSettings;

/**
 * Asks for the service agreement and privacy policy until the user agrees once. A dialog needs an
 * activity's window, and the Application has none: given the Application, it waits for the first
 * activity that comes to the front and shows PrivacyAgreementDialog over it. Agreeing is stored and
 * starts the app (WMApplication.startApp); the callback gets the answer.
 */
public class AgreementDialog {

    public interface Callback {
        void onResult(boolean agreed);
    }

    private final Callback callback;

    public AgreementDialog(Callback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        AppSettings settings = new AppSettings(context);
        if (settings.shouldStartApp()) {
            return;
        }
        if (context instanceof Activity) {
            showOver((Activity) context, settings);
            return;
        }
        final Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof LifecycleOwner) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    showOver(activity, settings);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void showOver(Activity activity, AppSettings settings) {
        new PrivacyAgreementDialog(activity).showForLifecycle((LifecycleOwner) activity,
                new PrivacyAgreementDialog.AgreementCallback() {
                    @Override
                    public void onAgree() {
                        settings.setPrivacyAgreed(true);
                        callback.onResult(true);
                        WMApplication.getInstance().startApp();
                    }

                    @Override
                    public void onDisagree() {
                        callback.onResult(false);
                        // Without agreement the screen closes, and the next screen to come asks again.
                        activity.finish();
                        show(activity.getApplication());
                    }
                });
    }
}
