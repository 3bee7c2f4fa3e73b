package cn.cynevik.calendar.android.common

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat

/** VISIBLE. */
fun View.show() {
    visibility = View.VISIBLE
}

/** GONE: the view also gives up its layout space. */
fun View.hide() {
    visibility = View.GONE
}

fun View.visible() = show()

fun View.gone() = hide()

/**
 * The visible child under the point (in this group's coordinates), topmost first; null when none.
 * rect is reused for the children's hit rectangles.
 */
fun ViewGroup.hitChild(x: Int, y: Int, rect: Rect): View? {
    for (i in childCount - 1 downTo 0) {
        val child = getChildAt(i)
        if (child.visibility != View.VISIBLE) continue
        child.getHitRect(rect)
        if (rect.contains(x, y)) return child
    }
    return null
}

/** The callback gets the whole text after each edit. Each call adds another listener. */
fun TextView.setOnTextChanged(watcher: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = watcher(s.toString())
    })
}

fun String?.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this ?: "")

/** The tint goes on a mutated copy, so drawables from the same resource keep their colour. */
fun Drawable.tintDrawable(color: Int): Drawable =
    DrawableCompat.wrap(this).mutate().also { DrawableCompat.setTint(it, color) }

/** A filled oval of this colour. */
fun Int.ovalDrawable(): Drawable = ShapeDrawable(OvalShape()).also { it.paint.color = this }

// ---- Used by the to-do screens ----

/** Pads the view by the system bars' insets whenever they are dispatched (edge-to-edge windows). */
fun View.applyInsets() {
    androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        insets
    }
}
