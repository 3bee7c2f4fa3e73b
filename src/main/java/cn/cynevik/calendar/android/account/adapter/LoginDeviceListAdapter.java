/*
 * Binds each logged-in device record into a list row that shows its name or a current-device
 * label, its time and a check mark, and keeps a set of ticked device ids across rows. Taps go
 * through toggleSelection, which flips the tapped id in that set and redraws the list. Callers
 * read the result as one comma-joined id string or ask whether anything is ticked.
 */
package cn.cynevik.calendar.android.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.cynevik.calendar.android.R;

import cn.cynevik.calendar.android.api.gson.LoginDeviceResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.util.DateUtils;

import java.util.HashSet;
import java.util.Set;

public class LoginDeviceListAdapter extends BaseQuickAdapter<LoginDeviceResult.DataBean.Device, BaseViewHolder> {

    /**
     * Holds device ids rather than row positions, so a tick stays with its device wherever that
     * device appears in the list; the HashSet keeps each id once.
     */
    private Set<String> selectedIds = new HashSet<>();
    private Context context;

    public LoginDeviceListAdapter(Context context) {
        super(R.layout.view_login_device_item);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LoginDeviceResult.DataBean.Device item) {
        helper.setText(R.id.tv_device, item.isCurrentDevice() ? context.getString(R.string.login_device_current) : item.getDeviceName());
        // The value from getSt() is multiplied by 1000 to get milliseconds before formatting, e.g.
        // 1700000000 becomes 1700000000000; the long literal keeps the product from overflowing
        // int.
        helper.setText(R.id.time, DateUtils.formatSmartDate(item.getSt() * 1000L, true));
        boolean isChecked = selectedIds.contains(item.getId());
        ImageView imageView = (ImageView) helper.getView(R.id.checkbox);
        // The current device's box is only disabled and its selected state is left as it is; every
        // other row shows whether its id is in the set.
        if (item.isCurrentDevice()) {
            imageView.setEnabled(false);
        } else {
            imageView.setEnabled(true);
            imageView.setSelected(isChecked);
        }
    }

    public void toggleSelection(int position) {
        LoginDeviceResult.DataBean.Device item = getItem(position);
        if (item == null) return;
        // The current device can't be selected
        if (item.isCurrentDevice()) {
            return;
        }

        if (!selectedIds.contains(item.getId())) {
            selectedIds.add(item.getId());
        } else {
            selectedIds.remove(item.getId());
        }
        // Redraws every row because the check mark is read from the set at bind time, not stored
        // in the view.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Does not redraw anything, so callers must refresh the adapter for cleared ticks to show
        // on screen.
        selectedIds.clear();
    }

    public String getSelectedIds() {
        // Order follows the HashSet, not the list, e.g. ids a and b may come out as "a,b" or
        // "b,a".
        return TextUtils.join(",", selectedIds);
    }

    public boolean hasSelection() {
        return selectedIds.size() > 0;
    }
}
