package cn.cynevik.assistant.android.more

/** Which days besides today the home cards pager shows (today is always shown). */
data class HomePagerSetting(
    var yesterday: Boolean = false,
    var tomorrow: Boolean = true,
    var dayAfterTomorrow: Boolean = false
)
