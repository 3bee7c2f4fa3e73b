/*
 * Request body for a report about one channel. The constructor fixes the reporting user and the
 * channel. The rest of the report is filled in afterwards through setters.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestReport {

    private String content;
    /**
     * happened_on is a long with no unit fixed here, and it reads as 0 until setHappened_on runs.
     */
    private long happened_on;
    private String mobile;
    private String screenshot;
    /**
     * type is a free String here, unlike the int type codes in other requests of this package.
     */
    private String type;
    private String user_id;
    private String channel_id;
    private int channel_type;

    /**
     * Only user_id, channel_id and channel_type are set here, and they have no setters, so they
     * cannot change afterwards. content, mobile, screenshot and type stay null until their setters
     * run. A report sent without those calls carries the null and 0 defaults.
     */
    public MsgRequestReport(String user_id, String channel_id, int channel_type) {
        this.user_id = user_id;
        this.channel_id = channel_id;
        this.channel_type = channel_type;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public String getContent() {
        return content;
    }

    public long getHappened_on() {
        return happened_on;
    }

    public String getMobile() {
        return mobile;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHappened_on(long happened_on) {
        this.happened_on = happened_on;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public void setType(String type) {
        this.type = type;
    }
}
