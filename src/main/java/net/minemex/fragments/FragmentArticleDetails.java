/*
 * Shows one article: the title and picture passed in the arguments appear at once, and the body is
 * fetched from the API by id and rendered as HTML. newInstance packs four strings into the
 * arguments bundle. onCreateView unpacks them, binds the views, sets the toolbar title for known
 * categories and only then calls getDetail, because getDetail's callbacks write into
 * health_detail_content. showLoading and hideLoading swap a progress view and the content view, so
 * one of the two is visible after each call.
 */
package net.minemex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import net.minemex.R;
import net.minemex.utils.AppWidgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class FragmentArticleDetails extends Fragment {

    /**
     * Filled from the arguments in onCreateView. String.valueOf turns a missing argument into the
     * text "null", never into null. dataCat is replaced by its display name when the slug is
     * known.
     */
    public String dataCat, dataImg, articleId, dataTitle;
    public ImageView health_detail_img;
    /**
     * articles_toolbar is looked up in the host activity's layout, not in this fragment's view.
     */
    public TextView health_detail_title, articles_toolbar;
    public HtmlTextView health_detail_content;

    //Fetch Details
    public void getDetail(final View v) {

        // Hides the content until one of the two listeners calls hideLoading.
        showLoading(v);

        // onCreateView sets articleId from the arguments before calling this.
        String url = getString(R.string.api_url) + "ArticlesDetail?id=" + articleId;
        // Plain GET with no extra headers. Volley delivers both listeners on the main thread, so
        // they can touch views directly.
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Drops the response if the fragment was detached meanwhile, since
                        // getString and getResources need an attached fragment.
                        if (!isAdded()) return;
                        try {

                            JSONObject jObj = new JSONObject(response);
                            // The key here is "result". A missing key or a non-array value throws
                            // JSONException and lands in the catch below.
                            JSONArray results = jObj.getJSONArray("result");

                            // Each entry overwrites the content, so only the last entry's comment
                            // stays shown.
                            for (int i = 0; i < results.length(); i++) {

                                JSONObject c = results.getJSONObject(i);
                                String comment = c.getString("comment");

                                // HtmlHttpImageGetter fetches the images referenced in the HTML
                                // and draws them into the same view.
                                health_detail_content.setHtml(comment, new HtmlHttpImageGetter(health_detail_content));

                            }

                            hideLoading(v);

                        } catch (JSONException e) {
                            // A malformed body ends the loading state as a failed request does.
                            e.printStackTrace();
                            hideLoading(v);
                            health_detail_content.setText(getString(R.string.server_offline));
                            health_detail_content.setTextColor(getResources().getColor(R.color.colorAccent));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same detach guard as the success listener, for the same reason.
                if (!isAdded()) return;
                hideLoading(v);

                //When Connection Failed and Next->
                health_detail_content.setText(getString(R.string.server_offline));
                health_detail_content.setTextColor(getResources().getColor(R.color.colorAccent));

            }
        });

        // Uses the shared queue from AppWidgets rather than a queue per request.
        AppWidgets.getRequestQueue(getActivity()).add(strReq);

    }

    /**
     * The article id is stored under the key "dataurl". The four keys must match the ones
     * onCreateView reads.
     */
    public static FragmentArticleDetails newInstance(String articleId, String dataImg, String dataTitle, String dataCat) {

        FragmentArticleDetails newDetails = new FragmentArticleDetails();
        Bundle mData = new Bundle();
        mData.putSerializable("dataurl", articleId);
        mData.putSerializable("dataimg", dataImg);
        mData.putSerializable("datatitle", dataTitle);
        mData.putSerializable("datacat", dataCat);
        newDetails.setArguments(mData);

        return newDetails;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_article_details, container, false);

        //Bound Widgets
        health_detail_title = v.findViewById(R.id.health_detail_title);
        health_detail_content = v.findViewById(R.id.health_detail_content);
        health_detail_img = v.findViewById(R.id.health_detail_img);
        articles_toolbar = getActivity().findViewById(R.id.articles_toolbar_title);

        //Check VIP and Ads
        if (!AppWidgets.getVIP(getActivity())) {
            ((AdView) v.findViewById(R.id.adview_health_detail)).loadAd(AppWidgets.adRequest);
        } else {
            // VIP users get the ad view removed from the layout entirely instead of an empty slot.
            // Everyone else gets an ad loaded.
            v.findViewById(R.id.adview_health_detail).setVisibility(View.GONE);
        }

        // Without arguments, the inflated view is returned as is and no request is made.
        if (getArguments() != null) {

            //Get Data from Previous Fragment
            articleId = String.valueOf(getArguments().getSerializable("dataurl"));
            dataImg = String.valueOf(getArguments().getSerializable("dataimg"));
            dataTitle = String.valueOf(getArguments().getSerializable("datatitle"));
            dataCat = String.valueOf(getArguments().getSerializable("datacat"));

            //Only known categories get a title on the toolbar
            switch (dataCat) {
                // Example: "moda" becomes "Moda" on the toolbar. An unknown slug such as "spor"
                // matches no case, so dataCat keeps the raw slug and the toolbar text is left
                // unchanged.
                case "saglik":
                    dataCat = "Sağlık";
                    articles_toolbar.setText(dataCat);
                    break;
                case "moda":
                    dataCat = "Moda";
                    articles_toolbar.setText(dataCat);
                    break;
                case "ask-ve-iliskiler":
                    dataCat = "Aşk ve İlişkiler";
                    articles_toolbar.setText(dataCat);
                    break;
                case "cinsellik":
                    dataCat = "Cinsellik";
                    articles_toolbar.setText(dataCat);
                    break;
                case "guzellik":
                    dataCat = "Güzellik";
                    articles_toolbar.setText(dataCat);
                    break;
            }

            health_detail_title.setText(dataTitle);

            // Skips Picasso for an empty URL. Otherwise no_image shows while loading and on
            // failure, and the picture is resized to 250x141 pixels.
            if (dataImg != null && !dataImg.isEmpty()) {
                Picasso.with(getActivity())
                        .load(dataImg)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .resize(250, 141)
                        .into(health_detail_img);
            }

            //Get Details from API
            getDetail(v);
        }

        return v;
    }

    /**
     * Called before the request is queued. Both views are found through v, the view from
     * onCreateView.
     */
    public void showLoading(View v) {
        v.findViewById(R.id.health_detail_progress).setVisibility(View.VISIBLE);
        health_detail_content.setVisibility(View.GONE);
    }

    /**
     * Called from both listeners, so the content view reappears on success and on failure.
     */
    public void hideLoading(View v) {
        v.findViewById(R.id.health_detail_progress).setVisibility(View.GONE);
        health_detail_content.setVisibility(View.VISIBLE);
    }

}
