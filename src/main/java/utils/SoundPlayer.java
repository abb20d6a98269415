package utils;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {

    // Plays a raw sound once; the player is released when it is done.
    public static void play(int resId, Context context) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null)
            return;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
