package compat;

import android.app.Activity;
import android.os.Build;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.RequiresApi;

/**
 * Back handling on API 33 (TIRAMISU) and later, where the system back gesture goes to
 * OnBackInvokedCallbacks: register routes it to the activity's onBackPressed.
 */
public final class BackCompat {

    private BackCompat() {
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    public static void register(Activity activity) {
        activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, activity::onBackPressed);
    }
}
