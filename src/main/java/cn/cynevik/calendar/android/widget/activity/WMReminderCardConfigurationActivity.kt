/*
 * Runs the configuration screen for a reminder-card home-screen widget and shows a live preview of
 * the card. The user picks a reminder, a background style or custom image, a text colour and a
 * text shadow. Each choice is written to the view model, and the activity redraws the preview only
 * from the view model's LiveData observers. Tapping confirm builds the widget state on an IO
 * thread, pushes it to the widget, and returns the widget id to the host. Setup in onCreate runs
 * in a fixed order, because the observers use the adapters and views that are created before them.
 */
package cn.cynevik.calendar.android.widget.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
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
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.widget.theme.CardWidgetInfo
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.AppWidgetHelper
import cn.cynevik.calendar.android.widget.WMReminderCardAppWidgetProvider
import cn.cynevik.calendar.android.widget.adapter.RemindPickerAdapter
import cn.cynevik.calendar.android.widget.adapter.ReminderCardBackgroundAdapter
import cn.cynevik.calendar.android.widget.adapter.ReminderCardTextColorAdapter
import cn.cynevik.calendar.android.widget.dialog.AppWidgetPickerDialog
import cn.cynevik.calendar.android.widget.viewmodel.WMReminderCardConfigurationViewModel
import com.kyleduo.switchbutton.SwitchButton
import com.umeng.umcrash.UMCrash
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity
import cn.cynevik.calendar.android.others.glide.GlideApp
import cn.cynevik.calendar.android.widget.ImagePicker
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.ThemeColorHelper
import cn.cynevik.calendar.android.util.ToastUtils

/**
 * Every edit goes into the view model; the on*Changed observer methods are the only code that
 * redraws the preview.
 */
class WMReminderCardConfigurationActivity : BaseConfigurationActivity() {

    companion object

    private lateinit var ivTodayMark: ImageView

    /**
     * Lets the style list scroll to the selected item only once, on the first non-custom style
     * that is applied. Choosing the custom-image mode clears this flag without scrolling, so later
     * selections never move the list.
     */
    private var autoScrollPending = true
    private lateinit var viewModel: WMReminderCardConfigurationViewModel
    private lateinit var styleSelectorAdapter: ReminderCardBackgroundAdapter
    private lateinit var textColorAdapter: ReminderCardTextColorAdapter
    private lateinit var tvType: TextView
    /**
     * Holds the picker only while it is showing, so onRemindListChanged can push a new list into
     * it. Both the pick handler and the dismiss handler set it back to null.
     */
    private var remindPickerDialog: AppWidgetPickerDialog<RemindEntity, RemindPickerAdapter.ViewHolder, RemindPickerAdapter>? = null
    /**
     * Created on first use in pickImage. It must outlive the launched picker activity, because
     * onActivityResult forwards results to it.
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
    private lateinit var ivOptionMenu: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvDayCount: TextView
    private lateinit var tvDayCountUnit: TextView
    private lateinit var tvDateInfo: TextView
    private lateinit var ivBackground: ImageView
    private lateinit var tvEmpty: TextView
    private lateinit var contentWrapper: View

    /**
     * Every lateinit view is assigned here. This must run before the adapters are set up and
     * before any observer fires, or those methods will throw.
     */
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
        tvType = findViewById(R.id.tv_type)
        ivOptionMenu = findViewById(R.id.iv_option_menu)
        tvTitle = findViewById(R.id.tv_title)
        tvDayCount = findViewById(R.id.tv_day_count)
        tvDayCountUnit = findViewById(R.id.tv_day_count_unit)
        tvDateInfo = findViewById(R.id.tv_date_info)
        ivBackground = findViewById(R.id.iv_background)
        tvEmpty = findViewById(R.id.tv_empty)
        contentWrapper = findViewById(R.id.content_wrapper)
        ivTodayMark = findViewById(R.id.iv_today_mark)
    }

    private fun bindWallPaper() {
        loadWallpaper(ivWallPaper)
    }

    private fun bindClickListeners() {
        tvConfirm.setOnClickListener { onConfirmClick() }
        tvRemindEntitySelector.setOnClickListener { onRemindEntityClick() }
        ivRemindEntitySelector.setOnClickListener { onRemindEntityIconClick() }
        ivImage.setOnClickListener { onImageClick() }
        swTextShadowEnabled.setOnCheckedChangeListener { _, checked -> onTextShadowToggled(checked) }
    }

    /**
     * Reads the selected reminder at creation time, which may still be null. onRemindEntityChanged
     * rebuilds the items once a reminder arrives.
     */
    private fun setupBackgroundStyleList() {
        val entity = viewModel.getSelectedRemindLive().value
        val items = buildBackgroundStyles(entity)
        styleSelectorAdapter = ReminderCardBackgroundAdapter(items)
        styleSelectorAdapter.setOnItemSelectedListener { onStyleSelected(it) }
        rvBackgroundStyle.layoutManager = LinearLayoutManager(this).also { it.orientation = LinearLayoutManager.HORIZONTAL }
        rvBackgroundStyle.adapter = styleSelectorAdapter
    }

    /**
     * Ids 0 to 7 are the style ids passed to ThemeManager.getCardStyle and setBackgroundMode. Only
     * the first item's preview depends on the reminder. No reminder, or a positive day count,
     * gives the future preview; zero days gives the today preview; a negative count gives the
     * ended preview. For example, daysLeft = -4 selects reminder_card_bg_ended.
     */
    private fun buildBackgroundStyles(entity: RemindEntity?): List<ReminderCardBackgroundAdapter.Item> {
        val previewRes = if (entity == null) {
            R.drawable.reminder_card_bg_future
        } else if ((entity.daysLeft == 0)) {
            R.drawable.reminder_card_bg_today
        } else {
            if (entity.getDaysLeft() > 0) R.drawable.reminder_card_bg_future
            else R.drawable.reminder_card_bg_ended
        }
        return listOf(
            ReminderCardBackgroundAdapter.Item(0, previewRes, hintText = "默认"),
            ReminderCardBackgroundAdapter.Item(
                1,
                R.drawable.reminder_card_bg_light,
                Color.parseColor("#2A2A2A"),
                hintText = "浅色",
                textColor = Color.parseColor("#2A2A2A")
            ),
            ReminderCardBackgroundAdapter.Item(
                2, R.drawable.reminder_card_bg_dark, hintText = "深色"
            ),
            ReminderCardBackgroundAdapter.Item(
                3, R.drawable.reminder_card_bg_image1, selectable = true
            ),
            ReminderCardBackgroundAdapter.Item(
                4, R.drawable.reminder_card_bg_image2, selectable = true
            ),
            ReminderCardBackgroundAdapter.Item(
                5, R.drawable.reminder_card_bg_image4, selectable = true
            ),
            ReminderCardBackgroundAdapter.Item(
                6, R.drawable.reminder_card_bg_image5, selectable = true
            ),
            ReminderCardBackgroundAdapter.Item(
                7, R.drawable.reminder_card_bg_image3, selectable = true
            )
        )
    }

    private fun setupTextColorList() {
        val items = buildTextColors()
        textColorAdapter = ReminderCardTextColorAdapter(items)
        textColorAdapter.setSelectionListener { onTextColorSelected(it) }
        rvTextColor.layoutManager = LinearLayoutManager(this).also { it.orientation = LinearLayoutManager.HORIZONTAL }
        rvTextColor.adapter = textColorAdapter
    }

    /**
     * Each item's itemId is the text colour itself. onTextColorChanged finds the selected item by
     * comparing itemId with the observed colour, so itemId values must stay unique.
     */
    private fun buildTextColors(): List<ReminderCardTextColorAdapter.Item> {
        return listOf(
            ReminderCardTextColorAdapter.Item(
                Color.WHITE,
                R.drawable.reminder_card_text_color_white,
                Color.parseColor("#2A2A2A")
            ),
            ReminderCardTextColorAdapter.Item(
                Color.parseColor("#2A2A2A"), R.drawable.reminder_card_text_color_black
            ),
        )
    }

    /**
     * With no stored image URI, clears any pending Glide load and shows the custom theme's default
     * image. Without the clear, a load still in flight could overwrite it. With a URI, loads it
     * cropped with 16dp corners, falling back to the same default image on error.
     */
    private fun loadDefaultBackground() {
        val imageUrl = viewModel.getBackgroundUriLive().value
        if (TextUtils.isEmpty(imageUrl)) {
            GlideApp.with(this).clear(ivBackground)
            ivBackground.setImageResource(CardWidgetInfo.customImageTheme().defaultImage)
            return
        }
        GlideApp.with(this).load(imageUrl)
            .transform(CenterCrop(), RoundedCorners(ActivityUtils.dpToPx(16f)))
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(CardWidgetInfo.customImageTheme().defaultImage)
            .into(ivBackground)
    }

    /**
     * LiveData calls these observers with the latest value once the activity is started. So the
     * preview is built from the view model's current state, not from anything set in onCreate.
     */
    private fun observeViewModel() {
        viewModel.getBackgroundModeLive().observe(this) { onStyleChanged(it) }
        viewModel.getSelectedRemindLive().observe(this) { onRemindEntityChanged(it) }
        viewModel.getBackgroundUriLive().observe(this) { onImageUrlChanged(it) }
        viewModel.getRemindListLive().observe(this) { onRemindListChanged(it) }
        viewModel.getShowBorderLive().observe(this) { onTextShadowChanged(it) }
        viewModel.getThemeColorLive().observe(this) { onTextColorChanged(it) }
    }

    /**
     * Rebuilds the style items so the first item's preview follows the reminder's day state, then
     * redraws the background using the current style.
     */
    private fun onRemindEntityChanged(entity: RemindEntity?) {
        styleSelectorAdapter.setItems(buildBackgroundStyles(entity))
        // The day count is shown without its sign. For example, displayDays = -12 shows "12".
        val cardInfo = ThemeManager.getInstance().getCardStyle(viewModel.getBackgroundMode())
        applyBackground(cardInfo, entity)
        if (entity == null) {
            tvEmpty.visibility = View.VISIBLE
            contentWrapper.visibility = View.GONE
            ivTodayMark.visibility = View.GONE
            tvRemindEntitySelector.text = "选择提醒日"
            tvDateInfo.text = WMReminderCardAppWidgetProvider.formatDate(System.currentTimeMillis())
        } else {
            tvEmpty.visibility = View.GONE
            contentWrapper.visibility = View.VISIBLE
            tvRemindEntitySelector.text = entity.dayLabel
            tvTitle.text = entity.dayLabel
            tvDayCount.text = Math.abs(entity.displayDays).toString()
            tvDateInfo.text = WMReminderCardAppWidgetProvider.formatDate(entity.displayTimeMs)
            // The today mark shows only when the reminder is due today and the style has no state
            // backgrounds of its own. Those styles show the today state through their background
            // image instead.
            ivTodayMark.visibility = if (cardInfo.hasStateBackgrounds || !(entity.daysLeft == 0)) View.GONE else View.VISIBLE
        }
    }

    private fun onImageUrlChanged(imageUrl: String?) {
        val isEmpty = TextUtils.isEmpty(imageUrl)
        if (isEmpty) {
            ivImage.setImageResource(R.drawable.reminder_card_image_empty)
        } else {
            GlideApp.with(this).load(imageUrl)
                .transform(CenterCrop(), RoundedCorners(ActivityUtils.dpToPx(8f)))
                .error(R.drawable.reminder_card_image_error)
                .into(ivImage)
        }
    }

    /**
     * Updates the picker only while it is open. A list that arrives while the picker is closed is
     * read again from the view model by showRemindPicker.
     */
    private fun onRemindListChanged(list: List<RemindEntity>?) {
        if (list != null && remindPickerDialog != null && remindPickerDialog!!.isShowing) {
            val pickerAdapter = remindPickerDialog!!.adapter
            (pickerAdapter as RemindPickerAdapter).setRemindList(list)
        }
    }

    /**
     * A null value counts as shadow enabled. The switch is updated only when its state differs
     * from the stored value, so an unchanged value does not touch the switch.
     */
    private fun onTextShadowChanged(enabled: Boolean?) {
        val isEnabled = enabled ?: true
        if (isEnabled != swTextShadowEnabled.isChecked) {
            swTextShadowEnabled.setCheckedImmediately(isEnabled)
        }
        applyTextShadow(isEnabled)
    }

    /**
     * Applies the same colour to every text view and tints the option icon. If no item matches the
     * colour, selectItem receives null.
     */
    private fun onTextColorChanged(color: Int?) {
        if (color == null) return
        tvType.setTextColor(color)
        tvTitle.setTextColor(color)
        tvDayCount.setTextColor(color)
        tvDayCountUnit.setTextColor(color)
        tvDateInfo.setTextColor(color)
        tvEmpty.setTextColor(color)
        ivOptionMenu.setColorFilter(color)
        // A colour with no matching item passes null, which leaves the list with no matched entry
        // to select.
        val item = textColorAdapter.items.firstOrNull { it.itemId == color }
        textColorAdapter.selectItem(item)
    }

    /**
     * Runs each time the stored mode changes: it updates the selection UI, redraws the background
     * and recomputes the today mark. The today-mark rule here matches the one in
     * onRemindEntityChanged.
     */
    private fun onStyleChanged(style: Int?) {
        if (style == null) return
        selectStyle(style)
        val cardInfo = ThemeManager.getInstance().getCardStyle(style)
        applyBackground(cardInfo, viewModel.getSelectedRemindLive().value)
        ivTodayMark.visibility = if (cardInfo.hasStateBackgrounds || viewModel.getSelectedRemindLive().value == null || !(viewModel.getSelectedRemindLive().value!!.daysLeft == 0)) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun onRemindEntityClick() {
        showRemindPicker()
    }

    private fun onRemindEntityIconClick() {
        // Forwards the tap to the text selector, so both controls open the same picker.
        tvRemindEntitySelector.performClick()
    }

    private fun onConfirmClick() {
        saveWidget()
    }

    /**
     * Without a stored image, the tap opens the picker. In custom-image mode, the tap replaces the
     * image. In any other mode, the tap only switches to custom-image mode, reusing the stored
     * image, and resets the text colour and shadow to that theme's defaults.
     */
    private fun onImageClick() {
        val imageUrl = viewModel.getBackgroundUriLive().value
        if (TextUtils.isEmpty(imageUrl)) {
            pickImage()
            return
        }
        val currentStyle = viewModel.getBackgroundMode()
        if (currentStyle == CardWidgetInfo.MODE_CUSTOM_IMAGE) {
            pickImage()
        } else {
            viewModel.setBackgroundMode(CardWidgetInfo.MODE_CUSTOM_IMAGE)
            applyBackgroundStyle(CardWidgetInfo.customImageTheme())
        }
    }

    /**
     * Stores the mode and resets the colour and shadow to that style's defaults. The preview then
     * updates through the observers, not directly here.
     */
    private fun onStyleSelected(item: ReminderCardBackgroundAdapter.Item?) {
        if (item == null) return
        viewModel.setBackgroundMode(item.id)
        applyBackgroundStyle(ThemeManager.getInstance().getCardStyle(item.id))
    }

    private fun onTextColorSelected(item: ReminderCardTextColorAdapter.Item?) {
        if (item == null) return
        viewModel.setThemeColor(item.itemId)
    }

    private fun onTextShadowToggled(checked: Boolean) {
        viewModel.setShowBorder(checked)
    }

    /**
     * The picker is built only once and reused on later taps. Its callback routes every result to
     * onImagePicked.
     */
    private fun pickImage() {
        if (imagePicker == null) {
            imagePicker = ImagePicker(this) { imagePaths, isCancel, requestCode, isNoCrop ->
                onImagePicked(imagePaths, isCancel, requestCode, isNoCrop)
            }
        }
        imagePicker?.pick(this, 1, 1)
    }

    /**
     * Does nothing when the pick is cancelled or returns no paths. Otherwise it stores only the
     * first path and applies the custom-image theme's colour and shadow defaults.
     */
    private fun onImagePicked(imagePaths: List<*>, isCancel: Boolean, requestCode: Int, isNoCrop: Boolean) {
        if (!isCancel && imagePaths.isNotEmpty()) {
            viewModel.setBackgroundUri(imagePaths[0] as String)
            applyBackgroundStyle(CardWidgetInfo.customImageTheme())
        }
    }

    /**
     * Writes the style's default text colour and shadow flag to the view model. This overrides any
     * colour or shadow the user chose earlier under another style.
     */
    private fun applyBackgroundStyle(cardInfo: CardWidgetInfo) {
        viewModel.setThemeColor(cardInfo.textColor)
        viewModel.setShowBorder(cardInfo.isShadowEnabled)
    }

    /**
     * The IO thread builds the state, and the main thread handles the result, because both
     * handlers touch views and finish the activity.
     */
    @SuppressLint("CheckResult")
    private fun saveWidget() {
        viewModel.buildSaveSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSaveSuccess(it) },
                { onSaveError(it) })
    }

    /**
     * Draws the widget first, then returns RESULT_OK with the widget id. The app-widget host
     * expects this id in the result when configuration succeeds.
     */
    private fun onSaveSuccess(state: WMReminderCardAppWidgetProvider.CardWidgetState) {
        WMReminderCardAppWidgetProvider.pushWidgetUpdate(
            this, appWidgetId, state.setting, state.reminder, state.bitmap, false
        )
        val resultValue = Intent().also { it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId) }
        setResult(Activity.RESULT_OK, resultValue)
        finish()
    }

    /**
     * The activity stays open after an error, so the user can try saving again.
     */
    private fun onSaveError(throwable: Throwable) {
        ToastUtils.show(this, "保存失败")
        UMCrash.generateCustomLog(throwable, "小部件保存失败")
    }

    /**
     * Runs once from onCreate, and only for a valid widget id. It broadcasts an update for this
     * widget through its provider class.
     */
    private fun notifyWidgetUpdated() {
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            sendBroadcast(
                AppWidgetHelper.createWidgetUpdateIntent(
                    this, WMReminderCardAppWidgetProvider::class.java, appWidgetId
                )
            )
        }
    }

    /**
     * The selected mark and the mask always change together. Together they show that the custom
     * image, not a list item, is the current style.
     */
    private fun setSelectedVisible(visible: Boolean) {
        if (visible) {
            ivSelected.visibility = View.VISIBLE
            ivMask.visibility = View.VISIBLE
        } else {
            ivSelected.visibility = View.GONE
            ivMask.visibility = View.GONE
        }
    }

    /**
     * When shadows are off, the values stay at zero. A zero radius removes the shadow layer from
     * each text view.
     */
    private fun applyTextShadow(enabled: Boolean) {
        var radius = 0f
        var dx = 0f
        var dy = 0f
        var shadowColor = 0
        if (enabled) {
            radius = 4f
            dx = 3f
            dy = 5f
            shadowColor = Color.parseColor("#33000000")
        }
        tvType.setShadowLayer(radius, dx, dy, shadowColor)
        tvTitle.setShadowLayer(radius, dx, dy, shadowColor)
        tvDayCount.setShadowLayer(radius, dx, dy, shadowColor)
        tvDayCountUnit.setShadowLayer(radius, dx, dy, shadowColor)
        tvDateInfo.setShadowLayer(radius, dx, dy, shadowColor)
        tvEmpty.setShadowLayer(radius, dx, dy, shadowColor)
    }

    /**
     * Builds a fresh adapter from the current list each time the picker opens. The current
     * reminder is pre-selected when one is set.
     */
    private fun showRemindPicker() {
        val list = viewModel.getRemindList()
        val adapter = RemindPickerAdapter(list)
        val dialog = AppWidgetPickerDialog(this, "选择提醒日", adapter) { dlg, item ->
            onRemindPicked(dlg, item)
        }
        dialog.setFullScreen(true)
        dialog.setEmptyText("暂无提醒日")
        val currentEntity = viewModel.getSelectedRemindLive().value
        if (currentEntity != null) {
            dialog.setSelectedId(currentEntity.reminderId)
        }
        dialog.setOnDismissListener { onPickerDismissed(it) }
        remindPickerDialog = dialog
        dialog.showBoundTo(this)
    }

    /**
     * Closes the dialog before storing the choice, then drops the reference. The preview updates
     * through the selected-reminder observer.
     */
    private fun onRemindPicked(dialog: Dialog, entity: RemindEntity) {
        dialog.dismiss()
        viewModel.setSelectedRemind(entity)
        remindPickerDialog = null
    }

    /**
     * Runs on every dismissal, including after a pick. This keeps onRemindListChanged from writing
     * to a dialog that is gone.
     */
    private fun onPickerDismissed(dialog: DialogInterface?) {
        remindPickerDialog = null
    }

    /**
     * Custom-image mode has no list item, so it clears the list selection and shows the mark over
     * the image. Any other mode selects the matching item, which may be null if no id matches.
     */
    private fun selectStyle(style: Int) {
        if (style == CardWidgetInfo.MODE_CUSTOM_IMAGE) {
            styleSelectorAdapter.clearSelection()
            setSelectedVisible(true)
            autoScrollPending = false
        } else {
            val selectedItem = styleSelectorAdapter.getItems().firstOrNull { it.id == style }
            setSelectedVisible(false)
            styleSelectorAdapter.selectItem(selectedItem)
            scrollToSelectedStyle(selectedItem)
        }
    }

    /**
     * Returns early on a null item or once the first scroll has happened. It also returns if the
     * item is no longer in the current list.
     */
    private fun scrollToSelectedStyle(item: ReminderCardBackgroundAdapter.Item?) {
        if (item == null || !autoScrollPending) return
        autoScrollPending = false
        val index = styleSelectorAdapter.getItems().indexOf(item)
        if (index < 0) return
        rvBackgroundStyle.scrollToPosition(index)
    }

    /**
     * Styles with state backgrounds pick a drawable by reminder state. All other styles use a
     * single image.
     */
    private fun applyBackground(
        cardInfo: CardWidgetInfo, entity: RemindEntity?
    ) {
        if (cardInfo.hasStateBackgrounds) {
            setBackgroundResource(cardInfo, entity)
        } else {
            loadBackgroundImage(cardInfo)
        }
    }

    /**
     * Both "no reminder" and "days left > 0" use emptyBackground. Zero days uses activeBackground,
     * and a negative count uses pastBackground. For example, daysLeft = 3 gives emptyBackground
     * and daysLeft = -1 gives pastBackground.
     */
    private fun setBackgroundResource(
        cardInfo: CardWidgetInfo, entity: RemindEntity?
    ) {
        var res = 0
        if (entity == null) {
            res = cardInfo.emptyBackground
        } else if ((entity.daysLeft == 0)) {
            res = cardInfo.activeBackground
        } else if (entity.getDaysLeft() > 0) {
            res = cardInfo.emptyBackground
        } else {
            res = cardInfo.pastBackground
        }
        ivBackground.setImageResource(res)
    }

    /**
     * Non-bitmap styles set activeBackground directly. For the custom theme, the image comes from
     * the stored URI. Any other bitmap style loads activeBackground through Glide with 16dp
     * rounded corners, falling back to defaultImage on error.
     */
    private fun loadBackgroundImage(cardInfo: CardWidgetInfo) {
        if (!cardInfo.isBitmapBackground) {
            ivBackground.setImageResource(cardInfo.activeBackground)
            return
        }
        if (cardInfo == CardWidgetInfo.customImageTheme()) {
            loadDefaultBackground()
        } else {
            GlideApp.with(this).load(cardInfo.activeBackground)
                .transform(CenterCrop(), RoundedCorners(ActivityUtils.dpToPx(16f)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(cardInfo.defaultImage)
                .into(ivBackground)
        }
    }

    /**
     * Recolours the shadow switch from the current primary colour before the base class applies
     * the rest of the skin.
     */
    override fun applySkin(theme: ThemeStyles, skinName: String): Boolean {
        val primary = ThemeColorHelper.getPrimaryColor(this)
        swTextShadowEnabled.setThumbColor(ThemeColorHelper.getThumbColor(primary))
        swTextShadowEnabled.setBackColor(ThemeColorHelper.getBackColor(primary))
        return super.applySkin(theme, skinName)
    }

    /**
     * Passes results to the image picker, if one exists, after the base class has handled them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_config_wm_reminder_card
    }

    /**
     * Steps run in this order: the widget id, the view model, the views, the adapters, the
     * listeners, then the observers. Observers deliver data into the adapters and views, so those
     * must exist first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.widget_reminder_card_config_title)
        appWidgetId = getAppWidgetId()
        viewModel =
            ViewModelProvider(this).get(WMReminderCardConfigurationViewModel::class.java)
        viewModel.setWidgetId(appWidgetId)
        bindViews()
        bindWallPaper()
        setupBackgroundStyleList()
        setupTextColorList()
        bindClickListeners()
        observeViewModel()
        notifyWidgetUpdated()
    }

    /**
     * Releases the picker if onStop has not already done so, for example when the activity is
     * destroyed without finishing.
     */
    override fun onDestroy() {
        super.onDestroy()
        imagePicker?.release()
    }

    /**
     * Releases and drops the picker once the activity is finishing, before onDestroy runs.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            imagePicker?.release()
            imagePicker = null
        }
    }

    /**
     * Starts at 0 and is set in onCreate. Saving, the update broadcast and the result intent all
     * use this value.
     */
    private var appWidgetId = 0
}
