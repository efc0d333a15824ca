/*
 * TextureView that plays one url through a MediaPlayer shared by all instances. setVideoUrl resets
 * the player and prepares it asynchronously, the prepared callback starts playback, and the
 * texture callbacks create or release the Surface. The player and the surface can appear in either
 * order, so whichever comes second attaches the surface.
 */
package com.syrovio.xeffect.effect.video.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video on a texture. The player and its state are static, so the activity can stop
 * and release them in onDestroy.
 */
public class VideoPreView extends TextureView implements TextureView.SurfaceTextureListener {

    /** 0 idle, 1 preparing, 3 playing, 4 paused. */
    public static int playerState = 0;
    /**
     * Created lazily by setVideoUrl and reused afterwards; because it is static, a second view's
     * setVideoUrl takes over the same player.
     */
    public static MediaPlayer mediaPlayer;

    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnCompletionListener completionListener;
    /** Runs on every new frame drawn on the texture. */
    public Runnable frameListener;

    /**
     * Applied only inside setVideoUrl, so it has to be set before that call.
     */
    private boolean looping;
    private Surface surface;

    public VideoPreView(Context context) {
        this(context, null);
    }

    public VideoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideoUrl(String path) throws IOException {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // reset returns the reused player to the idle state, which setDataSource requires.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(path);
        mediaPlayer.setLooping(looping);
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        // Playback starts as soon as the player is prepared, so preparedListener is told only
        // after start has been called.
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            playerState = 3;
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        mediaPlayer.prepareAsync();
        // The prepared callback later moves the state from 1 to 3.
        playerState = 1;
    }

    /**
     * Acts only in state 3, so pausing while the player is preparing or already paused does
     * nothing.
     */
    public void pause() {
        if (playerState == 3) {
            mediaPlayer.pause();
            playerState = 4;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps each texture; if the player already exists it switches output to it
        // at once.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture, since nothing renders to
        // it after this.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Called once for each new frame, so the work in frameListener adds to every frame.
        if (frameListener != null) {
            frameListener.run();
        }
    }
}
