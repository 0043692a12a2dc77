/*
 * Checks the record history that NvramOperate keeps through the HAL: a first record replaces an
 * "empty" value, only the ten newest records are kept, an update touches only the newest record,
 * and failed HAL reads leave both stored files as they were. Each record ends in "!" and the whole
 * value ends in "$", so the tests split on "!" and add "!$" back to read one field with
 * getItemData. A failing HAL is put in by setting the private static mAgent field, and tearDown
 * clears it after every test.
 */
package com.brimevio.AgingTest;

import static org.junit.Assert.assertEquals;

import android.os.RemoteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import vendor.mediatek.hardware.nvram.V1_0.INvram;

/** The rules of the record history that the screens and receivers rest on. */
@RunWith(RobolectricTestRunner.class)
public class NvramOperateTest {

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        halAgent().set(null, null);
    }

    private static Field halAgent() throws Exception {
        // mAgent is private, so it is reached by reflection; it is static, so it is set with a
        // null target.
        Field agent = NvramOperate.class.getDeclaredField("mAgent");
        agent.setAccessible(true);
        return agent;
    }

    /** Lets NvramOperate reach a HAL whose reads fail after the first one, as when it dies. */
    private static void halReadsFailAfterOne() throws Exception {
        INvram hal = INvram.getService();
        halAgent().set(null, new INvram() {
            private int mReads;

            @Override
            public String readFileByName(String filename, int size) throws RemoteException {
                // The counter starts at zero, so the first read goes to the real service and every
                // later read on this wrapper throws.
                if (mReads++ > 0) {
                    throw new RemoteException("HAL died");
                }
                return hal.readFileByName(filename, size);
            }

            @Override
            public int writeFileByNamevec(String filename, int size, ArrayList<Byte> data)
                    throws RemoteException {
                return hal.writeFileByNamevec(filename, size, data);
            }
        });
    }

    @Test
    public void theFirstRecordOnAFreshDeviceIsKept() {
        NvramOperate.writeValue("empty");
        NvramOperate.writeFinishData(Host.record(1));
        assertEquals(Host.record(1) + "$", NvramOperate.readValue());
    }

    @Test
    public void aFailedReadLeavesBothFilesAsTheyWere() throws Exception {
        NvramOperate.writeFinishData(Host.record(1));
        NvramOperate.writeRecordNvRam("QRSTU9VWXYZ");
        halReadsFailAfterOne();
        NvramOperate.updataData(115, "pass");
        // A fresh wrapper is set so that the write below also gets one good read before its later
        // reads fail.
        halReadsFailAfterOne();
        NvramOperate.writeRecordValue("QRSTU1");

        // The failing wrapper is removed first, or the reads made by the assertions would throw as
        // well.
        halAgent().set(null, null);
        assertEquals(Host.record(1) + "$", NvramOperate.readValue());
        assertEquals("QRSTU9VWXYZ\0", Host.recordFile(12));
    }

    @Test
    public void moreThanTenRecordsKeepTheNewestTen() {
        for (long start = 1; start <= 11; start++) {
            NvramOperate.writeFinishData(Host.record(start));
        }
        // The limit -1 keeps the trailing "$" piece, so ten records plus "$" give 11 pieces. After
        // writes starting at 1 through 11, the oldest kept record has item 100 at 2, and the
        // newest, at index 9, has it at 11.
        String[] records = NvramOperate.readValue().split("!", -1);
        assertEquals(11, records.length);
        assertEquals("2", NvramOperate.getItemData("100", records[0] + "!$"));
        assertEquals("11", NvramOperate.getItemData("100", records[9] + "!$"));
    }

    @Test
    public void updateChangesOnlyTheNewestRecord() {
        NvramOperate.writeFinishData(Host.record(1));
        NvramOperate.writeFinishData(Host.record(2));
        NvramOperate.updataData(115, "pass");

        String[] records = NvramOperate.readValue().split("!", -1);
        assertEquals(Host.record(1), records[0] + "!");
        assertEquals(Host.record(2).replace("115:-1", "115:pass"), records[1] + "!");
        assertEquals("$", records[2]);
    }
}
