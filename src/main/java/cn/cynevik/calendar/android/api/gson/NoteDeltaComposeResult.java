/*
 * Holds the decoded body of a note change response: ApiResult's fields plus one DataBean with the
 * note's text forms, device id, a writability flag, update time and version. Gson fills DataBean
 * from JSON keys named like its fields. The class only stores values and never validates or
 * converts them.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class NoteDeltaComposeResult extends ApiResult {


    /**
     * Null when the response has no data object, so callers check it before reading the bean.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A plain field holder with no explicit constructor, so Gson builds it through the implicit
     * no-arg one, and absent keys stay 0 or null.
     */
    public static class DataBean {

        private String content_text;
        private String device_id;
        /**
         * Kept as the raw int from the server; nothing here turns it into a boolean.
         */
        private int is_writable;
        private long note_id;
        private String preview;
        private String server;
        private String summary;
        private String title;
        private long updated_on;
        /**
         * Held as an int, so a version above Integer.MAX_VALUE in the JSON makes Gson fail the
         * whole parse.
         */
        private int version;

        public String getContent_text() {
            return content_text;
        }

        public String getDevice_id() {
            return device_id;
        }

        public int getIs_writable() {
            return is_writable;
        }

        public long getNote_id() {
            return note_id;
        }

        public String getPreview() {
            return preview;
        }

        public String getServer() {
            return server;
        }

        public String getSummary() {
            return summary;
        }

        public String getTitle() {
            return title;
        }

        public long getUpdated_on() {
            return updated_on;
        }

        public int getVersion() {
            return version;
        }

        public void setContent_text(String content_text) {
            this.content_text = content_text;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public void setIs_writable(int is_writable) {
            this.is_writable = is_writable;
        }

        public void setNote_id(long note_id) {
            this.note_id = note_id;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUpdated_on(long updated_on) {
            this.updated_on = updated_on;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
