/*
 * Checks the speaker aging screen after it has run for 2.6 seconds. The first MediaPlayer it
 * creates must be playing raw track11 in a loop, and the music stream must be at its maximum
 * volume. The progress bar must be disabled and read 25.
 */
package com.brimevio.AgingTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The speaker aging screen. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerAgingTestTest {

    @Test
    public void playsTrack11LoopingAtFullMusicVolume() {
        // Robolectric plays only sources that have registered media info. This gives track11 a
        // 10-second length and no preparation delay, keyed by its android.resource URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://com.brimevio.AgingTest/" + R.raw.track11),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener keeps every MediaPlayer the screen makes, so the test can inspect
        // the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        SpeakerAgingTest screen = Robolectric.buildActivity(SpeakerAgingTest.class).setup().get();
        Host.runFor(Duration.ofMillis(2600));
        MediaPlayer player = players.get(0);
        assertEquals(R.raw.track11, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        AudioManager audio = screen.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar progress = screen.findViewById(R.id.songProgressBar);
        assertFalse(progress.isEnabled());
        assertEquals(25, progress.getProgress());
    }
}
