/*
 * Logs in a user, saves videos through VelratoResponseHandler, then opens SavedVideosActivity and
 * checks either the list and a tap into WatchScreenActivity, or the empty state and back. open()
 * treats the progress view turning GONE as the sign that the saved-list reply has been handled.
 */
package com.velrato.savedvideos.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.model.VideoData;
import com.velrato.server.VelratoResponseHandler;
import com.velrato.watchscreen.view.WatchScreenActivity;
import com.velrato.watchscreen.view.WatchScreenActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import static com.velrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's saved videos, from the backend. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideosActivityTest {

    static {
        StubApi.ensureStarted();
    }

    private static SavedVideosActivity open() {
        SavedVideosActivity saved = Robolectric.buildActivity(SavedVideosActivity.class).setup().get();
        // The saved list loads asynchronously; waiting for the progress view to hide means the
        // assertions see the final list or empty state.
        waitFor(() -> saved.findViewById(R.id.progressDialog).getVisibility() == View.GONE);
        return saved;
    }

    @Test
    public void listsSavedVideosAndOpensOne() {
        WatchScreenActivityTest.logIn(WatchScreenActivityTest.newUser());
        // Each save is awaited before the next, so both are stored before the activity asks for
        // the list.
        for (String id : new String[]{"v-day-02", "v-night-01"}) {
            boolean[] done = new boolean[1];
            VelratoResponseHandler.getInstance().saveVideo(id, RuntimeEnvironment.getApplication(),
                    new Handler(Looper.getMainLooper(), m -> done[0] = true));
            waitFor(() -> done[0]);
        }
        SavedVideosActivity saved = open();
        RecyclerView list = saved.findViewById(R.id.videos_list);
        // Both saved videos appear, and the empty-state text stays hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, saved.findViewById(R.id.no_episode_text).getVisibility());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        TextView title = first.findViewById(R.id.name);
        // Position 0 holds v-day-02, the video saved first, under this title.
        assertEquals("The Everyday Tote", title.getText().toString());
        title.performClick();
        Intent watch = shadowOf(saved).getNextStartedActivity();
        assertEquals(WatchScreenActivity.class.getName(), watch.getComponent().getClassName());
        // The tapped row's VideoData travels as the serializable "videoData" extra.
        assertEquals("v-day-02", ((VideoData) watch.getSerializableExtra("videoData")).getVideoId());
    }

    @Test
    public void noSavedVideosShowsTheEmptyStateAndBackCloses() {
        // The empty-state test expects this user to have nothing saved, so the list is hidden and
        // the text is shown.
        WatchScreenActivityTest.logIn(WatchScreenActivityTest.newUser());
        SavedVideosActivity saved = open();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_episode_text).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.videos_list).getVisibility());
        saved.onBackPressed();
        assertTrue(saved.isFinishing());
    }
}
