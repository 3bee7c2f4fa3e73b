package cn.cynevik.calendar.android.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * BaseActivity
 */
public abstract  class BaseActivity extends AppCompatActivity {

    /**
     * Set by applyThemeSetting in onCreate and cleared on the first onStart, so applyTheme runs
     * once per instance, after the views exist.
     */
    private boolean themeDirty;

    @BindView(R.id.iv_left)
    ImageView ivBack;

    @BindView(R.id.title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and setContentView, or the inflated views
        // keep the manifest theme.
        applyThemeSetting();

        super.onCreate(savedInstanceState);
        // A layout id of 0 means no content view. The bound fields then stay null, and
        // initBackButton and setTitle check for that.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        }
        initData();
        initBackButton();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (themeDirty) {
            themeDirty = false;

            AppSettings appSettings = new AppSettings(this);

            ThemeAttrs attrs = ThemeAttrs.from(this, appSettings.getAppTheme());
            applyTheme(attrs, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Resources getResources() {
        // Every call resets the configuration to defaults, so the font scale is back at 1.0 and
        // the user's system text size does not enlarge text.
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
                    // Taps after finishing has started are ignored. Subclasses can refuse to close
                    // through canFinishOnBack.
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
     * Override to return false when the back button must not close the activity.
     */
    protected boolean canFinishOnBack() {
        return true;
    }

    /**
     * Only the bound title view changes. Nothing is set when the layout has no title view.
     */
    @Override
    public void setTitle(@StringRes int titleId) {
        if (title != null) {
            title.setText(titleId);
        }
    }

    private void applyThemeSetting() {
        // Theme
        AppSettings appSettings = new AppSettings(this);
        int themeResId = ThemeAttrs.getThemeStyle(appSettings.getAppTheme());
        setTheme(themeResId);

        themeDirty = true;
    }

    /**
     * Returns false. SingleFragmentActivity returns true after also theming its fragment.
     */
    public boolean applyTheme(@NonNull ThemeAttrs themeAttrs, String action) {
        ActivityUtils.applyTheme(this, themeAttrs.isGreyTheme());
        return false;
    }

}
