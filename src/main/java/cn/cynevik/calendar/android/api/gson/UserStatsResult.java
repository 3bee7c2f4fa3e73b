package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

/** The answer of the user stats request. */
public class UserStatsResult extends ApiResult {
    private UserStatsInfo data;

    public UserStatsInfo getData() {
        return data;
    }
}
