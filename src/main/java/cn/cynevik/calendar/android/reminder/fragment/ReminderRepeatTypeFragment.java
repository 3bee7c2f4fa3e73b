/*
 * Lets the user pick one repeat type and returns it at once. newInstance stores the current type
 * and a tag in the arguments. onCreate reads them back, falling back to the first entry of
 * RepeatType.getAll(). The list marks the current type by value. A tap posts RepeatTypeEvent with
 * the chosen type and the tag, then finishes the host activity.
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
import cn.cynevik.calendar.android.reminder.adapter.RepeatTypeAdapter;
import cn.cynevik.calendar.android.reminder.event.RepeatTypeEvent;
import cn.cynevik.calendar.android.reminder.type.RepeatType;

public class ReminderRepeatTypeFragment extends BaseFragment implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private RepeatTypeAdapter adapter;

    private RepeatType model;

    private String tag;

    /**
     * The tag is passed back unchanged in RepeatTypeEvent so the caller can match the result.
     */
    public static ReminderRepeatTypeFragment newInstance(RepeatType model, String tag) {
        Bundle args = new Bundle();
        args.putParcelable("model", model);
        args.putString("tag", tag);

        ReminderRepeatTypeFragment fragment = new ReminderRepeatTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reminder_repeat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            model = getArguments().getParcelable("model");
            tag = getArguments().getString("tag");
        }
        if (model == null) {
            // With no argument, the first entry of RepeatType.getAll() becomes the default
            // selection.
            model = RepeatType.getAll().get(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.set_repeat);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), true));

        adapter = new RepeatTypeAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        // The selection is matched by value, and it is set before the data so the first bind shows
        // it.
        adapter.setSelectedValue(model.getValue());
        adapter.setNewData(RepeatType.getAll());
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter baseAdapter, View view, int position) {
        RepeatType repeatType = (RepeatType) baseAdapter.getItem(position);
        if (repeatType != null) {
            model = repeatType;
            adapter.setSelectedValue(repeatType.getValue());
            // No confirm step follows: one tap posts the result and closes the activity.
            RepeatTypeEvent.post(repeatType, tag);
            getActivity().finish();
        }
    }

}
