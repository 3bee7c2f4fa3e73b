/*
 * Requests a single banner express ad from the ad SDK, adds its view to the container, and fades
 * the container in once the ad renders. Every teardown path meets in destroy(): SDK error, render
 * failure, any dislike choice, the skipAd flag, the host activity's onDestroy, and a timer started
 * when the SDK reports the ad shown. destroy() runs once, fades the container out to GONE,
 * releases the SDK ad and unregisters the lifecycle observer. A loader cannot load again after
 * destroy.
 */
package cn.cynevik.calendar.android.ad.banner

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import cn.cynevik.assistant.android.main.sdk.AdSdkManager
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 穿山甲（CSJ）Banner广告加载器
 * 
 * 负责加载和管理穿山甲平台的Banner广告，包含：
 * - 广告加载和显示逻辑
 * - 显示状态管理和动画效果
 * - 广告事件监听和回调处理
 * - 展示后定时关闭和生命周期管理
 * 
 * 使用方式：
 * ```
 * val loader = CSJBannerAdLoader(adId, activity, containerView, skipAd, listener)
 * loader.loadBanner()
 * ```
 * 
 * @property adId 穿山甲广告位ID
 * @property activity Fragment活动上下文
 * @property containerView 广告显示的容器视图
 * @property skipAd 为true时不加载广告并直接销毁
 * @property listener 广告显示回调监听器
 */
class CSJBannerAdLoader(
    private val adId: String,
    private val activity: FragmentActivity,
    private val containerView: ViewGroup,
    private val skipAd: Boolean,
    private val listener: AdShowListener,
) {

    interface AdShowListener {
        fun onAdShow()
    }

    private var adNative: TTAdNative? = null
    private var adView: TTNativeExpressAd? = null
    /**
     * Auto-close timer from onAdShow; disposing it in internalDestroy stops it from firing after
     * an earlier teardown.
     */
    private var destroyDisposable: Disposable? = null
    /**
     * The running fade; each new fade cancels it so two animators never drive alpha at once.
     */
    private var animator: ObjectAnimator? = null
    private var loading = false
    private var alreadyLoaded = false
    private var destroyed = false

    // 广告展示后自动关闭的延迟（毫秒）
    private var hideDelayMillis = 3000L

    /**
     * Set to null in destroy so the observer is removed only once.
     */
    private var activityDelegate: FragmentActivity? = activity

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            destroy()
        }
    }

    /**
     * Registered on construction, so each loader stays attached to the activity until destroy
     * runs, whether called by hand or from the activity's own onDestroy.
     */
    init {
        activity.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * 加载Banner广告
     */
    fun loadBanner() {
        // destroyed never resets, so calls after teardown do nothing.
        if (loading || destroyed) return
        if (skipAd) {
            // Skipping still hides the container through the fade-out and unregisters the
            // observer.
            destroy()
            return
        }
        loadAdView(adId, activity)
    }

    /**
     * 销毁广告加载器
     * 清理所有资源和监听器，防止内存泄漏
     */
    fun destroy() {
        if (destroyed) return
        destroyed = true
        internalDestroy()
        activityDelegate?.lifecycle?.removeObserver(lifecycleObserver)
        activityDelegate = null
    }

    /**
     * 内部销毁实现
     * 隐藏动画并清理所有相关资源
     */
    private fun internalDestroy() {
        hideAnim()
        adView?.destroy()
        adNative = null
        adView = null
        destroyDisposable?.dispose()
    }

    /**
     * 播放显示动画
     * 使用淡入效果显示广告容器
     */
    private fun playShowAnim() {
        animator?.cancel()
        // Alpha is set to 0 before VISIBLE so the ad never flashes at full opacity.
        containerView.setAlpha(0f)
        containerView.visibility = View.VISIBLE
        val a = ObjectAnimator.ofFloat(containerView, "alpha", 0f, 1f)
        a.setDuration(200L)
        a.start()
        animator = a
    }

    /**
     * 播放隐藏动画
     * 使用淡出效果并在动画完成后隐藏容器
     */
    private fun hideAnim() {
        animator?.cancel()
        // Fades from the current alpha, so a fade-in interrupted at 0.4 fades from 0.4 to 0 over
        // 200 ms instead of jumping back to 1.
        val a = ObjectAnimator.ofFloat(containerView, "alpha", containerView.alpha, 0f)
        a.setDuration(200L)
        a.addListener(object : AnimatorListenerAdapter() {
            // Cancel also ends at GONE, so the container is hidden even when a later fade cuts
            // this one short.
            override fun onAnimationCancel(animation: Animator) {
                containerView.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animator) {
                containerView.visibility = View.GONE
            }
        })
        a.start()
        animator = a
    }

    /**
     * 加载穿山甲Banner广告
     * 
     * @param adId 广告位ID
     * @param activity Fragment活动上下文
     */
    private fun loadAdView(adId: String, activity: FragmentActivity) {
        val mTTAdNative = AdSdkManager.getAdManager().createAdNative(activity)
        adNative = mTTAdNative
        // 创建广告请求参数
        val adSlot = AdSlot.Builder()
            .setCodeId(adId) // 广告位id
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(300f, 75f)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()
        mTTAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                destroy()
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // An empty result neither shows nor destroys anything; the loader stays registered
                // until destroy is called or the activity is destroyed.
                if (ads.isNullOrEmpty()) {
                    return
                }
                val ttNativeExpressAd = ads.first()
                // destroy ran while the request was in flight; every returned ad is released and
                // nothing is attached.
                if (destroyed) {
                    ads.forEach { it.destroy() }
                    return
                }
                adView = ttNativeExpressAd
                // Listeners are set before render() so its success or failure callbacks are
                // caught.
                bindInteractionListener(ttNativeExpressAd)
                bindDislikeCallback(ttNativeExpressAd)
                val adView = ttNativeExpressAd.expressAdView
                addAdView(adView)
                // 调用render方法开始渲染广告
                ttNativeExpressAd.render()
                // Called right after render is requested, before onRenderSuccess or onRenderFail
                // has reported.
                listener.onAdShow()
            }
        })
    }

    /**
     * 绑定广告交互监听器
     * 监听广告显示、点击、渲染等事件
     * 
     * @param ads 穿山甲广告对象
     */
    private fun bindInteractionListener(ads: TTNativeExpressAd) {
        ads.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {

            }

            // The timer fires on RxJava's default scheduler, and destroy is moved to the main
            // thread because it touches views.
            override fun onAdShow(view: View?, type: Int) {
                // 展示后延迟关闭广告
                destroyDisposable = Single.timer(hideDelayMillis, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ ->
                        destroy()
                    }
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                destroy()
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                // The container becomes visible only after a successful render.
                playShowAnim()
            }
        })
    }

    /**
     * 绑定广告关闭回调
     * 监听用户主动关闭广告的操作
     * 
     * @param ads 穿山甲广告对象
     */
    private fun bindDislikeCallback(ads: TTNativeExpressAd) {
        ads.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {

            }

            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                // Any option the user picks closes the ad; onShow and onCancel do nothing.
                destroy()
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * 将广告视图添加到容器中
     * 
     * @param adView 广告视图
     */
    private fun addAdView(adView: View) {
        alreadyLoaded = true
        containerView.addView(adView)
    }
}
