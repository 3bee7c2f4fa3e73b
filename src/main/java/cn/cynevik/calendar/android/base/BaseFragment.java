package cn.cynevik.calendar.android.base;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * Base Fragment
 */
public abstract class BaseFragment extends Fragment {

    @BindView(R.id.iv_left)
    public ImageView titleBarBack;

    @BindView(R.id.title)
    public TextView titleBarTitleTv;

    @BindView(R.id.tv_right)
    public TextView titleBarRightTv;

    @BindView(R.id.tv_left)
    public TextView titleBarLeftTv;

    @BindView(R.id.iv_right)
    public ImageView titleBarRightIv;

    @BindView(R.id.toolbar)
    public View titleBar;

    private Unbinder unbinder;

    /**
     * Starts true so the first onStart themes the title bar once. Later changes need an explicit
     * applyTheme call.
     */
    private boolean themePending = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 falls back to the default Fragment view. Nothing is bound and unbinder
        // stays null.
        int layoutRes = getLayoutId();
        if (layoutRes != 0) {
            final View rootView = inflater.inflate(layoutRes, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null when no layout was inflated. After unbind the title bar fields are
        // null, which is why the helpers below check them.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists, because the status bar height is read from it.
        setupTitleBar();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (themePending) {
            themePending = false;
            AppSettings appSettings = new AppSettings(getActivity());
            ThemeAttrs themeAttrs = ThemeAttrs.from(getActivity(), appSettings.getAppTheme());
            applyTheme(themeAttrs, null);
        }
    }

    /**
     * @return The main Layout Resource id
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Set Title String Resource id:
     * <pre>
     *     titleBarTitleTv.setText(titleResId)
     * </pre>
     */
    protected void setTitleRes(int titleResId) {
        if (titleBarTitleTv != null) {
            titleBarTitleTv.setText(titleResId);
        }
    }

    /**
     * Set Title String:
     * <pre>
     *     titleBarTitleTv.setText(title)
     * </pre>
     */
    protected void setTitle(String title) {
        if (titleBarTitleTv != null) {
            titleBarTitleTv.setText(title);
        }
    }

    protected void setRightTextRes(int textRes) {
        if (titleBarRightTv != null) {
            titleBarRightTv.setText(textRes);
        }
    }

    protected void setRightText(String text) {
        if (titleBarRightTv != null) {
            titleBarRightTv.setText(text);
        }
    }

    protected void hideBackButton() {
        if (titleBarBack != null) {
            titleBarBack.setVisibility(View.GONE);
        }
    }

    protected void hideRightText() {
        if (titleBarRightTv != null) {
            titleBarRightTv.setVisibility(View.GONE);
        }
    }

    /**
     * The right text and the right icon share one slot, so showing the icon hides the text.
     */
    protected void setRightIcon(int drawableId) {
        hideRightText();
        if (titleBarRightIv != null) {
            titleBarRightIv.setImageResource(drawableId);
            titleBarRightIv.setVisibility(View.VISIBLE);
        }
    }

    protected void showRightText() {
        if (titleBarRightTv != null) {
            titleBarRightTv.setVisibility(View.VISIBLE);
        }
    }

    @Optional
    @OnClick(R.id.iv_left)
    protected void onBackClick() {
        // getActivity returns null once the fragment is detached.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Optional
    @OnClick(R.id.tv_left)
    protected void onLeftClick(View v) {

    }

    @Optional
    @OnClick({R.id.tv_right, R.id.iv_right})
    protected void onRightClick(View v) {
    }

    /**
     * The view from getTitleBarView gets status bar padding. By default there is none, so nothing
     * changes.
     */
    protected void setupTitleBar() {
        View titleBarView = getTitleBarView();
        applyStatusBarPadding(titleBarView);
    }

    /**
     * Returns the view that gets the status bar padding, or null for none: the toolbar by default.
     */
    protected View getTitleBarView() {
        return getToolbar();
    }

    /**
     * The fragment's toolbar; null unless a subclass finds one.
     */
    protected View getToolbar() {
        return null;
    }

    /**
     * Grows the view's height and top padding by the status bar height.
     */
    protected void applyStatusBarPadding(View view) {
        // The view must already have layout params. For example, a 144 px bar under a 72 px status
        // bar becomes 216 px high, with its content moved down 72 px.
        if (view != null) {
            int statusBarHeight = ActivityUtils.getStatusBarHeight(getActivity());
            // 重新布置状态栏的高度。
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp.height >= 0) {
                lp.height += statusBarHeight;
            }
            view.setLayoutParams(lp);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Colours only views that were bound. Back icon tint is applied only for the grey theme.
     * Returns false.
     */
    public boolean applyTheme(@NonNull ThemeAttrs themeAttrs, String action) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(themeAttrs.getPageTopBarColor());
        }

        if (titleBarTitleTv != null) {
            titleBarTitleTv.setTextColor(themeAttrs.getPageTopBarTextColor());
        }

        if (titleBarRightTv != null) {
            titleBarRightTv.setTextColor(themeAttrs.getPageTopBarTextColor());
        }

        if (titleBarBack != null) {
            titleBarBack.setImageResource(R.drawable.ic_nav_back);
            if (themeAttrs.isGreyTheme()) {
                titleBarBack.setImageTintList(ColorStateList.valueOf(themeAttrs.getPageTopBarTextColor()));
            }
        }

        return false;
    }

    /**
     * The skin counterpart of applyTheme. Returns false; subclasses that colour their views return true.
     */
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        return false;
    }

    /**
     * Called by the container activity on back. Returns true when the fragment consumed it.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * The container activity passes on each new intent it receives.
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * A view of this fragment's layout that must be there; a missing id throws.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewByIdNoNull(int id) {
        View view = requireView().findViewById(id);
        if (view == null) {
            throw new IllegalStateException("No view with id " + getResources().getResourceName(id));
        }
        return (V) view;
    }

    /**
     * The view model shared by the fragments of the hosting activity.
     */
    public <VM extends ViewModel> VM getActivityViewModel(Class<VM> modelClass) {
        return new ViewModelProvider(requireActivity()).get(modelClass);
    }

    /**
     * Looks up the layout's views; runs in onViewCreated, before the subclass's own onViewCreated
     * code that follows its super call.
     */
    protected void initViews() {
    }


    /** The toolbar's navigation icon was clicked; returns true when the fragment handled it. */
    protected boolean onNavigationIconClicked() {
        return false;
    }

    // ---- Used by MainActivity (a host of BaseFragment pages) ----

    /** The activity that hosts the pages, as the pages see it. */
    public interface BaseFragmentListener {

        @NonNull
        android.app.Activity getHostActivity();
    }

    /** The view of this fragment's layout with that id; null before the view exists or when none has it. */
    public View findView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    // ---- Used by the reminder tab pages ----

    /** The title bar's right icon (its click is onRightClick). */
    protected void setIconRes(int iconResId) {
        if (titleBarRightIv != null) {
            titleBarRightIv.setImageResource(iconResId);
            titleBarRightIv.setVisibility(View.VISIBLE);
        }
    }

    /** The page is not on screen: hidden behind another tab page, or not resumed. */
    protected boolean isPageHidden() {
        return isHidden() || !isResumed();
    }

    /** Shows the title bar's back button (the one hideBackButton hides). */
    protected void setLeftBack() {
        if (titleBarBack != null) {
            titleBarBack.setVisibility(View.VISIBLE);
        }
    }

    // ---- Used by pages that stay on the bus for the fragment's whole life ----

    @Override
    public void onDestroy() {
        unregisterEvents();
        super.onDestroy();
    }

    /** Runs in onDestroy: a page registered on the bus in onCreate unregisters here. */
    protected void unregisterEvents() {
    }
}
