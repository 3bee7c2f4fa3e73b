/*
 * Shows a centered, fixed-width dialog with a close button and a download button that sends the
 * user to an app store. onCreate sets the layout, then styles the window, finds the views and
 * wires the listeners in that order, since the listeners use the views found just before. Download
 * shows a toast, then on a listed set of device makers tries a market: link; on other devices, or
 * if that launch throws, it opens a web page through a chooser. Every launch path dismisses the
 * dialog after starting the activity.
 */
package cn.cynevik.calendar.android.recommend

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatDialog
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.ToastUtils
import java.util.Locale

/**
 * 推荐应用下载对话框
 * 引导用户前往应用商店下载
 */
class RecommendDialog(context: Context) : AppCompatDialog(context) {

    private lateinit var btnClose: ImageButton
    private lateinit var btnDownload: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before content is set, so this has to come before
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.app_dialog_recommend)

        initWindow()
        initViews()
        initListeners()
    }

    /**
     * 初始化窗口样式
     */
    private fun initWindow() {
        // A tap outside the dialog does not close it; the close button still does.
        setCanceledOnTouchOutside(false)

        window?.let { window ->
            // 移除窗口默认内边距
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            // Clears the default window background to fully transparent ARGB 0 and drops its
            // padding, so the 300dp width goes entirely to the layout.
            decorView.setBackgroundColor(0x00000000)

            // 设置窗口位置和大小
            window.setGravity(Gravity.CENTER)
            val params = window.attributes.apply {
                // 300dp is converted to pixels for the current screen density.
                width = ActivityUtils.dp2px(300f)
            }
            // Changing the attributes object alone does not update the window; assigning it back
            // is what applies the new width.
            window.attributes = params
        }
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // The non-null assertion makes a layout without this id fail right away in onCreate.
        btnClose = findViewById<ImageButton>(R.id.id_iv_close)!!
        btnDownload = findViewById<View>(R.id.id_download_tencent_us)!!
    }

    /**
     * 初始化点击监听器
     */
    private fun initListeners() {
        btnClose.setOnClickListener { dismiss() }
        btnDownload.setOnClickListener { handleDownloadAction() }
    }

    /**
     * 处理下载动作
     */
    private fun handleDownloadAction() {
        ToastUtils.show(getContext(), "跳转中...")

        // Uppercasing with Locale.ENGLISH keeps the match independent of the device language, so
        // "Xiaomi" always becomes "XIAOMI".
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ENGLISH)

        // 华为、荣耀、小米、OPPO、VIVO 等厂商应用商店优先
        when (manufacturer) {
            "HUAWEI", "HONOR", "XIAOMI", "OPPO", "VIVO", "REDMI" -> {
                openMarketApp()
            }
            else -> {
                openDownloadPage()
            }
        }
    }

    /**
     * 打开应用商店
     */
    private fun openMarketApp() {
        try {
            val uri = Uri.parse("market://details?id=com.example.app")

            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // NEW_TASK lets the launch work from a context that is not an Activity; CLEAR_TASK
                // only works alongside it and clears the target's existing task first.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            getContext().startActivity(intent)
            dismiss()
        } catch (e: Exception) {
            // Any failure, such as no app handling market: links, falls back to the web page.
            openDownloadPage()
        }
    }

    /**
     * 打开下载页面（备用方案）
     */
    private fun openDownloadPage() {
        val url = if (ActivityUtils.isVivo()) {
            // vivo 应用商店
            "https://h5coml.vivo.com.cn/h5coml/appdetail_h5/browser_v2/index.html?appId=YOUR_VIVO_APP_ID"
        } else {
            // 腾讯应用宝
            "https://a.app.qq.com/o/simple.jsp?pkgname=com.example.app&channel=YOUR_CHANNEL_ID&fromcase=60001"
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // The chooser asks the user which app to use instead of going straight to a default
        // browser.
        getContext().startActivity(Intent.createChooser(intent, "请选择"))
        dismiss()
    }

}
