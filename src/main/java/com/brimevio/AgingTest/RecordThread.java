/*
 * Runs a microphone and playback aging loop in one of two modes, chosen by a system property. In
 * alternate mode, run() only posts MSG_START_RECORD. The handler then cycles through recordData
 * and playData: it records to a file for five seconds, plays the file back, and on completion
 * records again, for as long as mLooping stays true. Otherwise run() blocks in a loop that copies
 * AudioRecord buffers straight into an AudioTrack. stopRecord is the only way to end either mode;
 * in alternate mode it also cancels pending messages, releases the player and recorder, and
 * deletes the file.
 */
package com.brimevio.AgingTest;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioSystem;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;

public class RecordThread extends Thread {
    protected static final int MEDIA_RECORDER_INFO_RECORDING_SIZE = 895;
    private static final String RECORDER_INFO_SUFFIX = "media-recorder-info=";
    static final int frequency = 44100;
    static final int channelConfiguration = 2;
    static final int audioEncoding = 2;
    /**
     * Cleared only by stopRecord; it is checked by the pass-through loop, before playback is
     * scheduled, and on playback completion, so clearing it ends both modes.
     */
    private volatile boolean mLooping = true;
    private final int MSG_START_RECORD = 10;
    private final int MSG_START_PLAY = 11;
    /**
     * Defaults to true, so the record-then-play cycle is used unless the property says otherwise.
     */
    private boolean mRecordPlayAlternate = SystemProperties.getBoolean("ro.record_play_alternate", true);
    private boolean mDualmicSupport = SystemProperties.getBoolean("ro.dual.mic.support", false);
    /**
     * Flips on every recording round when dual mic is supported, so the rounds alternate between
     * mic choices 1 and 2.
     */
    private boolean mMicSetFlag = false;
    private File mAgingFile = null;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    // MSG_START_RECORD starts recording, MSG_START_PLAY starts playback of the recording
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_RECORD) {
                RecordThread.this.recordData();
            } else if (msg.what == MSG_START_PLAY) {
                RecordThread.this.playData();
            }
        }
    };

    @Override
    public void run() {
        if (this.mRecordPlayAlternate) {
            this.mHandler.sendEmptyMessage(MSG_START_RECORD);
            return;
        }
        // Each buffer is twice the platform minimum for 44100 Hz mono 16-bit PCM.
        int recordBufferSize =
                AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding) * 2;
        int playBufferSize =
                AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding) * 2;
        Log.i("dev_alpha", "RecordThread run 000");
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                channelConfiguration, audioEncoding, recordBufferSize);
        Log.i("dev_alpha", "RecordThread run 111");
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, frequency,
                channelConfiguration, audioEncoding, playBufferSize, AudioTrack.MODE_STREAM);
        Log.i("dev_alpha", "RecordThread run 222");
        byte[] buffer = new byte[recordBufferSize];
        audioRecord.startRecording();
        Log.i("dev_alpha", "RecordThread run 333");
        audioTrack.play();
        Log.i("dev_alpha", "RecordThread run 444");
        // Loop the microphone input straight back to the output
        while (this.mLooping) {
            int bufferReadResult = audioRecord.read(buffer, 0, recordBufferSize);
            // Writes exactly the number of bytes the last read returned, so the speaker echoes the
            // mic with about one buffer of delay.
            audioTrack.write(buffer, 0, bufferReadResult);
        }
        Log.i("dev_alpha", "RecordThread run 555");
        // Both objects are stopped before release; this runs only after stopRecord clears mLooping
        // and the current read returns.
        audioTrack.stop();
        audioRecord.stop();
        audioTrack.release();
        audioRecord.release();
    }

    /**
     * In pass-through mode this only clears the flag, and run() releases its own audio objects;
     * the cleanup below applies only to alternate mode.
     */
    public void stopRecord() {
        this.mLooping = false;
        if (this.mRecordPlayAlternate) {
            this.mHandler.removeMessages(MSG_START_PLAY);
            this.mHandler.removeMessages(MSG_START_RECORD);
            if (this.mPlayer != null) {
                this.mPlayer.stop();
                this.mPlayer.release();
                this.mPlayer = null;
            }
            if (this.mRecorder != null) {
                this.mRecorder.release();
                this.mRecorder = null;
            }
            if (this.mAgingFile != null) {
                this.mAgingFile.delete();
            }
            if (this.mDualmicSupport) {
                AudioSystem.setParameters("SET_MIC_CHOOSE=0");
            }
        }
    }

    /**
     * playData releases and nulls the recorder, so a new MediaRecorder (mic source, THREE_GPP
     * format, AAC encoder) is built on every round; any player left from the last round is stopped
     * first.
     */
    private void recordData() {
        if (this.mPlayer != null) {
            this.mPlayer.stop();
            this.mPlayer.release();
            this.mPlayer = null;
        }
        if (this.mRecorder == null) {
            this.mRecorder = new MediaRecorder();
            this.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            this.mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // Alternate between the two microphones on each recording round
        if (this.mDualmicSupport) {
            if (!this.mMicSetFlag) {
                this.mMicSetFlag = true;
                AudioSystem.setParameters("SET_MIC_CHOOSE=1");
            } else {
                this.mMicSetFlag = false;
                AudioSystem.setParameters("SET_MIC_CHOOSE=2");
            }
        }
        try {
            File sampleDir = Environment.getExternalStorageDirectory();
            String temp = sampleDir.getPath() + "/agingTest.mp3";
            // The file is created only on the first round; later rounds record over the same path.
            if (this.mAgingFile == null) {
                this.mAgingFile = new File(temp);
                this.mAgingFile.createNewFile();
            }
            this.mRecorder.setOutputFile(temp);
            this.mRecorder.prepare();
            this.mRecorder.start();
        } catch (Exception e) {
            Log.e("dev_beta0417", "Recorder error ! e=" + e.toString());
        }
        if (this.mLooping) {
            this.mHandler.removeMessages(MSG_START_PLAY);
            // Pending playback is removed before posting, so at most one is queued; the 5000 ms
            // delay sets the length of each recording.
            this.mHandler.sendEmptyMessageDelayed(MSG_START_PLAY, 5000L);
        }
    }

    private void playData() {
        if (this.mRecorder != null) {
            // Releasing the recorder ends the current recording before the file is opened for
            // playback.
            this.mRecorder.release();
            this.mRecorder = null;
        }
        if (this.mPlayer == null) {
            this.mPlayer = new MediaPlayer();
            // The same stream the pass-through AudioTrack uses.
            this.mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            this.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion starts the next recording round unless stopRecord has cleared
                    // mLooping.
                    if (RecordThread.this.mLooping) {
                        RecordThread.this.mHandler.removeMessages(MSG_START_RECORD);
                        RecordThread.this.mHandler.sendEmptyMessage(MSG_START_RECORD);
                    }
                }
            });
        }
        try {
            this.mPlayer.setDataSource(this.mAgingFile.getPath());
            this.mPlayer.prepare();
            this.mPlayer.start();
        } catch (Exception e) {
            Log.i("dev_beta0417", "Play eror.E=" + e.toString());
        }
    }
}
