/*
 * Reads and rewrites two fixed files through the vendor NVRAM HAL: an aging-results text and a
 * short record text. Each read asks the HAL for a hex string of BYTEVALUECOUNT bytes, drops its
 * last character, decodes it to bytes and then to a String. Each write zero-pads the text into a
 * BYTEVALUECOUNT-byte buffer and sends it as a boxed byte list. The aging text is a run of
 * entries, each a comma-separated list of key:value pairs ending in "!", closed by a "$".
 * writeStartTestData and writeFinishData append an entry and keep at most ten, updataData edits
 * one key in the newest entry, and getItemData reads one; all public methods that reach the HAL
 * are static synchronized and share one cached HAL handle.
 */
package com.brimevio.AgingTest;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.util.HexDump;

import java.util.ArrayList;

import vendor.mediatek.hardware.nvram.V1_0.INvram;

public class NvramOperate {

    private static final String TAG = "NvramOperate_AGING";
    private static final String AGING_NVRAM_FILEPATH = "/data/nvram/APCFG/APRDCL/AGOLD_AGING_NVRAM";
    private static final String RECORD_NVRAM_FILEPATH = "/mnt/vendor/nvdata/APCFG/APRDCL/AGUI_TEST_RECORD_NVRAM";

    private static final int BYTEVALUECOUNT = 128 * 1024;

    /**
     * Cached HAL proxy shared by every method; it stays null after a failed lookup, so the next
     * call retries getService.
     */
    private static INvram mAgent = null;

    /**
     * Fetches the proxy on first use; any exception from the lookup is logged and swallowed, so
     * callers get null and must check it.
     */
    private static INvram getAgent() {
        android.util.Log.i("jdoe_nvram","mAgent:"+mAgent);

        try {
            if (mAgent == null) {
                android.util.Log.i("jdoe_nvram","null");
                mAgent = INvram.getService();

            }
        } catch (Exception e) {
            android.util.Log.i("jdoe_nvram","exception:"+e.getMessage());

            Log.i(TAG, "[getAgent] error ! E=" + e.toString());
        }
        Log.i(TAG, "[getAgent] mAgent = " + mAgent);
        return mAgent;
    }

    /**
     * Skips the write when the first seven characters already equal ret or the stored text can't
     * be read; otherwise ret replaces as many leading characters of the stored text.
     */
    public static synchronized void writeRecordValue(String ret) {
        String result = readRecordValue();
        if (ret.equals(result)){
            return;
        }
        INvram agent = getAgent();
        if (agent == null) {
            return;
        }


        byte[] value = new byte[BYTEVALUECOUNT];
        try {
            // The HAL returns the file as hex text whose last character is cut before decoding;
            // unlike readRecordValue, a RemoteException here aborts the write.
            String strvalue = agent.readFileByName(RECORD_NVRAM_FILEPATH, BYTEVALUECOUNT);
            value = HexDump.hexStringToByteArray(strvalue.substring(0, strvalue.length() - 1));
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "[readValue] error: " + e.getMessage());
            return;
        }
        // Bytes are decoded with the platform default charset; the splice below needs this text to
        // be at least 512 characters long.
        String currentRecord = new String(value);
        // Keep the stored record after the part that ret replaces and put the new record in front
        currentRecord = currentRecord.substring(ret.length(),512);

        // For a 7-character ret this is 7 + 505 = 512 characters, so the record stays 512
        // characters long as long as ret is no longer than 512.
        result = ret + currentRecord;

        NvramOperate.writeRecordNvRam(result);
    }
    /**
     * Copies ret's default-charset bytes to the start of a zero-filled BYTEVALUECOUNT buffer,
     * cutting anything beyond it, and returns the HAL's result, or -1 when the HAL is unreachable
     * or the call throws RemoteException.
     */
    public static synchronized int writeRecordNvRam(String ret) {
        INvram agent = getAgent();
        if (agent == null) {
            return -1;
        }
        int i = -1;
        byte[] b = ret.getBytes();
        byte[] temp = new byte[BYTEVALUECOUNT];
        String strTemp = "empty";
        // Text beginning with "empty" leaves the buffer all zeros, so the stored record is wiped
        // instead of holding that word.
        if (!ret.startsWith(strTemp)) {
            for (int index = 0; index < temp.length; ++index) {
                if (index < b.length) {
                    temp[index] = b[index];
                }
            }
        }
        try {
            // The HAL's vector call takes boxed bytes, so the whole buffer, padding included, is
            // copied element by element.
            ArrayList<Byte> arrayTemp = new ArrayList<Byte>(BYTEVALUECOUNT);
            for (int index = 0; index < temp.length; index++) {
                arrayTemp.add(index, new Byte(temp[index]));
            }
            i = agent.writeFileByNamevec(RECORD_NVRAM_FILEPATH, BYTEVALUECOUNT, arrayTemp);
        } catch (RemoteException e) {
            android.util.Log.i("jdoe_get_record","ee:"+e.getMessage());

            e.printStackTrace();
        }
        return i;
    }

    /**
     * Returns only the first seven characters of the stored record, which writeRecordValue
     * compares with its argument; if the read throws, the zero buffer decodes to seven NUL
     * characters rather than null.
     */
    public static synchronized String readRecordValue() {

        INvram agent = getAgent();
        if (agent == null) {
            return null;
        }
        byte[] value = new byte[BYTEVALUECOUNT];
        try {
            String strvalue = agent.readFileByName(RECORD_NVRAM_FILEPATH, BYTEVALUECOUNT);
            value = HexDump.hexStringToByteArray(strvalue.substring(0, strvalue.length() - 1));
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "[readValue] error: " + e.getMessage());
        }
        String result = new String(value);

        android.util.Log.i("jdoe_get_record","result:"+result);

        result = result.substring(0,7);

        android.util.Log.i("jdoe_get_record","11result:"+result);

        return result;
    }
    /**
     * Returns the aging text up to and including its last "$", dropping the zero padding after it;
     * returns null when the HAL is unreachable or no "$" is present, which covers a failed read
     * because the zero buffer holds none.
     */
    public static synchronized String readValue() {
        Log.i(TAG, "[read] ret mItem size:" + AgoldAgingItem.mItem.size());

        INvram agent = getAgent();
        if (agent == null) {
            return null;
        }
        byte[] value = new byte[BYTEVALUECOUNT];
        try {
            String strvalue = agent.readFileByName(AGING_NVRAM_FILEPATH, BYTEVALUECOUNT);
            value = HexDump.hexStringToByteArray(strvalue.substring(0, strvalue.length() - 1));
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "[readValue] error: " + e.getMessage());
        }
        String result = new String(value);
        int index = result.lastIndexOf("$");
        if (index >= 0){
            result = result.substring(0, result.lastIndexOf("$")+"$".length());
        }else {
            result=null;
        }

        return result;
    }
    /**
     * Terminates ret with "$" when needed and writes it zero-padded; returns the HAL result, or -1
     * when the HAL is unreachable or the call throws.
     */
    public static synchronized int writeValue(String ret) {
        Log.i(TAG, "[writeValue] ret = " + ret+",mItem size:"+AgoldAgingItem.mItem.size());

        INvram agent = getAgent();
        if (agent == null) {
            return -1;
        }
        int i = -1;

        if (!ret.endsWith("$")){
            ret = ret + "$";
        }
        Log.i(TAG, "---length = " + ret.getBytes().length);
        // Text of BYTEVALUECOUNT bytes or more, terminator counted, is cut to the piece after its
        // last "!"; with no "!" lastIndexOf gives -1 and the whole text is kept.
        if (ret.getBytes().length >= BYTEVALUECOUNT){
            ret = ret.substring(ret.lastIndexOf("!")+1,ret.length());

        }


        byte[] b = ret.getBytes();
        byte[] temp = new byte[BYTEVALUECOUNT];
        String strTemp = "empty";
        // As in writeRecordNvRam, text starting with "empty" writes an all-zero buffer, which
        // readValue then reports as null.
        if (!ret.startsWith(strTemp)) {
            for (int index = 0; index < temp.length; ++index) {
                if (index < b.length) {
                    temp[index] = b[index];
                }
            }
        }
        try {
            ArrayList<Byte> arrayTemp = new ArrayList<Byte>(BYTEVALUECOUNT);
            for (int index = 0; index < temp.length; index++) {
                arrayTemp.add(index, new Byte(temp[index]));
            }
            i = agent.writeFileByNamevec(AGING_NVRAM_FILEPATH, BYTEVALUECOUNT, arrayTemp);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.i(TAG, "[writeValue] e = " + e.toString());
        }
        return i;
    }

    /**
     * Rebuilds the aging text with entry positon rewritten through getNewItemData; the piece after
     * the last "!" is dropped, so the result has no "$". Returns an empty string when no "$" or
     * "!" is found, and null when the HAL can't be reached or read. A "$" at index 0 also counts
     * as not found here, unlike readValue.
     */
    public static synchronized String getNewData(int positon, String title, String content) {
        Log.i(TAG, "readValue ");

        INvram agent = getAgent();
        if (agent == null) {
            return null;
        }
        byte[] value = new byte[BYTEVALUECOUNT];
        try {
            String strvalue = agent.readFileByName(AGING_NVRAM_FILEPATH, BYTEVALUECOUNT);
            value = HexDump.hexStringToByteArray(strvalue.substring(0, strvalue.length() - 1));
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "[readValue] error: " + e.getMessage());
            return null;
        }
        String result = new String(value);
        int index = result.lastIndexOf("$");
        if (index > 0){
            result = result.substring(0, result.lastIndexOf("$")+"$".length());
        }else {
            result=null;
        }

        String temp = "";
        if (null!=result){
            if (result != null && result.contains("!")) {

                // With limit -1 trailing pieces are kept, so "a:1,b:2!c:3,d:4!$" gives "a:1,b:2",
                // "c:3,d:4" and "$"; the loop skips the last piece, and positon 1 rewrites
                // "c:3,d:4".
                String[] item = result.split("!", -1);

                for (int i = 0; i < item.length - 1; i++) {
                    if (i == positon) {
                        android.util.Log.i("jdoe_update","i:"+i+",content:"+content);
                        temp = temp + getNewItemData(item[i],title,content) + "!";
                    } else {
                        temp = temp + item[i] + "!";
                    }

                }
            }
        }

        return temp;
    }

    /**
     * Rebuilds one entry pair by pair, giving content to the key equal to title and keeping the
     * rest; pieces that don't split into exactly two parts on ":" are dropped. "c:3,d:4" with
     * title "d" and content "9" becomes "c:3,d:9". The entry needs a comma and at least one
     * well-formed pair for the trailing-comma cut to work.
     */
    private static String getNewItemData(String itemData, String title, String content){

        StringBuilder sb = new StringBuilder();
        if (itemData != null && itemData.contains(",")) {
            String [] itemvalue = itemData.split(",");

            for (int j = 0; j < itemvalue.length; j++) {
                String [] value = itemvalue[j].split(":");
                if (value.length==2){

                        if (title.equals(value[0])){
                            android.util.Log.i("jdoe_update","title:"+title+",content:"+content);

                            sb.append(title).append(":").append(content).append(",");
                        }else {
                            sb.append(value[0]).append(":").append(value[1]).append(",");
                        }
                }
            }
        }

        android.util.Log.i("jdoe_update","sb:"+sb.toString());

        return sb.toString().substring(0,sb.toString().length()-1);
    }

    /**
     * Updates one key in the newest day entry and writes the whole text back; nothing is written
     * when the text can't be read.
     */
    public static synchronized void updataData(Object title,Object content){

        // Index of the newest entry, or -1 when the text is missing or empty, in which case
        // nothing is written.
        int positon = getUpdatePostion();

        if (positon<0){
            return;
        }


        // String concatenation turns a null title or content into the text "null".
        String temp = getNewData(positon,title+"",content+"");
        if (temp == null){
            return;
        }


        // getNewData's result lacks the "$"; writeValue appends it.
        NvramOperate.writeValue(temp);
    }

    public static synchronized int getUpdatePostion(){
        String  initdata = NvramOperate.readValue();

        if (initdata==null){
            return -1;
        }
        // split takes a regex and "$" anchors end of input, so on text without line breaks
        // result[0] is the whole text with its "$" attached, and that "$" becomes the last "!"
        // piece; the same holds for the other split("$") calls.
        String [] result = initdata.split("$",-1);

        if (!TextUtils.isEmpty(result[0])){
            result = result[0].split("!",-1);
            // Index of the last complete "!"-terminated entry
            return result.length-2;
        }
        return  -1;
    }

    /**
     * Appends a fresh entry with every item set to -1 after the stored entries, or writes that
     * entry alone when nothing is stored.
     */
    public static synchronized void writeStartTestData(){

        android.util.Log.i("jdoe_get_write","1111111111");

        String initdata = NvramOperate.readValue();
        if (initdata == null){
            initdata = "";
        }

        String [] result = initdata.split("$",-1);



        String write = "";
        if (!TextUtils.isEmpty(result[0])){
            result = result[0].split("!",-1);

            // Eleven or more pieces mean at least ten entries before the "$" piece; pieces 1 to 9
            // are kept, dropping the oldest entry and any past the tenth. With e0..e9 and "$", the
            // result is e1! through e9! plus the new entry, ten in all.
            if (result.length>=11){

                for (int i = 1; i < 10; i++) {

                    write = write + result[i] ;
                    write = write + "!";
                }

                write = write + initWriteItemData();

            }else {
                // With fewer than ten entries, the stored text loses its final "$" and the new
                // entry goes after it; writeValue adds the "$" back.
                write = initdata.substring(0,initdata.length()-1) + initWriteItemData();
            }
            NvramOperate.writeValue(write);


        }else {
            NvramOperate.writeValue(initWriteItemData());
        }

    }

    /**
     * Same rotation as writeStartTestData, but the caller's result1 is appended as given as the
     * newest entry, in place of a fresh -1 entry.
     */
    public static synchronized void writeFinishData(String result1){
        String initdata = NvramOperate.readValue();
        if (initdata == null){
            initdata = "";
        }

        String [] result = initdata.split("$",-1);



        String write = "";
        if (!TextUtils.isEmpty(result[0])){
            result = result[0].split("!",-1);

            if (result.length>=11){

                for (int i = 1; i < 10; i++) {

                    write = write + result[i] ;
                    write = write + "!";
                }

                write = write + result1;

            }else {
                write = initdata.substring(0,initdata.length()-1) + result1;
            }
            NvramOperate.writeValue(write);


        }else {
            NvramOperate.writeValue(result1);
        }


    }
    /**
     * Pairs each item's number with -1, e.g. "1:-1,2:-1!" for items numbered 1 and 2; the item
     * list must not be empty, since the trailing comma is cut with substring.
     */
    public static String initWriteItemData(){

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < AgoldAgingItem.mItem.size(); i++) {
            sb.append(AgoldAgingItem.mItem.get(i).GetNumber()).append(":").append("-1").append(",");

        }

        String initData = sb.toString().substring(0,sb.toString().length()-1);
        return initData + "!";
    }

    /**
     * Looks item up in the newest entry of initData (piece length-2 after splitting on "!", as in
     * getUpdatePostion) and returns its value; returns "" when the key is absent, the text is
     * empty, or anything throws, a null initData included.
     */
    public static synchronized String getItemData(String item, String initData){
        try {
            String  result = initData;
            result = result.split("$",-1)[0];

            if (!TextUtils.isEmpty(result)){
                String [] itemdata = result.split("!",-1);

                String onedayData = itemdata[itemdata.length-2];
            if (onedayData != null && onedayData.contains(",")) {
                String[] itemvalue = onedayData.split(",");

                for (int j = 0; j < itemvalue.length; j++) {
                    String [] value = itemvalue[j].split(":");

                    if (value.length==2){

                        if (item.equals(value[0])){
                            return value[1];
                        }

                    }
                }


            }

            }
        }catch (Exception e){
            return "";
        }


        return "";
    }


}
