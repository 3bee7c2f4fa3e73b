/*
 * Shows the list of schedule repeat types with the current one highlighted, and reports the user's
 * choice. newInstance stores the starting type and a tag in the arguments, and onCreate reads them
 * back, falling back to the first entry of RepeatType.getAll(). Once the activity exists, the list
 * is filled and marked. A tap on a row posts a RepeatTypeEvent carrying the chosen type and the
 * same tag, then closes the host activity.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.reminder.DividerDecoration;
import cn.cynevik.calendar.android.schedule.adapter.RepeatTypeAdapter;
import cn.cynevik.calendar.android.schedule.display.RepeatType;
import cn.cynevik.calendar.android.schedule.event.RepeatTypeEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 设置日程的循环日期
 */

public class ScheduleRepeatTypeFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private RepeatTypeAdapter adapter;

    private RepeatType repeatType;
    private String tag;

    /**
     * The tag is not read by this fragment; it is passed back unchanged with the RepeatTypeEvent.
     */
    public static ScheduleRepeatTypeFragment newInstance(RepeatType model, String tag) {
        Bundle args = new Bundle();
        args.putParcelable("model", model);
        args.putString("tag", tag);
        ScheduleRepeatTypeFragment fragment = new ScheduleRepeatTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_schedule_repeat;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null; the tag then goes out as null in the event.
        if (getArguments() != null) {
            repeatType = getArguments().getParcelable("model");
            tag = getArguments().getString("tag");
        }
        // The fallback ensures onActivityCreated always has a type whose value it can select.
        if (repeatType == null) {
            repeatType = RepeatType.getAll().get(0);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.set_repeat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), true));
        adapter = new RepeatTypeAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        // The selection is keyed by getValue(), not by list position. It is set before setNewData
        // so the rows drawn for the new data already show it.
        adapter.setSelectedIndex(repeatType.getValue());
        adapter.setNewData(RepeatType.getAll());
    }

    /**
     * The adapter parameter shadows the field; the field is used below to update the selection.
     */
    @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        RepeatType item = (RepeatType) adapter.getItem(position);
        if (item != null) {
            repeatType = item;
            this.adapter.setSelectedIndex(item.getValue());
            // The event is posted before finish so the choice goes out before the screen closes.
            RepeatTypeEvent.post(item, tag);
            getActivity().finish();
        }
    }

}
