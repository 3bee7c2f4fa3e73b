package cn.cynevik.assistant.android.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The share promotion's answers: joined, do-not-show-again, and whether the app was shared (a WeChat
 * share that succeeded). Obtained through ServiceLocator.
 */
public class PromotionStore {
    private final SharedPreferences prefs;

    public PromotionStore(Context context) {
        prefs = context.getSharedPreferences("share_promotion", Context.MODE_PRIVATE);
    }

    public void setJoined(boolean joined) {
        prefs.edit().putBoolean("joined", joined).apply();
    }

    public void setNoShowAgain(boolean noShowAgain) {
        prefs.edit().putBoolean("no_show_again", noShowAgain).apply();
    }

    public void markShared() {
        prefs.edit().putBoolean("shared", true).apply();
    }
}
