package cn.cynevik.assistant.android.main.tab

import android.view.View
import android.widget.ImageView

/**
 * A page that can be a home tab (HomeTabCandidateHelper.attach): as a home tab it shows the drawer
 * entry with the user's avatar; otherwise its placeholder view.
 */
interface HomeTabCandidate {
    val isHomeTab: Boolean
    fun getPlaceholderView(): View?
    fun getDrawerEntryView(): View?
    fun getAvatarView(): ImageView?
}
