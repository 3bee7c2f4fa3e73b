/*
 * Wraps one catalogue TypeNodeBean for a picker, adding a checked flag and fallback texts. toItem
 * copies node fields into a new SubscriptionItem for subscribing. Level-only nodes from the
 * single-argument constructor have no node, so getters that dereference it directly apply only to
 * nodes built with one.
 */
package cn.cynevik.calendar.android.subscription.util;

import android.text.TextUtils;

import cn.cynevik.calendar.android.api.gson.SubscriptionMore;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Tree node for the subscription picker. The level also serves as the adapter view type through
 * getItemType().
 */
public class SubscriptionNode implements MultiItemEntity {

    private String title;
    private String description;
    private String code;
    private int level;
    private boolean checked;
    private SubscriptionMore.DataBean.TypeNodeBean node;

    public SubscriptionNode(String title, String description, String code, int level, SubscriptionMore.DataBean.TypeNodeBean node) {
        this.title = title;
        this.description = description;
        this.code = code;
        this.level = level;
        this.node = node;
    }

    public SubscriptionNode(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        if (TextUtils.isEmpty(description)) {
            return "无描述";
        }
        return description;
    }

    /**
     * An empty code falls back to the node's item id as text, which is "0" when there is no node.
     */
    public String getCode() {
        return TextUtils.isEmpty(code) ? String.valueOf(getItemId()) : code;
    }

    public int getItemId() {
        return node != null ? node.getItem_id() : 0;
    }

    @Override
    public int getItemType() {
        return level;
    }

    /**
     * Parent status needs both is_parent equal to 1 and level 1.
     */
    public boolean isParentNode() {
        return node != null && node.getIs_parent() == 1 && level == 1;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public SubscriptionMore.DataBean.TypeNodeBean getNode() {
        return node;
    }

    /**
     * Type id 3 is special and every other id regular; the two checks are exact complements, and
     * both need a node.
     */
    public boolean isRegularType() {
        return node.getType_id() != 3;
    }

    public boolean isSpecialType() {
        return node.getType_id() == 3;
    }

    /**
     * Maps node fields onto item fields: parent id into count, type id into status, type name into
     * iconUrl and item icon into alias. The item's code equals the node's item id; level-only
     * nodes yield null.
     */
    public SubscriptionItem toItem(String cityName) {
        if (node == null) {
            return null;
        }
        SubscriptionItem item = new SubscriptionItem();
        item.setName(cityName);
        item.setCount(node.getParent_id());
        item.setSubtitle(node.getParent_name());
        item.setStatus(node.getType_id());
        item.setIconUrl(node.getType_name());
        item.setCategory(node.getItem_name());
        item.setCode(node.getItem_id());
        item.setAlias(node.getItem_icon());
        item.setStartTime(node.getUpdated_at());
        return item;
    }

    public boolean isNodeSelected() {
        return node.isSelected();
    }

    // ---- the name SubscriptionMoreAdapter reads ----

    /** The node's icon (SubscriptionUtils.getIconRes of its code) as a resource url ImageLoader loads. */
    public String getIcon() {
        return "android.resource://" + cn.cynevik.calendar.android.R.class.getPackage().getName() + "/" + SubscriptionUtils.getIconRes(getCode());
    }
}
