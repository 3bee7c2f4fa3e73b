/*
 * Shows the reminder list in the shared home-reminder layout. It labels the screen with the
 * reminder title and an add icon, and recolours the list divider when a theme is applied. Tapping
 * the right-hand control opens the add-reminder guide.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.reminder.RecycleViewItemDivider;
import cn.cynevik.calendar.android.reminder.activity.ReminderAddGuideActivity;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class ReminderListFragment extends HomeReminderFragment {


    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinId) {
        if (mRecyclerView != null) {
            // The first item decoration on the list must be a RecycleViewItemDivider:
            // getItemDecorationAt(0) fails if no decoration was added, and the cast fails if
            // another type comes first.
            RecycleViewItemDivider itemDecoration = (RecycleViewItemDivider) mRecyclerView.getItemDecorationAt(0);
            itemDecoration.setDrawable(getResources().getDrawable(themeStyles.getDividerRes()));
        }
        // Runs after the divider swap, and also when the list view is absent, so that data is
        // refreshed under the new theme either way.
        onDataRefreshed();
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.reminder_title);
        setIconRes(R.drawable.ic_home_reminder_add);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reminder_detail;
    }

    @Override
    protected void onRightClick(View v) {
        // Launches the add-reminder guide from the hosting activity.
        ActivityUtils.startActivity(getActivity(), ReminderAddGuideActivity.class);
    }
}
