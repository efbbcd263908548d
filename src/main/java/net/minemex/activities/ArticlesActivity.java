/*
 * Screen listing articles for one of five categories chosen by tab, with a detail view for a
 * tapped article. Each load fetches JSON from the API with Volley and fills the list that backs
 * the grid adapter. While the request runs, a progress bar replaces the grid. Tapping a grid item
 * puts a detail fragment into the frame layout over the grid. The toolbar back button closes that
 * frame first and finishes the activity only when the frame is hidden.
 */
package net.minemex.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import net.minemex.R;
import net.minemex.adapters.ArticlesAdapter;
import net.minemex.fragments.FragmentArticleDetails;
import net.minemex.models.ArticlesModel;
import net.minemex.utils.AppWidgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesActivity extends AppCompatActivity {

    // Widget
    public GridView gridView;
    /**
     * Shown after a failed request or an unparsable response; both loading helpers hide it again.
     */
    public TextView errorText;
    /**
     * Container for the detail fragment; its visibility tells the toolbar back button whether a
     * detail view is open.
     */
    public FrameLayout frameLayout;
    public TextView toolbarTitle;
    public ProgressBar progressBar;

    // Data
    public ArrayList<ArticlesModel> articlesModelArrayList;
    public ArticlesAdapter articlesAdapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);

        gridView = findViewById(R.id.articles_grid);
        errorText = findViewById(R.id.articles_error);
        frameLayout = findViewById(R.id.articles_frame);
        toolbarTitle = findViewById(R.id.articles_toolbar_title);
        progressBar = findViewById(R.id.articles_progress);

        // Tab positions 0 to 4 must stay in the same order as the category slugs in the listener
        // below.
        TabLayout tabLayout = findViewById(R.id.articles_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Aşk ve İlişkiler"));
        tabLayout.addTab(tabLayout.newTab().setText("Cinsellik"));
        tabLayout.addTab(tabLayout.newTab().setText("Güzellik"));
        tabLayout.addTab(tabLayout.newTab().setText("Sağlık"));
        tabLayout.addTab(tabLayout.newTab().setText("Moda"));
        // Only newly selected tabs reload; onTabReselected is empty, so tapping the current tab
        // does nothing. The first added tab becomes selected before this listener exists, so no
        // load fires for it, which is why onCreate ends with an explicit first load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0) {
                    getArticles("ask-ve-iliskiler", false);
                } else if(tab.getPosition() == 1) {
                    getArticles("cinsellik", false);
                } else if(tab.getPosition() == 2) {
                    getArticles("guzellik", false);
                } else if(tab.getPosition() == 3) {
                    getArticles("saglik", false);
                } else if(tab.getPosition() == 4) {
                    getArticles("moda", false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter is built over this same list, which getArticles fills and notifies on.
        articlesModelArrayList = new ArrayList<>();
        articlesAdapter = new ArticlesAdapter(this, articlesModelArrayList);
        gridView.setAdapter(articlesAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes articlesModelArrayList directly, so the grid must show the list
                // in the same order it is stored.
                FragmentArticleDetails fragmentArticleDetails = FragmentArticleDetails.newInstance(
                        articlesModelArrayList.get(position).getId(),
                        articlesModelArrayList.get(position).getImage(),
                        articlesModelArrayList.get(position).getTitle(),
                        articlesModelArrayList.get(position).getCategory()
                );
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // replace swaps out any fragment already in the frame, so at most one detail view
                // sits there.
                fragmentTransaction.replace(R.id.articles_frame, fragmentArticleDetails);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                if(frameLayout.getVisibility() == View.GONE) {
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        ImageView thisBack = findViewById(R.id.toolbar_articles_back);
        thisBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the detail view clears its views, hides the frame and restores the
                // main_women_love title without leaving the activity.
                if(frameLayout.getVisibility() == View.VISIBLE) {
                    frameLayout.removeAllViews();
                    frameLayout.setVisibility(View.GONE);
                    toolbarTitle.setText(getString(R.string.main_women_love));
                } else {
                    finish();
                }
            }
        });

        // The category slug matches tab 0; true keeps the just-created empty list instead of
        // clearing it.
        getArticles("ask-ve-iliskiler", true);
    }

    /**
     * Loads one category's articles. firstLoad false clears the current list and adapter first,
     * as tab switches do, and the earlier category's request still in flight is cancelled, so
     * results from different categories never mix.
     */
    public void getArticles(final String category, boolean firstLoad) {
        showLoading();

        // Tab switches start from an empty list, so the new category's items replace the old ones
        // rather than adding to them.
        if(!firstLoad) {
            articlesModelArrayList.clear();
            articlesAdapter.clear();
        }

        // category is appended as-is to the query string.
        String url = getString(R.string.api_url) + "Articles?cat=" + category;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Every entry needs content_title, content_id and content_img; a missing
                        // key or a missing results array throws JSONException, and entries parsed
                        // before it stay in the list.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            for(int i = 0; i < jsonArray.length(); i++) {
                                ArticlesModel articlesModel = new ArticlesModel();
                                JSONObject article = jsonArray.getJSONObject(i);
                                String postTitle = article.getString("content_title");
                                String postID = article.getString("content_id");
                                String postFrontImage = article.getString("content_img");

                                articlesModel.setTitle(postTitle);
                                articlesModel.setId(postID);
                                articlesModel.setImage(postFrontImage);
                                // The category comes from the request, not the response, so each
                                // model carries the slug it was fetched under.
                                articlesModel.setCategory(category);
                                articlesModelArrayList.add(articlesModel);
                                articlesAdapter.notifyDataSetChanged();
                            }
                            // An empty results array still ends here, showing an empty grid with
                            // no error text.
                            hideLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // hideLoading hides the error text, so it must run before the error is
                            // shown.
                            hideLoading();
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                errorText.setVisibility(View.VISIBLE);
            }
        });

        // Tagging with the activity lets cancelAll below drop this activity's earlier request;
        // Volley delivers no response for a cancelled request.
        stringRequest.setTag(ArticlesActivity.this);
        RequestQueue requestQueue = AppWidgets.getRequestQueue(getApplicationContext());
        requestQueue.cancelAll(ArticlesActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Leaves only the progress bar visible; the grid and any old error text are hidden.
     */
    public void showLoading() {
        if(progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if(gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
        }
        if(errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the grid and hides both the progress bar and the error text; callers that want the
     * error shown must set it after this.
     */
    public void hideLoading() {
        if(progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if(gridView.getVisibility() == View.GONE) {
            gridView.setVisibility(View.VISIBLE);
        }
        if(errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * System back always closes the activity, even when a detail view is open, unlike the toolbar
     * back button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
