/*
 * Stand-in for the protyposis MediaPlayer-Extended library (replacement in stubs/): wraps the
 * platform android.media.MediaPlayer, whose PlaybackParams give the playback speed, and declares
 * the listeners that VideoView hands this wrapper to.
 */
package net.protyposis.android.mediaplayer;

import android.media.PlaybackParams;

import java.io.IOException;

public class MediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekListener {
        void onSeek(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    final android.media.MediaPlayer player = new android.media.MediaPlayer();
    boolean prepared;
    private float speed = 1.0f;

    void setDataSource(MediaSource source) throws IOException {
        player.setDataSource(source.getContext(), source.getUri());
    }

    public void start() {
        player.start();
    }

    /**
     * Applies at once when prepared, else once preparing ends.
     */
    void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (prepared) {
            // PlaybackParams need API 23, where the library sets speed on older Android too.
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    void onPrepared() {
        prepared = true;
        setPlaybackSpeed(speed);
    }
}
