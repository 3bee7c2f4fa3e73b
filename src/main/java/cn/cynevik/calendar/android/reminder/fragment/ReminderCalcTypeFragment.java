/*
 * Shows a picker for a reminder's calculation type, where 0 checks rbCalcInclude and 1 checks
 * rbCalcExclude. newInstance stores the type and a tag in the arguments, onCreate reads them back,
 * and onActivityCreated checks the matching radio button. Tapping either row posts a
 * ReminderCalcEvent with the chosen type and the tag, then finishes the host activity.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.os.Bundle;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.calendar.android.reminder.event.ReminderCalcEvent;

public class ReminderCalcTypeFragment extends BaseFragment {

    @BindView(R.id.rb_calc_exclude)
    RadioButton rbCalcExclude;
    @BindView(R.id.rb_calc_include)
    RadioButton rbCalcInclude;
    private String tag;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int calcType = 0;

    public static ReminderCalcTypeFragment newInstance(int type, String tag) {
        Bundle args = new Bundle();
        args.putInt("ext", type);
        args.putString("tag", tag);
        ReminderCalcTypeFragment fragment = new ReminderCalcTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any type other than 0 or 1 would leave both radio buttons unchecked. The event is posted
     * before the host activity is finished, so the tag returns to whichever screen made the
     * request.
     */
    private void selectCalcType(int type) {
        calcType = type;
        rbCalcInclude.setChecked(type == 0);
        rbCalcExclude.setChecked(type == 1);
        ReminderCalcEvent.post(type, tag);
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.title_reminder_calc_type);
        rbCalcInclude.setChecked(calcType == 0);
        rbCalcExclude.setChecked(calcType == 1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the "ext" key is absent.
            calcType = getArguments().getInt("ext");
            tag = getArguments().getString("tag");
        }
    }

    @OnClick(R.id.calc_exclude_item)
    void onCalcExcludeItemClick() {
        selectCalcType(1);
    }

    @OnClick(R.id.calc_include_item)
    void onCalcIncludeItemClick() {
        selectCalcType(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reminder_calc_type_fragment;
    }

}
