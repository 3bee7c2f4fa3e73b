/*
 * Lets the user pick the app language from a list and store it. The list is built from a string
 * array, and the current choice is read from AppSettings into the adapter. Taps only move the
 * check mark in the adapter; the title bar's right-hand save action writes the adapter's choice
 * back to AppSettings.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.adapter.AppLanguageAdapter;
import cn.cynevik.calendar.android.reminder.RecycleViewItemDivider;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.AppSettings;

import cn.cynevik.calendar.android.more.settings.model.LanguageOption;

public class AppLanguageFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private AppLanguageAdapter adapter;

    private AppSettings settings;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_language;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.app_language_title);
        initViews();
        setRightTextRes(R.string.app_language_save);
        settings = new AppSettings(getActivity());
        recyclerView.addItemDecoration(new RecycleViewItemDivider(getActivity(), true));
        adapter = new AppLanguageAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        // Set before setNewData so the first bind already checks the stored language. A stored 0
        // is ignored by the adapter but matches its default.
        adapter.setSelectedValue(settings.getLanguage());
        adapter.setNewData(buildLanguages());
    }

    @Override
    protected void onRightClick(View view) {
        settings.setLanguage(adapter.getSelectedValue());
    }

    private List<LanguageOption> buildLanguages() {
        // The array needs at least three entries or the indexing below throws. Each option's value
        // is its index, so value 2 labels the third string.
        String[] langArray = getResources().getStringArray(R.array.app_languages);
        List<LanguageOption> list = new ArrayList<>();
        list.add(new LanguageOption(langArray[0], 0));
        list.add(new LanguageOption(langArray[1], 1));
        list.add(new LanguageOption(langArray[2], 2));
        return list;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The parameter named adapter shadows the field, hence this.adapter below. The instanceof
        // check also rejects a null item.
        Object item = adapter.getItem(position);
        if(item instanceof LanguageOption){
            this.adapter.selectItem((LanguageOption) item);
        }
    }

}
