package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/** Posted when the user answered the share promotion (joined or chose not to see it again). */
public class SharePromotionEvent {
    public static void post() {
        EventBusUtils.post(new SharePromotionEvent());
    }
}
