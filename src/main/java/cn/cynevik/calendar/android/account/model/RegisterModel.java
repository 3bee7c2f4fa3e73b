package cn.cynevik.calendar.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sign-up data handed from screen to screen under the "model" extra: the phone or email, the code
 * sent to it, and the chosen password.
 */
public class RegisterModel implements Parcelable {

    private String email;
    private String phone;
    private String code;
    private String password;

    public RegisterModel() {
    }

    protected RegisterModel(Parcel in) {
        email = in.readString();
        phone = in.readString();
        code = in.readString();
        password = in.readString();
    }

    public String getEmail() {
        return email;
    }

    public RegisterModel setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public RegisterModel setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
        return 0;
    }

    public static final Creator<RegisterModel> CREATOR = new Creator<RegisterModel>() {
        @Override
        public RegisterModel createFromParcel(Parcel in) {
            return new RegisterModel(in);
        }

        @Override
        public RegisterModel[] newArray(int size) {
            return new RegisterModel[size];
        }
    };
}
