/*
 * Runs a camera aging test: it shows a camera preview, and when both the main and sub cameras are
 * selected it switches between them every 10 seconds on a background HandlerThread. Each preview's
 * running time is added to a total that is saved in Preferences. The constructor reads the screen
 * size, the camera count and the preferences, then starts the thread. start() posts message 100 to
 * CameraHandler, which stops any running preview, flips the camera id, and starts a new preview;
 * the preview itself is opened in surfaceCreated once the view is shown. stop() removes pending
 * switches, records and releases the camera, then joins the thread.
 */
package com.brimevio.AgingTest;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class NewCameraTest {
    private final String TAG = "NewCameraTest";
    private Context mContext;
    private Camera mCamera;
    private SurfaceView mSurfaceview;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceHolderCallback mCallBack;
    private Quality mQuality;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mScreenRatio;
    private int mCameraId = 0;
    private boolean mPreview = false;
    private HandlerThread mBackgroundThread;
    private CameraHandler mBackgroundHandler;
    private boolean mNeedSwitch = false;
    private final int mCameraNumber;
    private Preferences mPreferences;
    private ChTimer mChTimer;
    /**
     * Built with the no-arg constructor, so it runs on the looper of the thread that constructs
     * this object. Every message just toggles view visibility, whatever its what value.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            displayCamerView();
        }
    };
    /**
     * Totals and start stamps in ChTimer units, kept separately for the main camera, the sub
     * camera and the single-camera case.
     */
    private long mTestSubCameraDuration = 0;
    private long mTestSubCameraStartTime = 0;
    private long mTestMainCameraDuration = 0;
    private long mTestMainCameraStartTime = 0;
    private long mTestCameraDuration = 0;
    private long mTestCameraStartTime = 0;
    private long mStartTime = 0;

    private long mTestSubCameraOriginTime = 0;
    private long mTestMainCameraOriginTime = 0;
    private long mTestCameraOriginTime = 0;

    /**
     * The context must be a MainActivity, because its ChTimer is fetched through a cast at the
     * end.
     */
    public NewCameraTest(Context c, SurfaceView sv) {
        mContext = c;
        mSurfaceview = sv;
        mSurfaceview.setVisibility(View.GONE);

        mSurfaceHolder = mSurfaceview.getHolder();
        // Push-buffer surfaces are needed for camera preview on old Android versions; newer
        // versions ignore this setting.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mCallBack = new SurfaceHolderCallback();

        mQuality = new Quality();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // Width over height is compared with height over width of each preview size in
        // determineClosestSupportedResolution.
        mScreenRatio = (float) mScreenWidth / (float) mScreenHeight;
        mPreferences = Preferences.getPreferences(mContext);
        mCameraNumber = Camera.getNumberOfCameras();
        // With one camera, or when neither preference is set, the defaults stay: camera 0 and no
        // switching.
        if (mCameraNumber > 1) {
            // test main and sub camera
            if (mPreferences.getMainCameraTestValue() && mPreferences.getSubCameraTestValue()) {
                mNeedSwitch = true;
                mCameraId = 0;
            }
            // test main camera only
            else if (mPreferences.getMainCameraTestValue()) {
                mNeedSwitch = false;
                mCameraId = 0;
            }
            // test sub camera only
            else if (mPreferences.getSubCameraTestValue()) {
                mNeedSwitch = false;
                mCameraId = 1;
            }
        }
        startBackgroundThread();
        mChTimer = ((MainActivity) mContext).getChTimer();
    }

    /**
     * After stop() has joined the thread, the handler is null and this does nothing.
     */
    public void start() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendEmptyMessage(100);
        }
    }

    /**
     * The pending switch is removed first so the handler cannot start a new preview while the
     * camera is being released.
     */
    public void stop() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeMessages(100);
        }
        // A running preview's time is stored as on a switch.
        if (mPreview) {
            previewStop();
        }
        destroySurface();
        mSurfaceHolder.removeCallback(mCallBack);
        stopBackgroundThread();
    }

    /**
     * show or hide camera view
     */
    private void displayCamerView() {
        // Showing the view creates its surface, which fires surfaceCreated. Hiding it destroys the
        // surface, which fires surfaceDestroyed.
        if (mSurfaceview.getVisibility() != View.GONE) {
            mSurfaceview.setVisibility(View.GONE);
        } else {
            mSurfaceview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * stop camera preview
     */
    private void previewStop() {
        // close camera surface view
        destroySurface();
        mSurfaceHolder.removeCallback(mCallBack);
        // This hides the view, since the preview was visible.
        mHandler.sendEmptyMessage(100);
        // Statistics camera time
        if (mCameraNumber > 1) {
            if (mCameraId == 1) {
                // When mCameraId is 1 the sub camera was running. Elapsed is timer now minus the
                // start taken in previewStart, plus the origin time.
                mTestSubCameraDuration = mTestSubCameraDuration + mTestSubCameraOriginTime + mChTimer.getTime() - mTestSubCameraStartTime;
                // Only a positive total is saved, both as a string value and as a count.
                if (mTestSubCameraDuration > 0) {
                    mPreferences.setItemDurationValue("key_sub_camera_duration_value", mTestSubCameraDuration + "");
                    mPreferences.setItemDurationCount("key_sub_camera_duration_count", mTestSubCameraDuration);
                }
            } else if (mCameraId == 0) {
                // Example: a total of 5000, an origin of 0, a start of 2000 and a timer reading of
                // 12000 give 5000 + 0 + 12000 - 2000 = 15000.
                mTestMainCameraDuration = mTestMainCameraDuration + mTestMainCameraOriginTime + mChTimer.getTime() - mTestMainCameraStartTime;
                if (mTestMainCameraDuration > 0) {
                    mPreferences.setItemDurationValue("key_main_camera_duration_value", mTestMainCameraDuration + "");
                    mPreferences.setItemDurationCount("key_main_camera_duration_count", mTestMainCameraDuration);
                }
            }
        } else if (mCameraNumber == 1) {
            mTestCameraDuration = mTestCameraDuration + mTestCameraOriginTime + mChTimer.getTime() - mTestCameraStartTime;
            if (mTestCameraDuration > 0) {
                mPreferences.setItemDurationValue("key_camera_duration_value", mTestCameraDuration + "");
                mPreferences.setItemDurationCount("key_camera_duration_count", mTestCameraDuration);
            }
        }
    }

    /**
     * start camera preview
     */
    private void previewStart() {
        android.util.Log.i(TAG, "<previewStart>, Go this way !!!");
        mSurfaceHolder.addCallback(mCallBack);
        // This toggle shows the view; the camera opens later in surfaceCreated. The start stamp
        // below is taken now, so the recorded time also covers opening the camera.
        mHandler.sendEmptyMessage(100);
        // Statistics camera time
        if (mCameraNumber > 1) {
            if (mCameraId == 1) {
                mTestSubCameraStartTime = mChTimer.getTime();
            } else if (mCameraId == 0) {
                mTestMainCameraStartTime = mChTimer.getTime();
            }
        } else if (mCameraNumber == 1) {
            mTestCameraStartTime = mChTimer.getTime();
        }
    }

    /**
     * Description : close camera surface view
     */
    private synchronized void destroySurface() {
        // Synchronized because it is called from the background thread through previewStop and
        // from the surface callback on the view's thread. mPreview is cleared only after
        // stopPreview succeeds.
        if (mCamera != null) {
            try {
                if (mPreview) {
                    mCamera.stopPreview();
                    mPreview = false;
                }
                mCamera.setPreviewCallback(null);
                mCamera.release();
                // If release throws, mCamera stays set and the next call tries again.
                mCamera = null;
            } catch (Exception e) {
                android.util.Log.e(TAG, "<destorySurface>, error, E=" + e.toString());
            }
        }
    }

    /**
     * Starts a background thread and its handler.
     */
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new CameraHandler(mBackgroundThread.getLooper());
    }

    /**
     * Registered in previewStart and removed in previewStop, so surface events reach it only while
     * a preview cycle is active.
     */
    class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Open the Camera in preview mode
            try {
                android.util.Log.i(TAG, "<surfaceCreated>, mCameraId=" + mCameraId);
                // If open fails, its exception is logged here, and the next block hits a null
                // mCamera and logs that exception too.
                mCamera = Camera.open(mCameraId);
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException | RuntimeException ioe) {
                android.util.Log.e(TAG, "setPreviewDisplay error");
                ioe.printStackTrace();
            }

            try {
                // Runs even if opening failed; a null mCamera then throws here, the error is
                // logged, and mPreview stays false.
                Camera.Parameters parameters = mCamera.getParameters();

                // Sets mQuality to the preview size that fits the screen best.
                determineClosestSupportedResolution(parameters);

                parameters.setPreviewSize(mQuality.resX, mQuality.resY);

                // Every supported size is set in turn, so the last one in the list is the picture
                // size used.
                List<Size> Picturelist = parameters.getSupportedPictureSizes();
                for (Iterator<Size> size = Picturelist.iterator(); size.hasNext();) {
                    Size pictureSize = size.next();
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                }

                // Likewise, the last supported fps range in the list is the one kept.
                List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
                for (Iterator<int[]> fpsRange = fpsList.iterator(); fpsRange.hasNext();) {
                    int[] range = fpsRange.next();
                    parameters.setPreviewFpsRange(range[0], range[1]);
                    android.util.Log.i("camtest0401", "range[0] = " + range[0] + "=====range[1]" + range[1]);
                }
                mCamera.setDisplayOrientation(getCameraDisplayOrientation());
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.setParameters(parameters);

                mCamera.cancelAutoFocus();
                mCamera.startPreview();
                // Set only after every step succeeds. CameraHandler checks this flag, so after a
                // failed open it retries the same camera instead of switching.
                mPreview = true;
            } catch (Exception e) {
                android.util.Log.e(TAG, "<SurfaceHolderCallback> error, E=" + e.toString());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Do nothing. Preview is stopped elsewhere.
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // close camera
            destroySurface();
        }

    }

    /**
     * Handles message 100 on the background looper. Each message is one switch step.
     */
    private class CameraHandler extends Handler {
        public CameraHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (mPreview) {
                    previewStop();
                    // The id flips only when a preview was running, so the first message starts
                    // the camera chosen in the constructor.
                    mCameraId = (mCameraId == 0) ? 1 : 0;
                }
                previewStart();

                if (mNeedSwitch) {
                    mBackgroundHandler.removeMessages(100);
                    // Clearing first keeps at most one pending switch, which is then scheduled 10
                    // seconds ahead. Without switching, the preview runs until stop().
                    mBackgroundHandler.sendEmptyMessageDelayed(100, 10000L);
                }
            }
        }
    }

    /**
     * Stops the background thread and its {Handler}.
     */
    private void stopBackgroundThread() {
        // quitSafely still delivers messages that are already due but drops delayed ones. If join
        // is interrupted, the fields keep their old values.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an exact width and height match if one exists; otherwise it returns the size whose
     * width-to-height ratio is closest. On a tie in ratio, the earliest size in the list wins. An
     * empty list returns null.
     */
    public static Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight, List<Size> preSizeList) {
        int ReqTmpWidth;
        int ReqTmpHeight;
        // 当屏幕为垂直的时候需要把宽高值进行调换，保证宽大于高
        if (isPortrait) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }
        // 先查找preview中是否存在与surfaceview相同宽高的尺寸
        for (Size size : preSizeList) {
            if ((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)) {
                return size;
            }
        }
        // 得到与传入的宽高比最接近的size
        float reqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Size retSize = null;
        for (Size size : preSizeList) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }

    /**
     * Description : camera quality resolve ratio
     *
     */
    private class Quality {
        public int resX = 0;
        public int resY = 0;
    }

    /**
     * degrees is fixed at 0, so the rotation depends only on the sensor orientation.
     */
    private int getCameraDisplayOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, cameraInfo);
        int degrees = 0;
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 gives 270, then (360 - 270) % 360 = 90.
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Example: a back sensor at 90 gives (90 + 360) % 360 = 90.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        android.util.Log.i("camtest1", "getCameraDisplayOrientation result = " + result);
        return result;
    }

    /**
     * Compares the screen's width-to-height ratio with each preview size's height-to-width ratio.
     * For a 720x1280 screen, that is 0.5625, and a 1280x720 size matches exactly.
     */
    protected void determineClosestSupportedResolution(Camera.Parameters parameters) {
        android.util.Log.i("camtest1", "determineClosestSupportedResolution mQuality.resX = " + mQuality.resX + "---mQuality.resY = " + mQuality.resY);
        int minDist = Integer.MAX_VALUE;
        int newResX = mQuality.resX;
        int newResY = mQuality.resY;
        float distRatio = 0;
        float minRatio = -1;
        String supportedSizesStr = "Supported resolutions: ";
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        for (Iterator<Camera.Size> it = supportedSizes.iterator(); it.hasNext(); ) {
            Camera.Size size = it.next();
            supportedSizesStr += size.width +"x"+size.height + (it.hasNext()?", ":"");
            // distx is how far the size's height falls short of the screen width.
            int distx = mScreenWidth - size.height;
            float previewRatio = (float)size.height / (float)size.width;
            distRatio = Math.abs(mScreenRatio - previewRatio);
            // Sizes taller than the screen width are skipped. If every size is skipped, resX and
            // resY keep their previous values, which start at 0.
            if (distx < 0) continue;
            // find ratio closer than previous
            if ((minRatio == -1) || (distRatio < minRatio)) {
                minDist = distx;
                minRatio = distRatio;
                newResX = size.width;
                newResY = size.height;
            }
            // find better fit at same ratio
            else if (distRatio == minRatio && distx < minDist) {
                minDist = distx;
                newResX = size.width;
                newResY = size.height;
            }
        }
        android.util.Log.i("camtest1", supportedSizesStr);
        mQuality.resX = newResX;
        mQuality.resY = newResY;

        android.util.Log.i("camtest1", "mQuality.resX = " + mQuality.resX + "---mQuality.resY = " + mQuality.resY);
    }
}
