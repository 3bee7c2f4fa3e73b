/*
 * Lets the user set up a small reminder-card home-screen widget by choosing a reminder, a
 * background style or custom image, a text color and a text shadow, with a live preview. Taps and
 * switches write into WMReminderCardSmallConfigurationViewModel through its setters, and LiveData
 * observers redraw the preview, so the preview always reflects view-model state. Choosing a style
 * also copies that style's text color and shadow flag into the view model through
 * applyStyleConfig. Confirm runs the view model's save Single on an IO thread, pushes an update to
 * the widget and returns RESULT_OK with the widget id.
 */
package cn.cynevik.calendar.android.widget.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.AppWidgetHelper
import cn.cynevik.calendar.android.widget.WMReminderCardSmallAppWidgetProvider
import cn.cynevik.calendar.android.widget.adapter.RemindPickerAdapter
import cn.cynevik.calendar.android.widget.adapter.ReminderCardBackgroundAdapter
import cn.cynevik.calendar.android.widget.adapter.ReminderCardTextColorAdapter
import cn.cynevik.calendar.android.widget.dialog.AppWidgetPickerDialog
import cn.cynevik.calendar.android.widget.viewmodel.WMReminderCardSmallConfigurationViewModel
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.widget.theme.CardWidgetInfo
import com.kyleduo.switchbutton.SwitchButton
import com.umeng.umcrash.UMCrash
import cn.cynevik.calendar.android.others.glide.GlideApp
import cn.cynevik.calendar.android.widget.ImagePicker
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.ThemeColorHelper
import cn.cynevik.calendar.android.util.ToastUtils

class WMReminderCardSmallConfigurationActivity : BaseConfigurationActivity() {
    private lateinit var mViewModel: WMReminderCardSmallConfigurationViewModel
    private lateinit var mStyleSelectorAdapter: ReminderCardBackgroundAdapter
    private lateinit var mTextColorAdapter: ReminderCardTextColorAdapter
    /**
     * Set only while the reminder picker is open, and cleared on selection or dismiss. The
     * reminder-list observer uses it to refresh an open picker.
     */
    private var remindPickerDialog: AppWidgetPickerDialog<RemindEntity, RemindPickerAdapter.ViewHolder, RemindPickerAdapter>? = null
    /**
     * Created on the first openImagePicker call and then reused. It receives forwarded activity
     * results and is released once the activity is finishing.
     */
    private var imagePicker: ImagePicker? = null
    private lateinit var ivWallPaper: ImageView
    private lateinit var tvConfirm: TextView
    private lateinit var rvBackgroundStyle: RecyclerView
    private lateinit var rvTextColor: RecyclerView
    private lateinit var tvRemindEntitySelector: TextView
    private lateinit var ivRemindEntitySelector: ImageView
    private lateinit var ivImage: ImageView
    private lateinit var ivSelected: ImageView
    private lateinit var ivMask: ImageView
    private lateinit var swTextShadowEnabled: SwitchButton
    private lateinit var tvTitle: TextView
    private lateinit var tvDayCount: TextView
    private lateinit var tvDayCountUnit: TextView
    private lateinit var tvDateInfo: TextView
    private lateinit var ivBackground: ImageView
    private lateinit var tvEmpty: TextView
    private lateinit var contentWrapper: View
    private lateinit var ivTodayMark: ImageView
    /**
     * Holds the value from getAppWidgetId. notifyWidgetUpdate treats 0 as having no widget to
     * broadcast to.
     */
    private var widgetId: Int = 0
    /**
     * The style list auto-scrolls only once, the first time a listed style is selected. Selecting
     * the custom image also clears this flag, so later selections never jump the list.
     */
    private var autoScrollPending: Boolean = true

    companion object {}

    override fun getLayoutId(): Int = R.layout.activity_config_wm_reminder_card_small

    /**
     * The order matters: views must be bound before the adapters are attached to their
     * RecyclerViews. Both adapters must exist before observeViewModel, because the observers call
     * them and a lateinit read before assignment throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.widget_config_title)
        widgetId = getAppWidgetId()
        mViewModel = ViewModelProvider(this)
            .get(WMReminderCardSmallConfigurationViewModel::class.java)
        mViewModel.setWidgetId(widgetId)

        bindViews()
        initWallpaper()
        setupBackgroundAdapter()
        setupTextColorAdapter()
        bindClickListeners()
        observeViewModel()
        notifyWidgetUpdate()
    }

    /**
     * Lets the image picker finish a pick started by openImagePicker. If no picker was ever
     * created, nothing happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Releasing only when finishing keeps the picker alive through an ordinary stop, such as while
     * the gallery screen is in front. Setting it to null turns the later onDestroy release into a
     * no-op.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            imagePicker?.release()
            imagePicker = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        imagePicker?.release()
    }

    /**
     * Asks the provider to redraw the existing widget right away. The broadcast is skipped when
     * widgetId is 0.
     */
    private fun notifyWidgetUpdate() {
        if (widgetId != 0) {
            sendBroadcast(
                AppWidgetHelper.createWidgetUpdateIntent(
                    this,
                    WMReminderCardSmallAppWidgetProvider::class.java,
                    widgetId
                )
            )
        }
    }

    private fun initWallpaper() {
        loadWallpaper(ivWallPaper)
    }

    private fun setupBackgroundAdapter() {
        // The selected reminder may still be null here, which gives the default tile its
        // transparent icon. The reminder observer rebuilds the items once a reminder arrives.
        val items = buildBackgroundStyles(mViewModel.getSelectedRemindLiveData().value)
        mStyleSelectorAdapter = ReminderCardBackgroundAdapter(items)
        // A style pick stores its id as the background mode and pushes that style's text color and
        // shadow into the view model. Null selections are ignored.
        mStyleSelectorAdapter.setOnItemSelectedListener { item ->
            if (item != null) {
                mViewModel.setBackgroundMode(item.id)
                applyStyleConfig(ThemeManager.getInstance().getCardStyle(item.id))
            }
        }
        rvBackgroundStyle.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        rvBackgroundStyle.adapter = mStyleSelectorAdapter
    }

    private fun setupTextColorAdapter() {
        mTextColorAdapter = ReminderCardTextColorAdapter(buildTextColors())
        // The item id is the ARGB color itself, so setTextColor receives a real color. The
        // text-color observer later finds the item again by matching itemId to that color.
        mTextColorAdapter.setSelectionListener { item ->
            if (item != null) {
                mViewModel.setTextColor(item.itemId)
            }
        }
        rvTextColor.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        rvTextColor.adapter = mTextColorAdapter
    }

    private fun buildBackgroundStyles(
        remindEntity: RemindEntity?
    ): List<ReminderCardBackgroundAdapter.Item> {
        // The default tile's icon follows the reminder's state, in the same order as
        // applyWallpaperBackground. Null or future gives transparent, today gives text, and a past
        // day gives background. For example, daysLeft = -3 fails every branch and reaches else,
        // giving the background icon.
        val wallpaperIcon = when {
            remindEntity == null -> R.drawable.icon_card_style_small_transparent
            (remindEntity.daysLeft == 0) -> R.drawable.icon_card_style_small_text
            remindEntity.daysLeft > 0 -> R.drawable.icon_card_style_small_transparent
            else -> R.drawable.icon_card_style_small_background
        }

        // Each item id is the style id passed to setBackgroundMode and ThemeManager.getCardStyle,
        // so ids must stay unique and match those styles. Id 100 is kept for the custom image and
        // is not listed.
        return listOf(
            ReminderCardBackgroundAdapter.Item(
                id = 0,
                iconRes = wallpaperIcon,
                hintText = "默认"
            ),
            ReminderCardBackgroundAdapter.Item(
                id = 1,
                iconRes = R.drawable.icon_card_style_small_light,
                tintColor = Color.parseColor("#2A2A2A"),
                hintText = "浅色",
                textColor = Color.parseColor("#2A2A2A")
            ),
            ReminderCardBackgroundAdapter.Item(
                id = 2,
                iconRes = R.drawable.icon_card_style_small_dark,
                hintText = "深色"
            ),
            ReminderCardBackgroundAdapter.Item(
                id = 3,
                iconRes = R.drawable.icon_card_style_small_pig,
                selectable = true
            ),
            ReminderCardBackgroundAdapter.Item(
                id = 4,
                iconRes = R.drawable.icon_card_style_small_car,
                selectable = true
            ),
            ReminderCardBackgroundAdapter.Item(
                id = 5,
                iconRes = R.drawable.icon_card_style_small_dinosaur,
                selectable = true
            ),
            ReminderCardBackgroundAdapter.Item(
                id = 6,
                iconRes = R.drawable.icon_card_style_small_kitty,
                selectable = true
            ),
            ReminderCardBackgroundAdapter.Item(
                id = 7,
                iconRes = R.drawable.icon_card_style_small_cat,
                selectable = true
            )
        )
    }

    /**
     * The white entry's itemId is Color.WHITE, while its color field is the dark value. The dark
     * entry leaves color at its default.
     */
    private fun buildTextColors(): List<ReminderCardTextColorAdapter.Item> = listOf(
        ReminderCardTextColorAdapter.Item(
            itemId = Color.WHITE,
            imageRes = R.drawable.icon_card_style_small_select_white,
            color = Color.parseColor("#2A2A2A")
        ),
        ReminderCardTextColorAdapter.Item(
            itemId = Color.parseColor("#2A2A2A"),
            imageRes = R.drawable.icon_card_style_small_select_black
        )
    )

    private fun bindViews() {
        ivWallPaper = findViewById(R.id.iv_wall_paper)
        tvConfirm = findViewById(R.id.tv_confirm)
        rvBackgroundStyle = findViewById(R.id.rv_background_style)
        rvTextColor = findViewById(R.id.rv_text_color)
        tvRemindEntitySelector = findViewById(R.id.tv_remind_entity_selector)
        ivRemindEntitySelector = findViewById(R.id.iv_remind_entity_selector)
        ivImage = findViewById(R.id.iv_image)
        ivSelected = findViewById(R.id.iv_selected)
        ivMask = findViewById(R.id.iv_mask)
        swTextShadowEnabled = findViewById(R.id.sw_text_shadow_enabled)
        tvTitle = findViewById(R.id.tv_title)
        tvDayCount = findViewById(R.id.tv_day_count)
        tvDayCountUnit = findViewById(R.id.tv_day_count_unit)
        tvDateInfo = findViewById(R.id.tv_date_info)
        ivBackground = findViewById(R.id.iv_background)
        tvEmpty = findViewById(R.id.tv_empty)
        contentWrapper = findViewById(R.id.content_wrapper)
        ivTodayMark = findViewById(R.id.iv_today_mark)
    }

    /**
     * Each listener only forwards to the view model or opens a dialog or picker. The preview
     * itself is redrawn by the observers.
     */
    private fun bindClickListeners() {
        tvConfirm.setOnClickListener { saveWidget() }
        tvRemindEntitySelector.setOnClickListener { showRemindPicker() }
        // The arrow icon reuses the text selector's click, so both open the same picker.
        ivRemindEntitySelector.setOnClickListener { tvRemindEntitySelector.performClick() }
        // There are three outcomes. With no stored image, the picker opens. When custom mode is
        // already active, the picker opens so the image can be replaced. Otherwise the tap
        // switches back to custom mode and reuses the stored image without picking again.
        ivImage.setOnClickListener {
            if (TextUtils.isEmpty(mViewModel.getBackgroundUriLiveData().value)) {
                openImagePicker()
            } else if (mViewModel.getBackgroundMode() == CardWidgetInfo.MODE_CUSTOM_IMAGE) {
                openImagePicker()
            } else {
                mViewModel.setBackgroundMode(CardWidgetInfo.MODE_CUSTOM_IMAGE)
                applyStyleConfig(CardWidgetInfo.customImageTheme())
            }
        }
        // The enabled observer reads this value back and applies the shadow to the preview.
        swTextShadowEnabled.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.setEnabled(isChecked)
        }
    }

    private fun observeViewModel() {
        // Highlights the style tile and redraws the background for the current reminder. The today
        // mark shows only for styles without state backgrounds when daysLeft is 0, because state
        // backgrounds already have a drawable for that day.
        mViewModel.getBackgroundModeLiveData().observe(this) { mode ->
            if (mode == null) {
                return@observe
            }
            selectStyle(mode)
            val style = ThemeManager.getInstance().getCardStyle(mode)
            applyBackground(style, mViewModel.getSelectedRemindLiveData().value)
            ivTodayMark.visibility = when {
                style.hasStateBackgrounds -> View.GONE
                mViewModel.getSelectedRemindLiveData().value?.daysLeft == 0 -> View.VISIBLE
                else -> View.GONE
            }
        }
        // The style items are rebuilt because the default tile's icon depends on the reminder. The
        // background is drawn using the current background mode.
        mViewModel.getSelectedRemindLiveData().observe(this) { remindEntity ->
            mStyleSelectorAdapter.setItems(buildBackgroundStyles(remindEntity))

            val style = ThemeManager.getInstance().getCardStyle(mViewModel.getBackgroundMode())
            applyBackground(style, remindEntity)
            // With no reminder, a placeholder replaces the card content, and the date line shows
            // the current time.
            if (remindEntity == null) {
                tvEmpty.visibility = View.VISIBLE
                contentWrapper.visibility = View.GONE
                ivTodayMark.visibility = View.GONE
                tvRemindEntitySelector.text = "选择提醒日"
                tvDateInfo.text = WMReminderCardSmallAppWidgetProvider.formatDate(System.currentTimeMillis())
                return@observe
            }
            tvEmpty.visibility = View.GONE
            contentWrapper.visibility = View.VISIBLE
            tvRemindEntitySelector.text = remindEntity.dayLabel
            tvTitle.text = remindEntity.dayLabel
            // The absolute value is shown, so past and future counts both display as positive. For
            // example, displayDays = -5 shows "5".
            tvDayCount.text = Math.abs(remindEntity.displayDays).toString()
            tvDateInfo.text = WMReminderCardSmallAppWidgetProvider.formatDate(remindEntity.displayTimeMs)
            ivTodayMark.visibility = if (!style.hasStateBackgrounds && (remindEntity.daysLeft == 0)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The custom-image tile shows an add icon when no URI is stored. Otherwise it shows the
        // image cropped with 8dp corners, or a remove icon if loading fails.
        mViewModel.getBackgroundUriLiveData().observe(this) { imageUri ->
            if (TextUtils.isEmpty(imageUri)) {
                ivImage.setImageResource(R.drawable.icon_card_style_small_add_wallpaper)
            } else {
                GlideApp.with(this)
                    .load(imageUri)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(ActivityUtils.dp2px(8f))
                    )
                    .error(R.drawable.icon_card_style_small_remove_wallpaper)
                    .into(ivImage)
            }
        }
        // List updates only refresh an open picker and are dropped otherwise. showRemindPicker
        // reads the current list each time it opens.
        mViewModel.getRemindListLiveData().observe(this) { remindEntityList ->
            val dialog = remindPickerDialog ?: return@observe
            if (!dialog.isShowing || remindEntityList == null) {
                return@observe
            }
            dialog.adapter.setRemindList(remindEntityList)
        }
        // A null value counts as enabled. The switch is set only when it disagrees, so its change
        // listener is not fired again for a value it already shows.
        mViewModel.getEnabledLiveData().observe(this) { enabled ->
            val enabledValue = enabled ?: true
            if (enabledValue != swTextShadowEnabled.isChecked) {
                swTextShadowEnabled.setCheckedImmediately(enabledValue)
            }
            applyTextShadow(enabledValue)
        }
        mViewModel.getTextColorLiveData().observe(this) { textColor ->
            if (textColor == null) {
                return@observe
            }
            tvTitle.setTextColor(textColor)
            tvDayCount.setTextColor(textColor)
            tvDayCountUnit.setTextColor(textColor)
            tvDateInfo.setTextColor(textColor)
            tvEmpty.setTextColor(textColor)
            // The color item is found by equality with the color. A color not in the list makes
            // selectItem receive null.
            val selectedColorItem = mTextColorAdapter.items.firstOrNull { it.itemId == textColor }
            mTextColorAdapter.selectItem(selectedColorItem)
        }
    }

    /**
     * 根据样式同步文字颜色和阴影。
     */
    private fun applyStyleConfig(style: CardWidgetInfo) {
        // Both setters trigger observers: the text-color observer repaints the preview labels and
        // the enabled observer moves the switch and redraws the shadow.
        mViewModel.setTextColor(style.textColor)
        mViewModel.setEnabled(style.isShadowEnabled)
    }

    private fun applyBackground(style: CardWidgetInfo, remindEntity: RemindEntity?) {
        // Styles with state backgrounds choose a drawable from the reminder's state. All other
        // styles draw a single image.
        if (style.hasStateBackgrounds) {
            applyWallpaperBackground(style, remindEntity)
        } else {
            applyImageBackground(style)
        }
    }

    /**
     * For example, daysLeft 0 gives the active background, 2 gives the empty background, -1 gives
     * the past background, and a null reminder gives the empty background.
     */
    private fun applyWallpaperBackground(style: CardWidgetInfo, remindEntity: RemindEntity?) {
        val resource = when {
            remindEntity == null -> style.smallEmptyBackground
            (remindEntity.daysLeft == 0) -> style.smallActiveBackground
            remindEntity.daysLeft > 0 -> style.smallEmptyBackground
            else -> style.smallPastBackground
        }
        ivBackground.setImageResource(resource)
    }

    private fun applyImageBackground(style: CardWidgetInfo) {
        // Plain styles set their resource directly. Bitmap styles are loaded through Glide with
        // 20dp corners and a crossfade, falling back to defaultSmallImage.
        if (!style.isBitmapBackground) {
            ivBackground.setImageResource(style.smallActiveBackground)
            return
        }
        // The custom style is found by equality with customImageTheme() and draws the user's image
        // instead of a resource.
        if (style == CardWidgetInfo.customImageTheme()) {
            loadWallpaper()
            return
        }
        GlideApp.with(this)
            .load(style.smallActiveBackground)
            .transform(
                CenterCrop(),
                RoundedCorners(ActivityUtils.dp2px(20f))
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(style.defaultSmallImage)
            .into(ivBackground)
    }

    /**
     * Each opening builds a new adapter from the view model's current reminder list. The current
     * reminder is marked by reminderId, and the dialog is kept in a field so list updates can
     * reach it.
     */
    private fun showRemindPicker() {
        val providerList = mViewModel.getRemindList()
        val adapter = RemindPickerAdapter(providerList)
        val listener = object : AppWidgetPickerDialog.ItemSelectListener<RemindEntity> {
            override fun onItemSelected(dialog: Dialog, item: RemindEntity) {
                dialog.dismiss()
                mViewModel.setSelectedRemind(item)
                // Both the selection listener and the dismiss listener clear the field, so a
                // closed dialog is never refreshed.
                remindPickerDialog = null
            }
        }
        val dialog = AppWidgetPickerDialog(
            this,
            "选择提醒日",
            adapter,
            listener
        ).apply {
            setFullScreen(true)
            setEmptyText("暂无提醒日")
            mViewModel.getSelectedRemindLiveData().value?.let {
                setSelectedId(it.reminderId)
            }
            setOnDismissListener {
                remindPickerDialog = null
            }
        }
        remindPickerDialog = dialog
        dialog.showBoundTo(this)
    }

    /**
     * The check mark and mask together show that the custom-image tile is the chosen style.
     */
    private fun setSelectedVisible(visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.GONE
        ivSelected.visibility = v
        ivMask.visibility = v
    }

    /**
     * When enabled, the shadow has radius 4 with offset (3, 5) in the ARGB color #33000000, which
     * is black with alpha 0x33. When disabled, it has zero radius and offset with a transparent
     * color, which draws no shadow. All five preview labels get the same layer.
     */
    private fun applyTextShadow(enabled: Boolean) {
        val radius = if (enabled) 4f else 0f
        val dx = if (enabled) 3f else 0f
        val dy = if (enabled) 5f else 0f
        val shadowColor = if (enabled) Color.parseColor("#33000000") else Color.TRANSPARENT
        tvTitle.setShadowLayer(radius, dx, dy, shadowColor)
        tvDayCount.setShadowLayer(radius, dx, dy, shadowColor)
        tvDayCountUnit.setShadowLayer(radius, dx, dy, shadowColor)
        tvDateInfo.setShadowLayer(radius, dx, dy, shadowColor)
        tvEmpty.setShadowLayer(radius, dx, dy, shadowColor)
    }

    private fun openImagePicker() {
        // Reuses the existing picker or creates one, storing it so onActivityResult can reach it.
        val picker = imagePicker ?: ImagePicker(
            this,
            object : ImagePicker.ImagePickerListener {
                override fun onImagePickComplete(
                    imagePaths: List<String>,
                    needCompress: Boolean,
                    compress: Int,
                    noCompress: Boolean
                ) {
                    // Results that need compression or contain no paths are ignored, and only the
                    // first path is used. The URI is stored, then the custom image theme's text
                    // color and shadow are applied.
                    if (needCompress || imagePaths.isEmpty()) {
                        return
                    }
                    mViewModel.setBackgroundUri(imagePaths[0])
                    applyStyleConfig(CardWidgetInfo.customImageTheme())
                }
            }
        ).also { imagePicker = it }
        picker.pick(this, 1, 1)
    }

    /**
     * Draws the user's stored image as the preview background when the custom style is active.
     */
    private fun loadWallpaper() {
        val customWallpaper = mViewModel.getBackgroundUriLiveData().value
        if (TextUtils.isEmpty(customWallpaper)) {
            // Cancels any earlier Glide request into ivBackground, so a late result cannot
            // overwrite the default image set next.
            GlideApp.with(this).clear(ivBackground)
            ivBackground.setImageResource(CardWidgetInfo.customImageTheme().defaultSmallImage)
            return
        }
        GlideApp.with(this)
            .load(customWallpaper)
            .transform(
                CenterCrop(),
                RoundedCorners(ActivityUtils.dp2px(20f))
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(CardWidgetInfo.customImageTheme().defaultSmallImage)
            .into(ivBackground)
    }


    /**
     * Custom mode has no tile in the list, so the adapter selection is cleared and the custom
     * tile's marks are shown instead.
     */
    private fun selectStyle(styleId: Int) {
        if (styleId == CardWidgetInfo.MODE_CUSTOM_IMAGE) {
            mStyleSelectorAdapter.clearSelection()
            setSelectedVisible(true)
            autoScrollPending = false
            return
        }
        // An id missing from the list gives null, which deselects the list and does not scroll.
        val selectedStyle = mStyleSelectorAdapter.getItems().firstOrNull { it.id == styleId }
        setSelectedVisible(false)
        mStyleSelectorAdapter.selectItem(selectedStyle)
        scrollToSelectedStyle(selectedStyle)
    }

    private fun scrollToSelectedStyle(selectedStyle: ReminderCardBackgroundAdapter.Item?) {
        if (selectedStyle == null || !autoScrollPending) {
            return
        }
        autoScrollPending = false
        // indexOf relies on Item equality. A result below 0 means the item is no longer in the
        // list, so the list does not scroll.
        val position = mStyleSelectorAdapter.getItems().indexOf(selectedStyle)
        if (position < 0) {
            return
        }
        rvBackgroundStyle.scrollToPosition(position)
    }

    /**
     * Tints the shadow switch from the current theme color, then lets the base class apply the
     * rest of the skin.
     */
    override fun applySkin(styles: ThemeStyles, name: String): Boolean {
        val themeColor = ThemeColorHelper.getThemeColor(this)
        swTextShadowEnabled.apply {
            thumbColor = ThemeColorHelper.getThumbColor(themeColor)
            backColor = ThemeColorHelper.getBackColor(themeColor)
        }
        return super.applySkin(styles, name)
    }

    /**
     * The lint check is suppressed because the Disposable returned by subscribe is discarded.
     */
    @SuppressLint("CheckResult")
    private fun saveWidget() {
        // Saving runs on the IO scheduler and the result is handled on the main thread. On
        // success, the widget is updated with the saved setting, reminder and bitmap. On failure,
        // a toast is shown and the error is logged, and the activity stays open so the user can
        // retry.
        mViewModel.createSaveSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                WMReminderCardSmallAppWidgetProvider.pushWidgetUpdate(
                    this,
                    widgetId,
                    result.setting,
                    result.reminder,
                    result.bitmap,
                    false
                )
                // A widget configuration activity returns the widget id in EXTRA_APPWIDGET_ID with
                // RESULT_OK so the launcher keeps the widget.
                val resultValue = Intent().apply {
                    putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        widgetId
                    )
                }
                setResult(RESULT_OK, resultValue)
                finish()
            }, { throwable ->
                ToastUtils.show(this, "保存失败")
                UMCrash.generateCustomLog(throwable, "小部件保存失败")
            })
    }
}
