/*
 * Adds no fields or methods, so a response parses into ApiResult's base fields alone.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class ScanLoginResult extends ApiResult {

}
