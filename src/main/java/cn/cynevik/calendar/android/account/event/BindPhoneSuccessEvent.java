package cn.cynevik.calendar.android.account.event;

/** Posted when a phone number was bound to the signed-in account. */
public class BindPhoneSuccessEvent {
    private final String phone;

    public BindPhoneSuccessEvent(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
