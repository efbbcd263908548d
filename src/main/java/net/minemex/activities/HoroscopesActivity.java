/*
 * Lists horoscope signs in a grid from a bundled JSON asset and opens a detail fragment for a
 * tapped sign. getHoroscopes parses the asset's "results" array into title/category models held in
 * a list that also backs the grid adapter. A tap places a fragment built from the item's category
 * into the detail frame, makes the frame visible and sets the toolbar title to the item's title.
 * Both the system back key and the toolbar arrow first hide and empty a visible frame, and only
 * close the screen when the frame is already hidden. A banner ad loads unless the VIP flag is set.
 */
package net.minemex.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.minemex.R;
import net.minemex.adapters.HoroscopesAdapter;
import net.minemex.fragments.FragmentHoroscopeDetails;
import net.minemex.models.ArticlesModel;
import net.minemex.utils.AppWidgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopesActivity extends AppCompatActivity {


    /**
     * Filled by getHoroscopes after the adapter is created; the click listener reads it at the
     * tapped grid position.
     */
    public ArrayList<ArticlesModel> articlesModelArrayList;
    public HoroscopesAdapter horoscopesAdapter;

    public FrameLayout frameLayout;
    public TextView toolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horoscopes);

        frameLayout = findViewById(R.id.frame_horoscope_detail);

        toolbarTitle = findViewById(R.id.toolbar_horoscopes_title);

        final GridView gridViewHoroscopes = findViewById(R.id.gridView_horoscopes);

        articlesModelArrayList = new ArrayList<>();

        horoscopesAdapter = new HoroscopesAdapter(this, articlesModelArrayList);

        gridViewHoroscopes.setAdapter(horoscopesAdapter);

        gridViewHoroscopes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fragment gets the item's category, while the toolbar is given the item's
                // title.
                FragmentHoroscopeDetails fragment = FragmentHoroscopeDetails.newInstance(articlesModelArrayList.get(position).getCategory());

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_horoscope_detail, fragment);
                // onBackPressed here does not call super, so back hides the frame through
                // hideFrameLayout instead of popping this back-stack entry.
                transaction.addToBackStack(null);
                transaction.commit();

                showFrameLayout(articlesModelArrayList.get(position).getTitle());
            }
        });

        // Runs after setAdapter so that notifyDataSetChanged inside it refreshes the grid.
        getHoroscopes();

        boolean isVIP = AppWidgets.getVIP(HoroscopesActivity.this);
        if (!isVIP) {
            AdView mAdView = findViewById(R.id.adview_horoscope);
            mAdView.loadAd(AppWidgets.adRequest);
        } else {
            AdView mAdView = findViewById(R.id.adview_horoscope);
            mAdView.setVisibility(View.GONE);
        }

        ImageView toolbarBack = findViewById(R.id.toolbar_horoscopes_back);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as onBackPressed, so the arrow and the system back key behave alike.
                if (frameLayout.getVisibility() == View.VISIBLE) {
                    hideFrameLayout();
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        if (frameLayout.getVisibility() == View.VISIBLE) {
            hideFrameLayout();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void getHoroscopes() {
        try {
            // Expects a top-level object whose "results" array holds objects with "title" and
            // "category"; a missing key throws JSONException, which ends the loop and keeps the
            // items already added.
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset());
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                final ArticlesModel articlesModel = new ArticlesModel();
                JSONObject sign = jsonArray.getJSONObject(i);

                final String sTitle = sign.getString("title");
                final String sCategory = sign.getString("category");

                articlesModel.setTitle(sTitle);
                articlesModel.setCategory(sCategory);

                articlesModelArrayList.add(articlesModel);

                // Called once per parsed item, so the grid can refresh several times during one
                // load.
                horoscopesAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String loadJSONFromAsset() {
        String json;
        try {
            InputStream is = getAssets().open("horoscopes.json");
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void showFrameLayout(String title) {
        // The title changes only on the switch from GONE to VISIBLE; while the frame is already
        // visible the call does nothing.
        if (frameLayout.getVisibility() == View.GONE) {
            frameLayout.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
        }
    }

    public void hideFrameLayout() {
        if (frameLayout.getVisibility() == View.VISIBLE) {
            frameLayout.setVisibility(View.GONE);
            // Removing the views clears the fragment's content from the frame before the default
            // toolbar title is restored.
            frameLayout.removeAllViews();
            toolbarTitle.setText(getString(R.string.main_horoscopes));
        }
    }

}
