/*
 * Holds the base URL and the relative request paths that the Retrofit endpoint annotations refer
 * to; words in braces are placeholders that @Path arguments fill in at call time.
 */
package com.velrato.server;

public class ServerUrls {

    /**
     * The trailing slash is required so that relative paths append instead of replacing the last
     * segment. The JVM system property velrato.api.url overrides it.
     */
    public static final String BASE_URL = System.getProperty("velrato.api.url", "https://api.video-store.example/v1/staging/");

    /**
     * Paths have no leading slash so they resolve beneath the base path: "videos/home/day" becomes
     * ".../v1/staging/videos/home/day", whereas "/videos/home/day" would drop the "v1/staging"
     * segments.
     */
    static final String HOME_DAY_VIDEOS = "videos/home/day";
    static final String HOME_NIGHT_VIDEOS = "videos/home/night";
    static final String HOME_IMPACT_VIDEOS = "videos/home/impact";
    static final String HOME_SERIES = "videos/series";

    static final String DAY_CATEGORY_VIDEOS = "videos/categories/day/{categoryId}";
    static final String NIGHT_CATEGORY_VIDEOS = "videos/categories/night/{categoryId}";
    static final String DAY_SUB_CATEGORY_VIDEOS = "videos/categories/day/{parentCategoryId}/{categoryId}";
    static final String NIGHT_SUB_CATEGORY_VIDEOS = "videos/categories/night/{parentCategoryId}/{categoryId}";
    static final String GET_DRM_TOKEN = "video/authxmltoken";
    static final String VIDEO_DATA = "videos/watch/{videoId}";
    static final String GENERIC_URL = "{url}";

    /**
     * Absolute, public addresses on other hosts, so they do not resolve against BASE_URL.
     */
    public static final String WEB_VIDEO_URL = "https://www.video-store.example/video/";

    static final String EARLY_ACCESS_TOKEN = "info/earlyaccess";
    static final String MANAGE_USER_VIDEOS = "user/video-collection";

    static final String BIG_COMMERCE_CHECKOUT_LOGIN_TOKEN = "bigcommerce/token";
    static final String BIG_COMMERCE_ORDERS_LOGIN_TOKEN = "bigcommerce/order-token";
    static final String CREATE_CART = "bigcommerce/carts";
    static final String ADD_ITEM_TO_CART = "bigcommerce/carts/{cartId}/items";
    public static final String BIG_COMMERCE_LOGIN_BASE_URL = "https://store.video-store.example/login/token/";
    static final String GET_CART = "bigcommerce/carts/cart";
    /**
     * Unlike the other paths this one ends in a slash, so the request URL ends in one too.
     */
    static final String REMOVE_ITEM_FROM_CART = "bigcommerce/carts/{cartId}/items/{itemId}/";

    static final String LOGIN = "loggedinuser";
    static final String SIGN_UP = "user/signup";

}
