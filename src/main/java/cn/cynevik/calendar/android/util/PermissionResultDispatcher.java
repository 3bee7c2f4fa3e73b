/*
 * Forwards permission request results to one settable callback, making one granted or denied call
 * per permission.
 */
package cn.cynevik.calendar.android.util;

import android.content.pm.PackageManager;

public class PermissionResultDispatcher {

    /**
     * permissions and grantResults are parallel arrays, and each index is judged on its own. With
     * no callback set, the results are dropped.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onPermissionGranted(permissions[i], requestCode);
                } else {
                    callback.onPermissionDenied(permissions[i], requestCode);
                }
            }
        }
    }

    public interface PermissionCallback {

        void onPermissionGranted(String permission, int requestCode);

        void onPermissionDenied(String permission, int requestCode);
    }

    private PermissionCallback callback;

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }
}
