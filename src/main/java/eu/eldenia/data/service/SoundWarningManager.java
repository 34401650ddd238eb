package eu.eldenia.data.service;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the short warning sounds (fish and depth alarms) from raw resources, one at a time.
 */
public class SoundWarningManager {

    private final Context context;
    private MediaPlayer player;

    public SoundWarningManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Plays the raw sound resource unless a warning is still sounding.
     */
    public synchronized void play(Context context, int rawRes) {
        if (player != null && player.isPlaying()) {
            return;
        }
        release();
        player = MediaPlayer.create(context != null ? context : this.context, rawRes);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(mp -> release());
        player.start();
    }

    private synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
