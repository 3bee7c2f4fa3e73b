package cn.cynevik.calendar.android.common

import android.graphics.drawable.Drawable
import android.text.Editable

// The call forms of the extensions in ViewExtensions.kt (callers use both).

fun toEditable(text: String?): Editable = text.toEditable()

fun tintDrawable(drawable: Drawable, color: Int): Drawable = drawable.tintDrawable(color)

fun ovalDrawable(color: Int): Drawable = color.ovalDrawable()
