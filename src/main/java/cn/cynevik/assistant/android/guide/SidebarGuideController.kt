package cn.cynevik.assistant.android.guide

import cn.cynevik.calendar.android.event.SidebarGuideCloseEvent
import cn.cynevik.calendar.android.util.EventBusUtils

/** Closes the sidebar guide: the main screen removes the guide fragment on SidebarGuideCloseEvent. */
object SidebarGuideController {

    @JvmStatic
    fun hideGuide() {
        EventBusUtils.post(SidebarGuideCloseEvent())
    }
}
