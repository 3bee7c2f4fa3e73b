/*
 * Represents one row of a multi-type list. Header and spacer rows carry only a title and subtitle,
 * type 1 rows an item and type 2 rows an event, and the type decides what getContent returns.
 */
package cn.cynevik.calendar.android.subscription.util;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.SearchHighlighter;

import java.util.Date;

public class SubscriptionListRow implements MultiItemEntity {

    private int type;
    private CharSequence content;
    private SubscriptionItem item = null;
    private SubscriptionEvent event = null;
    private String title;
    private String subtitle;
    private boolean selected;
    private String dateText;

    public SubscriptionListRow(int type, String title, String subtitle) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Type 1 highlights the item's category with the keyword, and type 2 highlights the event
     * location and formats its date. So type 1 needs a non-null item and type 2 a non-null event;
     * other types leave content null.
     */
    public SubscriptionListRow(int type, SubscriptionItem item, SubscriptionEvent event, boolean selected, String keyword) {
        this.type = type;
        this.item = item;
        this.event = event;
        this.selected = selected;
        if (type == 1) {
            content = SearchHighlighter.highlight(item.getCategory(), keyword);
        } else if (type == 2) {
            content = SearchHighlighter.highlight(event.getLocation(), keyword);
            dateText = DateUtils.formatDateWithTime(new Date(event.getTimeMillis()));
        }
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Types other than 1 and 2 fall back to the title, so header and spacer rows still show text.
     */
    public CharSequence getContent() {
        if (type != 1 && type != 2) {
            return title;
        }
        return content;
    }

    public SubscriptionItem getItem() {
        return item;
    }

    public SubscriptionEvent getEvent() {
        return event;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDateText() {
        return dateText;
    }

    /**
     * False for rows without an item, such as headers and event rows whose item lookup found
     * nothing.
     */
    public boolean isItemEnabled() {
        return item != null && item.isEnabled();
    }
}
