/*
 * Second welcome screen: shows recommended subscriptions in a three-column staggered grid, lets
 * the user toggle them, and on OK subscribes the selected ones and closes the activity.
 * onActivityCreated builds the grid and adapter, then asks the presenter for recommendations. The
 * result arrives through showTypes, the TypeView callback, which fills the adapter. Item clicks
 * change the adapter's selection state, and onOKClick reads that state back.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.adapter.WelcomeSubsAdapter;
import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.util.ActivityUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import cn.cynevik.assistant.android.main.Logger;

import java.util.Collection;
import java.util.List;
import java.util.Random;

public class WelcomeFragment2 extends BaseFragment implements SubscriptionContract.TypeView, BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private SubscriptionPresenter presenter;
    private WelcomeSubsAdapter subscriptionAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Three vertical columns. GAP_HANDLING_NONE stops the layout manager from moving items to
        // close gaps, so the uneven offsets from RandomOffsetDecoration stay as laid out.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RandomOffsetDecoration());
        subscriptionAdapter = new WelcomeSubsAdapter();
        // The adapter must exist and be bound before loading starts, because showTypes writes into
        // subscriptionAdapter.
        subscriptionAdapter.bindToRecyclerView(recyclerView);
        subscriptionAdapter.setOnItemClickListener(this);
        presenter = new SubscriptionPresenter(this);
        presenter.loadRecommendations();
    }

    @Override
    public void showTypes(ApiResponse response, List<SubscriptionNode> list) {
        // A failed response or a null list leaves the grid empty. Selection is seeded from the
        // items before they are added, and the raw Collection cast lets the node list pass to
        // addData.
        if (response.isOk() && list != null) {
            subscriptionAdapter.setSelectedFromItems(list);
            subscriptionAdapter.addData((Collection) list);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        subscriptionAdapter.toggleSelection(view, position);
    }

    @OnClick(R.id.ok)
    public void onOKClick() {
        // The welcome flag is cleared first, whether or not anything is selected.
        new AppSettings(getActivity()).setShowWelcome(false);
        List<SubscriptionNode> items = subscriptionAdapter.getSelectedItems();
        if (!items.isEmpty()) {
            for (SubscriptionNode item : items) {
                // One subscribe call per selected item, all under the current account sid. The
                // activity finishes right after issuing them.
                presenter.subscribeItem(Account.getCurrentSid(), item);
            }
        }
        getActivity().finish();
    }

    /**
     * Gives each cell a random left inset and a top inset, which scatters the grid. The top inset
     * is fixed per column in the first row and random in later rows.
     */
    public class RandomOffsetDecoration extends RecyclerView.ItemDecoration {
        private Random random = new Random();
        private int[] firstRowOffsets = new int[]{
                ActivityUtils.dp(28.0F), ActivityUtils.dp(48.0F), ActivityUtils.dp(16.0F)
        };
        private int[] otherRowOffsets = new int[]{
                ActivityUtils.dp(16.0F), ActivityUtils.dp(24.0F), ActivityUtils.dp(32.0F)
        };
        private int[] leftOffsets = new int[]{
                ActivityUtils.dp(16.0F), ActivityUtils.dp(18.0F), ActivityUtils.dp(20.0F)
        };

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            Logger.d("w_position:" + position);
            // Positions 0 to 2 are the first row and get fixed top offsets; for example, position
            // 1 gets 48dp. Later positions draw a random top offset on every layout pass, so their
            // spacing can shift when the grid lays out again.
            if (position < 3) {
                outRect.set(leftOffset(), firstRowOffset(position), 0, 0);
            } else {
                outRect.set(leftOffset(), otherRowOffset(), 0, 0);
            }
        }

        private int firstRowOffset(int position) {
            return firstRowOffsets[position];
        }

        private int otherRowOffset() {
            // nextInt(3) yields an index from 0 to 2, so this returns 16, 24 or 32 dp. leftOffset
            // works the same way and returns 16, 18 or 20 dp.
            return otherRowOffsets[random.nextInt(otherRowOffsets.length)];
        }

        private int leftOffset() {
            return leftOffsets[random.nextInt(leftOffsets.length)];
        }
    }
}
