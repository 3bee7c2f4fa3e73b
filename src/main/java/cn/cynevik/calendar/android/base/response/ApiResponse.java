/*
 * Holds a server reply's error code, message and status; status 1 marks success, and the message
 * getter hides the text for one code.
 */
package cn.cynevik.calendar.android.base.response;

public class ApiResponse {
    private int errcode;
    private String errmsg;
    private int status;

    public ApiResponse() {
    }

    public ApiResponse(int errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

    /**
     * Only status decides success and errcode is not read; both constructors leave status at 0, so
     * isOk is false until setStatus(1).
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

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
