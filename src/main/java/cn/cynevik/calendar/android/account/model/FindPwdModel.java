package cn.cynevik.calendar.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Find-password data handed from screen to screen under the "model" extra: the account (an email),
 * the code sent to it, and the new password.
 */
public class FindPwdModel implements Parcelable {

    private String account;
    private String code;
    private String password;

    public FindPwdModel() {
    }

    protected FindPwdModel(Parcel in) {
        account = in.readString();
        code = in.readString();
        password = in.readString();
    }

    public String getAccount() {
        return account;
    }

    public FindPwdModel setEmail(String email) {
        this.account = email;
        return this;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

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
        dest.writeString(account);
        dest.writeString(code);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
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
