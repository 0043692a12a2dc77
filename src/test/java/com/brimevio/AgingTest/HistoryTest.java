/*
 * Tests the result banner, the history list and the record detail against records written straight
 * into NVRAM with NvramOperate.writeFinishData. The records are built by Host.record. The default
 * time zone is UTC, so the detail's formatted start time is fixed. Each screen gets one second of
 * looper time after setup before it is inspected.
 */
package com.brimevio.AgingTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.TimeZone;

/** The result banner, the history list and a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * PASSING and FAILING differ in start time and in the eMMC checksum exception count, 0 against
     * 3.
     */
    private static final String PASSING = Host.record(1_700_000_000_000L, "103:60", Host.EMMC_OK);
    private static final String FAILING = Host.record(1_700_000_100_000L, "103:60", Host.EMMC_FAILED);

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        // Set before any screen opens, since the detail formats the start time when it is created.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.runFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void listShowsOneButtonPerRecordColouredByItsFlag() {
        // Records list in write order. The first button is PASSING, green, and the second is
        // FAILING, red.
        NvramOperate.writeFinishData(PASSING);
        NvramOperate.writeFinishData(FAILING);
        ShowHistoryActivity list = open(ShowHistoryActivity.class, new Intent());

        Button first = list.findViewById(R.id.bt_history_item_1);
        Button second = list.findViewById(R.id.bt_history_item_2);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(list.getString(R.string.recod_details_item_title, 1), first.getText().toString());
        assertEquals(Color.GREEN, first.getCurrentTextColor());
        assertEquals(Color.RED, second.getCurrentTextColor());
        // Only two records exist, so the third button stays hidden. The no-record text is hidden
        // as well.
        assertEquals(View.GONE, list.findViewById(R.id.bt_history_item_3).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.history_tv).getVisibility());

        second.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(2, detail.getIntExtra("history_item_position", -1));
        // The extra lacks the trailing '!' that separates records. Appending it gives back the
        // written record.
        assertEquals(FAILING, detail.getStringExtra("history_item_result") + "!");
    }

    @Test
    public void listWithoutRecordsShowsTheNoRecordText() {
        ShowHistoryActivity list = open(ShowHistoryActivity.class, new Intent());
        assertEquals(View.VISIBLE, list.findViewById(R.id.history_tv).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.bt_history_item_1).getVisibility());
    }

    @Test
    public void detailShowsTheRecordsStartAndItemTimes() {
        HistoryDetailActivity detail = open(HistoryDetailActivity.class, new Intent()
                .putExtra("history_item_position", 1).putExtra("history_item_result", PASSING));
        String text = ((TextView) detail.findViewById(R.id.history_tag)).getText().toString();
        assertTrue(text, text.startsWith(detail.getString(R.string.recod_details_item_title, 1)));
        assertTrue(text, text.contains("2023-11-14 22:13:20"));
        // The 60 in item 103 appears as 01:00.
        assertTrue(text, text.contains(detail.getString(R.string.vibrator_test) + ":01:00"));
        // 2097152 bytes show as 2MB. Over write and read times of 20 and 10, both shown as under a
        // second, that gives 100 and 200 MB/s.
        assertTrue(text, text.contains(detail.getString(R.string.emmc_test_result_string,
                "< 1s", "2MB", "100MB/s", "< 1s", "2MB", "200MB/s", "0")));
    }

    @Test
    public void detailWithoutAPositionCloses() {
        HistoryDetailActivity detail = open(HistoryDetailActivity.class,
                new Intent().putExtra("history_item_result", PASSING));
        // Without a position the detail closes instead of showing.
        assertTrue(detail.isFinishing());
    }

    private static int background(Activity banner) {
        return ((ColorDrawable) banner.findViewById(R.id.text_background).getBackground()).getColor();
    }

    private static String text(Activity banner) {
        return ((TextView) banner.findViewById(R.id.tv_test_result_text)).getText().toString();
    }

    @Test
    public void bannerSaysPassOnGreenAndATapOpensTheDetail() {
        // The banner reads the newest record. PASSING is written last, so the banner says pass and
        // a tap opens position 2.
        NvramOperate.writeFinishData(FAILING);
        NvramOperate.writeFinishData(PASSING);
        TestFinishResultDialogActivity banner = open(TestFinishResultDialogActivity.class, new Intent());
        assertEquals(banner.getString(R.string.dialog_result_pass), text(banner));
        assertEquals(Color.GREEN, background(banner));

        banner.findViewById(R.id.text_background).performClick();
        Intent detail = shadowOf(banner).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("history_item_position", -1));
        assertTrue(banner.isFinishing());
    }

    @Test
    public void bannerSaysFailOnRedWhenTheEmmcChecksumFailed() {
        // A checksum exception count of 3 turns the banner red.
        NvramOperate.writeFinishData(FAILING);
        TestFinishResultDialogActivity banner = open(TestFinishResultDialogActivity.class, new Intent());
        assertEquals(banner.getString(R.string.dialog_result_fail), text(banner));
        assertEquals(Color.RED, background(banner));
    }
}
