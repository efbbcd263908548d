/*
 * Shows one video's description and starts its playback in the player view. onCreateView handles
 * the ad slot and reads the id stored by newInstance, then getDetail requests VideoDetail. On a
 * reply, getDetail passes the video field and the player view to the hosting VideosActivity's
 * startVideo and fills in the description. Without arguments no request is made and the player
 * field stays null.
 */
package net.minemex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.ads.AdView;


import net.minemex.R;
import net.minemex.activities.VideosActivity;
import net.minemex.utils.AppWidgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentVideoDetail extends Fragment{

    public String videoId;
    public SimpleExoPlayerView simpleExoPlayerView;

    /**
     * The framework rebuilds fragments through this public no-argument constructor, so data
     * arrives through the arguments that newInstance sets rather than through constructor
     * parameters.
     */
    public FragmentVideoDetail(){

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        final View view = inflater.inflate(R.layout.fragment_video_detail, container, false);

        // The banner loads the shared AppWidgets request for non-VIP users, and VIP users have the
        // slot removed from the layout.
        if(!AppWidgets.getVIP(getActivity()))
            ((AdView) view.findViewById(R.id.adview_video_detail)).loadAd(AppWidgets.adRequest);
        else
            view.findViewById(R.id.adview_video_detail).setVisibility(View.GONE);

        if(getArguments() != null){

            // A missing entry becomes the text "null", which is then sent as the id.
            videoId = String.valueOf(getArguments().getSerializable("dataurl"));

            /* VIDEO PLAYER */
            simpleExoPlayerView = view.findViewById(R.id.video_player);

            /* VIDEO DESCRIPTION */
            getDetail(view);
        }

        return view;
    }

    /**
     * videoId is sent as the id query parameter of VideoDetail.
     */
    public static FragmentVideoDetail newInstance(String videoId){

        FragmentVideoDetail fragment = new FragmentVideoDetail();

        Bundle args = new Bundle();
        args.putSerializable("dataurl", videoId);
        fragment.setArguments(args);

        return fragment;
    }

    public void getDetail(final View view){

        showLoading(view);

        // For example, id "42" produces api_url followed by "VideoDetail?id=42".
        String url = getString(R.string.api_url) + "VideoDetail?id=" + videoId;
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>(){

            @Override
            public void onResponse(String response){

                // Dropped after detachment, because getActivity would be null and getString would
                // throw.
                if (!isAdded()) return;
                try{

                    JSONObject jsonObj = new JSONObject(response);

                    JSONArray result = jsonObj.getJSONArray("result");
                    // Each item starts playback and overwrites the description, so the last item
                    // wins. An empty array only hides the spinner.
                    for(int i=0; i<result.length(); i++){

                        JSONObject c = result.getJSONObject(i);
                        String description = c.getString("description");
                        // The cast below requires the host to be VideosActivity, and any other
                        // host throws ClassCastException.
                        String video = c.getString("video");

                        ((VideosActivity) getActivity()).startVideo(getSimpleExoPlayerView(FragmentVideoDetail.this), video);

                        ((TextView) view.findViewById(R.id.video_description)).setText(description);
                    }
                    hideLoading(view);
                }
                catch(JSONException e){

                    e.printStackTrace();
                    hideLoading(view);

                    // JSON errors and network errors both show the offline message in red.
                    final TextView descriptionView = view.findViewById(R.id.video_description);
                    descriptionView.setText(getString(R.string.server_offline));
                    descriptionView.setTextColor(getResources().getColor(R.color.colorRed));
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error){

                if (!isAdded()) return;
                hideLoading(view);

                final TextView descriptionView = view.findViewById(R.id.video_description);
                descriptionView.setText(getString(R.string.server_offline));
                descriptionView.setTextColor(getResources().getColor(R.color.colorRed));
            }
        });

        AppWidgets.getRequestQueue(getActivity()).add(strreq);
    }

    public static SimpleExoPlayerView getSimpleExoPlayerView(FragmentVideoDetail detail){
        return detail.simpleExoPlayerView;
    }

    /**
     * Only the spinner is toggled here, and the description stays visible while loading.
     */
    public void showLoading(View view){

        ProgressBar progressBar = view.findViewById(R.id.video_detail_progress);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading(View view){

        ProgressBar progressBar = view.findViewById(R.id.video_detail_progress);
        progressBar.setVisibility(View.GONE);
    }
}
