/*
 * Runs the camera part of the aging test. Starting the test shows a SurfaceView, and its
 * surfaceCreated callback opens the camera on a background thread. That thread starts the preview
 * and sends the view's new size to the handler. When both the main and sub camera tests are
 * enabled, a delayed runnable stops the camera after 7 seconds and moves to the next camera id.
 * The close thread then sends message 1 so the handler starts the test again on the new camera.
 * The open and close threads join each other, so release always comes before the next open. Time
 * spent on each camera is counted in ChTimer seconds and saved to Preferences.
 */
package com.brimevio.AgingTest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Iterator;
import java.util.List;

public class CameraTest {

    /**
     * Read once, when the class loads. Every branch that chooses single-camera or switching
     * behaviour compares against this count.
     */
    private static final int mCameraNumber = Camera.getNumberOfCameras();

    private Context mContext;
    private SurfaceView mSurfaceview;
    private SurfaceHolder mSurfaceHolder;
    private int mCameraId = 0;
    private Camera mCamera;
    private Quality mQuality;
    private float mScreenRatio;
    private int mScreenWidth;
    private int mScreenHeight;
    private Preferences mPreferences;
    private ChTimer mChTimer;

    /**
     * Set to true only when more than one camera exists and both the main and sub tests are
     * enabled. It makes each open schedule the camera switch.
     */
    private boolean mNeedSwitch = false;
    /**
     * Set once preview setup has run. It stops initCamera from opening or configuring again, and
     * it tells the close thread whether stopPreview is needed.
     */
    private boolean mIsPreview = false;

    /**
     * Delay in milliseconds between opening a camera and the automatic switch to the next one.
     */
    private final long mSwtichCameraDelay = 7000;

    public CameraTest(Context context, SurfaceView sv) {
        mContext = context;
        mSurfaceview = sv;
        mSurfaceview.setVisibility(View.GONE);

        mSurfaceHolder = mSurfaceview.getHolder();
        // On older platform versions a camera preview surface has to be declared with the
        // push-buffer type.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mQuality = new Quality();

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // Width divided by height. For example, a 720x1280 screen gives 0.5625.
        // determineClosestSupportedResolution and the surface sizing both compare against this
        // value.
        mScreenRatio = ((float)mScreenWidth) / mScreenHeight;

        mPreferences = Preferences.getPreferences(mContext);
        // With a single camera, or with neither camera preference enabled, the defaults stay in
        // place: camera id 0 and no switching.
        if (mCameraNumber > 1) {
            if (mPreferences.getMainCameraTestValue() && mPreferences.getSubCameraTestValue()) {
                mNeedSwitch = true;
                mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else if (mPreferences.getMainCameraTestValue()) {
                mNeedSwitch = false;
                mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else if (mPreferences.getSubCameraTestValue()) {
                mNeedSwitch = false;
                mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        // The context must be a MainActivity, or this cast throws ClassCastException. The shared
        // timer is what gives every duration measurement its clock.
        mChTimer = ((MainActivity)mContext).getChTimer();

    }

    /**
     * A no-argument Handler attaches to the looper of the thread that builds CameraTest. Work
     * posted here, such as layout changes and restarts, runs on that thread. Message 0 carries the
     * new surface size; message 1 restarts the test after a close.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    int width = bundle.getInt("width", -1);
                    int height = bundle.getInt("height", -1);
                    // -1 is the default for a missing key, so the resize is skipped unless both
                    // sizes are present.
                    if (width != -1 && height != -1) {
                        android.view.ViewGroup.LayoutParams params = mSurfaceview.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        mSurfaceview.setLayoutParams(params);
                    }
                    if (mCameraOpenThread != null) {
                        mCameraOpenThread.setIsMainThread(false);
                    }

                    break;
                case 1:
                    // The close thread sends message 1 after every close. The test restarts only
                    // if stop() has not cleared mIsStart, which is how a camera switch reopens the
                    // next camera.
                    if (mIsStart) {
                        beginStart();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by the switch runnable and surfaceChanged, so those two never run their bodies at the
     * same time.
     */
    private final Object mRunnableSync = new Object();

    /**
     * Runs on the handler thread when the switch delay ends. beginStop(true) records time, moves
     * the camera id and starts the close thread; the restart follows through message 1.
     */
    private Runnable mRunnableSwitchCamera = new Runnable() {
        @Override
        public void run() {
            synchronized (mRunnableSync) {
                if (mCameraNumber > 1) {
                    beginStop(true);
                }
            }
        }
    };

    /**
     * At most one of each thread is started at a time. The surface callbacks and beginStop only
     * create a new one when the field is null or the previous thread has finished.
     */
    private CameraOpenThread mCameraOpenThread = null;
    private CameraCloseThread mCameraCloseThread = null;
    private class CameraOpenThread extends Thread {
        /**
         * Set to true only as the last step of run, so callers can tell that this thread has
         * finished.
         */
        private boolean mCalcel = false;
        /**
         * Set to true once the camera is set up; the handler clears it when it applies the resize
         * message.
         */
        private boolean mIsMainThread = false;

        @Override
        public void run() {
            Log.i("muxinwu1", "CameraTest CameraOpenThread");
            // Waits for any pending release to finish first. Camera.open throws RuntimeException
            // while another client still holds the camera.
            if (mCameraCloseThread != null) {
                try {
                    mCameraCloseThread.join();
                } catch (InterruptedException e) {}
                mCameraCloseThread = null;
            }

            Log.i("muxinwu1", "CameraTest surfaceCreated");
            initCamera();
            mIsMainThread = true;

            // Preview height over width. For example, 1280x720 gives 0.5625, which matches the
            // portrait screen ratio.
            float previewRatio = ((float)mQuality.resY) / mQuality.resX;
            int surfaceWidth, surfaceHeight;
            // For a 720x1440 screen (ratio 0.5) and preview ratio 0.5625: the width is 720 and the
            // height is 720 / 0.5625 = 1280. When the two ratios are equal, both branches give
            // exactly the screen size.
            if (mScreenRatio < previewRatio) {
                surfaceWidth = mScreenWidth;
            } else {
                surfaceWidth = (int)(mScreenHeight * previewRatio);
            }

            if (mScreenRatio > previewRatio) {
                surfaceHeight = mScreenHeight;
            } else {
                surfaceHeight = (int)(mScreenWidth / previewRatio);
            }

            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putInt("width", surfaceWidth);
            bundle.putInt("height", surfaceHeight);
            msg.setData(bundle);
            // The resize is posted instead of applied here, because views must be changed on the
            // handler's thread and not on this background thread.
            mHandler.sendMessage(msg);

            if (mNeedSwitch) {
                // Removing any earlier callback first keeps only one switch pending, so the switch
                // cannot fire twice.
                if (mHandler.hasCallbacks(mRunnableSwitchCamera)) {
                    mHandler.removeCallbacks(mRunnableSwitchCamera);
                }
                mHandler.postDelayed(mRunnableSwitchCamera, mSwtichCameraDelay);
            }

            mCalcel = true;
        }

        public boolean isCalcel() {
            return mCalcel;
        }

        public boolean isMainThread() {
            return mIsMainThread;
        }

        public void setIsMainThread(boolean result) {
            mIsMainThread = result;
        }
    }

    private class CameraCloseThread extends Thread {
        private boolean mCalcel = false;

        @Override
        public void run() {
            // Waits for a running open to finish, so the camera is never released while it is
            // still being opened or configured.
            if (mCameraOpenThread != null) {
                try {
                    mCameraOpenThread.join();
                } catch (InterruptedException e) {}
                mCameraOpenThread = null;
            }

            if (mCamera != null) {
                if (mIsPreview) {
                    mCamera.stopPreview();
                    mIsPreview = false;
                }
                mCamera.release();
                mCamera = null;
                // The pending switch is cancelled because the camera it would stop has already
                // been released.
                if (mHandler.hasCallbacks(mRunnableSwitchCamera)) {
                    mHandler.removeCallbacks(mRunnableSwitchCamera);
                }
            }

            mCalcel = true;
            // Sent even when no camera was open. The handler restarts only if the test is still
            // marked as started.
            mHandler.sendEmptyMessage(1);
        }

        public boolean isCalcel() {
            return mCalcel;
        }
    }

    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            synchronized (mRunnableSync) {
                Log.i("muxinwu1", "CameraTest surfaceChanged");
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            // Opens only when no camera is held and no open thread is still running, so repeated
            // surface creation cannot open twice.
            if(mCamera == null && (mCameraOpenThread == null ||
                    (mCameraOpenThread != null && mCameraOpenThread.isCalcel()))) {
                mCameraOpenThread = new CameraOpenThread();
                mCameraOpenThread.start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // A close thread starts only while a camera is held and no earlier close is still
            // running.
            if (mCamera != null && (mCameraCloseThread == null ||
                    (mCameraCloseThread != null && mCameraCloseThread.isCalcel()))) {
                mCameraCloseThread = new CameraCloseThread();
                mCameraCloseThread.start();
            }
        }

    };

    private long mStartTime;
    private long mTestSubCameraOriginTime;
    private long mTestMainCameraOriginTime;
    private long mTestCameraOriginTime;
    /**
     * A nonzero time loads the saved per-camera totals as origins, which the next beginStop adds
     * once. A zero time leaves the origins as they were.
     */
    public void setStartTime(long time) {
        mStartTime = time;
        if (mStartTime != 0) {
            mTestSubCameraOriginTime = mPreferences.getItemDurationCount(
                    "key_sub_camera_duration_count");
            mTestMainCameraOriginTime = mPreferences.getItemDurationCount(
                    "key_main_camera_duration_count");
            mTestCameraOriginTime = mPreferences.getItemDurationCount(
                    "key_camera_duration_count");
        }
    }

    /**
     * Shows a dialog with the camera error text and one OK button. The button's listener does
     * nothing beyond the default dismiss.
     */
    private void showDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setMessage(mContext.getString(R.string.open_back_camera_error))
                .setPositiveButton(mContext.getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    private void initCamera() {
        // The first camera whose facing matches mCameraId and opens is kept in mCamera; the other
        // matching cameras are not opened.
        if (!mIsPreview) {
            CameraInfo mCameraInfo = new CameraInfo();
            // mCamera is checked inside the loop, so once one camera with the wanted facing opens,
            // no further camera is opened.
            for(int i = 0; i < mCameraNumber; i++) {
                Camera.getCameraInfo(i, mCameraInfo);
                if(mCameraInfo.facing == mCameraId && mCamera == null) {
                    try {
                        mCamera = Camera.open(i);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        if(mCamera != null && !mIsPreview) {
            try {

                int[] loc = new int[2];
                mSurfaceview.getLocationOnScreen(loc);

                Parameters parameters = mCamera.getParameters();
                determineClosestSupportedResolution(parameters);
                parameters.setPreviewSize(mQuality.resX, mQuality.resY);
                List<Camera.Size> Picturelist = parameters.getSupportedPictureSizes();
                Iterator<Camera.Size> size = Picturelist.iterator();
                // Each supported picture size is set in turn, so the last entry of the list is the
                // one applied.
                while(size.hasNext()) {
                    Camera.Size pictureSize = size.next();
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                }

                List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
                Iterator<int[]> fpsRange = fpsList.iterator();
                // As with picture sizes, the last supported fps range in the list is the one
                // applied.
                while (fpsRange.hasNext()) {
                    int[] range = fpsRange.next();
                    parameters.setPreviewFpsRange(range[0],range[1]);
                    Log.i("swq0401","range[0] = " + range[0] + "=====range[1]" + range[1]);
                }

                // An exception anywhere in this block is swallowed, and mIsPreview is still set
                // below, so setup is not tried again for this camera.
                mCamera.setParameters(parameters);
                mCamera.setDisplayOrientation(getCameraDisplayOrientation());
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
                mCamera.autoFocus(null);
                Log.i("muxinwu1", "Preview");
            } catch (Exception e) {
            }
            mIsPreview = true;
        }
    }

    /**
     * degrees is fixed at 0, so the result depends only on the sensor's mounting. For example, a
     * front sensor at 270 gives (360 - 270) % 360 = 90, and a back sensor at 90 gives 90.
     */
    private int getCameraDisplayOrientation() {
        CameraInfo cameraInfo = new CameraInfo();
        android.hardware.Camera.getCameraInfo(mCameraId, cameraInfo);
        int degrees = 0;
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        Log.i("muxinwu1", "getCameraDisplayOrientation result = " + result);
        return result;
    }

    private boolean mIsStart = false;
    /**
     * mIsStart lets the restart after each close (message 1) continue the test until stop() clears
     * it.
     */
    public void start() {
        mIsStart = true;
        beginStart();
    }

    private long mTestSubCameraDuration = 0;
    private long mTestSubCameraStartTime = 0;
    private long mTestMainCameraDuration = 0;
    private long mTestMainCameraStartTime = 0;
    private long mTestCameraDuration = 0;
    private long mTestCameraStartTime = 0;
    /**
     * Adding the callback and making the view visible causes surfaceCreated, which starts the open
     * thread. The ChTimer second is recorded as the start time of the camera now in use.
     */
    private void beginStart() {
        mSurfaceHolder.addCallback(mCallback);
        if (mSurfaceview.getVisibility() != View.VISIBLE) {
            mSurfaceview.setVisibility(View.VISIBLE);
        }
        if (mCameraNumber > 1) {
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mTestSubCameraStartTime = mChTimer.getTime();
            } else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mTestMainCameraStartTime = mChTimer.getTime();
            }
        } else if (mCameraNumber == 1) {
            mTestCameraStartTime = mChTimer.getTime();
        }
    }

    public void stop() {
        mIsStart = false;
        beginStop(false);
    }

    /**
     * Adds elapsed ChTimer seconds to the running total, with the stored origin on the first stop
     * only, and persists it; needSwitch also advances to the next camera id, wrapping to 0.
     */
    private void beginStop(boolean needSwitch) {

        // Example: origin 30, start 100, stop at 107 adds 37, so the total is 37. After a switch
        // back, start 114 and stop 121 add 7, giving 44. Totals are saved only when they are above
        // zero.
        if (mCameraNumber > 1) {
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mTestSubCameraDuration += mTestSubCameraOriginTime + mChTimer.getTime() -
                        mTestSubCameraStartTime;
                mTestSubCameraOriginTime = 0;
                if (mTestSubCameraDuration > 0) {
                    mPreferences.setItemDurationValue("key_sub_camera_duration_value",
                            "" + mTestSubCameraDuration);
                    mPreferences.setItemDurationCount("key_sub_camera_duration_count",
                            mTestSubCameraDuration);
                }

            } else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mTestMainCameraDuration += mTestMainCameraOriginTime + mChTimer.getTime() -
                        mTestMainCameraStartTime;
                mTestMainCameraOriginTime = 0;
                if (mTestMainCameraDuration > 0) {
                    mPreferences.setItemDurationValue("key_main_camera_duration_value",
                            "" + mTestMainCameraDuration);
                    mPreferences.setItemDurationCount("key_main_camera_duration_count",
                            mTestMainCameraDuration);
                }
            }
        } else if (mCameraNumber == 1) {
            mTestCameraDuration += mTestCameraOriginTime + mChTimer.getTime() -
                    mTestCameraStartTime;
            mTestCameraOriginTime = 0;
            if (mTestCameraDuration > 0) {
                mPreferences.setItemDurationValue("key_camera_duration_value",
                        "" + mTestCameraDuration);
                mPreferences.setItemDurationCount("key_camera_duration_count",
                        mTestCameraDuration);
            }
        }

        if (needSwitch && mCameraNumber > 1) {
            // With two cameras the id goes 0, 1, 0, 1 and so on.
            if(mCameraId < mCameraNumber - 1) {
                mCameraId++;
            }else {
                mCameraId = 0;
            }
        }
        // The callback is removed before the view is hidden, so surfaceDestroyed does not fire for
        // this test. The close below is started directly instead.
        mSurfaceHolder.removeCallback(mCallback);
        if(mSurfaceview.getVisibility() != View.GONE) {
            mSurfaceview.setVisibility(View.GONE);
        }

        Log.i("muxinwu1", "CameraTest stop 000000");
        // A close thread starts only while a camera is held and no earlier close is still running.
        if(mCamera != null && (mCameraCloseThread == null ||
                (mCameraCloseThread != null && mCameraCloseThread.isCalcel()))) {
            mCameraCloseThread = new CameraCloseThread();
            Log.i("muxinwu1", "CameraTest stop 111111");
            mCameraCloseThread.start();
        }

    }


    /**
     * Holds the chosen preview width (resX) and height (resY). Both are 0 until
     * determineClosestSupportedResolution runs.
     */
    private class Quality {
        public int resX = 0;
        public int resY = 0;
    }

    /**
     * Picks the supported preview size whose aspect ratio is closest to the screen's
     * and stores it in mQuality.
     * @param parameters camera parameters to read the supported preview sizes from
     */
    protected void determineClosestSupportedResolution( Parameters parameters ) {
        Log.i("muxinwu1", "determineClosestSupportedResolution mQuality.resX = " + mQuality.resX +
                "---mQuality.resY = " + mQuality.resY);
        // If no size passes the distx check, the previous mQuality values are kept, and these are
        // 0 on the first call.
        int minDist = Integer.MAX_VALUE;
        int newResX = mQuality.resX;
        int newResY = mQuality.resY;
        float minRatio = -1;
        String supportedSizesStr = "Supported resolutions: ";
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        for( Iterator<Camera.Size> it = supportedSizes.iterator(); it.hasNext(); ) {
            Camera.Size size = it.next();
            supportedSizesStr += size.width + "x" + size.height + (it.hasNext() ? ", " : "");
            // The size's height is compared with the screen width because the preview is shown in
            // portrait. Sizes taller than the screen width give a negative value and are skipped.
            int distx = mScreenWidth - size.height;

            float previewRatio = (float) size.height / size.width;
            float distRatio = Math.abs(mScreenRatio - previewRatio);
            if (distx >= 0) {
                // The closest aspect ratio wins, and a tie goes to the larger height. On a
                // 720x1280 screen, 1280x720 matches exactly (distance 0, distx 0), while 1920x1080
                // is skipped.
                if (minRatio == -1 || distRatio < minRatio || (distRatio == minRatio && distx < minDist)) {
                    minDist = distx;
                    minRatio = distRatio;
                    newResX = size.width;
                    newResY = size.height;
                }
            }
        }

        Log.i("muxinwu1", supportedSizesStr);
        mQuality.resX = newResX;
        mQuality.resY = newResY;
        Log.i("muxinwu1", "mQuality.resX = " + mQuality.resX + "---mQuality.resY = " + mQuality.resY);
    }
}
