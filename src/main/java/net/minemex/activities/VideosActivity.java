/*
 * Shows a grid of videos loaded by category from a JSON API, and when one is tapped, swaps the
 * grid for a frame holding a FragmentVideoDetail. onCreate wires the views, loads the first
 * category and gives each category button a call to getVideos. The Volley callbacks fill
 * videosModelArrayList, which the adapter and the click listener share by reference. Back, from
 * the toolbar icon or the system, reverses the swap. startVideo builds the ExoPlayerHelper that
 * the lifecycle overrides forward to; it stays null until a video has been started.
 */
package net.minemex.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.ArrayList;

import net.alexandroid.utils.exoplayerhelper.ExoAdListener;
import net.alexandroid.utils.exoplayerhelper.ExoPlayerHelper;
import net.alexandroid.utils.exoplayerhelper.ExoPlayerListener;
import net.minemex.R;
import net.minemex.adapters.VideosAdapter;
import net.minemex.fragments.FragmentVideoDetail;
import net.minemex.models.VideosModel;
import net.minemex.utils.AppWidgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the player and the ad listener interfaces so the helper can report to it. Nearly
 * every callback is left empty; onFullScreenBtnTap is the one with behaviour.
 */
public class VideosActivity extends AppCompatActivity implements ExoPlayerListener, ExoAdListener {

    /**
     * Backing list shared with videosAdapter. getVideos appends to it, and the item click indexes
     * it by grid position, so both rely on the same order.
     */
    public ArrayList<VideosModel> videosModelArrayList;
    public RelativeLayout relativeLayout;
    public ProgressBar progressBar;
    public TextView errorText,toolbarTitle;
    public GridView gridView;
    public VideosAdapter videosAdapter;
    public Button catHealth,catFood,catKid,catPreg,catCare;
    public FrameLayout frameLayout;
    /**
     * Null until startVideo builds it, which is why the lifecycle overrides check it before
     * forwarding.
     */
    public ExoPlayerHelper mExoPlayerHelper;
    /**
     * URL of the last video started with a non-null helper, passed on as the VideoURL extra on a
     * fullscreen tap.
     */
    public String mVideoURL;

    /**
     * Fetches the videos of one category slug and appends them to the grid. Only onCreate passes
     * firstLoad as true. Every later call clears the adapter first, and the earlier category's
     * request still in flight is cancelled, so results from two categories never mix.
     */
    public void getVideos(final String category , boolean firstLoad){
        showLoading();
        if (!firstLoad){
            videosAdapter.clear();
        }

        // The slug is appended as is, so the food button requests api_url followed by
        // Videos?cat=yemek.
        final String URL = getString(R.string.api_url)+"Videos?cat="+category;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObjectMain = new JSONObject(response);
                            // Expects a top-level object whose results array holds objects with
                            // content_title, content_id and content_img keys.
                            JSONArray jsonArray = jsonObjectMain.getJSONArray("results");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                VideosModel videosModel = new VideosModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String title = jsonObject.getString("content_title");
                                String id = jsonObject.getString("content_id");
                                String img = jsonObject.getString("content_img");

                                videosModel.setTitle(title);
                                videosModel.setId(id);
                                videosModel.setImage(img);
                                // Each item is tagged with the slug it was requested under,
                                // because only three keys are read from each response item.
                                videosModel.setCategory(category);

                                videosModelArrayList.add(videosModel);
                                // Notifying inside the loop redraws once per item. The grid stays
                                // hidden from showLoading until hideLoading runs after the loop.
                                videosAdapter.notifyDataSetChanged();

                            }
                            // hideLoading also hides the error text, so an empty results array
                            // ends with an empty grid and no message.
                            hideLoading();


                        } catch (JSONException e) {
                            // A malformed body or a missing key stops parsing here, and items
                            // added before it stay in the list; the error text is shown.
                            e.printStackTrace();
                            hideLoading();
                            errorText.setVisibility(View.VISIBLE);

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure ends here. The order matters: hideLoading
                        // hides the error text, so it must be made visible afterwards, or it would
                        // never show.
                        hideLoading();
                        errorText.setVisibility(View.VISIBLE);

                    }
                });
        stringRequest.setTag(VideosActivity.this);
        RequestQueue requestQueue = AppWidgets.getRequestQueue(getApplicationContext());
        // cancelAll must run before add; otherwise the new request, carrying the same tag, would
        // be cancelled with the old ones.
        requestQueue.cancelAll(VideosActivity.this);
        requestQueue.add(stringRequest);
    }

    @Override
    public void releaseExoPlayerCalled() {

    }

    @Override
    public void createExoPlayerCalled(boolean isCreated) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        // Until startVideo succeeds, a fullscreen tap would pass a null URL.
        mVideoURL=null;

        relativeLayout = findViewById(R.id.videos_main_content);
        progressBar = findViewById(R.id.videos_progress);
        errorText = findViewById(R.id.videos_textview);
        gridView = findViewById(R.id.videos_gridview);
        frameLayout = findViewById(R.id.videos_frame);
        toolbarTitle = findViewById(R.id.toolbar_videos_title);
        catHealth = findViewById(R.id.videos_btn_health);
        catFood = findViewById(R.id.videos_btn_food);
        catKid = findViewById(R.id.videos_btn_kid);
        catPreg = findViewById(R.id.videos_btn_pregnancy);
        catCare = findViewById(R.id.videos_btn_care);

        videosModelArrayList = new ArrayList<>();

        videosAdapter = new VideosAdapter(this, videosModelArrayList);
        gridView.setAdapter(videosAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight into videosModelArrayList because the adapter was
                // built on that same list.
                FragmentVideoDetail mFragment = FragmentVideoDetail.newInstance(videosModelArrayList.get(position).getId());
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.videos_frame, mFragment);
                // Back presses never pop this entry, because onBackPressed hides the frame itself
                // and does not call super while the frame is open.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                // Only a tap made while the frame is hidden changes the toolbar: it shows the
                // tapped video's title in 14-size mixed case, which the back handlers revert to
                // main_videos at size 20 in capitals.
                if (frameLayout.getVisibility() == View.GONE){
                    frameLayout.setVisibility(View.VISIBLE);
                    toolbarTitle.setText(videosModelArrayList.get(position).getTitle());
                    toolbarTitle.setAllCaps(false);
                    toolbarTitle.setTextSize(14);
                    relativeLayout.setVisibility(View.GONE);
                }


            }
        });

        // The first load passes true because the adapter is still empty. The saglik button later
        // reloads the same slug with false.
        getVideos("saglik" , true);

        ImageView toolbar_back = findViewById(R.id.toolbar_videos_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These steps mirror onBackPressed, so keep both in step. With the detail view
                // open, restore the grid and toolbar and release the player, if one was created.
                // Otherwise leave the activity.
                if (frameLayout.getVisibility() == View.VISIBLE){
                    frameLayout.setVisibility(View.GONE);
                    frameLayout.removeAllViews();
                    toolbarTitle.setText(getString(R.string.main_videos));
                    toolbarTitle.setAllCaps(true);
                    toolbarTitle.setTextSize(20);
                    relativeLayout.setVisibility(View.VISIBLE);
                    if (mExoPlayerHelper != null) {
                        mExoPlayerHelper.releasePlayer();
                    }
                } else {
                    finish();
                }

            }
        });

        // Users who are not VIP see an interstitial ad on opening this screen.
        if (!AppWidgets.getVIP(this)) {
            AppWidgets.interstitialAD();
        }

        // Each category button reloads the grid with its own slug; the request differs only in its
        // cat value.
        catHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideos("saglik" , false);
            }
        });
        catFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideos("yemek" , false);
            }
        });
        catKid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideos("cocuk" , false);
            }
        });
        catPreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideos("hamilelik" , false);
            }
        });
        catCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideos("kisisel-bakim" , false);
            }
        });


    }

    /**
     * Puts the screen into its loading state: progress bar shown, grid and error text hidden. The
     * visibility checks make repeated calls harmless.
     */
    public void showLoading(){
        if (progressBar.getVisibility() == View.GONE){
            progressBar.setVisibility(View.VISIBLE);
        }

        if(gridView.getVisibility() == View.VISIBLE){
            gridView.setVisibility(View.GONE);
        }

        if (errorText.getVisibility() == View.VISIBLE){
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses showLoading and also hides the error text. A caller that wants the error shown must
     * make it visible after calling this.
     */
    public void hideLoading(){
        if (progressBar.getVisibility() == View.VISIBLE){
            progressBar.setVisibility(View.GONE);
        }

        if(gridView.getVisibility() == View.GONE){
            gridView.setVisibility(View.VISIBLE);
        }

        if (errorText.getVisibility() == View.VISIBLE){
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new helper for the given view and URL, with controls, live stream support,
     * fullscreen and mute buttons, and this activity as both event listeners, then starts
     * playback. mVideoURL is updated only when the helper is non-null; otherwise an error toast is
     * shown.
     */
    public void startVideo(SimpleExoPlayerView simpleExoPlayerView, String videoURL) {
        mExoPlayerHelper = new ExoPlayerHelper.Builder(this, simpleExoPlayerView)
                .setUiControllersVisibility(true)
                .setVideoUrls(videoURL)
                .enableLiveStreamSupport()
                .addProgressBarWithColor(getResources().getColor(R.color.colorAccent))
                .setFullScreenBtnVisible()
                .setMuteBtnVisible()
                .setExoPlayerEventsListener(this)
                .setExoAdEventsListener(this)
                .createAndPrepare();

        if (mExoPlayerHelper != null) {
            mVideoURL = videoURL;
            mExoPlayerHelper.playerPlay();
        } else {
            AppWidgets.SKToast(this ,getApplicationContext(), getString(R.string.something_went_wrong),"error",5000);
        }
    }
    /**
     * Hands playback to FullscreenActivity and releases the inline player. Only the URL travels in
     * the intent, not a playback position.
     */
    @Override
    public void onFullScreenBtnTap() {
        Intent mIntent = new Intent(this, FullscreenActivity.class);
        mIntent.putExtra("VideoURL", mVideoURL);
        startActivity(mIntent);
        mExoPlayerHelper.releasePlayer();
    }
    @Override
    public void onResume() {
        // Each lifecycle override forwards to the helper only when one exists. Here the forward
        // runs before super.onResume.
        if (mExoPlayerHelper != null) {
            mExoPlayerHelper.onActivityResume();
        }
        super.onResume();
    }

    @Override
    public void onPlayerStateIdle(int playbackState) {

    }

    @Override
    public void onPlayerBuffering(int playbackState) {

    }

    @Override
    public void onPlayerPlaying(int playbackState) {

    }

    @Override
    public void onPlayerPaused(int playbackState) {

    }

    @Override
    public void onPlayerStateEnded(int playbackState) {

    }

    @Override
    public void onLoadingStatusChanged(boolean isLoading, long bytesLoaded, int percentageLoaded) {

    }

    @Override
    public void onVideoTapped() {

    }

    @Override
    public void onVideoResumeDataLoaded(int currentWindow, long playbackPosition, boolean playWhenReady) {

    }

    @Override
    public boolean onPlayBtnTap() {
        return false;
    }

    @Override
    public boolean onPauseBtnTap() {
        return false;
    }

    @Override
    public void onTracksChanged(int totalTracks, int audioTracks, boolean isAvailableSubtitles) {

    }

    @Override
    public void onMuteStateChanged(boolean isMuted) {

    }

    @Override
    public void onPlayerError(String error) {

    }

    @Override
    public void onStart() {
        if (mExoPlayerHelper != null) {
            mExoPlayerHelper.onActivityStart();
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        if (mExoPlayerHelper != null) {
            mExoPlayerHelper.onActivityPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mExoPlayerHelper != null) {
            mExoPlayerHelper.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onAdPlay() {

    }

    @Override
    public void onAdPause() {

    }

    @Override
    public void onAdResume() {

    }

    @Override
    public void onAdTapped() {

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

    /**
     * Same steps as the toolbar back icon. With the detail frame open, a press closes it and
     * restores the grid instead of leaving; with it closed, finish ends the activity without
     * calling super.
     */
    @Override
    public void onBackPressed() {
        if (frameLayout.getVisibility() == View.VISIBLE){
            frameLayout.setVisibility(View.GONE);
            // removeAllViews clears the fragment's view from the frame. Releasing the player keeps
            // it from outliving the closed detail view.
            frameLayout.removeAllViews();
            toolbarTitle.setText(getString(R.string.main_videos));
            toolbarTitle.setAllCaps(true);
            toolbarTitle.setTextSize(20);
            relativeLayout.setVisibility(View.VISIBLE);
            if (mExoPlayerHelper != null) {
                mExoPlayerHelper.releasePlayer();
            }
        } else {
            finish();
        }
    }
}
