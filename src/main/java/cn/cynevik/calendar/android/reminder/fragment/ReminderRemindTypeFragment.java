/*
 * Lets the user choose one or more remind types and returns the choice by event. newInstance
 * stores the initial selection and a tag in the arguments, and onCreate reads them back.
 * onActivityCreated shows every type, with the initial selection marked. Taps on unselected
 * entries toggle them in the adapter. The right button posts ReminderListEvent with the adapter's
 * selected types and the tag, then goes back, and the left button goes back without posting.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.reminder.DividerDecoration;
import cn.cynevik.calendar.android.reminder.adapter.RemindTypeAdapter;
import cn.cynevik.calendar.android.reminder.event.ReminderListEvent;
import cn.cynevik.calendar.android.reminder.type.RemindType;

import java.util.ArrayList;
import java.util.List;

public class ReminderRemindTypeFragment extends BaseFragment implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private RemindTypeAdapter adapter;

    private List<RemindType> models;

    private String tag;

    /**
     * Putting the values in the arguments bundle lets them survive the fragment being recreated.
     * The tag is returned unchanged with the result.
     */
    public static ReminderRemindTypeFragment newInstance(ArrayList<RemindType> models, String tag) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("model", models);
        args.putString("tag", tag);

        ReminderRemindTypeFragment fragment = new ReminderRemindTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reminder_remind;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            models = getArguments().getParcelableArrayList("model");
            tag = getArguments().getString("tag");
        }
        // With no arguments or no list, the selection defaults to a single RemindType.ofValue(0).
        if (models == null) {
            models = new ArrayList<>();
            models.add(RemindType.ofValue(0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.set_remind);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // add divider
        DividerDecoration divider = new DividerDecoration(getActivity(), true);
        recyclerView.addItemDecoration(divider);

        adapter = new RemindTypeAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        // The selection is set before the data is added, so the rows bind with their selected
        // state already known.
        adapter.setSelectedTypes(models);
        List<RemindType> allRemindTypes = RemindType.getAll();
        // An extra entry with an empty label and value 0 is added already marked; onItemClick
        // skips marked entries, so tapping it does nothing.
        allRemindTypes.add(new RemindType("", 0).markSelected());
        adapter.addData(allRemindTypes);
    }

    @Override
    protected void onLeftClick(View v) {
        onBackClick();
    }

    @Override
    protected void onRightClick(View v) {
        // The tag goes back with the result so the receiver can tell which caller opened this
        // screen.
        ReminderListEvent.post(adapter.getSelectedTypes(), tag);
        onBackClick();
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter baseAdapter, View v, int position) {
        RemindType model = (RemindType) baseAdapter.getItem(position);
        // Null items and items whose isSelected is true are ignored; only the others reach
        // toggleType.
        if (model != null && !model.isSelected()) {
            adapter.toggleType(model);
        }
    }
}
