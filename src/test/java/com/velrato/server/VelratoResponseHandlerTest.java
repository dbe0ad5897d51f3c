/*
 * Calls VelratoResponseHandler methods against the stub API and checks the Bundle keys each reply
 * uses. It covers login and sign-up, home video paging, category filters, series, video data and
 * DRM tokens, per-user saved videos, early-access tokens, and store login tokens. Some checks read
 * static fields in Utils after a reply: the category lists, the next-page cursors and the deal
 * video id. The signed-in user is whichever access token signIn last stored, so calls that depend
 * on a user run after it.
 */
package com.velrato.server;

import android.os.Bundle;

import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.model.DRMToken;
import com.velrato.model.EarlyAccessResponse;
import com.velrato.model.Product;
import com.velrato.model.Series;
import com.velrato.model.SubCategories;
import com.velrato.model.UserData;
import com.velrato.model.VideoData;
import com.velrato.stubs.StubTokens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VelratoResponseHandlerTest extends StubApiTest {

    /**
     * The shared handler instance; each call reports through the Handler that await supplies.
     */
    private final VelratoResponseHandler api = VelratoResponseHandler.getInstance();

    @SuppressWarnings("unchecked")
    private static ArrayList<VideoData> videos(Bundle b, String key) {
        // Unchecked cast of the list stored under key; null when the reply lacks that key.
        return (ArrayList<VideoData>) b.getSerializable(key);
    }

    private static List<String> ids(List<VideoData> list) {
        // Ids keep list order, so comparing them also checks ordering.
        List<String> ids = new ArrayList<>();
        for (VideoData v : list) {
            ids.add(v.getVideoId());
        }
        return ids;
    }

    @Test
    public void loginNeedsAnAccountAndSignUpRefusesADuplicate() throws Exception {
        signIn("nova@example.com", "Nova Park");
        Bundle login = await(h -> api.login(app(), h));
        // A stored token whose user has no account gets no userData, only an errorMessage.
        assertNull(login.getSerializable("userData"));
        assertEquals("You don't have an account on Vidora yet, please sign up.", login.getString("errorMessage"));

        UserData created = (UserData) await(h -> api.signUp(new UserData("Nova", "Park", "nova@example.com"), app(), h))
                .getSerializable("userData");
        assertNotNull(created.getId());
        // A second sign-up with the same email is answered with responseCode 409.
        assertEquals(409, await(h -> api.signUp(new UserData("Nova", "Park", "nova@example.com"), app(), h))
                .getInt("responseCode"));

        // Login after sign-up returns the same account id that sign-up returned.
        UserData user = (UserData) await(h -> api.login(app(), h)).getSerializable("userData");
        assertEquals(created.getId(), user.getId());
        assertEquals("Park", user.getLastName());
    }

    @Test
    public void homeVideosPageThroughTheCatalogue() throws Exception {
        ArrayList<VideoData> day = videos(await(h -> api.getDayVideos(app(), h)), "dayHomeVideos");
        // The first day page holds five videos and also fills ALL_DAY_CATEGORIES and the relative
        // next-page cursor.
        assertEquals(5, day.size());
        List<String> roots = new ArrayList<>();
        for (SubCategories c : Utils.ALL_DAY_CATEGORIES) {
            roots.add(c.getName());
        }
        assertTrue(roots.containsAll(Arrays.asList("Fashion", "Home", "Tech")));
        assertEquals("videos/home/day/trending?page=2", Utils.DAY_NEXT_PAGE_URL);
        // The next page is asked for at its own path and query, not at one segment encoding both.
        assertEquals(ServerUrls.BASE_URL + Utils.DAY_NEXT_PAGE_URL, AppController.getVelratoRestClient(app(), 20)
                .getVelratoEndpoints().getNextPageVideos(Utils.DAY_NEXT_PAGE_URL).request().url().toString());

        // Passing the stored cursor back fetches page 2, whose ids follow the first page.
        ArrayList<VideoData> next = videos(await(h -> api.getNextPageVideos(Utils.DAY_NEXT_PAGE_URL, app(), true, h)), "videos");
        assertEquals(Arrays.asList("v-day-06", "v-day-07", "v-day-08"), ids(next));

        assertEquals(3, videos(await(h -> api.getNightVideos(app(), h)), "nightHomeVideos").size());
        ArrayList<VideoData> impact = videos(await(h -> api.getImpactVideos(app(), h)), "impactHomeVideos");
        // The impact video's organization amount arrives as the string 12500.00.
        assertEquals("12500.00", impact.get(0).getOrganization().getAmount());
    }

    @Test
    public void categoryVideosFilterByParentAndChild() throws Exception {
        // The parent alone gives three videos; adding the child "Shoes" narrows them to two.
        assertEquals(Arrays.asList("v-day-01", "v-day-02", "v-day-07"),
                ids(videos(await(h -> api.getDayCategoryVideos("Fashion", "", app(), h)), "videos")));
        assertEquals(Arrays.asList("v-day-01", "v-day-07"),
                ids(videos(await(h -> api.getDayCategoryVideos("Fashion", "Shoes", app(), h)), "videos")));
        // A category's reply sets the cursor its list pages by: none after its only page.
        Utils.NIGHT_NEXT_PAGE_URL = "videos/home/night/trending?page=2";
        // An empty parent with the child "Sleep" still filters, giving one night video.
        assertEquals(Arrays.asList("v-night-02"),
                ids(videos(await(h -> api.getNightCategoryVideos("", "Sleep", app(), h)), "videos")));
        assertEquals("", Utils.NIGHT_NEXT_PAGE_URL);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void seriesVideoDataAndDrmToken() throws Exception {
        // An empty argument returns both series; the first series' first episode is v-day-03.
        ArrayList<Series> series = (ArrayList<Series>) await(h -> api.getSeries("", app(), h)).getSerializable("homeSeries");
        assertEquals(2, series.size());
        assertEquals("v-day-03", series.get(0).getEpisodes().get(0).getVideoId());
        // Checked after the series reply; the deal id follows the same v- prefix as the video ids.
        assertTrue(Utils.DEAL_OF_THE_DAY_VIDEO_ID.startsWith("v-"));

        VideoData video = (VideoData) await(h -> api.getVideoData("v-day-01", app(), h)).getSerializable("videoData");
        Product shoe = video.getProducts().get(0);
        // Product appearance times come as h:mm:ss strings.
        assertEquals("0:00:05", shoe.getAppears().get(0).getStart());
        assertEquals("Size", shoe.getVariants().get(0).getOption_values().get(0).getOption_display_name());
        // Availability is read per product; v-day-03's first product is disabled.
        assertEquals("disabled", ((VideoData) await(h -> api.getVideoData("v-day-03", app(), h))
                .getSerializable("videoData")).getProducts().get(0).getAvailability());

        // No user is signed in within this test, so the DRM token's sub claim reads guest, and
        // called with true, the reply's isRetry is true.
        Bundle drm = await(h -> api.getDRMToken(true, app(), h));
        assertEquals("guest", StubTokens.read(((DRMToken) drm.getSerializable("response")).getToken()).get("sub").getAsString());
        assertTrue(drm.getBoolean("isRetry"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedVideosArePerUser() throws Exception {
        signIn("saver@example.com", "Sam Saver");
        // A save reply carries a response and isRemove false, and the video's data then reports it
        // as saved.
        Bundle saved = await(h -> api.saveVideo("v-day-04", app(), h));
        assertNotNull(saved.getSerializable("response"));
        assertFalse(saved.getBoolean("isRemove"));
        assertTrue(((VideoData) await(h -> api.getVideoData("v-day-04", app(), h)).getSerializable("videoData")).getIsSaved());
        assertEquals(Arrays.asList("v-day-04"), ids((ArrayList<VideoData>) await(h -> api.getSavedVideos(app(), h)).getSerializable("videos")));

        // Under another user's token the saved list is empty, so saves are kept per user.
        signIn("other@example.com", "Oli Other");
        assertTrue(((ArrayList<VideoData>) await(h -> api.getSavedVideos(app(), h)).getSerializable("videos")).isEmpty());

        signIn("saver@example.com", "Sam Saver");
        Bundle removed = await(h -> api.removeVideo("v-day-04", app(), h));
        assertNotNull(removed.getSerializable("response"));
        assertTrue(removed.getBoolean("isRemove"));
        // Removing an already removed video returns no response.
        assertNull(await(h -> api.removeVideo("v-day-04", app(), h)).getSerializable("response"));
    }

    @Test
    public void earlyAccessTokenIsCheckedWithA400Message() throws Exception {
        // A rejected token still yields a response whose message is read, with isValidation true;
        // a request call's reply has isValidation false.
        Bundle bad = await(h -> api.validateEarlyAccessToken("EA-NOPE", app(), h));
        assertTrue(bad.getBoolean("isValidation"));
        assertEquals("Invalid early access token", ((EarlyAccessResponse) bad.getSerializable("response")).getMessage());
        Bundle good = await(h -> api.validateEarlyAccessToken("EA-WELCOME", app(), h));
        assertEquals("Early access granted", ((EarlyAccessResponse) good.getSerializable("response")).getMessage());
        assertFalse(await(h -> api.requestEarlyAccessToken("early@example.com", app(), h)).getBoolean("isValidation"));
    }

    @Test
    public void storeLoginTokensNeedASignedInUser() throws Exception {
        // With an empty access token no store token is returned; after signIn both requested types
        // return one.
        AppController.storeStringPreferences("login_user_access_token", "");
        assertNull(await(h -> api.getBigCommerceLoginToken(1112, app(), h)).getSerializable("token"));
        signIn("ada@example.com", "Ada Moreno");
        assertNotNull(await(h -> api.getBigCommerceLoginToken(1112, app(), h)).getSerializable("token"));
        assertNotNull(await(h -> api.getBigCommerceLoginToken(1113, app(), h)).getSerializable("token"));
    }
}
