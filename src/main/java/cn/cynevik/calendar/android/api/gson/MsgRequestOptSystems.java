/*
 * Names one int user and a set of system messages through the single msg_ids String.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestOptSystems {
    private int user_id;
    /**
     * msg_ids holds all the ids in one String, unlike the single long msg_id in MsgRequestRecall
     * and MsgRequestSetRead.
     */
    private String msg_ids;

    public MsgRequestOptSystems(int user_id, String msg_ids) {
        this.user_id = user_id;
        this.msg_ids = msg_ids;
    }

    public String getMsg_ids() {
        return msg_ids;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setMsg_ids(String msg_ids) {
        this.msg_ids = msg_ids;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
