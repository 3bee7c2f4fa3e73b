/*
 * Lets the user pick a reminder type from a list and reports the pick on the event bus.
 * newInstance puts the current type and a caller tag into the arguments. onCreate reads them back
 * and uses the first type when none was given. onActivityCreated highlights that type and fills
 * the list. A tap posts RemindTypeEvent with the same tag and then finishes the host activity.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.reminder.DividerDecoration;
import cn.cynevik.calendar.android.schedule.adapter.RemindTypeAdapter;
import cn.cynevik.calendar.android.schedule.display.RemindType;
import cn.cynevik.calendar.android.schedule.event.RemindTypeEvent;

public class ScheduleRemindTypeFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private RemindType selectedType;
    private String tag;
    private RemindTypeAdapter remindTypeAdapter;

    public static ScheduleRemindTypeFragment newInstance(RemindType type, String tag) {
        Bundle args = new Bundle();
        args.putParcelable("model", type);
        args.putString("tag", tag);
        ScheduleRemindTypeFragment fragment = new ScheduleRemindTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both values stay null, and the tag is posted as null later.
        if (getArguments() != null) {
            selectedType = getArguments().getParcelable("model");
            tag = getArguments().getString("tag");
        }
        if (selectedType == null) {
            // Falls back to the first entry of RemindType.getAll when the arguments carry no type.
            selectedType = RemindType.getAll().get(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.set_remind);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), true));
        remindTypeAdapter = new RemindTypeAdapter();
        remindTypeAdapter.bindToRecyclerView(recyclerView);
        remindTypeAdapter.setOnItemClickListener(this);
        // The type's getValue is used as the row index, so the highlight only lands on the right
        // row if values match positions in getAll. The index is set before setNewData fills the
        // rows.
        remindTypeAdapter.setSelectedIndex(selectedType.getValue());
        remindTypeAdapter.setNewData(RemindType.getAll());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        RemindType remindType = (RemindType) adapter.getItem(position);
        if (remindType != null) {
            selectedType = remindType;
            // Updating the highlight is only briefly visible, because the activity finishes right
            // after.
            remindTypeAdapter.setSelectedIndex(selectedType.getValue());

            // Posted with the tag given to newInstance. The host activity is finished next, so
            // this fragment takes no further picks.
            RemindTypeEvent.post(remindType, tag);
            getActivity().finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule_remind;
    }
}
