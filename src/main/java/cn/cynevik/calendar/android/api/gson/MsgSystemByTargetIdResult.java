/*
 * Reply for a lookup by target id. It holds the ApiResult part plus a single
 * MsgSystemListResult.DataBean, reusing the list reply's row type, and data is null until set.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class MsgSystemByTargetIdResult extends ApiResult {

    private MsgSystemListResult.DataBean data;

    public MsgSystemListResult.DataBean getData() {
        return data;
    }

    public void setData(MsgSystemListResult.DataBean data) {
        this.data = data;
    }

}
