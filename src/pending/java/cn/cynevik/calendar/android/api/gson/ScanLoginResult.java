package cn.cynevik.calendar.android.api.gson;

import k2.ApiResult;

/**
 * Adds no fields. Only the common ApiResult fields are read from this response.
 */
public class ScanLoginResult extends ApiResult {

}
