/*
 * Carries one token string through a Parcel so it can be passed between screens. writeToParcel
 * writes only that string, and the Parcel constructor reads it back.
 */
package cn.cynevik.assistant.android.more.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A pending bind whose code is being entered, named by the bind token the server issued. */
public class VerifyModel implements Parcelable {
    private final String token;

    public VerifyModel(String token) {
        this.token = token;
    }

    /**
     * Reads the single string that writeToParcel writes; a null token is written and read back as
     * null.
     */
    protected VerifyModel(Parcel in) {
        this(in.readString());
    }

    public String getToken() {
        return token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VerifyModel> CREATOR = new Creator<VerifyModel>() {
        @Override
        public VerifyModel createFromParcel(Parcel in) {
            return new VerifyModel(in);
        }

        @Override
        public VerifyModel[] newArray(int size) {
            return new VerifyModel[size];
        }
    };
}
