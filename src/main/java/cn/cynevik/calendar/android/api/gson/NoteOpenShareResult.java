/*
 * Holds the decoded body of a response that returns one full note record: ApiResult's fields plus
 * a DataBean of thirty-three fields covering ids, timestamps, sharing data, sizes, text forms and
 * many integer flags. Gson fills the bean from JSON keys that match the field names; no field here
 * carries a SerializedName, so each Java name is its key. The class only stores and returns
 * values. No getter converts, combines or checks anything, and each setter replaces a single
 * field.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class NoteOpenShareResult extends ApiResult {


    /**
     * Null when the response has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Has no explicit constructor, so Gson uses the implicit one, and any key missing from the
     * JSON leaves its field at 0 or null.
     */
    public static class DataBean {

        /**
         * Ids and timestamps use long, but user_id and share_owner_id are int, so a value past
         * Integer.MAX_VALUE in those keys makes Gson reject the whole response.
         */
        private long note_id;
        private long notebook_id;
        private String title;
        private String content;
        /**
         * modified_on and updated_on are separate fields filled from separate keys; nothing here
         * keeps them equal.
         */
        private long modified_on;
        /**
         * The is_ fields hold the server's ints unchanged. No boolean accessor exists, so a caller
         * testing them must choose its own rule.
         */
        private int is_shared;
        private int share_owner_id;
        private int share_permission;
        private int is_markdown;
        /**
         * Held as an int flag, unlike the long timestamps around it.
         */
        private int share_updated;
        private int is_conflict;
        private long modify_id;
        private int user_id;
        private long updated_on;
        private long deleted_on;
        private String summary;
        private String preview;
        /**
         * content, content_text, markdown_text, summary and preview are independent strings;
         * setting one does not update the others.
         */
        private String content_text;
        /**
         * Kept as an opaque string; nothing here parses it.
         */
        private String property;
        private int type;
        private int is_starred;
        private int is_deleted;
        /**
         * The three size fields are independent ints, and note_size is not computed from the other
         * two. For example, sizes of 10 and 5 do not make note_size 15 unless the server sends 15.
         */
        private int note_size;
        private int note_attachment_size;
        private int note_text_size;
        private int is_default;
        private int is_topped;
        private int is_locked;
        /**
         * topped_on is a long stored apart from is_topped; this class does not keep the pair
         * consistent.
         */
        private long topped_on;
        private int is_trash;
        private String markdown_text;
        /**
         * Unlike the other ids, share_id is a String, so it is read as text and is null when
         * absent.
         */
        private String share_id;
        private long created_on;

        public String getContent() {
            return content;
        }

        public String getContent_text() {
            return content_text;
        }

        public long getCreated_on() {
            return created_on;
        }

        public long getDeleted_on() {
            return deleted_on;
        }

        public int getIs_conflict() {
            return is_conflict;
        }

        public int getIs_default() {
            return is_default;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public int getIs_locked() {
            return is_locked;
        }

        public int getIs_markdown() {
            return is_markdown;
        }

        public int getIs_shared() {
            return is_shared;
        }

        public int getIs_starred() {
            return is_starred;
        }

        public int getIs_topped() {
            return is_topped;
        }

        public int getIs_trash() {
            return is_trash;
        }

        public String getMarkdown_text() {
            return markdown_text;
        }

        public long getModified_on() {
            return modified_on;
        }

        public long getModify_id() {
            return modify_id;
        }

        public int getNote_attachment_size() {
            return note_attachment_size;
        }

        public long getNote_id() {
            return note_id;
        }

        public int getNote_size() {
            return note_size;
        }

        public int getNote_text_size() {
            return note_text_size;
        }

        public long getNotebook_id() {
            return notebook_id;
        }

        public String getPreview() {
            return preview;
        }

        public String getProperty() {
            return property;
        }

        public String getShare_id() {
            return share_id;
        }

        public int getShare_owner_id() {
            return share_owner_id;
        }

        public int getShare_permission() {
            return share_permission;
        }

        public int getShare_updated() {
            return share_updated;
        }

        public String getSummary() {
            return summary;
        }

        public String getTitle() {
            return title;
        }

        public long getTopped_on() {
            return topped_on;
        }

        public int getType() {
            return type;
        }

        public long getUpdated_on() {
            return updated_on;
        }

        public int getUser_id() {
            return user_id;
        }

        /**
         * Setters are plain assignments; none of them records that the bean changed or adjusts
         * related fields.
         */
        public void setContent(String content) {
            this.content = content;
        }

        public void setContent_text(String content_text) {
            this.content_text = content_text;
        }

        public void setCreated_on(long created_on) {
            this.created_on = created_on;
        }

        public void setDeleted_on(long deleted_on) {
            this.deleted_on = deleted_on;
        }

        public void setIs_conflict(int is_conflict) {
            this.is_conflict = is_conflict;
        }

        public void setIs_default(int is_default) {
            this.is_default = is_default;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setIs_locked(int is_locked) {
            this.is_locked = is_locked;
        }

        public void setIs_markdown(int is_markdown) {
            this.is_markdown = is_markdown;
        }

        public void setIs_shared(int is_shared) {
            this.is_shared = is_shared;
        }

        public void setIs_starred(int is_starred) {
            this.is_starred = is_starred;
        }

        public void setIs_topped(int is_topped) {
            this.is_topped = is_topped;
        }

        public void setIs_trash(int is_trash) {
            this.is_trash = is_trash;
        }

        public void setMarkdown_text(String markdown_text) {
            this.markdown_text = markdown_text;
        }

        public void setModified_on(long modified_on) {
            this.modified_on = modified_on;
        }

        public void setModify_id(long modify_id) {
            this.modify_id = modify_id;
        }

        public void setNote_attachment_size(int note_attachment_size) {
            this.note_attachment_size = note_attachment_size;
        }

        public void setNote_id(long note_id) {
            this.note_id = note_id;
        }

        public void setNote_size(int note_size) {
            this.note_size = note_size;
        }

        public void setNote_text_size(int note_text_size) {
            this.note_text_size = note_text_size;
        }

        public void setNotebook_id(long notebook_id) {
            this.notebook_id = notebook_id;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public void setShare_owner_id(int share_owner_id) {
            this.share_owner_id = share_owner_id;
        }

        public void setShare_permission(int share_permission) {
            this.share_permission = share_permission;
        }

        public void setShare_updated(int share_updated) {
            this.share_updated = share_updated;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTopped_on(long topped_on) {
            this.topped_on = topped_on;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUpdated_on(long updated_on) {
            this.updated_on = updated_on;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }
}
