/*
 * Result type holding three unread-style counters and exposing their sum. The outer getTotalCount
 * reports 0 when no data is present, so callers get a number without checking for null.
 * resetValues lets one existing DataBean take on another's counts in place, so references to it
 * stay valid.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class MsgGetCountsResult extends ApiResult {
    /**
     * May be null, and getTotalCount guards against that. getData does not.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public int getTotalCount() {
        // Returns 0 instead of throwing when data is null. With msg 3, secret 1 and request 2 it
        // returns 6.
        return data != null ? data.getTotalCount() : 0;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int msg_count;
        private int secret_count;
        private int request_count;

        /**
         * Copies all three counts from the given bean into this one, keeping this instance's
         * identity. Passing null throws NullPointerException on the first field read.
         */
        public void resetValues(DataBean data) {
            this.msg_count = data.msg_count;
            this.secret_count = data.secret_count;
            this.request_count = data.request_count;
        }

        public int getMsg_count() {
            return msg_count;
        }

        public int getRequest_count() {
            return request_count;
        }

        public int getSecret_count() {
            return secret_count;
        }

        /**
         * Plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative number. For
         * example, counts of 5, 0 and 2 give 7.
         */
        public int getTotalCount() {
            return msg_count + secret_count + request_count;
        }

        public void setMsg_count(int msg_count) {
            this.msg_count = msg_count;
        }

        public void setRequest_count(int request_count) {
            this.request_count = request_count;
        }

        public void setSecret_count(int secret_count) {
            this.secret_count = secret_count;
        }
    }
}
