/*
 * Shows a list of questions fetched from the API, lets the user switch between recent and
 * most-liked lists, open one question in a detail fragment, and post a new question through a
 * dialog. onCreate wires the views, starts the first load with type "main", then creates the list
 * and adapter that later responses fill. getQuestions and postQuestion send Volley requests whose
 * Authorization header is the token taken from the launching intent. A successful post and every
 * return from the detail view reload the "recent" list. The list and the detail frame take turns
 * being visible, switched by item clicks and by the back key or the toolbar back icon.
 */
package net.minemex.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minemex.R;
import net.minemex.adapters.QuestionsAdapter;
import net.minemex.fragments.FragmentQuestionDetail;
import net.minemex.models.QuestionsModel;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsActivity extends AppCompatActivity {

    /**
     * Token read from the "oAuth" intent extra. It is sent as the Authorization header on every
     * request here and passed to the detail fragment. It stays null if the extra is absent.
     */
    public String oAuthSK;

    public ProgressBar progressBar;
    public TextView errorText;
    /**
     * Backing list shared by the adapter and the item click handler, so a clicked position indexes
     * straight into it.
     */
    public ArrayList<QuestionsModel> questionsModelArrayList;
    public FrameLayout frameLayout;

    public QuestionsAdapter questionsAdapter;
    public ListView listView;
    public BottomNavigationView navView;

    public ImageView toolbar_menuback;

    /**
     * Maps the bottom navigation items to actions. Returning true marks the item as handled and
     * selected; any other id returns false.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.questions_recent:
                    getQuestions("recent");
                    return true;
                case R.id.questions_likes:
                    getQuestions("most_likes");
                    return true;
                case R.id.questions_add:
                    showQuestionAdd();
                    return true;
            }
            return false;
        }
    };

    /**
     * Builds the add-question dialog each time it is opened. Because it is not cancelable, it
     * closes only through the cancel button or a submit that passes validation.
     */
    private void showQuestionAdd() {
        final Dialog dialog = new Dialog(QuestionsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_question);
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only width and height change. They are
        // applied after show() at the end of this method.
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final EditText dTitle = dialog.findViewById(R.id.question_add_title);
        final EditText dContent = dialog.findViewById(R.id.question_add_content);

        // This watcher and the one below write into the same length label, so it shows the length
        // of whichever field changed last.
        dTitle.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                TextView result_len = dialog.findViewById(R.id.question_add_length);
                result_len.setText(getString(R.string.question_add_text_length) + dTitle.length());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        dContent.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                TextView result_len = dialog.findViewById(R.id.question_add_length);
                result_len.setText(getString(R.string.question_add_text_length) + dContent.length());
            }
            @Override

            public void beforeTextChanged(CharSequence s, int start,int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        dialog.findViewById(R.id.question_add_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Checks the title first and then the content, and sets an error only on the first field
        // that fails. A title needs at least 20 characters and the content at least 50. For
        // example, a 25-character title with 30 characters of content gets the min-content error
        // and nothing is posted.
        dialog.findViewById(R.id.question_add_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = dTitle.getText().toString();
                String content = dContent.getText().toString();
                if (!title.isEmpty()) {
                    if (title.length() >= 20) {
                        if (!content.isEmpty()) {
                            if (content.length() >= 50) {
                                // The dialog is dismissed right after the request is queued. The
                                // outcome is reported later by postQuestion's listeners.
                                postQuestion(title, content);
                                dialog.dismiss();
                            } else {
                                dContent.setError(getString(R.string.question_add_min_content));
                            }
                        } else {
                            dContent.setError(getString(R.string.fill_in_required));
                        }
                    } else {
                        dTitle.setError(getString(R.string.question_add_min_title));
                    }
                } else {
                    dTitle.setError(getString(R.string.fill_in_required));
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Loads questions of the given type and appends them to the shared list. "main" is the initial
     * load; other types first clear what is shown. The request is asynchronous, so the list fills
     * only when the response arrives.
     */
    public void getQuestions(final String type) {

        // Progressbar
        progressBar = findViewById(R.id.questions_progress);
        progressBar.setVisibility(View.VISIBLE);

        if (errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }

        // The "main" load runs from onCreate before the adapter exists, so skipping clear() for it
        // is what keeps this line from touching an unset adapter.
        if(!type.equals("main")){
            questionsAdapter.clear();
        }


        // The type goes into the query as is; "recent" gives api_url +
        // "Questions?type=recent&type2=questions".
        String url = getString(R.string.api_url) + "Questions?type=" + type + "&type2=questions";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response must be an object with a "questions" array. A missing
                            // key or field throws JSONException and goes to the catch below.
                            JSONObject object = new JSONObject(response);
                            JSONArray array = object.getJSONArray("questions");

                            for (int i = 0; i < array.length(); i++) {
                                QuestionsModel questionsModel = new QuestionsModel();
                                JSONObject jsonObject = array.getJSONObject(i);

                                String question_id = jsonObject.getString(Keys.KEY_QUES_ID);
                                String user_fullname = jsonObject.getString(Keys.KEY_QUES_FNAME);
                                String user_type =  jsonObject.getString(Keys.KEY_QUES_UTYPE);
                                String user_title = jsonObject.getString(Keys.KEY_QUES_TITLE);
                                String user_question = jsonObject.getString(Keys.KEY_QUES_CONTENT);
                                String user_likes = jsonObject.getString(Keys.KEY_QUES_LIKES);
                                String user_replies = jsonObject.getString(Keys.KEY_QUES_REPLY);
                                String user_photo = jsonObject.getString(Keys.KEY_QUES_PHOTO);
                                String user_date = jsonObject.getString(Keys.KEY_QUES_DATE);

                                // org.json returns JSON null as the string "null". An entry whose
                                // id and title are both null marks an empty result, so it shows
                                // the no-questions message instead of adding a row.
                                if(question_id.equals("null") && user_title.equals("null")) {
                                    errorText.setText(getString(R.string.question_no_exist));
                                    errorText.setVisibility(View.VISIBLE);
                                } else {
                                    questionsModel.setId(question_id);
                                    questionsModel.setUser_fullname(user_fullname);
                                    questionsModel.setUser_type(user_type);
                                    questionsModel.setUser_title(user_title);
                                    questionsModel.setUser_question(user_question);
                                    questionsModel.setUser_likes(user_likes);
                                    questionsModel.setUser_replies(user_replies);
                                    questionsModel.setUser_photo(user_photo);
                                    questionsModel.setUser_date(user_date);

                                    questionsModelArrayList.add(questionsModel);
                                    // The adapter is notified after each row, so the list redraws
                                    // while the loop runs.
                                    questionsAdapter.notifyDataSetChanged();
                                }
                                progressBar = findViewById(R.id.questions_progress);
                                progressBar.setVisibility(View.GONE);

                            }

                        } catch (JSONException e) {
                            // Parse failures end the load: the spinner is hidden and the error
                            // text is shown with whatever text it currently holds.
                            e.printStackTrace();
                            progressBar = findViewById(R.id.questions_progress);
                            progressBar.setVisibility(View.GONE);
                            errorText.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show the same error view as parse failures.
                progressBar = findViewById(R.id.questions_progress);
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", oAuthSK);

                return params;
            }
        };
        AppWidgets.getRequestQueue(getApplicationContext()).add(stringRequest);

    }

    /**
     * When the detail frame is open, back closes it and reloads "recent" instead of calling super.
     * Only from the list view does back finish the activity.
     */
    @Override
    public void onBackPressed() {
        frameLayout = findViewById(R.id.frame_question_detail);
        listView = findViewById(R.id.questions_list);

        if(frameLayout.getVisibility() == View.VISIBLE){
            frameLayout.setVisibility(View.GONE);
            // Removing the views drops the detail fragment's view from the frame before the list
            // is shown again.
            frameLayout.removeAllViews();
            listView.setVisibility(View.VISIBLE);
            navView.setVisibility(View.VISIBLE);

            getQuestions("recent");

        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        if(getIntent() != null) {
            // Without the extra this leaves oAuthSK null, and requests then send a null
            // Authorization value.
            oAuthSK = getIntent().getStringExtra("oAuth");
        } else {
            AppWidgets.SKToast(QuestionsActivity.this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 5000);
            finish();
        }

        frameLayout = findViewById(R.id.frame_question_detail);
        listView = findViewById(R.id.questions_list);
        navView = findViewById(R.id.nav_view);

        toolbar_menuback = findViewById(R.id.toolbar_menuback);
        errorText = findViewById(R.id.question_error);

        // Repeats the back-key logic so the toolbar icon behaves the same as the system back key.
        toolbar_menuback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout = findViewById(R.id.frame_question_detail);
                listView = findViewById(R.id.questions_list);

                if(frameLayout.getVisibility() == View.VISIBLE){
                    frameLayout.setVisibility(View.GONE);
                    frameLayout.removeAllViews();
                    listView.setVisibility(View.VISIBLE);
                    navView.setVisibility(View.VISIBLE);

                    getQuestions("recent");

                } else {
                    finish();
                }
            }
        });
        // Load the initial question list
        getQuestions("main");

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Create questions listView
        questionsModelArrayList = new ArrayList<>();
        questionsAdapter = new QuestionsAdapter(QuestionsActivity.this, questionsModelArrayList);
        listView.setAdapter(questionsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Passes the row's id, name, photo and user type plus the token to the detail
                // fragment. The position indexes the same list the adapter shows.
                Fragment fragment = FragmentQuestionDetail.newInstance(
                        questionsModelArrayList.get(position).getId(),
                        questionsModelArrayList.get(position).getUser_fullname(),
                        questionsModelArrayList.get(position).getUser_photo(),
                        questionsModelArrayList.get(position).getUser_type(),
                        oAuthSK);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_question_detail, fragment);
                transaction.addToBackStack(null);
                transaction.commit();

                // Swaps the list and navigation for the detail frame. onBackPressed and the
                // toolbar icon reverse this.
                frameLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                navView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts a new question as JSON with the stored user mail, title and content. A blocking
     * progress dialog stays up until either listener hides it. On success the "recent" list is
     * reloaded so the new question can appear.
     */
    public void postQuestion(final String q_title, final String q_content) {

        SharedPreferences verifyPref = getSharedPreferences(Keys.PREF_TITLE, MODE_PRIVATE);
        // Defaults to an empty string when no mail is stored, so the requireNonNull below passes
        // in that case.
        String user_mail = verifyPref.getString(Keys.PREF_ISMAIL, "");
        AppWidgets.progressDialog("show", QuestionsActivity.this);

        RequestQueue requestQueue;
        requestQueue = AppWidgets.getRequestQueue(QuestionsActivity.this);
        Map<String, String> postData = new HashMap<>();
        postData.put(Keys.USER_MAIL, Objects.requireNonNull(user_mail));
        postData.put("question_title", q_title);
        postData.put("question_content", q_content);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, getString(R.string.api_url) + "QuestionAdd", new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppWidgets.progressDialog("hide", QuestionsActivity.this);
                        try {
                            // Any status other than "SUCCESS", or a body without "status", is
                            // reported as a generic error toast and nothing is reloaded.
                            if (response.getString("status").equals("SUCCESS")) {
                                AppWidgets.SKToast(QuestionsActivity.this, getApplicationContext(), getString(R.string.question_add_success), "info", 2500);
                                getQuestions("recent");
                            } else {
                                AppWidgets.SKToast(QuestionsActivity.this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 2500);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppWidgets.SKToast(QuestionsActivity.this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 2500);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppWidgets.progressDialog("hide", QuestionsActivity.this);
                // A failed post shows the list's error view instead of a toast, with whatever text
                // that view currently holds.
                findViewById(R.id.question_error).setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", oAuthSK);
                return params;
            }
        };
        // Initial timeout 0 ms, with Volley's default retry count and backoff multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);

    }
}
