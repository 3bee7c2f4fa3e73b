/*
 * Holds a list of per-module change records and turns it into a lookup by module_id with toMap.
 * Each record carries ids and two timestamps as longs. Nothing here compares them, so callers
 * decide what counts as changed.
 */
package cn.cynevik.calendar.android.api.gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import cn.cynevik.calendar.android.api.ApiResult;

public class SyncCheckForUpdatesResult extends ApiResult {

    public static class DataBean {
        private long check_id;
        private long created_on;
        private long modify_id;
        private int module_id;
        private long updated_on;
        private int user_id;

        public long getCheck_id() {
            return check_id;
        }

        public long getCreated_on() {
            return created_on;
        }

        public long getModify_id() {
            return modify_id;
        }

        public int getModule_id() {
            return module_id;
        }

        public long getUpdated_on() {
            return updated_on;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setCheck_id(long check_id) {
            this.check_id = check_id;
        }

        public void setCreated_on(long created_on) {
            this.created_on = created_on;
        }

        public void setModify_id(long modify_id) {
            this.modify_id = modify_id;
        }

        public void setModule_id(int module_id) {
            this.module_id = module_id;
        }

        public void setUpdated_on(long updated_on) {
            this.updated_on = updated_on;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Returns a LinkedHashMap typed as HashMap, so iteration follows list order. It returns an
     * empty map, not null, when data is null or empty. If two records share a module_id, the later
     * record's value wins but the key keeps its first position: records for modules 3, 5, 3 give
     * keys 3, 5, with the second module-3 record as the value.
     */
    public HashMap<Integer, DataBean> toMap() {
        HashMap<Integer, DataBean> map = new LinkedHashMap<>();
        if (data == null || data.isEmpty()) {
            return map;
        }
        for (DataBean d : data) {
            map.put(d.module_id, d);
        }
        return map;
    }

}
