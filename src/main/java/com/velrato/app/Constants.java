/*
 * Holds shared string keys and codes that other classes use for preferences, extras and cart
 * operations. It is a final class with only constants, so a changed value applies at every use.
 */
package com.velrato.app;

/**
 * This class consists of all the constants in the application, A single
 * line change to the values of these constants are reflected throughout the
 * application
 */
public final class Constants {

    /**
     * Request code passed with a picker launch, so its result can be matched.
     */
    public static final int REQUEST_CODE_PICKER = 2000;

    public static final String VIDEO_URL = "video_url";

    public static final String CALLING_ACTIVITY = "calling_activity";

    /* Cognito */
    public static final String USER_ID = "ID";

    public static final String USER_NAME = "name";

    public static final String USER_EMAIL = "user_email";

    public static final String IS_SOCIAL_LOGIN = "social_login";

    public static final String USER_MOBILE = "user_mobile";

    public static final String USER_LOGIN_ACCESS_TOKEN = "login_user_access_token";

    public static final String LOGIN_TYPE = "provider_name";

    public static final String CURRENCY_SYMBOL = "currency_symbol";

    /**
     * AppController.clearPreferences spells out this same literal and keeps this key when it wipes
     * all other preferences.
     */
    public static final String IS_FIRST_LAUNCH = "is_first_launch";

    public static final String IS_WALK_THROUGH_DONE = "isWalkThrough";

    public static final String IS_ACCESS_CODE_VALIDATED = "is_access_validated";

    public static final String AWS_GUEST_IDENTITY_ID = "aws_guest_identity_id";

    public static final String CURRENT_VERSION = "version";

    public static final String PROFILE_PICTURE = "profile_picture";

    public static final String CURRENT_TAB_FRAGMENT = "currentTabFragment";

    public static final String LOGGED_IN = "logged_in";

    /**
     * These four cart codes and UPDATE_BC_CART are plain string tags for the BigCommerce cart
     * operations.
     */
    public static final String GET_BC_CART = "GET_CART";

    public static final String CREATE_BC_CART = "CREATE_CART";

    public static final String ADD_ITEMS_TO_BC_CART = "ADD_ITEMS_TO_CART";

    public static final String REMOVE_FROM_BC_CART = "REMOVE_ITEMS_FROM_CART";

    public static final String UPDATE_BC_CART = "UPDATE_CART_ITEM";

    public static final String POST = "Post";

    /**
     * Action names for removing or adding a saved video.
     */
    public static final String REMOVE_VIDEO = "REMOVE";

    public static final String ADD_VIDEO = "ADD";

    public static final String CART_COUNT = "cart_count";


}
