/*
 * Lets the user pick a text document with the system document picker, choose or create a schedule
 * category, and pass both to an ImportCalendarViewModel that runs the import. The view model holds
 * the chosen Uri, the category list and the selected category. The fragment writes user choices
 * into it and redraws its widgets from the view model's LiveData. Import progress appears in a
 * non-cancelable dialog whose button cancels the import, and a successful import finishes the host
 * activity.
 */
package cn.cynevik.calendar.android.bind.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.assistant.android.shortcuts.adapter.ScheduleCategorySelectorAdapter
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.bind.viewmodel.ImportCalendarViewModel
import cn.cynevik.calendar.android.schedule.dialog.ScheduleCategoryEditDialog
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent
import cn.cynevik.calendar.android.util.ToastUtils

class ImportCalendarFragment : BaseFragment() {

    private lateinit var tvFilePath: TextView
    private lateinit var tvSelect: TextView
    private lateinit var ivAdd: ImageView
    private lateinit var rvCalendarList: RecyclerView
    private lateinit var emptyView: View
    private lateinit var tvConfirm: TextView

    private lateinit var mViewModel: ImportCalendarViewModel
    private lateinit var mAdapter: ScheduleCategorySelectorAdapter

    private var progressDialog: MCAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = getActivityViewModel(ImportCalendarViewModel::class.java)
        // The view-model observers are tied to each new view lifecycle owner, so they stop with
        // the old view and are attached again whenever the view is rebuilt.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            observeViewModel(owner)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_import_calendar
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvFilePath = findViewByIdNoNull(R.id.tv_file_path) as TextView
        tvSelect = findViewByIdNoNull(R.id.tv_select) as TextView
        ivAdd = findViewByIdNoNull(R.id.iv_add) as ImageView
        rvCalendarList = findViewByIdNoNull(R.id.rv_calendar_list) as RecyclerView
        emptyView = findViewByIdNoNull(R.id.empty_view)
        tvConfirm = findViewByIdNoNull(R.id.tv_confirm) as TextView
        setTitle("导入日历")
        // The adapter is created here, before the view lifecycle reaches STARTED and its observers
        // deliver data; updateCategories reads the lateinit mAdapter and would throw if it ran
        // before this.
        setupRecyclerView()
        setupListeners()
    }

    private fun observeViewModel(owner: LifecycleOwner) {
        mViewModel.getUri().observe(owner) { uri ->
            updateFilePath(uri)
        }
        mViewModel.getCategories().observe(owner) { categories ->
            updateCategories(categories)
        }
    }

    /**
     * A null Uri clears the label; otherwise the label shows the provider's display name, which
     * can be an empty string.
     */
    private fun updateFilePath(uri: Uri?) {
        if (uri == null) {
            tvFilePath.text = ""
            return
        }
        val fileName = getFileName(uri)
        tvFilePath.text = fileName
    }

    /**
     * A null list is ignored. Position 0 is selected only when an empty adapter receives a
     * non-empty list, so later refreshes keep the user's choice. For example, 3 categories
     * arriving into an empty adapter select row 0, while a later list of 4 leaves the selection
     * alone.
     */
    private fun updateCategories(categories: List<ScheduleCategory>?) {
        if (categories != null) {
            val wasEmpty = mAdapter.isEmpty()
            mAdapter.setCategories(categories)
            if (wasEmpty && categories.isNotEmpty()) {
                mAdapter.selectPosition(0)
            }
        }
    }

    private fun setupRecyclerView() {
        // The adapter starts with an empty list, and each category the user taps is passed to the
        // view model, where startImport checks for it.
        mAdapter = ScheduleCategorySelectorAdapter(
            emptyList(), -1, R.layout.item_simple_category_selector, emptyView
        ) { category ->
            onCategorySelected(category)
        }

        rvCalendarList.layoutManager = LinearLayoutManager(context)
        rvCalendarList.adapter = mAdapter
    }

    private fun setupListeners() {
        tvSelect.setOnClickListener { view: View ->
            this.onSelectClick(view)
        }
        ivAdd.setOnClickListener { view: View ->
            this.onAddClick(view)
        }
        tvConfirm.setOnClickListener { view: View ->
            this.onConfirmClick(view)
        }
    }

    private fun onCategorySelected(category: ScheduleCategory) {
        mViewModel.setScheduleCategory(category)
    }

    private fun onSelectClick(view: View) {
        openFilePicker()
    }

    private fun onAddClick(view: View) {
        showCategoryDialog()
    }

    private fun onConfirmClick(view: View) {
        startImport()
    }

    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE offers only documents that can be opened as a
     * stream, filtered here to text MIME types. The result returns through onActivityResult under
     * REQUEST_CODE_SELECT.
     */
    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("text/*")
        startActivityForResult(intent, REQUEST_CODE_SELECT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored, so the previously chosen Uri stays
        // in place.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK) {
            handleFileResult(data)
        }
    }

    private fun handleFileResult(data: Intent?) {
        // A null result Intent leaves the view model untouched, but a null data.data is still
        // passed to setUri.
        if (data == null) {
            return
        }
        val uri = data.data
        mViewModel.setUri(uri)
    }

    /**
     * Queries only the DISPLAY_NAME column and returns an empty string if the fragment is
     * detached, the query gives no cursor, the cursor has no row or the column is absent. The use
     * block closes the cursor in every case.
     */
    private fun getFileName(uri: Uri): String {
        val context = context ?: return ""
        val resolver = context.contentResolver ?: return ""
        var fileName = ""
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        resolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0) {
                    fileName = cursor.getString(nameIndex)
                }
            }
        }
        return fileName
    }

    private fun showCategoryDialog() {
        ScheduleCategoryEditDialog.create(requireContext())
            .setTitleRes(R.string.add_schedule_category)
            .setHint(R.string.calendar_name)
            .setOnSubmitListener { dialog: DialogInterface?, confirmed: Boolean, name: String?, color: Int ->
                this.onCategoryCreated(
                    dialog!!,
                    confirmed,
                    name,
                    color
                )
            }
            .show()
    }

    private fun onCategoryCreated(
        dialog: DialogInterface,
        confirmed: Boolean,
        name: String?,
        color: Int,
    ) {
        // Only a confirmed submit with a non-empty name creates the category and dismisses the
        // dialog; in every other case this returns without touching the dialog.
        if (!confirmed) {
            return
        }
        if (TextUtils.isEmpty(name)) {
            return
        }
        mViewModel.createCategory(name!!, color)
        dialog.dismiss()
    }

    /**
     * Both inputs are checked here, so a missing file or category produces a toast before any
     * progress dialog opens. The listener's three callbacks then drive the dialog.
     */
    private fun startImport() {
        if (mViewModel.getUri().value == null) {
            ToastUtils.show(requireContext(), "请选择文件")
            return
        }
        if (mViewModel.getScheduleCategory() == null) {
            ToastUtils.show(requireContext(), "请选择日程分类")
            return
        }
        mViewModel.startImport(
            requireContext(),
            object : ImportCalendarViewModel.ImportListener {
                override fun onBegin() {
                    this@ImportCalendarFragment.onImportBegin()
                }

                override fun onError(error: Int) {
                    // 1: no file selected, 2: no category selected, 3: unsupported format
                    val errorMessage: String = when (error) {
                        1 -> "请选择文件"
                        2 -> "请选择日程分类"
                        3 -> "不支持的格式"
                        else -> "导入失败，发生了未知错误"
                    }
                    // The context may be null if the fragment detached while the import ran, so
                    // each toast is guarded.
                    progressDialog?.dismiss()
                    context?.let { ToastUtils.showError(it, errorMessage) }
                }

                override fun onSuccess() {
                    context?.let { ToastUtils.showSuccess(it, "导入成功") }
                    progressDialog?.dismiss()
                    // The host activity closes first, and then AndroidScheduleChangeEvent is
                    // notified of the change.
                    activity?.finish()
                    AndroidScheduleChangeEvent.notifyChanged()
                }
            }
        )
    }

    private fun onImportBegin() {
        showImportProgress()
    }

    private fun showImportProgress() {
        // The dialog cannot be cancelled by the back key or an outside touch. Its single button is
        // the user's only way out: it dismisses the dialog and asks the view model to cancel the
        // import.
        progressDialog = MCAlertDialog.create(requireContext())
            .setMessageText("正在导入...")
            .setSingleButton(true)
            .setNotCancelable()
            .setPositiveTextColorRes(R.color.colorAccent)
            .setPositiveButton("取消") { dialog, _ ->
                onProgressCancel(dialog)
            }
        progressDialog?.show()
    }

    private fun onProgressCancel(dialog: DialogInterface) {
        dialog.dismiss()
        mViewModel.cancelImport()
    }

    override fun onPause() {
        super.onPause()
        // The progress dialog is dismissed only when the fragment is being removed or the activity
        // is finishing, so a dialog stays up across a temporary pause.
        if (isRemoving || activity?.isFinishing == true) {
            progressDialog?.dismiss()
        }
    }

    companion object {
        private const val REQUEST_CODE_SELECT = 1
    }

}
