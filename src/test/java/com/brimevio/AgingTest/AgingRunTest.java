/*
 * Robolectric tests that start MainActivity with the start_auto_test extra, let the main looper
 * run through a 60-second run, and check what the run plays, opens and records. Each test resets
 * Preferences and NVRAM through Host.freshProcess, switches the listed items off, then enables
 * only the items it checks. start hands both texture views a surface, as layout would on a device.
 * finish idles until the activity finishes, destroys it, and waits for the record's item 100 to
 * appear. Items are then read from the NVRAM string by id with NvramOperate.getItemData.
 */
package com.brimevio.AgingTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The aging run in MainActivity, with the items it drives. */
@RunWith(RobolectricTestRunner.class)
public class AgingRunTest {
    /**
     * The shadow player only knows media whose info is registered for this exact data source,
     * which setUp does.
     */
    private static final Uri VIDEO =
            Uri.parse("android.resource://com.brimevio.AgingTest/" + R.raw.test_video);
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during a test, in creation order, filled by the create listener in
     * setUp.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();
    private Preferences mPreferences;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        // With the eMMC test off, the run's background task logs in a tight loop.
        ShadowLog.setCaptureLogsEnabled(false);
        // Runs before the Preferences lookup, so this test gets a new instance and not one left by
        // an earlier test.
        Host.freshProcess();
        mPreferences = Preferences.getPreferences(mContext);
        mPreferences.setVideoTestValue(false);
        mPreferences.setVideoReceiverTestValue(false);
        mPreferences.setVibratorTestValue(false);
        mPreferences.setMicAndReceiverValue(false);
        mPreferences.setCameraTestValue(false);
        mPreferences.setMainCameraTestValue(false);
        mPreferences.setSubCameraTestValue(false);
        mPreferences.setEmmcTestValue(false);
        mPreferences.setIrRemoteTestValue(false);
        // The run length in seconds. Items that ran for the whole run are expected to read "60".
        mPreferences.setDurationTimeValue(60);
        // Longer than a run: Robolectric's player can stall the looper where a looping clip wraps.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContext, VIDEO),
                new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // videoPlayer and the mic test count and inspect players through this list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
    }

    /** Ends a run that a test left going, and lets its background task finish within the test. */
    @After
    public void tearDown() throws InterruptedException {
        // Tests that called finish have already destroyed the activity, so this only ends runs a
        // test left going.
        if (mController != null && !mController.get().isDestroyed()) {
            mController.pause().stop().destroy();
            // Item 100, the start time, appears once the record is written. Waiting for it keeps
            // that background write from landing in the next test's NVRAM.
            Host.waitFor(() -> !NvramOperate.getItemData("100", NvramOperate.readValue()).isEmpty());
        }
    }

    /** Starts the run as the setup screen does and hands the video view its surface. */
    private MainActivity start() {
        mController = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("start_auto_test", true)).setup();
        MainActivity activity = mController.get();
        // The textures are delivered by hand here, calling each view's listener directly.
        deliverSurface(activity.findViewById(R.id.preview_view));
        deliverSurface(activity.findViewById(R.id.video_view));
        return activity;
    }

    private static void deliverSurface(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 240, 180);
    }

    /**
     * Lets the run reach its end, pauses and destroys it as soon as it finishes, as the system
     * does, and returns the record.
     */
    private String finish(MainActivity activity) throws InterruptedException {
        // 610 steps of 100 ms give 61 s, one second past the 60-second run, before the assertion
        // below fails.
        for (int step = 0; step < 610 && !activity.isFinishing(); step++) {
            Host.runFor(Duration.ofMillis(100));
        }
        assertTrue(activity.isFinishing());
        // Pausing and destroying, as the system would, is what leads the activity to write its
        // record.
        mController.pause().stop().destroy();
        Host.waitFor(() -> !NvramOperate.getItemData("100", NvramOperate.readValue()).isEmpty());
        return NvramOperate.readValue();
    }

    private static String item(String id, String data) {
        return NvramOperate.getItemData(id, data);
    }

    private ShadowMediaPlayer videoPlayer() {
        // Exactly one player is expected, the video's. A second player would come from another
        // item.
        assertEquals(1, mPlayers.size());
        return shadowOf(mPlayers.get(0));
    }

    @Test
    public void vibratorRunEndsByItselfWritesOneRecordAndShowsTheBanner() throws Exception {
        mPreferences.setVibratorTestValue(true);
        MainActivity activity = start();
        Host.runFor(Duration.ofSeconds(30));
        assertFalse(activity.isFinishing());

        String data = finish(activity);
        // The -1 limit keeps the trailing empty piece, so the piece count minus one is the number
        // of '!' separators. One separator means one record.
        assertEquals(1, data.split("!", -1).length - 1);
        // Item 100 holds the same start time the run saved in Preferences.
        assertEquals(mPreferences.getSartTestTimeValue(), item("100", data));
        assertEquals("60", item("103", data));
        // An item that did not run, here the video, records -1.
        assertEquals("-1", item("101", data));
        // The banner is started after the run ends. Two more seconds of looper time let that start
        // happen.
        Host.runFor(Duration.ofSeconds(2));
        Intent banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TestFinishResultDialogActivity.class.getName(), banner.getComponent().getClassName());
    }

    @Test
    public void videoOnTheSpeakerLoopsTheTestVideo() throws Exception {
        mPreferences.setVideoTestValue(true);
        MainActivity activity = start();
        Host.runFor(Duration.ofSeconds(1));

        ShadowMediaPlayer player = videoPlayer();
        assertEquals(VIDEO, player.getSourceUri());
        assertTrue(player.isReallyPlaying());
        assertTrue(mPlayers.get(0).isLooping());
        // Speaker output means the music stream with the speakerphone on.
        assertEquals(AudioManager.STREAM_MUSIC, player.getTheAudioStreamType());
        assertTrue(mContext.getSystemService(AudioManager.class).isSpeakerphoneOn());
        assertEquals("60", item("101", finish(activity)));
    }

    @Test
    public void videoOnTheReceiverPlaysOnTheEarpiece() throws Exception {
        mPreferences.setVideoReceiverTestValue(true);
        MainActivity activity = start();
        Host.runFor(Duration.ofSeconds(1));

        assertEquals(AudioManager.STREAM_VOICE_CALL, videoPlayer().getTheAudioStreamType());
        AudioManager audioManager = mContext.getSystemService(AudioManager.class);
        // Receiver output means communication mode with the speakerphone off, as setOutputReceiver
        // sets it.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertFalse(audioManager.isSpeakerphoneOn());
        String data = finish(activity);
        assertEquals("60", item("102", data));
        assertEquals("-1", item("101", data));
    }

    @Test
    public void micAndReceiverBesideTheSpeakerVideoShareTheRunTime() throws Exception {
        mPreferences.setVideoTestValue(true);
        mPreferences.setMicAndReceiverValue(true);
        MainActivity activity = start();

        String data = finish(activity);
        long mic = Long.parseLong(item("104", data));
        // Both items share the 60 s. For example, 12 s of mic and receiver leaves 48 for item 101.
        assertTrue(mic > 0 && mic < 60);
        assertEquals(60 - mic, Long.parseLong(item("101", data)));
    }

    @Test
    public void micAndReceiverPlaysEachRecordingBackThenRecordsAgain() throws Exception {
        // The file the recorder writes and each round plays back. Registering it as 1 s long lets
        // each playback finish in one second of looper time.
        String recording = Environment.getExternalStorageDirectory().getPath() + "/agingTest.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording),
                new ShadowMediaPlayer.MediaInfo(1_000, 0));
        mPreferences.setMicAndReceiverValue(true);
        start();

        // The recorder thread posts the first round on its own time. Each round records for 5 s
        // and plays that back for 1 s, with a new player each round.
        Host.waitFor(() -> !mPlayers.isEmpty());
        // One round of 1 s playback plus 5 s recording is 6 s, so 7 s after the first player is
        // enough for the second player to exist, but not a third.
        Host.runFor(Duration.ofSeconds(7));
        assertEquals(2, mPlayers.size());
        // The second player plays the recording file.
        assertEquals(DataSource.toDataSource(recording), shadowOf(mPlayers.get(1)).getDataSource());
    }

    @Test
    public void emmcLoopRecordsItsTotals() throws Exception {
        File sdcard = new File("/sdcard");
        // Remembered so the test removes /sdcard only if it created it.
        boolean hadSdcard = sdcard.exists();
        mPreferences.setEmmcTestValue(true);
        MainActivity activity = start();
        // The read size rises once the loop has read a file back, so the record will carry nonzero
        // sizes.
        Host.waitFor(() -> activity.mReadFileSize > 0);

        String emmc = item("122", finish(activity));
        // Both sizes must be nonzero, through [1-9]\d*, and the checksum exception count must be
        // 0.
        assertTrue(emmc, emmc.matches("mWriteFileTime_\\d+_mWriteFileSize_[1-9]\\d*"
                + "_mReadFileTime_\\d+_mReadFileSize_[1-9]\\d*_mCheckSumExceptionFile_0"));
        new File(MainActivity.mParentPath).delete();
        if (!hadSdcard) {
            sdcard.delete();
        }
    }

    @Test
    public void backAsksAndConfirmingEndsTheRun() {
        mPreferences.setVibratorTestValue(true);
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm is handled on the looper, so 100 ms of idling is needed before finishing
        // shows.
        Host.runFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingTheChronometerMovesItAndKeepsItOnScreen() {
        mPreferences.setVibratorTestValue(true);
        MainActivity activity = start();
        Host.runFor(Duration.ofMillis(100));
        View chronometer = activity.findViewById(R.id.chronometer);
        int left = chronometer.getLeft();
        int top = chronometer.getTop();

        // A down at (100,100) and a move to (110,120) shift the view by 10 and 20.
        touch(chronometer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(chronometer, MotionEvent.ACTION_MOVE, 110, 120);
        assertEquals(left + 10, chronometer.getLeft());
        assertEquals(top + 20, chronometer.getTop());
        // x = 5000 is off screen, so the right edge is clamped to the display width.
        touch(chronometer, MotionEvent.ACTION_MOVE, 5000, 120);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, chronometer.getRight());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void oneCameraPreviewsForTheWholeRun() throws Exception {
        // Camera.getNumberOfCameras and getCameraInfo in CameraTest2 read the cameras registered
        // here. With one camera, the time goes to item 107.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        mPreferences.setCameraTestValue(true);
        MainActivity activity = start();
        Host.runFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_view).getVisibility());
        // Id 0 is the only camera, whatever the chosen facing.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        assertEquals("60", item("107", finish(activity)));
    }

    @Test
    public void mainAndSubCamerasTakeTurnsWithTheVideo() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        mPreferences.setMainCameraTestValue(true);
        mPreferences.setSubCameraTestValue(true);
        mPreferences.setVideoTestValue(true);
        MainActivity activity = start();

        // Each camera has one 20 s turn, give or take the second in which the turns change.
        String data = finish(activity);
        // A delta of 1 accepts 19 to 21.
        assertEquals(20, Integer.parseInt(item("105", data)), 1);
        assertEquals(20, Integer.parseInt(item("106", data)), 1);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }
}
