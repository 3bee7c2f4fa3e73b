/*
 * Broadcast receiver whose onReceive returns at once, whatever intent arrives.
 */
package cn.cynevik.assistant.android.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
