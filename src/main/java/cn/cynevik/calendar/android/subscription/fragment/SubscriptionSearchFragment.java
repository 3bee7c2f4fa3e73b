/*
 * Runs a subscription search screen. The typed keyword, the current account sid and the checkbox
 * state go to SubscriptionPresenter when the keyboard's search action fires or the checkbox
 * changes. The presenter answers through the SearchView and DetailView callbacks, which fill the
 * result title and adapter rows or show a toast. Row taps open either a detail activity or an
 * event dialog, and the adapter's subscribe and unsubscribe actions go back through the presenter.
 * The presenter is created in onActivityCreated and disposed in onDestroyView.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.subscription.activity.SubscriptionItemDetailActivity;
import cn.cynevik.calendar.android.subscription.adapter.SubscriptionSearchAdapter;
import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEntry;
import cn.cynevik.calendar.android.subscription.util.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListRow;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonDialogBuilder;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class SubscriptionSearchFragment extends BaseFragment implements SubscriptionSearchAdapter.OnSubscriptionActionListener,
        BaseQuickAdapter.OnItemClickListener, SubscriptionContract.SearchView, SubscriptionContract.DetailView {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.et_input)
    EditText searchInput;
    @BindView(R.id.checkbox)
    CheckBox checkBoxOnlyEvent;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.toolbar_bg)
    View toolBarBg;
    @BindView(R.id.tv_cancel)
    TextView cancelBtn;

    private SubscriptionSearchAdapter adapter;
    private SubscriptionPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscription_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only IME_ACTION_SEARCH is consumed; returning false leaves every other editor action to
        // the EditText's default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is bound and given its listeners before the presenter exists, so results can
        // only arrive once the list can take them.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SubscriptionSearchAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        adapter.setOnSubscriptionListener(this);
        presenter = new SubscriptionPresenter(this);
    }

    @OnClick(R.id.tv_cancel)
    public void onCancelClick() {
        getActivity().finish();
    }

    @OnCheckedChanged(R.id.checkbox)
    public void onCheckedChangeOnlyEvent() {
        performSearch();
    }

    /**
     * Reads the input on every call, so the checkbox toggle and the refresh after an unsubscribe
     * both use the text typed now. An empty input sends nothing and keeps the old results. Before
     * onActivityCreated, presenter is null and nothing is sent.
     */
    private void performSearch() {
        String keyword = searchInput.getText().toString();
        if (!TextUtils.isEmpty(keyword) && presenter != null)
            presenter.searchSubscriptions(Account.getCurrentSid(), keyword, checkBoxOnlyEvent.isChecked());
    }

    @Override
    public void showSearchResult(SubscriptionListBuilder builder) {
        // Puts the builder's title into the result string and replaces every adapter row with the
        // builder's rows.
        tvResult.setText(getString(R.string.subscription_search_result, builder.getTitle()));
        adapter.setNewData(builder.getRows());
    }

    @Override
    public void showSearchError(Throwable e) {
        ToastUtils.showToastText(getActivity(), e.getMessage());
    }

    @Override
    public void onUnsubscribeResult(boolean success, String message, int itemId, int position) {
        // A successful unsubscribe refreshes the results by searching again with the current input.
        if (success) {
            performSearch();
        } else {
            ToastUtils.showToastText(getActivity(), message);
        }
    }

    @Override
    public void onUnsubscribeResult(boolean success, String message, SubscriptionNode node) {

    }

    @Override
    public void onSubscribeResult(boolean success, String message, SubscriptionNode node, cn.cynevik.calendar.android.subscription.model.SubscriptionItem item) {
        // No row position comes with this callback, so the item is flagged enabled in place and
        // the whole list is redrawn.
        if (success) {
            item.setEnabled(true);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToastText(getActivity(), message);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SubscriptionListRow row = (SubscriptionListRow) adapter.getItem(position);
        if (row == null)
            return;
        // Type 1 opens the detail activity unless the item is finished. Type 2 opens the event
        // dialog. A null row or any other type does nothing.
        if (row.getItemType() == 1) {
            if (!row.getItem().isFinished()) {
                // Fields are renamed on the way: code becomes index, category becomes title,
                // subtitle becomes prefix and alias becomes subtitle.
                SubscriptionEntry entry = new SubscriptionEntry()
                        .setIndex(row.getItem().getCode())
                        .setTitle(row.getItem().getCategory())
                        .setPrefix(row.getItem().getSubtitle())
                        .setSubtitle(row.getItem().getAlias())
                        .setSelected(true)
                        .setItem(row.getItem());
                SubscriptionItemDetailActivity.start(getActivity(), entry);
            }
        } else if (row.getItemType() == 2) {
            // Mixes the row's item and event: the alias becomes the title, the event location
            // becomes the event name, the item subtitle becomes the image URL, and the reminder
            // flag becomes the checked state.
            SubscriptionItem subscriptionItem = new SubscriptionItem()
                    .setTitle(row.getItem().getAlias())
                    .setEventName(row.getEvent().getLocation())
                    .setAllDay(row.getEvent().isAllDay())
                    .setImageUrl(row.getItem().getSubtitle())
                    .setNote(row.getEvent().getNote())
                    .setTime(row.getEvent().getTimeMillis())
                    .setEventId(row.getEvent().getId())
                    .setChecked(row.getEvent().hasReminder());
            SubsEventDetailDialogFragment.newInstance(subscriptionItem).show(getActivity().getSupportFragmentManager(), "event_detail");
        }
    }

    @Override
    public void onUnsubscribe(final cn.cynevik.calendar.android.subscription.model.SubscriptionItem item, final int position) {
        // The presenter is only called from the positive button, with the item's name and code and
        // the adapter position; that position comes back in onUnsubscribeResult. Cancel just
        // closes the dialog.
        CommonDialogBuilder.create(getActivity())
                .setMessage(R.string.subscription_cancel_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.unsubscribeItemById(item.getName(), item.getCode(), position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onSubscribe(cn.cynevik.calendar.android.subscription.model.SubscriptionItem item, int position) {
        // Subscribing asks for no confirmation. The item itself comes back in onSubscribeResult to
        // be flagged enabled.
        presenter.addSubscriptionItem(item.getName(), item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) presenter.dispose();
    }

    @Override
    public boolean applyTheme(ThemeAttrs attrs, String name) {
        super.applyTheme(attrs, name);
        // Because of the toolBarBg check, a theme applied before the views are bound gets only the
        // base theming. The grey theme also recolours the input text, hint and background. The
        // method always returns true.
        if (toolBarBg != null) {
            toolBarBg.setBackgroundColor(attrs.getPageTopBarColor());
            cancelBtn.setTextColor(attrs.getPageTopBarTextColor());
            if (attrs.isGreyTheme()) {
                searchInput.setTextColor(attrs.getPageTopBarTextColor());
                searchInput.setHintTextColor(0x7F333333);
                searchInput.setBackgroundResource(R.drawable.shape_search_input_bg_black);
            }
        }
        return true;
    }
}
