/*
 * Reply to sending a message: the inherited ApiResult part plus one MessageDataBean in data, which
 * stays null until it is set.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class MsgSendMessageResult extends ApiResult {

    private MessageDataBean data;

    public MessageDataBean getData() {
        return data;
    }

    public void setData(MessageDataBean data) {
        this.data = data;
    }

}
