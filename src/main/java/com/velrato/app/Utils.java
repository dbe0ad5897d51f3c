/*
 * Holds app-wide values in static fields: Cognito and identity-pool settings, login request codes,
 * inventory strings, and in-memory caches of categories, episodes, the cart and paging URLs.
 * clearUtilsData resets those caches, and AppController.clearPreferences calls it on logout. The
 * helpers turn expiry strings into days left, "H:MM:SS" durations into seconds, and price strings
 * into formatted text or doubles. Others check connectivity, load thumbnails with Glide, step a
 * quantity field against stock, and hide the keyboard.
 */
package com.velrato.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.model.CartData;
import com.velrato.model.Episode;
import com.velrato.model.SubCategories;
import com.amazonaws.regions.Regions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Shared constants, cached app state and helper methods used throughout the
 * application
 */


public final class Utils {


    /* Cognito User Pool */
    public static final String COGNITO_USER_POOL_ID = "YOUR_COGNITO_USER_POOL_ID";
    /**
     * These two are package-private; AppController reads them to build the user pool.
     */
    static final String COGNITO_CLIENT_ID = "YOUR_COGNITO_CLIENT_ID";
    static final String COGNITO_CLIENT_SECRET = "YOUR_COGNITO_CLIENT_SECRET";
    public static final Regions COGNITO_REGION_ID = Regions.US_EAST_1;

    /* Cognito Identity Pool */
    public static final String AWS_IDENTITY_POOL_ID = "YOUR_AWS_IDENTITY_POOL_ID";
    /**
     * The login request codes differ from each other, so each activity result can be traced to the
     * flow that asked for login.
     */
    public static final int LOGIN_FOR_CHECKOUT_REQUEST_CODE = 1003;
    public static final int LOGIN_FOR_SAVE_VIDEO_REQUEST_CODE = 1002;
    public static final int LOGIN_FOR_ADD_TO_CART_REQUEST_CODE = 1004;
    public static final int LOGIN_FOR_SAVED_VIDEOS_REQUEST_CODE = 1005;
    public static final int LOGIN_FOR_ORDERS_REQUEST_CODE = 1006;
    public static final int LOGIN_FOR_VIEWING_CART_REQUEST_CODE = 1007;
    public static final int BC_CHECKOUT_TYPE = 1112;
    public static final int BC_ORDERS_TYPE = 1113;
    public static final String INVENTORY_TRACKING_NONE = "none";
    public static final String INVENTORY_TRACKING_PRODUCT = "product";
    public static final String INVENTORY_TRACKING_VARIANT = "variant";
    public static final String PRODUCT_AVAILABILITY_DISABLED = "disabled";
    /**
     * Null until a cart is stored; clearUtilsData sets it back to null.
     */
    public static CartData bigCommerceCartData = null;
    public static ArrayList<SubCategories> ALL_DAY_CATEGORIES = new ArrayList<>();
    public static ArrayList<SubCategories> ALL_NIGHT_CATEGORIES = new ArrayList<>();
    public static ArrayList<SubCategories> ALL_DAY_SUB_CATEGORIES = new ArrayList<>();
    public static ArrayList<SubCategories> ALL_NIGHT_SUB_CATEGORIES = new ArrayList<>();
    public static ArrayList<Episode> CURRENT_EPISODE_LIST = new ArrayList<>();
    /**
     * The paging URLs start empty and clearUtilsData returns them to empty.
     */
    public static String DAY_NEXT_PAGE_URL = "";
    public static String NIGHT_NEXT_PAGE_URL = "";
    public static String IMPACT_NEXT_PAGE_URL = "";
    /**
     * Groups thousands and always shows two decimals, using the default locale's symbols; in a
     * comma-grouping locale 1234.5 becomes "1,234.50".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    public static String DEAL_OF_THE_DAY_VIDEO_ID = "";

    /**
     * The lists are replaced with new instances rather than cleared, so a caller still holding an
     * old list keeps its contents.
     */
    static void clearUtilsData() {
        bigCommerceCartData = null;
        CURRENT_EPISODE_LIST = new ArrayList<>();
        ALL_DAY_CATEGORIES = new ArrayList<>();
        ALL_NIGHT_CATEGORIES = new ArrayList<>();
        ALL_DAY_SUB_CATEGORIES = new ArrayList<>();
        ALL_NIGHT_SUB_CATEGORIES = new ArrayList<>();
        Utils.DAY_NEXT_PAGE_URL = "";
        Utils.NIGHT_NEXT_PAGE_URL = "";
        Utils.IMPACT_NEXT_PAGE_URL = "";
    }

    /**
     * Returns the whole days left until expiryDate, truncated toward zero. For an expiry 36 hours
     * ahead, the difference is 129,600,000 ms, which gives 1. A past date and an unparsable string
     * both give 0. A null input throws a NullPointerException, which the ParseException handler
     * does not catch.
     */
    public static long getDateDiffDays(String expiryDate) {
        long diffDays = 0;
        try {
            DateFormat dateFormat;
            if (expiryDate.contains("T")) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                // The trailing Z marks UTC, so the time is read in UTC, not the device's zone.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            } else {
                // Without a "T", the string is read in the device's default time zone.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }
            Date date1 = dateFormat.parse(expiryDate);
            // The zone given to Calendar does not change the instant; getTime is always the
            // current time in epoch milliseconds.
            Date date2 = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
            long diff = date1.getTime() - date2.getTime();
            diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (diffDays < 0) diffDays = 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffDays;
    }

    /**
     * Sums hours, minutes and seconds from "H:MM:SS", dropping a ".000" suffix: "1:02:03.000"
     * gives 3600 + 120 + 3 = 3723. Any parse or index failure returns the total summed so far, so
     * "5:30" gives 18000 + 1800 = 19800, and "0:01:03.500" gives only the 60 from its minutes.
     */
    public static int convertTimeToSeconds(String time) {
        String[] timeArr = time.split(":");
        int seconds = 0;
        try {
            if (!timeArr[0].equals("0")) {
                seconds = seconds + Integer.parseInt(timeArr[0]) * 60 * 60;
            }
            if (!timeArr[1].equals("00")) {
                seconds = seconds + Integer.parseInt(timeArr[1]) * 60;
            }
            if (timeArr[2].endsWith(".000")) {
                timeArr[2] = timeArr[2].replace(".000", "");
            }
            if (!timeArr[2].equals("00")) {
                seconds = seconds + Integer.parseInt(timeArr[2]);
            }
        } catch (Exception e) {
            return seconds;
        }
        return seconds;
    }

    /**
     * Amounts with a dot are parsed as a double after commas are removed, so "1234.5" becomes
     * "1,234.50".
     */
    public static String formatFigure(String strFigure) {
        String formattedFigure;

        if (strFigure.contains(".")) {
            formattedFigure = String.format(Locale.UK, "%s", decimalFormat.format(Double.parseDouble(strFigure.replaceAll(",", ""))));
        } else {
            // Appending "00" and then dividing by 100 keeps a whole amount's value: "1,250"
            // becomes 125000 and then 1250.00, shown as "1,250.00". Amounts above 21,474,836
            // overflow int after the append, so parseInt throws a NumberFormatException.
            strFigure = strFigure + "00";
            double pricePostFormat = Integer.parseInt(strFigure.replaceAll(",", "")) / 100.0;
            pricePostFormat = Double.parseDouble(String.format(Locale.UK, "%.2f", pricePostFormat));
            formattedFigure = decimalFormat.format(pricePostFormat);
        }
        return formattedFigure;
    }

    /**
     * Parses an amount the same way formatFigure does, but returns the number: "1,250" gives
     * 1250.0 and "12.5" gives 12.5.
     */
    public static double getRawFigure(String strFigure) {
        double doubleFigure;
        if (strFigure.contains(".")) {
            doubleFigure = Double.parseDouble(strFigure.replaceAll(",", ""));
        } else {
            doubleFigure = Integer.parseInt((strFigure + "00").replaceAll(",", "")) / 100.0;
        }
        return doubleFigure;
    }

    /**
     * Returns checkNetConnection's result unchanged.
     */
    public static boolean checkNetworkAndShowDialog(Context context) {
        return checkNetConnection(context);
    }

    public static boolean checkNetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // requireNonNull throws if the connectivity service is unavailable.
        NetworkInfo activeNetwork = Objects.requireNonNull(cm).getActiveNetworkInfo();
        // An active Wi-Fi network counts as connected without a state check. Mobile must also be
        // connected or connecting, and any other network type gives false.
        return activeNetwork != null &&
                (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
                        (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE &&
                                activeNetwork.isConnectedOrConnecting()));
    }

    /**
     * RESULT caches the transformed image on disk, a grey placeholder shows while it loads, and
     * dontAnimate skips the fade-in.
     */
    public static void loadThumb(Context context, String url, ImageView mImageView) {
        Glide
                .with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .placeholder(new ColorDrawable(Color.GRAY))
                .into(mImageView);
    }

    public static void e(String TAG, Throwable error) {
        // Intentionally does nothing
    }

    /**
     * Splits on single spaces, upper-cases the first character of each word and joins the words
     * with one space, so "hello world" becomes "Hello World". An empty word from a leading or
     * doubled space throws on charArray[0], and the original string is returned unchanged.
     */
    public static String capWords(String s) {
        try {
            StringBuilder output = new StringBuilder();
            for (String word : s.split(" ")) {
                char[] charArray = word.trim().toCharArray();
                charArray[0] = Character.toUpperCase(charArray[0]);
                output.append(new String(charArray)).append(" ");
            }
            return output.toString().trim();
        } catch (Exception e) {
            return s;
        }

    }

    /**
     * Handles taps on the increment and decrement controls and on other views in the quantity
     * widget, comparing the new quantity with availableStock. An empty field counts as 0, and
     * non-numeric text throws a NumberFormatException that is not caught.
     */
    public static void onQtyChanged(View itemView, Activity activity, TextView txtQty,
                                    TextView tvQtyLimitsMessage, Button btn_add_cart, int availableStock) {

        int quantity = 0;
        if (txtQty.getText().toString().length() != 0) {
            quantity = Integer.parseInt(txtQty.getText().toString());
        }
        if (itemView.getId() == R.id.increment) {
            // Going over stock hides the add-to-cart button and shows the limit message, but the
            // field still rises unless the new value passes 99. With stock 3 and quantity 3, the
            // field becomes "4" and the button is hidden.
            if (availableStock < (quantity + 1)) {
                btn_add_cart.setVisibility(View.GONE);
                tvQtyLimitsMessage.setVisibility(View.VISIBLE);
                if ((quantity + 1) > 99) {
                    Logger.showShortMessage(activity, activity.getResources().getString(R.string.quantity_greater));
                } else {
                    txtQty.setText(String.valueOf(quantity + 1));
                }
            } else {
                txtQty.setText(String.valueOf(quantity + 1));
                btn_add_cart.setVisibility(View.VISIBLE);
                tvQtyLimitsMessage.setVisibility(View.GONE);
            }
        } else {
            // Any view other than increment or decrement re-checks the current quantity unchanged.
            if (itemView.getId() == R.id.decrement) {
                quantity -= 1;
            }
            // A result below 1 only shows a message and leaves the field as it was.
            if (quantity < 1) {
                Logger.showShortMessage(activity, activity.getResources().getString(R.string.message_qty_update));
            } else {
                // Stock equal to the quantity still counts as available: with stock 3, a decrement
                // from 4 to 3 shows the button again.
                if (availableStock < (quantity)) {
                    btn_add_cart.setVisibility(View.GONE);
                    tvQtyLimitsMessage.setVisibility(View.VISIBLE);
                    txtQty.setText(String.valueOf(quantity));
                } else {
                    txtQty.setText(String.valueOf(quantity));
                    btn_add_cart.setVisibility(View.VISIBLE);
                    tvQtyLimitsMessage.setVisibility(View.GONE);
                }

            }
        }
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // requireNonNull throws if the input method service is unavailable; the view only supplies
        // the window token.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
