/*
 * Shows a PickerDialogView in a dialog, either anchored to the bottom with a large top inset or
 * centered with a margin. Title, selection, empty text and adapter are stored in fields before the
 * dialog is created, and onCreate applies them once the layout is inflated. The layout choice is
 * made in onCreate, so setFullScreen must be called before the dialog is first shown. A tap on an
 * item is passed to itemListener together with this dialog, and this class does not dismiss the
 * dialog.
 */
package cn.cynevik.calendar.android.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.view.PickerDialogView
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.widget.view.CancelClickListener

class AppWidgetPickerDialog<Item, Holder : PickerDialogView.ViewHolder, Adapter : PickerDialogView.Adapter<out Item, Holder>>(
    context: Context,
    private val title: String,
    val adapter: Adapter,
    private val itemListener: ItemSelectListener<Item>
) : CyneVikBaseDialog(context) {

    @Suppress("PrivatePropertyName")
    private val NO_ID = -2000L

    private var fullScreen = false

    private lateinit var pickerView: PickerDialogView
    private var emptyText: CharSequence? = null
    private var emptyViewParams: Pair<View, FrameLayout.LayoutParams>? = null
    private var selectedId: Long = NO_ID

    /**
     * Lets setEmptyText know whether pickerView exists yet, since it is lateinit and only assigned
     * in onCreate.
     */
    private var created = false


    /**
     * Full screen uses a 240dp top inset, bottom gravity and a slide animation. Otherwise the
     * window is centered with 100dp above and below.
     */
    private fun applyWindowLayout() {
        setDecorBackgroundColor(Color.TRANSPARENT)
        setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
        if (fullScreen) {
            setDecorPadding(0, ActivityUtils.dp2px(240f), 0, 0)
            setWindowGravity(Gravity.BOTTOM)
            setWindowAnimation(R.style.AnimationBottom)
        } else {
            setDecorPadding(0, ActivityUtils.dp2px(100f), 0, ActivityUtils.dp2px(100f))
            setWindowGravity(Gravity.CENTER)
        }
    }

    /**
     * The adapter gets its selection and click listener before it is handed to the view, so its
     * first bind already has both.
     */
    private fun bindPickerView() {
        adapter.setSelectedId(selectedId)
        adapter.setItemClickListener(PickerDialogView.OnItemClickListener<Item> { item ->
            itemListener.onItemSelected(this, item)
        })
        pickerView.title = title
        pickerView.pickerAdapter = adapter
        pickerView.setOnCancelClickListener(CancelClickListener(this))
        emptyViewParams?.let {
            pickerView.setEmptyView(it.first, it.second)
        }

        emptyText?.let {
            pickerView.setEmptyText(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is chosen only here, so changing fullScreen after creation does not change
        // this dialog's layout.
        setContentView(if (fullScreen) R.layout.dialog_picker_list_full_screen else R.layout.dialog_picker_list)
        applyWindowLayout()
        findPickerView()
        bindPickerView()
        created = true
    }


    /**
     * Before creation the text is kept for bindPickerView. After creation it goes straight to the
     * view and is not stored.
     */
    fun setEmptyText(emptyText: CharSequence) {
        if (created) {
            pickerView.setEmptyText(emptyText)
        } else {
            this.emptyText = emptyText
        }
    }

    /**
     * Applied to the adapter at once and also stored, because bindPickerView passes the stored id
     * to the adapter again in onCreate.
     */
    fun setSelectedId(selectedId: Long) {
        this.selectedId = selectedId
        adapter.setSelectedId(selectedId)
    }

    private fun findPickerView() {
        pickerView = findViewById(R.id.pickerView)!!
    }

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    fun interface ItemSelectListener<T> {
        fun onItemSelected(dialog: Dialog, item: T)
    }
}
