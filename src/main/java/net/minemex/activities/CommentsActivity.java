/*
 * Screen that loads and lists the comments for the post whose ID arrives as the postID intent
 * extra. onCreate starts the Volley request and builds the list and adapter; the response callback
 * then fills that list and hides the progress bar. Without a postID, or when the request or its
 * JSON fails, the activity finishes and shows an error toast.
 */
package net.minemex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import net.minemex.R;
import net.minemex.adapters.CommentsAdapter;
import net.minemex.models.CommentsModel;
import net.minemex.utils.AppWidgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends AppCompatActivity {


    // Widget
    public ProgressBar progressBar;

    // Data
    public ArrayList<CommentsModel> commentsModelArrayList;
    public CommentsAdapter commentsAdapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // getComments runs before the list and adapter are assigned; this works because Volley
        // delivers the response later on the main thread, after onCreate has returned.
        if(getIntent().getStringExtra("postID") != null) {
            getComments();
            commentsModelArrayList = new ArrayList<>();
            commentsAdapter = new CommentsAdapter(this, commentsModelArrayList);
            ListView listView = findViewById(R.id.listViewComments);
            listView.setAdapter(commentsAdapter);

        } else {
            // The toast still shows after finish, since finish only schedules the activity to
            // close.
            finish();
            AppWidgets.SKToast(this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 2500);
        }
    }

    public void getComments() {
        progressBar = findViewById(R.id.progressBarComments);
        progressBar.setVisibility(View.VISIBLE);

        String postId = getIntent().getStringExtra("postID");
        // postId is appended to the query string as-is; the base URL comes from the api_recipe_url
        // string resource.
        String url = getString(R.string.api_recipe_url) + "Comments?post_id=" + postId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Each entry must have comment_author, comment_author_email and
                    // comment_content; any missing key throws JSONException, which closes the
                    // screen.
                    JSONArray jsonArray = jsonObject.getJSONArray("comments");
                    for(int i = 0; i < jsonArray.length(); i++) {
                        CommentsModel commentsModel = new CommentsModel();
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String commentAuthor = jsonObj.getString("comment_author");
                        String commentAuthorEmail = jsonObj.getString("comment_author_email");
                        String commentContent = jsonObj.getString("comment_content");

                        commentsModel.setCommentAuthor(commentAuthor);
                        commentsModel.setCommentAuthorEmail(commentAuthorEmail);
                        commentsModel.setCommentContent(commentContent);
                        commentsModelArrayList.add(commentsModel);
                        commentsAdapter.notifyDataSetChanged();
                    }
                    // The progress bar is hidden only after the whole array parses; an empty
                    // comments array just hides it and leaves the list empty.
                    progressBar = findViewById(R.id.progressBarComments);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                    AppWidgets.SKToast(CommentsActivity.this, getApplicationContext(), getString(R.string.server_offline), "error", 5000);
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                // Network and server errors end the same way as bad JSON: the screen closes with
                // the server_offline toast.
                finish();
                AppWidgets.SKToast(CommentsActivity.this, getApplicationContext(), getString(R.string.server_offline), "error", 5000);
            }
        });

        AppWidgets.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * finish runs before super.onBackPressed, whose default behavior also finishes the activity.
     */
    @Override public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }
}
