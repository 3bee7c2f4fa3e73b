/*
 * Runs the reminder tab on the home screen, sharing the home-reminder layout. When the content
 * layout reports a visibility change, MainActivity's content is animated in or out. A bottom
 * anchor view is offset by the navigation bar's bottom inset from an activity-scoped view model.
 * Theme changes set the badge icon, the divider drawable and the default-image flag. Lifecycle
 * order matters: onCreate obtains the view model, onViewCreated binds the views that applySkin and
 * the callbacks use, and onActivityCreated and onDestroyView pair event bus registration.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.tab.HomeTabCandidateHelper;
import cn.cynevik.assistant.android.main.viewmodel.NavigationBarViewModel;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.reminder.RecycleViewItemDivider;
import cn.cynevik.calendar.android.reminder.activity.ReminderAddGuideActivity;
import cn.cynevik.calendar.android.reminder.view.ReminderConstraintLayout;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.util.EventBusUtils;

import cn.cynevik.calendar.android.util.ViewUtils;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class ReminderTabFragment extends HomeReminderFragment {

    private View placeholderView;
    private View headerView;
    private ImageView iconImage;
    private ImageView badgeImage;
    private View bottomView;
    private View anchorView;
    private ReminderConstraintLayout contentLayout;
    private NavigationBarViewModel navigationViewModel;

    /**
     * Receives the content layout's visibility callback. If the host is any activity other than
     * MainActivity, nothing is animated.
     */
    private void updateMainActivityBar(boolean visible) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            return;
        }
        MainActivity mainActivity = (MainActivity) activity;
        if (visible) {
            mainActivity.animateContentIn();
        } else {
            mainActivity.animateContentOut();
        }
    }

    /**
     * Example: a 48 px inset plus a 56 px bar height places the anchor at 104 px. This keeps the
     * anchor above both the navigation bar and the home bottom bar.
     */
    private void updateAnchorOffset(Integer offset) {
        offset += getResources().getDimensionPixelOffset(R.dimen.home_bottom_bar_height);
        ViewUtils.setOffset(anchorView, offset);
    }

    /**
     * Use this factory instead of the constructor, so that the tab-candidate flag is attached to
     * the fragment through HomeTabCandidateHelper.
     */
    public static ReminderTabFragment newInstance(boolean isTabCandidate) {
        ReminderTabFragment fragment = new ReminderTabFragment();
        HomeTabCandidateHelper.setHomeTabArgument(isTabCandidate, fragment);
        return fragment;
    }

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinId) {
        // badgeImage and contentLayout are assigned only in onViewCreated, so this method needs
        // the view to exist first.
        if (themeStyles.shouldShowIcon()) {
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(themeStyles.getIconRes());
        } else {
            badgeImage.setVisibility(View.GONE);
        }
        // 动态刷新分割线drawable颜色
        if (mRecyclerView != null) {
            // The divider is resolved against the activity theme. If the resource yields no
            // drawable, the current divider is kept.
            Drawable drawableDivider = ResourcesCompat.getDrawable(getResources(), themeStyles.getDividerRes(), requireActivity().getTheme());
            if (drawableDivider != null) {
                RecycleViewItemDivider itemDecoration = (RecycleViewItemDivider) mRecyclerView.getItemDecorationAt(0);
                itemDecoration.setDrawable(drawableDivider);
            }
        }
        // The default image is enabled only when the style id is the default style.
        contentLayout.setShowDefaultImage(ThemeStyles.isDefaultStyle(themeStyles.getStyleId()));
        onDataRefreshed();
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister call in onDestroyView, so the fragment receives events only
        // while it has a view.
        EventBusUtils.register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationViewModel = NavigationBarViewModel.obtain(requireActivity());
        // This observes the view lifecycle owner, not the fragment. Each newly created view
        // therefore gets its own inset observer, and LiveData drops that observer when the view's
        // lifecycle is destroyed.
        getViewLifecycleOwnerLiveData().observe(this, this::observeNavigationBar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.reminder_title);
        setIconRes(R.drawable.ic_home_reminder);
        placeholderView = findView(R.id.placeholderView);
        headerView = findView(R.id.headerLayout);
        iconImage = (ImageView) findView(R.id.iconImg);
        badgeImage = (ImageView) findView(R.id.badgeImg);
        bottomView = findView(R.id.recyclerViewWrapLayout);
        anchorView = findView(R.id.bottomAnchorView);
        contentLayout = (ReminderConstraintLayout) findView(R.id.contentLayout);
        // The placeholder is always hidden in this tab.
        placeholderView.setVisibility(View.GONE);

        // Must come after contentLayout is found, because the listener is set on it.
        setupContentVisibilityListener();
    }

    private void setupContentVisibilityListener() {
        contentLayout.setOnContentVisibleChangeListener(this::updateMainActivityBar);
    }

    private void observeNavigationBar(LifecycleOwner owner) {
        // Ties inset updates to the given view owner, so updateAnchorOffset only touches the
        // anchorView of the live view.
        navigationViewModel.getBottomInsetLiveData().observe(owner, this::updateAnchorOffset);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reminder_detail;
    }

    @Override
    protected void onRightClick(View v) {
        ActivityUtils.startActivity(getActivity(), ReminderAddGuideActivity.class);
    }
}
