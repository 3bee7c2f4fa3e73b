/*
 * Builds the text of a Chinese almanac page for one selected moment and exposes each piece as
 * read-only LiveData. Every navigation call first stores the new millis in _selectedTime and then
 * calls refreshValues. refreshValues builds one Lunar from that moment and pushes every field
 * through a small formatter. The init block fills every field at construction, so observers get
 * values before any navigation call. Fields are written through setValue, so these methods must
 * run on the main thread.
 */
package cn.cynevik.calendar.android.almanac.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import com.nlf.calendar.Lunar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChineseAlmanacViewModel : ViewModel() {

    /**
     * Gives the solar date as year年month月day日 with no zero padding on month or day.
     */
    private val dateFormat = SimpleDateFormat("yyyy年M月d日", Locale.CHINESE)

    /**
     * Starts at the construction moment, so the page opens on the current date and time.
     */
    private val _selectedTime = MutableLiveData(System.currentTimeMillis())
    private val _solarDate = MutableLiveData<String>()
    private val _lunarDate = MutableLiveData<String>()
    private val _lunarDetail = MutableLiveData<String>()
    private val _dayYi = MutableLiveData<String>()
    private val _dayJi = MutableLiveData<String>()
    private val _zodiac = MutableLiveData<String>()
    private val _emperorYear = MutableLiveData<String>()
    private val _yearGanZhi = MutableLiveData<String>()
    private val _monthGanZhi = MutableLiveData<String>()
    private val _dayGanZhi = MutableLiveData<String>()
    private val _hourGanZhiList = MutableLiveData<List<String>>()
    private val _nobleDirections = MutableLiveData<String>()
    private val _xiShen = MutableLiveData<String>()
    private val _fuShen = MutableLiveData<String>()
    private val _caiShen = MutableLiveData<String>()
    private val _dayTai = MutableLiveData<String>()
    private val _taiSui = MutableLiveData<String>()
    private val _tianShen = MutableLiveData<String>()
    private val _chongSha = MutableLiveData<String>()
    private val _xingXiu = MutableLiveData<String>()
    private val _dayXiongSha = MutableLiveData<String>()
    private val _zhiXing = MutableLiveData<String>()
    private val _dayJiShen = MutableLiveData<String>()
    private val _pengZu = MutableLiveData<String>()

    /**
     * Without this call every text field except selectedTime would stay empty until the first
     * navigation call.
     */
    init {
        refreshValues(getSelectedTimeValue())
    }

    /**
     * Falls back to the current time if the stored value is ever null.
     */
    private fun getSelectedTimeValue(): Long = _selectedTime.value ?: System.currentTimeMillis()

    /**
     * Each assignment notifies active observers at once, so an observer reading other fields
     * mid-refresh can see a mix of old and new values until this returns. The assignments are
     * independent of each other, so their order carries no meaning.
     */
    private fun refreshValues(millis: Long) {
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        val lunarCalendar = Lunar.fromDate(calendar.time)

        _solarDate.value = dateFormat.format(millis)
        // Lunar month and day are given in Chinese words, with 月 between them.
        _lunarDate.value = "${lunarCalendar.monthInChinese}月${lunarCalendar.dayInChinese}"
        _lunarDetail.value = formatLunarDetail(lunarCalendar)
        // The Yi and Ji lists are joined with single spaces, and an empty list gives an empty
        // string.
        _dayYi.value = lunarCalendar.dayYi.joinToString(" ")
        _dayJi.value = lunarCalendar.dayJi.joinToString(" ")
        _zodiac.value = lunarCalendar.yearShengXiao
        _emperorYear.value = formatEmperorYear(calendar)
        _yearGanZhi.value = formatYearGanZhi(lunarCalendar)
        _monthGanZhi.value = formatMonthGanZhi(lunarCalendar)
        _dayGanZhi.value = formatDayGanZhi(lunarCalendar)
        // Uses only the date of millis; the hour list resets the time of day itself.
        _hourGanZhiList.value = buildHourGanZhiList(millis)
        _nobleDirections.value = formatNobleDirections(lunarCalendar)
        _xiShen.value = lunarCalendar.dayPositionXiDesc
        _fuShen.value = lunarCalendar.dayPositionFuDesc
        _caiShen.value = lunarCalendar.dayPositionCaiDesc
        _dayTai.value = lunarCalendar.dayPositionTai
        _taiSui.value = lunarCalendar.dayPositionTaiSuiDesc
        _tianShen.value = formatTianShen(lunarCalendar)
        _chongSha.value = formatChongSha(lunarCalendar)
        _xingXiu.value = formatXingXiu(lunarCalendar)
        _dayXiongSha.value = lunarCalendar.dayXiongSha.joinToString(" ")
        _zhiXing.value = lunarCalendar.zhiXing
        _dayJiShen.value = lunarCalendar.dayJiShen.joinToString(" ")
        _pengZu.value = formatPengZu(lunarCalendar)
    }

    /**
     * Keeps the current time of day, not midnight, so later nextDay and previousDay steps keep
     * that clock time.
     */
    fun setToday() {
        val calendar = Calendar.getInstance()
        _selectedTime.value = calendar.timeInMillis
        refreshValues(calendar.timeInMillis)
    }

    /**
     * The Calendar round trip leaves millis unchanged; the given time of day is kept as passed.
     */
    fun selectDate(millis: Long) {
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        _selectedTime.value = calendar.timeInMillis
        refreshValues(calendar.timeInMillis)
    }

    /**
     * Calendar.add moves one calendar day in the default time zone, so across a daylight-saving
     * change the wall-clock time stays the same rather than exactly 24 hours being added.
     */
    fun nextDay() {
        val calendar = Calendar.getInstance().apply { timeInMillis = getSelectedTimeValue() }
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        _selectedTime.value = calendar.timeInMillis
        refreshValues(calendar.timeInMillis)
    }

    fun previousDay() {
        val calendar = Calendar.getInstance().apply { timeInMillis = getSelectedTimeValue() }
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        _selectedTime.value = calendar.timeInMillis
        refreshValues(calendar.timeInMillis)
    }

    // Index of the current two-hour period, or -1 when the selected day is not today
    fun getShichenIndex(): Int {
        if (!DateUtils.isToday(getSelectedTimeValue())) return -1
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hour 0 is period 0, and hours 1 to 22 are paired odd with even, so the index is (hour +
        // 1) / 2. For example, hour 9 or 10 gives 5, matching the start hour 9 at position 5 of
        // hourGanZhiList.
        return when {
            hour == 0 -> 0
            hour in 1..2 -> 1
            hour in 3..4 -> 2
            hour in 5..6 -> 3
            hour in 7..8 -> 4
            hour in 9..10 -> 5
            hour in 11..12 -> 6
            hour in 13..14 -> 7
            hour in 15..16 -> 8
            hour in 17..18 -> 9
            hour in 19..20 -> 10
            hour in 21..22 -> 11
            else -> -1
        }
    }

    /**
     * Gives callers the same fallback-protected value that the navigation methods use.
     */
    fun getSelectedTimeMillis(): Long = getSelectedTimeValue()

    /**
     * Resets to midnight of the selected day in the default time zone, then sets each period's
     * start hour in turn on the same Calendar. Positions in the result line up with
     * getShichenIndex.
     */
    private fun buildHourGanZhiList(millis: Long): List<String> {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // There are twelve start hours: 0 first, then every odd hour up to 21. Each one yields the
        // stem and branch of that hour, read from a fresh Lunar built from calendar.time.
        return listOf(0, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21).map {
            calendar.set(Calendar.HOUR_OF_DAY, it)
            val lunar = Lunar.fromDate(calendar.time)
            lunar.timeGan + lunar.timeZhi
        }
    }

    private fun formatLunarDetail(lunarCalendar: Lunar): String {
        // Gives year and month stem-branch pairs, the day stem-branch with its zodiac in
        // parentheses, then the weekday after 星期.
        return "${lunarCalendar.yearGan}${lunarCalendar.yearZhi}年 ${lunarCalendar.monthGan}${lunarCalendar.monthZhi}月 ${lunarCalendar.dayInGanZhi}日(属${lunarCalendar.dayShengXiao}) 星期${lunarCalendar.weekInChinese}"
    }

    private fun formatEmperorYear(calendar: Calendar): String {
        // Uses the Gregorian year, not the lunar year. For example, 2000 becomes 4697 before
        // ActivityUtils.formatNumber formats it.
        return "黄帝纪元${ActivityUtils.formatNumber(toEmperorYear(calendar.get(Calendar.YEAR)).toLong())}年"
    }

    /**
     * Adds a fixed offset of 2697 to the Gregorian year.
     */
    private fun toEmperorYear(year: Int): Int = year + 2697

    private fun formatNobleDirections(lunarCalendar: Lunar): String {
        return "阳贵${lunarCalendar.dayPositionYangGuiDesc} 阴贵${lunarCalendar.dayPositionYinGuiDesc}"
    }

    private fun formatDayGanZhi(lunarCalendar: Lunar): String {
        return "${lunarCalendar.dayInGanZhi}${lunarCalendar.dayShengXiao}日 ${lunarCalendar.dayNaYin}"
    }

    private fun formatYearGanZhi(lunarCalendar: Lunar): String {
        return "${lunarCalendar.yearGan}${lunarCalendar.yearZhi}年 ${lunarCalendar.yearNaYin}"
    }

    private fun formatMonthGanZhi(lunarCalendar: Lunar): String {
        return "${lunarCalendar.monthGan}${lunarCalendar.monthZhi}月 ${lunarCalendar.monthNaYin}"
    }

    private fun formatPengZu(lunarCalendar: Lunar): String {
        return "${lunarCalendar.pengZuGan} ${lunarCalendar.pengZuZhi}"
    }

    private fun formatChongSha(lunarCalendar: Lunar): String {
        // Joins the day's zodiac with its clash (冲) and sha (煞) values.
        return "${lunarCalendar.dayShengXiao}日 冲${lunarCalendar.dayChong} 煞${lunarCalendar.daySha}"
    }

    private fun formatTianShen(lunarCalendar: Lunar): String {
        return "${lunarCalendar.dayTianShen}(${lunarCalendar.dayTianShenType})${lunarCalendar.dayTianShenLuck}"
    }

    private fun formatXingXiu(lunarCalendar: Lunar): String {
        // Joins the direction prefix, the mansion name, the zheng and animal values, and the
        // mansion's luck in parentheses.
        return "${getMansionDirection(lunarCalendar)}${lunarCalendar.xiu}${lunarCalendar.zheng}${lunarCalendar.animal}(${lunarCalendar.xiuLuck})"
    }

    /**
     * Sorts the 28 mansion names into four groups of seven, one per direction. Any other name
     * gives an empty string, so the prefix simply drops out of formatXingXiu.
     */
    private fun getMansionDirection(lunarCalendar: Lunar): String {
        return when (lunarCalendar.xiu) {
            "角", "亢", "氐", "房", "心", "尾", "箕" -> "东方"
            "斗", "牛", "女", "虚", "危", "室", "壁" -> "北方"
            "奎", "娄", "胃", "昴", "毕", "觜", "参" -> "西方"
            "井", "鬼", "柳", "星", "张", "翼", "轸" -> "南方"
            else -> ""
        }
    }

    /**
     * Each getter returns its mutable backing object typed as LiveData, so outside code can
     * observe but not write.
     */
    val solarDate: LiveData<String> get() = _solarDate
    val lunarDate: LiveData<String> get() = _lunarDate
    val lunarDetail: LiveData<String> get() = _lunarDetail
    val dayYi: LiveData<String> get() = _dayYi
    val dayJi: LiveData<String> get() = _dayJi
    val zodiac: LiveData<String> get() = _zodiac
    val emperorYear: LiveData<String> get() = _emperorYear
    val yearGanZhi: LiveData<String> get() = _yearGanZhi
    val monthGanZhi: LiveData<String> get() = _monthGanZhi
    val dayGanZhi: LiveData<String> get() = _dayGanZhi
    val hourGanZhiList: LiveData<List<String>> get() = _hourGanZhiList
    val nobleDirections: LiveData<String> get() = _nobleDirections
    val xiShen: LiveData<String> get() = _xiShen
    val fuShen: LiveData<String> get() = _fuShen
    val caiShen: LiveData<String> get() = _caiShen
    val dayTai: LiveData<String> get() = _dayTai
    val taiSui: LiveData<String> get() = _taiSui
    val tianShen: LiveData<String> get() = _tianShen
    val chongSha: LiveData<String> get() = _chongSha
    val xingXiu: LiveData<String> get() = _xingXiu
    val dayXiongSha: LiveData<String> get() = _dayXiongSha
    val zhiXing: LiveData<String> get() = _zhiXing
    val dayJiShen: LiveData<String> get() = _dayJiShen
    val pengZu: LiveData<String> get() = _pengZu
    /**
     * Raw selected millis, which a date picker can use to start on the current selection.
     */
    val selectedTime: LiveData<Long> get() = _selectedTime
}
