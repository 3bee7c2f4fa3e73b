package cn.cynevik.calendar.android.account.event;

/**
 * The signed-in user's nickname changed to the name it carries.
 */
public class UserNameChangeEvent {
    private final String name;

    public UserNameChangeEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return name;
    }
}
