/*
 * Displays one media item full screen. onCreate reads two intent extras and takes the first
 * non-empty one, checking video before image. If both are empty it shows an error toast and
 * closes. In the video branch an ExoPlayerHelper is built around the layout's PlayerView and
 * started; later pause, resume and destroy calls are passed on to it, and back or the full-screen
 * button releases it before closing. The image branch hands the URL to Picasso, and every handler
 * that touches the helper is guarded by the same non-empty videoURL check as the branch that
 * creates it.
 */
package net.minemex.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.Picasso;

import net.alexandroid.utils.exoplayerhelper.ExoAdListener;
import net.alexandroid.utils.exoplayerhelper.ExoPlayerHelper;
import net.alexandroid.utils.exoplayerhelper.ExoPlayerListener;
import net.minemex.R;
import net.minemex.utils.AppWidgets;

/**
 * Shows one video or one image passed in through intent extras. It implements the helper's player
 * and ad listener interfaces, but only the full-screen button callback does anything; the
 * lifecycle events are forwarded to the helper.
 */
public class FullscreenActivity extends Activity implements ExoPlayerListener, ExoAdListener {

    //Define
    public ExoPlayerHelper mExoPlayerHelper;
    /**
     * Both URL fields keep the raw extras for the activity's whole life; every later callback
     * re-tests videoURL to know whether a player was ever created.
     */
    public String imageURL;
    public String videoURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        // When both extras are non-empty, only the video branch runs and the image view keeps its
        // layout visibility.
        videoURL = getIntent().getStringExtra("VideoURL");
        imageURL = getIntent().getStringExtra("ImageURL");

        if (videoURL != null && !videoURL.isEmpty()) {

            // Video is forced to landscape and images (below) to portrait; each branch makes only
            // its own view visible.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            PlayerView mPlayerView = findViewById(R.id.player_view);
            mPlayerView.setVisibility(View.VISIBLE);
            // The helper shows controls and a progress bar in the accent colour, plays the single
            // URL with live-stream support and reports back to this activity through both listener
            // interfaces; createAndPrepare builds the player before playerPlay starts it.
            mExoPlayerHelper = new ExoPlayerHelper.Builder(this, mPlayerView)
                    .setUiControllersVisibility(true)
                    .setVideoUrls(videoURL)
                    .enableLiveStreamSupport()
                    .addProgressBarWithColor(getResources().getColor(R.color.colorAccent))
                    .setFullScreenBtnVisible()
                    .setMuteBtnVisible()
                    .setExoPlayerEventsListener(this)
                    .setExoAdEventsListener(this)
                    .createAndPrepare();
            mExoPlayerHelper.playerPlay();

        } else if (imageURL != null && !imageURL.isEmpty()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ImageView mImageView = findViewById(R.id.image_view);
            mImageView.setVisibility(View.VISIBLE);
            //Image
            Picasso.with(FullscreenActivity.this).load(imageURL).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(mImageView);
        } else {
            // When neither extra holds a non-empty value, an error toast is shown and the activity
            // closes.
            AppWidgets.SKToast(FullscreenActivity.this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 6000);
            // finish follows the toast so the empty screen is never left open.
            finish();
        }

    }

    /**
     * The player follows the screen's lifecycle, so it does not go on playing in the background.
     */
    @Override
    public void onPause() {
        if (videoURL != null && !videoURL.isEmpty()) {
            mExoPlayerHelper.onActivityPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (videoURL != null && !videoURL.isEmpty()) {
            mExoPlayerHelper.onActivityResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (videoURL != null && !videoURL.isEmpty()) {
            mExoPlayerHelper.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdEnded() {

    }

    @Override
    public void onAdError() {

    }

    @Override
    public void onAdPause() {

    }

    @Override
    public void onAdPlay() {

    }

    @Override
    public void onAdResume() {

    }

    @Override
    public void onAdTapped() {

    }

    /**
     * Back releases the player itself before finishing; onDestroy then still forwards
     * onActivityDestroy to the helper, and the image branch has nothing to free.
     */
    @Override
    public void onBackPressed() {
        if (videoURL != null && !videoURL.isEmpty()) {
            mExoPlayerHelper.releasePlayer();
        } else if (imageURL != null && !imageURL.isEmpty()) {

        }
        finish();
    }


    /**
     * The helper's full-screen button serves as the exit here, with the same release-then-finish
     * steps as back.
     */
    @Override
    public void onFullScreenBtnTap() {
        if (videoURL != null && !videoURL.isEmpty()) {
            mExoPlayerHelper.releasePlayer();
        }
        finish();
    }

    @Override
    public void onLoadingStatusChanged(boolean isLoading, long totalBufferedDuration, int bufferedPercentage) {

    }

    @Override
    public void onMuteStateChanged(boolean isMute) {

    }

    @Override
    public boolean onPauseBtnTap() {
        return false;
    }

    @Override
    public boolean onPlayBtnTap() {
        return false;
    }

    @Override
    public void onPlayerBuffering(int currentWindowIndex) {

    }

    @Override
    public void onPlayerError(String errorMessage) {

    }

    @Override
    public void onPlayerPaused(int currentWindowIndex) {

    }

    @Override
    public void onPlayerPlaying(int currentWindowIndex) {

    }

    @Override
    public void onPlayerStateEnded(int currentWindowIndex) {

    }

    @Override
    public void onPlayerStateIdle(int currentWindowIndex) {

    }

    @Override
    public void onTracksChanged(int trackGroupsIndex, int trackSelectionsIndex, boolean playWhenReady) {

    }

    @Override
    public void onVideoResumeDataLoaded(int windowIndex, long positionMs, boolean playWhenReady) {

    }

    @Override
    public void onVideoTapped() {

    }

    @Override
    public void createExoPlayerCalled(boolean isCreated) {

    }

    @Override
    public void releaseExoPlayerCalled() {

    }
}
