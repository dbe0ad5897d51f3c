/*
 * Runs the home screen: a toolbar with cart, profile/back, search and two tab titles, a horizontal
 * row of categories or subcategories, and a frame showing either DayFragment or
 * MenuListingFragment. initViews wires the views and calls getDayData, which fetches day videos
 * and the cart on worker threads. Their results come back through two Handlers that fill the
 * static video list, show the day fragment on first load and update the cart badge. Category taps
 * write the selection into DayFragment's static fields and call its static methods directly. Local
 * "push-notification" broadcasts are received only between onResume and onPause and are shown as a
 * dialog.
 */
package com.velrato.home.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrato.BigCommerceWebViewActivity;
import com.velrato.NotificationService;
import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.cart.view.CartActivity;
import com.velrato.login.view.LoginActivity;
import com.velrato.menu.view.MenuListingFragment;
import com.velrato.model.CartData;
import com.velrato.model.SubCategories;
import com.velrato.model.VideoData;
import com.velrato.newhome.presenter.CategoriesAdapter;
import com.velrato.newhome.presenter.RecyclerItemClickListener;
import com.velrato.newhome.view.DayFragment;
import com.velrato.savedvideos.view.SavedVideosActivity;
import com.velrato.server.VelratoResponseHandler;
import com.velrato.server.BigCommerceResponseHandler;
import com.velrato.watchscreen.view.WatchScreenActivity;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Several views below are held in static fields, so they keep pointing at the views of the last
 * instance that ran initViews, even after that instance is destroyed.
 */
@SuppressLint("StaticFieldLeak")
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        FragmentManager.OnBackStackChangedListener {
    /**
     * Codes passed to getFragment and kept in currentFragment, which holds 0 until a fragment has
     * been shown.
     */
    public static final int DAY_HOME_FRAGMENT = 1;

    public static final int MENU_FRAGMENT = 4;
    /**
     * Static list of day videos, filled by getDayHomeHandler. initViews replaces it with an empty
     * list on each creation, and saved state can restore it.
     */
    public static ArrayList<VideoData> dayVideosArrayList;

    /**
     * Set in initViews but not read in this class.
     */
    public static View toolbar, bottomBar;
    View loadingProgress;
    /**
     * inProfile flips on each profile tap and is cleared when going home; inSearch flips the
     * search field; inCart is only ever reset here.
     */
    boolean inCart = false, inProfile = false, inSearch = false;
    /**
     * Re-read on every click, defaulting to "0", and not used further in this class.
     */
    String accessToken;
    private ImageView ivCart;

    private static ImageView ivProfile, ivBack;
    int currentFragment = 0;
    /**
     * Stays true until the first day-videos response is handled, and decides whether that response
     * shows the day fragment or only refreshes it. It is saved and restored with the instance
     * state.
     */
    public boolean isFirstTimeLoad = true;
    FrameLayout logoView;
    private FrameLayout layCategories;
    private ImageView imgCategoriesScroll, imgCategoriesBack;
    private RecyclerView categoriesView, subCategoriesView;
    private CategoriesAdapter categoriesAdapter, subCategoriesAdapter;
    private EditText txtSearch;
    private TextView lblMainTitle;
    private static TextView cartItemCount;
    private static TextView tvLeftTitle, tvRightTitle;

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the main thread even though getDayVideos is called from a worker thread.
     */
    Handler getDayHomeHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            ArrayList<VideoData> tempList = (ArrayList<VideoData>) msg.getData().getSerializable("dayHomeVideos");
            if (dayVideosArrayList == null) {
                dayVideosArrayList = new ArrayList<>();
            }

            // A missing list throws a NullPointerException here. An empty list leaves the previous
            // videos in place.
            if (Objects.requireNonNull(tempList).size() > 0) {
                dayVideosArrayList.clear();
                dayVideosArrayList.addAll(tempList);

                // The day fragment is first shown from here, only once the first non-empty
                // response arrives. If the first response is empty, isFirstTimeLoad is still
                // cleared below, so later responses only refresh and never show the fragment.
                if (isFirstTimeLoad) {
                    tvLeftTitle.setTextColor(getResources().getColor(R.color.black));
                    tvRightTitle.setTextColor(getResources().getColor(R.color.tab_normal_color));
                    getFragment(DAY_HOME_FRAGMENT);
                }
            }

            // After the first load, each response refreshes DayFragment while it is current, even
            // when the response was empty.
            if (!isFirstTimeLoad && currentFragment == DAY_HOME_FRAGMENT)
                DayFragment.refreshList();

            isFirstTimeLoad = false;

            return true;
        }
    });

    /**
     * Stores the response in Utils.bigCommerceCartData even when it is null. The badge count is
     * the number of entries in the physical list plus the digital list, so 2 physical and 1
     * digital entries give 3, and a missing list counts as 0.
     */
    Handler getCartHandler = new Handler(msg -> {
        CartData tempObj = (CartData) msg.getData().getSerializable("cart");

        Utils.bigCommerceCartData = tempObj;
        if (tempObj != null) {
            int cartSize = 0;
            if (tempObj.getLine_items().getPhysical_items() != null)
                cartSize = tempObj.getLine_items().getPhysical_items().size();

            if (tempObj.getLine_items().getDigital_items() != null)
                cartSize = cartSize + tempObj.getLine_items().getDigital_items().size();

            updateCartCount(cartSize);
        } else
            updateCartCount(0);

        return true;
    });

    /**
     * Forwards each edit to DayFragment.doSearch only while the day fragment is current; text
     * typed while the menu is shown is not searched.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @SuppressLint("DefaultLocale")
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (currentFragment == DAY_HOME_FRAGMENT)
                DayFragment.doSearch(s);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Empty Block
        }

        public void afterTextChanged(Editable s) {
            //Empty Block
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so notification dialogs appear only while
        // the activity is in the foreground; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                new IntentFilter("push-notification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    /**
     * Listeners defined here reference subCategoriesView before it is assigned below; that works
     * only because they run later, on user taps.
     */
    private void initViews() {

        loadingProgress = findViewById(R.id.progressDialog);
        // Replaces any list left from an earlier instance, so each new activity starts with no day
        // videos until the response arrives.
        dayVideosArrayList = new ArrayList<>();

        //Preferences
        int cartCount = AppController.getIntegerPreferences("cart_count", 0);

        //Cart
        ivCart = findViewById(R.id.cart);
        ivCart.setOnClickListener(this);

        //Back
        ivBack = findViewById(R.id.back);
        ivBack.setOnClickListener(this);

        // profile
        ivProfile = findViewById(R.id.profile);
        ivProfile.setOnClickListener(this);

        toolbar = findViewById(R.id.toolbar);
        bottomBar = findViewById(R.id.causes_home);

        //Search
        ImageView imgSearch = findViewById(R.id.search_icon);
        imgSearch.setOnClickListener(this);

        lblMainTitle = findViewById(R.id.lblMainTitle);
        txtSearch = findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(filterTextWatcher);

        //Choose day or week
        tvLeftTitle = findViewById(R.id.left_title);
        tvRightTitle = findViewById(R.id.right_title);

        tvLeftTitle.setOnClickListener(this);
        tvRightTitle.setOnClickListener(this);

        logoView = findViewById(R.id.logo_image);
        logoView.setOnClickListener(this);

        cartItemCount = findViewById(R.id.notifyCount);
        cartItemCount.setText(String.valueOf(cartCount));

        // A zero count hides the badge instead of showing "0"; updateCartCount applies the same
        // rule.
        if (cartCount == 0)
            cartItemCount.setVisibility(View.GONE);
        else
            cartItemCount.setVisibility(View.VISIBLE);

        layCategories = findViewById(R.id.layCategories);
        // Stays hidden until setRootCategories finds at least one category.
        layCategories.setVisibility(View.GONE);

        imgCategoriesScroll = findViewById(R.id.imgScroll);
        imgCategoriesBack = findViewById(R.id.imgBack);

        // The back arrow rebuilds the root row from Utils.ALL_DAY_CATEGORIES, clears both selected
        // ids in DayFragment, shows its refreshing state and reloads the day data.
        imgCategoriesBack.setOnClickListener((v) -> {
            v.setVisibility(View.GONE);
            categoriesAdapter = new CategoriesAdapter(this, Utils.ALL_DAY_CATEGORIES, true);
            categoriesView = findViewById(R.id.listCategories);
            categoriesView.setAdapter(categoriesAdapter);
            categoriesAdapter.notifyDataSetChanged();

            categoriesView.setVisibility(View.VISIBLE);
            subCategoriesView.setVisibility(View.GONE);

            DayFragment.currentParentCategoryId = "";
            DayFragment.currentCategoryId = "";
            DayFragment.showRefreshing();

            getDayData();
        });

        //Main Categories Recycler View
        categoriesView = findViewById(R.id.listCategories);
        categoriesAdapter = new CategoriesAdapter(this, Utils.ALL_DAY_CATEGORIES, true);
        categoriesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoriesView.setAdapter(categoriesAdapter);
        categoriesView.setNestedScrollingEnabled(false);
        categoriesView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, (view, position) -> {
                    // A root tap copies the chosen category's subcategories into the shared
                    // Utils.ALL_DAY_SUB_CATEGORIES list and then swaps the root row for the
                    // subcategory row.
                    SubCategories tempObject = Utils.ALL_DAY_CATEGORIES.get(position);

                    Utils.ALL_DAY_SUB_CATEGORIES.clear();
                    Utils.ALL_DAY_SUB_CATEGORIES.addAll(tempObject.getSub_categories());
                    subCategoriesAdapter = new CategoriesAdapter(this, Utils.ALL_DAY_SUB_CATEGORIES, false);
                    subCategoriesView.setAdapter(subCategoriesAdapter);
                    subCategoriesAdapter.notifyDataSetChanged();

                    categoriesView.setVisibility(View.GONE);
                    subCategoriesView.setVisibility(View.VISIBLE);
                    imgCategoriesBack.setVisibility(View.VISIBLE);

                    // isFromParent is true only when no parent was selected before. For example, a
                    // first tap on a category named "Shoes" passes true and records "Shoes" as the
                    // parent id.
                    boolean isFromParent = DayFragment.currentParentCategoryId.equals("");
                    DayFragment.currentParentCategoryId = tempObject.getName();
                    DayFragment.getSelectedCategory(isFromParent, tempObject.getName());
                })
        );

        //Sub-Categories Recycler View
        subCategoriesView = findViewById(R.id.listSubCategories);
        subCategoriesAdapter = new CategoriesAdapter(this, Utils.ALL_DAY_SUB_CATEGORIES, false);
        subCategoriesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        subCategoriesView.setAdapter(subCategoriesAdapter);
        subCategoriesView.setNestedScrollingEnabled(false);
        subCategoriesView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, (view, position) -> {
                    SubCategories tempObject = Utils.ALL_DAY_SUB_CATEGORIES.get(position);
                    // Subcategory taps always pass false and leave currentParentCategoryId
                    // unchanged.
                    DayFragment.getSelectedCategory(false, tempObject.getName());
                })
        );

        // On a new instance this is still true here, because saved state is applied later, in
        // onRestoreInstanceState.
        if (isFirstTimeLoad)
            getDayData();

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Day videos load on a new thread. getSeries is called on the calling thread with a new
     * Handler, so this method must run on a thread with a Looper, as the main thread has.
     * checkCart then starts the cart fetch.
     */
    private void getDayData() {
        new Thread(() ->
                VelratoResponseHandler.getInstance().getDayVideos(this, getDayHomeHandler)).start();
        // Sets the deal of the day video id that the logo opens.
        VelratoResponseHandler.getInstance().getSeries(AppController.getStringPreference("ID", null), this, new Handler());

        checkCart();
    }

    private void checkCart() {
        getCart();
    }

    private void getCart() {
        // The result is delivered to getCartHandler, which updates the badge on the main thread.
        new Thread(() ->
                new BigCommerceResponseHandler().getCart(this, getCartHandler)).start();
    }

    /**
     * Static so other screens can change the badge. The count is stored even when no view is set,
     * and the text and visibility change on the views of the last instance that ran initViews.
     */
    public static void updateCartCount(int cartCount) {
        AppController.storeIntegerPreference("cart_count", cartCount);
        if (cartItemCount != null) {
            cartItemCount.setText(String.valueOf(cartCount));

            if (cartCount == 0)
                cartItemCount.setVisibility(View.GONE);
            else
                cartItemCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from getFragment each time the day fragment is shown. With more than 3 categories,
     * for example 5, the scroll hint arrow is shown until the row reaches its right end.
     */
    public void setRootCategories() {
        if (!Utils.ALL_DAY_CATEGORIES.isEmpty()) {
            layCategories.setVisibility(View.VISIBLE);

            if (Utils.ALL_DAY_CATEGORIES.size() > 3)
                showCategoriesScroll();

            // Replaces the listener an earlier call added, so one listener answers each scroll.
            categoriesView.clearOnScrollListeners();
            categoriesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // canScrollHorizontally(1) is false at the right end, so the hint is hidden
                    // there; it returns at the left end, and in between it keeps its current
                    // state.
                    if (!recyclerView.canScrollHorizontally(1))
                        hideCategoriesScroll();
                    else if (!recyclerView.canScrollHorizontally(-1))
                        showCategoriesScroll();
                }
            });

            categoriesAdapter = new CategoriesAdapter(this, Utils.ALL_DAY_CATEGORIES, true);
            categoriesView.setAdapter(categoriesAdapter);
            categoriesAdapter.notifyDataSetChanged();
        } else
            layCategories.setVisibility(View.GONE);

        // The root row is made visible even when there are no categories, in which case its
        // container stays hidden.
        categoriesView.setVisibility(View.VISIBLE);
        subCategoriesView.setVisibility(View.GONE);

        // With the root list shown again, no category is selected, and the day data is reloaded as
        // the back arrow does, so the list pages by the home feed's cursor again.
        if (!DayFragment.currentParentCategoryId.equals("")) {
            DayFragment.currentParentCategoryId = "";
            DayFragment.currentCategoryId = "";
            getDayData();
        }
    }

    /**
     * runOnUiThread lets these two methods be called from any thread.
     */
    public void hideCategoriesScroll() {
        runOnUiThread(() -> imgCategoriesScroll.setVisibility(View.GONE));
    }

    public void showCategoriesScroll() {
        runOnUiThread(() -> {
            imgCategoriesScroll.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Any value other than DAY_HOME_FRAGMENT, including the initial 0, shows the menu. Either case
     * records the fragment shown in currentFragment.
     */
    private void getFragment(int fragment) {
        // Each case sets currentFragment before changeFragment, so the text watcher and
        // getDayHomeHandler see the new value.
        switch (fragment) {
            case DAY_HOME_FRAGMENT:
                setRootCategories();
                currentFragment = DAY_HOME_FRAGMENT;
                changeFragment(DayFragment.newInstance());
                break;

            case MENU_FRAGMENT:
            default:
                currentFragment = MENU_FRAGMENT;
                enableProfileIcon();
                changeFragment(MenuListingFragment.newInstance());
                break;
        }
    }

    /**
     * Pops the whole back stack, then replaces the frame without adding to the back stack, so at
     * most one fragment is held. Any failure, such as a commit after state was saved, is printed
     * and ignored.
     */
    public void changeFragment(Fragment fragment) {
        try {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.frame_layout, fragment, getResources().getString(R.string.fragment))
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        accessToken = AppController.getStringPreference("login_user_access_token", "0");

        if (view.getId() == R.id.cart) {
            // A user who is not logged in goes to login first, and onActivityResult opens the cart
            // when login returns RESULT_OK.
            if (!AppController.getBooleanPreference("logged_in", false)) {
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra("isFromLoginTrigger", true);
                i.putExtra("loginReason", getString(R.string.login_reason_view_cart));
                // This request code makes onActivityResult open the cart after a successful login.
                startActivityForResult(i, Utils.LOGIN_FOR_VIEWING_CART_REQUEST_CODE);
            } else {
                Intent intent = new Intent(MainActivity.this, CartActivity.class);
                startActivity(intent);
            }

        } else if (view.getId() == R.id.profile) {
            // The profile icon toggles between the menu and the day home. Opening the menu hides
            // the categories and swaps the profile icon for the back arrow; closing it restores
            // both.
            if (inProfile) {
                inProfile = false;
                disableAllIcon();

                tvLeftTitle.setTextColor(getResources().getColor(R.color.black));
                tvRightTitle.setTextColor(getResources().getColor(R.color.tab_normal_color));

                DayFragment.showProgress(this);

                layCategories.setVisibility(View.VISIBLE);

                getFragment(DAY_HOME_FRAGMENT);

                DayFragment.hideProgress();
                hideBackButton();
            } else {
                MenuListingFragment.showProgress(this);

                layCategories.setVisibility(View.GONE);
                inProfile = true;
                getFragment(MENU_FRAGMENT);
                showBackButton();

                MenuListingFragment.hideProgress();
            }
        } else if (view.getId() == R.id.back)
            goBackHome();

        else if (view.getId() == R.id.left_title) {
            // Leaves the menu, if it was open, as the back button does.
            inProfile = false;
            disableAllIcon();

            tvRightTitle.setTextColor(getResources().getColor(R.color.tab_normal_color));
            tvLeftTitle.setTextColor(getResources().getColor(R.color.black));

            // Stores 1, the value of DAY_HOME_FRAGMENT.
            AppController.storeIntegerPreference("currentTabFragment", 1);

            DayFragment.showProgress(this);

            getFragment(DAY_HOME_FRAGMENT);

            DayFragment.hideProgress();
            hideBackButton();
        } else if (view.getId() == R.id.right_title) {
            // The right tab only recolors both titles and clears the icon tints; it does not
            // change the fragment.
            disableAllIcon();

            tvLeftTitle.setTextColor(getResources().getColor(R.color.tab_normal_color));
            tvRightTitle.setTextColor(getResources().getColor(R.color.black));
        } else if (view.getId() == R.id.logo_image) {
            // The logo does nothing until getSeries has set a non-empty deal video id.
            if (Utils.DEAL_OF_THE_DAY_VIDEO_ID != null && !Utils.DEAL_OF_THE_DAY_VIDEO_ID.equals("")) {
                Intent i = new Intent(MainActivity.this, WatchScreenActivity.class);
                i.putExtra("videoId", Utils.DEAL_OF_THE_DAY_VIDEO_ID);
                i.putExtra("isDealOfTheDay", true);
                startActivity(i);
            }
        } else if (view.getId() == R.id.search_icon) {
            // Hiding the field keeps its text and does not run the search again, so the last
            // filter stays in effect.
            if (inSearch) {
                inSearch = false;

                //switch to title label
                txtSearch.setVisibility(View.GONE);
                lblMainTitle.setVisibility(View.VISIBLE);
            } else {
                inSearch = true;

                //switch to edit text
                txtSearch.setVisibility(View.VISIBLE);
                lblMainTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets both flags and the icon tints, then shows the day fragment with the categories and
     * the profile icon visible again. The loading view is shown and hidden within this same
     * main-thread call.
     */
    public void goBackHome() {
        inCart = false;
        inProfile = false;
        disableAllIcon();

        loadingProgress.setVisibility(View.VISIBLE);

        layCategories.setVisibility(View.VISIBLE);

        tvLeftTitle.setTextColor(getResources().getColor(R.color.black));
        tvRightTitle.setTextColor(getResources().getColor(R.color.tab_normal_color));

        getFragment(DAY_HOME_FRAGMENT);

        loadingProgress.setVisibility(View.GONE);

        hideBackButton();
    }

    /**
     * Does nothing unless inProfile is set. So a menu shown by getFragment from
     * onConfigurationChanged, or for code 0, keeps its previous icon colors.
     */
    void enableProfileIcon() {
        if (inProfile) {
            ivCart.clearColorFilter();

            tvLeftTitle.setTextColor(getResources().getColor(R.color.tab_normal_color));
            tvRightTitle.setTextColor(getResources().getColor(R.color.tab_normal_color));

            ivProfile.setColorFilter(ContextCompat.getColor(this, R.color.tab_selected_color));
        }
    }

    void disableAllIcon() {
        ivCart.clearColorFilter();
        ivProfile.clearColorFilter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstTimeLoad", isFirstTimeLoad);
        outState.putInt("currentFragment", currentFragment);
        outState.putSerializable("dayVideosArrayList", dayVideosArrayList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            isFirstTimeLoad = savedInstanceState.getBoolean("isFirstTimeLoad");
            currentFragment = savedInstanceState.getInt("currentFragment");
            dayVideosArrayList = (ArrayList<VideoData>) savedInstanceState.getSerializable("dayVideosArrayList");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Utils.LOGIN_FOR_VIEWING_CART_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        } else if (requestCode == Utils.LOGIN_FOR_SAVED_VIDEOS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(MainActivity.this, SavedVideosActivity.class));
        } else if (requestCode == Utils.LOGIN_FOR_ORDERS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(MainActivity.this, BigCommerceWebViewActivity.class);
            intent.putExtra("type", Utils.BC_ORDERS_TYPE);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getFragment(currentFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppController.pinpointManager != null) {
            AppController.pinpointManager.getSessionClient().stopSession();
            AppController.pinpointManager.getAnalyticsClient().submitEvents();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void setTabTitles(String tab1, String tab2) {
        tvLeftTitle.setText(tab1);
        tvRightTitle.setText(tab2);
    }

    /**
     * Static only because it touches static views; it swaps the profile icon for the back arrow,
     * and hideBackButton reverses that.
     */
    private static void showBackButton() {
        ivProfile.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
    }

    private void hideBackButton() {
        ivProfile.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
    }

    @Override
    public void onBackStackChanged() {
        //empty block
    }

    /**
     * Reads the "data" bundle from the broadcast, has NotificationService extract its title and
     * message, and shows them in a dialog whose OK button only closes it.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Velrato", "Received notification from local broadcast. Display it in a dialog.");

            Bundle data = intent.getBundleExtra("data");

            String title = NotificationService.getTitle(data);
            String message = NotificationService.getMessage(data);

            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };
}
