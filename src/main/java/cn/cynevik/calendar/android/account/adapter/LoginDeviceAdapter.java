/*
 * Binds login-device rows and tracks, by device id, which devices the user has marked. The current
 * device shows a localized label and a disabled checkbox, and toggleSelection ignores it. The
 * marked ids are read back as one comma-joined string.
 */
package cn.cynevik.calendar.android.account.adapter;

import android.content.Context;
import android.text.TextUtils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.api.gson.LoginDeviceResult;
import cn.cynevik.calendar.android.util.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashSet;
import java.util.Set;

public class LoginDeviceAdapter extends BaseQuickAdapter<LoginDeviceResult.DataBean.Device, BaseViewHolder> {
    private Set<String> selectedIds = new HashSet<>();
    private Context context;

    public LoginDeviceAdapter(Context context) {
        super(R.layout.item_login_device);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, LoginDeviceResult.DataBean.Device item) {
        holder.setText(R.id.device, item.isCurrentDevice() ? context.getString(R.string.login_device_current) : item.getDeviceName());
        // The st value is multiplied by 1000 to get milliseconds, for example 60 gives 60000. The
        // long literal makes the multiplication happen in long arithmetic.
        holder.setText(R.id.time, DateUtils.formatSmartDate(item.getSt() * 1000L, true));
        boolean selected = selectedIds.contains(item.getId());
        if (item.isCurrentDevice()) holder.setImageResource(R.id.checkbox, R.drawable.ic_device_checkbox_disabled);
        else holder.setImageResource(R.id.checkbox, selected ? R.drawable.ic_device_checkbox_close : R.drawable.ic_device_checkbox_off);
    }

    public void toggleSelection(int pos) {
        LoginDeviceResult.DataBean.Device item = getItem(pos);
        if (item != null && !item.isCurrentDevice()) {
            if (selectedIds.contains(item.getId())) selectedIds.remove(item.getId());
            else selectedIds.add(item.getId());
            // A full refresh redraws each row, so the toggled checkbox image updates.
            notifyDataSetChanged();
        }
    }

    public String getSelectedIds() {
        // The ids come out in HashSet order, not in list order.
        return TextUtils.join(",", selectedIds);
    }

    public boolean hasSelection() {
        return selectedIds.size() > 0;
    }

    public void clearSelection() {
        // No refresh is requested here, so the checkboxes on screen keep their images until the
        // next notify or rebind.
        selectedIds.clear();
    }
}
