/*
 * Carries a phone number, its country code and a token as one Parcelable, so they can travel
 * together in an Intent or Bundle. writeToParcel and the Parcel constructor handle the three
 * strings in the same order.
 */
package cn.cynevik.assistant.android.more.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The phone number being bound: the number, its country code and the captcha token. */
public class PhoneBindModel implements Parcelable {
    private final String phone;
    private final String countryCode;
    private final String token;

    public PhoneBindModel(String phone, String countryCode, String token) {
        this.phone = phone;
        this.countryCode = countryCode;
        this.token = token;
    }

    /**
     * Reads the three strings in writeToParcel's order: phone, countryCode, token. Changing one
     * order without the other would swap the fields.
     */
    protected PhoneBindModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(countryCode);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object from a Parcel.
     */
    public static final Creator<PhoneBindModel> CREATOR = new Creator<PhoneBindModel>() {
        @Override
        public PhoneBindModel createFromParcel(Parcel in) {
            return new PhoneBindModel(in);
        }

        @Override
        public PhoneBindModel[] newArray(int size) {
            return new PhoneBindModel[size];
        }
    };
}
