/*
 * Event carrying one BackupFileItem; the static post method wraps the item and sends it through
 * EventBusUtils to whichever subscribers are registered.
 */
package cn.cynevik.calendar.android.more.backup.event;

import cn.cynevik.calendar.android.more.backup.model.BackupFileItem;
import cn.cynevik.calendar.android.util.EventBusUtils;

public class BackupFileEvent {

    private BackupFileItem item;

    public BackupFileEvent(BackupFileItem item) {
        this.item = item;
    }

    public BackupFileItem getItem() {
        return item;
    }

    public static void post(BackupFileItem item) {
        EventBusUtils.post(new BackupFileEvent(item));
    }

}
