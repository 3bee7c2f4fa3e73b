/*
 * Holds the device list answer parsed from JSON. The getters for the remaining count and the
 * devices read through data, so an answer without a data block gives 0 and null instead of
 * throwing.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import java.util.List;

/**
 * The devices signed in to an account and how many more may sign in.
 */
public class LoginDeviceResult extends ApiResponse {
    private DataBean data;

    public LoginDeviceResult() {
    }

    /**
     * Builds an error result with no data, so getRemainTimes gives 0 and getDeviceList gives null.
     */
    public LoginDeviceResult(int errcode, String errmsg) {
        super(errcode, errmsg);
    }

    public DataBean getData() {
        return data;
    }

    public int getRemainTimes() {
        return data == null ? 0 : data.remain_times;
    }

    public List<DataBean.Device> getDeviceList() {
        return data == null ? null : data.device_list;
    }

    public static class DataBean {
        private int remain_times;
        private List<Device> device_list;

        public static class Device {
            private String id;
            private String device_name;
            /** Sign-in time in seconds. */
            private long st;
            private int is_current;

            public String getId() {
                return id;
            }

            public String getDeviceName() {
                return device_name;
            }

            public long getSt() {
                return st;
            }

            /**
             * Only 1 counts as current; any other value, including 0 from a missing field, gives
             * false.
             */
            public boolean isCurrentDevice() {
                return is_current == 1;
            }
        }
    }
}
