/*
 * Declares the REST API as a Retrofit interface in which each method returns an unexecuted Call.
 * Its HTTP verb and path come from the ServerUrls constant in its annotation. @Path arguments fill
 * brace placeholders, @Query adds query parameters, and @Body is serialized as the request
 * payload. Callers such as the cart handler enqueue these calls and read the typed body.
 */
package com.velrato.server;

import com.velrato.model.BigCommerceData;
import com.velrato.model.BigCommerceToken;
import com.velrato.model.CartRequest;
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface VelratoEndpoints {
    /**
     * A POST with no request body; the token arrives converted into DRMToken.
     */
    @POST(ServerUrls.GET_DRM_TOKEN)
    Call<DRMToken> getDRMToken();

    @GET(ServerUrls.HOME_DAY_VIDEOS)
    Call<com.velrato.model.Body> getHomeDayVideos();

    @GET(ServerUrls.HOME_NIGHT_VIDEOS)
    Call<com.velrato.model.Body> getHomeNightVideos();

    @GET(ServerUrls.HOME_IMPACT_VIDEOS)
    Call<com.velrato.model.Body> getHomeImpactVideos();

    /**
     * The category value is sent as ?category=...; Retrofit leaves the parameter out of the URL
     * when it is null.
     */
    @GET(ServerUrls.HOME_SERIES)
    Call<SeriesOpening> getHomeSeries(@Query("category") String category);

    @GET(ServerUrls.DAY_CATEGORY_VIDEOS)
    Call<com.velrato.model.Body> getDayCategoryVideos(@Path("categoryId") String categoryId);

    @GET(ServerUrls.NIGHT_CATEGORY_VIDEOS)
    Call<com.velrato.model.Body> getNightCategoryVideos(@Path("categoryId") String categoryId);

    /**
     * Argument order follows the path, parent first and then child, so ("a", "b") requests
     * videos/categories/day/a/b.
     */
    @GET(ServerUrls.DAY_SUB_CATEGORY_VIDEOS)
    Call<com.velrato.model.Body> getDaySubCategoryVideos(@Path("parentCategoryId") String parentCategoryId,
                                       @Path("categoryId") String categoryId);

    @GET(ServerUrls.NIGHT_SUB_CATEGORY_VIDEOS)
    Call<com.velrato.model.Body> getNightSubCategoryVideos(@Path("parentCategoryId") String parentCategoryId,
                                         @Path("categoryId") String categoryId);

    @GET(ServerUrls.VIDEO_DATA)
    Call<VideoData> getVideoData(@Path("videoId") String videoId);

    /**
     * The caller supplies the whole relative path, query included. It resolves against the base
     * URL as given, so its slashes and query stay as they are.
     */
    @GET
    Call<Trending> getNextPageVideos(@Url String url);

    /**
     * The same path serves two verbs: this POST asks for a token, and validateEarlyAccessToken
     * below checks it with a GET.
     */
    @POST(ServerUrls.EARLY_ACCESS_TOKEN)
    Call<String> requestEarlyAccessToken(@Body EarlyAccessRequest earlyAccessRequest);

    @GET(ServerUrls.MANAGE_USER_VIDEOS)
    Call<UserVideoResponse> getSavedVideos();

    /**
     * removeVideo and saveVideo send the same PUT to the same path with the same body type, so
     * only the contents of UserVideoRequest tell the server which action is meant.
     */
    @PUT(ServerUrls.MANAGE_USER_VIDEOS)
    Call<UserVideoResponse> removeVideo(@Body UserVideoRequest userVideoRequest);

    @PUT(ServerUrls.MANAGE_USER_VIDEOS)
    Call<UserVideoResponse> saveVideo(@Body UserVideoRequest userVideoRequest);

    @GET(ServerUrls.BIG_COMMERCE_CHECKOUT_LOGIN_TOKEN)
    Call<BigCommerceToken> getBigCommerceCheckoutToken();

    @GET(ServerUrls.BIG_COMMERCE_ORDERS_LOGIN_TOKEN)
    Call<BigCommerceToken> getBigCommerceOrdersToken();

    @GET(ServerUrls.GET_CART)
    Call<BigCommerceData> getCart();

    @POST(ServerUrls.CREATE_CART)
    Call<BigCommerceData> createCart(@Body CartRequest cartRequest);

    @POST(ServerUrls.ADD_ITEM_TO_CART)
    Call<BigCommerceData> addToCart(@Path("cartId") String cartId, @Body CartRequest cartRequest);

    /**
     * Both ids fill placeholders of a path that ends in a slash, so the DELETE goes to
     * .../items/{itemId}/.
     */
    @DELETE(ServerUrls.REMOVE_ITEM_FROM_CART)
    Call<BigCommerceData> removeCartItem(@Path("cartId") String cartId, @Path("itemId") String itemId);

    @GET(ServerUrls.EARLY_ACCESS_TOKEN)
    Call<EarlyAccessResponse> validateEarlyAccessToken();

    @GET(ServerUrls.LOGIN)
    Call<User> login();

    @POST(ServerUrls.SIGN_UP)
    Call<User> signUp(@Body UserData userData);

}
