/*
 * Carries the fields of a note change request, which the client fills through setters before
 * sending; the class has no logic of its own.
 */
package cn.cynevik.calendar.android.api.gson;

public class NoteDeltaComposeRequest {

    private int user_id;

    private long note_id;

    private String changeset;

    private String device_id;

    private long updated_on;

    private String uuid;

    private int version;

    public String getChangeset() {
        return changeset;
    }

    /**
     * Reads the field named version. Gson serializes fields, not accessor names, so a Gson-built
     * body uses the key version, not client_version.
     */
    public int getClient_version() {
        return version;
    }

    public String getDevice_id() {
        return device_id;
    }

    public long getNote_id() {
        return note_id;
    }

    public long getUpdated_on() {
        return updated_on;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChangeset(String changeset) {
        this.changeset = changeset;
    }

    public void setClient_version(int client_version) {
        this.version = client_version;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setNote_id(long note_id) {
        this.note_id = note_id;
    }

    public void setUpdated_on(long updated_on) {
        this.updated_on = updated_on;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
