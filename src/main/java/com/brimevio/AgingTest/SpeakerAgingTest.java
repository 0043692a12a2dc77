/*
 * Keeps a bundled track looping at maximum music volume to age the speaker, and shows playback
 * position on a read-only SeekBar. onStart sets up audio, creates and starts the player, and
 * begins polling every 500 ms. onStop cancels the polling and releases the player, so each return
 * to the activity restarts the track from the beginning.
 */
package com.brimevio.AgingTest;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.SeekBar;

public class SpeakerAgingTest extends Activity {
    private SeekBar mProgressBar;
    private MediaPlayer mMediaPlayer = null;
    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 500 ms even while the player is null, and scales position to 0..100,
     * e.g. 15000 of 60000 ms gives 0.25, shown as 25.
     */
    private Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            if (SpeakerAgingTest.this.mMediaPlayer != null) {
                int totalDuration = SpeakerAgingTest.this.mMediaPlayer.getDuration();
                int currentDuration = SpeakerAgingTest.this.mMediaPlayer.getCurrentPosition();
                float per = ((float) currentDuration) / totalDuration;
                if (SpeakerAgingTest.this.mProgressBar != null) {
                    SpeakerAgingTest.this.mProgressBar.setProgress((int) (per * 100.0f));
                }
            }
            SpeakerAgingTest.this.mHandler.postDelayed(this, 500L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_aging_test);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.mProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        this.mProgressBar.setProgress(0);
        this.mProgressBar.setMax(100);
        // Disabled, so it only displays progress and cannot be used to seek.
        this.mProgressBar.setEnabled(false);
    }

    // Normal ringer mode and maximum music stream volume
    private void setupAudio() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_PLAY_SOUND);
    }

    private void initMediaPlayer() {
        this.mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.track11);
        // Looping means completion never ends the test; only onStop stops playback.
        this.mMediaPlayer.setLooping(true);
        this.mMediaPlayer.start();
    }

    private void startUpdateProgress() {
        // Removing first keeps repeated onStart calls from running two polling loops.
        this.mHandler.removeCallbacks(this.mUpdateProgressTask);
        this.mHandler.postDelayed(this.mUpdateProgressTask, 500L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Drops any player left from an earlier start before creating a new one.
        if (this.mMediaPlayer != null) {
            releaseMediaPlayer();
        }
        setupAudio();
        initMediaPlayer();
        startUpdateProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops before the player is released, so the task never queries a released
        // player.
        this.mHandler.removeCallbacks(this.mUpdateProgressTask);
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.stop();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
    }
}
