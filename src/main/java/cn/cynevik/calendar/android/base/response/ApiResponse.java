package cn.cynevik.calendar.android.base.response;

public class ApiResponse {
    private int errcode;
    private String errmsg;
    private int status;

    public ApiResponse() {
    }

    public ApiResponse(int i, String str) {
        this.errcode = i;
        this.errmsg = str;
    }

    /**
     * Success is judged by status alone. errcode is never consulted, so a response with status 1
     * counts as ok whatever its errcode.
     */
    public boolean isOk() {
        return this.status == 1;
    }

    public int getErrcode() {
        return this.errcode;
    }

    // Error code 40001 yields an empty message
    public String getErrmsg() {
        return this.errcode == 40001 ? "" : this.errmsg;
    }

    public int getStatus() {
        return this.status;
    }

    public void setErrcode(int i) {
        this.errcode = i;
    }

    public void setErrmsg(String str) {
        this.errmsg = str;
    }

    public void setStatus(int i) {
        this.status = i;
    }
}
