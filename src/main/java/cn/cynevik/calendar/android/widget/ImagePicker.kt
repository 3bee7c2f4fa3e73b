package cn.cynevik.calendar.android.widget

import android.app.Activity
import android.content.Intent

/**
 * Lets the user pick one picture (the system document picker, images only) for a widget's
 * background. The result arrives through the screen's onActivityResult, which must forward it
 * here; the listener then gets the picture's uri (kept readable for the widget), or cancelled with
 * an empty list. No cropping is done, so noCrop is always true.
 */
class ImagePicker(private var activity: Activity?, private var listener: ImagePickerListener?) {

    fun interface ImagePickerListener {
        fun onImagePickComplete(imagePaths: List<String>, cancelled: Boolean, requestCode: Int, noCrop: Boolean)
    }

    /** Opens the picker; the aspect ratio (aspectX:aspectY) is what a crop would keep. */
    fun pick(activity: Activity, aspectX: Int, aspectY: Int) {
        this.activity = activity
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) {
            listener?.onImagePickComplete(emptyList(), true, requestCode, true)
            return
        }
        // The widget draws the picture later, outside this screen: keep the read grant.
        try {
            activity?.contentResolver?.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            // A provider that grants no lasting permission: the uri is still readable for now.
        }
        listener?.onImagePickComplete(listOf(uri.toString()), false, requestCode, true)
    }

    fun release() {
        activity = null
        listener = null
    }

    companion object {
        const val REQUEST_CODE = 0x1A0C
    }
}
