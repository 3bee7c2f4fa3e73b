package cn.cynevik.calendar.android.common

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt as Ext
import cn.cynevik.calendar.android.drawable.ViewExtensionsKt as ViewExt

// The Kotlin call forms of the first commit's drawable/ContextExtensionsKt (resources of the
// application, toasts, EventBus, shapes): Kotlin files import these; Java files call the Java class.

/** The string resource, its format placeholders filled from args in order. */
fun Int.str(vararg args: Any?): String = WMApplication.getApp().getString(this, *args)

fun Int.array(): Array<String> = Ext.array(this)

fun getString(resId: Int): String = Ext.getString(resId)

fun getStringWithArg(resId: Int, arg1: String?): String = Ext.getStringWithArg(resId, arg1)

fun getStringWithArgs(resId: Int, arg1: String?, arg2: String?): String = Ext.getStringWithArgs(resId, arg1, arg2)

fun getStringWithThreeArgs(resId: Int, arg1: String?, arg2: String?, arg3: String?): String =
    Ext.getStringWithThreeArgs(resId, arg1, arg2, arg3)

fun getStringArray(resId: Int): Array<String> = Ext.getStringArray(resId)

fun getStringArray2(resId: Int): Array<String> = Ext.getStringArray2(resId)

fun getColor(colorRes: Int): Int = Ext.getColor(colorRes)

@JvmName("colorOf")
fun Int.getColor(): Int = Ext.getColor(this)

/** With bounds: the rect, or the intrinsic size when rect is null. */
fun getDrawable(resId: Int, rect: Rect? = null): Drawable = Ext.getDrawable(resId, rect)

@JvmName("drawableOf")
fun Int.getDrawable(rect: Rect? = null): Drawable = Ext.getDrawable(this, rect)

fun showToast(resId: Int) = Ext.showToast(resId)

fun showToast(text: String?) = Ext.showToast(text)

fun dpToPx(dp: Int): Float = Ext.dpToPx(dp)

fun dpToPx(dp: Float): Float = Ext.dpToPx(dp)

@JvmName("intDpToPx")
fun Int.dpToPx(): Float = Ext.dpToPx(this)

@JvmName("floatDpToPx")
fun Float.dpToPx(): Float = Ext.dpToPx(this)

/** radius in dp. */
fun roundRectDrawable(color: Int, radius: Float): Drawable = Ext.roundRectDrawable(color, radius)

fun formatDate(time: Long, format: String): String = Ext.formatDate(time, format)

@JvmName("formatMillis")
fun Long.formatDate(format: String): String = Ext.formatDate(this, format)

fun View.makeInvisible() = ViewExt.makeInvisible(this)

/** Blank text runs onEmpty (if any); other text is handed to call unchanged. */
fun String?.runIfNotEmpty(onEmpty: (() -> Unit)? = null, call: (String) -> Unit) =
    Ext.runIfNotEmpty(this, onEmpty, call)

fun <T : Activity> Fragment.startActivity(clazz: Class<T>) = Ext.startActivity(this, clazz)

fun <T : Activity> Context.startActivity(clazz: Class<T>) = Ext.startActivity(this, clazz)

@JvmName("startActivityFrom")
fun <T : Activity> startActivity(context: Context?, clazz: Class<T>) = Ext.startActivity(context, clazz)

fun <T : View> Fragment.findView(id: Int): T = requireView().requireViewById(id)

/** Looked up on first use, so use it only once the fragment's view exists. */
fun <T : View> Fragment.bindView(id: Int): Lazy<T> = lazy { requireView().requireViewById<T>(id) }

fun postEvent(event: Any) = Ext.postEvent(event)

fun registerEventBus(fragment: Fragment) = Ext.registerEventBus(fragment)

fun unregisterEventBus(fragment: Fragment) = Ext.unregisterEventBus(fragment)

fun registerEventBus(activity: AppCompatActivity) = Ext.registerEventBus(activity)

fun unregisterEventBus(activity: AppCompatActivity) = Ext.unregisterEventBus(activity)

@JvmName("registerFragment")
fun Fragment.registerEventBus() = Ext.registerEventBus(this)

@JvmName("unregisterFragment")
fun Fragment.unregisterEventBus() = Ext.unregisterEventBus(this)

fun getString2(resId: Int): String = Ext.getString2(resId)

/** The call forms show(view) / hide(view) of drawable.ViewExtensionsKt. */
fun show(view: View) = ViewExt.show(view)

fun hide(view: View) = ViewExt.hide(view)

fun View.makeVisible() = ViewExt.show(this)

// ---- Used by the to-do screens ----

/** Starts T with the extras the block puts in the bundle. */
inline fun <reified T : Activity> Context.startActivity(extras: android.os.Bundle.() -> Unit) =
    startActivity(android.content.Intent(this, T::class.java).putExtras(android.os.Bundle().apply(extras)))

// ---- Used by the custom repeat editor ----

/** The colour the theme gives the attribute (0 when it lacks it). */
fun android.content.res.Resources.Theme.resolveColor(attr: Int): Int =
    cn.cynevik.calendar.android.util.ActivityUtils.getAttrColor(this, attr)
