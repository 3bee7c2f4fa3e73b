/*
 * List adapter that inflates item_activity_list for each activity entry and fills only its image,
 * loading the entry's image URL through Glide with the context given at construction. No other
 * field of the entry is shown in the row.
 */
package cn.cynevik.calendar.android.more.active.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.api.gson.ActivityListResult;
import cn.cynevik.calendar.android.others.glide.GlideApp;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ActiveListAdapter extends BaseQuickAdapter<ActivityListResult.DataBean, BaseViewHolder> {

    private Context context;

    public ActiveListAdapter(Context context) {
        super(R.layout.item_activity_list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ActivityListResult.DataBean item) {
        ImageView image = helper.getView(R.id.image);
        // Glide requests are tied to the stored context.
        GlideApp.with(context).load(item.getImg_url()).into(image);
    }
}
