/*
 * Holds the decoded body of a note compose response: ApiResult's fields plus one DataBean of
 * strings named base, client and server, together with the note's text forms, a share id and an
 * update time. Gson fills the bean from keys that match its field names. The class neither
 * compares nor combines these strings.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class NoteOTComposeResult extends ApiResult {


    /**
     * Null when the response carries no data object; callers check it before reading the bean.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Has only the implicit constructor, so Gson creates it empty and sets each field found in the
     * JSON.
     */
    public static class DataBean {

        /**
         * Every field except updated_on is a String, so any key absent from the JSON reads back as
         * null.
         */
        private String base;
        private String client;
        private String content_text;
        private String markdown_text;
        private String preview;
        private String server;
        private String share_id;
        private String summary;
        private String title;
        /**
         * The only numeric field. It is held as a long and is 0 when the key is absent.
         */
        private long updated_on;

        public String getBase() {
            return base;
        }

        public String getClient() {
            return client;
        }

        public String getContent_text() {
            return content_text;
        }

        public String getMarkdown_text() {
            return markdown_text;
        }

        public String getPreview() {
            return preview;
        }

        public String getServer() {
            return server;
        }

        public String getShare_id() {
            return share_id;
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

        public void setBase(String base) {
            this.base = base;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public void setContent_text(String content_text) {
            this.content_text = content_text;
        }

        public void setMarkdown_text(String markdown_text) {
            this.markdown_text = markdown_text;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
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
    }
}
