/*
 * Checks that MainActivity, with the charge status property set to "true", answers battery-level
 * broadcasts with an agui.update.charge.status broadcast. That broadcast carries "1" at level 80
 * and "0" at level 60. The property is overridden before the activity class is first used, because
 * it is read once when the class loads.
 */
package com.brimevio.AgingTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.List;

/**
 * The charge switch. MainActivity reads ro.agui.charge.status once, when its class
 * loads, so this test has a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeSwitchTest {

    @Test
    public void batteryLevelSwitchesChargingOnAndOff() throws Exception {
        ShadowSystemProperties.override("ro.agui.charge.status", "true");
        ShadowLog.setCaptureLogsEnabled(false);
        // The property override comes first, then the fresh Preferences and NVRAM.
        Host.freshProcess();
        Application application = RuntimeEnvironment.getApplication();
        Preferences preferences = Preferences.getPreferences(application);
        // The listed items are switched off, so the run that starts does little besides the charge
        // check.
        preferences.setEmmcTestValue(false);
        preferences.setVideoTestValue(false);
        preferences.setVideoReceiverTestValue(false);
        preferences.setMicAndReceiverValue(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("start_auto_test", true)).setup().get();
        ((TextureView) activity.findViewById(R.id.video_view)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 240, 180);

        // The order matters. 80 is checked first, then 60, and each answer is read from the newest
        // broadcast.
        assertEquals("1", chargeAfterBatteryAt(application, 80));
        assertEquals("0", chargeAfterBatteryAt(application, 60));
    }

    private static String chargeAfterBatteryAt(Application application, int level) {
        application.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
        Host.runFor(Duration.ofMillis(100));
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        // The most recent broadcast sent is taken as the answer to this battery change.
        Intent charge = sent.get(sent.size() - 1);
        assertEquals("agui.update.charge.status", charge.getAction());
        return charge.getStringExtra("test.content.value");
    }
}
