/*
 * Creates a new MediaPlayer for every play, so sounds can overlap.
 */
package ru.pelraro.sound;

import android.media.MediaPlayer;

import ru.pelraro.instantmessanger.App;

/**
 * Plays the app's sounds from raw resources.
 */
public class SoundPlayer {
    public void play(SoundType type) {
        MediaPlayer player = MediaPlayer.create(App.getInstance(), type.resId);
        // create gives null when the resource cannot be opened, and the sound is then skipped.
        if (player == null)
            return;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion frees each player once its sound ends.
                mp.release();
            }
        });
        player.start();
    }
}
