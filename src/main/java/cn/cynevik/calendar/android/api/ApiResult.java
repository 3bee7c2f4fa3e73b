package cn.cynevik.calendar.android.api;

import cn.cynevik.calendar.android.base.response.ApiResponse;

/**
 * Common envelope of the newer API results (status, errcode, errmsg); each result class adds its
 * own data field.
 */
public class ApiResult extends ApiResponse {
}
