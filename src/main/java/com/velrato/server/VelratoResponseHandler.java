/*
 * Turns each server endpoint into a call whose result reaches the caller as a Handler message,
 * never as a return value. Each method takes the same path: it gets a rest client from
 * AppController and builds the Retrofit Call. It enqueues the call only when
 * Utils.checkNetworkAndShowDialog passes, then packs the outcome from onResponse or onFailure into
 * a Bundle and sends it. Some methods first write shared static fields on Utils, such as the
 * paging cursors, the category caches and the deal-of-the-day id, so the handler can read them
 * once the message arrives. A handler serving several calls tells the replies apart by Bundle key
 * and by the flags isRemove, isRetry and isValidation.
 */
package com.velrato.server;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.model.BigCommerceToken;
import com.velrato.model.Body;
import com.velrato.model.Categories;
import com.velrato.model.DRMToken;
import com.velrato.model.EarlyAccessRequest;
import com.velrato.model.EarlyAccessResponse;
import com.velrato.model.SeriesOpening;
import com.velrato.model.Trending;
import com.velrato.model.User;
import com.velrato.model.UserData;
import com.velrato.model.UserVideoRequest;
import com.velrato.model.UserVideoResponse;
import com.velrato.model.VideoData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps each server endpoint in one method that enqueues a Retrofit call and reports back through
 * a Handler. Each method sends one Message whose Bundle uses a fixed key per method, and none
 * when there is no network. On failure the same key still appears, holding null or an empty list,
 * so the receiver always reads one known key.
 */
public class VelratoResponseHandler {

    /**
     * The single shared instance, created by getInstance. The class keeps no other fields, so any
     * result meant to outlive a message is written to static fields on Utils instead.
     */
    private static VelratoResponseHandler velratoResponseHandler = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static VelratoResponseHandler getInstance() {
        if (velratoResponseHandler == null) {
            velratoResponseHandler = new VelratoResponseHandler();
        }

        return velratoResponseHandler;
    }

    /**
     * Registers a new user from userData. A body with user data sends that data under userData. A
     * body without data, a transport failure and a build exception all send null. A reply with no
     * body also carries errorMessage and responseCode.
     */
    public void signUp(UserData userData, Context context, Handler handler) {

        try {
            // The call is built before the network check, so an exception while getting the rest
            // client reaches the catch block below and sends a message even when the device is
            // offline.
            Call<User> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .signUp(userData);
            // When this check fails nothing is enqueued and no message is sent, so the handler
            // never runs for this request.
            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {

                        // Retrofit leaves body() null for any non-2xx status, so this branch means
                        // a successful status with a parsed body.
                        if (response.body() != null) {

                            User responseUser = response.body();
                            // A successful reply can still lack its data part; the receiver then
                            // gets null under userData with no error text, as it would for a
                            // transport failure.
                            if (responseUser.getData() != null) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("userData", responseUser.getData());
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);

                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("userData", null);
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);

                            }

                        } else {
                            // Every non-2xx status gets this same text, so a 409 and a 500 both
                            // read as an existing user, and responseCode is what tells them apart.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("userData", null);
                            bundle.putString("errorMessage", "User already exists, please log in.");
                            bundle.putInt("responseCode", response.code());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                        // Transport failures, timeouts and bodies the converter cannot parse all
                        // land here. Only userData is sent, so getString on errorMessage returns
                        // null and getInt on responseCode returns the default 0.
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userData", null);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }

        } catch (Exception e) {
            // Covers only exceptions thrown while building or enqueuing the call. Code inside
            // onResponse and onFailure runs later on the callback's thread, so exceptions thrown
            // there never reach this catch.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("userData", null);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Logs the user in without passing any arguments to the endpoint. A 400 or 404 reply gets the
     * sign-up prompt and any other non-2xx status gets a generic retry text; neither adds
     * responseCode.
     */
    public void login(Context context, Handler handler) {
        try {
            Call<User> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .login();

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {

                        // Unlike signUp, a present body is forwarded without checking getData, so
                        // userData can still be null here, and the bundle carries no errorMessage.
                        if (response.body() != null) {

                            User responseUser = response.body();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("userData", responseUser.getData());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (response.code() == 400 || response.code() == 404) {
                            // Reached for status 400 or 404. putString stores a null value under
                            // userData just as putSerializable does, so the receiver reads null
                            // from the key either way.
                            Bundle bundle = new Bundle();
                            bundle.putString("userData", null);
                            bundle.putString("errorMessage", "You don't have an account on Vidora yet, please sign up.");
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            // Any other non-2xx status ends here, for example 401 or 500, both
                            // with the same retry text.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("userData", null);
                            bundle.putString("errorMessage", "Login failed, please try again.");
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                        // This bundle looks the same as a successful reply with no data: userData
                        // is null and there is no errorMessage in either.
                        t.printStackTrace();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userData", null);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }

        } catch (Exception e) {
            // Sends the same bundle as onFailure, so a failure to build the call looks like a
            // transport failure to the receiver.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("userData", null);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Loads the home series list for login_user_id and sends it under homeSeries. Each failure
     * path sends an empty ArrayList under the same key.
     */
    public void getSeries(String login_user_id, Context context, Handler handler) {
        try {
            Call<SeriesOpening> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .getHomeSeries(login_user_id);

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<SeriesOpening>() {
                    @Override
                    public void onResponse(@NonNull Call<SeriesOpening> call, @NonNull Response<SeriesOpening> response) {
                        if (response.body() != null) {

                            SeriesOpening body = response.body();

                            // Only this branch reads the data part, so the deal-of-the-day id
                            // changes only when data is present and otherwise keeps the value
                            // stored by an earlier call.
                            if (body.getData() != null) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("homeSeries", body.getData().getSeries());
                                // Written to the shared Utils field before sendMessage, so the
                                // handler already sees the new id when it processes homeSeries.
                                Utils.DEAL_OF_THE_DAY_VIDEO_ID = body.getData().getDealOfTheDayVideoId();

                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else {
                                Bundle bundle = new Bundle();
                                // A reply without a data part gets the same empty list as a failed
                                // request, so the receiver cannot tell the two apart.
                                bundle.putSerializable("homeSeries", new ArrayList<>());
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);

                            }
                        } else {
                            // A non-2xx reply also leaves DEAL_OF_THE_DAY_VIDEO_ID untouched.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("homeSeries", new ArrayList<>());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<SeriesOpening> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("homeSeries", new ArrayList<>());
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("homeSeries", new ArrayList<>());
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Loads the day home list. A complete reply can fill ALL_DAY_CATEGORIES, moves
     * DAY_NEXT_PAGE_URL on when more pages exist, and sends the trending videos under
     * dayHomeVideos. Anything less sends an empty list.
     */
    public void getDayVideos(Context context, Handler handler) {
        try {
            Call<Body> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .getHomeDayVideos();

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<Body>() {
                    @Override
                    public void onResponse(@NonNull Call<Body> call, @NonNull Response<Body> response) {
                        if (response.body() != null) {

                            Body body = response.body();

                            // Both the first category's sub-categories and the trending block must
                            // be present. If either is missing, the category list included, the
                            // screen gets an empty list and neither the category cache nor the next
                            // page URL changes.
                            if (body.getCategories() != null && !body.getCategories().isEmpty()
                                    && body.getCategories().get(0).getSub_categories() != null && body.getTrending() != null) {

                                // Fills the cache only while it is empty, so later loads keep the
                                // first list even if the server's categories change. The field
                                // must already hold a non-null list, since size() is called on it.
                                if (Utils.ALL_DAY_CATEGORIES.size() <= 0) {
                                    Utils.ALL_DAY_CATEGORIES = body.getCategories().get(0).getSub_categories();
                                }

                                // Keep only the path relative to the API base URL
                                if (body.getTrending().getHasNext() == Boolean.TRUE) {
                                    // Example: a next page URL made of BASE_URL followed by a path
                                    // and query becomes just that path and query, ready to pass to
                                    // getNextPageVideos. replace removes every occurrence of
                                    // BASE_URL, not only a leading one. Without a next page the
                                    // cursor keeps its earlier value.
                                    Utils.DAY_NEXT_PAGE_URL = body.getTrending().getNextPageUrl().
                                            replace(ServerUrls.BASE_URL, "");
                                }

                                Bundle bundle = new Bundle();
                                // The key differs from nightHomeVideos and impactHomeVideos, so a
                                // handler that receives more than one home list can tell them
                                // apart.
                                bundle.putSerializable("dayHomeVideos", body.getTrending().getVideos());

                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("dayHomeVideos", new ArrayList<VideoData>());
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);

                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dayHomeVideos", new ArrayList<VideoData>());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Body> call, @NonNull Throwable t) {
                        // A transport failure leaves both ALL_DAY_CATEGORIES and DAY_NEXT_PAGE_URL
                        // as they were.
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("dayHomeVideos", new ArrayList<VideoData>());
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("dayHomeVideos", new ArrayList<VideoData>());
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Night version of getDayVideos, with the same completeness check and paging rules. It writes
     * ALL_NIGHT_CATEGORIES and NIGHT_NEXT_PAGE_URL and sends under nightHomeVideos.
     */
    public void getNightVideos(Context context, Handler handler) {
        try {
            Call<Body> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .getHomeNightVideos();

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<Body>() {
                    @Override
                    public void onResponse(@NonNull Call<Body> call, @NonNull Response<Body> response) {
                        if (response.body() != null) {

                            Body body = response.body();
                            // Needs a non-empty category list whose first entry has
                            // sub-categories, plus a trending block. Only the first category's
                            // sub-categories are ever cached; later entries are ignored.
                            if (body.getCategories() != null && !body.getCategories().isEmpty()
                                    && body.getCategories().get(0).getSub_categories() != null && body.getTrending() != null) {

                                // Like the day cache, this one is written only while it is empty
                                // and must already hold a non-null list.
                                if (Utils.ALL_NIGHT_CATEGORIES.size() <= 0) {
                                    Utils.ALL_NIGHT_CATEGORIES = body.getCategories().get(0).getSub_categories();
                                }

                                if (body.getTrending().getHasNext() == Boolean.TRUE) {
                                    // Moved on only when more pages exist, so after the last home
                                    // page the old cursor stays. getNightCategoryVideos clears it
                                    // to an empty string instead.
                                    Utils.NIGHT_NEXT_PAGE_URL = body.getTrending().getNextPageUrl().
                                            replace(ServerUrls.BASE_URL, "");
                                }

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("nightHomeVideos", body.getTrending().getVideos());

                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("nightHomeVideos", new ArrayList<VideoData>());
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);

                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("nightHomeVideos", new ArrayList<VideoData>());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Body> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("nightHomeVideos", new ArrayList<VideoData>());
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("nightHomeVideos", new ArrayList<VideoData>());
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Loads the impact home list. It needs only the trending block, caches no categories, and
     * keeps its own cursor, IMPACT_NEXT_PAGE_URL, which no other method here writes.
     */
    public void getImpactVideos(Context context, Handler handler) {
        try {
            Call<Body> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .getHomeImpactVideos();

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<Body>() {
                    @Override
                    public void onResponse(@NonNull Call<Body> call, @NonNull Response<Body> response) {
                        if (response.body() != null) {

                            Body body = response.body();
                            // Categories in the reply are not read here, so a reply without them
                            // still yields videos.
                            if (body.getTrending() != null) {

                                if (body.getTrending().getHasNext() == Boolean.TRUE) {
                                    // Stripped of BASE_URL like the day and night cursors and,
                                    // like them, left unchanged when the reply reports no next
                                    // page.
                                    Utils.IMPACT_NEXT_PAGE_URL = body.getTrending().getNextPageUrl().
                                            replace(ServerUrls.BASE_URL, "");
                                }

                                // Sent under impactHomeVideos, a key no other method here uses.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("impactHomeVideos", body.getTrending().getVideos());

                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("impactHomeVideos", new ArrayList<VideoData>());
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);

                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("impactHomeVideos", new ArrayList<VideoData>());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Body> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("impactHomeVideos", new ArrayList<VideoData>());
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("impactHomeVideos", new ArrayList<VideoData>());
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Loads one category's day videos. An empty categoryId selects the endpoint that takes only
     * subCategoryId, and any other value sends both ids. The reply resets DAY_NEXT_PAGE_URL, the
     * same cursor the day home list uses.
     */
    public void getDayCategoryVideos(String categoryId, String subCategoryId, Context context, Handler handler) {
        try {
            Call<Body> call;
            // A null categoryId throws NullPointerException here before any request is made. The
            // catch below turns it into an empty videos message.
            if (categoryId.equals("")) {

                call =
                        AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                                .getDayCategoryVideos(subCategoryId);


            } else {

                call =
                        AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                                .getDaySubCategoryVideos(categoryId, subCategoryId);

            }


            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<Body>() {
                    @Override
                    public void onResponse(@NonNull Call<Body> call, @NonNull Response<Body> response) {
                        if (response.body() != null) {

                            Body body = Objects.requireNonNull(response.body());

                            Trending trending = body.getTrending();
                            if (trending != null) {
                                // The category's list pages by its own reply's cursor, and not at
                                // all when the reply has no next page.
                                Utils.DAY_NEXT_PAGE_URL = trending.getHasNext() == Boolean.TRUE
                                        ? trending.getNextPageUrl().replace(ServerUrls.BASE_URL, "") : "";

                                // This write replaces the cursor getDayVideos set, so after a
                                // category loads, getNextPageVideos with isDay true continues the
                                // category list, not the home list. An empty string marks that no
                                // page follows.
                                Bundle bundle = new Bundle();
                                // Sent under the generic videos key, which the night category,
                                // next page and saved video loaders share. A handler issuing
                                // several of these cannot tell them apart by key alone.
                                bundle.putSerializable("videos", trending.getVideos());
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("videos", new ArrayList<VideoData>());
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videos", new ArrayList<VideoData>());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Body> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videos", new ArrayList<VideoData>());
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("videos", new ArrayList<VideoData>());
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Night version of getDayCategoryVideos, with the same rule for choosing ids and the same
     * empty-list fallbacks, but it writes NIGHT_NEXT_PAGE_URL.
     */
    public void getNightCategoryVideos(String categoryId, String subCategoryId, Context context, Handler handler) {
        try {
            Call<Body> call;
            // categoryId must be non-null. An empty string means only the sub-category id goes to
            // the night endpoint; otherwise both ids are sent.
            if (categoryId.equals("")) {

                call =
                        AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                                .getNightCategoryVideos(subCategoryId);

            } else {
                call =
                        AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                                .getNightSubCategoryVideos(categoryId, subCategoryId);

            }

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<Body>() {
                    @Override
                    public void onResponse(@NonNull Call<Body> call, @NonNull Response<Body> response) {
                        if (response.body() != null) {

                            Body body = Objects.requireNonNull(response.body());

                            Trending trending = body.getTrending();
                            if (trending != null) {
                                // The category's list pages by its own reply's cursor, and not at
                                // all when the reply has no next page.
                                Utils.NIGHT_NEXT_PAGE_URL = trending.getHasNext() == Boolean.TRUE
                                        ? trending.getNextPageUrl().replace(ServerUrls.BASE_URL, "") : "";

                                // By this point NIGHT_NEXT_PAGE_URL holds this category's stripped
                                // next URL or an empty string, and the home night cursor's old
                                // value is gone.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("videos", trending.getVideos());
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("videos", new ArrayList<VideoData>());
                                Message message = new Message();
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videos", new ArrayList<VideoData>());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Body> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videos", new ArrayList<VideoData>());
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("videos", new ArrayList<VideoData>());
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Loads the page at nextPageUrl and moves one cursor on to the reply's next page. isDay picks
     * which cursor is written, and the videos go out under videos.
     */
    public void getNextPageVideos(String nextPageUrl, Context context, boolean isDay, Handler handler) {
        try {
            Call<Trending> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .getNextPageVideos(nextPageUrl);

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<Trending>() {
                    @Override
                    public void onResponse(@NonNull Call<Trending> call, @NonNull Response<Trending> response) {
                        if (response.body() != null) {

                            // Example: paging the day list with a reply whose next page is
                            // BASE_URL plus a path sets DAY_NEXT_PAGE_URL to that path. A later
                            // reply with hasNext false sets it to the empty string, and
                            // NIGHT_NEXT_PAGE_URL stays as it was both times.
                            Trending trending = response.body();

                            // Only the cursor chosen by isDay is advanced, and it is emptied after
                            // the last page. IMPACT_NEXT_PAGE_URL is never updated by this method.
                            if (trending.getHasNext()) {
                                // isDay only decides which cursor is written; the request and the
                                // Bundle key are the same for day and night pages.
                                if (isDay) {
                                    Utils.DAY_NEXT_PAGE_URL = trending.getNextPageUrl().
                                            replace(ServerUrls.BASE_URL, "");
                                } else {
                                    Utils.NIGHT_NEXT_PAGE_URL = trending.getNextPageUrl().
                                            replace(ServerUrls.BASE_URL, "");
                                }
                            } else if (isDay) {
                                Utils.DAY_NEXT_PAGE_URL = "";
                            } else {
                                Utils.NIGHT_NEXT_PAGE_URL = "";
                            }

                            Bundle bundle = new Bundle();
                            // Only this page's videos are sent; joining them to the list already
                            // on screen is left to the receiver.
                            bundle.putSerializable("videos", trending.getVideos());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videos", new ArrayList<VideoData>());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Trending> call, @NonNull Throwable t) {
                        // A failed page leaves both cursors unchanged, so asking again with the
                        // same URL fetches the same page.
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videos", new ArrayList<VideoData>());
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("videos", new ArrayList<VideoData>());
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Fetches one video by id and forwards the whole VideoData under videoData. It sends null when
     * the reply has no body, the transport fails or building the call throws.
     */
    public void getVideoData(String id, Context context, Handler handler) {

        try {
            Call<VideoData> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .getVideoData(id);

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<VideoData>() {
                    @Override
                    public void onResponse(@NonNull Call<VideoData> call, @NonNull Response<VideoData> response) {
                        if (response.body() != null) {

                            VideoData videoData = response.body();

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videoData", videoData);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            // A non-2xx status, such as 404 for an unknown id, gets the same null
                            // as a transport failure.
                            bundle.putSerializable("videoData", null);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<VideoData> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videoData", null);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("videoData", null);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Fetches a store login token of the given type and sends the parsed token object under token,
     * or null on each failure path.
     */
    public void getBigCommerceLoginToken(int tokenType, Context context, Handler handler) {
        try {

            Call<BigCommerceToken> call;

            // The checkout type requests the checkout token, anything else the orders token
            if (tokenType == Utils.BC_CHECKOUT_TYPE) {
                call =

                        AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                                .getBigCommerceCheckoutToken();

            } else {
                call =
                        AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                                .getBigCommerceOrdersToken();

            }

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<BigCommerceToken>() {
                    @Override
                    public void onResponse(@NonNull Call<BigCommerceToken> call, @NonNull Response<BigCommerceToken> response) {
                        // The token object is passed on as parsed, with none of its fields
                        // checked, so a 2xx reply with empty fields still arrives as a non-null
                        // token.
                        if (response.body() != null) {

                            BigCommerceToken token = response.body();

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("token", token);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            // A non-2xx status sends null under token, as does a transport
                            // failure.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("token", null);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BigCommerceToken> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("token", null);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("token", null);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Adds video id to the user's saved list by sending a UserVideoRequest with action ADD. Every
     * message carries isRemove false, whatever the outcome, so a handler shared with removeVideo
     * knows which action finished.
     */
    public void saveVideo(String id, Context context, Handler handler) {
        try {

            UserVideoRequest userVideoRequest = new UserVideoRequest();
            // The request names its action and also goes to the saveVideo endpoint; removeVideo
            // builds the same request shape with REMOVE.
            userVideoRequest.setActionType("ADD");
            userVideoRequest.setVideoId(id);

            Call<UserVideoResponse> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .saveVideo(userVideoRequest);

            if (Utils.checkNetworkAndShowDialog(context)) {

                call.enqueue(new Callback<UserVideoResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<UserVideoResponse> call,
                                           @NonNull Response<UserVideoResponse> response) {
                        if (response.body() != null) {

                            UserVideoResponse body = response.body();

                            Bundle bundle = new Bundle();

                            // The body is forwarded whole under response, unlike getSavedVideos,
                            // which sends only the video list from its reply.
                            bundle.putSerializable("response", body);
                            bundle.putBoolean("isRemove", false);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("response", null);
                            bundle.putBoolean("isRemove", false);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserVideoResponse> call,
                                          @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("response", null);
                        bundle.putBoolean("isRemove", false);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("response", null);
            bundle.putBoolean("isRemove", false);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Counterpart of saveVideo, using action REMOVE and the removeVideo endpoint. Every message
     * sets isRemove true, failures included.
     */
    public void removeVideo(String id, Context context, Handler handler) {
        try {

            UserVideoRequest userVideoRequest = new UserVideoRequest();
            userVideoRequest.setActionType("REMOVE");
            userVideoRequest.setVideoId(id);

            Call<UserVideoResponse> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .removeVideo(userVideoRequest);

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<UserVideoResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<UserVideoResponse> call,
                                           @NonNull Response<UserVideoResponse> response) {
                        if (response.body() != null) {

                            UserVideoResponse body = response.body();

                            Bundle bundle = new Bundle();
                            // Same response key as saveVideo; only isRemove tells the two actions
                            // apart.
                            bundle.putSerializable("response", body);
                            bundle.putBoolean("isRemove", true);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("response", null);
                            bundle.putBoolean("isRemove", true);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserVideoResponse> call,
                                          @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("response", null);
                        bundle.putBoolean("isRemove", true);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("response", null);
            bundle.putBoolean("isRemove", true);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Loads the user's saved videos and sends only the list from the reply under videos. Failure
     * paths send an empty list, not null.
     */
    public void getSavedVideos(Context context, Handler handler) {
        try {
            Call<UserVideoResponse> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .getSavedVideos();

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<UserVideoResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<UserVideoResponse> call, @NonNull Response<UserVideoResponse> response) {
                        if (response.body() != null) {
                            UserVideoResponse body = response.body();

                            Bundle bundle = new Bundle();
                            // The list is taken from the body as it is, so a body carrying no list
                            // puts null under videos rather than an empty list.
                            bundle.putSerializable("videos", body.getVideos());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            // An empty list here means the reply had a non-2xx status, not that
                            // the user saved nothing.
                            bundle.putSerializable("videos", new ArrayList<>());
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserVideoResponse> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videos", new ArrayList<>());
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("videos", new ArrayList<>());
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Fetches a DRM token and sends it under response, or null, together with the caller's isRetry
     * flag. The method never reads isRetry itself and never retries; it only passes the flag back
     * so the receiver can tell a first attempt from a retry.
     */
    public void getDRMToken(boolean isRetry, Context context, Handler handler) {
        try {
            Call<DRMToken> call =

                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .getDRMToken();

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<DRMToken>() {
                    @Override
                    public void onResponse(@NonNull Call<DRMToken> call, @NonNull Response<DRMToken> response) {
                        if (response.body() != null) {

                            DRMToken drmToken = response.body();

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("response", drmToken);
                            // isRetry is passed back unchanged in all four messages this method
                            // can send.
                            bundle.putBoolean("isRetry", isRetry);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("response", null);
                            bundle.putBoolean("isRetry", isRetry);
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<DRMToken> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        // A transport failure gives null under response, the same as a non-2xx
                        // reply, with the flag still attached.
                        bundle.putSerializable("response", null);
                        bundle.putBoolean("isRetry", isRetry);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putSerializable("response", null);
            bundle.putBoolean("isRetry", isRetry);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Submits the early access code wrapped in an EarlyAccessRequest. The reply is never
     * inspected: a success, an error status, a transport failure and a build exception all send
     * the same bundle, which holds only isValidation false.
     */
    public void requestEarlyAccessToken(String code, Context context, Handler handler) {
        try {
            EarlyAccessRequest earlyAccessRequest = new EarlyAccessRequest(code);
            Call<String> call =
                    AppController.getVelratoRestClient(context, 20).getVelratoEndpoints()
                            .requestEarlyAccessToken(earlyAccessRequest);

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        // Neither the status nor the body is read, so the receiver learns only
                        // that the request step finished, not whether the code was accepted.
                        // isValidation false sets this message apart from those of
                        // validateEarlyAccessToken.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isValidation", false);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        // This bundle is the same as the one for a successful reply.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isValidation", false);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isValidation", false);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Checks earlyAccessToken with the server and sends the outcome with isValidation true. The
     * token goes to the overload of AppController.getVelratoRestClient that takes a String, where
     * the other methods pass the number 20.
     */
    public void validateEarlyAccessToken(String earlyAccessToken, Context context, Handler handler) {
        try {

            Call<EarlyAccessResponse> call =
                    AppController.getVelratoRestClient(context, earlyAccessToken).getVelratoEndpoints()
                            .validateEarlyAccessToken();

            if (Utils.checkNetworkAndShowDialog(context)) {
                call.enqueue(new Callback<EarlyAccessResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<EarlyAccessResponse> call, @NonNull Response<EarlyAccessResponse> response) {

                        Bundle bundle = new Bundle();
                        // Set before the outcome is known, so every message from this method
                        // carries it, including those with no response key.
                        bundle.putBoolean("isValidation", true);

                        // Example: a 2xx reply with a body sends that body. A 400 whose error body
                        // is {"message":"x"} sends a new EarlyAccessResponse holding only the
                        // message x. Any other status, such as 401 or 500, sends no response key,
                        // and getSerializable then returns null.
                        if (response.body() != null) {
                            bundle.putSerializable("response", response.body());
                        }
                        else if (response.code() == 400 && !response.isSuccessful()) {
                            try {
                                // string() reads the whole error stream and closes it, so the
                                // error body can be read only once.
                                String errorBody = Objects.requireNonNull(response.errorBody()).string();
                                JSONObject jsonObject = new JSONObject(errorBody);
                                // getString throws JSONException when the key is missing, and the
                                // JSONObject constructor throws one when the text is not a JSON
                                // object. The catch below then leaves the bundle without a
                                // response key.
                                String message = jsonObject.getString("message");
                                EarlyAccessResponse earlyAccessResponse = new EarlyAccessResponse();
                                earlyAccessResponse.setMessage(message);
                                bundle.putSerializable("response", earlyAccessResponse);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The message is sent from every branch with the bundle built at the top,
                        // whether or not a response was added.
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(@NonNull Call<EarlyAccessResponse> call, @NonNull Throwable t) {
                        // A transport failure sends isValidation true with no response key, the
                        // same bundle as a 401 or 500 reply.
                        t.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isValidation", true);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });

            }
        } catch (Exception e) {
            // A build exception sends the same bundle as a transport failure, so the receiver sees
            // a validation with no response.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isValidation", true);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }
}
