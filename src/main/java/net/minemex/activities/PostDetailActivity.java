/*
 * Shows one post fetched from the API by the "postID" extra, with share, comments and add-comment
 * buttons. getPostDetail sends a Volley GET and fills the views from the answer; the comments
 * button later reads the count shown, and opens CommentsActivity with the same id. addPostComment
 * opens a dialog that checks the fields and hands them to sendComment, which POSTs them as JSON
 * with the Wi-Fi IP and device model. Name and e-mail for the dialog come from a separate
 * preferences file named by Keys.PREF_TITLE. Unless the VIP flag is set, an interstitial and a
 * banner ad are loaded.
 */
package net.minemex.activities;

import app.util.CommonUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import net.minemex.R;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Loads a post by the "postID" extra and shows it, with buttons to share the app, add a comment or
 * view comments. The id, title and comment count of the last loaded post are kept in the default
 * SharedPreferences; the add-comment button reads the title from there.
 */
public class PostDetailActivity extends AppCompatActivity {

    //Define
    public TextView postTitle;
    public TextView postAuthor;
    /**
     * These views are looked up inside the response handler, so they stay null until a post has
     * been parsed.
     */
    public HtmlTextView postContent;
    public TextView postCommentCount;
    public ImageView postImage;
    /**
     * The file named by Keys.PREF_TITLE, distinct from the default preferences that hold the post;
     * the dialog reads the commenter's stored name and e-mail from it.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Reassigned each time addPostComment runs, so they always point to the most recent dialog's
     * fields.
     */
    public EditText addCommentName;
    public EditText addCommentMail;
    public EditText addCommentMessage;


    /**
     * Keeps the first limit characters and appends "...": truncate("abcdef", 4) gives "abcd...",
     * while a text of exactly limit characters comes back unchanged.
     */
    public static String truncate(final String text, final int limit) {
        return (text.length() > limit ? text.substring(0, limit) + "..." : text);
    }


    /**
     * The whole string must match Android's e-mail pattern, not just a part of it.
     */
    public boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        sharedPreferences = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);

        // Volley delivers the answer later on the main thread, so hiding the layout right after
        // queueing the request still happens before the response makes it visible.
        if (getIntent().getStringExtra("postID") != null) {
            getPostDetail();
            findViewById(R.id.postDetailLayout).setVisibility(View.GONE);
        } else {
            // finish does not end onCreate, so the ad and button setup below still run before the
            // activity closes.
            finish();
            AppWidgets.SKToast(this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 2500);

        }

        boolean isVIP = AppWidgets.getVIP(PostDetailActivity.this);
        if (!isVIP) {
            AppWidgets.interstitialAD();
            AdView mAdView = findViewById(R.id.adview_recipe_detail);
            mAdView.loadAd(AppWidgets.adRequest);
        } else {
            AdView mAdView = findViewById(R.id.adview_recipe_detail);
            mAdView.setVisibility(View.GONE);
        }

        ImageButton shareButton = findViewById(R.id.postShare);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share_text string directly followed by a store listing
                // URL built from this app's package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.setType("text/plain");

                // Without a check, startActivity would throw ActivityNotFoundException when no app
                // accepts plain-text sends.
                if (shareIntent.resolveActivity(getPackageManager()) == null) {
                    AppWidgets.SKToast(PostDetailActivity.this, getApplicationContext(), getString(R.string.no_activity_found), "error", 5000);
                } else {
                    startActivity(shareIntent);
                }
            }
        });

        ImageView arrowBack = findViewById(R.id.arrowBack);

        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The comment buttons get listeners whenever a post id was passed. They act on this
        // screen's post id and comment count; the title is read from preferences on each click.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (getIntent().getStringExtra("postID") != null) {

            ImageButton postAddComment = findViewById(R.id.postAddComment);

            postAddComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until getPostDetail stores this post's title, the value is whatever an
                    // earlier load left in preferences, or empty.
                    addPostComment(getIntent().getStringExtra("postID"), preferences.getString("post_title", ""));
                }
            });

            ImageView postComments = findViewById(R.id.postComments);

            postComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Compares the displayed text with "0" exactly, so any other text, including
                    // an empty count, opens the comments screen.
                    if (postCommentCount.getText().toString().equals("0")) {
                        AppWidgets.SKToast(PostDetailActivity.this, getApplicationContext(), getString(R.string.no_comment), "info", 5000);
                    } else {
                        Intent gotoComments = new Intent(getBaseContext(), CommentsActivity.class);
                        gotoComments.putExtra("postID", getIntent().getStringExtra("postID"));
                        startActivity(gotoComments);
                    }
                }
            });
        }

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
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    /**
     * Each element of "results" overwrites the same views and preferences, so with several
     * elements the last one wins. The layout is shown only once an element has been parsed; the
     * progress dialog is hidden after the elements, and on a malformed answer the error text shows.
     */
    public void getPostDetail() {

        // Every path of the request below hides this dialog again: success, malformed JSON and
        // network error.
        AppWidgets.progressDialog("show", this);

        final TextView errorTextDetail = findViewById(R.id.errorTextDetail);
        errorTextDetail.setVisibility(View.GONE);

        final String postId = getIntent().getStringExtra("postID");

        // For id "42" the URL is the api_recipe_url string followed by "Post?post_id=42".
        String url = getString(R.string.api_recipe_url) + "Post?post_id=" + postId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    final JSONArray jsonArray = jsonObject.getJSONArray("results");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject post = jsonArray.getJSONObject(i);

                        final String sPostID = post.getString("post_id");
                        final String sPostTitle = post.getString("post_title");
                        final String sPostImage = post.getString("post_image");
                        final String sPostContent = post.getString("post_content");
                        final String sPostAuthor = post.getString("post_author");
                        final String sCommentCount = post.getString("post_comment_count");

                        postTitle = findViewById(R.id.postTitle);
                        // Only the view is shortened: a 40-character title shows its first 32
                        // characters plus "...", while the full title is saved to preferences and
                        // later used in the dialog heading.
                        postTitle.setText(truncate(sPostTitle, 32));
                        postAuthor = findViewById(R.id.postAuthor);
                        postAuthor.setText(sPostAuthor);
                        postContent = findViewById(R.id.postContent);
                        postContent.setHtml(sPostContent);

                        postCommentCount = findViewById(R.id.postCommentCount);
                        postCommentCount.setText(sCommentCount);

                        postImage = findViewById(R.id.postImage);
                        // Picasso resizes the image to 250 by 141 pixels and shows no_image while
                        // loading and on failure.
                        Picasso.with(getApplicationContext()).load(sPostImage).placeholder(R.drawable.no_image).error(R.drawable.no_image).resize(250, 141).into(postImage);

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putString("post_id", sPostID);
                        editor.putString("post_title", sPostTitle);
                        editor.putString("post_comment_count", sCommentCount);
                        // apply writes in the background; the add-comment button reads these
                        // values back on a later click.
                        editor.apply();

                        findViewById(R.id.postDetailLayout).setVisibility(View.VISIBLE);
                    }
                    // With an empty "results" array, the dialog is hidden but the layout stays
                    // hidden and no error text appears.
                    AppWidgets.progressDialog("hide", PostDetailActivity.this);

                } catch (JSONException err) {
                    //Error
                    err.printStackTrace();
                    AppWidgets.progressDialog("hide", PostDetailActivity.this);
                    // A missing key in any element lands here; views already filled from earlier
                    // elements stay as they were.
                    errorTextDetail.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //error
                AppWidgets.progressDialog("hide", PostDetailActivity.this);
                // Network or HTTP failure: the same error text as for malformed JSON.
                errorTextDetail.setVisibility(View.VISIBLE);

            }
        });

        //Volley listen
        AppWidgets.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * The lint suppression covers the concatenated heading text set below.
     */
    @SuppressLint("SetTextI18n")
    public void addPostComment(final String postId, final String postTitle) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_comment, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();

        TextView addCommentPostTitle = dialogView.findViewById(R.id.addCommentPostTitle);
        // Heading is the post title followed by the add_comment_sub string.
        addCommentPostTitle.setText(CommonUtils.newStringBuilder(postTitle).append(getString(R.string.add_comment_sub)).toString());

        // Both default to "", so an unset preference leaves the field empty and editable.
        String namePref = sharedPreferences.getString(Keys.PREF_NAME, "");
        String isMailPref = sharedPreferences.getString(Keys.PREF_ISMAIL, "");

        addCommentName = dialogView.findViewById(R.id.addCommentName);
        addCommentMail = dialogView.findViewById(R.id.addCommentMail);
        addCommentMessage = dialogView.findViewById(R.id.addCommentMessage);
        // A stored name or e-mail is filled in and locked, so the commenter cannot change it in
        // this dialog; nothing here writes these preferences.
        if (!(namePref == null || namePref.isEmpty())) {
            addCommentName.setText(namePref, TextView.BufferType.EDITABLE);
            addCommentName.setEnabled(false);
        }
        if (!(isMailPref == null || isMailPref.isEmpty())) {
            addCommentMail.setText(isMailPref, TextView.BufferType.EDITABLE);
            addCommentMail.setEnabled(false);
        }

        Button addCommentBtnSubmit = dialogView.findViewById(R.id.addCommentBtnSubmit);

        addCommentBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty name, empty e-mail, empty message, then e-mail
                // format. Only the first failure is flagged and the dialog stays open, so an empty
                // name with a bad e-mail shows just the name error.
                if (TextUtils.isEmpty(getAddCommentName().getText().toString()))
                    getAddCommentName().setError(getResources().getString(R.string.fill_in_required));
                else if (TextUtils.isEmpty(getAddCommentMail().getText().toString()))
                    getAddCommentMail().setError(getResources().getString(R.string.fill_in_required));

                else if (TextUtils.isEmpty((getAddCommentMessage().getText().toString())))
                    getAddCommentMessage().setError(getResources().getString(R.string.fill_in_required));
                else if (!isValidEmail(getAddCommentMail().getText().toString()))
                    getAddCommentMail().setError(getResources().getString(R.string.add_comment_valid_mail));
                else {
                    // The dialog closes as soon as the request is queued; the outcome is reported
                    // later by a toast.
                    sendComment(postId, getAddCommentName().getText().toString(), getAddCommentMail().getText().toString(), getAddCommentMessage().getText().toString());
                    alertDialog.dismiss();
                }
            }
        });

        Button addCommentBtnCancel = dialogView.findViewById(R.id.addCommentBtnCancel);

        addCommentBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * These getters return the fields of the dialog opened most recently, because addPostComment
     * reassigns them.
     */
    private EditText getAddCommentName() {
        return addCommentName;
    }

    private EditText getAddCommentMail() {
        return addCommentMail;
    }

    private EditText getAddCommentMessage() {
        return addCommentMessage;
    }

    public void sendComment(String post_id, String commenter_name, String commenter_email, String commenter_comment) {

        AppWidgets.progressDialog("show", this);

        // Reads the IPv4 address of the current Wi-Fi connection, formatted in dotted form, to
        // send along with the comment.
        String ipAddress = Formatter.formatIpAddress(((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        String deviceModel = Build.MODEL;

        RequestQueue queue = AppWidgets.getRequestQueue(this);
        String url = getString(R.string.api_recipe_url) + "AddComment";

        Map<String, String> params = new HashMap<>();

        params.put("post_id", post_id);
        params.put("commenter_name", commenter_name);
        params.put("commenter_email", commenter_email);
        params.put("commenter_comment", commenter_comment);
        params.put("commenter_ip", ipAddress);
        params.put("commenter_device", deviceModel);

        // The map becomes the JSON body of the POST, with the six keys above as string fields.
        JSONObject jsonObject = new JSONObject(params);
        queue.add(new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppWidgets.progressDialog("hide", PostDetailActivity.this);
                // The response body is not inspected; any successful HTTP answer counts as a
                // posted comment.
                AppWidgets.SKToast(PostDetailActivity.this, getApplicationContext(), getString(R.string.add_comment_success), "info", 5000);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppWidgets.progressDialog("hide", PostDetailActivity.this);
                AppWidgets.SKToast(PostDetailActivity.this, getApplicationContext(), getString(R.string.add_comment_failed), "error", 5000);
            }
        }));

    }
}
