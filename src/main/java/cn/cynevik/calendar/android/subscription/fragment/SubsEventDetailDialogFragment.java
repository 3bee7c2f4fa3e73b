/*
 * Shows one subscription event in a dialog and lets the user switch its reminder on or off. A
 * caller either passes a ready SubscriptionItem to newInstance, or uses show, showById or
 * showByServerId, which turn a stored event and its parent item into one through toDetail; the
 * by-id paths run the database lookups off the main thread first. onCreateDialog inflates and
 * binds the views, onActivityCreated fills them from the "model" argument and asks the presenter
 * for the current event. The presenter answers through showEventDetail or showEventError, and
 * switch changes go back to it through onCheckedChanged until onDestroyView disposes it.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.Callable;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.dao.SubscriptItemEntityDao;
import cn.cynevik.calendar.android.dao.SubscriptItemEventEntityDao;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;
import cn.cynevik.calendar.android.subscription.util.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ThemeColorHelper;
import cn.cynevik.calendar.android.util.ToastUtils;

import com.kyleduo.switchbutton.SwitchButton;

public class SubsEventDetailDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener, SubscriptionContract.EventView {
    @BindView(R.id.icon)
    ImageView iconIv;
    @BindView(R.id.event)
    TextView eventTv;
    @BindView(R.id.time)
    TextView timeTv;
    @BindView(R.id.cate)
    TextView cateTv;
    @BindView(R.id.remark)
    TextView remarkTv;
    @BindView(R.id.title_bg)
    View titleBg;
    @BindView(R.id.remind_switch)
    SwitchButton remindSwitch;

    /**
     * Read from the "model" argument in onActivityCreated; stays null when there are no arguments,
     * and then the views stay empty and no reminder update is ever sent.
     */
    private SubscriptionItem eventModel;

    /**
     * Created in onActivityCreated, before the null check on the model, so onCheckedChanged and
     * onDestroyView may find it set even when no event was loaded.
     */
    private SubscriptionPresenter presenter;

    /**
     * The item travels as a Parcelable argument, so the dialog can rebuild it after the fragment
     * is recreated.
     */
    public static SubsEventDetailDialogFragment newInstance(SubscriptionItem itemModel) {
        Bundle args = new Bundle();
        args.putParcelable("model", itemModel);
        SubsEventDetailDialogFragment fragment = new SubsEventDetailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // transparent window so only the layout's own background is drawn
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The views already come from the AlertDialog built in onCreateDialog, so no separate
        // content view is made here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter reports back to this fragment through the EventView methods below.
        presenter = new SubscriptionPresenter(this);

        if (getArguments() != null) {
            eventModel = getArguments().getParcelable("model");
        }

        if (eventModel != null) {
            iconIv.setImageResource(SubscriptionUtils.getIconRes(eventModel.getTitle()));
            eventTv.setText(eventModel.getEventName());
            timeTv.setText(eventModel.getDateText());
            // The category line reads the item's image-url field; toDetail and the list screen
            // both put the category or subtitle text there.
            cateTv.setText(eventModel.getImageUrl());
            remarkTv.setText(eventModel.getNote());
            titleBg.setBackground(createBackground(SubscriptionUtils.getColor(eventModel.getTitle())));

            int themeColor = ThemeColorHelper.getThemeColor(getActivity());
            remindSwitch.setThumbColor(ThemeColorHelper.getThumbColor(themeColor));
            remindSwitch.setBackColor(ThemeColorHelper.getBackColor(themeColor));
            // The stored state is set without firing a change event and before the listener is
            // attached, so opening the dialog never sends a reminder update.
            remindSwitch.setCheckedImmediatelyNoEvent(eventModel.isChecked());
            remindSwitch.setOnCheckedChangeListener(this);

            // Asks for the current event so showEventDetail can correct the switch if the stored
            // state differs from the item that was passed in.
            presenter.loadSubscriptionEvent(Account.getCurrentSid(), eventModel.getEventId());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_subs_event_detail_dialog, null);
        // Binding happens here rather than in onCreateView because the layout belongs to the
        // AlertDialog, and it has to be done before onActivityCreated writes into the fields.
        ButterKnife.bind(this, view);
        builder.setView(view);

        return builder.create();
    }

    /**
     * Both the round close button and the rectangular close area end in the same dismiss.
     */
    @OnClick({R.id.close, R.id.close_rect})
    public void onClose() {
        dismiss();
    }

    // only the top corners are rounded
    private Drawable createBackground(int color) {
        // 12 dp converted to pixels for the current screen density.
        float corner = ActivityUtils.dpToPx(12.0F);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        // The radii come as x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the first four values are non-zero.
        gd.setCornerRadii(new float[]{corner, corner, corner, corner, 0, 0, 0, 0});
        return gd;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A switch change is sent only once both the presenter and the event are known; otherwise
        // it changes only on screen.
        if (presenter != null && eventModel != null) {
            presenter.updateEventReminder(Account.getCurrentSid(), eventModel.getEventId(), isChecked);
        }
    }

    @Override
    public void showEventDetail(SubscriptionEvent event) {
        if (remindSwitch != null) {
            // Uses the no-event setter so that correcting the switch from loaded data does not
            // call onCheckedChanged and send the same value back.
            remindSwitch.setCheckedImmediatelyNoEvent(event.hasReminder());
        }
    }

    @Override
    public void showEventError(Throwable e) {
        ToastUtils.showToastText(getActivity(), e.getMessage());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            // Null until onActivityCreated has run, so a view destroyed before that skips the
            // dispose.
            presenter.dispose();
        }
    }

    @Override
    public void onEventUpdated(SubscriptionEvent event) {

    }

    /**
     * Shows a stored subscription event of the given subscription (the DAO entities), filled as the
     * week screen fills it: the item's icon and parent name, the event text, time and note, and the
     * event id (the id the presenter loads and updates the reminder by).
     */
    public static void show(SubscriptionEvent event, cn.cynevik.calendar.android.subscription.model.SubscriptionItem item,
                            FragmentManager fm) {
        // The item is built at once on the calling thread, so no database work is done on this
        // path.
        newInstance(toDetail(event, item)).show(fm, "event_detail");
    }

    /** Shows the stored event of the given local id at the given date (ms); nothing when not found. */
    public static Disposable showById(final long id, final long date, final FragmentManager fm) {
        return showLoaded(new Callable<SubscriptionEvent>() {
            @Override
            public SubscriptionEvent call() {
                // A lookup by primary key; a missing row gives null, and showLoaded then shows
                // nothing.
                return WMApplication.getInstance().getDaoSession().getSubscriptItemEventEntityDao().load(id);
            }
        }, date, fm);
    }

    /**
     * Shows the event of the subscription item with the given server id (ITEM_ID) that falls at the
     * given date (ms; events store seconds); nothing when not found.
     */
    public static Disposable showByServerId(final long serverId, final long date, final FragmentManager fm) {
        return showLoaded(new Callable<SubscriptionEvent>() {
            @Override
            public SubscriptionEvent call() {
                return WMApplication.getInstance().getDaoSession().getSubscriptItemEventEntityDao().queryBuilder()
                        .where(SubscriptItemEventEntityDao.Properties.Sid.eq(Account.getCurrentSid()),
                                SubscriptItemEventEntityDao.Properties.ItemId.eq(serverId),
                                SubscriptItemEventEntityDao.Properties.Time.eq(date / 1000))
                        .limit(1).unique();
            }
        }, date, fm);
    }

    private static Disposable showLoaded(final Callable<SubscriptionEvent> loader, final long date, final FragmentManager fm) {
        // A null from the callable makes the Maybe complete empty, so accept below never runs and
        // no dialog opens when the event or its parent item is missing.
        return Maybe.fromCallable(new Callable<SubscriptionItem>() {
            @Override
            public SubscriptionItem call() throws Exception {
                SubscriptionEvent event = loader.call();
                if (event == null) return null;
                cn.cynevik.calendar.android.subscription.model.SubscriptionItem item = WMApplication.getInstance()
                        .getDaoSession().getSubscriptItemEntityDao().queryBuilder()
                        .where(SubscriptItemEntityDao.Properties.Sid.eq(event.getName()),
                                SubscriptItemEntityDao.Properties.ItemId.eq(event.getType()))
                        .limit(1).unique();
                // The date passed in replaces the event's own time, so the dialog shows the
                // requested day.
                return item == null ? null : toDetail(event, item).setTime(date);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubscriptionItem>() {
                    @Override
                    public void accept(SubscriptionItem detail) {
                        // A fragment transaction after the state is saved would throw, so a result
                        // that arrives while the host is stopped is dropped.
                        if (!fm.isStateSaved()) newInstance(detail).show(fm, "event_detail");
                    }
                });
    }

    private static SubscriptionItem toDetail(SubscriptionEvent event, cn.cynevik.calendar.android.subscription.model.SubscriptionItem item) {
        // The title and category come from the parent item (alias and subtitle); text, time, note,
        // all-day flag, id and reminder state come from the event.
        return new SubscriptionItem()
                .setTitle(item.getAlias())
                .setEventName(event.getLocation())
                .setTime(event.getTimeMillis())
                .setImageUrl(item.getSubtitle())
                .setNote(event.getNote())
                .setAllDay(event.isAllDay())
                .setEventId(event.getId())
                .setChecked(event.hasReminder());
    }
}
