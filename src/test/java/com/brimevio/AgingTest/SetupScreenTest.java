/*
 * Drives the setup screen, CheckItmesActivity, through Robolectric. It covers the grid of item
 * checkboxes backed by Preferences, the duration fields and start button, the history menu entry,
 * and the record flag written on an update broadcast or on return from the RAM test. History and
 * the record file are seeded through NvramOperate before launch. Each launch then runs Host.runFor
 * for two seconds before any view is read. setUp registers one camera, id 0, with ShadowCamera so
 * that Camera reports it to any code that asks.
 */
package com.brimevio.AgingTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The setup screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private Preferences mPreferences;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        mPreferences = Preferences.getPreferences(mApplication);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    private CheckItmesActivity launch(Intent intent) {
        CheckItmesActivity activity = Robolectric.buildActivity(CheckItmesActivity.class, intent).setup().get();
        Host.runFor(Duration.ofSeconds(2));
        return activity;
    }

    private CheckItmesActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void gridShowsOneCheckboxPerItemAndTheLastOneOffDisablesStart() throws Exception {
        // Two records are written, and the panel checked below shows the newest one's 103 value of
        // 90 seconds as 01:30, that is one minute and thirty seconds.
        NvramOperate.writeFinishData(Host.record(1_000_000_000_000L, "103:3600"));
        NvramOperate.writeFinishData(Host.record(1_700_000_000_000L, "103:90"));
        mPreferences.setVideoTestValue(false);
        mPreferences.setVideoReceiverTestValue(false);
        mPreferences.setMicAndReceiverValue(false);
        mPreferences.setCameraTestValue(false);
        mPreferences.setEmmcTestValue(false);
        mPreferences.setIrRemoteTestValue(false);
        CheckItmesActivity activity = launch();

        GridView grid = activity.findViewById(R.id.test_item);
        // Six rows show: the vibrator at index 2 is checked and the item at index 4 is not, so
        // start is enabled.
        assertEquals(6, grid.getChildCount());
        CheckBox vibrator = grid.getChildAt(2).findViewById(R.id.items);
        assertEquals(activity.getString(R.string.vibrator_test), vibrator.getText().toString());
        assertTrue(vibrator.isChecked());
        assertFalse(((CheckBox) grid.getChildAt(4).findViewById(R.id.items)).isChecked());
        assertTrue(activity.findViewById(R.id.goto_test).isEnabled());

        // The click writes the vibrator preference at once and disables start.
        vibrator.performClick();
        assertFalse(mPreferences.getVibratorTestValue());
        assertFalse(activity.findViewById(R.id.goto_test).isEnabled());

        String panel = ((TextView) activity.findViewById(R.id.hold_time)).getText().toString();
        assertTrue(panel, panel.contains(activity.getString(R.string.vibrator_test) + ":01:30"));
    }

    @Test
    public void aRecycledRowSavesTheItemItNowShows() {
        mPreferences.setVibratorTestValue(true);
        mPreferences.setEmmcTestValue(false);
        CheckItmesActivity activity = launch();
        GridView grid = activity.findViewById(R.id.test_item);

        // A scrolling grid hands the vibrator's row to getView for the eMMC item.
        View row = grid.getAdapter().getView(5, grid.getChildAt(2), grid);
        row.findViewById(R.id.items).performClick();
        assertTrue(mPreferences.getEmmcTestValue());
        assertTrue(mPreferences.getVibratorTestValue());
    }

    @Test
    public void theHistoryEntryIsListedOnceHoweverOftenTheMenuOpens() {
        CheckItmesActivity activity = launch();
        // Opening, closing and reopening the menu must not add the history entry a second time.
        activity.openOptionsMenu();
        activity.closeOptionsMenu();
        activity.openOptionsMenu();
        assertEquals(1, shadowOf(activity).getOptionsMenu().size());
    }

    @Test
    public void startSavesTheDurationInSecondsAndStartsTheRun() {
        CheckItmesActivity activity = launch();
        EditText minutes = activity.findViewById(R.id.id_default_minutes);
        ((EditText) activity.findViewById(R.id.id_default_hours)).setText("1");
        minutes.setText("75");
        // A minutes value above 59 is cut to 59 as soon as it is typed.
        assertEquals("59", minutes.getText().toString());

        activity.findViewById(R.id.goto_test).performClick();
        // One hour and 59 minutes are saved as 3600 + 59 × 60 = 7140 seconds.
        assertEquals(3600 + 59 * 60, mPreferences.getDurationTimeValue());
        Intent run = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
        assertTrue(run.getBooleanExtra("start_auto_test", false));
    }

    @Test
    public void startWithoutADurationOnlyToasts() {
        CheckItmesActivity activity = launch();
        ((EditText) activity.findViewById(R.id.id_default_minutes)).setText("0");
        // With the minutes at 0, the click only shows the duration_error toast and starts no
        // activity.
        activity.findViewById(R.id.goto_test).performClick();
        assertEquals(activity.getString(R.string.duration_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApplication).getNextStartedActivity());
    }

    @Test
    public void updateWritesThePassFlagAndColoursTheHistoryEntryGreen() throws Exception {
        NvramOperate.writeFinishData(Host.record(1_700_000_000_000L, "103:60", Host.EMMC_OK));
        NvramOperate.writeRecordNvRam("QRSTU9VWXYZ");
        mApplication.sendBroadcast(new Intent("update_aging_record_action"));
        Host.runFor(Duration.ofMillis(100));
        // After the broadcast, the character at index 5 of the record file has changed from 9 to 1
        // while the rest stays the same. The history title in the menu is then coloured green by a
        // ForegroundColorSpan.
        assertEquals("QRSTU1VWXYZ\0", Host.recordFile(12));

        CheckItmesActivity activity = launch();
        CharSequence title = shadowOf(activity).getOptionsMenu().findItem(R.id.history_menu_id).getTitle();
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(Color.GREEN, spans[0].getForegroundColor());
    }

    @Test
    public void returnFromTheRamTestWritesTheFlagAndShowsTheBanner() throws Exception {
        NvramOperate.writeFinishData(Host.record(1_700_000_000_000L, "103:60", Host.EMMC_FAILED));
        NvramOperate.writeRecordNvRam("QRSTU9VWXYZ");
        launch(new Intent(Intent.ACTION_MAIN).putExtra("is_from_auto_ram_test", true));

        // The flag is polled with waitFor rather than read right after launch, so the check does
        // not rest on the write being finished when launch returns.
        Host.waitFor(() -> NvramOperate.readRecordValue().charAt(5) == '0');
        // With the EMMC_FAILED record, the flag becomes 0 and the result banner activity is
        // started.
        assertEquals("QRSTU0VWXYZ\0", Host.recordFile(12));
        Intent banner = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(TestFinishResultDialogActivity.class.getName(), banner.getComponent().getClassName());
    }
}
