/*
 * Lets the user browse and apply app themes, using a horizontal list of theme items, a header
 * image and a sample reminder list that is restyled as a preview. Tapping an item only previews it
 * by re-theming the activity and views. The title bar's right action then either saves the theme,
 * broadcasts the change and closes the activity, or, for a locked item, opens a share or upgrade
 * dialog. A successful share unlocks the theme, and a successful payment event reloads the list.
 * The fragment is registered with EventBus only while its view exists.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.adapter.ThemeStyleAdapter;
import cn.cynevik.calendar.android.more.settings.listener.OnSwitchChangeListener;
import cn.cynevik.calendar.android.more.settings.model.IntState;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.more.settings.theme.ThemeItem;
import cn.cynevik.calendar.android.pay.event.PayResultEvent;
import cn.cynevik.calendar.android.reminder.DividerDecoration;
import cn.cynevik.calendar.android.reminder.adapter.ReminderAdapter;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles item taps on the theme list itself. The adapter's selected position is always set to a
 * theme id, whether read from settings or taken from a tapped item.
 */
public class ThemeSettingFragment extends BaseFragment
        implements BaseQuickAdapter.OnItemClickListener {

    private ThemeStyleAdapter themeAdapter;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.theme_img)
    ImageView themeImage;
    @BindView(R.id.recycler_preview)
    RecyclerView recyclerReminders;
    /**
     * Created in onActivityCreated; applyTheme checks it for null, so a theme applied before then
     * skips the preview list.
     */
    private ReminderAdapter reminderAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_theme_setting;
    }


    @Override
    protected View getTitleBarView() {
        return titleBar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.theme_style);

        // The theme choices scroll sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        themeAdapter = new ThemeStyleAdapter(getActivity());
        themeAdapter.bindToRecyclerView(recyclerView);
        themeAdapter.setOnItemClickListener(this);
        // The saved theme id seeds the selection, so before any tap the selection matches the
        // theme in use.
        int selectedTheme = new AppSettings(getActivity()).getAppTheme();
        themeAdapter.setSelectedPosition(selectedTheme);
        themeAdapter.setNewData(ThemeItem.getAllThemes());
        // Registered here and unregistered in onDestroyView, so onUpgradeEvent only arrives while
        // the adapters exist.
        EventBusUtils.register(this);

        recyclerReminders.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This is the first decoration added, which is what lets applyTheme fetch it with
        // getItemDecorationAt(0).
        DividerDecoration dividerDecoration = new DividerDecoration(
                getResources().getDrawable(R.drawable.reminder_list_divider),
                ActivityUtils.dpToPx(12.0F));
        recyclerReminders.addItemDecoration(dividerDecoration);
        reminderAdapter = new ReminderAdapter();
        reminderAdapter.bindToRecyclerView(recyclerReminders);
        // Fills the preview with sample reminders so the theme colours can be seen on list rows.
        reminderAdapter.setNewData(reminderAdapter.buildSampleList());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
    }

    /**
     * The right action commits the selection. An unlocked theme is applied at once. A locked theme
     * opens the share dialog if it is animated, or else the upgrade dialog if it is premium. A
     * locked theme that is neither does nothing, and so does a null selection.
     */
    @Override
    protected void onRightClick(View view) {
        ThemeItem currentItem = themeAdapter.getSelectedItem();
        if (currentItem != null) {
            if (!currentItem.isLocked()) {
                switchTheme(currentItem.getThemeId());
            } else {
                if (currentItem.isAnimated()) {
                    ThemeUnlockShareDialogFragment shareDialogFragment = new ThemeUnlockShareDialogFragment();
                    shareDialogFragment.setThemeId(currentItem.getThemeId());
                    // On a successful share the unlock is saved and the list reloaded; on failure
                    // nothing changes. The user must press the right action again to apply the
                    // newly unlocked theme.
                    shareDialogFragment.setListener(new OnSwitchChangeListener() {
                        @Override
                        public void onSwitchChanged(boolean on, int themeId) {
                            if (themeAdapter != null) {
                                if (on) {
                                    new AppSettings(getActivity()).unlockTheme(themeId);
                                    themeAdapter.setNewData(ThemeItem.getAllThemes());
                                }
                            }
                        }
                    });
                    shareDialogFragment.show(getActivity().getSupportFragmentManager(),
                            "share_dialog");
                } else if (currentItem.isPremium()) {
                    ThemeUnlockUpgradeDialogFragment upgradeDialogFragment = new ThemeUnlockUpgradeDialogFragment();
                    upgradeDialogFragment.show(getActivity().getSupportFragmentManager(),
                            "upgrade_dialog");
                }
            }
        }
    }

    /**
     * Shows a toast naming the theme through its description resource, saves the id, posts it as
     * an IntState event, then finishes the host activity.
     */
    private void switchTheme(int themeId) {
        ToastUtils.showToastText(getActivity(),
                getString(R.string.theme_change_tip, getString(ThemeAttrs.getThemeDescRes(themeId))));
        new AppSettings(getActivity()).setAppTheme(themeId);
        EventBusUtils.post(new IntState(themeId));
        getActivity().finish();
    }

    /**
     * Previews a tapped theme without saving it, and tapping the already selected theme does
     * nothing. Otherwise the activity theme is switched, the status bar is set from the theme's
     * grey flag, and applyTheme restyles the views with the preview tag. AppSettings is untouched,
     * so leaving without the right action keeps the saved theme.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ThemeItem themeItem = (ThemeItem) adapter.getItem(position);
        if (themeItem != null) {
            if (themeAdapter.getSelectedPosition() != themeItem.getThemeId()) {
                // changed, preview first without saving
                themeAdapter.setSelectedPosition(themeItem.getThemeId());
                getActivity().setTheme(ThemeAttrs.getThemeStyle(themeItem.getThemeId()));
                ThemeAttrs themeAttrs = ThemeAttrs.from(getActivity(), themeItem.getThemeId());
                ActivityUtils.setLightStatusBar(getActivity(), themeAttrs.isGreyTheme());
                applyTheme(themeAttrs, "preview");
            }
        }
    }

    /**
     * Extends the base restyling to this screen's views. The header image is set, or cleared when
     * the theme has no default image. The preview list's adapter, its card background with corner
     * radius 4.0F, and its divider drawable are then restyled. The method always returns true.
     */
    @Override
    public boolean applyTheme(ThemeAttrs themeAttrs, String translationTag) {
        super.applyTheme(themeAttrs, translationTag);
        if (themeAttrs.hasDefaultImage()) {
            themeImage.setImageResource(themeAttrs.getDefaultImage());
        } else {
            themeImage.setImageDrawable(null);
        }
        if (reminderAdapter != null) {
            reminderAdapter.applyTheme(themeAttrs, translationTag);
            recyclerReminders.setBackground(ContextExtensionsKt.roundRectDrawable(themeAttrs.getReminderListCardColor(),
                    4.0F));
            // Relies on the divider being decoration 0, as added in onActivityCreated; adding
            // another decoration first would make this cast fail.
            DividerDecoration itemDecoration = (DividerDecoration) recyclerReminders.getItemDecorationAt(0);
            itemDecoration.setDivider(getResources().getDrawable(themeAttrs.getReminderListCardLineRes()));
        }
        return true;
    }

    /**
     * Delivered on the main thread. After a successful payment the list is rebuilt from
     * ThemeItem.getAllThemes(); a failed payment leaves it as is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeEvent(PayResultEvent event) {
        if (event.isSuccess()) {
            if (themeAdapter != null) {
                themeAdapter.setNewData(ThemeItem.getAllThemes());
            }
        }
    }
}
