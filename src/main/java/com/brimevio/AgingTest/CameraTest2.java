/*
 * Drives the camera aging step on a TextureView: previews the current camera while the test is
 * on, and adds how long each camera was tested to its duration in Preferences.
 */
package com.brimevio.AgingTest;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

/**
 * Holds at most one open Camera, in mCamera. startCameraTest and stopCameraTest bracket one turn.
 * The preview opens once a turn is running and the texture is available, whichever of the two
 * happens last.
 */
public class CameraTest2 {
    private static final String TAG = "CameraTest2";

    private final MainActivity mActivity;
    private final AutoFitTextureView mTextureView;
    private final Preferences mPreferences;
    /**
     * Read once at construction. With one camera or none, the main and sub preferences are
     * ignored, and all time goes to the plain camera duration key.
     */
    private final int mCameraNumber = Camera.getNumberOfCameras();
    /**
     * The facing to test, as in CameraTest; with both main and sub on, each stop switches it.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Set only when more than one camera exists and both the main and the sub test are enabled.
     */
    private boolean mNeedSwitch = false;
    private Camera mCamera;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Guards start and stop, so repeated calls neither reopen the camera nor count a turn twice.
     */
    private boolean mIsStart = false;
    private long mStartTime;
    /**
     * Running totals for this object. Each stop writes the whole total, not just the last turn, so
     * the stored value is the sum of every turn so far.
     */
    private long mTestCameraDuration = 0;
    private long mTestMainCameraDuration = 0;
    private long mTestSubCameraDuration = 0;

    public CameraTest2(MainActivity activity, AutoFitTextureView textureView) {
        mActivity = activity;
        mTextureView = textureView;
        // Kept hidden until a turn starts, so the preview is on screen only during a turn.
        mTextureView.setVisibility(View.GONE);
        mPreferences = Preferences.getPreferences(activity);
        // With both main and sub enabled, the back camera goes first and each stop alternates.
        // With only sub enabled, the front camera is used for every turn. Otherwise the back
        // camera stays.
        if (mCameraNumber > 1) {
            if (mPreferences.getMainCameraTestValue() && mPreferences.getSubCameraTestValue()) {
                mNeedSwitch = true;
            } else if (mPreferences.getSubCameraTestValue()) {
                mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurfaceTexture = surface;
                // The texture can arrive after startCameraTest has run, so the camera is opened
                // here in that case.
                if (mIsStart) {
                    openCamera();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The camera must stop drawing into the texture before the view frees it.
                // Returning true lets TextureView release the texture itself.
                releaseCamera();
                mSurfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void startCameraTest() {
        if (mIsStart) {
            return;
        }
        mIsStart = true;
        // Taken from the same ChTimer that stopCameraTest subtracts from.
        mStartTime = mActivity.getChTimer().getTime();
        mTextureView.setVisibility(View.VISIBLE);
        if (mSurfaceTexture != null) {
            openCamera();
        }
    }

    /**
     * Adds the ChTimer seconds since startCameraTest to the tested camera's duration, under the
     * keys that MainActivity writes to NVRAM.
     */
    public void stopCameraTest() {
        if (!mIsStart) {
            return;
        }
        mIsStart = false;
        // The camera is released before the view is hidden, and before the time is counted.
        releaseCamera();
        mTextureView.setVisibility(View.GONE);
        // For example, a turn started at 40 and stopped at 60 adds 20 to the camera that just ran.
        long elapsed = mActivity.getChTimer().getTime() - mStartTime;
        if (mCameraNumber > 1) {
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mTestSubCameraDuration += elapsed;
                mPreferences.setItemDurationValue(Preferences.KEY_SUB_CAMERA_DURATION_VALUE,
                        "" + mTestSubCameraDuration);
            } else {
                mTestMainCameraDuration += elapsed;
                mPreferences.setItemDurationValue(Preferences.KEY_MAIN_CAMERA_DURATION_VALUE,
                        "" + mTestMainCameraDuration);
            }
            // The switch happens after the time is recorded, so the elapsed time goes to the
            // camera that ran and the next turn uses the other one.
            if (mNeedSwitch) {
                mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                        ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            }
        } else {
            mTestCameraDuration += elapsed;
            mPreferences.setItemDurationValue(Preferences.KEY_CAMERA_DURATION_VALUE,
                    "" + mTestCameraDuration);
        }
    }

    public void ReaseCameraTest() {
        stopCameraTest();
    }

    private void openCamera() {
        // Both the listener and startCameraTest can call this, so a second call returns without
        // reopening.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open(getCameraIndex());
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            // Preview sizes are landscape and the screen is portrait.
            mTextureView.setAspectRatio(size.height, size.width);
            // Called only while mSurfaceTexture is non-null, by both callers.
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
        } catch (Exception e) {
            // A failure leaves mCamera null through releaseCamera, so the next turn tries again.
            // stopCameraTest still counts this turn's time.
            Log.e(TAG, "open camera " + mCameraId + " failed", e);
            releaseCamera();
        }
    }

    /**
     * The first camera that faces mCameraId; a single camera is used whichever way it faces.
     */
    private int getCameraIndex() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < mCameraNumber; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mCameraId) {
                return i;
            }
        }
        // With no camera of that facing, the first camera is used.
        return 0;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
