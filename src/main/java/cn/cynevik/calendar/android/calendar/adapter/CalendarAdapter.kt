/*
 * Shows a scrollable column of cards for one selected day: an almanac card with solar, lunar and
 * festival text, then book, schedule and alarm cards, an optional ad card, a logo card and a
 * bottom spacer. The host pushes state in through three entry points: onSelectionChanged sets the
 * day and rebuilds the visibleFlags bit set, notifyChanged sets the CalendarStyle, and setLayout
 * hands over the ad container. Each of these is followed by a full rebind, in which
 * onBindViewHolder dispatches by position to one bind method per card type. Card types come from
 * position alone, so getItemViewType and getItemCount must agree with the set of flags that
 * onSelectionChanged turns on.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.common.dpToPx
import cn.cynevik.calendar.android.common.formatDate
import cn.cynevik.calendar.android.common.getStringWithArg
import cn.cynevik.calendar.android.common.getStringWithThreeArgs
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.makeInvisible
import cn.cynevik.calendar.android.common.roundRectDrawable
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.subscription.activity.SubscriptionPagerActivity
import cn.cynevik.calendar.android.util.ActivityUtils
import com.wm.calendar.CalendarViewHolder
import com.wm.calendar.component.SelectionListener
import com.wm.calendar.model.CalendarStyle
import com.wm.calendar.model.DataListener
import com.wm.calendar.model.LayoutHolder
import com.wm.calendar.model.MonthData2
import com.wm.calendar.util.CalendarHelper
import com.wm.calendar.util.LunarCalendar
import java.util.Calendar

/**
 * Acts as the RecyclerView adapter and also as the listener for selection, theme and ad-layout
 * changes, so all card state lives in this one object.
 */
class CalendarAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LayoutHolder, DataListener,
        SelectionListener {

    /**
     * The selected day. It is null until onSelectionChanged runs; the almanac card then falls back
     * to the current time, and the book, schedule and alarm cards bind nothing.
     */
    private var dayInfo: MonthData2? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Until notifyChanged supplies a style, every bind method skips its colour, background and
     * elevation step, so cards keep their layout defaults.
     */
    private var theme: CalendarStyle? = null
    /**
     * Holds the selected day's startMillis as text, stamped on the ad container as its view tag
     * when the container is first filled for a day.
     */
    private var adTag: String? = null
    /**
     * A container the host supplies through setLayout; bindAdHolder moves it into the ad card's
     * root view.
     */
    private var adContainer: android.widget.FrameLayout? = null

    // Item types, also used as bits of visibleFlags
    private val almanacFlag = 0x1
    /**
     * Each flag is a distinct single bit (0x1 up to 0x40), so flags combine with or, are tested
     * with and, and are returned unchanged as view types.
     */
    private val bookFlag = 0x1 shl 1
    private val scheduleFlag = 0x1 shl 2
    private val alarmFlag = 0x1 shl 3
    private val adFlag = 0x1 shl 4
    private val emptyFlag = 0x1 shl 5
    private val bottomEmptyFlag = 0x1 shl 6

    private val inflater: LayoutInflater

    /**
     * Inflates every card layout with the adapter's own context rather than the parent's.
     */
    init {
        inflater = LayoutInflater.from(context)
    }

    private var headerText: String = ""
    private var subHeaderText: String = ""
    /**
     * Passed to formatDate as the month-and-day format for the almanac card's main date line.
     */
    private var footerText: String = "M月d日"

    /**
     * LayoutHolder accessor; it returns whatever setLayout last stored, or null.
     */
    override fun getLayout(): android.widget.FrameLayout? {
        return adContainer
    }

    /**
     * Shared and mutated: bindAlmanacHolder sets it to the selected day before reading month, day
     * of month and week of year, so those reads must come after the timeInMillis assignment.
     */
    private val calendar: Calendar = Calendar.getInstance()

    override fun setLayout(value: android.widget.FrameLayout?) {
        adContainer = value
    }

    private val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)

    /**
     * Types are fixed by position, so this mapping only matches getItemCount when almanac, book,
     * schedule, alarm, empty and bottom-empty are all set, as onSelectionChanged does. The ad bit
     * shifts the tail: without it there are 6 items ending empty, bottomEmpty; with it there are 7
     * items ending ad, empty, bottomEmpty.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> almanacFlag
            1 -> bookFlag
            2 -> scheduleFlag
            3 -> alarmFlag
            // Example: with the ad bit set, position 4 is the ad card and position 6 the spacer;
            // without it, position 4 is the logo card, position 5 the spacer, and position 6 is
            // never requested.
            4 -> if (visibleFlags and adFlag != 0) adFlag else emptyFlag
            5 -> if (visibleFlags and adFlag != 0) emptyFlag else bottomEmptyFlag
            6 -> bottomEmptyFlag
            else -> almanacFlag
        }
    }

    /**
     * Inflates one layout per view type with attachToRoot false, leaving RecyclerView to attach
     * the view. Any unknown type falls back to the almanac card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == almanacFlag) {
            val itemView = inflater.inflate(R.layout.adapter_almanac_day_info_layout, parent, false)
            AlmanacViewHolder(itemView)
        } else if (viewType == bookFlag) {
            val itemView = inflater.inflate(R.layout.adapter_book_info_layout, parent, false)
            BookViewHolder(itemView)
        } else if (viewType == scheduleFlag) {
            val itemView = inflater.inflate(R.layout.adapter_schedule_info_layout, parent, false)
            ScheduleViewHolder(itemView)
        } else if (viewType == alarmFlag) {
            val itemView = inflater.inflate(R.layout.adapter_alarm_info_layout, parent, false)
            AlarmViewHolder(itemView)
        } else if (viewType == adFlag) {
            val itemView = inflater.inflate(R.layout.adapter_ad_view_layout, parent, false)
            AdViewHolder(itemView)
        } else if (viewType == emptyFlag) {
            val itemView = inflater.inflate(R.layout.adapter_calendar_empty_layout, parent, false)
            EmptyViewHolder(itemView)
        } else if (viewType == bottomEmptyFlag) {
            val itemView = inflater.inflate(R.layout.adapter_calendar_bottom_empty_layout, parent, false)
            // The bottom spacer uses the library's CalendarViewHolder, because its binder reads no
            // child views.
            CalendarViewHolder(itemView)
        } else {
            val itemView = inflater.inflate(R.layout.adapter_almanac_day_info_layout, parent, false)
            AlmanacViewHolder(itemView)
        }
    }

    /**
     * Counts the set bits of visibleFlags, one card per bit. Before any selection only four bits
     * are set, giving almanac, book, schedule and alarm.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (visibleFlags and almanacFlag != 0) {
            count++
        }
        if (visibleFlags and alarmFlag != 0) {
            count++
        }
        if (visibleFlags and scheduleFlag != 0) {
            count++
        }
        if (visibleFlags and bookFlag != 0) {
            count++
        }

        if (visibleFlags and adFlag != 0) {
            count++
        }

        if (visibleFlags and emptyFlag != 0) {
            count++
        }
        if (visibleFlags and bottomEmptyFlag != 0) {
            count++
        }
        return count
    }

    /**
     * Recomputes the type from the position, then casts the holder. The casts hold because
     * RecyclerView hands over a holder that onCreateViewHolder built for that same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewType = getItemViewType(position)
        if (viewType == almanacFlag) {
            bindAlmanacHolder(holder as AlmanacViewHolder, position)
        } else if (viewType == bookFlag) {
            bindBookHolder(holder as BookViewHolder, position)
        } else if (viewType == scheduleFlag) {
            bindScheduleHolder(holder as ScheduleViewHolder, position)
        } else if (viewType == alarmFlag) {
            bindAlarmHolder(holder as AlarmViewHolder, position)
        } else if (viewType == adFlag) {
            bindAdHolder(holder as AdViewHolder, position)
        } else if (viewType == emptyFlag) {
            bindEmptyHolder(holder as EmptyViewHolder, position)
        } else if (viewType == bottomEmptyFlag) {
            bindBottomEmptyHolder(holder as CalendarViewHolder, position)
        } else {
            bindAlmanacHolder(holder as AlmanacViewHolder, position)
        }
    }

    /**
     * Picks one of two logo backgrounds from style.drawLogo. With no theme set, the image keeps
     * whatever the layout or an earlier bind left.
     */
    private fun bindEmptyHolder(holder: EmptyViewHolder, position: Int) {
        val style = theme
        if (style != null) {
            if (style.drawLogo) {
                holder.logoBg.setImageResource(R.drawable.bottom_log_has_bg)
            } else {
                holder.logoBg.setImageResource(R.drawable.bottom_log_none_bg)
            }
        }
    }

    /**
     * Styles the card, then moves the shared ad container into it. A tag is written only when the
     * container is still empty, so a container already filled for one day keeps the tag it was
     * given.
     */
    private fun bindAdHolder(holder: AdViewHolder, position: Int) {
        val style = theme
        if (style != null) {
            holder.adRoot.background = roundRectDrawable(style.cardColor, 2f)
            if (style.hasShadow) {
                holder.adRoot.elevation = dpToPx(1)
            } else {
                holder.adRoot.elevation = 0f
            }
        }
        val adLayout = adContainer
        if (adLayout != null) {
            // Only an empty card root receives the container, so rebinding a card that already
            // holds a child adds nothing a second time.
            if (holder.adRoot.childCount == 0) {
                // A view can have only one parent, and addView throws if it already has one, so
                // the container is first detached from any earlier card or host.
                if (adLayout.parent != null) {
                    val parent = adLayout.parent as ViewGroup
                    parent.removeView(adLayout)
                }
                holder.adRoot.addView(adLayout)
                val dayInfo = dayInfo
                if (dayInfo != null) {
                    // The tag is set only while the container has no children and a day is
                    // selected; it records which day's startMillis the content is meant for.
                    if (adLayout.childCount == 0) {
                        Log.d("AdContainerTest", "add = $adContainer")
                        adTag = dayInfo.startMillis.toString()
                        adLayout.tag = adTag
                    }
                }
            } else {
                // The card already holds a child, so nothing is moved; the container is still
                // tagged if it was never tagged before and is empty.
                if (adLayout.tag == null) {
                    val dayInfo = dayInfo
                    if (dayInfo != null) {
                        if (adLayout.childCount == 0) {
                            Log.d("AdContainerTest", "add = $adContainer")
                            adTag = dayInfo.startMillis.toString()
                            adLayout.tag = adTag
                        }
                    }
                }
            }
        } else {
            // With no container yet, only the tag text is recorded, so it is ready once a
            // container arrives.
            val dayInfo = dayInfo
            if (dayInfo != null) {
                adTag = dayInfo.startMillis.toString()
            }
        }
    }

    /**
     * Skips everything when no day is selected. Otherwise it applies the theme and shows either
     * the reminder list with a start-time line or the empty text, toggling all three views so a
     * recycled card shows no stale state.
     */
    private fun bindAlarmHolder(holder: AlarmViewHolder, position: Int) {
        val dayInfo = dayInfo
        if (dayInfo != null) {
            val style = theme
            if (style != null) {
                holder.alarmRoot.background = roundRectDrawable(style.cardColor, 2f)
                holder.alarmTitle.setTextColor(style.cardMainTextColor)
                holder.startTimeText.setTextColor(style.cardSecondTextColor)
                holder.divider.setBackgroundColor(style.lineColor)
                holder.alarmEmptyText.setTextColor(style.cardSecondTextColor)
                if (style.hasShadow) {
                    holder.alarmRoot.elevation = dpToPx(1)
                } else {
                    holder.alarmRoot.elevation = 0f
                }
            }
            if (!dayInfo.reminders.isNullOrEmpty()) {
                holder.alarmRecycler.show()
                holder.startTimeText.show()
                holder.alarmEmptyText.hide()

                val footer = dayInfo.footer
                // Expects footer to hold at least three dash-separated fields; fewer would throw
                // when indexing split[1] or split[2] below.
                val split = footer.split("-")

                val startMillis = dayInfo.startMillis
                // The three fields are passed as strings into the alarm_start_time resource in
                // their original order.
                holder.startTimeText.text = getStringWithThreeArgs(R.string.alarm_start_time, split[0], split[1], split[2])

                // A new inner adapter is built on every bind, so a rebind from
                // notifyDataSetChanged always shows the current reminders and theme.
                val adapter = AlarmInfoAdapter(context, dayInfo.reminders, theme, dayInfo.footer, dayInfo.startMillis)
                holder.alarmRecycler.adapter = adapter
                holder.alarmRecycler.isNestedScrollingEnabled = false
                // The inner list cannot scroll vertically and nested scrolling is off, so it lays
                // out all rows at full height and the outer list does the scrolling.
                holder.alarmRecycler.layoutManager = object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            } else {
                // With no reminders, the start-time line is hidden together with the list.
                holder.alarmRecycler.hide()
                holder.startTimeText.hide()
                holder.alarmEmptyText.show()
            }
        }
    }

    /**
     * Same structure as the alarm card, but keyed on events. Only the third footer field is used,
     * and it is parsed as the day number for ScheduleInfoAdapter.
     */
    private fun bindScheduleHolder(holder: ScheduleViewHolder, position: Int) {
        val dayInfo = dayInfo
        if (dayInfo != null) {
            val style = theme
            if (style != null) {
                holder.scheduleRoot.background = roundRectDrawable(style.cardColor, 2f)
                holder.scheduleTitle.setTextColor(style.cardMainTextColor)
                holder.divider.setBackgroundColor(style.lineColor)
                holder.scheduleEmptyText.setTextColor(style.cardSecondTextColor)
                if (style.hasShadow) {
                    holder.scheduleRoot.elevation = dpToPx(1)
                } else {
                    holder.scheduleRoot.elevation = 0f
                }
            }
            if (!dayInfo.events.isNullOrEmpty()) {
                holder.scheduleEmptyText.hide()
                holder.scheduleRecycler.show()
                val footer = dayInfo.footer
                val split = footer.split("-")
                // toInt throws NumberFormatException if the third field is not a plain integer.
                val day = split[2].toInt()
                val adapter = ScheduleInfoAdapter(context, day, theme, dayInfo.events)
                holder.scheduleRecycler.adapter = adapter
                holder.scheduleRecycler.isNestedScrollingEnabled = false
                holder.scheduleRecycler.isFocusableInTouchMode = false
                holder.scheduleRecycler.layoutManager = object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            } else {
                holder.scheduleEmptyText.show()
                holder.scheduleRecycler.hide()
            }
        }
    }

    /**
     * Book card keyed on details, taking the third footer field as dayOfMonth. When there are no
     * details, the empty text becomes a link to SubscriptionPagerActivity.
     */
    private fun bindBookHolder(holder: BookViewHolder, position: Int) {
        val dayInfo = dayInfo
        if (dayInfo != null) {
            val style = theme
            if (style != null) {
                holder.bookRoot.background = roundRectDrawable(style.cardColor, 2f)
                holder.bookTitle.setTextColor(style.cardMainTextColor)
                holder.divider.setBackgroundColor(style.lineColor)
                holder.bookEmptyText.setTextColor(style.cardSecondTextColor)
                if (style.hasShadow) {
                    holder.bookRoot.elevation = dpToPx(1)
                } else {
                    holder.bookRoot.elevation = 0f
                }
            }
            if (!dayInfo.details.isNullOrEmpty()) {
                holder.bookRecycler.show()
                holder.bookEmptyText.hide()
                val footer = dayInfo.footer
                val split = footer.split("-")
                // Parsed the same way as in the schedule card, so a malformed footer throws here
                // too.
                val dayOfMonth = split[2].toInt()
                val adapter = BookInfoAdapter(context, dayOfMonth, theme, dayInfo.details)
                holder.bookRecycler.adapter = adapter
                holder.bookRecycler.isNestedScrollingEnabled = false
                holder.bookRecycler.layoutManager = object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            } else {
                holder.bookRecycler.hide()
                holder.bookEmptyText.show()
                // The listener is attached on every empty bind. In the non-empty branch the text
                // is hidden, so the listener cannot fire there.
                holder.bookEmptyText.setOnClickListener {
                    ActivityUtils.startActivity(context, SubscriptionPagerActivity::class.java)
                }
            }
        }
    }

    /**
     * Builds the almanac card either from the selected day or, when none is selected, from the
     * current time. Both paths fill the date, weekday, lunar line and week/festival line; only the
     * selected-day path shows the two optional rows, monthTitle and subtitle.
     */
    private fun bindAlmanacHolder(holder: AlmanacViewHolder, position: Int) {
        val style = theme
        if (style != null) {
            holder.almanacRoot.background = roundRectDrawable(style.cardColor, 2f)
            holder.dateText.setTextColor(style.cardMainTextColor)
            holder.dateDetailText.setTextColor(style.cardMainTextColor)
            holder.lunarInfoText.setTextColor(style.cardSecondTextColor)
            holder.festivalInfoText.setTextColor(style.cardSecondTextColor)
            holder.divider.setBackgroundColor(style.lineColor)
            holder.suitText.setTextColor(style.cardSecondTextColor)
            holder.unsuitText.setTextColor(style.cardSecondTextColor)
            if (style.hasShadow) {
                holder.almanacRoot.elevation = dpToPx(1)
            } else {
                holder.almanacRoot.elevation = 0f
            }
        }
        val dayInfo = dayInfo
        if (dayInfo != null) {
            // The headline date comes from startMillis, while lunar data below comes from the
            // footer fields; both are assumed to describe the same day.
            holder.dateText.text = formatDate(dayInfo.startMillis, footerText)
            // Must run before the calendar.get calls below, which otherwise would read the
            // previously bound day.
            calendar.timeInMillis = dayInfo.startMillis
            val detailDate = CalendarHelper.weekdayName(dayInfo.startMillis) +
                    CalendarHelper.relativeDayLabel(calendar.timeInMillis)
            holder.dateDetailText.text = detailDate
            val split = dayInfo.footer.split("-")
            // The footer fields are used as year, 1-based month and day, matching the fallback
            // branch, which passes YEAR, MONTH + 1 and DAY_OF_MONTH. The first element of the
            // result feeds both getAnimal and getGanZhi.
            val sloarArray = LunarCalendar.solarToLunar(split[0].toInt(), split[1].toInt(), split[2].toInt())
            val animalText = lunarHelper.getAnimal(sloarArray[0])
            setAnimalImage(animalText, holder.animalImage, holder.animalBgImage, false)
            val animalNameText = lunarHelper.getGanZhi(sloarArray[0])
            val lunarDateText = lunarHelper.getLunarDate(split[0].toInt(), split[1].toInt(), split[2].toInt(), true)
            // Concatenates the lunar prefix, the second element of getLunarDate's pair, a space,
            // the stem-branch name, the animal and the constellation for the 1-based month and day
            // of the shared calendar.
            holder.lunarInfoText.text = lunarHelper.getLunarPrefix() +
                    lunarDateText.second +
                    " " +
                    animalNameText +
                    animalText + "" +
                    com.bigkoo.pickerview.utils.ChinaDate.getConstellation(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

            // Starts from the week-of-year text; festivals are appended after it with single
            // spaces.
            var weekInfo = getStringWithArg(R.string.calendar_week_info2, calendar.get(Calendar.WEEK_OF_YEAR).toString())
            // The locale field is treated as the day's festival text and merged with the lunar
            // festival below.
            val festivalText = dayInfo.locale
            if (festivalText.isNullOrBlank()) {
                val lunarFestivalText = lunarHelper.getFestival(split[0].toInt(), split[1].toInt(), split[2].toInt())
                if (lunarFestivalText.isNullOrBlank().not()) {
                    weekInfo += " $lunarFestivalText"
                }
            } else {
                val lunarFestivalText = lunarHelper.getFestival(split[0].toInt(), split[1].toInt(), split[2].toInt())
                if (lunarFestivalText.isNullOrBlank().not()) {
                    // If the lunar festival already contains the locale text, only the lunar
                    // festival is appended, so a name is not shown twice. Otherwise both are
                    // appended as "week festival lunarFestival".
                    weekInfo += if (lunarFestivalText.contains(festivalText.replace("", ""))) {
                        " $lunarFestivalText"
                    } else {
                        " $festivalText $lunarFestivalText"
                    }
                } else {
                    weekInfo += " $festivalText"
                }
            }
            holder.festivalInfoText.text = weekInfo
            // The divider starts invisible and becomes visible only if at least one of the two
            // rows below is shown; makeInvisible keeps its space reserved.
            holder.divider.makeInvisible()
            if (dayInfo.monthTitle.isNullOrBlank().not()) {
                holder.divider.show()
                holder.suitFlagText.show()
                holder.suitText.show()
                holder.suitText.text = dayInfo.monthTitle
            } else {
                holder.suitFlagText.hide()
                holder.suitText.hide()
            }

            if (dayInfo.subtitle.isNullOrBlank().not()) {
                holder.divider.show()
                holder.unsuitFlagText.show()
                holder.unsuitText.show()
                holder.unsuitText.text = dayInfo.subtitle
                // Bottom padding of 12dp is added only when monthTitle is shown and subtitle is
                // not; every other case sets left padding alone.
                holder.itemView.setPadding(dpToPx(12).toInt(), 0, 0, 0)
            } else {
                holder.unsuitFlagText.hide()
                holder.unsuitText.hide()
                // The other combinations here, both rows hidden or only subtitle shown, fall
                // through to zero bottom padding.
                if (dayInfo.monthTitle.isNullOrBlank().not()) {
                    holder.itemView.setPadding(dpToPx(12).toInt(), 0, 0, dpToPx(12).toInt())
                } else {
                    holder.itemView.setPadding(dpToPx(12).toInt(), 0, 0, 0)
                }
            }
        } else {
            // A local Calendar for the current time shadows the shared field, so this branch
            // leaves the field untouched.
            val calendar = Calendar.getInstance()
            holder.dateText.text = formatDate(calendar.timeInMillis, footerText)
            val detailDate = CalendarHelper.weekdayName(calendar.timeInMillis) +
                    CalendarHelper.relativeDayLabel(calendar.timeInMillis)
            holder.dateDetailText.text = detailDate
            val sloarArray = LunarCalendar.solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
            val animalText = lunarHelper.getAnimal(sloarArray[0])
            setAnimalImage(animalText, holder.animalImage, holder.animalBgImage, false)
            val animalNameText = lunarHelper.getGanZhi(sloarArray[0])

            val lunarDateText = lunarHelper.getLunarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), true)
            holder.lunarInfoText.text = lunarHelper.getLunarPrefix() +
                    lunarDateText.second +
                    " " +
                    animalNameText +
                    animalText + "" +
                    com.bigkoo.pickerview.utils.ChinaDate.getConstellation(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
            val weekInfo = getStringWithArg(R.string.calendar_week_info2, calendar.get(Calendar.WEEK_OF_YEAR).toString())

            // With no selected day there is no locale text, so only the lunar festival can be
            // appended.
            val lunarFestivalText = lunarHelper.getFestival(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
            var weekAndFestivalInfo: String
            if (lunarFestivalText.isNullOrBlank().not()) {
                weekAndFestivalInfo = "$weekInfo $lunarFestivalText"
            } else {
                weekAndFestivalInfo = weekInfo
            }
            holder.festivalInfoText.text = weekAndFestivalInfo

            // Both optional rows are hidden and the divider is not touched here, so it keeps its
            // previous visibility.
            holder.suitFlagText.hide()
            holder.suitText.hide()
            holder.unsuitFlagText.hide()
            holder.unsuitText.hide()
            holder.itemView.setPadding(dpToPx(12).toInt(), 0, 0, 0)
        }
    }

    /**
     * The spacer has no per-day content, so binding it does nothing.
     */
    private fun bindBottomEmptyHolder(holder: CalendarViewHolder, position: Int) {
    }

    /**
     * Sets the foreground and background images for the animal name returned by getAnimal; isLagre
     * picks the _l or _s background, and every call here passes false. An unmatched name leaves
     * both images unchanged, which on a recycled holder means the previous day's images stay.
     */
    private fun setAnimalImage(animalText: String, animalImage: ImageView, animalBgImage: ImageView, isLagre: Boolean) {
        when (animalText) {
            "鼠" -> {
                animalImage.setImageResource(R.drawable.mouse)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_mouse_l else R.drawable.bg_mouse_s)
            }
            "牛" -> {
                animalImage.setImageResource(R.drawable.cow)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_cow_l else R.drawable.bg_cow_s)
            }
            "虎" -> {
                animalImage.setImageResource(R.drawable.tiger)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_tiger_l else R.drawable.bg_tiger_s)
            }
            "兔" -> {
                animalImage.setImageResource(R.drawable.rabbit)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_rabbit_l else R.drawable.bg_rabbit_s)
            }
            "龙" -> {
                animalImage.setImageResource(R.drawable.dragon)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_dragon_l else R.drawable.bg_dragon_s)
            }
            "蛇" -> {
                animalImage.setImageResource(R.drawable.snake)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_snake_l else R.drawable.bg_snake_s)
            }
            "马" -> {
                animalImage.setImageResource(R.drawable.horse)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_horse_l else R.drawable.bg_horse_s)
            }
            "羊" -> {
                animalImage.setImageResource(R.drawable.sheep)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_sheep_l else R.drawable.bg_sheep_s)
            }
            "猴" -> {
                animalImage.setImageResource(R.drawable.monkey)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_monkey_l else R.drawable.bg_monkey_s)
            }
            "鸡" -> {
                animalImage.setImageResource(R.drawable.rooster)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_rooster_l else R.drawable.bg_rooster_s)
            }
            "狗" -> {
                animalImage.setImageResource(R.drawable.dog)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_dog_l else R.drawable.bg_dog_s)
            }
            "猪" -> {
                animalImage.setImageResource(R.drawable.pig)
                animalBgImage.setImageResource(if (isLagre) R.drawable.bg_pig_l else R.drawable.bg_pig_s)
            }
        }
    }

    /**
     * Each holder resolves its child views once at creation, so binds do no lookups. The !! makes
     * a layout missing one of these ids fail when the holder is built rather than during a bind.
     */
    class AlmanacViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val almanacRoot: View = itemView.findViewById(R.id.almanac_root)!!
        val dateText: TextView = itemView.findViewById(R.id.tv_date)!!
        val dateDetailText: TextView = itemView.findViewById(R.id.tv_date_detail)!!
        val lunarInfoText: TextView = itemView.findViewById(R.id.tv_lunar_info)!!
        val festivalInfoText: TextView = itemView.findViewById(R.id.tv_festival_info)!!
        val divider: View = itemView.findViewById(R.id.divider)!!
        val suitFlagText: TextView = itemView.findViewById(R.id.tv_suit_flag)!!
        val suitText: TextView = itemView.findViewById(R.id.tv_suit)!!
        val unsuitFlagText: TextView = itemView.findViewById(R.id.tv_unsuit_flag)!!
        val unsuitText: TextView = itemView.findViewById(R.id.tv_unsuit)!!
        val animalImage: ImageView = itemView.findViewById(R.id.iv_animal)!!
        val animalBgImage: ImageView = itemView.findViewById(R.id.iv_animal_bg)!!
    }

    /**
     * The reminder list, start-time line and empty text share one card and are toggled against
     * each other by bindAlarmHolder.
     */
    class AlarmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val alarmTitle: TextView = itemView.findViewById(R.id.tv_alarm)!!
        val startTimeText: TextView = itemView.findViewById(R.id.tv_start_time)!!
        val alarmRecycler: RecyclerView = itemView.findViewById(R.id.alarm_recycler)!!
        val divider: View = itemView.findViewById(R.id.divider1)!!
        val alarmRoot: View = itemView.findViewById(R.id.alarm_root)!!
        val alarmEmptyText: TextView = itemView.findViewById(R.id.tv_alarm_empty)!!
    }

    class ScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val scheduleTitle: TextView = itemView.findViewById(R.id.tv_schedule)!!
        val scheduleRecycler: RecyclerView = itemView.findViewById(R.id.schedule_recycler)!!
        val scheduleRoot: View = itemView.findViewById(R.id.schedule_root)!!
        val divider: View = itemView.findViewById(R.id.divider1)!!
        val scheduleEmptyText: TextView = itemView.findViewById(R.id.tv_schedule_empty)!!
    }

    /**
     * bookEmptyText also acts as the tap target that opens the subscription screen.
     */
    class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bookRoot: View = itemView.findViewById(R.id.book_root)!!
        val divider: View = itemView.findViewById(R.id.divider1)!!
        val bookTitle: TextView = itemView.findViewById(R.id.tv_book)!!
        val bookRecycler: RecyclerView = itemView.findViewById(R.id.book_recycler)!!
        val bookEmptyText: TextView = itemView.findViewById(R.id.tv_book_empty)!!
    }

    /**
     * adRoot is the ConstraintLayout that receives the shared ad container.
     */
    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adRoot: ConstraintLayout = itemView.findViewById(R.id.ad_root)!!
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoBg: ImageView = itemView.findViewById(R.id.logo_bg)!!
    }


    /**
     * Initialised when the adapter is constructed; it is only used from bind methods, which run
     * after construction.
     */
    private val lunarHelper = LunarCalendar()

    /**
     * Keeps a reference to the hosting list once the adapter is attached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }


    /**
     * Property initialisers run in declaration order. This one reads the flag vals declared above;
     * placed before them, it would see zeros and start with no cards. The initial value shows only
     * the four content cards.
     */
    private var visibleFlags = alarmFlag or bookFlag or scheduleFlag or almanacFlag

    /**
     * Replaces the selected day, which may be null, and rebuilds the flags from zero. Every bit is
     * set except the ad bit, which follows the application's ad setting, giving the 6- or 7-item
     * layout that getItemViewType expects.
     */
    override fun onSelectionChanged(dayInfo: MonthData2?) {
        this.dayInfo = dayInfo
        visibleFlags = 0

        visibleFlags = visibleFlags or almanacFlag
        // The ad setting is read again on every selection, so a change to it takes effect at the
        // next selection.
        val app = WMApplication.getInstance()
        if (app.appConfig.isAdEnabled) {
            visibleFlags = visibleFlags or adFlag
        }
        visibleFlags = visibleFlags or emptyFlag
        visibleFlags = visibleFlags or bookFlag
        visibleFlags = visibleFlags or scheduleFlag
        visibleFlags = visibleFlags or alarmFlag
        visibleFlags = visibleFlags or bottomEmptyFlag
        // A full rebind is needed because the item count and every card's content may change
        // together.
        notifyDataSetChanged()
    }

    /**
     * Stores the new style and rebinds all cards so each bind method reapplies colours,
     * backgrounds and elevation.
     */
    override fun notifyChanged(theme: CalendarStyle) {
        this.theme = theme
        notifyDataSetChanged()
    }
}
