/*
 * A response type that adds no fields to the base ApiResponse.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

public class AlipayAuthInfo extends ApiResponse {

}
