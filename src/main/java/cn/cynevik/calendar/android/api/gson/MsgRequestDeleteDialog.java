/*
 * Identifies one dialog to delete by its int owner id and its long dialog id.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestDeleteDialog {
    private int owner_id;
    /**
     * dialog_id is a long, matching the dialog_id that MsgPullDialogListResult.DataBean returns.
     */
    private long dialog_id;

    public MsgRequestDeleteDialog(int owner_id, long dialog_id) {
        this.owner_id = owner_id;
        this.dialog_id = dialog_id;
    }

    public long getDialog_id() {
        return dialog_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setDialog_id(long dialog_id) {
        this.dialog_id = dialog_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }
}
