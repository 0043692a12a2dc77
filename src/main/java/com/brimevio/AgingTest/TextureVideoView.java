/*
 * Plays a video through a MediaPlayer onto a TextureView, looping, for the video aging tests. The
 * SurfaceTexture comes from MainActivity's SurfaceTextureListener through setSurfaceTexture. The
 * sound goes to the loudspeaker or to the earpiece (receiver), as MainActivity routes it.
 */
package com.brimevio.AgingTest;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

public class TextureVideoView extends TextureView {

    public interface VideoViewInterface {
        void postPrepared();
    }

    private static final String TAG = "TextureVideoView";

    private final AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    private SurfaceTexture mSurfaceTexture;
    /**
     * True once the player is prepared, until stopPlayback or an error.
     */
    private boolean mPrepared = false;
    private boolean mOutputSpeaker = true;
    private VideoViewInterface mVideoViewInterface;
    private ChTimer mChTimer;
    private MainActivity.StartAndStopMicAndReceiver mStartAndStopMicAndReceiver;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Keeps the texture for the player instead of handing it to TextureView, which already owns
     * it when the listener reports it.
     */
    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    /**
     * With the speaker on, the video plays on the music stream, which the loudspeaker carries.
     */
    public void setOutputSpeaker(boolean on) {
        mOutputSpeaker = on;
    }

    /**
     * The receiver (earpiece) carries the voice stream in communication mode with the
     * speakerphone off; switching it off returns both to normal.
     */
    public void setOutputReceiver(boolean on) {
        mAudioManager.setMode(on ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(!on);
    }

    public void setVideoViewInterface(VideoViewInterface videoViewInterface) {
        mVideoViewInterface = videoViewInterface;
    }

    public void setTimer(ChTimer timer) {
        mChTimer = timer;
    }

    public void setStartAndStopMicAndReceiver(MainActivity.StartAndStopMicAndReceiver samar) {
        mStartAndStopMicAndReceiver = samar;
    }

    public void setVideoURI(Uri uri) {
        if (mSurfaceTexture == null) {
            return;
        }
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    mp.start();
                    if (mVideoViewInterface != null) {
                        mVideoViewInterface.postPrepared();
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "error " + what + "," + extra);
                    mPrepared = false;
                    return true;
                }
            });
            mMediaPlayer.setAudioStreamType(mOutputSpeaker ? AudioManager.STREAM_MUSIC
                    : AudioManager.STREAM_VOICE_CALL);
            mMediaPlayer.setDataSource(getContext(), uri);
            mMediaPlayer.setSurface(new Surface(mSurfaceTexture));
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "unable to open " + uri, e);
            release();
        }
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public boolean isInPlaybackState() {
        return mMediaPlayer != null && mPrepared;
    }

    /**
     * The mic and receiver test stops with the video, so its time is counted before MainActivity
     * takes the video's time as the rest.
     */
    public void stopPlayback() {
        if (mStartAndStopMicAndReceiver != null) {
            mStartAndStopMicAndReceiver.iStopMicAndReceiver();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }
}
