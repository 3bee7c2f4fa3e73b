/*
 * Maps a server response holding a list of groups, each carrying a list of subscription nodes, and
 * turns single nodes into SubscriptionItem entities. Gson fills every field by reflection, so each
 * field name must match its JSON key exactly. The nodes implement Parcelable so they can travel in
 * an Intent or Bundle. toEntity copies node fields into the entity under different names, and
 * getHuangLiItem builds one such entity from a fixed JSON literal without any network call.
 */
package cn.cynevik.calendar.android.api.gson;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

import com.google.gson.Gson;

import java.util.List;

public class SubscriptionMore extends ApiResponse {

    /**
     * Stays null when the JSON has no "data" key, so callers should check hasData before reading
     * it.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * True only for a non-null list with at least one element, so an empty array and a missing key
     * both give false.
     */
    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    /**
     * One group, identified by type_id and type_name, whose nodes are in type_node. It has only
     * getters and setters and is not Parcelable, unlike its nodes.
     */
    public static class DataBean {

        private int type_id;
        private String type_name;
        private List<TypeNodeBean> type_node;

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public List<TypeNodeBean> getType_node() {
            return type_node;
        }

        public void setType_node(List<TypeNodeBean> type_node) {
            this.type_node = type_node;
        }

        public static class TypeNodeBean implements Parcelable {
            /**
             * created_at : 1540535345
             * is_parent : 0
             * item_comment : null
             * item_icon : 1153
             * item_id : 1153
             * item_name : 中华黄历
             * parent_id : 300
             * parent_name : 增强日历
             * type_id : 3
             * type_name : 增强日历
             * updated_at : 1540535345
             */

            private int created_at;
            private int is_parent;
            private String item_comment;
            private String item_icon;
            private int item_id;
            private String item_name;
            private int parent_id;
            private String parent_name;
            private int type_id;
            private String type_name;
            private int updated_at;
            /**
             * Not in the sample keys above. When the JSON omits it, Gson leaves it at 0, so
             * isSelected returns false.
             */
            private int is_selected;

            public int getCreated_at() {
                return created_at;
            }

            public void setCreated_at(int created_at) {
                this.created_at = created_at;
            }

            public int getIs_parent() {
                return is_parent;
            }

            public void setIs_parent(int is_parent) {
                this.is_parent = is_parent;
            }

            public String getItem_comment() {
                return item_comment;
            }

            public void setItem_comment(String item_comment) {
                this.item_comment = item_comment;
            }

            public String getItem_icon() {
                return item_icon;
            }

            public void setItem_icon(String item_icon) {
                this.item_icon = item_icon;
            }

            public int getItem_id() {
                return item_id;
            }

            public void setItem_id(int item_id) {
                this.item_id = item_id;
            }

            public String getItem_name() {
                return item_name;
            }

            public void setItem_name(String item_name) {
                this.item_name = item_name;
            }

            public int getParent_id() {
                return parent_id;
            }

            public void setParent_id(int parent_id) {
                this.parent_id = parent_id;
            }

            public String getParent_name() {
                return parent_name;
            }

            public void setParent_name(String parent_name) {
                this.parent_name = parent_name;
            }

            public int getType_id() {
                return type_id;
            }

            public void setType_id(int type_id) {
                this.type_id = type_id;
            }

            public String getType_name() {
                return type_name;
            }

            public void setType_name(String type_name) {
                this.type_name = type_name;
            }

            public int getUpdated_at() {
                return updated_at;
            }

            public void setUpdated_at(int updated_at) {
                this.updated_at = updated_at;
            }

            /**
             * True only for the exact value 1. Both 0 and any other number, such as 2, read as not
             * selected.
             */
            public boolean isSelected() {
                return is_selected == 1;
            }

            public void setIs_selected(int is_selected) {
                this.is_selected = is_selected;
            }

            @Override
            public int describeContents() {
                // Zero because no file descriptors are written to the parcel.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order must match the reads in the Parcel constructor field for field.
                // A new field needs a write and a read at the same position, or every later value
                // is read into the wrong field.
                dest.writeInt(this.created_at);
                dest.writeInt(this.is_parent);
                dest.writeString(this.item_comment);
                dest.writeString(this.item_icon);
                dest.writeInt(this.item_id);
                dest.writeString(this.item_name);
                dest.writeInt(this.parent_id);
                dest.writeString(this.parent_name);
                dest.writeInt(this.type_id);
                dest.writeString(this.type_name);
                dest.writeInt(this.updated_at);
                dest.writeInt(this.is_selected);
            }

            public TypeNodeBean() {
            }

            /**
             * Reads the values back in the order writeToParcel wrote them. It is protected because
             * only CREATOR and subclasses build nodes from a parcel.
             */
            protected TypeNodeBean(Parcel in) {
                this.created_at = in.readInt();
                this.is_parent = in.readInt();
                this.item_comment = in.readString();
                this.item_icon = in.readString();
                this.item_id = in.readInt();
                this.item_name = in.readString();
                this.parent_id = in.readInt();
                this.parent_name = in.readString();
                this.type_id = in.readInt();
                this.type_name = in.readString();
                this.updated_at = in.readInt();
                this.is_selected = in.readInt();
            }

            /**
             * Parcelable needs this static field so a node can be rebuilt from a parcel and arrays
             * of nodes can be created.
             */
            public static final Parcelable.Creator<TypeNodeBean> CREATOR = new Parcelable.Creator<TypeNodeBean>() {
                @Override
                public TypeNodeBean createFromParcel(Parcel source) {
                    return new TypeNodeBean(source);
                }

                @Override
                public TypeNodeBean[] newArray(int size) {
                    return new TypeNodeBean[size];
                }
            };

            /**
             * Copies fields across names: count gets parent_id, subtitle gets parent_name, status
             * gets type_id, iconUrl gets type_name, category gets item_name, code gets item_id,
             * alias gets item_icon and startTime gets updated_at. The name argument becomes the
             * item name. With the sample node above this gives count 300, status 3, code 1153,
             * alias "1153" and startTime 1540535345.
             */
            public SubscriptionItem toEntity(String name) {
                SubscriptionItem item = new SubscriptionItem();
                item.setName(name);

                item.setCount(getParent_id());
                item.setSubtitle(getParent_name());

                item.setStatus(getType_id());
                item.setIconUrl(getType_name());

                item.setCategory(getItem_name());

                item.setCode(getItem_id());
                item.setAlias(getItem_icon());

                item.setStartTime(getUpdated_at());

                return item;
            }
        }
    }

    public String toJson() {
        // A new Gson instance is made per call. Gson also serializes instance fields inherited
        // from ApiResponse.
        return new Gson().toJson(this);
    }

    public static SubscriptionMore fromJson(String json) {
        // Throws a JsonSyntaxException on malformed input.
        return new Gson().fromJson(json, SubscriptionMore.class);
    }

    public static SubscriptionItem getHuangLiItem(String name) {
        // Keys that have no matching field, namely is_recommend, item_sort and type_sort, are
        // skipped by Gson, and the missing is_selected stays 0.
        String json = "{\"created_at\":1540535345,\"is_parent\":0,\"is_recommend\":null," +
                "\"item_comment\":null,\"item_icon\":\"1153\",\"item_id\":1153,\"item_name\":\"中华黄历\"," +
                "\"item_sort\":null,\"parent_id\":300,\"parent_name\":\"增强日历\",\"type_id\":3," +
                "\"type_name\":\"增强日历\",\"type_sort\":null,\"updated_at\":1540535345}";
        // Goes straight to the node type, skipping the response and group wrappers, and turns the
        // node into an entity under the given name.
        return new Gson().fromJson(json, DataBean.TypeNodeBean.class).toEntity(name);
    }
}
