/*
 * Routes the launch screen. onCreate checks AppSettings and TimeUtils in order, then either hands
 * off to WelcomeActivity, goes on through gotoMainActivity, or loads a splash ad. The ad load runs
 * on an IO thread and then, on the main thread, creates an AdManager that shows the configured
 * splash ad. The stopped flag sends a return from the background straight on to main. onDestroy
 * releases the ad manager, the container views and the subscription.
 */
package cn.cynevik.calendar.android.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.activity.WelcomeActivity;

import adconfig.AdManager;

import cn.cynevik.calendar.android.ad.splash.SplashAdRepository;

import cn.cynevik.calendar.android.util.ActivityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;


import cn.cynevik.calendar.android.util.TimeUtils;

import cn.cynevik.calendar.android.more.settings.AppSettings;

import java.util.Objects;

public class SplashActivity extends AppCompatActivity {
    private FrameLayout adContainer;
    private boolean stopped;

    private AppSettings config;
    @Nullable
    private AdManager adManager;
    @Nullable
    private Disposable adDisposable;

    /**
     * A load error goes on to main, so a failed request does not leave the user on the splash
     * screen. The Disposable is kept so onDestroy can cancel a pending load.
     */
    private void loadSplashAd() {
        adDisposable = SplashAdRepository.load(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdLoaded, throwable -> gotoMainActivity());
    }

    private boolean shouldGotoMain() {
        Intent intent = getIntent();
        if (intent == null) {
            return true;
        }
        // Defaults to true, so a plain launch without extras still opens MainActivity.
        return intent.getBooleanExtra("goto_main", true);
    }

    /**
     * True only when the show_ad_splash extra is absent or false and AppSettings reports
     * isShowWelcome; onCreate then routes to WelcomeActivity.
     */
    private boolean shouldShowAd() {
        if (hasAdSplashExtra()) {
            return false;
        }
        return new AppSettings(this).isShowWelcome();
    }

    private boolean hasAdSplashExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("show_ad_splash", false);
    }

    public static void launch(@NonNull Context context, boolean showAdSplash, boolean gotoMain) {
        Objects.requireNonNull(context);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("show_ad_splash", showAdSplash);
        intent.putExtra("goto_main", gotoMain);
        // startActivity needs a new task when context is not an Activity, such as an Application
        // or Service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initAds() {
        adManager = AdManager.create(this);
        adManager.show(config.getSplashAdConfig());
    }

    public void gotoMainActivity() {
        if (shouldGotoMain()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        // Runs whether or not MainActivity was started, so the splash never stays open after this
        // call.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        config = new AppSettings(this);
        adContainer = findViewById(R.id.adContainer);

        if (!config.isWelcomeDone()) {
            ActivityUtils.startActivity(this, WelcomeActivity.class);
            finish();
            return;
        }
        if (shouldShowAd()) {
            ActivityUtils.startActivity(this, WelcomeActivity.class);
            finish();
            return;
        }

        if (TimeUtils.shouldSkipSplashAd()) {
            gotoMainActivity();
            return;
        }
        loadSplashAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (adDisposable != null) {
            adDisposable.dispose();
            adDisposable = null;
        }
    }

    /**
     * Left empty so the back key cannot dismiss the splash partway through.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        // stopped is set in onStop, so coming back to the foreground moves on to main instead of
        // showing the splash again.
        if (stopped) {
            gotoMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * The emitted Boolean is ignored: any successful emission, true or false, creates the ad
     * manager.
     */
    private void onAdLoaded(Boolean s) throws Exception {
        initAds();
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }
}
