/*
 * Holds the decoded body of a phone registration check: ApiResult's fields plus a Data object
 * whose is_registered int is exposed both raw and as a boolean.
 */
package cn.cynevik.calendar.android.api.gson;

import androidx.annotation.NonNull;

import cn.cynevik.calendar.android.api.ApiResult;

import com.google.gson.annotations.SerializedName;

public class PhoneRegisteredResult extends ApiResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @NonNull
    @Override
    public String toString() {
        // A null data still prints, as null inside the text, through string concatenation.
        return "PhoneRegistered{" +
                "date=" + data +
                '}';
    }

    public static class Data {


        @SerializedName("is_registered")
        private int isRegistered;

        public Data() {
        }

        public Data(int isRegistered) {
            this.isRegistered = isRegistered;
        }

        public int getIsRegistered() {
            return isRegistered;
        }

        /**
         * True only for exactly 1, so 0, 2 or -1 all give false; getIsRegistered returns the int
         * as sent.
         */
        public boolean isRegistered() {
            return isRegistered == 1;
        }

        public void setIsRegistered(int isRegistered) {
            this.isRegistered = isRegistered;
        }

        @NonNull
        @Override
        public String toString() {
            return "Data{" +
                    "isRegistered=" + isRegistered +
                    '}';
        }
    }
}
