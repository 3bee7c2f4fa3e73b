/*
 * Shows a picker that lists every ReminderCategory, with the passed-in category marked as
 * selected. The arguments carry the current category as a Parcelable and a tag. onCreate falls
 * back to the default category, so selectedItem is never null by the time onActivityCreated marks
 * it. Tapping a row posts a ReminderCateEvent with the chosen category and the tag, then finishes
 * the host activity.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.reminder.adapter.ReminderCateListAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.cynevik.calendar.android.reminder.event.ReminderCateEvent;
import cn.cynevik.calendar.android.reminder.model.ReminderCategory;

public class ReminderCateTypeFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private ReminderCategory selectedItem;
    private ReminderCateListAdapter adapter;
    /**
     * Sent back with the event so the receiving screen can match the result to its request.
     */
    private String tag;

    public static ReminderCateTypeFragment newInstance(ReminderCategory item, String tag) {
        Bundle args = new Bundle();
        args.putParcelable("model", item);
        args.putString("tag", tag);
        ReminderCateTypeFragment fragment = new ReminderCateTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The null check covers a position that has no item.
        ReminderCategory item = (ReminderCategory) adapter.getItem(position);
        if (item != null) {
            selectedItem = item;
            // Marks the new choice before finishing, although the screen closes right after.
            this.adapter.setSelectedType(item.getType());
            ReminderCateEvent.post(item, tag);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.title_reminder_category_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReminderCateListAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        // Safe to dereference only because onCreate replaces a missing argument with the default
        // category.
        adapter.setSelectedType(selectedItem.getType());
        adapter.setNewData(ReminderCategory.getAll());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedItem = getArguments().getParcelable("model");
            tag = getArguments().getString("tag");
        }
        // Covers both a missing arguments bundle and a bundle without a "model" entry.
        if (selectedItem == null) {
            selectedItem = ReminderCategory.getDefault();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reminder_cate_type_fragment;
    }
}
