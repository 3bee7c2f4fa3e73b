package cn.cynevik.assistant.android.more

/**
 * A home card shortcut of the stored config (AppConfig.getHomeCardConfig: {"id", "show"}), as
 * HomeCardShortcutItemAdapter shows it: titled by its id, with its icon shown. A fixed one cannot
 * leave the added grid and a deletable one shows no corner mark; none of the stored ones is either.
 */
class HomeCardItem(
    val id: String,
    val isDarkMode: Boolean,
    val isFixed: Boolean = false,
    val isDeletable: Boolean = false
) {
    val title: String get() = id
    val visible: Boolean get() = true
}

/** The adapter and the drag callback name the shown item so. */
typealias ShortcutItem = HomeCardItem
