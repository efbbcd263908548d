/*
 * Shows one discussion passed in through Intent extras and manages its replies over an HTTP API
 * through Volley. onCreate stores the extras, fills the header views, wires the buttons and starts
 * getReplies. getReplies parses the server's replies into the shared list behind repliesAdapter
 * and switches the error label, progress view and comments bar. The add button opens a reply
 * dialog whose submit runs postReply, and a SUCCESS status makes getReplies("again") clear and
 * reload the list. The comments bar opens a full-screen dialog that displays the same adapter, so
 * reloads also refresh it. Both requests send the "oAuth" extra as the Authorization header.
 */
package net.minemex.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minemex.R;
import net.minemex.adapters.RepliesAdapter;
import net.minemex.models.QuestionsModel;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionsActivity extends AppCompatActivity {

    /**
     * Values copied from the launching Intent's extras. fullId selects which discussion's replies
     * are fetched and posted, and fulloAuth is sent as the Authorization header of both requests.
     */
    public String fullId, fullTitle, fullImage, fullContent, fullReplies, fulloAuth;
    /**
     * discussions_error serves as both the no-replies message and the server-error message, and
     * only its text tells them apart.
     */
    public TextView discussions_error, discussions_title, discussions_content, discussions_replies, discussions_comments;
    public ImageView discussions_img;
    public RepliesAdapter repliesAdapter;
    /**
     * Backing list handed to repliesAdapter. getReplies appends to it, and the same adapter also
     * feeds the comments dialog.
     */
    public ArrayList<QuestionsModel> questionsModelArrayList;
    public FloatingActionButton floatingActionButtonAdd;
    /**
     * The comments bar: shown when a reply is added, hidden when the server returns the no-replies
     * entry, and clicking it opens the comments dialog.
     */
    public RelativeLayout relativeLayout;

    /**
     * Opens a non-cancelable dialog that reuses the question-add layout for a reply, so only its
     * cancel and submit buttons close it.
     */
    private void showRepliesAdd() {

        /**
         * Let's create an instance first of our Dialog.
         */
        final Dialog dialog = new Dialog(this);

        /**
         * No title bar.
         */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /**
         * Add Custom View Here.
         */
        dialog.setContentView(R.layout.dialog_add_question);

        /**
         * Whether the dialog can be cancelled.
         */
        dialog.setCancelable(false);

        /**
         * WindowManager.LayoutParams
         */
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        /**
         * copy from Dialog
         */
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LinearLayout addLayout = dialog.findViewById(R.id.question_add);
        final EditText addContent = dialog.findViewById(R.id.question_add_content);

        // Hides the layout's question_add section, which this reply form does not use.
        addLayout.setVisibility(View.GONE);
        addContent.setHint(getString(R.string.question_replies_add_text));

        addContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit: the label shows the fixed prefix string followed by
                // the current character count, e.g. the prefix plus 12 after twelve characters.
                TextView questionAddLength = dialog.findViewById(R.id.question_add_length);
                questionAddLength.setText(getString(R.string.question_add_text_length) + addContent.length());
            }
        });

        dialog.findViewById(R.id.question_add_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.question_add_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author is identified by the mail saved in shared preferences, and an empty
                // string is sent if none is stored.
                SharedPreferences sp = getSharedPreferences(Keys.PREF_TITLE, MODE_PRIVATE);
                String userMail = sp.getString(Keys.PREF_ISMAIL, "");

                String replyContent = addContent.getText().toString();

                // There are three cases. Empty text gets the required-field error, 25 or more
                // characters posts and closes the dialog, and 1 to 24 characters gets the
                // minimum-length error, so 24 is refused and 25 accepted.
                if (replyContent.isEmpty()) {
                    addContent.setError(getString(R.string.fill_in_required));
                } else if (replyContent.length() >= 25) {
                    postReply(userMail, fullId, replyContent);
                    // Dismissed right after the request is queued, so failures are reported by
                    // toast rather than in this dialog.
                    dialog.dismiss();
                } else {
                    addContent.setError(getString(R.string.question_add_min_content));
                }


            }
        });

        dialog.show();
        // The copied attributes with the new width and height are applied to the window once the
        // dialog is showing.
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Fetches the replies of fullId. "again" empties the adapter first so a reload does not
     * duplicate entries, while any other value such as "main" appends to the current list.
     */
    public void getReplies(final String action) {
        showLoading();

        if (action.equals("again")) {
            repliesAdapter.clear();
        }

        // GET query built from the discussion id and the fixed type discussions.
        String url = getString(R.string.api_url) + "Replies?get_id=" + fullId + "&type=discussions";

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // The body must be an object with a "replies" array. A missing key or non-JSON
                    // text throws and lands in the catch below.
                    JSONArray responseArray = responseObject.getJSONArray("replies");

                    for (int i = 0; i < responseArray.length(); i++) {
                        QuestionsModel questionsModel = new QuestionsModel();
                        JSONObject object = responseArray.getJSONObject(i);

                        String user_question = object.getString("reply_content");
                        String user_fullname = object.getString("user_fullname");
                        String user_image = object.getString("user_photo");
                        String user_type = object.getString("user_type");

                        // org.json's getString returns the text "null" for a JSON null, so an
                        // entry with null content is read as the no-replies marker. The error
                        // label then shows the no-replies text and the comments bar is hidden.
                        if (user_question.equals("null")) {
                            discussions_error.setText(getString(R.string.dis_replies_no_exist));
                            discussions_error.setTextColor(getResources().getColor(R.color.colorRed));
                            discussions_error.setVisibility(View.VISIBLE);
                            if (relativeLayout.getVisibility() == View.VISIBLE) {
                                relativeLayout.setVisibility(View.GONE);
                            }
                        } else {
                            /** Add values to arraylist. **/
                            questionsModel.setUser_question(user_question);
                            questionsModel.setUser_fullname(user_fullname);
                            questionsModel.setUser_photo(user_image);
                            questionsModel.setUser_type(user_type);

                            // Each valid entry is appended and the adapter notified, which also
                            // refreshes the comments dialog if it is open.
                            questionsModelArrayList.add(questionsModel);
                            repliesAdapter.notifyDataSetChanged();

                            relativeLayout.setVisibility(View.VISIBLE);
                            if (discussions_error.getVisibility() == View.VISIBLE) {
                                discussions_error.setVisibility(View.GONE);
                            }
                            // The count comes from the whole array length, not from the entries
                            // added. With three entries the text is formatted with 3 on every
                            // pass, even if one of them is a "null" entry.
                            discussions_comments.setText(String.format(getString(R.string.question_details_comments), String.valueOf(responseArray.length())));
                        }


                        // Runs once per element. With an empty array the loop body never runs, so
                        // the progress view and the labels keep their current state.
                        hideLoading();
                    }
                } catch (JSONException e) {
                    // Parse failures are shown with the same server-offline text as network
                    // errors.
                    e.printStackTrace();
                    hideLoading();
                    discussions_error.setText(getString(R.string.server_offline));
                    discussions_error.setTextColor(getResources().getColor(R.color.colorRed));
                    discussions_error.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors hide the progress view and show the server-offline text.
                // The list is left as it was, which in the "again" case means already cleared.
                hideLoading();
                discussions_error.setText(getString(R.string.server_offline));
                discussions_error.setTextColor(getResources().getColor(R.color.colorRed));
                discussions_error.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", fulloAuth);
                return headers;
            }
        };
        // Queued on the shared queue from AppWidgets, built from the application context. The
        // callbacks run later, after the calling code returns.
        AppWidgets.getRequestQueue(Objects.requireNonNull(getApplicationContext())).add(request);

    }

    /**
     * Posts a reply as a JSON body with the user mail, target id, text and type discussions, and
     * shows a progress dialog until a response or error arrives.
     */
    public void postReply(String userMail, String typeId, String replyText) {
        AppWidgets.progressDialog("show", DiscussionsActivity.this);

        RequestQueue queue = AppWidgets.getRequestQueue(DiscussionsActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put(Keys.USER_MAIL, userMail);
        params.put("type_id", typeId);
        params.put("replies_content", replyText);
        params.put("type", "discussions");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, (getString(R.string.api_url) + "RepliesAdd"), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppWidgets.progressDialog("hide", DiscussionsActivity.this);

                try {
                    // Only status "SUCCESS" counts as posted and reloads the list through
                    // getReplies("again"). Any other status, or a body without a status, gives the
                    // generic error toast.
                    switch (response.getString("status")) {
                        case "SUCCESS":
                            AppWidgets.SKToast(DiscussionsActivity.this, DiscussionsActivity.this.getApplicationContext(), getString(R.string.discussions_replies_success), "info", 2500);
                            getReplies("again");
                            break;
                        default:
                            AppWidgets.SKToast(DiscussionsActivity.this, DiscussionsActivity.this.getApplicationContext(), getString(R.string.something_went_wrong), "error", 2500);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppWidgets.SKToast(DiscussionsActivity.this, DiscussionsActivity.this.getApplicationContext(), getString(R.string.something_went_wrong), "error", 2500);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppWidgets.progressDialog("hide", DiscussionsActivity.this);
                AppWidgets.SKToast(DiscussionsActivity.this, DiscussionsActivity.this.getApplicationContext(), getString(R.string.server_offline), "error", 2500);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", fulloAuth);
                return headers;
            }
        };

        // Passes 0 as the initial timeout in milliseconds while keeping Volley's default retry
        // count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Both loading helpers look up the progress view on each call rather than caching it.
     */
    public void hideLoading() {
        findViewById(R.id.dis_fragment_progress).setVisibility(View.GONE);
    }

    public void showLoading() {
        findViewById(R.id.dis_fragment_progress).setVisibility(View.VISIBLE);
    }

    /**
     * Opens a full-screen, cancelable dialog listing the replies. It binds the activity's own
     * adapter, so it shows what getReplies has loaded and follows later reloads.
     */
    private void showComments() {
        /**
         * Let's create an instance first of our Dialog.
         */
        final Dialog dialog = new Dialog(this, R.style.AppTheme_NoActionBar);

        /**
         * No title bar.
         */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /**
         * Add Custom View Here.
         */
        dialog.setContentView(R.layout.dialog_comments);

        /**
         * Whether the dialog can be cancelled.
         */
        dialog.setCancelable(true);

        /**
         * WindowManager.LayoutParams
         */
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        /**
         * copy from Dialog
         */
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The count is read once when the dialog opens, so this label does not change if replies
        // reload while the dialog is showing.
        if (repliesAdapter != null) {
            TextView count = dialog.findViewById(R.id.comments_count);
            count.setText(String.format(getString(R.string.comments), String.valueOf(repliesAdapter.getCount())));
        }
        ListView commentsList = dialog.findViewById(R.id.comments_list);
        commentsList.setAdapter(repliesAdapter);

        dialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // As in the reply dialog, the full-screen width and height are applied only after show().
        dialog.getWindow().setAttributes(layoutParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussoions);

        // All setup depends on the launching Intent. The extras are read as strings, and any
        // missing one stays null.
        if (getIntent() != null) {
            fullId = getIntent().getStringExtra("dataID");
            fullTitle = getIntent().getStringExtra("dataTitle");
            fullImage = getIntent().getStringExtra("dataImage");
            fullContent = getIntent().getStringExtra("dataContent");
            fullReplies = getIntent().getStringExtra("dataReplies");
            fulloAuth = getIntent().getStringExtra("oAuth");

            discussions_error = findViewById(R.id.discussions_error);
            discussions_img = findViewById(R.id.discussions_detail_img);
            discussions_title = findViewById(R.id.discussions_detail_title);
            discussions_content = findViewById(R.id.discussions_detail_content);
            discussions_replies = findViewById(R.id.discussions_detail_replies);
            discussions_comments = findViewById(R.id.discussions_comments);
            floatingActionButtonAdd = findViewById(R.id.discussions_add_btn);

            /** Set values. **/
            discussions_title.setText(fullTitle);
            discussions_content.setText(fullContent);
            // The replies extra is inserted into the format string as given, not parsed as a
            // number.
            discussions_replies.setText(String.format(getString(R.string.dis_joined2), fullReplies));


            /** Check the value of the Image. **/
            if (fullImage != null && !fullImage.isEmpty()) {
                /** If there is a value call Picasso and set the image. **/
                Picasso.with(this)
                        .load(fullImage)
                        .placeholder(R.drawable.no_image)
                        .into(discussions_img);
            }

            // Called before the list, adapter and relativeLayout are assigned. This works because
            // Volley posts its callbacks to the main thread, which runs them only after onCreate
            // returns, and "main" does not touch the adapter.
            getReplies("main");

            /** Create new object of the questionsModelArrayList. **/
            questionsModelArrayList = new ArrayList<>();

            /** Create new object of the repliesAdapter. **/
            repliesAdapter = new RepliesAdapter(this.getApplicationContext(), questionsModelArrayList);

            // The add button is the only path to the reply dialog and so to postReply.
            floatingActionButtonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepliesAdd();
                }
            });

            relativeLayout = findViewById(R.id.dis_com_relative);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showComments();
                }
            });

            ImageView toolbar_discussion_back = findViewById(R.id.toolbar_discussion_back);
            toolbar_discussion_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar back icon closes this activity without any request being
                    // cancelled.
                    finish();
                }
            });
        }

    }
}
