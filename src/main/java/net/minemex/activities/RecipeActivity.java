/*
 * Shows a recipe home screen built from GET requests to the recipe API, all sent through
 * getResults. getResults toggles the progress bar and error text and hands each item of the
 * reply's results array to a ResultsListener. Each listener turns an item into a model, appends it
 * to the list behind one adapter and notifies that adapter. onCreate must find the views and build
 * the lists and adapters before the first requests start, because the callbacks touch all of them.
 */
package net.minemex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import net.minemex.R;
import net.minemex.adapters.CatPostsAdapter;
import net.minemex.adapters.CategoriesAdapter;
import net.minemex.adapters.RecentPostsAdapter;
import net.minemex.models.CatPostsModel;
import net.minemex.models.CategoryModel;
import net.minemex.models.RecentModel;
import net.minemex.utils.AppWidgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recipes: recent posts and categories on one screen. A category swaps both lists for its posts,
 * and back swaps them in again. A post from either list opens PostDetailActivity.
 */
public class RecipeActivity extends AppCompatActivity {

    // Widget
    public LinearLayout listsLayout;
    /**
     * Shown in place of listsLayout while a category's posts are listed; its visibility is the
     * only state that onBackPressed checks.
     */
    public ListView catPostsList;
    public TextView errorText;
    public TextView toolbarTitle;
    public ProgressBar progressBar;

    // Data
    public ArrayList<RecentModel> recentModelArrayList;
    /**
     * Each list is handed to its adapter in onCreate and appended to by the matching request, so
     * rows keep the order the server sent them.
     */
    public ArrayList<CategoryModel> categoryModelArrayList;
    public ArrayList<CatPostsModel> catPostsModelArrayList;
    public RecentPostsAdapter recentPostsAdapter;
    public CategoriesAdapter categoriesAdapter;
    public CatPostsAdapter catPostsAdapter;
    public RequestQueue requestQueue;

    /**
     * Setup runs in a fixed order: views first, then each list with its adapter and click
     * listener, and the two requests last.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);

        listsLayout = findViewById(R.id.recipe_lists);
        catPostsList = findViewById(R.id.recipe_catposts_list);
        errorText = findViewById(R.id.recipe_error);
        toolbarTitle = findViewById(R.id.toolbar_recipe_title);
        progressBar = findViewById(R.id.recipe_progress);
        requestQueue = AppWidgets.getRequestQueue(getApplicationContext());

        recentModelArrayList = new ArrayList<>();
        recentPostsAdapter = new RecentPostsAdapter(this, recentModelArrayList);
        ListView recentList = findViewById(R.id.recipe_recent_list);
        recentList.setAdapter(recentPostsAdapter);
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes recentModelArrayList, the list this adapter was built on.
                openPost(recentModelArrayList.get(position).getId());
            }
        });

        categoryModelArrayList = new ArrayList<>();
        categoriesAdapter = new CategoriesAdapter(this, categoryModelArrayList);
        ListView categoriesList = findViewById(R.id.recipe_categories_list);
        categoriesList.setAdapter(categoriesAdapter);
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryModel category = categoryModelArrayList.get(position);
                // The title is parsed as HTML, so markup or entities in a category name are
                // rendered rather than shown raw.
                toolbarTitle.setText(Html.fromHtml(category.getTitle()));
                // The lists are swapped before the request starts, so the progress bar shows over
                // the posts list while it loads.
                listsLayout.setVisibility(View.GONE);
                catPostsList.setVisibility(View.VISIBLE);
                getCategoryPosts(category.getId());
            }
        });

        catPostsModelArrayList = new ArrayList<>();
        catPostsAdapter = new CatPostsAdapter(this, catPostsModelArrayList);
        catPostsList.setAdapter(catPostsAdapter);
        catPostsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPost(catPostsModelArrayList.get(position).getId());
            }
        });

        ImageView thisBack = findViewById(R.id.toolbar_recipe_back);
        thisBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getRecentPosts();
        getCategories();
    }

    public void openPost(String postID) {
        Intent intent = new Intent(getBaseContext(), PostDetailActivity.class);
        // The post is passed on only as its id string, under the extra key postID.
        intent.putExtra("postID", postID);
        startActivity(intent);
    }

    public void getRecentPosts() {
        getResults("RecentPosts", new ResultsListener() {
            @Override
            public void onResult(JSONObject item) throws JSONException {
                // Each item must carry post_id, post_title, post_desc and post_image. A missing
                // key throws, and getResults catches it, which ends its loop: earlier rows stay
                // and later ones are dropped.
                RecentModel recentModel = new RecentModel();
                recentModel.setId(item.getString("post_id"));
                recentModel.setTitle(item.getString("post_title"));
                recentModel.setDesc(item.getString("post_desc"));
                recentModel.setImage(item.getString("post_image"));
                recentModelArrayList.add(recentModel);
                // Notifies once per row, so a reply of 10 items refreshes the list 10 times.
                recentPostsAdapter.notifyDataSetChanged();
            }
        });
    }

    public void getCategories() {
        getResults("Categories", new ResultsListener() {
            @Override
            public void onResult(JSONObject item) throws JSONException {
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setId(item.getString("cat_id"));
                categoryModel.setTitle(item.getString("cat_title"));
                categoryModel.setImage(item.getString("cat_image"));
                categoryModelArrayList.add(categoryModel);
                categoriesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The list is cleared first, so posts of the previously opened category never show.
     */
    public void getCategoryPosts(String catID) {
        catPostsAdapter.clear();
        // The id is appended as it is, so category id 7 requests CategoryPosts?cat_id=7.
        getResults("CategoryPosts?cat_id=" + catID, new ResultsListener() {
            @Override
            public void onResult(JSONObject item) throws JSONException {
                CatPostsModel catPostsModel = new CatPostsModel();
                catPostsModel.setId(item.getString("post_id"));
                catPostsModel.setTitle(item.getString("post_title"));
                catPostsModel.setDesc(item.getString("post_desc"));
                catPostsModel.setImage(item.getString("post_image"));
                catPostsModelArrayList.add(catPostsModel);
                catPostsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called once per element of results, in order; a JSONException it throws ends the whole loop.
     */
    private interface ResultsListener {
        void onResult(JSONObject item) throws JSONException;
    }

    /**
     * GETs api_recipe_url + endpoint and hands each element of "results" to the listener. A
     * network or HTTP failure shows the error text.
     */
    public void getResults(String endpoint, final ResultsListener listener) {
        // Each request resets the screen: error text from an earlier failure is hidden and the
        // progress bar shown.
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);

        String url = getString(R.string.api_recipe_url) + endpoint;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so a reply that fails to parse leaves neither the
                        // progress bar nor the error text showing.
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The reply must be a JSON object with a results array. An empty array
                            // adds no rows and shows no message, and a malformed reply is only
                            // logged.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                listener.onResult(jsonArray.getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error lands here, including a timeout or a status outside 200 to 299.
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        });
        // Volley runs the request in the background and delivers both callbacks on the main
        // thread, so the listeners can touch views and adapters directly.
        requestQueue.add(stringRequest);
    }

    /**
     * While a category's posts show, back returns to the two lists; otherwise it leaves.
     */
    @Override
    public void onBackPressed() {
        if (catPostsList.getVisibility() == View.VISIBLE) {
            catPostsList.setVisibility(View.GONE);
            listsLayout.setVisibility(View.VISIBLE);
            // Restores the title that the category click replaced.
            toolbarTitle.setText(getString(R.string.main_recipes));
        } else {
            finish();
        }
    }
}
