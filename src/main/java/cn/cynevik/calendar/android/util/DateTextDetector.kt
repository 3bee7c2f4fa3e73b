package cn.cynevik.calendar.android.util

import android.os.Handler
import android.os.Looper
import java.util.Calendar

/**
 * Finds a date and time written in Chinese in typed text ("明天下午3点", "下周一", "5月20日 9:30到11点")
 * for the quick-create and to-do input screens. Each detect() reports, on the main thread, the
 * matched parts as (start, length) pairs, the start time, the end time of a range ("到", "至",
 * "-", "~") and whether only a day was given (all-day). Text with no date reports
 * (null, null, null, false). `text` is the text of the latest detect(); after release() nothing is
 * reported any more.
 */
class DateTextDetector(
    private val callback: (positions: List<Pair<Int, Int>>?, startTime: Long?, endTime: Long?, allDay: Boolean) -> Unit
) {

    /** What parse() found; positions is null when the text holds no date or time. */
    class Result(
        val positions: List<Pair<Int, Int>>?,
        val startTime: Long?,
        val endTime: Long?,
        val allDay: Boolean
    )

    var text: String? = null
        private set

    private val handler = Handler(Looper.getMainLooper())
    private var released = false

    fun detect(text: String) {
        if (released) return
        this.text = text
        val result = parse(text, System.currentTimeMillis())
        // Only the latest text's result is delivered.
        handler.removeCallbacksAndMessages(null)
        handler.post {
            if (!released) callback(result.positions, result.startTime, result.endTime, result.allDay)
        }
    }

    fun release() {
        released = true
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val NUM = "[0-9零〇一二两三四五六七八九十]{1,3}"
        private val RELATIVE_DAY = Regex("大后天|后天|明天|明日|今天|今日|今晚")
        private val MONTH_DAY = Regex("($NUM)月($NUM)[日号]?")
        private val DAY_OF_MONTH = Regex("($NUM)[日号]")
        private val WEEK_DAY = Regex("(下下|下个?|这个?|本)?(?:周|星期|礼拜)([一二三四五六日天1-7])")
        private val TIME = Regex("(凌晨|早上|早晨|上午|中午|下午|傍晚|晚上)?($NUM)(?:[点:：时])(${NUM}分?|半|钟)?")
        private val RANGE = Regex("\\s*(?:到|至|-|~|～)\\s*")

        /** Parses text against the day of `now` (epoch ms, local time). */
        @JvmStatic
        fun parse(text: String, now: Long): Result {
            val positions = ArrayList<Pair<Int, Int>>()
            val day = Calendar.getInstance().apply { timeInMillis = now }
            var dayFound = false
            var evening = false

            RELATIVE_DAY.find(text)?.let { m ->
                val offset = when (m.value) {
                    "大后天" -> 3
                    "后天" -> 2
                    "明天", "明日" -> 1
                    else -> 0
                }
                evening = m.value == "今晚"
                day.add(Calendar.DAY_OF_MONTH, offset)
                positions.add(Pair(m.range.first, m.value.length))
                dayFound = true
            }
            if (!dayFound) MONTH_DAY.find(text)?.let { m ->
                val month = toNumber(m.groupValues[1])
                val date = toNumber(m.groupValues[2])
                if (month in 1..12 && date in 1..31) {
                    day.set(Calendar.MONTH, month - 1)
                    day.set(Calendar.DAY_OF_MONTH, date)
                    positions.add(Pair(m.range.first, m.value.length))
                    dayFound = true
                }
            }
            if (!dayFound) WEEK_DAY.find(text)?.let { m ->
                val target = "日天一二三四五六".indexOf(m.groupValues[2]).let { if (it >= 0) maxOf(it - 1, 0) else m.groupValues[2].toInt() % 7 }
                // Days from Sunday = 0; a week runs Monday to Sunday.
                val today = day.get(Calendar.DAY_OF_WEEK) - 1
                val fromMonday = { d: Int -> (d + 6) % 7 }
                var offset = fromMonday(target) - fromMonday(today)
                when {
                    m.groupValues[1].startsWith("下下") -> offset += 14
                    m.groupValues[1].startsWith("下") -> offset += 7
                    m.groupValues[1].isEmpty() && offset < 0 -> offset += 7
                }
                day.add(Calendar.DAY_OF_MONTH, offset)
                positions.add(Pair(m.range.first, m.value.length))
                dayFound = true
            }
            if (!dayFound) DAY_OF_MONTH.find(text)?.let { m ->
                val date = toNumber(m.groupValues[1])
                if (date in 1..31) {
                    day.set(Calendar.DAY_OF_MONTH, date)
                    positions.add(Pair(m.range.first, m.value.length))
                    dayFound = true
                }
            }

            var start: Long? = null
            var end: Long? = null
            val time = TIME.find(text)
            val startTime = time?.let { toTime(day, it, evening) }
            if (time != null && startTime != null) {
                positions.add(Pair(time.range.first, time.value.length))
                start = startTime
                // "3点到5点": the end of the range, on the same day.
                val rest = text.substring(time.range.last + 1)
                val sep = RANGE.find(rest)
                if (sep != null && sep.range.first == 0) {
                    val endMatch = TIME.find(rest, sep.range.last + 1)
                    if (endMatch != null && endMatch.range.first == sep.range.last + 1) {
                        val pm = time.groupValues[1] in listOf("下午", "傍晚", "晚上") || evening
                        val endTime = toTime(day, endMatch, pm)
                        if (endTime != null) {
                            end = if (endTime < startTime) endTime + 12 * 60 * 60 * 1000L else endTime
                            val base = time.range.last + 1
                            positions.add(Pair(base + endMatch.range.first, endMatch.value.length))
                        }
                    }
                }
            } else if (dayFound) {
                day.set(Calendar.HOUR_OF_DAY, 0)
                day.set(Calendar.MINUTE, 0)
                day.set(Calendar.SECOND, 0)
                day.set(Calendar.MILLISECOND, 0)
                start = day.timeInMillis
            }
            if (positions.isEmpty()) return Result(null, null, null, false)
            return Result(positions, start, end, start != null && time == null)
        }

        /** The time of `m` on `day`; null for an hour or minute out of range. */
        private fun toTime(day: Calendar, m: MatchResult, pm: Boolean): Long? {
            var hour = toNumber(m.groupValues[2])
            val minuteText = m.groupValues[3]
            val minute = when {
                minuteText == "半" -> 30
                minuteText.isEmpty() || minuteText == "钟" -> 0
                else -> toNumber(minuteText.removeSuffix("分"))
            }
            val period = m.groupValues[1]
            if ((period in listOf("下午", "傍晚", "晚上") || (pm && period.isEmpty())) && hour in 1..11) hour += 12
            if (period == "中午" && hour in 1..2) hour += 12
            if (hour !in 0..24 || minute !in 0..59) return null
            val c = day.clone() as Calendar
            c.set(Calendar.HOUR_OF_DAY, 0)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.SECOND, 0)
            c.set(Calendar.MILLISECOND, 0)
            c.add(Calendar.MINUTE, hour * 60 + minute)
            return c.timeInMillis
        }

        /** Arabic or Chinese numerals up to 99 ("十二", "二十", "两", "15"); -1 if not a number. */
        private fun toNumber(s: String): Int {
            s.toIntOrNull()?.let { return it }
            val digits = "零一二三四五六七八九"
            fun digit(c: Char) = when (c) {
                '两' -> 2
                '〇' -> 0
                else -> digits.indexOf(c)
            }
            val ten = s.indexOf('十')
            if (ten < 0) return if (s.length == 1) digit(s[0]) else -1
            val tens = if (ten == 0) 1 else digit(s[0])
            val ones = if (ten == s.length - 1) 0 else digit(s[s.length - 1])
            return if (tens < 0 || ones < 0) -1 else tens * 10 + ones
        }
    }
}
