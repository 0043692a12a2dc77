/*
 * Shows the aging-test setup screen: a grid of checkboxes picks which hardware tests run, two
 * fields set the run time, and a text panel shows the results read back from NVRAM. Each checkbox
 * change is saved to Preferences at once, and startEnable re-checks those preferences to decide
 * whether Start is enabled. Start saves the duration in seconds and opens MainActivity with
 * start_auto_test. The activity is also reopened with extras when the RAM or shutdown/boot test
 * returns. It then writes an overall pass/fail flag to the NVRAM record in the background and
 * colours the history menu entry from that flag. The raw NVRAM text cached in initData is what
 * getHoldTime, getAutoRamResult, getAutoShutdownbootTestResult and writeFlagToNvram all parse, so
 * it must be re-read before any of them runs on new data.
 */
package com.brimevio.AgingTest;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CheckItmesActivity extends Activity {

    private GridView mGridView;

    private Button mStart;

    private KeyguardManager mKeyguard;

    private KeyguardManager.KeyguardLock mKeyguardLock;

    private Preferences mPreferences;

    private EditText mDefaultHours;

    private EditText mDefaultMinutes;

    private ItemAdapter mItemAdapter;

    private TextView mHoldTime;

    private ScrollView mScrollView;

    /**
     * One formatter serves every timestamp on screen; NVRAM times are epoch milliseconds that it
     * turns into readable local dates.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Filled from the "ram_test_result" extra; onCreate only logs it.
     */
    private String mRamTestresult;
    /**
     * True when the RAM test started this activity; onCreate then either chains into the power
     * on/off test or writes the flag and shows the result dialog.
     */
    private boolean isFromAutoRamTest = false;

    private String mShutdownbootTestresult;
    /**
     * True when the shutdown/boot test started this activity; combined with the Settings.Global
     * result flag in onCreate.
     */
    private boolean isFromAutoShutdownbootTest = false;

    /**
     * Raw NVRAM text read at creation and again in updateView. Items are looked up by keys such as
     * "100" through "122", and writeFlagToNvram splits it on "!".
     */
    private String initData;

    /** Registered in onCreate for "aging_update_view_action" and unregistered in onDestroy. */
    private BroadcastReceiver mUpdateViewReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	  // Runs before ItemAdapter is built, because the adapter's item list and getHoldTime both
	  // depend on StringUtils' test flags.
	  StringUtils.setRamTestValue();
      initData = NvramOperate.readValue();
        // Keep-screen-on, show-when-locked and turn-screen-on let an unattended run stay visible
        // on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // platform private window flags
        getWindow().addPrivateFlags(0x88000000);
        setContentView(R.layout.check_items);
        mStart = (Button) findViewById(R.id.goto_test);
        mGridView = (GridView) findViewById(R.id.test_item);

        // The application context is enough here because the adapter only inflates grid_item and
        // reads Preferences.
        mItemAdapter = new ItemAdapter(getApplicationContext());
        mGridView.setAdapter(mItemAdapter);

        mKeyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Keyguard is disabled for as long as the activity lives; onDestroy calls reenableKeyguard
        // on this same lock object.
        mKeyguardLock = mKeyguard.newKeyguardLock("unLock");
        mKeyguardLock.disableKeyguard();

        mStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDefaultHours and mDefaultMinutes are assigned further down in onCreate, but the
                // listener only runs on a later click, so they are set by then.
                String defaultHours = mDefaultHours.getText().toString();
                String defaultMinutes = mDefaultMinutes.getText().toString();
                // Duration in seconds: hours × 3600 + minutes × 60. For example, 2 hours and 30
                // minutes gives 7200 + 1800 = 9000. An empty field adds nothing.
                int duration = 0;
                if (defaultHours != null && !defaultHours.equals("")) {
                    duration += Integer.valueOf(defaultHours).intValue() * 3600;
                }
                if (defaultMinutes != null && !defaultMinutes.equals("")) {
                    duration += Integer.valueOf(defaultMinutes).intValue() * 60;
                }
                // With both fields empty or zero, a toast is shown and nothing is saved or
                // started.
                if (duration == 0) {
                    Toast.makeText(CheckItmesActivity.this, R.string.duration_error, Toast.LENGTH_LONG).show();
                    return ;
                }
                // Start is disabled so a second tap can't launch the test twice; onResume and the
                // checkbox listener decide when it is enabled again.
                if(mStart.isEnabled() && mStart!=null)
                    mStart.setEnabled(false);
                // MainActivity reads the duration from Preferences, so it is stored before the
                // launch intent is sent.
                Preferences.getPreferences(CheckItmesActivity.this).setDurationTimeValue(duration);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName componetName = new ComponentName("com.brimevio.AgingTest",
                        "com.brimevio.AgingTest.MainActivity");
                intent.setComponent(componetName);
                intent.putExtra("start_auto_test", true);
                // FLAG_ACTIVITY_NEW_TASK puts the test run in its own task, separate from this
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mDefaultHours = (EditText) findViewById(R.id.id_default_hours);
        mDefaultMinutes = (EditText) findViewById(R.id.id_default_minutes);
        mDefaultMinutes.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Minutes are clamped to 59 because whole hours belong in the hours field. Calling
            // setText("59") fires this watcher again, but 59 passes the check, so there is no
            // loop.
            public void afterTextChanged(Editable str) {
                String value = str.toString();
                Log.i("itemdbg1", "mDefaultMinutes afterTextChanged value = " + value);
                if (value != null && !value.equals("")) {
                    if (Integer.valueOf(value).intValue() >= 60) {
                        mDefaultMinutes.setText("59");
                        return ;
                    }
                }
            }
        });
        mPreferences = Preferences.getPreferences(this);

        mHoldTime = (TextView) findViewById(R.id.hold_time);
		  // The extras below tell whether the activity was reopened by the RAM test or by the
		  // shutdown/boot test.
		  mRamTestresult = getIntent().getStringExtra("ram_test_result");
		  isFromAutoRamTest = getIntent().getBooleanExtra("is_from_auto_ram_test",false);

		  Log.i("agingdbg_abcd","result:" + mRamTestresult + ",isFromAutoRamTeset:" + isFromAutoRamTest);
		  if(isFromAutoRamTest && !TextUtils.isEmpty(mRamTestresult)){
		  }
	  mScrollView = (ScrollView) findViewById(R.id.result_container);

    	Log.i("agingdbg_auto","isFromAutoRamTeset:" + isFromAutoRamTest + ",mPreferences.getAutoPowerOnOffTestValue():" + mPreferences.getAutoPowerOnOffTestValue());
	// After a RAM test, a selected power on/off test is launched next. Otherwise the run is
	// finished, so the flag is written (mode 1) and the result dialog follows 1.5 s later.
	if(isFromAutoRamTest && mPreferences.getAutoPowerOnOffTestValue()){
	    startAutoPowerOnOffTest();
	}else if(isFromAutoRamTest && !mPreferences.getAutoPowerOnOffTestValue()){

		new WriteTonvramAync().execute(1);
		
	       new Handler().postDelayed(new Runnable() {
		   @Override
		   public void run() {
		      StringUtils.showResultDialog(CheckItmesActivity.this);
		   }
	       }, 1500);

	}
      mShutdownbootTestresult = getIntent().getStringExtra("autoshutdownboot_test_result");
      isFromAutoShutdownbootTest = getIntent().getBooleanExtra("is_from_auto_autoshutdownboot_test",false);

      Log.i("agingdbg_abcd","mShutdownbootTestresult:" + mShutdownbootTestresult + ",isFromAutoShutdownbootTeset:" + isFromAutoShutdownbootTest);
      if(isFromAutoShutdownbootTest && !TextUtils.isEmpty(mShutdownbootTestresult)){
      }
      // Result marker stored in Settings.Global; 0 is the default when it is absent.
      int result = Settings.Global.getInt(getContentResolver(),"ro.load.aging.test.result",0);
      Log.i("agingdbg_qiao","result:"+ result +",isFromAutoShutdownbootTest:"+isFromAutoShutdownbootTest);
      // The marker is reset to 0 before handling, so a later start with the same extras doesn't
      // write the flag and show the dialog a second time. The write uses mode 2.
      if(isFromAutoShutdownbootTest && result == 1){
          Settings.Global.putInt(getContentResolver(),"ro.load.aging.test.result",0);
          new WriteTonvramAync().execute(2);
          new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  StringUtils.showResultDialog(CheckItmesActivity.this);
              }
          }, 1500);
      }
      // On "aging_update_view_action", updateView re-reads initData and redraws the panel right
      // away. The NVRAM flag write (mode 3) is posted 100 ms later, so it works from the fresh
      // data.
      registerReceiver(mUpdateViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new WriteTonvramAync().execute(3);
                    }
                }, 100);
                updateView();
            }

        }, new IntentFilter("aging_update_view_action"));
    }

    /**
     * Builds the checkbox list and writes every toggle straight into Preferences. Each checkbox's
     * tag holds its item key, and the click handler switches on that key.
     */
    private class ItemAdapter extends BaseAdapter {

        private String[] mItems;

        private LayoutInflater mLayoutInflater;

        private Preferences mPreferences;

        public ItemAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mPreferences = Preferences.getPreferences(context);

            // The camera entries depend on the camera count: more than one gives main_camera and
            // sub_camera, exactly one gives camera, and none gives no camera entry. emmc always
            // comes last before the optional items.
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount > 1) {
                mItems = new String[] {
                        "video", "video_receiver", "vibrator", "mic_and_receiver",
                        "main_camera", "sub_camera","emmc"
                };
            } else if (cameraCount == 1) {
                mItems = new String[] {
                        "video", "video_receiver", "vibrator", "mic_and_receiver",
                        "camera","emmc"
                };
            } else {
                mItems = new String[] {
                        "video", "video_receiver", "vibrator", "mic_and_receiver","emmc"
                };
            }

			// Optional items are appended in a fixed order (ram, autopoweronoff, irremote), each
			// only when its StringUtils flag is set. For example, with one camera and only ramTest
			// set, the list has 7 entries.
			if(StringUtils.ramTest){
				List<String> items = new ArrayList<String>();
				items.addAll(Arrays.asList(mItems));
				items.add("ram");
				mItems = items.toArray(new String[items.size()]);
			}
            if(StringUtils.shutbootTest){
                List<String> items = new ArrayList<String>();
                items.addAll(Arrays.asList(mItems));
                items.add("autopoweronoff");
                mItems = items.toArray(new String[items.size()]);
            }

             if(StringUtils.IrremoteTest) {
					List<String> items = new ArrayList<String>();
					items.addAll(Arrays.asList(mItems));
					items.add("irremote");
					mItems = items.toArray(new String[items.size()]);
			}	
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        /**
         * Items are never looked up by position outside getView, so getItem and getItemId return
         * placeholders.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle. Its holder is stored on
            // the view so a recycled row skips findViewById; the tag is set for every position.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.grid_item, null);
                holder = new ViewHolder();
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.items);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mCheckBox.setTag(mItems[position]);
            // The checked state always comes from Preferences, so notifyDataSetChanged in onResume
            // shows the saved selections again.
            String itemText = mItems[position];
            if (itemText.equals("video")) {
                holder.mCheckBox.setText(R.string.video_test);
                holder.mCheckBox.setChecked(mPreferences.getVideoTestValue());
            } else if (itemText.equals("video_receiver")) {
                holder.mCheckBox.setText(R.string.video_receiver_test);
                holder.mCheckBox.setChecked(mPreferences.getVideoReceiverTestValue());
            } else if (itemText.equals("vibrator")) {
                holder.mCheckBox.setText(R.string.vibrator_test);
                holder.mCheckBox.setChecked(mPreferences.getVibratorTestValue());
            } else if (itemText.equals("mic_and_receiver")) {
                holder.mCheckBox.setText(R.string.mic_and_receiver_test);
                holder.mCheckBox.setChecked(mPreferences.getMicAndReceiverValue());
            } else if (itemText.equals("camera")) {
                holder.mCheckBox.setText(R.string.camera_test);
                holder.mCheckBox.setChecked(mPreferences.getCameraTestValue());
            } else if (itemText.equals("main_camera")) {
                holder.mCheckBox.setText(R.string.main_camera_test);
                holder.mCheckBox.setChecked(mPreferences.getMainCameraTestValue());
            } else if (itemText.equals("sub_camera")) {
                holder.mCheckBox.setText(R.string.sub_camera_test);
                holder.mCheckBox.setChecked(mPreferences.getSubCameraTestValue());
            } else if (itemText.equals("emmc")) {
                holder.mCheckBox.setText(R.string.emmc_test);
                holder.mCheckBox.setChecked(mPreferences.getEmmcTestValue());
            }  
		else if (itemText.equals("ram")) {
                	holder.mCheckBox.setText(R.string.ram_test);
                	holder.mCheckBox.setChecked(mPreferences.getRamTestValue());
            	}
		else if(itemText.equals("autopoweronoff")){
			holder.mCheckBox.setText(R.string.autopoweronOff_test);
			holder.mCheckBox.setChecked(mPreferences.getAutoPowerOnOffTestValue());
		    }
		else if(itemText.equals("irremote")) {
				holder.mCheckBox.setText(R.string.test_ir_remote);
				holder.mCheckBox.setChecked(mPreferences.getIrRemoteTestValue());
			}

            // Click, not checked-change, is used so that the setChecked calls above don't write
            // back into Preferences while rows are being bound.
            holder.mCheckBox.setOnClickListener(mClick);
            return convertView;
        }

        /**
         * Called after the CheckBox has already toggled, so isChecked is the new value. It saves
         * that value under the tag's preference, then enables or disables Start based on
         * startEnable.
         */
        private OnClickListener mClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof CheckBox) {
                    boolean isChecked = ((CheckBox) v).isChecked();
                    Log.i("itemdbg11", "onCheckedChanged getTag = " + v.getTag() + "---isChecked = "
                            + isChecked);
                    // Tags are always String item keys set in getView; an unknown key changes no
                    // preference but still re-checks Start.
                    String tag = (String) v.getTag();
                    if (tag.equals("video")) {
                        mPreferences.setVideoTestValue(isChecked);
                    } else if (tag.equals("video_receiver")) {
                        mPreferences.setVideoReceiverTestValue(isChecked);
                    } else if (tag.equals("vibrator")) {
                        mPreferences.setVibratorTestValue(isChecked);
                    } else if (tag.equals("mic_and_receiver")) {
                        mPreferences.setMicAndReceiverValue(isChecked);
                    } else if (tag.equals("camera")) {
                        mPreferences.setCameraTestValue(isChecked);
                    } else if (tag.equals("main_camera")) {
                        mPreferences.setMainCameraTestValue(isChecked);
                    } else if (tag.equals("sub_camera")) {
                        mPreferences.setSubCameraTestValue(isChecked);
                    }else if(tag.equals("emmc")) {
                        mPreferences.setEmmcTestValue(isChecked);
                    }
					else if(tag.equals("ram")){
						mPreferences.setRamTestValue(isChecked);
			  		}
					else if(tag.equals("autopoweronoff")){
						mPreferences.setAutoPowerOnOffTestValue(isChecked);
					}
					else if(tag.equals("irremote")) {
						mPreferences.setIrRemoteTestValue(isChecked);
					}
					if (startEnable()) {
						if(!mStart.isEnabled() && mStart!=null)
						mStart.setEnabled(true);
					} else {
						if(mStart.isEnabled() && mStart!=null)
							mStart.setEnabled(false);
					}
				}
            }
        };

        /**
         * Handles the same preference updates as mClick, except that "irremote" has no branch
         * here.
         */
        private OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("itemdbg1", "onCheckedChanged getTag = " + buttonView.getTag()
                        + "---isChecked = " + isChecked);
                String tag = (String) buttonView.getTag();
                if (tag.equals("video")) {
                    mPreferences.setVideoTestValue(isChecked);
                } else if (tag.equals("video_receiver")) {
                    mPreferences.setVideoReceiverTestValue(isChecked);
                } else if (tag.equals("vibrator")) {
                    mPreferences.setVibratorTestValue(isChecked);
                } else if (tag.equals("mic_and_receiver")) {
                    mPreferences.setMicAndReceiverValue(isChecked);
                } else if (tag.equals("camera")) {
                    mPreferences.setCameraTestValue(isChecked);
                } else if (tag.equals("main_camera")) {
                    mPreferences.setMainCameraTestValue(isChecked);
                } else if (tag.equals("sub_camera")) {
                    mPreferences.setSubCameraTestValue(isChecked);
                }else if(tag.equals("emmc")) {
                    mPreferences.setEmmcTestValue(isChecked);
                }
			else if(tag.equals("ram")){
				mPreferences.setRamTestValue(isChecked);	
			}
			else if(tag.equals("autopoweronoff")){
				mPreferences.setAutoPowerOnOffTestValue(isChecked);
			}
                if (startEnable()) {
                    if(!mStart.isEnabled() && mStart!=null)
                        mStart.setEnabled(true);
                } else {
                    if(mStart.isEnabled() && mStart!=null)
                        mStart.setEnabled(false);
                }
            }
        };
    }

    /**
     * Writes the overall pass/fail flag to the NVRAM record off the main thread. The execute
     * argument records which path started it: 1 after the RAM test, 2 after the shutdown/boot
     * test, 3 after the update broadcast.
     */
    private class WriteTonvramAync extends AsyncTask<Integer, Void, Void> {
	private int mode = 0;
        @Override
        protected Void doInBackground(Integer... integers) {
		// Only the first argument is read; mode must be set here because onPostExecute depends on
		// it.
		mode = integers[0];

            writeFlagToNvram();
		
            return null;
	 }

	 @Override
	 protected void onPostExecute(Void result) {
	   super.onPostExecute(result);
	   Log.i("agingdbg_update_mode","mode:" + mode);

	   // Only the broadcast path refreshes the options menu, so onPrepareOptionsMenu recolours the
	   // history entry from the new flag.
	   if(mode == 3){
		invalidateOptionsMenu();
	    }

	    // Sent after every write, whatever the mode, so listeners know the record has changed.
	    sendBroadcast(new Intent("agui.finish.update.record.data"));
	 }
   }

    static class ViewHolder {
        CheckBox mCheckBox;
    }

    /**
     * Re-reads NVRAM into initData before rendering, so getHoldTime and a later writeFlagToNvram
     * both see current data. Nothing happens if the panel view hasn't been found.
     */
    private void updateView() {
        if (mHoldTime != null) {
        	initData = NvramOperate.readValue();
            Log.i("agingdbg_update","update");
            mHoldTime.setText(getHoldTime());
        }
    }

    /**
     * Parses newline-separated "key:value" lines. For each recognised key it stores the text
     * between the first and second colon in a fixed NVRAM item (108–115), which getAutoRamResult
     * reads back. For example, "loop_times:20" stores "20" under item 113. Start and end times are
     * parsed as long; the other values are stored as text.
     */
    private void setAutoRamTestResult(String ramResult)throws Exception{
	    String[] ramresult = ramResult.toString().split("\n");
	    long startTime;
	            	   	    
	     Log.i("agingdbg_log","autoRamTestValue:" + ramResult);
	    for (String s : ramresult) {
	        // Lines are matched with contains, not equals, so the tested order decides which
	        // branch wins when one key's text appears inside another line.
	        if (s.contains("start_time:")) {
	            	Log.i("agingdbg_abc","s:" + s.split(":")[1] + ",ssss:" + s);
	            if(!TextUtils.isEmpty(s.split(":")[1])){
	                startTime = Long.parseLong(s.split(":")[1]);
	                NvramOperate.updataData(108, startTime);
	            } 
	       } else if (s.contains("end_time:")) {
		   if(!TextUtils.isEmpty(s.split(":")[1])){
		    NvramOperate.updataData(109,Long.parseLong(s.split(":")[1]));
		   }  
	        } else if (s.contains("total_ram:")) {
	            	if(!TextUtils.isEmpty(s.split(":")[1])){
	              NvramOperate.updataData(110, s.split(":")[1]);		
	            	}
	        } else if (s.contains("available_ram:")) {
	            	if(!TextUtils.isEmpty(s.split(":")[1])){
	            		NvramOperate.updataData(111, s.split(":")[1]);
			}
		} else if (s.contains("intput_ram:")) {
	          if(!TextUtils.isEmpty(s.split(":")[1])){
	              NvramOperate.updataData(112, s.split(":")[1]);
	          }
		} else if (s.contains("loop_times:")) {
	          if(!TextUtils.isEmpty(s.split(":")[1])){
		    NvramOperate.updataData(113, s.split(":")[1]);
		  }
		} else if (s.contains("fact_test_times:")) {
	           if(!TextUtils.isEmpty(s.split(":")[1])){
		    NvramOperate.updataData(114, s.split(":")[1]);
		   }
		} else if (s.contains("final_test_result:")) {
	           if(!TextUtils.isEmpty(s.split(":")[1])){
		    NvramOperate.updataData(115, s.split(":")[1]);
		   }
	       }
	    }
    	}

   /**
    * Same line format as the RAM parser. It writes items 116–121, which
    * getAutoShutdownbootTestResult reads back, and parses start and end times as long.
    */
   private void setAutoShutdownbootTestResult(String shutdownbootResult)throws Exception{
       String[] shutboot = shutdownbootResult.toString().split("\n");
       long startTime;

       Log.i("agingdbg_log","getAutoShutdownbootTestResult:" + shutdownbootResult);
       for (String s : shutboot) {
           if (s.contains("autoshutdownboot_start_time:")) {
               Log.i("agingdbg_abc","s:" + s.split(":")[1] + ",ssss:" + s);
               if(!TextUtils.isEmpty(s.split(":")[1])){
                   startTime = Long.parseLong(s.split(":")[1]);
                   NvramOperate.updataData(116, startTime);
               }
           } else if (s.contains("autoshutdownboot_end_time:")) {
               if(!TextUtils.isEmpty(s.split(":")[1])){
                   NvramOperate.updataData(117,Long.parseLong(s.split(":")[1]));
               }
           } else if (s.contains("autopoweronoff_total_count:")) {
               if(!TextUtils.isEmpty(s.split(":")[1])){
                   NvramOperate.updataData(118, s.split(":")[1]);
               }
           } else if (s.contains("autopoweronoff_finish_count:")) {
               if(!TextUtils.isEmpty(s.split(":")[1])){
                   NvramOperate.updataData(119, s.split(":")[1]);
               }
           } else if (s.contains("autoscreenonoff_total_count:")) {
               if(!TextUtils.isEmpty(s.split(":")[1])){
                   NvramOperate.updataData(120, s.split(":")[1]);
               }
           } else if (s.contains("autoscreenonoff_finish_count:")) {
               if(!TextUtils.isEmpty(s.split(":")[1])){
                   NvramOperate.updataData(121,  s.split(":")[1]);
               }
           }
       }
   }
	
   /**
    * StringUtils.createRamFile runs before the external power on/off activity is launched with
    * from_auto_aging_test. Any exception, including a missing target activity, is only logged, and
    * this screen stays as it is.
    */
   private void startAutoPowerOnOffTest() {
    try {
    	StringUtils.createRamFile();
	Intent intent = new Intent();
	intent.putExtra("from_auto_aging_test",true);
        intent.setClassName("com.agold.autopoweronoff","com.agold.autopoweronoff.MainActivity");
        startActivity(intent);
    } catch (Exception e) {
   	Log.i("agingdbg_auto" ,",e:" + e.getMessage());
    }
  }

    /**
     * Builds the results panel from initData: the overall start time (item 100), one duration per
     * basic test (101–104), camera entries by camera count, the eMMC result (122), then the RAM
     * and power on/off blocks when their StringUtils flags are set.
     */
    private String getHoldTime() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.aging_test_start_time));
        sb.append(":");
        sb.append("\n");
        // Item 100 is epoch milliseconds. If looking it up or parsing it throws, the untested
        // label is shown instead of a date.
        try {
            sb.append(mDateFormat.format(new Date(Long.parseLong(NvramOperate.getItemData("100", initData)))));
        } catch (Exception e) {
            sb.append(getString(R.string.test_tag_untested));
        }
        sb.append("\n");
        sb.append(getString(R.string.video_test));
        sb.append(":");
        sb.append(StringUtils.generateTime(NvramOperate.getItemData("101", initData)));
        sb.append("\n");
        sb.append(getString(R.string.video_receiver_test));
        sb.append(":");
        sb.append(StringUtils.generateTime(NvramOperate.getItemData("102", initData)));
        sb.append("\n");
        sb.append(getString(R.string.vibrator_test));
        sb.append(":");
        sb.append(StringUtils.generateTime(NvramOperate.getItemData("103", initData)));
        sb.append("\n");
        sb.append(getString(R.string.mic_and_receiver_test));
        sb.append(":");
        sb.append(StringUtils.generateTime(NvramOperate.getItemData("104", initData)));
        sb.append("\n");
        int cameraNumber = Camera.getNumberOfCameras();
        // With two or more cameras, items 105 and 106 are shown; with one camera, item 107. With
        // no camera, no line is added.
        if (cameraNumber > 1) {
            sb.append(getString(R.string.sub_camera_test));
            sb.append(":");
            sb.append(StringUtils.generateTime(NvramOperate.getItemData("105", initData)));
            sb.append("\n");
            sb.append(getString(R.string.main_camera_test));
            sb.append(":");
            sb.append(StringUtils.generateTime(NvramOperate.getItemData("106", initData)));
        } else if (cameraNumber == 1) {
            sb.append(getString(R.string.camera_test));
            sb.append(":");
            sb.append(StringUtils.generateTime(NvramOperate.getItemData("107", initData)));
        }
        sb.append("\n\n");
        sb.append(getString(R.string.agintg_emmc_test_result));
        sb.append("\n");
        sb.append(StringUtils.getEmmcTestResult(NvramOperate.getItemData("122", initData),this));
	 Log.i("agingdbg_get_time","start time:" + System.currentTimeMillis());

	if(StringUtils.ramTest){
		sb.append("\n\n");
		sb.append(getString(R.string.ram_test_result));
		sb.append("\n");
		sb.append(getAutoRamResult());
	}
         if(StringUtils.shutbootTest){
             sb.append("\n\n");
             sb.append(getString(R.string.autopoweronOff_test));
             sb.append("\n");
             sb.append(getAutoShutdownbootTestResult());
         }

	 Log.i("agingdbg_get_time","end time:" + System.currentTimeMillis());

        return sb.toString();
    }

  /**
   * Returns one of three forms. If item 115 holds the ram_is_too_small_to_fail_ marker, it returns
   * the untested label with the size limit. If item 108 has a real start time, it returns the full
   * block. Otherwise it returns the untested label alone.
   */
  private String getAutoRamResult(){
  	StringBuilder sb = new StringBuilder();
  	String s = null;

	if(NvramOperate.getItemData("115", initData).contains("ram_is_too_small_to_fail_")){			    
		// The text after the marker prefix is the limit, and "M" is appended. For example,
		// "ram_is_too_small_to_fail_512" is shown as the untested label followed by "(ram <512M)".
		String ramlimit = NvramOperate.getItemData("115", initData).subSequence("ram_is_too_small_to_fail_".length(), NvramOperate.getItemData("115", initData).length()) + "M";
		  sb.append(getString(R.string.test_tag_untested));
                  sb.append("(");
		  sb.append("ram <");
		  sb.append(ramlimit);
		  sb.append(")");
             	  return sb.toString();
           } else{

	// The detailed block needs a recorded start time: item 108 must be neither "-1" nor empty.
	if(!("-1".equals(NvramOperate.getItemData("108", initData)))&&!TextUtils.isEmpty(NvramOperate.getItemData("108", initData))){	
	  sb.append(getString(R.string.ram_test_start_time));
          sb.append(":");
          sb.append("\n");
	  s = NvramOperate.getItemData("108", initData);
          if ("-1".equals(s)) {
              sb.append(getString(R.string.time_no_record));
          } else {
              sb.append(mDateFormat.format(new Date(Long.parseLong(s))));
          }
          sb.append("\n");

          sb.append(getString(R.string.ram_test_end_time));
          sb.append(":");
          sb.append("\n");
	  // In each field below, "-1" means no value was recorded. Times then show time_no_record, and
	  // counts and sizes show the untested label.
	  s = NvramOperate.getItemData("109", initData);
          if ("-1".equals(s)) {
              sb.append(getString(R.string.time_no_record));
          } else {
              sb.append(mDateFormat.format(new Date(Long.parseLong(s))));
          }
          sb.append("\n");
          sb.append(getString(R.string.ram_total_size));
          sb.append(":");
	  s = NvramOperate.getItemData("110", initData);
          if("-1".equals(s)){
             sb.append(getString(R.string.test_tag_untested));
          } else {
             sb.append(s);
          }
          sb.append("\n");
    
          sb.append(getString(R.string.ram_available_size));
          sb.append(":");
	  s = NvramOperate.getItemData("111", initData);
          if("-1".equals(s)){
             sb.append(getString(R.string.test_tag_untested));
          } else {
             sb.append(s);
       	  }
          sb.append("\n");

         sb.append(getString(R.string.ram_test_size));
         sb.append(":");
	 s = NvramOperate.getItemData("112", initData);
         if ("-1".equals(s)) {
             sb.append(getString(R.string.test_tag_untested));
         } else {
             sb.append(s);
         }
         sb.append("\n");

         sb.append(getString(R.string.ram_need_test_loop));
         sb.append(":");
	 s = NvramOperate.getItemData("113", initData);
         if ("-1".equals(s)) {
             sb.append(getString(R.string.test_tag_untested));
         } else {
             sb.append(s);
         }
         sb.append("\n");

         sb.append(getString(R.string.ram_in_fact_test_loop));
         sb.append(":");
	 s = NvramOperate.getItemData("114", initData);
         if ("-1".equals(s)) {
             sb.append(getString(R.string.test_tag_untested));
         } else {
             sb.append(s);
         }
         sb.append("\n");
         sb.append(getString(R.string.final_ram_test_result));
         sb.append(":");
	 s = NvramOperate.getItemData("115", initData);
         if ("-1".equals(s)){
             sb.append(getString(R.string.test_tag_untested));
         } else {
             sb.append(s);
         }

	 return sb.toString();
      }
             else{
               sb.append(getString(R.string.test_tag_untested));
                return sb.toString();
         }
      }
    }

    /**
     * Same shape as the RAM block, keyed on items 116–121. Without a start time in item 116, only
     * the untested label is returned.
     */
    private String getAutoShutdownbootTestResult(){
        StringBuilder sb = new StringBuilder();
        String s = null;

        if(!("-1".equals(NvramOperate.getItemData("116", initData)))&&!TextUtils.isEmpty(NvramOperate.getItemData("116", initData))){	
            sb.append(getString(R.string.atuopoweronoff_test_start_time));
            sb.append(":");
            sb.append("\n");
            s = NvramOperate.getItemData("116", initData);
            if ("-1".equals(s)) {
                sb.append(getString(R.string.time_no_record));
            } else {
                sb.append(mDateFormat.format(new Date(Long.parseLong(s))));
            }
            sb.append("\n");

            sb.append(getString(R.string.atuopoweronoff_test_end_time));
            sb.append(":");
            sb.append("\n");
            s = NvramOperate.getItemData("117", initData);
            if ("-1".equals(s)) {
                sb.append(getString(R.string.time_no_record));
            } else {
                sb.append(mDateFormat.format(new Date(Long.parseLong(s))));
            }
            sb.append("\n");

            sb.append(getString(R.string.autoshutdownboot_need_test_loop));
            sb.append(":");
            s = NvramOperate.getItemData("118", initData);
            if ("-1".equals(s)) {
                sb.append(getString(R.string.test_tag_untested));
            } else {
                sb.append(s);
            }
            sb.append("\n");

            sb.append(getString(R.string.autoshutdownboot_in_fact_test_loop));
            sb.append(":");
            s = NvramOperate.getItemData("119", initData);
            if ("-1".equals(s)) {
                sb.append(getString(R.string.test_tag_untested));
            } else {
                sb.append(s);
            }
            sb.append("\n");
            sb.append(getString(R.string.autopoweronOff_need_test_loop));
            sb.append(":");
            s = NvramOperate.getItemData("120", initData);
            if ("-1".equals(s)){
                sb.append(getString(R.string.test_tag_untested));
            } else {
                sb.append(s);
            }
            sb.append("\n");
            sb.append(getString(R.string.autopoweronOff_in_fact_test_loop));
            sb.append(":");
            s = NvramOperate.getItemData("121", initData);
            if ("-1".equals(s)){
                sb.append(getString(R.string.test_tag_untested));
            } else {
                sb.append(s);
            }
            return sb.toString();
        } else{
            sb.append(getString(R.string.test_tag_untested));
            return sb.toString();
        }
    }
	
    @Override
    protected void onResume() {
        // Start is disabled right away and only re-evaluated 2 s later, so it can't be tapped
        // while the panel and grid are being refreshed.
        super.onResume();
        if(mStart.isEnabled() && mStart!=null)
            mStart.setEnabled(false);

       Log.i("agingdbg_abcd","result:" + initData);
	// Uses the cached initData; a new NVRAM read only happens in updateView.
	mHoldTime.setText(getHoldTime());
	// Rebinds every checkbox from Preferences, which may have changed while another activity was
	// in front.
	mItemAdapter.notifyDataSetChanged();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls the panel to the bottom so the newest sections are visible, then sets
                // Start from the saved selections.
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		   if (startEnable()) {
                       if(!mStart.isEnabled() && mStart!=null)
                           mStart.setEnabled(true);
                   } else {
                       if(mStart.isEnabled() && mStart!=null)
                           mStart.setEnabled(false);
                   }
           }
	}, 2000);
    }

    /**
     * Replaces the sixth character of the NVRAM record and keeps its first five. "1" is written if
     * any segment reports flag 1, otherwise "0" if any reports 0, otherwise "2". For example, a
     * record "xxxxx0" with one segment at 1 becomes "xxxxx1". onPrepareOptionsMenu reads this
     * character to colour the menu.
     */
    private void writeFlagToNvram() {
        int  i = 0;
        boolean flag = false;
        String origin = NvramOperate.readRecordValue();
        // With no recorded start time, the flag becomes "2", and the write is skipped when the
        // record already ends that way.
        if (dataIsEmpty(initData)) {
            String result = origin.substring(0,5) + "2";
            if (origin.equals(result)) {
                return;
            }
            NvramOperate.writeRecordValue(result);
            return ;
        }
        // A limit of -1 keeps trailing empty segments. The loop reads arr[0] through
        // arr[length-2], so the text after the last "!" is never checked.
        String[] arr = initData.split("!", -1);

        for (i = 1; i <= arr.length - 1; i++) {
            int recordFlag = StringUtils.getRecordFlag(arr[i-1]);
            Log.i("agingdbg_get_flag","flag:" + recordFlag + ",iii:" + i +",origin:" + origin);
            // The first segment with flag 1 decides the result at once; later segments are not
            // read.
            if (recordFlag == 1) {
                String result = origin.substring(0,5) + "1";
                NvramOperate.writeRecordValue(result);
                return ;
            } else if (recordFlag == 0) {
                flag = true;
            }
        }

        if (!flag) {
            String result = origin.substring(0,5) + "2";
            NvramOperate.writeRecordValue(result);
        } else {
            String result = origin.substring(0,5) + "0";
            NvramOperate.writeRecordValue(result);
        }
    }

    /**
     * Treats the data as empty unless it contains "100:" and a comma, and the text between "100:"
     * and the first comma in the whole string is not "-1". For example, "100:12345,101:..." gives
     * "12345", which means not empty, while "100:-1,..." means empty.
     */
    private boolean dataIsEmpty(String data) {
        //judge the nvram data is empy or not
        if (data != null && data.contains("100:") && data.contains(",")) {
            String time = data.substring(data.indexOf("100:") + "100:".length(), data.indexOf(","));
            Log.i("agingdbg_time",",time:" + time);
            if (!"-1".equals(time)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the keyguard that onCreate disabled with this same lock.
        mKeyguardLock.reenableKeyguard();
        unregisterReceiver(mUpdateViewReceiver);
    }

    /**
     * Returns false only when every selectable test preference is off. Camera preferences count
     * according to the current camera count. The ram, power on/off, eMMC and IR remote preferences
     * always count, even when their items aren't in the grid.
     */
    public boolean startEnable() {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            if (!mPreferences.getVideoTestValue()
                    && !mPreferences.getVideoReceiverTestValue()
                    && !mPreferences.getVibratorTestValue()
                    && !mPreferences.getMicAndReceiverValue()
                    && !mPreferences.getMainCameraTestValue()
                    && !mPreferences.getSubCameraTestValue()
					&& !mPreferences.getRamTestValue()
					&& !mPreferences.getAutoPowerOnOffTestValue()
					&&!mPreferences.getEmmcTestValue()
                    && !mPreferences.getIrRemoteTestValue()) {
				return false;
			}
        } else if (count == 1) {
            if (!mPreferences.getVideoTestValue()
                    && !mPreferences.getVideoReceiverTestValue()
                    && !mPreferences.getVibratorTestValue()
                    && !mPreferences.getMicAndReceiverValue()
                    && !mPreferences.getCameraTestValue()
					&&!mPreferences.getRamTestValue()
					&&!mPreferences.getAutoPowerOnOffTestValue()
					&&!mPreferences.getEmmcTestValue()
                    && !mPreferences.getIrRemoteTestValue()) {
				return false;
			}
        } else {
            if (!mPreferences.getVideoTestValue() && !mPreferences.getVideoReceiverTestValue()
                    && !mPreferences.getVibratorTestValue()
                    && !mPreferences.getMicAndReceiverValue() 
					&&!mPreferences.getRamTestValue()
					&&!mPreferences.getAutoPowerOnOffTestValue()
					&&!mPreferences.getEmmcTestValue()
                    && !mPreferences.getIrRemoteTestValue()) {
				return false;
			}
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated here, not in onCreateOptionsMenu, so the title colour is
        // rebuilt from NVRAM each time the menu is prepared, including after invalidateOptionsMenu.
        menu.clear();
        getMenuInflater().inflate(R.menu.history_menu, menu);

        MenuItem item = menu.findItem(R.id.history_menu_id);

        SpannableString spannString = new SpannableString(item.getTitle());
        String mItemRecord = NvramOperate.readRecordValue();

        Log.i("agingdbg_update", "onPrepareOptionsMenu mItemRecord:" + mItemRecord);

	if(mItemRecord != null){
		// The sixth character is the flag from writeFlagToNvram: "0" shows red, "1" shows green,
		// and anything else shows white. If the record is null, the title keeps its default
		// colour.
		String aging =mItemRecord.substring(5,6);
		
		if("0".equals(aging)){
			spannString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannString.length(),0);
		} else if("1".equals(aging)){
			spannString.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spannString.length(),0);
		} else{
			spannString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannString.length(),0);
		}
	}
        item.setTitle(spannString);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The history entry opens ShowHistoryActivity, and the event is still passed to super.
        if (item.getItemId() == R.id.history_menu_id) {
            Log.i("agingdbg_history", "into history");
            Intent intent = new Intent();
            intent.setClass(this, ShowHistoryActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
