/*
 * Builds a static list of aging-test items with ids 100 to 121, each paired with the string
 * resource id that getItemStrId returns for it. Class loading also seeds storage: when
 * NvramOperate.readValue gives null or an empty string, an empty string is written back. Both
 * steps run once, the first time the class is used.
 */
package com.brimevio.AgingTest;

import android.text.TextUtils;

import java.util.ArrayList;

public class AgoldAgingItem {

    /**
     * Public, static and mutable, so every user of the class shares this one list. The static
     * block fills it in id order with 22 entries, from index 0 (id 100) to index 21 (id 121).
     */
    public static ArrayList<TestItem> mItem = new ArrayList<TestItem>();

    static {
        // The bound is inclusive. Each id in the range needs a case in getItemStrId, or its item
        // gets a resource id of -1.
        for (int i = 100; i <= 121; i++) {
            mItem.add(new TestItem(i, getItemStrId(i)));
        }
        String initData = NvramOperate.readValue();
        if (TextUtils.isEmpty(initData)) {
            NvramOperate.writeValue("");
        }
    }


    /**
     * Maps an item id to its string resource id through a fixed switch. Any id without a case
     * returns -1, for example 99 or 122.
     */
    public static int getItemStrId(int id) {
        int strId = -1;
        switch (id) {
            case 100:
                strId = R.string.aging_test_start_time;
                break;
            case 101:
                strId = R.string.video_test;
                break;
            case 102:
                strId = R.string.video_receiver_test;
                break;
            case 103:
                strId = R.string.vibrator_test;
                break;
            case 104:
                strId = R.string.mic_and_receiver_test;
                break;
            case 105:
                strId = R.string.sub_camera_test;
                break;
            case 106:
                strId = R.string.main_camera_test;
                break;
            case 107:
                strId = R.string.camera_test;
                break;
            case 108:
                strId = R.string.ram_test_start_time;
                break;
            case 109:
                strId = R.string.ram_test_end_time;
                break;
            case 110:
                strId = R.string.ram_total_size;
                break;
            case 111:
                strId = R.string.ram_available_size;
                break;
            case 112:
                strId = R.string.ram_test_size;
                break;
            case 113:
                strId = R.string.ram_need_test_loop;
                break;
            case 114:
                strId = R.string.ram_in_fact_test_loop;
                break;
            case 115:
                strId = R.string.final_ram_test_result;
                break;
            case 116:
                strId = R.string.atuopoweronoff_test_start_time;
                break;
            case 117:
                strId = R.string.atuopoweronoff_test_end_time;
                break;
            case 118:
                strId = R.string.autoshutdownboot_need_test_loop;
                break;
            case 119:
                strId = R.string.autoshutdownboot_in_fact_test_loop;
                break;
            case 120:
                strId = R.string.autopoweronOff_need_test_loop;
                break;
            case 121:
                strId = R.string.autopoweronOff_in_fact_test_loop;
                break;
            default:
                break;
        }
        return strId;
    }
}
