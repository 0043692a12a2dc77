package com.brimevio.AgingTest;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the record history that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class NvramOperateTest {

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    @Test
    public void moreThanTenRecordsKeepTheNewestTen() {
        for (long start = 1; start <= 11; start++) {
            NvramOperate.writeFinishData(Host.record(start));
        }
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
