/*
 * Lists subscription nodes for the welcome screen and tracks the picked ones by item id in a set,
 * so selection survives rebinding. Taps toggle membership up to a limit of five picks. The set can
 * be seeded from the nodes' own selected flags, and getSelectedItems returns the picked nodes in
 * list order.
 */
package cn.cynevik.calendar.android.more.settings.adapter;

import android.view.View;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WelcomeSubsAdapter extends BaseQuickAdapter<SubscriptionNode, BaseViewHolder> {

  private HashSet<Integer> selectedIds = new HashSet<>();

  public WelcomeSubsAdapter() {
    super(R.layout.item_welcome_subs);
  }

  @Override protected void convert(BaseViewHolder helper, SubscriptionNode item) {
    helper.setImageResource(R.id.icon, SubscriptionUtils.getIconRes(item.getCode()));
    helper.setText(R.id.title, item.getTitle());
    // Selection is read from the id set, so a recycled view shows the state of its current item.
    helper.itemView.setSelected(selectedIds.contains(item.getItemId()));
  }

  public void toggleSelection(View view, int position) {
    final SubscriptionNode node = getItem(position);
    // A position with no item does nothing.
    if (node == null) return;

    // The tapped view is updated directly instead of being rebound.
    if (selectedIds.contains(node.getItemId())) {
      selectedIds.remove(node.getItemId());
      view.setSelected(false);
    } else {
      // Picks are capped at five: with five chosen, a sixth tap shows a toast and changes nothing,
      // while deselecting is always allowed.
      if (selectedIds.size() < 5) {
        selectedIds.add(node.getItemId());
        view.setSelected(true);
      } else {
        ToastUtils.showToastRes(WMApplication.getInstance(), R.string.welcome_subs_label2);
      }
    }
  }

  public void setSelectedFromItems(List<SubscriptionNode> items) {
    // A null or empty list leaves the current selection as it is rather than clearing it.
    if (items == null || items.isEmpty()) {
      return;
    }
    selectedIds.clear();
    for (SubscriptionNode item : items) {
      if (item.isNodeSelected()) {
        selectedIds.add(item.getItemId());
      }
    }
  }

  /**
   * Walks the data in list order, so the result follows the list's order, not the order of the
   * taps.
   */
  public List<SubscriptionNode> getSelectedItems() {
    List<SubscriptionNode> results = new ArrayList<>();
    if (mData == null || mData.isEmpty()) {
      return results;
    }
    for (SubscriptionNode item : mData) {
      if (selectedIds.contains(item.getItemId())) {
        results.add(item);
      }
    }
    return results;
  }
}
