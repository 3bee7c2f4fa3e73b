/*
 * The activity VIP response, carrying only the base ApiResponse fields.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

public class ActivityGetVipResult extends ApiResponse {

}
