/*
 * Checks the play button of list rows against Robolectric's MediaPlayer shadow, in which every raw
 * sound lasts ten seconds and a call made in the wrong player state throws. Each tap is followed
 * by 100 ms of main-looper time so player callbacks and icon updates run. The icon is identified
 * by the resource id its drawable was created from, and the adapter's mediaPlayer field is read
 * directly to check that the first player is released.
 */
package com.daltevo.laughingsounds.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.daltevo.laughingsounds.R;
import com.daltevo.laughingsounds.activity.MusicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * The two icons a row's play button switches between.
     */
    static final int PLAY = R.drawable.ic_play_arrow_black_24dp, PAUSE = R.drawable.ic_pause_black_24dp;
    RecyclerView list;

    @Before
    public void startApp() {
        // every raw sound lasts ten seconds and is prepared at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        // a call that a device's player refuses in its current state throws, as it does there
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        list = Robolectric.buildActivity(MusicActivity.class).setup().get().findViewById(R.id.recyclerView);
    }

    void tapPlay(int row) {
        list.getChildAt(row).findViewById(R.id.img_play).performClick();
        // 100 ms is well under the ten-second sound, so playback is still running when the icon is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    int icon(int row) {
        ImageView play = list.getChildAt(row).findViewById(R.id.img_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPausesAndResumes() {
        assertEquals(PLAY, icon(0));
        tapPlay(0);
        assertEquals(PAUSE, icon(0));
        tapPlay(0);
        assertEquals(PLAY, icon(0));
        tapPlay(0);
        assertEquals(PAUSE, icon(0));
    }

    @Test
    public void anotherRowStopsTheFirst() {
        tapPlay(0);
        // Taken before the second tap, since that tap replaces the adapter's player.
        MediaPlayer first = ((MusicAdapter) list.getAdapter()).mediaPlayer;
        tapPlay(1);
        // END is the state the shadow enters once release has been called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(PLAY, icon(0));
        assertEquals(PAUSE, icon(1));
    }

    @Test
    public void endOfSoundShowsPlay() {
        tapPlay(2);
        assertEquals(PAUSE, icon(2));
        // Ten more seconds of looper time reach the end of the sound, and the completion puts the
        // play icon back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(PLAY, icon(2));
    }
}
