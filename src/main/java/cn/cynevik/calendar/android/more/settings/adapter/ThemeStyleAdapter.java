/*
 * Binds theme entries to item_theme_style cells. Each cell shows a lock icon for a locked theme
 * and a mark for an animated or premium one, with animated taking precedence. A preview image is
 * loaded through Glide with a centre crop and rounded corners. The adapter also keeps a selected
 * value, which getSelectedItem matches against theme ids.
 */
package cn.cynevik.calendar.android.more.settings.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.theme.ThemeItem;
import cn.cynevik.calendar.android.others.glide.GlideApp;
import cn.cynevik.calendar.android.util.ActivityUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ThemeStyleAdapter extends BaseQuickAdapter<ThemeItem, BaseViewHolder> {

  private Context context;

  /**
   * Despite its name, this holds a theme id: getSelectedItem compares it with getThemeId, not with
   * list positions.
   */
  private int selectedPosition = 0;

  private int imageRadius;

  public ThemeStyleAdapter(Context context) {
    super(R.layout.item_theme_style);
    this.context = context;
    // The 4dp corner radius is converted to pixels once and reused for every cell.
    imageRadius = ActivityUtils.dpToPx(4.0F);
  }

  @Override protected void convert(BaseViewHolder helper, ThemeItem item) {
    ImageView imageView = (ImageView) helper.getView(R.id.image);
    // The lock icon is visible only while the item is locked and gone otherwise; the mark follows
    // the same rule.
    helper.setGone(R.id.iv_lock, item.isLocked());
    helper.setGone(R.id.iv_mark, item.isAnimated() || item.isPremium());
    if (item.isAnimated()) {
      helper.setImageResource(R.id.iv_mark, R.drawable.ic_theme_quest_mark);
    } else if (item.isPremium()) {
      helper.setImageResource(R.id.iv_mark, R.drawable.ic_theme_vip_mark);
    } else {
      // Clearing the image keeps a recycled cell from showing the previous item's mark.
      helper.setImageResource(R.id.iv_mark, 0);
    }
    if (item.isColorBased()) {
      GlideApp.with(context)
          .load(item.getPreviewDrawable())
          .transform(new CenterCrop(), new RoundedCorners(imageRadius))
          .into(imageView);
    } else {
      GlideApp.with(context)
          .load(Integer.valueOf(item.getColorRes()))
          .transform(new CenterCrop(), new RoundedCorners(imageRadius))
          .into(imageView);
    }
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
  }

  /**
   * Linear search. It returns null when the data is empty or when no item has the stored id, for
   * example a stored 7 with no theme 7.
   */
  public ThemeItem getSelectedItem() {
    if (mData == null || mData.isEmpty()) {
      return null;
    }
    for (ThemeItem item : mData) {
      if (item.getThemeId() == selectedPosition) {
        return item;
      }
    }
    return null;
  }
}
