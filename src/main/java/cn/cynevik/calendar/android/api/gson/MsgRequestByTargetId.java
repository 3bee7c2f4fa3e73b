/*
 * Names a target by a String id and an int target_type for one int user; all three are set in the
 * constructor and stay mutable afterwards.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestByTargetId {
    private int user_id;
    private String target_id;
    /**
     * target_type tells what kind of thing target_id refers to. The valid codes are not listed in
     * this file, so any int is accepted.
     */
    private int target_type;

    public MsgRequestByTargetId(int user_id, String target_id, int target_type) {
        this.user_id = user_id;
        this.target_id = target_id;
        this.target_type = target_type;
    }

    public String getTarget_id() {
        return target_id;
    }

    public int getTarget_type() {
        return target_type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public void setTarget_type(int target_type) {
        this.target_type = target_type;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
