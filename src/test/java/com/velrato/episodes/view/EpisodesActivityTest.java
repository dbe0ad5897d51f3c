/*
 * Runs the path from series to episodes to the watch screen. Series fetched through
 * VelratoResponseHandler feed a RecyclerView hosted in a plain activity. A tap on a row starts
 * EpisodesActivity, and a tap on an episode starts WatchScreenActivity with that episode's video
 * id. Robolectric does not launch started activities, so each intent is read from the tapping
 * activity's shadow and built by hand. The first series has an end date and a preview, and the
 * second has neither, which the test uses to check what is hidden.
 */
package com.velrato.episodes.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.model.Series;
import com.velrato.newhome.presenter.SeriesDataAdapter;
import com.velrato.server.VelratoResponseHandler;
import com.velrato.watchscreen.view.WatchScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static com.velrato.Screens.idle;
import static com.velrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Series and episodes. SeriesDataAdapter has no host screen yet, so the test hosts it as its code implies:
 * a list in an activity, fed the "homeSeries" of VelratoResponseHandler.getSeries.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodesActivityTest {

    static {
        // StubApi must start before any app class reads the backend URL.
        StubApi.ensureStarted();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void seriesListOpensEpisodesWhoseTapOpensTheWatchScreenWithTheEpisodeList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle[] reply = new Bundle[1];
        // getSeries answers on the main looper with a Bundle. The callback keeps it, and waitFor
        // polls until it arrives; null is passed as the first argument as it stands.
        VelratoResponseHandler.getInstance().getSeries(null, host, new Handler(getMainLooper(), msg -> {
            reply[0] = msg.getData();
            return true;
        }));
        waitFor(() -> reply[0] != null);
        // The list needs a layout manager before it lays out any row. idle then lets the first
        // layout run, so findViewByPosition finds rows 0 and 1.
        RecyclerView seriesList = new RecyclerView(host);
        seriesList.setLayoutManager(new LinearLayoutManager(host));
        seriesList.setAdapter(new SeriesDataAdapter(host, (ArrayList<Series>) reply[0].getSerializable("homeSeries")));
        host.setContentView(seriesList);
        idle();

        View first = seriesList.getLayoutManager().findViewByPosition(0);
        assertEquals("Kitchen Basics", text(first, R.id.name));
        // Days left are computed from now at run time, so the check keeps holding as time passes.
        // toDays drops any part day: 10 days and 5 hours shows as 10.
        long daysLeft = Duration.between(Instant.now(), Instant.parse("2031-12-31T23:59:59Z")).toDays();
        assertEquals(String.valueOf(daysLeft), text(first, R.id.points));
        // A series without an end date shows no days left.
        View second = seriesList.getLayoutManager().findViewByPosition(1);
        assertEquals(View.GONE, second.findViewById(R.id.points_layout).getVisibility());
        // Nor has it a preview: no play icon.
        second.performClick();
        // The started intent carries the series, and building the screen from it shows whether a
        // preview exists.
        EpisodesActivity noPreview = Robolectric.buildActivity(EpisodesActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, noPreview.findViewById(R.id.play_icon).getVisibility());

        first.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(EpisodesActivity.class.getName(), open.getComponent().getClassName());
        // The controller is kept to drive pause and resume later.
        ActivityController<EpisodesActivity> controller = Robolectric.buildActivity(EpisodesActivity.class, open).setup();
        EpisodesActivity episodes = controller.get();
        // The episodes screen shows the series name in lower case.
        assertEquals("kitchen basics", text(episodes.getWindow().getDecorView(), R.id.lblSeriesTitle));
        TextView description = episodes.findViewById(R.id.lblSeriesDesc);
        assertEquals("Short lessons for a better kitchen.", description.getText().toString());
        // Each tap on the description flips it between no line limit and four lines.
        description.performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        description.performClick();
        assertEquals(4, description.getMaxLines());

        assertTrue(episodes.series.getPreview().endsWith("media/series/s-1/preview.mpd"));
        episodes.findViewById(R.id.play_icon).performClick();
        // Idling for a second advances the looper clock so the player runs, and the preview then
        // replaces the series image.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, episodes.findViewById(R.id.videoPlayerView).getVisibility());
        assertEquals(View.GONE, episodes.findViewById(R.id.laySeriesImage).getVisibility());
        // player is a private field, read by reflection to get the position in milliseconds.
        long played = ReflectionHelpers.<SimpleExoPlayer>getField(episodes, "player").getCurrentPosition();
        assertTrue(played > 0);
        // Leaving the app and coming back goes on from where the preview was.
        controller.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Going more than 500 ms past the earlier position shows playback went on from there. With
        // 1000 ms played, resuming from that spot reaches about 2000 after another second, while
        // starting from zero would be near 1000.
        assertTrue(ReflectionHelpers.<SimpleExoPlayer>getField(episodes, "player").getCurrentPosition() > played + 500);

        RecyclerView list = episodes.findViewById(R.id.episodes_recycler);
        list.scrollToPosition(1);  // the player takes the top of the small test screen
        idle();
        View episode2 = list.getLayoutManager().findViewByPosition(1);
        assertEquals("1.2", text(episode2, R.id.lblEpisodeNumber));
        assertEquals("A weeknight recipe", text(episode2, R.id.lblEpisodeTitle));
        assertEquals("Dinner in twenty minutes.", text(episode2, R.id.lblEpisodeDesc));
        episode2.performClick();
        Intent watch = shadowOf(episodes).getNextStartedActivity();
        assertEquals(WatchScreenActivity.class.getName(), watch.getComponent().getClassName());
        // The watch intent names the episode by its videoId.
        assertEquals("v-day-08", watch.getStringExtra("videoId"));

        // Next and back on the watch screen step through this list from the episode opened.
        WatchScreenActivity screen = watchScreen(watch);
        // The watch screen shows the video's own title, which differs from the episode title in
        // the list.
        assertEquals("Dinner In 20", text(screen.getWindow().getDecorView(), R.id.title_name));
        screen.findViewById(R.id.back).performClick();
        // On a screen opened at the second episode, back steps to the previous episode instead of
        // closing; at the first episode it closes.
        waitFor(() -> "Slow Morning Coffee".equals(text(screen.getWindow().getDecorView(), R.id.title_name)));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());

        WatchScreenActivity again = watchScreen(watch);
        again.findViewById(R.id.layNextVideo).performClick();  // past the last episode, round to the first
        waitFor(() -> "Slow Morning Coffee".equals(text(again.getWindow().getDecorView(), R.id.title_name)));
        // waitFor gives up silently after ten seconds, so this assertion is what fails when the
        // wrap never happens.
        assertEquals("Slow Morning Coffee", text(again.getWindow().getDecorView(), R.id.title_name));
    }

    private static WatchScreenActivity watchScreen(Intent intent) {
        WatchScreenActivity screen = Robolectric.buildActivity(WatchScreenActivity.class, intent).setup().get();
        // The progress view going GONE marks the video's details as loaded.
        waitFor(() -> screen.findViewById(R.id.progressDialog).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * Built with no intent, so no series arrives.
     */
    @Test
    public void episodesWithoutASeriesCloses() {
        // Finishing in onCreate, it goes on to be destroyed (Android starts it no further).
        assertTrue(Robolectric.buildActivity(EpisodesActivity.class).create().get().isFinishing());
    }
}
