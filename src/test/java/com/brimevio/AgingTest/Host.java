package com.brimevio.AgingTest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.internal.util.HexDump;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import vendor.mediatek.hardware.nvram.V1_0.INvram;

/**
 * What the device does around the app in these tests: a fresh process state for each test, time
 * passing on the main looper, and records in the form MainActivity writes them.
 */
final class Host {
    private Host() {
    }

    /** Forgets the Preferences of an earlier test and empties both NVRAM files. */
    static void freshProcess() throws Exception {
        Field preferences = Preferences.class.getDeclaredField("mPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        NvramOperate.writeValue("");
        NvramOperate.writeRecordNvRam("empty");
    }

    /** The first length bytes of the test-record file, as the HAL holds them. */
    static String recordFile(int length) throws Exception {
        String hex = INvram.getService().readFileByName("/mnt/vendor/nvdata/APCFG/APRDCL/AGUI_TEST_RECORD_NVRAM", length);
        return new String(HexDump.hexStringToByteArray(hex.substring(0, hex.length() - 1)));
    }

    static void runFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the main looper run, 100 ms at a time, until the background work has happened. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** A record with the given start time and "id:value" entries; every other item is -1. */
    static String record(long start, String... entries) {
        Map<String, String> items = new LinkedHashMap<>();
        items.put("100", String.valueOf(start));
        for (String id : "101 102 103 104 107 122 108 109 110 111 112 113 114 115 116 117 118 119 120 121".split(" ")) {
            items.put(id, "-1");
        }
        for (String entry : entries) {
            String[] pair = entry.split(":", 2);
            items.put(pair[0], pair[1]);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> item : items.entrySet()) {
            sb.append(sb.length() == 0 ? "" : ",").append(item.getKey()).append(':').append(item.getValue());
        }
        return sb.append('!').toString();
    }

    static final String EMMC_OK = "122:mWriteFileTime_20_mWriteFileSize_2097152_mReadFileTime_10_mReadFileSize_2097152_mCheckSumExceptionFile_0";
    static final String EMMC_FAILED = "122:mWriteFileTime_20_mWriteFileSize_2097152_mReadFileTime_10_mReadFileSize_2097152_mCheckSumExceptionFile_3";
}
