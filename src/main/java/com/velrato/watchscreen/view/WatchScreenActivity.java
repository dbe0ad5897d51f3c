/*
 * Plays one video from a DASH stream with ExoPlayer and lists its products, flipping a
 * click-to-buy badge on while a product is on screen, and lets the viewer add items to a cart,
 * save or share the video, and step through an episode list. Video details are fetched on a
 * background thread and come back through videoDataHandler, which fills the UI and the product
 * maps and prepares the player. Once the player reports READY, a one-second poll matches the
 * playback second against each product's first appearance and starts a countdown for the
 * click-to-buy window. Cart adds run on a thread and land in getCartHandler. The player is built
 * and released in onStart/onStop above API 23 and in onResume/onPause otherwise, and releasePlayer
 * keeps window, position and play flag so initializePlayer can resume.
 */
package com.velrato.watchscreen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.app.FlipAnimation;
import com.velrato.app.Logger;
import com.velrato.app.Utils;
import com.velrato.cart.view.CartActivity;
import com.velrato.home.view.MainActivity;
import com.velrato.login.view.LoginActivity;
import com.velrato.model.AddToCartLineItem;
import com.velrato.model.AddToCartProductLineItem;
import com.velrato.model.Appears;
import com.velrato.model.CartData;
import com.velrato.model.IAddToCartLineItem;
import com.velrato.model.Product;
import com.velrato.model.UserVideoResponse;
import com.velrato.model.Variant;
import com.velrato.model.VariantOption;
import com.velrato.model.VideoData;
import com.velrato.server.VelratoResponseHandler;
import com.velrato.server.BigCommerceResponseHandler;
import com.velrato.watchscreen.presenter.MyPagerAdapter;
import com.velrato.watchscreen.presenter.ProductRecyclerAdapter;
import com.velrato.watchscreen.presenter.VariantsRecyclerAdapter;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as the click listener for its own views, the cart listener of the product list adapter, the
 * page binder for the popup pager (onPagerUpdate), and the audio focus listener that is registered
 * each time the player becomes ready.
 */
public class WatchScreenActivity extends AppCompatActivity implements View.OnClickListener, ProductRecyclerAdapter.CartImageClickListener, MyPagerAdapter.PagerUpdateListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * One static meter serves both the adaptive track selection and the chunk data source, so the
     * bitrate choice uses the download speed measured on the chunks themselves.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    @SuppressLint("StaticFieldLeak")
    private static TextView cartItemCount;
    /**
     * Set when the video fills the screen in landscape and cleared on return to portrait; a tap on
     * the click-to-buy badge opens the product popup only while this and inClickToBuyMode are both
     * true.
     */
    public static boolean inFullScreenMode = false;
    /**
     * True while the product popup is shown; onBackPressed and getCartHandler check it to close
     * the popup and resume playback instead of acting on the screen.
     */
    public static boolean inPopupMode = false;
    AlertDialog productPopup;
    RelativeLayout layActions;
    LinearLayout layNextVideo;
    AudioManager audioManager;
    FlipAnimation flipAnimation;
    Activity context;
    /**
     * episodeIndex indexes Utils.CURRENT_EPISODE_LIST and comes from the "nextValue" extra; next
     * wraps around and previous stops at 0. currentId is only saved and restored with the instance
     * state here.
     */
    int episodeIndex = 0, currentId;
    /**
     * The poll handler and its self-posting runnable are created on each READY state; onDestroy
     * and the next READY remove the pending runnable through these fields.
     */
    Handler handler;
    Runnable runnable;
    /**
     * timeMap maps a product id to the start of its first appearance in whole seconds, and
     * productMap maps the id back to the product; both are rebuilt by fillOutMaps whenever the
     * product list is set.
     */
    Map<String, Integer> timeMap;
    Map<String, Product> productMap;
    /**
     * Only one click-to-buy countdown runs at a time: setUpCountdownTimer cancels this one before
     * starting a new one.
     */
    CountDownTimer ctbTimer;
    ProgressBar progressBar;
    RecyclerView.LayoutManager linearLayoutManager;
    RecyclerView.LayoutManager popupLayoutManager;
    private PlayerView playerView;
    private View toolbar;
    private View loadingProgressDialog;
    private RelativeLayout mainLayout, layStaticImage;
    private FrameLayout layVideoPlayerFrame;
    private LinearLayout layInfo;
    private TextView videoTitle, lblInfo;
    private ImageView thumbImage, imgA, imgSave;
    private int categoryId;
    private RecyclerView productRecycler, popupProductRecycler;
    private VideoData videoData;
    private ProductRecyclerAdapter productRecyclerAdapter;
    private ArrayList<Product> videoProducts;
    private SimpleExoPlayer player;
    /**
     * playWhenReady holds the player's play flag only between releasePlayer and the next
     * initializePlayer. isFirstTime makes the first loaded video start by itself, and
     * retriedAfterError allows a single rebuild after a playback error.
     */
    private boolean playWhenReady = false, inClickToBuyMode = false, inPausedMode = false, isFirstTime = true, inInfoMode = false, retriedAfterError = false;
    /**
     * Set only while a cart fetch follows a login return, so getCartHandler skips its add-to-cart
     * toasts for that fetch.
     */
    public boolean inAfterLoginMode = false;
    /**
     * playbackPosition and currentWindow are saved on release and passed to seekTo when the next
     * player is built, so a stop and start resumes where playback was.
     */
    private long playbackPosition;
    private int currentWindow;
    private ComponentListener componentListener;
    public ScrollView nestedScrollView;
    /**
     * Products whose first appearance starts at the second the poll last matched; filled on the UI
     * thread and moved to the top of the list by setUpCountdownTimer.
     */
    ArrayList<Product> currentProducts = new ArrayList<>();
    /**
     * Portrait player height in dp, chosen from the layout's tag in initViews and turned into
     * pixels when the screen rotates back to portrait.
     */
    float initialVideoPlayerPortraitHeight = 0;

    // video data handler
    Handler videoDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            VideoData response = (VideoData) message.getData().getSerializable("videoData");
            // A missing "videoData" entry means the fetch failed; the screen cannot show anything,
            // so it reports the error and closes.
            if (response == null) {
                loadingProgressDialog.setVisibility(View.GONE);
                Toast.makeText(WatchScreenActivity.this, getString(R.string.error_general), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                videoData = response;
                setUIValues();
                loadingProgressDialog.setVisibility(View.GONE);
                // The player may already exist from onStart or onResume; here it is only prepared
                // with the newly arrived media. It is prepared without reset, so the saved
                // position still applies.
                initializePlayer(false);
                // Only the first loaded video starts on its own. After next or previous, the
                // static image with its thumbnail stays shown until the play icon is tapped.
                if (isFirstTime) {
                    layStaticImage.setVisibility(View.GONE);
                    layVideoPlayerFrame.setVisibility(View.VISIBLE);
                    isFirstTime = false;
                    player.setPlayWhenReady(true);
                }
            }
            return true;
        }
    });

    // save or remove video handler
    Handler saveOrRemoveVideoHandler = new Handler(new Handler.Callback() {
        // The "isRemove" flag says whether the request was a save or a remove; a null response is
        // a failure of that request, and only a success changes the saved state and the save icon
        // tint.
        @Override
        public boolean handleMessage(Message message) {
            loadingProgressDialog.setVisibility(View.GONE);
            UserVideoResponse response = (UserVideoResponse) message.getData().getSerializable("response");
            boolean isRemove = message.getData().getBoolean("isRemove", false);
            if (response != null) {
                if (!isRemove) {
                    videoData.setIsSaved(true);
                    imgSave.setColorFilter(ContextCompat.getColor(WatchScreenActivity.this, R.color.tab_selected_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    Toast.makeText(WatchScreenActivity.this, getString(R.string.save_video_success), Toast.LENGTH_SHORT).show();
                } else {
                    videoData.setIsSaved(false);
                    imgSave.clearColorFilter();
                    Toast.makeText(WatchScreenActivity.this, getString(R.string.remove_video_success), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!isRemove) {
                    Toast.makeText(WatchScreenActivity.this, getString(R.string.error_save_video), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WatchScreenActivity.this, getString(R.string.error_remove_video), Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    });

    // get cart data handler
    Handler getCartHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            loadingProgressDialog.setVisibility(View.GONE);
            // The cart count is the number of physical line items plus digital line items, each
            // list counted only when present. For example, 2 physical and 1 digital item give 3,
            // and a cart with neither list gives 0.
            CartData response = (CartData) message.getData().getSerializable("cart");
            if (response != null) {
                int cartCount = 0;
                if (response.getLine_items().getPhysical_items() != null) {
                    cartCount = response.getLine_items().getPhysical_items().size();
                }
                if (response.getLine_items().getDigital_items() != null) {
                    cartCount += response.getLine_items().getDigital_items().size();
                }
                handleCart(cartCount);
                // The count is written to this screen's badge and preference, and passed on to the
                // home screen's badge as well.
                MainActivity.updateCartCount(cartCount);
                if (!inAfterLoginMode) {
                    Toast.makeText(WatchScreenActivity.this, getString(R.string.add_to_cart_succ), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!inAfterLoginMode) {
                    Toast.makeText(WatchScreenActivity.this, getString(R.string.error_add_to_cart), Toast.LENGTH_SHORT).show();
                }
            }
            // Cleared after every cart response, so the next add to cart shows its toasts again.
            inAfterLoginMode = false;
            // A cart response that arrives while the popup is open closes it and resumes playback,
            // success or failure alike.
            if (inPopupMode) {
                inPopupMode = false;
                productPopup.dismiss();
                inPausedMode = false;
                player.setPlayWhenReady(true);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole time this screen is shown, so it does not sleep
        // during a video.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_watch_screen);
        context = this;

        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.main_layout);
        // The deal-of-the-day entry also changes back handling and hides the next-video button
        // further down.
        if (getIntent().getBooleanExtra("isDealOfTheDay", false)) {
            TextView title = findViewById(R.id.title);
            title.setText(getString(R.string.deal_of_the_day));
        }
        nestedScrollView = findViewById(R.id.fragment_add);
        // Asks the scroll view's parents not to take over its touch events, so its own scrolling
        // gets them.
        nestedScrollView.requestDisallowInterceptTouchEvent(true);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        progressBar = findViewById(R.id.progressBar);
        playerView = findViewById(R.id.videoPlayerView);
        componentListener = new ComponentListener();

        ImageView imgCtb = findViewById(R.id.imgCTB);
        imgCtb.setOnClickListener(this);
        imgA = findViewById(R.id.imgA);
        // The animation flips between imgA and the click-to-buy image: rotateToCTB starts it
        // forward and rotateToA runs it in reverse.
        flipAnimation = new FlipAnimation(imgA, imgCtb);

        layStaticImage = findViewById(R.id.layStaticImage);
        layVideoPlayerFrame = findViewById(R.id.layVideoPlayerFrame);
        layInfo = findViewById(R.id.layInfo);
        lblInfo = findViewById(R.id.lblInfo);

        thumbImage = findViewById(R.id.video_thumb);
        videoTitle = findViewById(R.id.title_name);
        ImageView playIcon = findViewById(R.id.play_icon);
        playIcon.setOnClickListener(this);

        videoProducts = new ArrayList<>();
        // The first adapter holds an empty list; setProducts replaces it on both recyclers once
        // the video's products arrive.
        productRecyclerAdapter = new ProductRecyclerAdapter(this, videoProducts, this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        productRecycler = findViewById(R.id.product_list);
        productRecycler.setLayoutManager(linearLayoutManager);
        productRecycler.setNestedScrollingEnabled(false);
        productRecycler.setHasFixedSize(true);
        productRecycler.setAdapter(productRecyclerAdapter);

        // The popup is inflated and built once and reused for every click-to-buy tap. Its recycler
        // shares the main adapter, so setProducts has to give both recyclers the new adapter.
        View popup = LayoutInflater.from(context).inflate(R.layout.popup_watch_products, null);
        productPopup = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .setView(popup)
                .create();
        // Sets the dialog's enter and exit animation style; the window exists once the dialog has
        // been created.
        Objects.requireNonNull(productPopup.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        popupLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        popupProductRecycler = popup.findViewById(R.id.product_list);
        popupProductRecycler.setLayoutManager(popupLayoutManager);
        popupProductRecycler.setNestedScrollingEnabled(false);
        popupProductRecycler.setHasFixedSize(true);
        popupProductRecycler.setAdapter(productRecyclerAdapter);
        // Closing the popup with its own back button clears the popup and pause flags and resumes
        // playback, the same steps as onBackPressed and getCartHandler take.
        popup.findViewById(R.id.back).setOnClickListener(view -> {
            inPopupMode = false;
            productPopup.dismiss();
            inPausedMode = false;
            player.setPlayWhenReady(true);
        });

        toolbar.findViewById(R.id.back).setOnClickListener(this);

        layActions = findViewById(R.id.layActions);
        layNextVideo = findViewById(R.id.layNextVideo);
        layNextVideo.setOnClickListener(this);
        if (getIntent().getBooleanExtra("isDealOfTheDay", false)) {
            layNextVideo.setVisibility(View.GONE);
        }
        ImageView imgInfo = findViewById(R.id.imgInfo);
        imgInfo.setOnClickListener(this);
        ImageView imgShare = findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
        imgSave = findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);
        // The badge starts from the count stored by the last cart update and stays hidden when
        // that count is 0.
        int cartCount = AppController.getIntegerPreferences("cart_count", 0);
        cartItemCount = findViewById(R.id.notifyCount);
        cartItemCount.setText(String.valueOf(cartCount));
        ImageView imgCart = findViewById(R.id.cart);
        imgCart.setOnClickListener(this);
        if (cartCount == 0) {
            cartItemCount.setVisibility(View.GONE);
        } else {
            cartItemCount.setVisibility(View.VISIBLE);
        }

        loadingProgressDialog = findViewById(R.id.progressDialog);
        loadingProgressDialog.setVisibility(View.VISIBLE);

        // The video id is taken from the first source present: a full videoData extra, then a
        // "videoId" extra together with its episode index "nextValue", then a deep-link VIEW
        // intent whose URI's last path segment is the id. For example, a URI ending in /video/abc
        // gives videoId "abc".
        videoData = (VideoData) getIntent().getSerializableExtra("videoData");
        if (videoData == null) {
            videoData = new VideoData();
            if (getIntent().getStringExtra("videoId") == null) {
                // deep linking
                String action = getIntent().getAction();
                Uri data = getIntent().getData();

                if (Intent.ACTION_VIEW.equals(action) && data != null) {
                    videoData.setVideoId(data.getLastPathSegment());
                } else {
                    finish();
                }
            } else {
                videoData.setVideoId(getIntent().getStringExtra("videoId"));
                episodeIndex = getIntent().getIntExtra("nextValue", 0);
            }
        }

        // A video passed in full can already be saved, so the save icon is tinted before any fetch
        // returns.
        if (videoData.getIsSaved()) {
            imgSave.setColorFilter(ContextCompat.getColor(WatchScreenActivity.this, R.color.tab_selected_color), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // adjust the player view width & height
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustUIToLandscapeMode();
        }
        // The tag set in each layout variant picks the portrait height in dp: 250 for
        // "normal-layout", 350 for "xlarge-layout" and 400 for any other tag.
        if (layVideoPlayerFrame.getTag().equals("normal-layout")) {
            initialVideoPlayerPortraitHeight = 250;
        } else if (layVideoPlayerFrame.getTag().equals("xlarge-layout")) {
            initialVideoPlayerPortraitHeight = 350;
        } else {
            initialVideoPlayerPortraitHeight = 400;
        }

        // Starts the fetch; the rest of the UI and the player are set up when videoDataHandler
        // receives the result.
        getVideoData();
    }

    /**
     * Unlike the landscape branch of onConfigurationChanged, this runs whatever the player state
     * and leaves the product list visible.
     */
    private void adjustUIToLandscapeMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        toolbar.setVisibility(View.GONE);
        layVideoPlayerFrame.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layVideoPlayerFrame.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layActions.setVisibility(View.GONE);
        inFullScreenMode = true;
    }

    private void getVideoData() {
        // The request runs off the main thread; its result reaches videoDataHandler as a message
        // carrying "videoData".
        new Thread(() -> VelratoResponseHandler.getInstance().getVideoData(videoData.getVideoId(), WatchScreenActivity.this, videoDataHandler)).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 on, the activity can stay visible while paused (for example in
        // multi-window), so the player follows start and stop instead of resume and pause.
        if (Util.SDK_INT > 23) {
            initializePlayer(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * A player is built only when none exists; the new one gets the saved play flag, window and
     * position. It is prepared only once the video data holds media, so on the first start, before
     * the fetch returns, there is a player with nothing loaded. resetState is true after an error
     * and on a tap of the play icon.
     */
    private void initializePlayer(boolean resetState) {
        if (player == null) {
            TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(adaptiveTrackSelectionFactory), new DefaultLoadControl());
            player.addListener(componentListener);
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);
        }
        if (videoData.getMedia() != null) {
            MediaSource mediaSource = buildMediaSource(Uri.parse(videoData.getMedia().getDash()));
            // A retry after an error or a tap on play starts from cleared player state. The
            // position is kept: the player goes on from the window and position it was built with
            // (0 for a new video).
            player.prepare(mediaSource, false, resetState);
        }
    }

    /**
     * Before releasing, it saves the window index, position and play flag into fields that
     * onSaveInstanceState also writes. For example, stopping at 42000 ms in window 0 makes the
     * next player seek to window 0, 42000 ms.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.removeListener(componentListener);
            player.release();
            player = null;
            // The focus taken when it got ready goes back with the player.
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * The chunk data source reports to the shared bandwidth meter so adaptive track selection can
     * pick a bitrate from it; the manifest is fetched with a separate factory that uses the same
     * user agent string but no meter.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(new DefaultHttpDataSourceFactory("ua", BANDWIDTH_METER));
        DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory("ua");
        return new DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri);
    }

    /**
     * Static so it can run without an instance: it stores the count and, if a badge view has been
     * found, shows the number, hiding it at 0.
     */
    public static void updateCartCount(int cartCount) {
        AppController.storeIntegerPreference("cart_count", cartCount);
        if (cartItemCount != null) {
            cartItemCount.setText(String.valueOf(cartCount));
            if (cartCount == 0) {
                cartItemCount.setVisibility(View.GONE);
            } else {
                cartItemCount.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    private void fillOutMaps() {
        productMap = new HashMap<>();
        timeMap = new HashMap<>();
        if (videoProducts != null) {
            for (Product product : videoProducts) {
                productMap.put(product.getId(), product);
                for (Appears appear : product.getAppears()) {
                    // Only the first appearance's start is kept, the one the click-to-buy
                    // window is computed from.
                    if (!timeMap.containsKey(product.getId())) {
                        timeMap.put(product.getId(), Utils.convertTimeToSeconds(appear.getStart()));
                    }
                }
            }
        }
    }

    /**
     * The badge flips to click-to-buy only when entering the mode, so a second match during a
     * running window only restarts the countdown. The list is known to be non-empty here, since
     * matches come from timeMap, which is built from this list.
     */
    private void setUpCountdownTimer(long startTimeInSeconds, long endTimeInSeconds) {
        if (!inClickToBuyMode) {
            rotateToCTB();
            inClickToBuyMode = true;
        }

        if (ctbTimer != null) {
            ctbTimer.cancel();
        }

        // move shown products on top
        Product firstProduct = videoProducts.get(0);
        int position;
        for (Product currentProduct : currentProducts) {
            position = 0;
            if (!firstProduct.getId().equals(currentProduct.getId())) {
                boolean found = false;
                for (Product videoProduct : videoProducts) {
                    if (currentProduct.getId().equals(videoProduct.getId())) {
                        found = true;
                        break;
                    }
                    position++;
                }
                if (!found) {
                    position = 0;
                }
                videoProducts.remove(position);
                videoProducts.add(0, currentProduct);
                productRecyclerAdapter.notifyItemMoved(position, 0);
            }
        }

        // The countdown lasts from start to stop of the first current product's first appearance,
        // in milliseconds, and only its end matters. For example, start 65 and stop 80 give 15000
        // ms, after which the badge flips back and the mode ends. A stop at or before the start
        // makes the timer finish at once.
        ctbTimer = new CountDownTimer((endTimeInSeconds * 1000) - (startTimeInSeconds * 1000), 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                rotateToA();
                inClickToBuyMode = false;
            }
        }.start();
    }

    private void rotateToCTB() {
        imgA.startAnimation(flipAnimation);
    }

    private void rotateToA() {
        flipAnimation.reverse();
    }

    /**
     * Does nothing when the episode list is empty. The index wraps: with three episodes and index
     * 2, the next is index 0. The player is released and the video is fetched again by id only, so
     * the static image and spinner show until the new data arrives.
     */
    private void showNextVideo() {
        if (Utils.CURRENT_EPISODE_LIST.size() > 0) {
            layStaticImage.setVisibility(View.VISIBLE);
            layVideoPlayerFrame.setVisibility(View.GONE);
            if ((episodeIndex + 1) >= Utils.CURRENT_EPISODE_LIST.size()) {
                episodeIndex = 0;
            } else {
                episodeIndex++;
            }

            videoData = new VideoData(Utils.CURRENT_EPISODE_LIST.get(episodeIndex).getVideoId());
            loadingProgressDialog.setVisibility(View.VISIBLE);
            releasePlayer();
            // The saved window, position and play flag were the last video's: the new one starts
            // from its beginning when its play icon is tapped.
            currentWindow = 0;
            playbackPosition = 0;
            playWhenReady = false;
            getVideoData();
        }
    }

    /**
     * The index stops at 0 instead of wrapping, so previous on the first episode reloads that
     * episode.
     */
    private void showPreviousVideo() {
        if (Utils.CURRENT_EPISODE_LIST.size() > 0) {
            layStaticImage.setVisibility(View.VISIBLE);
            layVideoPlayerFrame.setVisibility(View.GONE);
            if ((episodeIndex - 1) < 0) {
                episodeIndex = 0;
            } else {
                episodeIndex--;
            }

            videoData = new VideoData(Utils.CURRENT_EPISODE_LIST.get(episodeIndex).getVideoId());
            loadingProgressDialog.setVisibility(View.VISIBLE);
            releasePlayer();
            // The saved window, position and play flag were the last video's: the new one starts
            // from its beginning when its play icon is tapped.
            currentWindow = 0;
            playbackPosition = 0;
            playWhenReady = false;
            getVideoData();
        }
    }

    /**
     * The thumbnail is only loaded for videos after the first, because the first one starts
     * without showing the static image. A null product list keeps the products already shown,
     * while an empty list hides the recycler.
     */
    private void setUIValues() {
        mainLayout.setVisibility(View.VISIBLE);
        videoTitle.setText(Utils.capWords(videoData.getTitle()));

        if (videoData.getDescription() != null && !videoData.getDescription().equals("")) {
            lblInfo.setText(Html.fromHtml(videoData.getDescription()));
        } else {
            lblInfo.setText("");
        }

        if (!isFirstTime) {
            Utils.loadThumb(WatchScreenActivity.this, videoData.getMedia().getThumbnail(), thumbImage);
        }

        if (videoData.getIsSaved()) {
            imgSave.setImageDrawable(getResources().getDrawable(R.drawable.save_video));
            imgSave.setColorFilter(ContextCompat.getColor(WatchScreenActivity.this, R.color.tab_selected_color), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        if (videoData.getProducts() != null) {
            videoProducts.clear();
            videoProducts.addAll(videoData.getProducts());

            if (videoProducts.isEmpty()) {
                productRecycler.setVisibility(View.GONE);
            } else {
                setProducts();
            }
        }
    }

    /**
     * Products whose availability is "disabled" are dropped in place, so every later index, map
     * and pager page sees only the remaining ones. The layout manager is replaced along with the
     * adapter, so the new list starts with fresh scroll state.
     */
    private void setProducts() {
        productRecycler.setVisibility(View.VISIBLE);
        linearLayoutManager = new LinearLayoutManager(WatchScreenActivity.this, LinearLayoutManager.VERTICAL, false);
        productRecycler.setLayoutManager(linearLayoutManager);

        ArrayList<Product> tempProductList = new ArrayList<>();
        for (Product product : videoProducts) {
            if (!product.getAvailability().equals("disabled")) {
                tempProductList.add(product);
            }
        }
        videoProducts.clear();
        videoProducts.addAll(tempProductList);

        fillOutMaps();
        // A new product list starts with no option picks, so none carry over from another video.
        VariantsRecyclerAdapter.selectedCombination.clear();
        productRecyclerAdapter = new ProductRecyclerAdapter(this, videoProducts, this);
        productRecycler.setAdapter(productRecyclerAdapter);
        popupProductRecycler.setAdapter(productRecyclerAdapter);
        productRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Does the same as updateCartCount: stores the count and updates the badge, hidden at 0.
     */
    private void handleCart(int cartCount) {
        AppController.storeIntegerPreference("cart_count", cartCount);

        if (cartItemCount != null) {
            cartItemCount.setText(String.valueOf(cartCount));

            if (cartCount == 0) {
                cartItemCount.setVisibility(View.GONE);
            } else {
                cartItemCount.setVisibility(View.VISIBLE);
            }
        }
    }

    private void dismissProgressDialog() {
        loadingProgressDialog.setVisibility(View.GONE);
    }

    /**
     * Rotation only resizes the layout here and leaves the player running. The portrait height
     * goes from dp to pixels with rounding: at density 2.0 and 250 dp, 250 * 2.0 + 0.5 gives 500
     * px.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The layout changes only while playback is requested. Otherwise, or while the next
            // video loads and there is no player, the layout from before the rotation stays.
            if (player != null && player.getPlayWhenReady()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                toolbar.setVisibility(View.GONE);
                layVideoPlayerFrame.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                layVideoPlayerFrame.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                productRecycler.setVisibility(View.GONE);
                layActions.setVisibility(View.GONE);
                inFullScreenMode = true;
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (player != null && player.getPlayWhenReady()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                toolbar.setVisibility(View.VISIBLE);
                float scale = getResources().getDisplayMetrics().density;
                int dpAsPixels = (int) (initialVideoPlayerPortraitHeight * scale + 0.5f);
                layVideoPlayerFrame.getLayoutParams().height = dpAsPixels;
                layVideoPlayerFrame.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = dpAsPixels;
                playerView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                productRecycler.setVisibility(View.VISIBLE);
                layActions.setVisibility(View.VISIBLE);
                inFullScreenMode = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back leaves the screen on a deal of the day; from a deep link that started the task it
        // opens the home screen first, so the app does not close; otherwise it finishes on episode
        // 0 and goes to the previous episode on any later one.
        if (view.getId() == R.id.back) {
            if (getIntent().getBooleanExtra("isDealOfTheDay", false)) {
                finish();
            } else {
                String action = getIntent().getAction();
                Uri data = getIntent().getData();
                if (Intent.ACTION_VIEW.equals(action) && data != null && isTaskRoot()) {
                    // first screen on deep linking
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (episodeIndex == 0) {
                        supportFinishAfterTransition();
                        finish();
                    } else {
                        showPreviousVideo();
                    }
                }
            }
        } else if (view.getId() == R.id.cart) {
            // Opening the cart needs a login. Without one, LoginActivity is opened for a result
            // with a message that names the reason.
            if (!AppController.getBooleanPreference("logged_in", false)) {
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra("isFromLoginTrigger", true);
                i.putExtra("loginReason", getString(R.string.login_reason_view_cart));
                // The result returns to onActivityResult, which opens the cart after this login and
                // saves the video after the save one.
                startActivityForResult(i, Utils.LOGIN_FOR_VIEWING_CART_REQUEST_CODE);
            } else {
                Intent intent = new Intent(this, CartActivity.class);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.play_icon) {
            // A tap on the play icon prepares the current media with reset state and starts it.
            // This is how a video loaded by next or previous begins to play.
            initializePlayer(true);
            layStaticImage.setVisibility(View.GONE);
            layVideoPlayerFrame.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(true);
        } else if (view.getId() == R.id.imgCTB) {
            // The badge opens the popup only while a product window is running and the video fills
            // the screen; any other tap on it is ignored. Playback pauses while the popup is open.
            if (inClickToBuyMode && inFullScreenMode) {
                player.setPlayWhenReady(false);
                inPausedMode = true;
                productPopup.show();
                inPopupMode = true;
                // The add-to-cart pages follow the list's current order, the products on screen first.
                ((ViewPager) productPopup.findViewById(R.id.product_pager)).setAdapter(new MyPagerAdapter(this, videoProducts, this));
            }
        } else if (view.getId() == R.id.imgInfo) {
            if (inInfoMode) {
                inInfoMode = false;
                layInfo.setVisibility(View.GONE);
            } else {
                inInfoMode = true;
                layInfo.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.imgShare) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The share text puts the title in quotes and adds a link built from the video id, and
            // it is sent as plain text through the system chooser.
            String textMessage = getString(R.string.sharing_video_body) + " - " + "\"" + videoData.getTitle() + "\"" + ". " + getString(R.string.sharing_video_link) + "https://www.videoshop.example/video/" + videoData.getVideoId();
            sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
        } else if (view.getId() == R.id.imgSave) {
            // Save and remove also need a login; after a successful login onActivityResult saves
            // the video. When logged in, the current saved flag picks save or remove.
            if (!AppController.getBooleanPreference("logged_in", false)) {
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra("isFromLoginTrigger", true);
                i.putExtra("loginReason", getString(R.string.login_reason_save_video));
                startActivityForResult(i, Utils.LOGIN_FOR_SAVE_VIDEO_REQUEST_CODE);
            } else {
                loadingProgressDialog.setVisibility(View.VISIBLE);
                if (!videoData.getIsSaved()) {
                    saveVideo();
                } else {
                    removeVideo();
                }
            }
        } else if (view.getId() == R.id.layNextVideo) {
            showNextVideo();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void saveVideo() {
        // The result comes back through saveOrRemoveVideoHandler, which hides the spinner and
        // updates the saved flag and icon.
        VelratoResponseHandler.getInstance().saveVideo(videoData.getVideoId(), WatchScreenActivity.this, saveOrRemoveVideoHandler);
    }

    private void removeVideo() {
        VelratoResponseHandler.getInstance().removeVideo(videoData.getVideoId(), WatchScreenActivity.this, saveOrRemoveVideoHandler);
    }

    /**
     * Called by the product list adapter with a quantity, product id and variant id; the id values
     * go unchanged to productAddToCart, where -1 as the variant id means no variant.
     */
    @Override
    public void onItemClicked(int qty, int id, int varId) {
        loadingProgressDialog.setVisibility(View.VISIBLE);
        productAddToCart(qty, id, varId);
    }

    /**
     * Binds one page of the popup pager to the product at the given position in videoProducts, the
     * list as reordered by setUpCountdownTimer.
     */
    void initPopUpViews(View view, int position) {
        ImageView lImageView = view.findViewById(R.id.product_image);
        TextView tvProductTitle = view.findViewById(R.id.tv_product_title);
        TextView tvProductDescription = view.findViewById(R.id.tv_prod_description);
        TextView tvProductPrice = view.findViewById(R.id.tv_prod_amt);

        // The pager keeps several pages, and each one's quantity buttons act on its own views.
        Button btnAddToCart = view.findViewById(R.id.btn_addtocart);

        // The pattern matches a literal backslash-r-backslash-n sequence in the text, not real
        // line breaks, so a name stored as Hat\r\n shows as "Hat".
        tvProductTitle.setText(videoProducts.get(position).getName().replaceAll("\\\\r\\\\n", "").trim());

        if (videoProducts.get(position).getDescription() != null && !videoProducts.get(position).getDescription().equals("")) {
            tvProductDescription.setText(Html.fromHtml(videoProducts.get(position).getDescription()));
        } else {
            tvProductDescription.setText("");
        }

        tvProductPrice.setText(AppController.getStringPreference("currency_symbol", getString(R.string.dollar)) + Utils.formatFigure(videoProducts.get(position).getPrice()));
        Utils.loadThumb(context, videoProducts.get(position).getImage_url(), lImageView);

        RecyclerView rvVariants = view.findViewById(R.id.product_variants);
        // The option picker is shown only for products with more than one variant. Options are
        // kept unique by display name and, separately, by label, keeping the first seen each time.
        // Every option's price label is set from its variant's price, or from the product price
        // when the variant has none.
        if (videoProducts.get(position).getVariants().size() > 1) {
            List<Variant> variantList = videoProducts.get(position).getVariants();
            Map<String, VariantOption> optionByDisplayName = new HashMap<>();
            Map<String, VariantOption> optionByLabel = new HashMap<>();
            for (Variant variant : variantList) {
                for (VariantOption options : variant.getOption_values()) {
                    options.setVariantPriceLabel(variant.getPrice() == null ? AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(videoProducts.get(position).getPrice()) : AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(variant.getPrice()));
                    if (!optionByDisplayName.containsKey(options.getOption_display_name())) {
                        optionByDisplayName.put(options.getOption_display_name(), options);
                    }
                    if (!optionByLabel.containsKey(options.getLabel())) {
                        optionByLabel.put(options.getLabel(), options);
                    }
                }
            }
            List<VariantOption> variantOptionNames = new ArrayList<>(optionByDisplayName.values());
            List<VariantOption> variantOptionLabels = new ArrayList<>(optionByLabel.values());
            // The variants adapter gets the price and image views of this page so a pick can
            // change them.
            VariantsRecyclerAdapter variantsRecyclerAdapter = new VariantsRecyclerAdapter(context, variantOptionNames, variantOptionLabels, tvProductPrice, null, lImageView, null, null, null);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            rvVariants.setLayoutManager(layoutManager);
            rvVariants.setAdapter(variantsRecyclerAdapter);
        }

        EditText editTextQuantity = view.findViewById(R.id.numberquantity);
        editTextQuantity.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editTextQuantity.clearFocus();
            }
            return false;
        });
        // The quantity text is held to two characters, so at most 99 can be typed.
        editTextQuantity.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        int inventoryLevel = videoProducts.get(position).getInventory_level();

        btnAddToCart.setOnClickListener(clickedView -> {
            // An empty field only shows a message. The stored picks for this product are read
            // next; with none, the product is added without a variant.
            String quantityText = editTextQuantity.getText().toString();
            if (quantityText.length() == 0) {
                Logger.showShortMessage(context, getString(R.string.enter_quantity));
                return;
            }
            int quantity = Integer.parseInt(quantityText);
            int productId, variantId;
            // selectedCombination is static in the adapter; the picks among this product's options
            // are read here, whichever variant list they were made in.
            ArrayList<String> selectedCombination = VariantsRecyclerAdapter.selectedCombinationOf(videoProducts.get(position).getVariants());
            if (selectedCombination.size() > 0) {
                Variant selectedVariant = null;
                int counter = 0;
                boolean setSelectedVariant = false;
                // A variant is chosen once the labels of its options have matched as many picks as
                // there are. For example, picks [Red, M] and a variant with options Red and M: the
                // count reaches 2 on the second option and that variant is taken. The count
                // restarts for each variant.
                outerLoop:
                for (Variant variant : videoProducts.get(position).getVariants()) {
                    // The count carries over all options of one variant.
                    counter = 0;
                    for (VariantOption option : variant.getOption_values()) {
                        for (String combination : selectedCombination) {
                            if (combination.equals(option.getLabel())) {
                                counter++;
                            }
                            if (counter == selectedCombination.size()) {
                                selectedVariant = variant;
                                setSelectedVariant = true;
                            }
                        }
                        if (setSelectedVariant) {
                            break outerLoop;
                        }
                    }
                }
                if (selectedVariant != null) {
                    // Stock is checked at product level, not per variant. When stock is short, the
                    // picks are cleared and the combination error is shown.
                    if (videoProducts.get(position).getInventory_level() >= quantity) {
                        productId = Integer.parseInt(videoProducts.get(position).getId());
                        variantId = Integer.parseInt(selectedVariant.getId());
                        productAddToCart(quantity, productId, variantId);
                    } else {
                        if (VariantsRecyclerAdapter.selectedCombination != null) {
                            VariantsRecyclerAdapter.selectedCombination.clear();
                        }
                        Toast.makeText(context, context.getString(R.string.error_variant_combination), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.error_variant_combination), Toast.LENGTH_SHORT).show();
                }
            } else {
                // With no picks, the product goes in with variant id -1, and productAddToCart then
                // builds a product-only line item.
                if (videoProducts.get(position).getInventory_level() >= quantity) {
                    productId = Integer.parseInt(videoProducts.get(position).getId());
                    variantId = -1;
                    productAddToCart(quantity, productId, variantId);
                } else {
                    Toast.makeText(context, context.getString(R.string.error_out_of_stock), Toast.LENGTH_LONG).show();
                }
            }
        });
        TextView textViewNoStock = view.findViewById(R.id.nostock);
        // hide button add to cart if no stock
        if (inventoryLevel <= 0) {
            btnAddToCart.setVisibility(View.GONE);
            textViewNoStock.setVisibility(View.VISIBLE);
        } else {
            btnAddToCart.setVisibility(View.VISIBLE);
            textViewNoStock.setVisibility(View.GONE);
        }
        ImageView imgMinus = view.findViewById(R.id.decrement);
        imgMinus.setOnClickListener(v -> Utils.onQtyChanged(v, WatchScreenActivity.this, editTextQuantity, textViewNoStock, btnAddToCart, inventoryLevel));
        ImageView imgPlus = view.findViewById(R.id.increment);
        imgPlus.setOnClickListener(v -> Utils.onQtyChanged(v, WatchScreenActivity.this, editTextQuantity, textViewNoStock, btnAddToCart, inventoryLevel));
        // When the field loses focus, the keyboard is hidden and the typed quantity is checked
        // through the same handler as the plus and minus buttons.
        editTextQuantity.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)  // code to execute when EditText loses focus
            {
                Utils.hideKeyboardFrom(WatchScreenActivity.this, v);
                if (editTextQuantity.getText().toString().length() != 0) {
                    Utils.onQtyChanged(v, WatchScreenActivity.this, editTextQuantity, textViewNoStock, btnAddToCart, inventoryLevel);
                } else {
                    Logger.showShortMessage(WatchScreenActivity.this.context, getString(R.string.enter_quantity));
                }
            }
        });
    }

    /**
     * A variant id of -1 makes a product-only line item; any other id makes an item with that
     * variant. The request runs on a new thread: it creates a cart when Utils holds no cached cart
     * and otherwise adds to the cached cart's id. Both calls report to getCartHandler.
     */
    private void productAddToCart(int qty, int productId, int varId) {
        ArrayList<IAddToCartLineItem> lineItems = new ArrayList<>();
        if (varId != -1) {
            AddToCartLineItem lineItem = new AddToCartLineItem();
            lineItem.setQuantity(qty);
            lineItem.setProduct_id(productId);
            lineItem.setVariant_id(varId);
            lineItems.add(lineItem);
        } else {
            AddToCartProductLineItem lineItem = new AddToCartProductLineItem();
            lineItem.setQuantity(qty);
            lineItem.setProduct_id(productId);
            lineItems.add(lineItem);
        }

        loadingProgressDialog.setVisibility(View.VISIBLE);
        new Thread(() -> {
            if (Utils.bigCommerceCartData == null) {
                new BigCommerceResponseHandler().createCart(lineItems, WatchScreenActivity.this, getCartHandler);
            } else {
                new BigCommerceResponseHandler().addToCart(Utils.bigCommerceCartData.getId(), lineItems, WatchScreenActivity.this, getCartHandler);
            }
        }).start();
    }

    /**
     * The flag makes getCartHandler refresh the badge without add-to-cart toasts; the cart is
     * fetched on the calling thread.
     */
    private void getBigCommerceCart() {
        inAfterLoginMode = true;
        new BigCommerceResponseHandler().getCart(WatchScreenActivity.this, getCartHandler);
    }

    @Override
    public void onPagerUpdate(View view, int position) {
        initPopUpViews(view, position);
    }

    /**
     * Whatever the request and result, the cart is fetched again afterwards so the badge matches
     * the account that may have just logged in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utils.LOGIN_FOR_VIEWING_CART_REQUEST_CODE && resultCode == RESULT_OK) {
            startActivity(new Intent(this, CartActivity.class));
        } else if (requestCode == Utils.LOGIN_FOR_SAVE_VIDEO_REQUEST_CODE && resultCode == RESULT_OK) {
            saveVideo();
        }
        loadingProgressDialog.setVisibility(View.VISIBLE);
        getBigCommerceCart();
    }

    /**
     * Matches the toolbar back button, except that an open product popup is closed first and
     * playback resumes.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("isDealOfTheDay", false)) {
            finish();
        } else {
            if (inPopupMode) {
                inPopupMode = false;
                productPopup.dismiss();
                inPausedMode = false;
                player.setPlayWhenReady(true);
            } else {
                String action = getIntent().getAction();
                Uri data = getIntent().getData();
                if (Intent.ACTION_VIEW.equals(action) && data != null && isTaskRoot()) {
                    // first screen on deep linking
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (episodeIndex == 0) {
                        supportFinishAfterTransition();
                        finish();
                    } else {
                        showPreviousVideo();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Marked paused before the player may be released. At API 23 and below, release happens
        // here to match the creation in onResume.
        inPausedMode = true;

        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above API 23 a player is also built here when none exists, covering a resume after the
        // player was released without a stop.
        if (Util.SDK_INT <= 23 || (player == null)) {
            initializePlayer(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The self-posting poll holds the activity through its runnable, so its pending post is
        // removed here.
        dismissProgressDialog();
        // The product poll stops with the screen.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The episode index is saved under "nextValue", the same key as the intent extra, and the
        // player fields are the ones releasePlayer last wrote.
        outState.putSerializable("videoData", videoData);
        outState.putInt("categoryId", categoryId);
        outState.putInt("currentId", currentId);
        outState.putBoolean("isFirstTime", isFirstTime);
        outState.putBoolean("inClickToBuyMode", inClickToBuyMode);
        outState.putBoolean("inPausedMode", inPausedMode);
        outState.putBoolean("inFullScreenMode", inFullScreenMode);
        outState.putInt("nextValue", episodeIndex);
        outState.putFloat("initialVideoPlayerHeight", initialVideoPlayerPortraitHeight);
        // ExoPlayer
        outState.putLong("playbackPosition", playbackPosition);
        outState.putInt("currentWindow", currentWindow);
        outState.putBoolean("playWhenReady", playWhenReady);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        if (savedInstanceState != null) {
            // These fields are restored after onStart has run, so a player built in onStart has
            // already used the default position; the restored values are used by the next
            // initializePlayer that builds a player.
            videoData = (VideoData) savedInstanceState.getSerializable("videoData");
            categoryId = savedInstanceState.getInt("categoryId");
            currentId = savedInstanceState.getInt("currentId");
            isFirstTime = savedInstanceState.getBoolean("isFirstTime");
            inClickToBuyMode = savedInstanceState.getBoolean("inClickToBuyMode");
            inPausedMode = savedInstanceState.getBoolean("inPausedMode");
            inFullScreenMode = savedInstanceState.getBoolean("inFullScreenMode");
            episodeIndex = savedInstanceState.getInt("nextValue");
            initialVideoPlayerPortraitHeight = savedInstanceState.getFloat("initialVideoPlayerHeight");
            // ExoPlayer
            playbackPosition = savedInstanceState.getLong("playbackPosition");
            currentWindow = savedInstanceState.getInt("currentWindow");
            playWhenReady = savedInstanceState.getBoolean("playWhenReady");
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A short loss only pauses and a lasting loss always pauses; regaining focus resumes if
        // paused. Other focus changes, such as a request to lower the volume, leave playback as it
        // is.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (player != null) {
                if (!player.getPlayWhenReady()) {
                    player.setPlayWhenReady(true);
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Tracks the player's state to keep inPausedMode and the buffering spinner current, starts the
     * product poll once playback is ready, and retries once after an error.
     */
    private class ComponentListener extends Player.DefaultEventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // inPausedMode follows the state: true while idle, buffering or ended, false when
            // ready or in any other state.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    inPausedMode = true;
                    break;
                case Player.STATE_BUFFERING:
                    inPausedMode = true;
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_ENDED:
                    inPausedMode = true;
                    break;
                case Player.STATE_READY:
                    inPausedMode = false;
                    // Reaching READY clears the retry flag, so a later error can trigger another
                    // single rebuild.
                    retriedAfterError = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    // From API 26 the request uses an AudioFocusRequest with music-stream
                    // attributes; older versions use the stream-type form. Both register this
                    // activity for focus changes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()).setOnAudioFocusChangeListener(WatchScreenActivity.this).build());
                    } else {
                        Objects.requireNonNull(audioManager).requestAudioFocus(WatchScreenActivity.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }
                    // The runnable posts itself again every 1000 ms on this handler, polling the
                    // playback position for product appearances. Each READY replaces the poll
                    // started by the one before, so only one runs.
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    handler = new Handler();
                    runnable = () -> {
                        if (player != null) {
                            // Integer division truncates to whole seconds: 65999 ms gives 65.
                            // Second 0 never matches, so a product starting at the very beginning
                            // does not trigger the badge.
                            long timeInSeconds = Math.round(player.getCurrentPosition()) / 1000;
                            if (timeInSeconds > 0) {
                                // The check is done here and the lists are rebuilt on the UI
                                // thread. Every product whose first start equals the current
                                // second becomes current.
                                if (timeMap != null && timeMap.containsValue((int) timeInSeconds)) {
                                    runOnUiThread(() -> {
                                        currentProducts.clear();
                                        for (Map.Entry<String, Integer> entry : timeMap.entrySet()) {
                                            if (entry.getValue() == timeInSeconds) {
                                                currentProducts.add(productMap.get(entry.getKey()));
                                            }
                                        }
                                        // The window comes from the first current product's first
                                        // appearance, start and stop converted to seconds, even
                                        // when several products start in the same second.
                                        long minTime = Utils.convertTimeToSeconds(currentProducts.get(0).getAppears().get(0).getStart());
                                        long maxTime = Utils.convertTimeToSeconds(currentProducts.get(0).getAppears().get(0).getStop());
                                        setUpCountdownTimer(minTime, maxTime);
                                    });
                                }
                            }
                        }
                        // The runnable reposts itself every second, with or without a player,
                        // until onDestroy or the next READY removes it.
                        handler.postDelayed(runnable, 1000);
                    };
                    // The first check runs on the next pass of the message loop, not a second
                    // later.
                    handler.postDelayed(runnable, 0);
                    break;
                default:
                    inPausedMode = false;
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            super.onPlayerError(error);
            // On a playback error, the player is rebuilt from the saved position, prepared with
            // reset state, and started, once: an error again before it is ready leaves it
            // stopped, so a lasting error (a bad stream, no network) is not retried over and over.
            if (!retriedAfterError) {
                // The flag is set before the rebuild, so an error raised while preparing again
                // does not start a second retry.
                retriedAfterError = true;
                releasePlayer();
                initializePlayer(true);
                player.setPlayWhenReady(true);
            }
        }
    }
}
