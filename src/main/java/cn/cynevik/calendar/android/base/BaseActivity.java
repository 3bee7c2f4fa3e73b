/*
 * Base for the app's activities. It sets the stored theme on the window before the activity is
 * created, then inflates the subclass's layout and binds the optional back icon and title view.
 * The back icon is wired to finish the activity. On the first onStart after that theme step,
 * applyTheme(ThemeAttrs, String) recolours the activity; subclasses extend that hook, and the
 * title setters write only to the bound title view.
 */
package cn.cynevik.calendar.android.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;
import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * BaseActivity
 */
public abstract  class BaseActivity extends AppCompatActivity {

    /**
     * Set by applyThemeSetting and cleared by the next onStart, which then runs
     * applyTheme(ThemeAttrs, String) once. An applyTheme() override that skips applyThemeSetting
     * leaves it false, so that onStart pass never happens.
     */
    private boolean themeDirty;

    /**
     * Set once applyTheme has given the window its theme; subclasses that override applyTheme set it too.
     */
    protected boolean themeApplied;

    /**
     * Filled by ButterKnife only when the layout has this id; otherwise it stays null and no back
     * handler is set.
     */
    @BindView(R.id.iv_left)
    ImageView ivBack;

    /**
     * Optional like ivBack; both setTitle overloads do nothing while it is null.
     */
    @BindView(R.id.title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView, or the window and the
        // inflated views keep the manifest theme.
        applyTheme();

        super.onCreate(savedInstanceState);
        // A layout id of 0 means no content view: nothing is inflated or bound, so ivBack and
        // title stay null.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            // Binding must follow setContentView because the views are looked up in the content
            // just set.
            ButterKnife.bind(this);
        }
        initData();
        // Runs after binding so ivBack is already found or known to be absent.
        initBackButton();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on the first start after each theme step, and later starts skip it. Views are bound
        // by now, so subclass applyTheme overrides can recolour them.
        if (themeDirty) {
            themeDirty = false;

            AppSettings appSettings = new AppSettings(this);

            // Reads the theme number again and builds its colour attributes; the action passed on
            // is null.
            ThemeAttrs attrs = ThemeAttrs.from(this, appSettings.getAppTheme());
            applyTheme(attrs, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each call resets the resources' configuration to defaults, for example a font scale of 1.0,
     * before returning them, so a system font size does not rescale the app's text.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initData() {

    }

    /**
     * @return The main Layout Resource id
     */
    @LayoutRes
    protected abstract int getLayoutId();

    private void initBackButton() {
        if (ivBack != null) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored once finishing has begun, and a subclass can stop the close
                    // by overriding canFinishOnBack.
                    if (!isFinishing()) {
                        if (canFinishOnBack()) {
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Hook for subclasses; returning false makes the back icon do nothing.
     */
    protected boolean canFinishOnBack() {
        return true;
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Writes only the bound title view; super.setTitle is not called, so the window's own
        // title is left as it was.
        if (title != null) {
            title.setText(titleId);
        }
    }

    /**
     * Sets the window theme before the content view exists. Dialog-like subclasses set their own.
     */
    protected void applyTheme() {
        applyThemeSetting();
    }

    private void applyThemeSetting() {
        // Theme
        AppSettings appSettings = new AppSettings(this);
        // Maps the stored theme number to a style resource.
        int themeResId = ThemeAttrs.getThemeStyle(appSettings.getAppTheme());
        setTheme(themeResId);

        // Both flags are set together: themeDirty triggers the onStart pass, and themeApplied
        // tells subclasses the window theme is in place.
        themeDirty = true;
        themeApplied = true;
    }

    /**
     * The theme number stored in the settings (see ThemeAttrs.getThemeStyle).
     */
    public int getCurrentTheme() {
        return new AppSettings(this).getAppTheme();
    }

    /**
     * The page type this activity shows; 0 unless a subclass says otherwise.
     */
    public int getPageType() {
        return 0;
    }

    public void setTitle(String titleText) {
        if (title != null) {
            title.setText(titleText);
        }
    }

    /**
     * The skin counterpart of applyTheme. Returns false; subclasses that theme their views return true.
     */
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        return false;
    }

    public boolean applyTheme(@NonNull ThemeAttrs themeAttrs, String action) {
        // The base pass applies only the grey flag to the whole activity and returns false.
        // SingleFragmentActivity returns true after forwarding to its fragment.
        ActivityUtils.applyTheme(this, themeAttrs.isGreyTheme());
        return false;
    }

    /** The stored app theme is a dark one (ThemeStyles.isDarkTheme). */
    public boolean isDarkTheme() {
        return ThemeStyles.isDarkTheme(getCurrentTheme());
    }
}
