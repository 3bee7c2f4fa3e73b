/*
 * Drives the common flow of a feed ad loader while subclasses do the platform-specific request and
 * release. create() maps platform and position to an ad unit id and picks the subclass; the caller
 * attaches an AdContainer, which gets a link back to the loader, then calls load(), which either
 * closes at once when hideOnFail is set or calls requestAd. Subclasses report back through
 * showAdView, onLoadFailed or fallback. Closing paths end in destroy(), which runs once, calls
 * releaseAd and drops the container, activity and close callback; the activity's onDestroy
 * triggers it too.
 */
package cn.cynevik.calendar.android.ad.express

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import adplatform.AdPlatform
import cn.cynevik.calendar.android.ad.view.AdContainer

/**
 * 信息流广告加载器基类
 * 
 * 定义信息流广告加载和管理的通用接口，提供：
 * - 统一的广告加载流程管理
 * - 平台无关的广告容器管理
 * - 回调接口定义和事件通知
 * - 广告位置枚举和配置管理
 * 
 * 支持的广告平台：
 * - 穿山甲 (CSJ / GroMore)  
 * - 腾讯 (TX)
 * - 百度 (Baidu)
 * 
 * 使用方式：
 * ```
 * val loader = ExpressAdLoader.create(platform, position, activity, hideOnFail)
 * loader.attachContainer(container)
 * loader.load(adSize)
 * ```
 * 
 * @property adId 广告位ID
 * @property position 广告位置枚举
 * @property activity Fragment活动上下文
 * @property hideOnFail 为true时不请求广告并直接关闭
 */
abstract class ExpressAdLoader(
    private val adId: String,
    val position: AdPosition,
    protected val activity: FragmentActivity,
    private val hideOnFail: Boolean,
) {

    /**
     * 广告加载失败时的回调接口
     * 设置后由调用方决定后续处理
     */
    fun interface LoaderCallback {
        /**
         * Receives the loader from fallback(); when one is set, fallback neither closes nor
         * destroys, so the receiver decides what happens next.
         */
        fun onLoad(loader: ExpressAdLoader)
    }

    fun interface CloseCallback {
        /**
         * Notified only by onLoadFailed, not when hideOnFail or fallback closes the ad.
         */
        fun onClose()
    }

    fun interface FallbackCallback {
        fun onFallback()
    }

    interface AdLoadedListener {
        fun onAdLoaded()
    }

    /**
     * 广告位置枚举
     * 定义不同的广告展示位置
     */
    enum class AdPosition {
        HUANG_LI_CARD,           // 黄历主卡片广告位
        HUANG_LI_BOTTOM,         // 黄历底部广告位
        CALENDAR_BOTTOM,         // 日历底部广告位
        PHYSIOLOGY_CALENDAR_BOTTOM, // 生理期日历底部广告位
    }

    private var closeCallback: CloseCallback? = null
    private var fallbackCallback: FallbackCallback? = null
    private var loadedListener: AdLoadedListener? = null
    private var container: AdContainer? = null
    private var loaded = false
    private var destroyed = false
    private var adSize: Float = 0f
    private var loadCallback: LoaderCallback? = null
    private var adViewReady = false

    /**
     * Nullable so destroy can unregister the observer once and then drop the reference.
     */
    private var lifecycleActivity: FragmentActivity? = activity

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            destroy()
        }
    }

    init {
        activity.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Attach before load: every container call here uses ?., so without a container, closes and ad
     * views are silently skipped.
     */
    fun attachContainer(container: AdContainer) {
        this.container = container
        container.setAdLoader(this)
    }

    /**
     * 加载信息流广告
     * 
     * @param adSize 广告尺寸
     */
    fun load(adSize: Float) {
        // destroyed never resets, so a destroyed loader ignores load.
        if (loaded || destroyed) return
        // hideOnFail closes the container and destroys the loader with no request and without
        // calling closeCallback.
        if (hideOnFail) {
            this.closeAd()
        } else {
            this.adSize = adSize
            requestAd(adId, activity, adSize)
        }
    }

    /**
     * 关闭广告并清理资源
     */
    private fun closeAd() {
        // The container must be closed first, since destroy sets it to null.
        container?.close()
        destroy()
    }

    /**
     * 处理广告加载失败
     * 关闭容器、通知关闭回调并销毁
     */
    protected fun onLoadFailed() {
        container?.close()
        // Notified before destroy, which clears closeCallback.
        closeCallback?.onClose()
        destroy()
    }

    /**
     * 处理兜底广告逻辑
     * 未设置加载回调时关闭广告，否则交由回调处理
     */
    protected fun fallback() {
        val callback = loadCallback
        // Without a LoaderCallback the ad closes and the loader is destroyed here.
        if (callback == null) {
            fallbackCallback?.onFallback()
            closeAd()
            return
        }
        // With one, the loader stays alive and the container stays open.
        callback.onLoad(this)
    }

    /**
     * 显示广告视图
     * 将广告视图添加到容器中并触发加载完成回调
     * 
     * @param adView 广告视图
     */
    protected fun showAdView(adView: View){
        // If no container is attached, the view is dropped.
        adViewReady = true
        container?.setAdView(adView)
        loadedListener?.onAdLoaded()
    }

    /**
     * 销毁广告加载器
     * 清理所有资源，防止内存泄漏
     */
    fun destroy() {
        if (destroyed) return
        destroyed = true
        // releaseAd runs before the references are dropped and, because of the flag, at most once
        // per loader.
        releaseAd()
        lifecycleActivity?.lifecycle?.removeObserver(lifecycleObserver)
        container = null
        lifecycleActivity = null
        closeCallback = null
    }

    /**
     * 请求广告
     * 由子类实现具体的平台广告请求逻辑
     * 
     * @param adId 广告位ID
     * @param activity Fragment活动上下文
     * @param adSize 广告尺寸
     */
    protected abstract fun requestAd(adId: String, activity: FragmentActivity, adSize: Float)

    /**
     * 释放广告资源
     * 由子类实现具体的广告资源清理逻辑
     */
    protected abstract fun releaseAd()

    fun setLoadCallback(callback: LoaderCallback) {
        this.loadCallback = callback
    }

    fun setCloseCallback(callback: CloseCallback?) {
        this.closeCallback = callback
    }

    companion object {

        /**
         * 根据平台和位置获取对应的广告单元ID
         * 每个平台在不同位置可能使用不同的广告位ID
         * 
         * @param adPlatform 广告平台
         * @param position 广告位置
         * @return 对应的广告单元ID
         */
        private fun getAdUnitId(adPlatform: AdPlatform, position: AdPosition): String {
            // There is no else branch, so this compiles only while these branches cover every
            // AdPlatform value; a new platform needs a mapping here and a branch in create.
            return when (adPlatform) {
                AdPlatform.TX -> {
                    when (position) {
                        AdPosition.CALENDAR_BOTTOM -> "TX_CALENDAR_BOTTOM_AD_ID"
                        AdPosition.HUANG_LI_CARD -> "TX_HUANG_LI_CARD_AD_ID"
                        AdPosition.HUANG_LI_BOTTOM -> "TX_HUANG_LI_BOTTOM_AD_ID"
                        AdPosition.PHYSIOLOGY_CALENDAR_BOTTOM -> "TX_HUANG_LI_CARD_AD_ID"
                    }
                }
                // CSJ and GroMore share ids and, in create, the same CsjExpressAdLoader.
                AdPlatform.CSJ, AdPlatform.GRO_MORE -> {
                    when (position) {
                        AdPosition.CALENDAR_BOTTOM -> "CSJ_CALENDAR_BOTTOM_AD_ID"
                        AdPosition.HUANG_LI_CARD -> "CSJ_HUANG_LI_CARD_AD_ID"
                        AdPosition.HUANG_LI_BOTTOM -> "CSJ_HUANG_LI_BOTTOM_AD_ID"
                        AdPosition.PHYSIOLOGY_CALENDAR_BOTTOM -> "CSJ_PHYSIOLOGY_CALENDAR_BOTTOM_AD_ID"
                    }
                }
                AdPlatform.BAIDU -> {
                    when (position) {
                        AdPosition.CALENDAR_BOTTOM -> "BAIDU_CALENDAR_BOTTOM_AD_ID"
                        // Baidu uses one shared id for both HUANG_LI_CARD and
                        // PHYSIOLOGY_CALENDAR_BOTTOM.
                        AdPosition.HUANG_LI_CARD -> "BAIDU_DEFAULT_AD_ID"
                        AdPosition.HUANG_LI_BOTTOM -> "BAIDU_HUANG_LI_BOTTOM_AD_ID"
                        AdPosition.PHYSIOLOGY_CALENDAR_BOTTOM -> "BAIDU_DEFAULT_AD_ID"
                    }
                }
            }
        }

        /**
         * 工厂方法创建广告加载器
         * 根据平台类型创建对应的实现类
         * 
         * @param adPlatform 广告平台
         * @param position 广告位置
         * @param activity Fragment活动上下文
         * @param hideOnFail 为true时不请求广告并直接关闭
         * @return 对应平台的广告加载器实例
         */
        fun create(
            adPlatform: AdPlatform,
            position: AdPosition,
            activity: FragmentActivity,
            hideOnFail: Boolean
        ): ExpressAdLoader {
            // Example: (BAIDU, HUANG_LI_CARD) resolves to "BAIDU_DEFAULT_AD_ID" and builds a
            // BaiduExpressAdLoader with it; construction already registers the lifecycle observer.
            val adId = getAdUnitId(adPlatform, position)
            return when (adPlatform) {
                AdPlatform.TX -> {
                    TxExpressAdLoader(adId, position, activity, hideOnFail)
                }
                AdPlatform.CSJ, AdPlatform.GRO_MORE -> {
                    CsjExpressAdLoader(adId, position, activity, hideOnFail)
                }
                AdPlatform.BAIDU -> {
                    BaiduExpressAdLoader(adId, position, activity, hideOnFail)
                }
            }
        }
    }
}
