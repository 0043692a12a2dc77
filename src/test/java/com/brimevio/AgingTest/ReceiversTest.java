/*
 * Sends the app's broadcasts the way other apps and the dialer would, and checks what each one
 * does. A secret code opens the setup screen, and a write of one item goes into the newest record
 * and also reopens the setup screen. Writes that lack a position or data change nothing, and a
 * clear empties the history. Plain broadcasts go through sendBroadcast, while ones that carry data
 * go through deliver, which resolves and calls the receivers itself. Each send then runs
 * Host.runFor for 100 ms so that work posted by a receiver is done before the assertions.
 */
package com.brimevio.AgingTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The broadcasts that other apps and the dialer send. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    private void send(Intent intent) {
        mApplication.sendBroadcast(intent);
        Host.runFor(Duration.ofMillis(100));
    }

    /**
     * Robolectric matches manifest receivers by action alone, so it drops a broadcast with data;
     * this delivers it as the device does, to the receivers whose manifest filter matches.
     */
    private void deliver(Intent intent) throws Exception {
        // Each matching receiver is created through its no-argument constructor and called
        // directly on the test thread, in the order the package manager lists them.
        for (ResolveInfo info : mApplication.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            Class<?> receiver = Class.forName(info.activityInfo.name);
            ((BroadcastReceiver) receiver.getDeclaredConstructor().newInstance()).onReceive(mApplication, intent);
        }
        Host.runFor(Duration.ofMillis(100));
    }

    @Test
    public void secretCode39OpensTheSetupScreen() throws Exception {
        deliver(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://39")));
        Intent opened = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(CheckItmesActivity.class.getName(), opened.getComponent().getClassName());

        deliver(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://38")));
        // Only code 39 is handled; code 38 must start no activity.
        assertNull(shadowOf(mApplication).getNextStartedActivity());
    }

    private static Intent write(int position, String data) {
        return new Intent("write_aging_data_to_nvram_action")
                .putExtra("write_aging_postion_name", position)
                .putExtra("write_aging_data_name", data);
    }

    @Test
    public void ramTestEndTimeIsStoredAndReopensTheSetupScreen() {
        NvramOperate.writeFinishData(Host.record(1_600_000_000_000L));
        NvramOperate.writeFinishData(Host.record(1_700_000_000_000L));
        send(write(109, "1700000600000"));

        // split without a limit drops only trailing empty pieces, so this gives the older record,
        // the newer record and "$".
        String[] records = NvramOperate.readValue().split("!");
        assertEquals("1700000600000", NvramOperate.getItemData("109", records[1] + "!$"));
        // The older record keeps its default of "-1"; only the newest record takes the write.
        assertEquals("-1", NvramOperate.getItemData("109", records[0] + "!$"));
        Intent opened = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(CheckItmesActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_from_auto_ram_test", false));
    }

    @Test
    public void writeWithoutPositionOrDataChangesNothing() {
        NvramOperate.writeFinishData(Host.record(1_700_000_000_000L));
        String before = NvramOperate.readValue();
        // A position of -1 here, and a missing data extra on the next line, must both leave the
        // history and the started activities unchanged.
        send(write(-1, "1700000600000"));
        send(new Intent("write_aging_data_to_nvram_action").putExtra("write_aging_postion_name", 109));
        assertEquals(before, NvramOperate.readValue());
        assertNull(shadowOf(mApplication).getNextStartedActivity());
    }

    @Test
    public void clearLeavesNoHistory() {
        NvramOperate.writeFinishData(Host.record(1_700_000_000_000L, "103:60"));
        send(new Intent("agui_clear_aging_data"));
        assertEquals("$", NvramOperate.readValue());
    }
}
