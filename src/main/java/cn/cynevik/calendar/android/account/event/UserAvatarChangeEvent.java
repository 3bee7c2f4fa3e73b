package cn.cynevik.calendar.android.account.event;

/**
 * The signed-in user's avatar changed; carries no data, subscribers load the avatar again.
 */
public class UserAvatarChangeEvent {
}
