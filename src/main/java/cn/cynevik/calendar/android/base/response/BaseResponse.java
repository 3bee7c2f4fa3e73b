package cn.cynevik.calendar.android.base.response;

/**
 * The plain envelope (status, errcode, errmsg) that pay and coupon answers are read into.
 */
public class BaseResponse extends ApiResponse {
}
