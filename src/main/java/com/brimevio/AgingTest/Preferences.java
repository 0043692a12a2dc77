/*
 * Keeps the aging test's settings and results in one private SharedPreferences file behind a
 * single shared instance. Boolean switches choose which tests run and default to true, apart from
 * the RAM and power-on/off switches, whose defaults come from StringUtils; other keys hold
 * durations, counts and result strings. Setters use apply(), so a change is seen by later getters
 * at once while the disk write runs in the background. Several accessors take their key from the
 * caller, so those values share one key space with the fixed keys.
 */
package com.brimevio.AgingTest;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    /**
     * Opened with MODE_PRIVATE, so the file belongs to this app alone.
     */
    private final SharedPreferences mSharedPreferences;
    /**
     * Lazily created instance handed out by getPreferences.
     */
    private static Preferences mPreferences;

    public static final String PREFERENCES_FILE = "preferences.agingtest";

    private static final String KEY_VIDEO_TEST_VALUE = "key_video_test_value";
    private static final String KEY_VIDEO_RECEIVER_TEST_VALUE = "key_video_receiver_test_value";
    private static final String KEY_VIBRATOR_TEST_VALUE = "key_vibrator_test_value";
    private static final String KEY_CAMERA_TEST_VALUE = "key_camera_test_value";
    private static final String KEY_MAIN_CAMERA_TEST_VALUE = "key_main_camera_test_value";
    private static final String KEY_SUB_CAMERA_TEST_VALUE = "key_sub_camera_test_value";
    private static final String KEY_EMMC_TEST_VALUE = "key_emmc_test_value";
    private static final String KEY_RAM_TEST_VALUE = "key_ram_test_value";
    private static final String KEY_MIC_AND_RECEIVER_TEST_VALUE = "key_mic_and_receiver_test_value";
    /**
     * Read and written as a boolean by getIrRemoteTestValue and setIrRemoteTestValue.
     */
    public static final String KEY_IR_REMOTE_TEST_RESULT_VALUE = "key_irremote_test_result_value";
    public static final String KEY_AUTO_RAM_TEST_RESULT_VALUE = "key_ram_test_result_value";
    public static final String KEY_AUTO_SHUTDOWNBOOT_TEST_RESULT_VALUE = "key_shutdownboot_test_result_value";
    public static final String KEY_AUTOPOWERONOFF_TEST_VALUE = "key_autopoweronoff_test_value";
    public static final String KEY_VIDEO_DURATION_VALUE = "key_video_duration_value";
    public static final String KEY_VIDEO_RECEIVER_DURATION_VALUE = "key_video_receiver_duration_value";
    public static final String KEY_VIBRATOR_DURATION_VALUE = "key_vibrator_duration_value";
    public static final String KEY_MAIN_CAMERA_DURATION_VALUE = "key_main_camera_duration_value";
    public static final String KEY_MAIN_CAMERA_DURATION_COUNT = "key_main_camera_duration_count";
    public static final String KEY_SUB_CAMERA_DURATION_VALUE = "key_sub_camera_duration_value";
    public static final String KEY_SUB_CAMERA_DURATION_COUNT = "key_sub_camera_duration_count";
    public static final String KEY_CAMERA_DURATION_VALUE = "key_camera_duration_value";
    public static final String KEY_CAMERA_DURATION_COUNT = "key_camera_duration_count";
    public static final String KEY_MIC_AND_RECEIVER_DURATION_VALUE = "key_mic_and_receiver_duration_value";
    private static final String KEY_EMMC_TEST_RESULT_VALUE = "key_emmc_test_result_value";
    private static final String KEY_DURATION_TIME_VALUE = "key_duration_time_value";
    private static final String KEY_START_TEST_TIME_VALUE = "key_start_test_time_value";

    /**
     * Private so instances come only from getPreferences.
     */
    private Preferences(final Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE,Context.MODE_PRIVATE);

    }

    /**
     * Synchronized so concurrent first calls create a single instance; only the first caller's
     * context opens the file, and contexts passed later are ignored.
     */
    public static synchronized Preferences getPreferences(
            final Context context) {
        if (mPreferences == null) {
            mPreferences = new Preferences(context);
        }
        return mPreferences;
    }

    public boolean getVideoTestValue() {
        return mSharedPreferences.getBoolean(KEY_VIDEO_TEST_VALUE, true);
    }

    /**
     * apply() updates the in-memory values right away and writes to disk without blocking; whether
     * the disk write succeeded isn't reported.
     */
    public void setVideoTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_VIDEO_TEST_VALUE, newValue)
                .apply();
    }

    public boolean getVideoReceiverTestValue() {
        return mSharedPreferences.getBoolean(KEY_VIDEO_RECEIVER_TEST_VALUE, true);
    }

    public void setVideoReceiverTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_VIDEO_RECEIVER_TEST_VALUE, newValue)
                .apply();
    }

    public boolean getVibratorTestValue() {
        return mSharedPreferences.getBoolean(KEY_VIBRATOR_TEST_VALUE, true);
    }

    public void setVibratorTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_VIBRATOR_TEST_VALUE, newValue)
                .apply();
    }
    public boolean getMicAndReceiverValue() {
        return mSharedPreferences.getBoolean(KEY_MIC_AND_RECEIVER_TEST_VALUE, true);
    }

    public void setMicAndReceiverValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_MIC_AND_RECEIVER_TEST_VALUE, newValue)
                .apply();
    }

    public boolean getCameraTestValue() {
        return mSharedPreferences.getBoolean(KEY_CAMERA_TEST_VALUE, true);
    }

    public void setCameraTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_CAMERA_TEST_VALUE, newValue)
                .apply();
    }
    public boolean getMainCameraTestValue() {
        return mSharedPreferences.getBoolean(KEY_MAIN_CAMERA_TEST_VALUE, true);
    }

    public void setMainCameraTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_MAIN_CAMERA_TEST_VALUE, newValue)
                .apply();
    }

    public boolean getSubCameraTestValue() {
        return mSharedPreferences.getBoolean(KEY_SUB_CAMERA_TEST_VALUE, true);
    }

    public void setSubCameraTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_SUB_CAMERA_TEST_VALUE, newValue)
                .apply();
    }

    public boolean getEmmcTestValue() {
        return mSharedPreferences.getBoolean(KEY_EMMC_TEST_VALUE, true);
    }

    public void setEmmcTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_EMMC_TEST_VALUE, newValue)
                .apply();
    }
    public boolean getRamTestValue() {
        // Falls back to StringUtils.ramTest while the key has never been set.
        return mSharedPreferences.getBoolean(KEY_RAM_TEST_VALUE, StringUtils.ramTest);
    }

    public void setRamTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_RAM_TEST_VALUE, newValue)
                .apply();
    }

    public boolean getAutoPowerOnOffTestValue() {
        // Falls back to StringUtils.shutbootTest while the key has never been set.
        return mSharedPreferences.getBoolean(KEY_AUTOPOWERONOFF_TEST_VALUE, StringUtils.shutbootTest);
    }

    public void setAutoPowerOnOffTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_AUTOPOWERONOFF_TEST_VALUE, newValue)
                .apply();
    }
    public boolean getIrRemoteTestValue() {
        return mSharedPreferences.getBoolean(KEY_IR_REMOTE_TEST_RESULT_VALUE, true);
    }

    public void setIrRemoteTestValue(boolean newValue) {
        mSharedPreferences.edit().putBoolean(KEY_IR_REMOTE_TEST_RESULT_VALUE, newValue)
                .apply();
    }

    public int getDurationTimeValue() {
        // Returns 10 until a value is stored.
        return mSharedPreferences.getInt(KEY_DURATION_TIME_VALUE, 10);
    }

    public void setDurationTimeValue(int newValue) {
        mSharedPreferences.edit().putInt(KEY_DURATION_TIME_VALUE, newValue)
                .apply();
    }

    /**
     * The key comes from the caller, and "-1" marks a never-stored value; if that key holds a
     * non-String value, getString throws ClassCastException, so each key must keep one type across
     * these accessors.
     */
    public String getItemDurationValue(String item) {
        return mSharedPreferences.getString(item, "-1");
    }

    public void setItemDurationValue(String item, String newValue) {
        mSharedPreferences.edit().putString(item, newValue)
                .apply();
    }

    /**
     * Returns 0 for an unset key; a key stored with another type makes getLong throw
     * ClassCastException.
     */
    public long getItemDurationCount(String item) {
        return mSharedPreferences.getLong(item, 0);
    }

    public void setItemDurationCount(String item, long newValue) {
        mSharedPreferences.edit().putLong(item, newValue)
                .apply();
    }

    /**
     * Stores a String under the caller's key exactly as setItemDurationValue and
     * setAutoShutdownbootTestValue do, so the three overwrite one another when given the same key.
     */
    public void setAutoRamTestValue(String item, String newValue) {
        mSharedPreferences.edit().putString(item, newValue)
                .apply();
    }

    /**
     * Returns an empty string for an unset key, unlike getItemDurationValue's "-1".
     */
    public String getAutoRamTestValue(String item) {
        return mSharedPreferences.getString(item, "");
    }
    public void setEmmcTestResultValue(String newValue) {
        mSharedPreferences.edit().putString(KEY_EMMC_TEST_RESULT_VALUE, newValue)
                .apply();
    }
    public String getEmmcTestResultValue() {
        return mSharedPreferences.getString(KEY_EMMC_TEST_RESULT_VALUE, "");
    }

    public void setAutoShutdownbootTestValue(String item, String newValue) {
        mSharedPreferences.edit().putString(item, newValue)
                .apply();
    }

    public String getAutoShutdownbootTestValue(String item) {
        return mSharedPreferences.getString(item, "");
    }

    /**
     * Returns "-1" until setStartTestTimeValue stores a value; both use KEY_START_TEST_TIME_VALUE.
     */
    public String getSartTestTimeValue() {
        return mSharedPreferences.getString(KEY_START_TEST_TIME_VALUE, "-1");
    }

    public void setStartTestTimeValue(String newValue) {
        mSharedPreferences.edit().putString(KEY_START_TEST_TIME_VALUE, newValue)
                .apply();
    }
    /**
     * Removes every key, caller-chosen ones included, so all getters fall back to their defaults;
     * applied asynchronously like the setters.
     */
    public void clearData() {
        mSharedPreferences.edit().clear().apply();
    }

}
