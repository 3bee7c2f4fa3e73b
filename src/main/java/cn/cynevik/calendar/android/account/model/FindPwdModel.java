/*
 * Carries four nullable strings between screens as a Parcelable: writeToParcel writes email,
 * phone, code and password in that order, the Parcel constructor reads them back in the same
 * order, and CREATOR builds instances for the platform. The setters that return this let a screen
 * fill the email, phone and code in one chained expression.
 */
package cn.cynevik.calendar.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sign-up and find-password data handed from screen to screen under the "model" extra: the email
 * or phone, the code sent to it, and the chosen password. Find-password goes by email, which is
 * its account.
 */
public class FindPwdModel implements Parcelable {

    private String email;
    private String phone;
    private String code;
    private String password;

    public FindPwdModel() {
    }

    /**
     * The reads must follow the order of the writes in writeToParcel; swapping two reads would
     * put, say, the phone into email on the next screen.
     */
    protected FindPwdModel(Parcel in) {
        email = in.readString();
        phone = in.readString();
        code = in.readString();
        password = in.readString();
    }

    public String getEmail() {
        return email;
    }

    public FindPwdModel setEmail(String email) {
        this.email = email;
        return this;
    }

    /**
     * Returns the email, so a model filled only through setPhone has a null account.
     */
    public String getAccount() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public FindPwdModel setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Sets the same field as setCode but returns this for chaining.
     */
    public FindPwdModel setVerifyCode(String code) {
        this.code = code;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(code);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<FindPwdModel> CREATOR = new Creator<FindPwdModel>() {
        @Override
        public FindPwdModel createFromParcel(Parcel in) {
            return new FindPwdModel(in);
        }

        @Override
        public FindPwdModel[] newArray(int size) {
            return new FindPwdModel[size];
        }
    };
}
