/*
 * Shows one series from the serialized "seriesData" extra: its image, title, description, an
 * optional preview video and its episode list, and finishes at once if the extra is missing. The
 * preview plays in an ExoPlayer built by initializePlayer and torn down by releasePlayer, which
 * stores position, window and play state for the next build. Above API 23 these pair with onStart
 * and onStop, otherwise with onResume and onPause. ComponentListener requests audio focus once
 * playback is ready, restores the image when playback ends and rebuilds the player once on error,
 * while onConfigurationChanged resizes the image and player for each orientation.
 */
package com.velrato.episodes.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.app.Utils;
import com.velrato.episodes.presenter.EpisodesAdapter;
import com.velrato.model.Episode;
import com.velrato.model.Series;
import com.velrato.views.TypefaceTextView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Objects;

public class EpisodesActivity extends AppCompatActivity implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Read once in onCreate; every later method assumes it is non-null, which holds because
     * onCreate finishes instead of calling initViews when it is missing.
     */
    Series series;
    private RecyclerView episodesRecycler;
    private ArrayList<Episode> episodesList;
    ImageView imgSeries;
    private LinearLayout layInfo;
    private RelativeLayout laySeriesImage;
    /**
     * Whether layInfo is shown; each imgInfo click flips it. It starts false, so the first click
     * shows the panel.
     */
    private boolean inInfoMode;
    /**
     * Expanded state of the series description, flipped by its click listener and saved with the
     * instance state.
     */
    private boolean isDescriptionClicked;
    private RelativeLayout layoutError;
    private View toolbar;
    private PlayerView playerView;
    ImageView playIcon;
    private SimpleExoPlayer player;
    private ComponentListener componentListener;
    /**
     * These three are written by releasePlayer and applied by the next initializePlayer that
     * creates a player, so a rebuilt player resumes at the same window and position with the same
     * play or pause state.
     */
    private boolean playWhenReady = false;
    private int currentWindow;
    private long playbackPosition;
    AudioManager audioManager;
    /**
     * True from a play icon tap until the preview ends. It is saved with the instance state and
     * decides whether a player rebuilt after an error starts playing.
     */
    private boolean isCurrentlyPlaying = false;
    /**
     * Allows one rebuild per run of errors; it is cleared whenever the player reaches READY.
     */
    private boolean retriedAfterError = false;
    /**
     * Heights in dp, chosen in initViews from the image layout's tag and multiplied by screen
     * density in onConfigurationChanged.
     */
    float initialSeriesImagePortraitHeight = 0;
    float initialSeriesImageLandHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Keeps screen ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_episodes);
        series = (Series) getIntent().getSerializableExtra("seriesData");
        if (series == null) {
            // Calling finish in onCreate sends the activity straight to onDestroy, skipping
            // onStart and onResume, which would otherwise read the null series.
            finish();
        } else {
            initViews();
        }

    }

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        laySeriesImage = findViewById(R.id.laySeriesImage);

        TypefaceTextView title = findViewById(R.id.title);
        title.setText(R.string.watch_n_shop);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playIcon = findViewById(R.id.play_icon);
        playIcon.setOnClickListener(this);

        playerView = findViewById(R.id.videoPlayerView);
        componentListener = new ComponentListener();

        layoutError = findViewById(R.id.error_layout);

        layInfo = findViewById(R.id.layInfo);
        TextView lblInfo = findViewById(R.id.lblInfo);
        // A null or empty description clears the info panel. lblSeriesDesc below checks only for
        // null, so an empty description leaves that view visible with no text.
        if (series.getDescription() != null && !series.getDescription().equals("")) {
            lblInfo.setText(Html.fromHtml(series.getDescription()));
        } else {
            lblInfo.setText("");
        }
        ImageView imgInfo = findViewById(R.id.imgInfo);
        imgInfo.setOnClickListener(this);

        TextView lblSeriesTitle = findViewById(R.id.lblSeriesTitle);
        lblSeriesTitle.setText(series.getTitle());
        TextView lblSeriesDesc = findViewById(R.id.lblSeriesDesc);
        if (series.getDescription() != null) {
            lblSeriesDesc.setText(Html.fromHtml(series.getDescription()));
            // Each tap switches between a four-line cap and no limit, the same way as the
            // adapter's episode rows.
            lblSeriesDesc.setOnClickListener(view -> {
                if (isDescriptionClicked) {
                    ((TextView) view).setMaxLines(4);
                    isDescriptionClicked = false;
                } else {
                    ((TextView) view).setMaxLines(Integer.MAX_VALUE);
                    isDescriptionClicked = true;
                }
            });
        } else
            lblSeriesDesc.setVisibility(View.GONE);

        imgSeries = findViewById(R.id.imgSeries);
        imgSeries.setScaleType(ImageView.ScaleType.FIT_XY);
        Utils.loadThumb(EpisodesActivity.this, series.getImage(), imgSeries);
        episodesRecycler = findViewById(R.id.episodes_recycler);
        findViewById(R.id.back).setOnClickListener(this);
        episodesList = series.getEpisodes();

        // A series without episodes gets an empty list, so showEpisodes shows the error layout
        // instead of failing on null.
        if (episodesList == null) {
            episodesList = new ArrayList<>();
        }
        // Publishes the list through a static field, the same instance the adapter receives. It
        // is never null, but may be empty.
        Utils.CURRENT_EPISODE_LIST = episodesList;
        showEpisodes();

        // The icon appears only when a preview exists, so the play_icon branch of onClick always
        // has something to build a player for.
        if (series.getPreview() == null || series.getPreview().equals(""))
            playIcon.setVisibility(View.GONE);
        else
            playIcon.setVisibility(View.VISIBLE);

        // Sets the image size for an activity that starts in landscape; later rotations are
        // handled in onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustUIToLandscapeMode();
        }

        // The tag comes from whichever layout variant was inflated and must be set, because
        // getTag().equals throws on null. Any tag other than the two named gets the largest
        // heights; for example "xlarge-layout" gives 350 dp in portrait and 450 dp in landscape.
        if (laySeriesImage.getTag().equals("normal-layout"))
            initialSeriesImagePortraitHeight = 250;
        else if (laySeriesImage.getTag().equals("xlarge-layout"))
            initialSeriesImagePortraitHeight = 350;
        else
            initialSeriesImagePortraitHeight = 400;

        if (laySeriesImage.getTag().equals("normal-layout"))
            initialSeriesImageLandHeight = 350;
        else if (laySeriesImage.getTag().equals("xlarge-layout"))
            initialSeriesImageLandHeight = 450;
        else
            initialSeriesImageLandHeight = 500;

    }

    /**
     * getDimension already returns pixels, so dividing by density gives dp and multiplying by it
     * gives the same pixels back. Adding 0.5f rounds to the nearest pixel instead of truncating.
     */
    private void adjustUIToLandscapeMode() {
        final float scale = getResources().getDisplayMetrics().density;
        float landscapePlayerHeight = getResources().getDimension(R.dimen.episode_screen_video_height_land);
        float landscapePlayerHeightInDP = landscapePlayerHeight / scale;
        laySeriesImage.getLayoutParams().height = (int) (landscapePlayerHeightInDP * scale + 0.5f);
        laySeriesImage.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop, so playback continues while the
        // activity is visible but paused, as in multi-window mode.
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
     * Returns without creating a player when there is no preview, so player stays null. reset is
     * passed on to prepare as resetPosition and resetState.
     */
    private void initializePlayer(boolean reset) {
        // With no preview there is nothing to play, so the method returns and player stays null.
        if (series.getPreview() == null || series.getPreview().equals(""))
            return;

        // An existing player is reused and only prepared again; the saved play state, window and
        // position are applied only to a newly created one.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),
                    new DefaultTrackSelector(), new DefaultLoadControl());

            player.addListener(componentListener);
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);
        }
        MediaSource mediaSource = buildMediaSource(Uri.parse(series.getPreview()));
        // With reset false, prepare keeps the position set by seekTo above. With reset true, it
        // starts from the default position, so a tap after the preview has ended plays from the
        // beginning rather than from the stored end position.
        player.prepare(mediaSource, reset, reset);
    }

    private void releasePlayer() {
        if (player != null) {
            // These values must be read before release, and they feed the next initializePlayer.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.removeListener(componentListener);
            player.release();
            //noinspection deprecation
            audioManager.abandonAudioFocus(this);
            // Null marks the player as released. onResume, the play icon handler and the listeners
            // all test it, and audio focus has just been dropped with it.
            player = null;
        }
    }

    private MediaSource buildMediaSource(Uri uri) {

        // Builds a progressive-media source that fetches the preview URL over HTTP, sending the
        // given string as its user agent.
        return new ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory("exoplayer-velrato"))
                .createMediaSource(uri);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.back) {
            finish();

        } else if (view.getId() == R.id.imgInfo) {
            if (inInfoMode) {
                inInfoMode = false;
                layInfo.setVisibility(View.GONE);
            } else {
                inInfoMode = true;
                layInfo.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.play_icon) {

            // Set before the player is built, so the error retry in ComponentListener knows to
            // resume playback.
            isCurrentlyPlaying = true;
            laySeriesImage.setVisibility(View.GONE);
            // In landscape the player takes the whole screen and the toolbar is hidden. In
            // portrait it gets the fixed dimen height; for example 200 dp at density 3 is 600 px,
            // divided by 3 and multiplied again gives 600, plus 0.5 truncates to 600.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                toolbar.setVisibility(View.GONE);
                playerView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;

            } else {
                final float scale = getResources().getDisplayMetrics().density;
                float portraitPlayerHeight = getResources().getDimension(R.dimen.episode_screen_video_height);
                float portraitPlayerHeightInDP = portraitPlayerHeight / scale;
                playerView.getLayoutParams().height = (int) (portraitPlayerHeightInDP * scale + 0.5f);
                playerView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            playerView.setVisibility(View.VISIBLE);
            // Above API 23 a player usually exists from onStart, so this path mainly runs after
            // the preview ended and released it; reset true then starts from the beginning.
            if (player == null) {
                initializePlayer(true);
            }
            player.setPlayWhenReady(true);
        }
    }

    private void showEpisodes() {

        // With an empty list only the error layout shows, and the recycler is left without an
        // adapter.
        if (episodesList.isEmpty()) {
            layoutError.setVisibility(View.VISIBLE);
        } else {
            layoutError.setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            EpisodesAdapter adapter = new EpisodesAdapter(this, episodesList);

            episodesRecycler.setLayoutManager(layoutManager);
            episodesRecycler.setNestedScrollingEnabled(false);
            episodesRecycler.setFocusableInTouchMode(false);
            episodesRecycler.setAdapter(adapter);
            // Tells RecyclerView that changes in the adapter's contents do not change the
            // recycler's own size.
            episodesRecycler.setHasFixedSize(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape a missing or paused player leaves the normal window with its toolbar,
            // and a playing one takes the full screen.
            if (player == null || !player.getPlayWhenReady()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                toolbar.setVisibility(View.VISIBLE);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                toolbar.setVisibility(View.GONE);
                playerView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            final float scale = getResources().getDisplayMetrics().density;
            // Example: with the "normal-layout" tag the height is 350 dp, which at density 2.0
            // becomes (int) 700.5 = 700 px.
            laySeriesImage.getLayoutParams().height = (int) (initialSeriesImageLandHeight * scale + 0.5f);
            laySeriesImage.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.setVisibility(View.VISIBLE);
            // A playing player in portrait gets the image's portrait height, matching the space
            // the image fills.
            if (player != null && player.getPlayWhenReady()) {
                final float scale = getResources().getDisplayMetrics().density;
                playerView.getLayoutParams().height = (int) (initialSeriesImagePortraitHeight * scale + 0.5f);
                playerView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            final float scale = getResources().getDisplayMetrics().density;
            laySeriesImage.getLayoutParams().height = (int) (initialSeriesImagePortraitHeight * scale + 0.5f);
            laySeriesImage.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Episode objects must be serializable for the bundle to be written.
        outState.putSerializable("episodesList", episodesList);
        outState.putBoolean("isDescriptionClicked", isDescriptionClicked);
        outState.putBoolean("isCurrentlyPlaying", isCurrentlyPlaying);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart and before onResume, so above API 23 a player already exists
        // here when there is a preview, while at 23 and below it does not yet.
        if (savedInstanceState != null) {
            episodesList = (ArrayList<Episode>) savedInstanceState.getSerializable("episodesList");
            isDescriptionClicked = savedInstanceState.getBoolean("isDescriptionClicked");
            isCurrentlyPlaying = savedInstanceState.getBoolean("isCurrentlyPlaying");
            if (isCurrentlyPlaying) {
                laySeriesImage.setVisibility(View.GONE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    toolbar.setVisibility(View.GONE);
                }
                playerView.setVisibility(View.VISIBLE);
                // On API 23 and below the player is built only in onResume, which then plays.
                playWhenReady = true;
                if (player != null)
                    player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {

        // At API 23 and below the player is released before the activity pauses, matching its
        // creation in onResume.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above API 23 the null check rebuilds a player that an error left released. When there is
        // no preview, initializePlayer returns at once.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only these three changes act. Transient loss pauses and gain resumes, while permanent
        // loss pauses without any automatic resume; other changes, such as transient loss with
        // ducking, leave playback as it is.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause playback
            if (player != null && player.getPlayWhenReady())
                player.setPlayWhenReady(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Resume playback
            if (player != null && !player.getPlayWhenReady())
                player.setPlayWhenReady(true);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Stop playback
            if (player != null)
                player.setPlayWhenReady(false);
        }
    }

    private class ComponentListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // Buffering and idle need no action.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    break;

                case Player.STATE_READY:
                    // Reaching READY re-arms the single error retry. Focus is requested each time
                    // this state is reached, including after buffering.
                    retriedAfterError = false;
                    if (Build.VERSION.SDK_INT >= 26) {
                        audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                                .setOnAudioFocusChangeListener(EpisodesActivity.this).build());
                    } else {
                        //noinspection deprecation
                        Objects.requireNonNull(audioManager).requestAudioFocus(EpisodesActivity.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }
                    break;

                case Player.STATE_ENDED:
                    // When the preview ends, the screen returns to the series image and toolbar.
                    // releasePlayer stores the end position, which the reset prepare on the next
                    // tap discards.
                    isCurrentlyPlaying = false;
                    laySeriesImage.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    playerView.setVisibility(View.GONE);
                    releasePlayer();
                    break;

                case Player.STATE_IDLE:
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            super.onPlayerError(error);
            // On a playback error the player is rebuilt from scratch with its state reset and
            // started again if the preview was playing. A rebuilt player that errors before it
            // reaches READY is left released.
            releasePlayer();
            if (!retriedAfterError) {
                retriedAfterError = true;
                initializePlayer(true);
                // The rebuilt player plays only if the user had started the preview.
                player.setPlayWhenReady(isCurrentlyPlaying);
            }
        }
    }
}
