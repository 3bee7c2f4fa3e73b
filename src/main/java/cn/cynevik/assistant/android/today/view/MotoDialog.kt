/*
 * A dialog for editing the text kept in AppConfig.instance.moto. It opens with the stored text and
 * the cursor at the end, then shows the keyboard shortly after it appears. Negative dismisses
 * without saving. Positive dismisses, writes the edited text back to AppConfig and passes it to
 * confirmListener if one is set.
 */
package cn.cynevik.assistant.android.today.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.KeyboardUtils
import cn.cynevik.calendar.android.util.AppConfig

class MotoDialog : DialogFragment() {

    private var confirmListener: ((String) -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A transparent window background lets the layout's own background define how the dialog
        // looks.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_moto, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.requireViewById<EditText>(R.id.et_moto).apply {
            setText(AppConfig.instance.moto)
            // Puts the cursor after the prefilled text so typing appends to it.
            setSelection(text.length)
        }

        view.requireViewById<TextView>(R.id.negative).setOnClickListener {
            dismiss()
        }

        view.requireViewById<TextView>(R.id.positive).setOnClickListener {
            dismiss()
            // The text is read from the view captured by this listener, after dismiss has already
            // been requested.
            view.requireViewById<EditText>(R.id.et_moto).apply {
                AppConfig.instance.moto = text.toString()
                confirmListener?.invoke(text.toString())
            }
        }

        dialog?.setOnShowListener {
            // Showing the keyboard waits 300 ms after the dialog appears. The context and field
            // are checked again because the fragment may have been detached by then.
            view.postDelayed({
                val context = context
                val editText = view.findViewById<EditText>(R.id.et_moto)
                if (context != null && editText != null) {
                    KeyboardUtils.showKeyboard(context, editText)
                }
            }, 300L)
        }
    }


}
