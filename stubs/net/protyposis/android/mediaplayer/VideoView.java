/*
 * Stand-in for the protyposis MediaPlayer-Extended library (replacement in stubs/): a SurfaceView
 * that plays a MediaSource through the platform player at a settable speed, for a
 * MediaController and the listeners that the app sets.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

/**
 * Unlike the library, which decodes with its own MediaCodec-based player, this stub plays through
 * the platform android.media.MediaPlayer held by this package's MediaPlayer. The platform player's
 * callbacks reach the listeners set here with that wrapper as their argument, and onSeekListener
 * is called from seekTo itself.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl, SurfaceHolder.Callback {
    private MediaPlayer mp;
    private SurfaceHolder holder;
    private float speed = 1.0f;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnSeekListener onSeekListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Releases any earlier player and starts preparing the source; start and seekTo calls made
     * meanwhile take effect once it is prepared.
     */
    public void setVideoSource(MediaSource source) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mp = player;
        player.setPlaybackSpeed(speed);
        android.media.MediaPlayer platform = player.player;
        platform.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer p) {
                player.onPrepared();
                if (seekWhenPrepared > 0) {
                    platform.seekTo(seekWhenPrepared);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                if (startWhenPrepared) {
                    platform.start();
                }
            }
        });
        platform.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer p) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
            }
        });
        platform.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer p, int what, int extra) {
                return onErrorListener != null && onErrorListener.onError(player, what, extra);
            }
        });
        platform.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer p, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(player, what, extra);
            }
        });
        platform.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer p) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(player);
                }
            }
        });
        platform.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer p, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(player, percent);
                }
            }
        });
        try {
            player.setDataSource(source);
            if (holder != null) {
                platform.setDisplay(holder);
            }
            platform.prepareAsync();
        } catch (Exception e) {
            if (onErrorListener != null) {
                onErrorListener.onError(player, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        if (mp != null) {
            mp.player.release();
            mp = null;
        }
    }

    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (mp != null) {
            mp.setPlaybackSpeed(speed);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnSeekListener(MediaPlayer.OnSeekListener l) {
        onSeekListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    private boolean isPrepared() {
        return mp != null && mp.prepared;
    }

    @Override
    public void start() {
        if (isPrepared()) {
            mp.player.start();
        }
        startWhenPrepared = true;
    }

    @Override
    public void pause() {
        if (isPrepared()) {
            mp.player.pause();
        }
        startWhenPrepared = false;
    }

    @Override
    public int getDuration() {
        return isPrepared() ? mp.player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isPrepared() ? mp.player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isPrepared()) {
            if (onSeekListener != null) {
                onSeekListener.onSeek(mp);
            }
            mp.player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isPrepared() && mp.player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return isPrepared() ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mp != null ? mp.player.getAudioSessionId() : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (mp != null) {
            mp.player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        if (mp != null) {
            mp.player.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
