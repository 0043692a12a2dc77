/*
 * Drives a device aging run: it reads from Preferences which items are enabled, then exercises
 * camera preview, video playback, vibration and mic/receiver recording while a ChTimer counts
 * elapsed time. In parallel an AsyncTask loops eMMC write, MD5, read and verify cycles and can
 * repeat an IR pattern. Each item's duration is stored in Preferences as it stops. When message 0
 * reaches mHandler, the handler ChTimer is given, mEmmcNeed is cleared, the task ends, and its
 * onPostExecute writes a coded result string to NVRAM. TestHandler sequences the items, either
 * alternating camera and video every 20 seconds or stepping through mTestIndex one at a time, and
 * every pause or stop finishes the activity.
 */
package com.brimevio.AgingTest;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.ConsumerIrManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mediatek.pq.PictureQuality;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Implements OnTouchListener so the chronometer text and the media view can be dragged around the
 * screen by the same onTouch method.
 */
public class MainActivity extends Activity implements View.OnTouchListener{

	private TextureVideoView mVideoView;
	private FrameLayout mMainFrame;
	private View mMediaView;
	private TextView mTestInfo;
	private View mMainFrameMediaView;
	private StatusBarManager mStatusBar;
	private ChTimer mChTimer;
	private Vibrator mVibrator;
	private AudioManager mAudioManager;
	private KeyguardManager mKeyguard;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**
	 * Display size in pixels, filled in onCreate and used only by onTouch to keep a dragged view
	 * inside the screen.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private AutoFitTextureView mCameraPreviewView;
	private CameraTest2 mCameraTest;
	private Preferences mPreferences;
	private static final int AUDIO_STREAM = AudioManager.STREAM_MUSIC;
	/**
	 * -1 means no music volume has been saved yet. onResume saves the current volume before
	 * raising it to the maximum, and onPause restores it only when it is not -1.
	 */
	private int mCurrentVolume = -1;
	private TestHandler mTestHandler;
	private static final int MENU_ID_TEST_ALL = 0;
	private static final int MENU_ID_TEST_VIDEO = 1;
	private static final int MENU_ID_TEST_VIBRATOR = 2;
	private static final int MENU_ID_TEST_MIC_AND_RECEIVER = 3;
	private static final int MENU_ID_TEST_CAMERA = 4;
	/**
	 * Derived in onCreate and getMenuItemStrId from the individual switches; it is true only when
	 * every normal item is enabled.
	 */
	private boolean mTestAllSwitch = true;
	private boolean mTestVideoSwitch = true;
	private boolean mTestVideoReceiverSwitch = true;
	private boolean mTestVibratorSwitch = true;
	private boolean mTestMicAndReceiver = true;
	private boolean mTestCamera = true;
    /**
     * Like mTestAutoPowerOnOff, this only chooses what mHandler launches after the normal items
     * finish; neither takes part in the timed cycle.
     */
    private boolean mTestRam = false;
	private boolean mTestAutoPowerOnOff = false;
	/**
	 * Null means no recording is running. startMicAndReceiver, stopMicAndReceiver and
	 * mTestMicAndReceiverRunnable all use the null check as the on/off state.
	 */
	private RecordThread mRecordThread = null;
	
	/**
	 * Raw screen coordinates of the last touch event, so each ACTION_MOVE can move the view by the
	 * change since the previous event.
	 */
	private int mLastX;
	private int mLastY;
	/**
	 * Becomes false when none of the seven items, eMMC and IR included, is enabled. onResume then
	 * sends message 0 at once to end the run.
	 */
	private boolean mNormalNeed = true;
	/**
	 * Set true only when the run ends with no RAM or power on/off test to follow.
	 * writeAllDataToNvram checks it before turning the screen off.
	 */
	private boolean isFinish=false;
	

    /**
     * Whether the battery level should drive the charger switch during the test.
     */
    private static final boolean isCharge = SystemProperties.getBoolean("ro.agui.charge.status", false);

	
	/**
     * emmc test
     */
    public static final String TAG = "taoqiong_aging_emmc";
    /**
     * Every test file is created here under the name EmmcTestFile followed by the current value of
     * files, so only one file exists per cycle.
     */
    public static final String mParentPath = "/sdcard/Emmc/";
    public static final File mParentFile = new File(mParentPath);
    public EmmcAsyncTast tast;
    /**
     * Charger control node
     */
    public static final String mChargePath = "/sys/charger_sys/charger_sys";
    /**
     * Whether the emmc loop keeps running
     */
    public boolean mEmmcNeed = true;
    /**
     * Index of the current test file
     */
    public int files = 0;
    /**
     * Total emmc write time
     */
    public long mWriteFileTime = 0L;
    /**
     * Total emmc write size
     */
    public long mWriteFileSize = 0L;

    /**
     * Total emmc read time
     */
    public long mReadFileTime = 0L;
    /**
     * Total emmc read size
     */
    public long mReadFileSize = 0L;
    /**
     * MD5 of the file just written
     */
    public String checkSumCode = "";
    /**
     * Number of files whose checksum did not match
     */
    public int mCheckSumExceptionFile = 0;
    /**
     * Only picks file sizes in writeFile. The file content comes from a separate Random created
     * for each write.
     */
    public Random mRD = new Random();
    
    /**
     * Shares the value 101 with MSG_START_VIDEO_TEST, but it is only sent to mIrRometeTestHandler,
     * so the two codes never reach the same handler.
     */
    public final int MSG_IR_TRANSMIT = 101;
    //IRManager
    private ConsumerIrManager mIRManager = null;
    /**
     * Set in onPreExecute from hasIrEmitter(). Both starting the IR loop and removing its pending
     * message require it.
     */
    private boolean mIRCheckFlag = false;

	/**
	 * Created as a field, so it is bound to the UI thread looper. Message 0 ends the run; the
	 * handler also carries the NVRAM write delay and the mic/receiver toggle runnable.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Log.i("taoqiong_finish_data", "finish");
				// Clearing this flag ends the background loop. Its onPostExecute then stores the
				// eMMC result and writes the whole record to NVRAM.
				mEmmcNeed = false;
				// Follow-up chain: the RAM test takes priority over power on/off. The result
				// dialog appears only when neither follow-up is enabled.
				if (mTestRam) {
					startRamTest();
				} else if (mTestAutoPowerOnOff) {
					startAutoPowerOnOffTest();
				} else {
					isFinish = true;
					// The dialog is posted 1.5 s ahead while finish() runs immediately below, so
					// it is shown after the activity has started finishing.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							StringUtils.showResultDialog(MainActivity.this);
						}
					}, 1500);
				}
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mPreferences = Preferences.getPreferences(getApplicationContext());
        // An auto-started run resets every stored duration to -1 and records a new start time, so
        // the NVRAM record never reports values from an earlier run.
        if (getIntent().getBooleanExtra("start_auto_test", false)) {
            initData();
            mPreferences.setStartTestTimeValue(System.currentTimeMillis() + "");
        }
        
		isFinish=false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The screen is kept on, turned on, and the window is shown over the lock screen, so the
		// test runs without anyone touching the device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addPrivateFlags(0x88000000);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		mStatusBar = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
		mKeyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The keyguard is disabled for the whole run. onDestroy calls reenableKeyguard on this
		// same lock object.
		mKeyguardLock = mKeyguard.newKeyguardLock("unLock");
		mKeyguardLock.disableKeyguard();
		setContentView(R.layout.main);
		mTestVideoSwitch = mPreferences.getVideoTestValue();
		mTestVideoReceiverSwitch = mPreferences.getVideoReceiverTestValue();
		mTestVibratorSwitch = mPreferences.getVibratorTestValue();
		mTestMicAndReceiver = mPreferences.getMicAndReceiverValue();
        // The RAM test and the power on/off test each need both their preference and the matching
        // static switch in StringUtils to be true.
        mTestRam = mPreferences.getRamTestValue() && StringUtils.ramTest;
		mTestAutoPowerOnOff = mPreferences.getAutoPowerOnOffTestValue() && StringUtils.shutbootTest;
		// With one camera the single camera preference decides. With more than one, either the sub
		// or the main camera preference turns the test on. With no camera it is forced off.
		int cameraCount = Camera.getNumberOfCameras();
		if (cameraCount == 1) {
			mTestCamera = mPreferences.getCameraTestValue();
		} else if(cameraCount>1){
			mTestCamera = mPreferences.getSubCameraTestValue() || mPreferences.getMainCameraTestValue();
		} else {
		    mTestCamera = false;
		}

		// Video counts when either the speaker or the receiver variant is on. Example: video
		// receiver, vibrator, mic/receiver and camera on with speaker video off still gives true.
		if ((mTestVideoSwitch || mTestVideoReceiverSwitch) && mTestVibratorSwitch && mTestMicAndReceiver && mTestCamera) {
			mTestAllSwitch = true;
		} else {
			mTestAllSwitch = false;
		}
		// eMMC and IR are read from Preferences here because they have no switch fields. They can
		// keep a run alive even when every media item is off.
		if(!mTestVideoSwitch && !mTestVideoReceiverSwitch && !mTestVibratorSwitch && !mTestMicAndReceiver
				&& !mTestCamera&&!mPreferences.getEmmcTestValue()&&!mPreferences.getIrRemoteTestValue()){  
			mNormalNeed = false;
		}
		Log.i("taoqiong_test","mNormalNeed:"+mNormalNeed);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		PictureQuality.enablePQ(0);
		// initNewTest must come first: it fills mTestIndex and creates mTestHandler, which the
		// surface callback set up in initMainFrame uses.
		initNewTest();
		initMainFrame();
	}

	/**
	 * -1 marks an item that never ran. writeAllDataToNvram copies stored values unchanged, so
	 * untouched items report -1.
	 */
	private void initData() {
		mPreferences.setItemDurationValue("key_video_duration_value", "-1");
		mPreferences.setItemDurationValue("key_video_receiver_duration_value", "-1");
		mPreferences.setItemDurationValue("key_vibrator_duration_value", "-1");
		mPreferences.setItemDurationValue("key_mic_and_receiver_duration_value", "-1");
		mPreferences.setItemDurationValue("key_sub_camera_duration_value", "-1");
		mPreferences.setItemDurationValue("key_main_camera_duration_value", "-1");
		mPreferences.setItemDurationValue("key_camera_duration_value", "-1");
		mPreferences.setEmmcTestResultValue("-1");
	}


    /**
     * After a 1 s delay on mHandler, builds one record of code:value pairs separated by commas and
     * ending in '!'. Example:
     * "100:start,101:v,102:r,103:vib,104:mic,107:cam,122:emmc,108:-1,...,121:-1!" for a
     * single-camera device. Two or more cameras write 105 and 106 instead of 107, and no camera
     * writes neither.
     */
    protected void writeAllDataToNvram() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
            StringBuilder finishData = new StringBuilder();
            String time = "";
            time = mPreferences.getSartTestTimeValue();
            // Code 100 carries the start time stored in onCreate, as a millisecond string, or
            // whatever Preferences returns when no auto start has happened.
            finishData.append("100" + ":");
            finishData.append(time);
            finishData.append(",");
            time = mPreferences.getItemDurationValue("key_video_duration_value");
            Log.i("taoqiong_set","11111111 time:"+time);
            
            finishData.append("101" + ":");
            finishData.append(time);
            finishData.append(",");
            time = mPreferences.getItemDurationValue("key_video_receiver_duration_value");
            finishData.append("102" + ":");
            finishData.append(time);
            finishData.append(",");
            time = mPreferences.getItemDurationValue("key_vibrator_duration_value");
            Log.i("taoqiong_set" , "time:"+time);
            finishData.append("103" + ":");
            finishData.append(time);
            finishData.append(",");
            time = mPreferences.getItemDurationValue("key_mic_and_receiver_duration_value");
            finishData.append("104" + ":");
            finishData.append(time);
            finishData.append(",");
            int cameraNumber = Camera.getNumberOfCameras();
            if(cameraNumber > 1){
                time = mPreferences.getItemDurationValue("key_sub_camera_duration_value");
                finishData.append("105" + ":");
                finishData.append(time);
                finishData.append(",");
                time = mPreferences.getItemDurationValue("key_main_camera_duration_value");
                finishData.append("106" + ":");
                finishData.append(time);
                finishData.append(",");
            } else if(cameraNumber == 1){
                time = mPreferences.getItemDurationValue("key_camera_duration_value");
                finishData.append("107" + ":");
                finishData.append(time);
                finishData.append(",");
            }
            //122 emmc result
            String emmc = mPreferences.getEmmcTestResultValue();
            finishData.append("122" + ":");
            finishData.append(emmc);
            finishData.append(",");
            // Codes 108 to 121 are always written as -1. Code 121 gets no trailing comma, so the
            // '!' follows it directly.
            for(int i = 108; i <= 121; i++){
                if(i == 121){
                    finishData.append(i);
                    finishData.append(":");
                    finishData.append("-1");
                } else {
                    finishData.append(i);
                    finishData.append(":");
                    finishData.append("-1");
                    finishData.append(",");
                }
                
            }
            finishData.append("!");
            
            Log.i("taoqiong_finish_data" , "finishData.toString():"+finishData.toString());
            //save aging test data in nvram
            NvramOperate.writeFinishData(finishData.toString());
            
                // The broadcast goes out after the NVRAM write, so any listener refreshing its
                // view sees the new data.
                Intent intent = new Intent(
                        MainActivity.ACTION_UPDATE_AGING_VIEW);
                sendBroadcast(intent);
                // The screen is turned off only when the run ended with no follow-up test and
                // StringUtils.finsihScreenOff is set.
                if(isFinish){
                	if(StringUtils.finsihScreenOff)
                	{
                		StringUtils.screenOff(MainActivity.this);
                	}
				}
			}
		}, 1000);
	}
    
    private static final String ACTION_UPDATE_AGING_VIEW = "aging_update_view_action";

	/**
	 * Rebuilds the media view inside main_frame and wires up the video view, camera preview,
	 * chronometer and exit text. Testing starts only when the video surface becomes available.
	 */
	private void initMainFrame() {
		mMainFrame = (FrameLayout) findViewById(R.id.main_frame);
		mMainFrame.removeAllViews();
		mMainFrameMediaView = LayoutInflater.from(this).inflate(R.layout.media_view, null);
		mVideoView = (TextureVideoView) mMainFrameMediaView.findViewById(R.id.video_view);
		mVideoView.setStartAndStopMicAndReceiver(mSAMAR);
		mMediaView = mMainFrameMediaView.findViewById(R.id.video_view_l);

		// Testing does not start in onCreate but here, because the video view needs its
		// SurfaceTexture first.
		mVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				android.util.Log.i("muxinwu1", "WifiListActivity TextureVideoView onSurfaceTextureAvailable width = "
						+ width + "---height = " + height);
				// The speaker is used only when speaker video is enabled. The receiver video
				// variant still needs the surface set.
				if (mTestVideoSwitch || mTestVideoReceiverSwitch) {
					mVideoView.setSurfaceTexture(surface);
					mVideoView.setOutputSpeaker(mTestVideoSwitch);
				}
				// The if/else below sets the receiver again, so in the end the receiver is on
				// exactly when video receiver or mic/receiver testing is enabled.
				if (!mTestMicAndReceiver) {
					mVideoView.setOutputReceiver(mTestVideoReceiverSwitch);
				}
				if (mTestVideoReceiverSwitch || mTestMicAndReceiver) {
					mVideoView.setOutputReceiver(true);
				} else {
					mVideoView.setOutputReceiver(false);
				}
				// One-by-one mode starts with the first entry of mTestIndex. allTestOneByOne then
				// schedules each following item.
				if (mOneByOneTest) {
					if (mTestHandler != null) {
						mTestHandler.sendEmptyMessage(mTestIndex[0]);
					}
				} else {
					// In alternating mode, camera starts first when enabled, and video then
					// arrives 20 s later through alternateTestCameraAndVideo. Vibrator and
					// mic/receiver run continuously alongside.
					if (mTestCamera) {
						if (mTestHandler != null) {
							mTestHandler.sendEmptyMessage(MSG_START_CAMERA_TEST);
						}
					} else if (mTestVideoSwitch || mTestVideoReceiverSwitch) {
						if (mTestHandler != null) {
							mTestHandler.removeMessages(MSG_START_VIDEO_TEST);
							mTestHandler.sendEmptyMessage(MSG_START_VIDEO_TEST);
						}
					}
					if (mTestVibratorSwitch) {
						startVibrator();
					}
					// When speaker video also runs, recording is started instead by
					// mTestMicAndReceiverRunnable once the video has been prepared.
					if (mTestMicAndReceiver && !mTestVideoSwitch) {
						startMicAndReceiver();
					}
				}
				// The timer starts only when at least one item is enabled, matching the
				// mNormalNeed rule in onCreate.
				if (mTestVideoSwitch || mTestVideoReceiverSwitch || mTestVibratorSwitch || mTestMicAndReceiver
						|| mTestCamera || mPreferences.getEmmcTestValue() || mPreferences.getIrRemoteTestValue()) {
					mChTimer.start();
				}
				mTestInfo = (TextView) mMainFrameMediaView.findViewById(R.id.test_info_id);
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				android.util.Log.i("muxinwu1", "WifiListActivity TextureVideoView onSurfaceTextureSizeChanged width = "
						+ width + "---height = " + height);
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				
			}
		});
		// postPrepared posts the toggle runnable to mHandler. The runnable removes its own pending
		// copy first, so repeated prepares do not stack toggles.
		mVideoView.setVideoViewInterface(new TextureVideoView.VideoViewInterface() {

			@Override
			public void postPrepared() {
				mHandler.post(mTestMicAndReceiverRunnable);
			}
		});
		mCameraPreviewView = (AutoFitTextureView) mMainFrameMediaView.findViewById(R.id.preview_view);
		TextView chTextView = (TextView) mMainFrameMediaView.findViewById(R.id.chronometer);
		chTextView.setOnTouchListener(this);
		// mTestInfo first points at the exit text. The surface callback later reassigns it to the
		// test info view.
		mTestInfo = (TextView) mMainFrameMediaView.findViewById(R.id.test_exit_id);
		mTestInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDailog();
				
			}
		});
		mTestInfo.setText(R.string.agintg_exit_ps_title);
		mTestInfo.setTextColor(0xffff0000);

		// When a timer already exists, its elapsed time is passed to the new ChTimer so the count
		// carries on instead of restarting.
		if (mChTimer == null) {
			mChTimer = new ChTimer(this, chTextView, mHandler);
		}else {
			long time=mChTimer.getTime();
			mChTimer = new ChTimer(this, chTextView, mHandler,time);
		}
		mVideoView.setTimer(mChTimer);
		mMainFrame.addView(mMainFrameMediaView);
		mMediaView.setOnTouchListener(this);
		// A CameraTest2 is created on every rebuild against the freshly inflated preview view.
		// startCameraTest also creates one if this field is null.
		mCameraTest = new CameraTest2(MainActivity.this, mCameraPreviewView);
	}

	/**
	 * Switches charging on above 75% battery and off at or below 70%.
	 */
	  private BroadcastReceiver mBatteryLevel = new BroadcastReceiver() {
	      @Override public void onReceive(Context context, Intent intent) {
	    	  // A missing level extra reads as 0, which switches charging off.
	    	  int currentLevel = intent.getIntExtra("level", 0);
	              Log.i("taoqiong_level",
	                      "currentLevel:"+ currentLevel);
	        	// Hysteresis band: 80 sends "1", 72 sends nothing and keeps the last state, 65
	        	// sends "0". At exactly 75, "1" is sent.
	        	if( currentLevel >= 75){
		        	updateChargeStatus("1");
	        	} else if( currentLevel <= 70){
		        	updateChargeStatus("0");
	        	}
	      }
	  };

    /**
     * The node is not written here. The value and mChargePath travel in a broadcast for a receiver
     * of that action.
     */
    public void updateChargeStatus(String content){
        Intent intent = new Intent("agui.update.charge.status");
        intent.putExtra("test.content.value", content);
        intent.putExtra("test.filepath.value", mChargePath);
        sendBroadcast(intent);
    }


	/**
	 * Exit needs a confirmation. Any exception while building or showing the dialog is swallowed,
	 * and the run then simply continues.
	 */
	protected void exitDailog() {
		try{
			new AlertDialog.Builder(this).setMessage(R.string.agintg_exit_ps_dialog_title)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							
						}
					}).setNegativeButton(android.R.string.no, null).create().show();
		}
		catch (Exception el){
			
		}
	}
	
	@Override
	public void onBackPressed() {
		exitDailog();
	}

	public ChTimer getChTimer() {
		return mChTimer;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		android.util.Log.i("muxinwu1", "onWindowFocusChanged hasFocus = " + hasFocus);
	}

	@Override
	protected void onStart() {
		super.onStart();
		android.util.Log.i("muxinwu1", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		android.util.Log.i("muxinwu1", "onRestart mMainFrame addView mMainFrameMediaView width = "+mVideoView.getWidth()+"---height = "+mVideoView.getHeight());
	}

	/**
	 * Leaving the screen ends the run: finish() plus a cleared mEmmcNeed, so the background loop
	 * stops and results are written.
	 */
	@Override
	protected void onStop() {
		Log.i("taoqiong_dialog", "onstop");
		super.onStop();
		finish();
		mEmmcNeed=false;
		
	}

	/**
	 * Saves and maxes the music volume, blocks the status bar from expanding and force-stops other
	 * apps. It then starts the background task, which runs until the end of the run even without
	 * eMMC testing.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mStatusBar.disable(StatusBarManager.DISABLE_EXPAND);
		if (mAudioManager != null) {
			mCurrentVolume = mAudioManager.getStreamVolume(AUDIO_STREAM);
			int maxVolume = mAudioManager.getStreamMaxVolume(AUDIO_STREAM);
			mAudioManager.setStreamVolume(AUDIO_STREAM, maxVolume, 0);
		}
		stopAllApps();
        // The task is started on a new cached pool, so it does not wait behind other AsyncTasks on
        // the default serial executor.
        new EmmcAsyncTast().executeOnExecutor(Executors.newCachedThreadPool());
		
		if(!mNormalNeed){
		  // With nothing to test, message 0 is sent at once, so the task ends right away and the
		  // record is written with its stored values.
		  mHandler.sendEmptyMessage(0);	
		 }
	}

	@Override
	protected void onDestroy() {
		Log.i("taoqiong_dialog","onDestroy");
		super.onDestroy();
		mKeyguardLock.reenableKeyguard();
		mEmmcNeed=false;
	}

	@Override
	protected void onPause() {
		Log.i("taoqiong_dialog", "onpause");
		super.onPause();
		mEmmcNeed=false; 
		// The sequencing handler goes first, so no queued start message can restart an item while
		// items are being stopped.
		stopTestHandlerThread();
		mStatusBar.disable(StatusBarManager.DISABLE_NONE);
		if (mTestVideoSwitch || mTestVideoReceiverSwitch) {
			stopPlayVideo();
		}
		if (mTestVibratorSwitch) {
			stopVibrator();
		}
		if (mTestMicAndReceiver) {
			mHandler.removeCallbacks(mTestMicAndReceiverRunnable);
			stopMicAndReceiver();
		}
		if (mTestCamera) {
			if (mCameraTest != null) {
				mCameraTest.ReaseCameraTest();
			}
		}
		if (mAudioManager != null) {
			if (mCurrentVolume != -1) {
				mAudioManager.setStreamVolume(AUDIO_STREAM, mCurrentVolume, 0);
			}
		}

		if (mChTimer != null) {
			mChTimer.stop();
		}
		finish();
	}

	/**
	 * Picks the open or close label for a menu entry. For MENU_ID_TEST_ALL it also recomputes
	 * mTestAllSwitch, here requiring speaker video specifically. An unknown id returns 0.
	 */
	private int getMenuItemStrId(int itemId) {
		int strId = 0;
		switch (itemId) {
		case MENU_ID_TEST_ALL:
			if (mTestVideoSwitch && mTestVibratorSwitch && mTestMicAndReceiver && mTestCamera) {
				strId = R.string.all_test_close;
				mTestAllSwitch = true;
			} else {
				mTestAllSwitch = false;
				strId = R.string.all_test_open;
			}
			break;
		case MENU_ID_TEST_VIDEO:
			if (mTestVideoSwitch) {
				strId = R.string.video_test_close;
			} else {
				strId = R.string.video_test_open;
			}
			break;
		case MENU_ID_TEST_VIBRATOR:
			if (mTestVibratorSwitch) {
				strId = R.string.vibrator_test_close;
			} else {
				strId = R.string.vibrator_test_open;
			}
			break;
		case MENU_ID_TEST_MIC_AND_RECEIVER:
			if (mTestMicAndReceiver) {
				strId = R.string.mic_and_receiver_test_close;
			} else {
				strId = R.string.mic_and_receiver_test_open;
			}
			break;
		case MENU_ID_TEST_CAMERA:
			if (mTestCamera) {
				strId = R.string.camera_test_close;
			} else {
				strId = R.string.camera_test_open;
			}
			break;
		default:
			break;
		}
		return strId;
	}

	/**
	 * Recomputes mTestAllSwitch. Only when not every item is on does it also stop the timer when
	 * nothing at all is enabled, or restart it otherwise.
	 */
	private void resetTestAllSwitch() {
		if (mTestVideoSwitch && mTestVibratorSwitch && mTestMicAndReceiver && mTestCamera) {
			mTestAllSwitch = true;
		} else {
			mTestAllSwitch = false;
			if (!mTestVideoSwitch && !mTestVideoReceiverSwitch && !mTestVibratorSwitch && !mTestMicAndReceiver
					&& !mTestCamera) {
				mChTimer.stop();
			}else {
				mChTimer.start();
			}
		}
	}

	private void startPlayVideo() {
		if (mVideoView != null) {
			// Builds an android.resource URI pointing at R.raw.test_video inside this app's own
			// package.
			Uri uri = Uri.parse("" + ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + '/'
					+ R.raw.test_video);
			if(mVideoView.getVisibility()!=View.VISIBLE){
				mVideoView.setVisibility(View.VISIBLE);
			}
			mVideoView.setVideoURI(uri);
		}
	}

	/**
	 * The view is hidden only when it was actually playing.
	 */
	private void pausePlayVideo() {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				if(mVideoView.getVisibility()!= View.GONE){
					mVideoView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Continues paused playback in place when the view is still in a playback state. Otherwise it
	 * reloads the video from its URI.
	 */
	private void resumePlayVideo() {
		if (mVideoView != null) {
			if (mVideoView.isInPlaybackState() && !mVideoView.isPlaying()) {
				if(mVideoView.getVisibility() != View.VISIBLE){
					mVideoView.setVisibility(View.VISIBLE);
				}
				mVideoView.start();
			} else {
				startPlayVideo();
			}
		}
	}

	/**
	 * Durations are stored only if the video was playing. Receiver only: the full timer value.
	 * Speaker video with mic/receiver: the timer minus the mic time, e.g. 600 minus 120 stores
	 * 480. Speaker video alone: the full timer. Other combinations store nothing here.
	 */
	private void stopPlayVideo() {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.stopPlayback();
				if(mVideoView.getVisibility() != View.GONE){
					mVideoView.setVisibility(View.GONE);
				}
				if (mTestVideoReceiverSwitch && !mTestVideoSwitch && !mTestMicAndReceiver) {
					mPreferences.setItemDurationValue("key_video_receiver_duration_value", mChTimer.getTime() + "");
				} else	if (mTestVideoSwitch&&mTestMicAndReceiver) {
					mPreferences.setItemDurationValue("key_video_duration_value", mChTimer.getTime()-mTestMicAndReceiverDuration+"");
					Log.i("taoqiong_set", "11111111111111:"+(mChTimer.getTime()-mTestMicAndReceiverDuration));
				} else if(mTestVideoSwitch&&!mTestMicAndReceiver&&!mTestVideoReceiverSwitch){
					mPreferences.setItemDurationValue("key_video_duration_value", mChTimer.getTime()+"");
					Log.i("taoqiong_set" , "2222222222:"+(mChTimer.getTime()));
				}
			}
		}
	}

	/**
	 * -1 means the vibrator is not running. mEndTimeVibratorTest is the running total over every
	 * start/stop pair.
	 */
	private long mStartTimeVibratorTest = -1L;
	private long mEndTimeVibratorTest = 0L;

	private void startVibrator() {
		if (mVibrator != null) {
			// Vibrator patterns alternate off and on times in milliseconds. Repeat index 0 loops
			// the pattern, 2 s off then 2 s on, until cancel().
			long pattern[] = { 2000, 2000 };
			mVibrator.vibrate(pattern, 0);
			mStartTimeVibratorTest = mChTimer.getTime();
		}
	}
	

	private void stopVibrator() {
		if (mVibrator != null) {
			mVibrator.cancel();
			if (mStartTimeVibratorTest != -1) {
				// Adds this run's length to the total. Example: start 100, stop 400 adds 300; a
				// later run from 500 to 700 brings the total to 500.
				mEndTimeVibratorTest += (mChTimer.getTime() - mStartTimeVibratorTest);
				mStartTimeVibratorTest = -1;
				mPreferences.setItemDurationValue("key_vibrator_duration_value", mEndTimeVibratorTest + "");
				Log.i("taoqiong_set" , "mEndTimeVibratorTest:"+mEndTimeVibratorTest);
			}
		}
	}

	/**
	 * The null check stops a second call from starting another recording thread while one runs.
	 */
	private void startMicAndReceiver() {
		if (mRecordThread == null) {
			mRecordThread = new RecordThread();
			mRecordThread.start();
			mTestMicAndReceiverStartTime = mChTimer.getTime();
		}
	}

	/**
	 * join() waits for the recording thread to exit; an interrupt is ignored. The thread reference
	 * is cleared either way so the next start can create a new one.
	 */
	private void stopMicAndReceiver() {
		if (mRecordThread != null) {
			mRecordThread.stopRecord();
			try {
				mRecordThread.join();
			} catch (InterruptedException e) {
			}
			mRecordThread = null;
			if (mTestMicAndReceiverStartTime != -1) {
				mTestMicAndReceiverDuration += (mChTimer.getTime() - mTestMicAndReceiverStartTime);
				mTestMicAndReceiverStartTime = -1;
				
				// The time is stored only when positive. The same value is also copied to the
				// video receiver key, since recording uses the receiver.
				if (mTestMicAndReceiverDuration > 0) {
					mPreferences.setItemDurationValue("key_mic_and_receiver_duration_value",
							mTestMicAndReceiverDuration + "");
					if (mTestVideoReceiverSwitch) { // the receiver time also counts for the video receiver item
						mPreferences.setItemDurationValue("key_video_receiver_duration_value", mTestMicAndReceiverDuration + "");
					}
				}
			}
		}
	}

	/**
	 * Creates the camera test lazily in case initMainFrame has not run yet.
	 */
	private void startCameraTest() {
		if (mCameraTest == null) {
			mCameraTest = new CameraTest2(MainActivity.this, mCameraPreviewView);
		}
		mCameraTest.startCameraTest();
	}

	private void stopCameraTest() {
		if (mCameraTest != null) {
			mCameraTest.stopCameraTest();
		}
	}
    /**
     * Opens an external RAM test activity by explicit component. Any failure, such as the app
     * being absent, is swallowed and the run just ends.
     */
    private void startRamTest(){
        try{
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setComponent(new ComponentName("com.agui.app.memtester", "com.agui.app.memtester.ram.RamTestActivity"));
            i.putExtra("from_auto_aging_test", true);
            startActivity(i);
        }catch(Exception e){
        }

    }
	/**
	 * StringUtils.createRamFile() runs before launching the power on/off activity. An exception
	 * from either step stops the rest silently.
	 */
	private void startAutoPowerOnOffTest(){
		try{
			StringUtils.createRamFile();
			Intent powerOnOff = new Intent();
			powerOnOff.setClassName("com.agold.autopoweronoff", "com.agold.autopoweronoff.MainActivity");
			powerOnOff.putExtra("from_auto_aging_test", true);
			startActivity(powerOnOff);
		}catch(Exception e){
		}
	}

	/**
	 * Created from the UI thread with no looper argument, so messages run on the main thread. It
	 * dispatches on the mode flag read at construction.
	 */
	private class TestHandler extends Handler {

		public TestHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (mOneByOneTest) {
				allTestOneByOne(msg);
			} else {
				alternateTestCameraAndVideo(msg.what);
		   }
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		android.util.Log.i("muxinwu1", "onTouch v = " + v.toString());
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = (int) motionEvent.getRawX();
			mLastY = (int) motionEvent.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) motionEvent.getRawX() - mLastX;
			int dy = (int) motionEvent.getRawY() - mLastY;

			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;

			if (left < 0) {
				left = 0;
				right = left + v.getWidth();
			}

			if (right > mScreenWidth) {
				right = mScreenWidth;
				left = right - v.getWidth();
			}

			if (top < 0) {
				top = 0;
				bottom = top + v.getHeight();
			}

			if (bottom > mScreenHeight) {
				bottom = mScreenHeight;
				top = bottom - v.getHeight();
			}

			v.layout(left, top, right, bottom);

			mLastX = (int) motionEvent.getRawX();
			mLastY = (int) motionEvent.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}

		return false;
	}

	/**
	 * These codes are used both as message what, meaning start this item, and as arg1 in
	 * one-by-one mode, meaning stop this item.
	 */
	private final int MSG_START_CAMERA_TEST = 100;
	private final int MSG_START_VIDEO_TEST = 101;
	private final int MSG_START_VIBRATOR_TEST = 102;
	private final int MSG_START_MIC_RECEIVER_TEST = 103;
	/**
	 * Holds the enabled start codes in fixed order: camera, video, vibrator, mic/receiver. It ends
	 * with 0, and five slots fit four items plus that end marker.
	 */
	private int[] mTestIndex;
	private int mIndex = 0;
	/**
	 * Read once when the activity is constructed. A changed property takes effect only for a new
	 * activity instance.
	 */
	private boolean mOneByOneTest = SystemProperties.getBoolean("ro.agui.one_by_one_aging", false);

	/**
	 * Example: camera and vibrator enabled gives {100, 102, 0, 0, 0}, and mIndex starts at 0.
	 */
	private void initNewTest() {
		mTestIndex = new int[5];
		int item = 0;
		mIndex = 0;
		if (mTestCamera) {
			mTestIndex[item] = MSG_START_CAMERA_TEST;
			item++;
		}
		if (mTestVideoSwitch || mTestVideoReceiverSwitch) {
			mTestIndex[item] = MSG_START_VIDEO_TEST;
			item++;
		}
		if (mTestVibratorSwitch) {
			mTestIndex[item] = MSG_START_VIBRATOR_TEST;
			item++;
		}
		if (mTestMicAndReceiver) {
			mTestIndex[item] = MSG_START_MIC_RECEIVER_TEST;
			item++;
		}
		// 0 marks the end of the test sequence
		mTestIndex[item] = 0;
		startTestHandlerThread();
	}

	/**
	 * With both enabled, each message stops the other item and schedules it 20 s later, so camera
	 * and video swap every 20 s. With only one enabled, that item just runs with nothing
	 * scheduled.
	 */
	private void alternateTestCameraAndVideo(int msg) {
		if (msg == MSG_START_CAMERA_TEST) {
			if (mTestVideoSwitch || mTestVideoReceiverSwitch) {
				stopPlayVideo();
				if (mTestHandler != null) {
					mTestHandler.removeMessages(MSG_START_VIDEO_TEST);
					mTestHandler.sendEmptyMessageDelayed(MSG_START_VIDEO_TEST, 20000);
				}
			}
			startCameraTest();
		} else if (msg == MSG_START_VIDEO_TEST) {
			if (mTestCamera) {
				stopCameraTest();
				if (mTestHandler != null) {
					mTestHandler.removeMessages(MSG_START_CAMERA_TEST);
					mTestHandler.sendEmptyMessageDelayed(MSG_START_CAMERA_TEST, 20000);
				}
			}
			startPlayVideo();
		}
	}

	/**
	 * arg1 names the item to stop and what names the item to start, and the next switch is always
	 * queued 20 s ahead. Example with {100, 102, 0}: what=100 starts camera and queues arg1=100,
	 * what=102; next, camera stops, vibrator starts, and the index wraps back to 0.
	 */
	private void allTestOneByOne(Message msg) {
		if(mTestHandler == null) return;
		// A new Message is built because the incoming one is recycled by the looper once
		// handleMessage returns.
		Message sendMsg = new Message();
		if (msg.arg1 == MSG_START_CAMERA_TEST) {
			stopCameraTest();
		} else if (msg.arg1 == MSG_START_VIDEO_TEST) {
			stopPlayVideo();
		} else if (msg.arg1 == MSG_START_VIBRATOR_TEST) {
			stopVibrator();
		} else if (msg.arg1 == MSG_START_MIC_RECEIVER_TEST) {
			stopMicAndReceiver();
		}
		// Drops any pending copy of the current code so the same item is not queued twice.
		mTestHandler.removeMessages(mTestIndex[mIndex]);
		// Advances while a next nonzero code exists. Otherwise the pre-increment is skipped and
		// the assignment inside the index resets mIndex to 0, starting over.
		if (mIndex < (mTestIndex.length - 1) && mTestIndex[mIndex] != 0 && mTestIndex[mIndex + 1] != 0) {

			sendMsg.arg1 = mTestIndex[mIndex];
			sendMsg.what = mTestIndex[++mIndex];
			mTestHandler.sendMessageDelayed(sendMsg, 20000);
		} else {
			sendMsg.arg1 = mTestIndex[mIndex];
			sendMsg.what = mTestIndex[mIndex = 0];
			mTestHandler.sendMessageDelayed(sendMsg, 20000);
		}
		if (msg.what == MSG_START_CAMERA_TEST ) {
			startCameraTest();
		} else if (msg.what == MSG_START_VIDEO_TEST ) {
			startPlayVideo();
		} else if (msg.what == MSG_START_VIBRATOR_TEST ) {
			startVibrator();
		} else if (msg.what == MSG_START_MIC_RECEIVER_TEST ) {
			startMicAndReceiver();
		}
	}

	/**
	 * Only creates the TestHandler, bound to the calling thread's looper; no separate thread is
	 * started.
	 */
	private void startTestHandlerThread() {
		if (mTestHandler == null) {
			mTestHandler = new TestHandler();
		}
	}

	/**
	 * Removes pending start messages and nulls the field. Callers check mTestHandler for null, so
	 * nothing more is queued after a pause.
	 */
	private void stopTestHandlerThread() {
		if (mTestHandler == null) return;
		try {
			if (!mOneByOneTest) {
				mTestHandler.removeMessages(MSG_START_CAMERA_TEST);
				mTestHandler.removeMessages(MSG_START_VIDEO_TEST);
			} else {
				// Walks only up to the 0 end marker, the same codes that allTestOneByOne can have
				// queued.
				for (int i = 0; i < mTestIndex.length && mTestIndex[i] != 0; i++) {
					mTestHandler.removeMessages(mTestIndex[i]);
				}
			}
			mTestHandler = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Force-stops every launcher app except this one and a few whitelisted packages.
	 */
	private void stopAllApps() {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// MATCH_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept their
		// data.
		List<ResolveInfo> allApps = getPackageManager().queryIntentActivities(mainIntent,
				PackageManager.MATCH_UNINSTALLED_PACKAGES);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// A package with several launcher activities is stopped once for each of them; three
		// package names, this app included, are skipped.
		for (ResolveInfo app : allApps) {
			String packageName = app.activityInfo.packageName;
			if (!packageName.equals("com.brimevio.AgingTest") && !packageName.equals("com.android.fmradio")
					&& !packageName.equals("com.iqqijni.bbkeyboard")) {
				am.forceStopPackage(packageName);
			}
		}
	}

    /**
     * Handed to the video view through setStartAndStopMicAndReceiver so it can start and stop
     * recording around playback.
     */
    public interface StartAndStopMicAndReceiver {
        void iStartMicAndReceiver();
        void iStopMicAndReceiver();
    }

    /**
     * Accumulated mic and receiver test time
     */
    private long mTestMicAndReceiverDuration = 0;
    /**
     * Timer value when the current mic and receiver run started
     */
    private long mTestMicAndReceiverStartTime = 0;
    /**
     * Toggle interval
     */
    private long mTestMicAndReceiverRunnableDelay = 5 * 1000;
    /**
     * Every caller of the runnable posts it to mHandler, so it runs on the main thread; the lock
     * only orders its steps.
     */
    private final Object mTestMicAndReceiverSync = new Object();
    /**
     * Toggles the mic and receiver test while video plays on the speaker.
     */
    private Runnable mTestMicAndReceiverRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mTestMicAndReceiverSync) {
                if (mHandler.hasCallbacks(mTestMicAndReceiverRunnable)) {
                    mHandler.removeCallbacks(mTestMicAndReceiverRunnable);
                }
                if (!mTestMicAndReceiver) {
                    return;
                }
                if (mTestVideoSwitch) {
                    if (mRecordThread != null) {
                        stopMicAndReceiver();
                    } else {
                        startMicAndReceiver();
                    }
                    mHandler.postDelayed(mTestMicAndReceiverRunnable, mTestMicAndReceiverRunnableDelay);
                } else {
                    if (mRecordThread == null) {
                        startMicAndReceiver();
                    }
                }
            }
        }
    };

    /**
     * Lets the video view start and stop the mic and receiver test.
     */
    private StartAndStopMicAndReceiver mSAMAR = new StartAndStopMicAndReceiver(){

        @Override
        public void iStartMicAndReceiver() {
            if (mTestMicAndReceiver) {
                startMicAndReceiver();
            }
        }

        @Override
        public void iStopMicAndReceiver() {
            if (mTestMicAndReceiver) {
                stopMicAndReceiver();
            }
        }

    };
    
    /**
     * Sends an IR pattern every 5 seconds.
     */
    private Handler mIrRometeTestHandler =  new Handler(){
    	public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_IR_TRANSMIT:
					// ConsumerIrManager patterns alternate on and off durations in microseconds.
					final int[] patterns = { 9024, 4464, 576, 1632, 576, 560, 576, 1616, 592, 560, 
											576, 1632, 560, 576, 592, 1616, 592, 560, 576, 576, 
											576, 1632, 576, 560, 592, 1616, 576, 560, 576, 1632, 
											560, 592, 560, 1632, 576, 560, 592, 560, 576, 576, 
											592, 1616, 592, 560, 576, 576, 560, 576, 592, 1616, 
											576, 1616, 592, 1616, 592, 1616, 576, 560, 576, 1632, 
											560, 1632, 576, 1632, 576, 576, 592, 40000 };
					// The first argument is the carrier frequency in hertz.
					mIRManager.transmit(38000, patterns);
					
					mIrRometeTestHandler.sendEmptyMessageDelayed(MSG_IR_TRANSMIT, 5000);
				break;
			}
			
			
		};
    };

    /**
     * onPreExecute resets counters on the UI thread, doInBackground loops while mEmmcNeed holds,
     * and onPostExecute stores the results and triggers the NVRAM write.
     */
    private class EmmcAsyncTast extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.i("taoqiong_emmc","doInBackground emmc test:"+mPreferences.getEmmcTestValue());

            Log.i("taoqiong_irremote","doInBackground irremote mIRCheckFlag:"+mIRCheckFlag);
            // IR needs the static switch, the preference and a detected emitter. The first
            // transmit happens 5 s after the task starts.
            if(StringUtils.IrremoteTest && mPreferences.getIrRemoteTestValue() && mIRCheckFlag){
            	if(mIrRometeTestHandler.hasMessages(MSG_IR_TRANSMIT)){
            		mIrRometeTestHandler.removeMessages(MSG_IR_TRANSMIT);
            	}
            	Message msg = new Message();
            	msg.what = MSG_IR_TRANSMIT;
            	mIrRometeTestHandler.sendMessageDelayed(msg, 5*1000);
            }
            
            // Each pass reuses one file name, EmmcTestFile plus files, for write, hash, read,
            // verify and delete, and then moves on to the next index.
            if(mPreferences.getEmmcTestValue()){
                if (!mParentFile.exists()) {
                    mParentFile.mkdirs();
                }
                deleteOriginFiles();
                // write, checksum, read, verify and delete until the test stops
                while (mEmmcNeed) {
                    writeFile();
                    getCheckSumCode();
                    readFile();
                    checkSumCode();
                    deleteFile();
                    files++;
                }
            }else{
                // Without eMMC testing the task still waits here until mEmmcNeed clears, so that
                // onPostExecute and its NVRAM write happen at the end of the run.
                while(mEmmcNeed){
                    Log.i("taoqiong_emmc","while...........");
                }
                Log.i("taoqiong_emmc","end while...........");
            }
            
            return null;
        }

        private void checkInnerSizeOk() {
            File dir = new File("/sdcard/");
            // The first two divisions are on longs and truncate. Example: 8589934592 bytes becomes
            // 8192, then divided by 1024.0 gives 8.0.
            double freeGB = dir.getFreeSpace() / 1024 / 1024 / 1024.0;
        }

        /**
         * Deletes files left over in the test directory.
         */
        private void deleteOriginFiles() {
            // Removes only regular files directly inside the directory; subdirectories are left
            // alone.
            File file = new File(mParentPath);
            if (!file.exists()) {
                return;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.exists() && f.isFile()) {
                        f.delete();
                    }
                }
            }
        }

        /**
         * Deletes the current test file.
         */
        public void deleteFile() {
            File f = new File(mParentPath, "EmmcTestFile" + files);
            if (f.exists() && f.isFile()) {
                f.delete();
            }
        }

        /**
         * Writes a file of random content with a random size between 1 KB and 3 MB.
         */
        public void writeFile() {
            // nextInt gives 0 to 3145727 and is redrawn while below 1024, so sizes range from 1024
            // to 3145727 bytes, written from one buffer.
            int size = 0;
            while (size < 1024) {
                size = mRD.nextInt(1024 * 1024 * 3);
            }
            // The timing covers file creation as well as the write. Size and time are added only
            // when no exception occurs.
            long writeStartTime = System.currentTimeMillis();
            File f = new File(mParentPath, "EmmcTestFile" + files);
            try {
                f.deleteOnExit();
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f);
                Random random = new Random();
                byte[] buff = new byte[size];
                random.nextBytes(buff);

                try {
                    fos.write(buff);
                } finally {
                    fos.close();
                }
                mWriteFileSize += size;
                mWriteFileTime += (System.currentTimeMillis() - writeStartTime);
            } catch (Exception e) {
                Log.e(TAG, "writeFile error", e);
            }
        }

        /**
         * Stores the MD5 of the file just written.
         */
        private void getCheckSumCode() {
            try {
                File f = new File(mParentPath, "EmmcTestFile" + files);
                byte[] buffer = new byte[1024];
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(f);
                int len;
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                // A positive BigInteger in base 16 drops leading zeros, so the hex can be shorter
                // than 32 characters; getFileMD5 converts the same way, so comparisons agree.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                checkSumCode = bigInt.toString(16);
            } catch (Exception e) {
                Log.e(TAG, "getCheckSumCode error", e);
            }
        }

        /**
         * Reads the current test file back.
         */
        private void readFile() {
            // available() sets the buffer size, and that count is what gets added to
            // mReadFileSize.
            try {
                long readStartTime = System.currentTimeMillis();
                File f = new File(mParentPath, "EmmcTestFile" + files);
                if (f.exists() && f.isFile()) {
                    FileInputStream in = new FileInputStream(f);
                    int size = in.available();
                    byte[] buffer = new byte[size];
                    in.read(buffer);
                    in.close();
                    mReadFileSize += size;
                    mReadFileTime += (System.currentTimeMillis() - readStartTime);
                }
            } catch (Exception e) {
                Log.e(TAG, "readFile error", e);
            }
        }

        /**
         * Counts the file as faulty if its MD5 differs from the one taken after writing.
         */
        private void checkSumCode() {
            Log.i(TAG, "checkFilesSum");
            try {
                File f = new File(mParentPath, "EmmcTestFile" + files);
                if (!checkSumCode.equals(getFileMD5(f))) {
                    mCheckSumExceptionFile++;
                }
            } catch (Exception e) {
                Log.i(TAG, "checkFilesSum e:" + e.getMessage());
            }
        }

        private String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
            if (!file.isFile()) {
                return "";
            }
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return bigInt.toString(16);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(mPreferences.getEmmcTestValue()){
                String emmcTestData = "mWriteFileTime_" + mWriteFileTime + "_mWriteFileSize_" + mWriteFileSize
                        + "_mReadFileTime_" + mReadFileTime + "_mReadFileSize_" + mReadFileSize
                        + "_mCheckSumExceptionFile_" + mCheckSumExceptionFile;
                Log.i("taoqiong_emmc", "emmcTestData:" + emmcTestData);
               
                mPreferences.setEmmcTestResultValue(emmcTestData);
            }
            
            if(StringUtils.IrremoteTest && mPreferences.getIrRemoteTestValue() && mIRCheckFlag && mIrRometeTestHandler.hasMessages(MSG_IR_TRANSMIT)){
            	mIrRometeTestHandler.removeMessages(MSG_IR_TRANSMIT);
            }
            
            Log.i("taoqiong_emmc", "onPostExecute");
                // Called whether or not eMMC testing ran; a run without eMMC keeps the -1 set by
                // initData for code 122.
                writeAllDataToNvram();
            
            // This matches the registration in onPreExecute, which is made on the application
            // context so that it outlasts the activity until here. Charging is switched off when
            // the run ends.
            if (isCharge) {
            getApplicationContext().unregisterReceiver(mBatteryLevel);
    		updateChargeStatus("0");
    		}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute");
            if(mPreferences.getEmmcTestValue()){
                files = 0;
                mEmmcNeed = true;
                mWriteFileTime = 0L;
                mWriteFileSize = 0L;
                mReadFileTime = 0L;
                mReadFileSize = 0L;
                mCheckSumExceptionFile = 0;
            }
            //Iremote init
            if(mPreferences.getIrRemoteTestValue()){
            	// The emitter check happens here, before doInBackground reads mIRCheckFlag, so the
            	// IR start condition sees its value.
            	mIRManager = (ConsumerIrManager)getSystemService(Context.CONSUMER_IR_SERVICE);
            	if(mIRManager!=null){
            		mIRCheckFlag = mIRManager.hasIrEmitter();
            	}
            }
            if (isCharge) {
                // Registering a sticky battery action delivers the current level at once, so
                // charging is set at the very start.
                getApplicationContext().registerReceiver(mBatteryLevel, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("taoqiong_emmc", "onCancelled");
        }
    }
}
