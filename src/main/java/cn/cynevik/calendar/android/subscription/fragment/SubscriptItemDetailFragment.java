/*
 * Shows one subscription entry, with its icon, name and event timeline, and a button to subscribe
 * to it or cancel the subscription. The entry comes from the "model" argument in onCreate;
 * onActivityCreated fills the header, picks which timeline to load and sets up the list, and
 * showEvents fills it. A tap on the button either asks for confirmation and unsubscribes, or
 * checks canSubscribe and subscribes. The result callbacks flip the entry's selected flag and
 * redraw the button.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.subscription.adapter.SubscriptionEventAdapter;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEntry;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class SubscriptItemDetailFragment extends BaseFragment implements SubscriptionContract.RecommendView, SubscriptionContract.SearchView {
    @BindView(R.id.text)
    TextView descTv;
    @BindView(R.id.icon)
    ImageView iconIv;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btn_subs)
    TextView subBtn;

    /**
     * Read in onCreate; the later methods use it without a null check, so the fragment needs the
     * argument set through newInstance.
     */
    private SubscriptionEntry model;

    private SubscriptionPresenter presenter;

    private SubscriptionEventAdapter adapter;

    public static SubscriptItemDetailFragment newInstance(SubscriptionEntry entry) {
        Bundle args = new Bundle();
        args.putParcelable("model", entry);
        SubscriptItemDetailFragment fragment = new SubscriptItemDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscription_item_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            model = getArguments().getParcelable("model");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        iconIv.setImageResource(SubscriptionUtils.getIconRes(model.getSubtitle()));
        descTv.setText(model.getDisplayName());
        // The button is drawn from the current selected flag before any request is made.
        updateSubscribeButton();

        presenter = new SubscriptionPresenter(this);
        // A selected entry that is not expanded loads through loadTimelineEvents with the
        // account's sid and the entry index; every other case loads through loadTimeline with the
        // index alone.
        if (model.isSelected() && !model.isExpanded()) {
            presenter.loadTimelineEvents(Account.getCurrentSid(), model.getIndex());
        } else {
            presenter.loadTimeline(model.getIndex());
        }

        PinnedHeaderItemDecoration headerDecoration = new PinnedHeaderItemDecoration.Builder(0).enableDivider(false).disableHeaderClick(true).create();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubscriptionEventAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The list has no click listener, so rows here open nothing.
        recyclerView.addItemDecoration(headerDecoration);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public void showEvents(boolean success, String message, List<SubscriptionEventItem> events) {
        if (success) {
            if (events != null) {
                // A null list leaves the current rows; a failed load only shows the message as a
                // toast.
                adapter.setNewData(new ArrayList<SubscriptionListItem>(events));
            }
        } else {
            ToastUtils.showToastText(getActivity(), message);
        }
    }

    @OnClick(R.id.btn_subs)
    public void onSubsClick() {
        // The selected flag decides the action, so the button always does what its label says.
        if (model.isSelected()) {
            CommonDialogBuilder.with(getActivity())
                    .setMessage(R.string.subscription_cancel_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only after the user confirms; the button changes later, in the
                            // unsubscribe result callback.
                            presenter.unsubscribeItemById(Account.getCurrentSid(), model.getIndex(), 0);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            // When canSubscribe refuses, nothing is sent and the button stays as it is.
            if (presenter.canSubscribe(getActivity(), Account.getCurrentSid())) {
                presenter.addSubscriptionItem(Account.getCurrentSid(), model.getItem());
            }
        }
    }

    private void updateSubscribeButton() {
        // Text, text color and background are all picked from the same flag, so the three always
        // change together.
        subBtn.setText((model.isSelected() ? R.string.subscription_cancel : R.string.subscription));
        subBtn.setTextColor(model.isSelected() ? 0xff1e82d2 : 0xffffffff);
        subBtn.setBackgroundResource(model.isSelected()
                ? R.drawable.selector_subs_btn_rectangle_cancel
                : R.drawable.selector_subs_btn_rectangle);
    }

    /**
     * This unsubscribe result leaves the model and button unchanged; only the index/position form
     * below updates them.
     */
    @Override
    public void onUnsubscribeResult(boolean success, String message, SubscriptionNode node) {

    }

    @Override
    public void onSubscribeResult(boolean success, String message, SubscriptionNode node, SubscriptionItem item) {
        // A failed subscribe leaves the flag and button unchanged and shows no message.
        if (success) {
            model.setSelected(true);
            updateSubscribeButton();
        }
    }

    @Override
    public void onUnsubscribeResult(boolean success, String message, int index, int position) {
        if (success) {
            // Same rule as onSubscribeResult: the model and button change only when the request
            // succeeded.
            model.setSelected(false);
            updateSubscribeButton();
        }
    }
}
