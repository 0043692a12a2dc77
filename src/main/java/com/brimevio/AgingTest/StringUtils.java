/*
 * Formats, parses and scores the records of an aging test, and holds the feature flags that decide
 * which test sections count. A record is a comma-separated list of key:value pairs.
 * getHistoryItemRecord turns a record into readable text, calling generateTime for durations and
 * getEmmcTestResult for the storage entry; getEmmcTestResult uses getTime, getTestSize and
 * getAvgSpeed for its numbers. getTestResult and getRecordFlag score the same record, and both use
 * getMaxTimeForPass to judge the power-cycle counts. The static flags are shared by all of these,
 * and only ramTest can be refreshed after the class loads.
 */
package com.brimevio.AgingTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class StringUtils {
	/**
	 * Not final, so setRamTestValue can re-read it after the property changes; the other flags
	 * below are read once, when the class is initialised.
	 */
	public static boolean ramTest = SystemProperties.getBoolean("persist.sys.ram_test_menu", false);
	public static final boolean shutbootTest = SystemProperties.getBoolean(
			"agui.autopoweronoff_menu", false);
	public static final boolean emmcTest = SystemProperties.getBoolean(
			"agui.emmc_menu", true);
	
	/**
	 * True only if the device node existed when the class was loaded; later changes to the node
	 * are not seen.
	 */
	public static final boolean IrremoteTest = new File("/dev/remote_ctrl_dev").exists() ;
	
	public static final boolean finsihScreenOff = SystemProperties.getBoolean("agui.aging.screenoff",false);
	public static final String ramFilePath = "/sdcard/RamTest/tempFile.txt";
	/**
	 * One formatter shared by getAvgSpeed and getTestSize; it shows at most two fraction digits,
	 * so 1.456 becomes "1.46".
	 */
	public static final DecimalFormat mdDf = new DecimalFormat("##.##");

	/**
	 * Call this after writing the property so that the scoring and display code, which read
	 * ramTest directly, see the new value.
	 */
	public static void setRamTestValue(){
		ramTest = SystemProperties.getBoolean("persist.sys.ram_test_menu", false);
	}

	/**
	 * Wraps the array as a list and delegates to the Iterable overload, so the array itself must
	 * not be null.
	 */
	public static String join(Object[] elements, CharSequence separator) {
		return join(Arrays.asList(elements), separator);
	}

	/**
	 * A null iterable gives "". Each element goes through String.valueOf, so a null element is
	 * written as "null"; for example, 1, 2, 3 joined with ", " gives "1, 2, 3".
	 */
	public static String join(Iterable<? extends Object> elements,
			CharSequence separator) {
		StringBuilder builder = new StringBuilder();
		if (elements != null) {
			for (Iterator<? extends Object> iter = elements.iterator(); iter
					.hasNext();) {
				builder.append(String.valueOf(iter.next()));
				// The separator is added only when another element follows, so there is no
				// trailing separator.
				if (iter.hasNext()) {
					builder.append(separator);
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Trims the input and makes sure it ends in exactly one slash; null gives "/". For example,
	 * "abc" gives "abc/", and "abc/" first becomes "abc//" and then loses its extra slash.
	 */
	public static String fixLastSlash(String str) {
		str = (str == null) ? "/" : str.trim() + "/";
		if ((str.length() > 2) && (str.charAt(str.length() - 2) == '/')) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Skips non-digit characters at both ends and parses the digits that remain, so "v12kb" gives
	 * 12. The input must not be null.
	 */
	public static int convertToInt(String str) throws NumberFormatException {
		int s = 0;
		while ((s < str.length()) && !Character.isDigit(str.charAt(s))) {
			s++;
		}
		int e = str.length();
		while ((e > 0) && !Character.isDigit(str.charAt(e - 1))) {
			e--;
		}
		// The range is empty when the string has no digit at all, for example "abc".
		if (e <= s) {
			throw new NumberFormatException();
		}
		// Inner non-digits still reach parseInt, so "1a2" fails here and is rethrown as a plain
		// NumberFormatException.
		try {
			return Integer.parseInt(str.substring(s, e));
		} catch (NumberFormatException ex) {
			Log.e("convertToInt", ex);
			throw new NumberFormatException();
		}
	}

	/**
	 * Takes a count of seconds as text. "-1" or text that cannot be parsed gives "00:00:00";
	 * anything else is converted to milliseconds and formatted by the long overload.
	 */
	public static String generateTime(String time) {
		try {
			if (Long.parseLong(time) == -1) {
				return "00:00:00";
			}
		} catch (Exception e) {
			return "00:00:00";
		}
		return generateTime(Long.parseLong(time) * 1000L);
	}

	/**
	 * Milliseconds are truncated to whole seconds. The hours field appears only when it is
	 * non-zero: 3725000 gives "01:02:05", while 125000 gives "02:05".
	 */
	public static String generateTime(long time) {
		int totalSeconds = (int) (time / 1000L);
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60 % 60;
		int hours = totalSeconds / 3600;
		return (hours > 0) ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
				: String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Builds the multi-line history text for one record, with position used in the title line.
	 * Input without both ',' and ':' gives the no-record string. A value that cannot be parsed, or
	 * a non-numeric unknown key, throws out of this method.
	 */
	public static String getHistoryItemRecord(String data, Activity activity, int position) {
		if (TextUtils.isEmpty(data))
			return activity.getString(R.string.no_record);
		StringBuilder sb = new StringBuilder();
		// The camera count later decides which of keys 105, 106 and 107 are hidden.
		int count = Camera.getNumberOfCameras();
		// These flags are cleared when key 108 or key 116 is skipped or untested. They affect only
		// the entries that come after those keys in the record, so key order matters.
		boolean ramTestd = true;
		boolean shutbootTestd = true;
		if (data.contains(",") && data.contains(":")) {
			SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sb.append(activity.getString(R.string.recod_details_item_title,position));
			sb.append("\n");
			String[] array = data.split(",");
			for (String s : array) {
				if (s.contains(":")) {
					String[] item = s.split(":");
					// A value that itself contains ':' splits into more than two parts and is
					// silently skipped.
					if (item.length == 2) {
						if ("100".equals(item[0])) {
							// A value of -1 here discards everything built so far and returns the
							// no-record string.
							if ("-1".equals(item[1])) {
								return activity.getString(R.string.no_record);
							}
							sb.append(activity.getString(R.string.aging_test_item_time));
							sb.append(":");
							sb.append("\n");
							// Values for the timestamp keys are epoch milliseconds, shown as
							// yyyy-MM-dd HH:mm:ss.
							sb.append(mDateFormat.format(new Date(Long.parseLong(item[1]))));
							sb.append("\n");
						} else if("108".equals(item[0])) {
							// When the RAM menu is off, the RAM section is hidden, and clearing
							// ramTestd also hides keys 109 to 115 that follow.
							if(!ramTest) {
								ramTestd = false;
								continue;
							}
							sb.append("\n");
							sb.append(activity.getString(R.string.ram_test_result));
							sb.append("\n");
							if ("-1".equals(item[1])) {
								sb.append(activity.getString(R.string.test_tag_untested));
								sb.append("\n");
								ramTestd = false;
							} else {
								sb.append(activity.getString(R.string.ram_test_start_time));
								sb.append(":");
								sb.append("\n");
								sb.append(mDateFormat.format(new Date(Long.parseLong(item[1]))));
								sb.append("\n");
							}
						} else if ("116".equals(item[0])) {
							if(!shutbootTest) {
								shutbootTestd = false;
								continue;
							}
							sb.append("\n");
							sb.append(activity.getString(R.string.autopoweronOff_test));
							sb.append("\n");
							if ("-1".equals(item[1])) {
								sb.append(activity.getString(R.string.test_tag_untested));
								sb.append("\n");
								shutbootTestd = false;
							} else {
								sb.append(activity.getString(R.string.atuopoweronoff_test_start_time));
								sb.append(":");
								sb.append("\n");
								sb.append(mDateFormat.format(new Date(Long.parseLong(item[1]))));
								sb.append("\n");
							}
						} else if("109".equals(item[0])) {
							if(!ramTestd) {
								continue;
							}
							if ("-1".equals(item[1])) {
								sb.append(activity.getString(R.string.ram_test_end_time));
								sb.append(":");
								sb.append("\n");
								sb.append(activity.getString(R.string.time_no_record));
								sb.append("\n");
							} else {
								sb.append(activity.getString(R.string.ram_test_end_time));
								sb.append(":");
								sb.append("\n");
								sb.append(mDateFormat.format(new Date(Long.parseLong(item[1]))));
								sb.append("\n");
							}
						} else if("117".equals(item[0])) {
							if(!shutbootTestd) {
								continue;
							}
							if ("-1".equals(item[1])) {
								sb.append(activity.getString(R.string.atuopoweronoff_test_end_time));
								sb.append(":");
								sb.append("\n");
								sb.append(activity.getString(R.string.time_no_record));
								sb.append("\n");
							} else {
								sb.append(activity.getString(R.string.atuopoweronoff_test_end_time));
								sb.append(":");
								sb.append("\n");
								sb.append(mDateFormat.format(new Date(Long.parseLong(item[1]))));
								sb.append("\n");
							}
						} else if("110".equals(item[0]) || "111".equals(item[0]) || "112".equals(item[0])
									|| "113".equals(item[0]) || "114".equals(item[0]) || "115".equals(item[0])) {
							if(!ramTestd) {
								continue;
							}
							if ("-1".equals(item[1])) {
								// For these keys, and for keys 118 to 121 below, the raw value is
								// shown as it is and is not formatted as a time.
								sb.append(activity.getString(AgoldAgingItem.getItemStrId(Integer.parseInt(item[0]))));
								sb.append(":");
								sb.append(activity.getString(R.string.test_tag_untested));
								sb.append("\n");
							} else {
								sb.append(activity.getString(AgoldAgingItem.getItemStrId(Integer.parseInt(item[0]))));
								sb.append(":");
								sb.append(item[1]);
								sb.append("\n");
							}
						} else if("122".equals(item[0])) {
							sb.append("\n");
							if ("-1".equals(item[1])) {
								sb.append(activity.getString(R.string.agintg_emmc_test_result));
								sb.append("\n");
								sb.append(activity.getString(R.string.test_tag_untested));
								sb.append("\n");
							}else{
								sb.append(activity.getString(R.string.agintg_emmc_test_result));
								sb.append("\n");
								sb.append(getEmmcTestResult(item[1], activity));
								sb.append("\n");
							}
						} else if("118".equals(item[0]) || "119".equals(item[0]) || "120".equals(item[0])
								|| "121".equals(item[0])){
							if(!shutbootTestd) {
								continue;
							}
							if ("-1".equals(item[1])) {
								sb.append(activity.getString(AgoldAgingItem.getItemStrId(Integer.parseInt(item[0]))));
								sb.append(":");
								sb.append(activity.getString(R.string.test_tag_untested));
								sb.append("\n");
							} else {
								sb.append(activity.getString(AgoldAgingItem.getItemStrId(Integer.parseInt(item[0]))));
								sb.append(":");
								sb.append(item[1]);
								sb.append("\n");
							}
						} else {
							// Other keys hold seconds. With more than one camera only 107 is
							// hidden, with exactly one camera 105 and 106 are hidden, and with no
							// camera all three are hidden.
							if(count > 1){
								if(!"107".equals(item[0])){
									sb.append(activity.getString(AgoldAgingItem.getItemStrId(Integer.parseInt(item[0]))));
									sb.append(":");
									sb.append(generateTime(item[1]));
									sb.append("\n");
								}
							} else if(count == 1){
								if("105".equals(item[0]) || "106".equals(item[0])){
									//sb do nothing
								}else{
									sb.append(activity.getString(AgoldAgingItem.getItemStrId(Integer.parseInt(item[0]))));
									sb.append(":");
									sb.append(generateTime(item[1]));
									sb.append("\n");
								}
							} else{
								if("105".equals(item[0]) || "106".equals(item[0]) || "107".equals(item[0])){
									//sb do nothing
								}else{
									sb.append(activity.getString(AgoldAgingItem.getItemStrId(Integer.parseInt(item[0]))));
									sb.append(":");
									sb.append(generateTime(item[1]));
									sb.append("\n");
								}
							}
						}
						}
					}
			}
			return sb.toString();
		}
		return activity.getString(R.string.no_record);
	}

	/**
	 * Cuts the fields out by marker position, then builds the localized summary. Any exception,
	 * such as a missing marker or a non-numeric field, is logged, and the untested string is
	 * returned instead.
	 */
	public static String getEmmcTestResult(String origin,Activity activity) {
		try {
			//origin: ...mWriteFileTime_<ms>_mWriteFileSize_<bytes>_mReadFileTime_<ms>_mReadFileSize_<bytes>_mCheckSumExceptionFile_<rest>
			android.util.Log.i("aging_emmc" ,"origin:" + origin);
			// Example:
			// "mWriteFileTime_2000_mWriteFileSize_104857600_mReadFileTime_1000_mReadFileSize_104857600_mCheckSumExceptionFile_0"
			// gives a write of 2s, 100MB and 50MB/s, a read of 1s, 100MB and 100MB/s, and
			// exception files "0".
			String writetime = origin.subSequence(origin.indexOf("mWriteFileTime_")+"mWriteFileTime_".length(),
					origin.indexOf("_mWriteFileSize_")).toString();
			String writesize = origin.subSequence(origin.indexOf("_mWriteFileSize_")+"_mWriteFileSize_".length(),
					origin.indexOf("_mReadFileTime_")).toString();

			String readtime  = origin.subSequence(origin.indexOf("_mReadFileTime_")+"_mReadFileTime_".length(),
					origin.indexOf("_mReadFileSize_")).toString();
			String readsize  = origin.subSequence(origin.indexOf("_mReadFileSize_")+"_mReadFileSize_".length(),
					origin.indexOf("_mCheckSumExceptionFile_")).toString();
			// Everything after the last marker is taken, so the exception-file part may itself
			// contain underscores.
			String exceptionfiles = origin.subSequence(origin.indexOf("mCheckSumExceptionFile_")+"mCheckSumExceptionFile_".length(), origin.length()).toString();
			android.util.Log.i("aging_emmc","writetime:" + writetime + ",writesize:" + writesize + ",readtime:" +
						readtime + ",readsize:" + readsize +",exceptionfiles:" + exceptionfiles);
			String writeT = getTime(Long.parseLong(writetime));
			String writeS = getTestSize(Long.parseLong(writesize));
			String writeAvg = getAvgSpeed(Long.parseLong(writetime), Long.parseLong(writesize));
			String readT = getTime(Long.parseLong(readtime));
			String readS = getTestSize(Long.parseLong(readsize));
			String readAvg = getAvgSpeed(Long.parseLong(readtime),Long.parseLong(readsize));
			return activity.getString(R.string.emmc_test_result_string,
					writeT,writeS,writeAvg,
					readT,readS,readAvg,exceptionfiles);
		} catch (Exception e) {
			android.util.Log.i("aging_emmc" ,"wo get emmc result has exception :" +e.getMessage());
			return activity.getString(R.string.test_tag_untested);
		}
	}

	/**
	 * Converts milliseconds to seconds and bytes to MiB, then divides; for example, 104857600
	 * bytes in 2000 ms gives "50MB/s".
	 */
	public static String getAvgSpeed(long time,long size){
		double time_s = (double)time/1000;
		double size_m = (double) size/1024/1024;
		return mdDf.format(size_m/time_s) +"MB/s";
	}

	/**
	 * Uses the largest binary unit that gives a value of at least 1; for example, 1536 bytes gives
	 * "1.5KB", and 1610612736 bytes gives "1.5GB".
	 */
	public static String getTestSize(long size){
		double size_k = (double)size/1024;
		double size_m = (double) size/1024/1024;
		double size_g = (double) size/1024/1024/1024;

		if(size_g >= 1){
			return mdDf.format(size_g) +"GB";
		}
		if(size_m >= 1){
			return mdDf.format(size_m) +"MB";
		}
		return mdDf.format(size_k) +"KB";

	}

	/**
	 * For example, 3725000 ms gives "1h 2m 5s", 65000 ms gives "1m 5s", and anything under 1000 ms
	 * gives "< 1s".
	 */
	public static String getTime(long time){
		int seconds = (int) time /1000;
		int minutes = seconds/60;
		int hours = minutes/60;
		android.util.Log.i("aging_aaaaaa", "seconds:" +seconds +",minutes:" +minutes +",hours:" +hours);
		if(hours > 0){
			return hours +"h "+(seconds%3600/60)+"m "+seconds%60+"s";
		}
		if(minutes > 0){
			return minutes +"m "+seconds%60+"s";
		}
		if(seconds > 0){
			return seconds +"s";
		}

		return "< 1s";
	}

	/**
	 * Puts the device to sleep and then brings the home screen to the front. NEW_TASK is required
	 * because the context may not be an Activity.
	 */
	public static void screenOff(Context context){
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		pm.goToSleep(SystemClock.uptimeMillis());
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Returns true when the record passes. An empty record fails, but a record without "100:" or
	 * ',' counts as a pass. Sections are checked only when both their flag and the matching
	 * preference are on.
	 */
	public static boolean getTestResult(String result,Preferences mPreferences) {
		if(TextUtils.isEmpty(result)){
			return false;
		}
		// shut and ram start as passing and are only ever lowered. nomal fails only when the
		// storage entry lists exception files other than "0".
		int shut = 1;//need to check
		int ram = 1;//need to check
		int nomal = 1;//0 if the emmc check sum found exception files
		long start = 0;
		long end = 0;
		int shutdown = 0;
		int finishshut = 0;
		int screen = 0;
		int finishscreen = 0;
		if (result != null && result.contains("100:") && result.contains(",")) {
			String[] array = result.split(",");
			// A parse error stops the loop, but the values gathered so far are kept and still
			// scored below.
			try {
				for (String s : array) {
					if (s.contains(":")) {
						String[] item = s.split(":");
						if (item.length == 2) {
							switch (item[0]) {
								case "100":
									if ("-1".equals(item[1])) {
										return false;
									}
									break;
								case "115"://ram test result
									if(!("pass".equals(item[1]))){
										ram = 0;
									}
									break;
								case"116"://shut test start time
									start = Long.parseLong(item[1]);
									break;
								case "117"://shut on finish time
									end = Long.parseLong(item[1]);
									break;
								case "118"://shut count
									shutdown = Integer.parseInt(item[1]);
									break;
								case "119"://shut on finish count
									finishshut = Integer.parseInt(item[1]);
									break;
								case "120"://screen off count
									screen = Integer.parseInt(item[1]);
									break;
								case "121"://screen on finish count
									finishscreen = Integer.parseInt(item[1]);
									break;
								//emmc check sum result
								case "122":
									if(TextUtils.isEmpty(item[1]) || "-1".equals(item[1])){
										break;
									}else{
										String origin = item[1];
										String exceptionfiles = origin.subSequence(origin.indexOf("mCheckSumExceptionFile_")+"mCheckSumExceptionFile_".length(), origin.length()).toString();
										android.util.Log.i("aging_get_flag","exceptionfiles:"+  exceptionfiles);
										if(!("0".equals(exceptionfiles))){
											nomal = 0;
										}
									}
									break;
								default:
									break;
							}
						}

					}
				}
			}catch (Exception e){
                android.util.Log.i("aging_get_flag","e:" +e.getMessage());
			}

			if(shutbootTest && mPreferences.getAutoPowerOnOffTestValue()){
                android.util.Log.i("aging_get_flag","start:" +start +",end:" +end +",shutdown:"+shutdown +",screen:" +screen+",finishshut:" +finishshut+",finishscreen:" +finishscreen);
				// The power cycle passes when every shutdown finished and the elapsed time stays
				// within budget. For example, counts 3/3 and screens 10/10 allow 770000 ms, so a
				// start of 0 and an end of 700000 pass. A screen count mismatch then fails it
				// anyway.
				if(finishshut == shutdown){
					shut = (end-start)<=getMaxTimeForPass(shutdown,screen)?1:0;
				}else if(finishshut != shutdown){
					shut = 0;
				}

				if(screen != finishscreen){
					shut = 0;
				}
			}

            android.util.Log.i("aging_get_flag","shut:"+shut +",ram:"+ram +",nomal:" +nomal);

			if(nomal == 0){
				return false;
			}

			if(ramTest && mPreferences.getRamTestValue() && ram == 0){
				return false;
			}

			if(shutbootTest && mPreferences.getAutoPowerOnOffTestValue() && shut == 0){
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns 1 for a pass, 0 for a fail and 2 for no record (null, missing "100:" or ',', or key
	 * 100 equal to -1). It uses only the static flags and reads no preferences.
	 */
	public static int getRecordFlag(String result){
		int shut = 0;
		int ram = 0;
		int nomal = 0;
		long start = 0;
		long end = 0;
		int shutdown = 0;
		int finishshut = 0;
		int screen = 0;
		int finishscreen = 0;
		// Key 108 must come before key 115 in the record for this flag to block the RAM pass.
		boolean mRamTime = true; //false when the ram test was not started
		if(result != null && result.contains("100:") && result.contains(",")){
			String[] array = result.split(",");
			try {
				for (String s : array) {
					if (s.contains(":")) {
						String[] item = s.split(":");
						if (item.length == 2) {
							switch (item[0]) {
								case "100":
									if ("-1".equals(item[1])) {
										return 2;
									}
									break;
								case "115"://ram test result
									if("pass".equals(item[1]) && mRamTime){
										ram = 1;
									}
									break;
								case "101":
								case "102":
								case "103":
								case "104":
								case "105":
								case "106":
								case "107":
									// Any positive value among keys 101 to 107 sets nomal. Because
									// key 122 can clear it again, the key that comes later in the
									// record wins.
									if(Integer.parseInt(item[1]) > 0){
										nomal = 1;
									}
									break;
								//ram test start time
								case "108":
									if("-1".equals(item[1])){
										mRamTime = false;
									}
									break;
								case "116"://shut test start time
									start = Long.parseLong(item[1]);
									break;
								case "117"://shut on finish time
									end = Long.parseLong(item[1]);
									break;
								case "118"://shut count
									shutdown = Integer.parseInt(item[1]);
									break;
								case "119"://shut on finish count
									finishshut = Integer.parseInt(item[1]);
									break;
								case "120"://screen off count
									screen = Integer.parseInt(item[1]);
									break;
								case "121"://screen on finish count
									finishscreen = Integer.parseInt(item[1]);
									break;
								//emmc check sum result
								case "122":
									if(TextUtils.isEmpty(item[1]) || "-1".equals(item[1])){
										break;
									}else{
										String origin = item[1];
										String exceptionfiles = origin.subSequence(origin.indexOf("mCheckSumExceptionFile_")+"mCheckSumExceptionFile_".length(), origin.length()).toString();
										android.util.Log.i("aging_get_flag","exceptionfiles:"+  exceptionfiles);
										if(!("0".equals(exceptionfiles))){
											nomal = 0;
										}
									}

								default:
									break;
							}
						}

					}
				}
			}catch (Exception e){
				android.util.Log.i("aging_get_flag","e:" +e.getMessage());
			}
			android.util.Log.i("aging_get_flag","start:" +start +",end:" +end +",shutdown:"+shutdown +",screen:" +screen+",finishshut:" +finishshut+",finishscreen:" +finishscreen);
				// Same power-cycle rule as in getTestResult, but here shut starts at 0 and is
				// always computed, even when shutbootTest is off.
				if(finishshut == shutdown){
					shut = (end-start)<=getMaxTimeForPass(shutdown,screen)?1:0;
				}else if(finishshut != shutdown){
					shut = 0;
				}

				if(screen != finishscreen){
					shut = 0;
				}

			android.util.Log.i("aging_get_flag","shut:"+shut +",ram:"+ram +",nomal:" +nomal);
			// The four branches cover every combination of the two flags, so the final return of 2
			// is reached only when the record guard above fails.
			if(ramTest && shutbootTest){
				if(shut == 1 && ram == 1 && nomal == 1){
					return 1;
				}else{
					return 0;
				}
			}
			else if(ramTest && !shutbootTest){
				if(nomal == 1 && ram == 1){
					return 1;
				}else{
					return 0;
				}
			}
			else if(!ramTest && shutbootTest){
				if(shut == 1 && nomal == 1){
					return 1;
				}else{
					return 0;
				}
			}
			else if(!ramTest && !shutbootTest){
				return nomal;
			}
		}
		return 2;
	}

	/**
	 * Allows 240000 ms per shutdown and 5000 ms per screen-off; for example, 3 and 10 give 770000
	 * ms. Very large counts overflow int before the result is widened to long.
	 */
	public static long getMaxTimeForPass(int shut,int sceen){
		return shut*4*60*1000+sceen*5*1000;
	}
	
	/**
	 * NEW_TASK lets this start from a non-Activity context, and EXCLUDE_FROM_RECENTS keeps the
	 * dialog out of the recents list.
	 */
	public static void showResultDialog(Context context){
		Intent intent = new Intent(context,TestFinishResultDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}
	
	/**
	 * Replaces any existing marker file with a new empty one, creating the parent directory first.
	 * Failures are only logged.
	 */
	public static void createRamFile(){
		try{
			File file = new File(ramFilePath);
			if(file.exists()){
				file.delete();
			}
			file.getParentFile().mkdirs();
			file.createNewFile();
		}catch( Exception e){
			android.util.Log.i("aging_get_exception","e:" +e.getMessage());
		}
	}
	
	/**
	 * Checks for the marker and consumes it at the same time: a true result deletes the file, so
	 * the next call returns false unless createRamFile runs again.
	 */
	public static boolean ramFileExists(){
		File file = new File(ramFilePath);
		if(file.exists()){
			file.delete();
			return true;
		}else{
			return false;
		}
	}
}
