/*
 * Handles broadcasts that drive the aging test's stored data through NvramOperate. A write action
 * stores a string at a numbered position. For a few positions it then turns the screen off,
 * reopens CheckItmesActivity with a flag extra, or rebroadcasts a finish action. An update action
 * recomputes one character of the record value from the stored history and then sends a finish
 * broadcast. A clear action writes an empty value.
 */
package com.brimevio.AgingTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class WriteDataToNvramReceive extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if("write_aging_data_to_nvram_action".equals(intent.getAction())){
			int postion = intent.getIntExtra("write_aging_postion_name", -1);
			String data = intent.getStringExtra("write_aging_data_name");
			Log.i("lmarsh_WriteDataToNvramReceive", "postion:" +postion + ",data:"+ data);
			// A position is required (it defaults to -1 when the extra is absent), and so is
			// non-empty data. Without both, nothing is stored and none of the follow-up steps
			// below run.
			if(postion != -1 && !TextUtils.isEmpty(data)){
				NvramOperate.updataData(postion, data);
			} else {
				Log.i("lmarsh_WriteDataToNvramReceive", "we ingone the data");
				return;
			}
			// Position 115 triggers the follow-up only when its data carries the
			// ram_is_too_small_to_fail_ marker; other 115 writes are only stored.
			if(postion == 109 || (postion == 115 && data.contains("ram_is_too_small_to_fail_"))){
				Preferences mPreferences = Preferences.getPreferences(context);
				if(StringUtils.finsihScreenOff && !mPreferences.getAutoPowerOnOffTestValue()) {
					StringUtils.screenOff(context);
				} else {
					Intent startIntent = new Intent("android.intent.action.MAIN");
	                startIntent.setFlags(
	                        Intent.FLAG_ACTIVITY_NEW_TASK
	                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startIntent.putExtra("is_from_auto_ram_test", true);
	                startIntent.setClassName("com.brimevio.AgingTest",
	                        "com.brimevio.AgingTest.CheckItmesActivity");
	                context.startActivity(startIntent);
				}
			}else if(postion == 117){
				if(StringUtils.finsihScreenOff) {
					StringUtils.screenOff(context);
				} else {
					// This global setting is written only on the relaunch branch, not when the
					// screen is turned off instead.
					Settings.Global.putInt(context.getContentResolver(), "ro.load.aging.test.result", 1);
	                Intent startIntent = new Intent("android.intent.action.MAIN");
	                startIntent.setFlags(
	                        Intent.FLAG_ACTIVITY_NEW_TASK
	                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startIntent.putExtra("is_from_auto_autoshutdownboot_test", true);
	                startIntent.setClassName("com.brimevio.AgingTest",
	                        "com.brimevio.AgingTest.CheckItmesActivity");
	                context.startActivity(startIntent);
				}
			} else if(postion == 116) {
				Intent doAutoAging = new Intent("ro.agui.write.finsih.aciton");
				context.sendBroadcast(doAutoAging);
			}
		} else if("update_aging_record_action".equals(intent.getAction())) {
			Log.i("lmarsh_get_flag", "update aging record");
			writeFlagToNvram(context);
		} else if("agui_clear_aging_data".equals(intent.getAction())) {
			Log.i("lmarsh_clearData", "clear data");
			NvramOperate.writeValue("");
		}
	}
	
	// Stores the aging result (0 = fail, 1, 2 = pass/none) at index 5 of the record value.
	private void writeFlagToNvram(Context context){
		String origin = NvramOperate.readRecordValue();
		String initData = NvramOperate.readValue();
		if(dataIsEmpty(initData)){
			// With no usable history, index 5 becomes 2. The rebuilt string keeps only the first
			// seven characters, so origin must be at least seven long. The write is skipped when
			// nothing changed, but the finish broadcast is sent either way.
			String newRecord = origin.substring(0,5) + "2" + origin.substring(6,7);
			if(origin.equals(newRecord)){
				context.sendBroadcast(new Intent("agui.finish.update.data"));
			}else{
				NvramOperate.writeRecordValue(newRecord);
				context.sendBroadcast(new Intent("agui.finish.update.data"));
			}
			return;
		}
		boolean noZeroFlag = false;
		// The -1 limit keeps trailing empty pieces. The loop reads pieces 0 to length-2, so the
		// last piece is never checked: for "a!b!" it checks "a" and "b".
		String[] histroyData = initData.split("!",-1);
		for(int i = 1; i <= histroyData.length -1; i++){
			int recordFlag = StringUtils.getRecordFlag(histroyData[i-1]);
			Log.i("lmarsh_get_flag", "flag:" + recordFlag + ",iii:" + i +",origin:" +origin);
			// The first entry with flag 1 decides at once. A 0 matters only if no entry has flag
			// 1.
			if(recordFlag == 1){
				String tempRecordNowNandSystem = origin.substring(0,5) + "1" + origin.substring(6,7);
				NvramOperate.writeRecordValue(tempRecordNowNandSystem);
				context.sendBroadcast(new Intent("agui.finish.update.data"));
				return;
			} else if(recordFlag == 0){
				noZeroFlag = true;
			}
		}
		if(!noZeroFlag){
			String tempRecordNowNandSystem = origin.substring(0,5) + "2" + origin.substring(6,7);
			NvramOperate.writeRecordValue(tempRecordNowNandSystem);
		} else {
			String tempRecordNowNandSystem = origin.substring(0,5) + "0" + origin.substring(6,7);
			NvramOperate.writeRecordValue(tempRecordNowNandSystem);
		}
		context.sendBroadcast(new Intent("agui.finish.update.data"));
	}
	
	private boolean dataIsEmpty(String history){
		if(history != null && history.contains("100:") && history.contains(",")){
			// Takes the text between "100:" and the first comma. For example, "100:35,x" gives
			// "35" and returns false, while "100:-1,x" gives "-1" and counts as empty, as does a
			// string missing either marker.
			String time = history.substring(history.indexOf("100:") + "100:".length(), history.indexOf(","));
			Log.i("lmarsh_time", "," + "time:" + time);
			if(!"-1".equals(time)){
				return false;
			}
		}
		return true;
	}
}
