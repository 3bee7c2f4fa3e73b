/*
 * Connects ThemeSettingFragment to its layout by looking up the two recycler views and the theme
 * image by id and type after the base binding runs. Unbind nulls these fields before the base
 * class clears its own, and a second unbind throws.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ThemeSettingFragment_ViewBinding extends BaseFragment_ViewBinding {
    private ThemeSettingFragment target;

    public ThemeSettingFragment_ViewBinding(ThemeSettingFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.themeImage = Utils.findRequiredViewAsType(source, R.id.theme_img, "field 'themeImage'", ImageView.class);
        target.recyclerReminders = Utils.findRequiredViewAsType(source, R.id.recycler_preview, "field 'recyclerReminders'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ThemeSettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
        target.themeImage = null;
        target.recyclerReminders = null;
        super.unbind();
    }
}
