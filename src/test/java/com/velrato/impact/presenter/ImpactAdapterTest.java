/*
 * Hosts ImpactAdapter in a bare Activity with a RecyclerView, fills it with the impact videos that
 * VelratoResponseHandler fetches from the stub, and checks the row text, the raised card of the
 * selected row, and the selection callback. The handler's Message is delivered on the main looper,
 * and its data is copied into a one-slot array that waitFor polls.
 */
package com.velrato.impact.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.model.VideoData;
import com.velrato.server.VelratoResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.velrato.Screens.idle;
import static com.velrato.Screens.tap;
import static com.velrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * ImpactAdapter has no host screen yet, so the test hosts it as its code implies: a list in an activity that
 * implements ImpactVideoSelected, fed the "impactHomeVideos" of VelratoResponseHandler.getImpactVideos.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactAdapterTest {

    static {
        StubApi.ensureStarted();
    }

    /**
     * Returns a row's text for a view id; the id must belong to a TextView in the row layout.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static float elevation(RecyclerView list, int position) {
        // Card elevation marks the selection: 18 for the chosen row and 4 for the others.
        return ((CardView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.card_view))
                .getCardElevation();
    }

    @Test
    public void listsImpactVideosWithTheOrganisationsAmountAndReportsTheSelectedOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda hand back a result, which it couldn't do by
        // assigning a local variable.
        Bundle[] reply = new Bundle[1];
        VelratoResponseHandler.getInstance().getImpactVideos(host, new Handler(getMainLooper(), msg -> {
            reply[0] = msg.getData();
            return true;
        }));
        waitFor(() -> reply[0] != null);
        List<VideoData> selected = new ArrayList<>();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new ImpactAdapter(host, (ArrayList<VideoData>) reply[0].getSerializable("impactHomeVideos"),
                selected::add));
        host.setContentView(list);
        idle();

        View second = list.getLayoutManager().findViewByPosition(1);
        // The amount is formatted with a dollar sign, a thousands comma and two decimals.
        assertEquals("$4,300.50", text(second, R.id.cause_amount));
        assertEquals("Raised for classroom libraries", text(second, R.id.cause_desc));
        // Row 0 is raised until another is tapped.
        assertEquals(18f, elevation(list, 0), 0);
        assertEquals(4f, elevation(list, 1), 0);

        // Clicking row 1 reports its video and moves the raised card to it.
        second.performClick();
        idle();
        assertEquals("v-impact-02", selected.get(0).getVideoId());
        assertEquals(4f, elevation(list, 0), 0);
        assertEquals(18f, elevation(list, 1), 0);

        // A quick second tap, before the list has laid out its rows again, is ignored.
        tap(second);
        tap(second);
        idle();
        // 2, not 3: the first quick tap was counted and the second was dropped.
        assertEquals(2, selected.size());
    }
}
