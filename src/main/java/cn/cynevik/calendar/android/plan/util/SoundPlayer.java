/*
 * Keeps one lazily created SoundPool loaded with five short effect sounds from the app assets and
 * plays them on request, but only while soundEnabled is true. That flag starts from the
 * AppSettings sound setting read once in the constructor and can later be changed through
 * setSoundEnabled. release frees the pool and clears the shared instance, so the next getInstance
 * builds a new player.
 */
package cn.cynevik.calendar.android.plan.util;

import android.media.AudioManager;
import android.media.SoundPool;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.more.settings.AppSettings;

import java.io.IOException;

public class SoundPlayer {

    private static SoundPlayer instance;

    /**
     * A maximum of one stream means at most one effect plays at a time.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    private int doneSoundId;
    private int cancelSoundId;
    private int colorSoundId;
    private int backgroundSoundId;
    private int reminderSoundId;
    private boolean soundEnabled;

    private SoundPlayer() {
        // Loads run in order inside one try, so an IOException on one asset skips the rest and
        // leaves their ids at 0.
        try {
            doneSoundId = soundPool.load(WMApplication.getInstance().getAssets().openFd("sound/todo_done.ogg"), 1);
            cancelSoundId = soundPool.load(WMApplication.getInstance().getAssets().openFd("sound/todo_cancel.ogg"), 1);
            colorSoundId = soundPool.load(WMApplication.getInstance().getAssets().openFd("sound/color_select.ogg"), 1);
            backgroundSoundId = soundPool.load(WMApplication.getInstance().getAssets().openFd("sound/background_img.ogg"), 1);
            reminderSoundId = soundPool.load(WMApplication.getInstance().getAssets().openFd("sound/reminder_sound.ogg"), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppSettings preferences=new AppSettings(WMApplication.getInstance());
        soundEnabled = preferences.isSoundOpen();
    }

    public static SoundPlayer getInstance() {
        // The unsynchronized test skips the lock once the player exists; the second test inside
        // the lock stops two threads that both saw null from each building a player.
        if (instance == null) {
            //保证异步处理安全操作
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    private void play(int soundId) {
        if (soundEnabled) {
            // Full left and right volume, priority 1, no looping, normal playback rate.
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }


    public void playDone() {
        play(doneSoundId);
    }


    public void playCancel() {
        play(cancelSoundId);
    }


    public void playColorSelect() {
        play(colorSoundId);
    }

    public void playBackground() {
        play(backgroundSoundId);
    }

    public void playReminder() {
        play(reminderSoundId);
    }


    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        instance = null;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    // 空实现
    public void prepare() {
    }

}
