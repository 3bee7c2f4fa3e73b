/*
 * Payload-free event that the static post method sends through EventBusUtils.
 */
package cn.cynevik.calendar.android.more.backup.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

public class BackupTriggerEvent {

    public static void post() {
        EventBusUtils.post(new BackupTriggerEvent());
    }

}
