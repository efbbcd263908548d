/*
 * Shows one question and its replies, and lets the user like the question or post a reply.
 * newInstance packs the question id, author name, photo, author type and auth token into the
 * arguments, and onCreateView reads them back, fills the author header and starts two GET
 * requests. getQuestion fills the title, body, likes and date. getReplies shows the first reply in
 * its own card and loads the rest into questionsModelArrayList behind repliesAdapter, which
 * showComments lists in a full-screen dialog. postLike and postReply send POST requests, and a
 * successful reply reloads the replies through getReplies with "again".
 */
package net.minemex.fragments;

import app.util.CommonUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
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

public class FragmentQuestionDetail extends Fragment {

    /**
     * Holds every reply after the first one in the response, filled by getReplies and emptied
     * through repliesAdapter.clear() on a reload; it is created only when arguments exist.
     */
    public ArrayList<QuestionsModel> questionsModelArrayList;
    /**
     * Wraps questionsModelArrayList; getReplies notifies it after each add, and showComments hands
     * it to the dialog's ListView and reads its count.
     */
    public RepliesAdapter repliesAdapter;

    /**
     * Views of the single-reply card (contentCardView), which shows the first entry of the replies
     * array.
     */
    public TextView user_fullname_text, user_type_text, user_replies, question_detail_type;
    public ImageView user_img, user_img_type, question_detail_type_img;

    /**
     * question_details_comments shows the count of replies after the first, and is set each time a
     * later reply is added.
     */
    public TextView question_detail_date, question_detail_title, question_detail_content, question_details_comments;
    public TextView question_detail_likes, question_detail_fullname, question_detail_error;
    public CircularImageView question_detail_photo;
    /**
     * cardView is the tappable card that opens the comments dialog; contentCardView holds the
     * first reply. getReplies toggles both.
     */
    public CardView cardView, contentCardView;
    /**
     * Copied from the arguments in onCreateView; fulloAuth is sent as the Authorization header of
     * every request here, and fullName fills the "no replies" message.
     */
    public String fulloAuth, fullName, fullPhoto, fullType;
    public FloatingActionButton user_add_like_btn, user_add_comment_btn;
    /**
     * Question id, used as question_id in the question URL, get_id in the replies URL and type_id
     * in the like and reply bodies.
     */
    public String fullID;

    /**
     * These static helpers let code holding a FragmentQuestionDetail reach its private dialog and
     * like methods and its views and list without touching the fields directly.
     */
    public static void callShowComments(FragmentQuestionDetail detail) {
        detail.showComments();
    }

    public static void callShowRepliesAdd(FragmentQuestionDetail detail, View view) {
        detail.showRepliesAdd(view);
    }

    public static void callPostLike(FragmentQuestionDetail detail, String typeId) {
        detail.postLike(typeId);
    }

    public static TextView getQuestionDetailError(FragmentQuestionDetail detail) {
        return detail.question_detail_error;
    }

    public static CardView getContentCardView(FragmentQuestionDetail detail) {
        return detail.contentCardView;
    }

    public static CardView getCardView(FragmentQuestionDetail detail) {
        return detail.cardView;
    }

    public static ArrayList getQuestionsModelArrayList(FragmentQuestionDetail detail) {
        return detail.questionsModelArrayList;
    }

    public static RepliesAdapter getRepliesAdapter(FragmentQuestionDetail detail) {
        return detail.repliesAdapter;
    }

    /**
     * The bundle keys written here must match the ones onCreateView reads; the author name goes in
     * under "dataFullName", not the parameter's spelling.
     */
    public static FragmentQuestionDetail newInstance(String dataId, String dataFullname, String dataPhoto, String dataType, String dataoAuth) {
        final FragmentQuestionDetail fragment = new FragmentQuestionDetail();
        final Bundle args = new Bundle();

        args.putSerializable("dataId", dataId);
        args.putSerializable("dataFullName", dataFullname);
        args.putSerializable("dataPhoto", dataPhoto);
        args.putSerializable("dataType", dataType);
        args.putSerializable("dataoAuth", dataoAuth);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Inflates the layout and binds every view first, so the request callbacks and helpers can use
     * the fields. With arguments present it fills the author header, wires the like and reply
     * buttons and starts both requests. Without arguments it only hides the progress indicator.
     * The card click listener is attached in both cases.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question_detail, container, false);

        contentCardView = rootView.findViewById(R.id.user_content_area);
        cardView = rootView.findViewById(R.id.question_details_com_cardview);
        question_detail_fullname = rootView.findViewById(R.id.question_detail_fullname);
        question_detail_date = rootView.findViewById(R.id.question_detail_date);
        question_detail_title = rootView.findViewById(R.id.question_detail_title);
        question_detail_content = rootView.findViewById(R.id.question_detail_content);
        question_detail_likes = rootView.findViewById(R.id.question_detail_likes);
        question_detail_photo = rootView.findViewById(R.id.question_detail_img);
        question_detail_type = rootView.findViewById(R.id.question_detail_type);
        question_detail_type_img = rootView.findViewById(R.id.question_detail_type_img);
        user_add_like_btn = rootView.findViewById(R.id.user_add_like_btn);
        user_add_comment_btn = rootView.findViewById(R.id.user_add_comment_btn);
        question_detail_error = rootView.findViewById(R.id.question_detail_error);
        question_details_comments = rootView.findViewById(R.id.question_details_comments);

        user_fullname_text = rootView.findViewById(R.id.user_fullname);
        user_replies = rootView.findViewById(R.id.user_replies);
        user_img = rootView.findViewById(R.id.user_img);
        user_type_text = rootView.findViewById(R.id.user_type);
        user_img_type = rootView.findViewById(R.id.user_img_type);

        if (getArguments() != null) {
            // String.valueOf turns a missing entry into the text "null", so these fields are never
            // null, though they may hold that text.
            fullID = String.valueOf(getArguments().getSerializable("dataId"));
            fullName = String.valueOf(getArguments().getSerializable("dataFullName"));
            fullPhoto = String.valueOf(getArguments().getSerializable("dataPhoto"));
            fullType = String.valueOf(getArguments().getSerializable("dataType"));
            fulloAuth = String.valueOf(getArguments().getSerializable("dataoAuth"));

            question_detail_fullname.setText(fullName);
            question_detail_type.setText(fullType);

            // A type matching no case leaves the raw type text visible and the badge image
            // unchanged. "normal" hides both the label and the badge. The other four cases replace
            // the label with a string resource and tint the badge blue or yellow.
            switch (fullType) {
                case "normal":
                    question_detail_type.setVisibility(View.GONE);
                    question_detail_type_img.setVisibility(View.GONE);
                    break;
                case "dogrulanmis":
                    question_detail_type.setText(getString(R.string.user_approved));
                    question_detail_type_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_approved));
                    question_detail_type_img.setColorFilter(getResources().getColor(R.color.colorBlue));
                    break;
                case "vip":
                    question_detail_type.setText(getString(R.string.user_vip));
                    question_detail_type_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_vip));
                    question_detail_type_img.setColorFilter(getResources().getColor(R.color.colorYellow));
                    break;
                case "editor":
                    question_detail_type.setText(getString(R.string.user_editor));
                    question_detail_type_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_editor));
                    question_detail_type_img.setColorFilter(getResources().getColor(R.color.colorBlue));
                    break;
                case "yonetici":
                    question_detail_type.setText(getString(R.string.user_admin));
                    question_detail_type_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_admin));
                    question_detail_type_img.setColorFilter(getResources().getColor(R.color.colorYellow));
                    break;
            }

            // Loads the author photo at 200x200 and shows no_image while loading and on failure;
            // an empty photo string leaves the view's default image.
            if (fullPhoto != null && !fullPhoto.isEmpty())
                Picasso.with(getActivity())
                        .load(fullPhoto)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .resize(200, 200)
                        .into(question_detail_photo);

            // The like targets the question itself, so the question id is passed as the liked
            // item's id.
            user_add_like_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postLike(fullID);
                }
            });
            // rootView is handed on so that, after a reply is posted, getReplies can toggle the
            // progress indicator inside this layout.
            user_add_comment_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepliesAdd(rootView);
                }
            });

            // Both requests go out at once and run independently; each toggles the same progress
            // indicator, so it hides when either response arrives.
            getQuestion(rootView);
            getReplies(rootView, "main");

            // The list and adapter must exist before any reply response is handled, because that
            // handler adds to the list and notifies the adapter through the static getters.
            questionsModelArrayList = new ArrayList<>();
            repliesAdapter = new RepliesAdapter(getActivity(), questionsModelArrayList);
        } else {
            // With no arguments there is no id to load, so only the progress indicator is hidden
            // and the question views stay empty.
            hideLoading(rootView);
        }

        // Attached outside the arguments branch, so the card opens the dialog even when
        // repliesAdapter is null; showComments then skips the count and sets a null adapter.
        rootView.findViewById(R.id.question_details_com_cardview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments();
            }
        });

        return rootView;
    }

    /**
     * Posts a like for the given id, with the stored e-mail taken from shared preferences,
     * defaulting to an empty string. A progress dialog shows until either callback hides it.
     */
    private void postLike(String type_id) {
        final SharedPreferences titlePrefs = getActivity().getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
        String likeMail = titlePrefs.getString(Keys.PREF_ISMAIL, "");

        AppWidgets.progressDialog("show", getActivity());

        final RequestQueue requestQueue = AppWidgets.getRequestQueue(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("type_id", type_id);
        params.put("type", "questions");
        // getString was given a non-null default, so requireNonNull passes here unless the stored
        // value itself is null.
        params.put(Keys.USER_MAIL, Objects.requireNonNull(likeMail));

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getActivity().getString(R.string.api_url) + "AddLike",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Callbacks can arrive after the fragment has left its activity; returning
                        // early avoids calling getActivity() and getString() on a detached
                        // fragment.
                        if (!isAdded()) return;
                        String status = null;
                        AppWidgets.progressDialog("hide", getActivity());
                        try {
                            status = response.getString("status");
                            // Only the exact status "ALREADY LIKED" gets the already-liked toast;
                            // any other status string, including an error status, shows the liked
                            // toast.
                            if (status.equals("ALREADY LIKED")) {
                                AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.user_already), "info", 2500);
                            } else {
                                AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.user_liked), "info", 2500);
                            }
                        } catch (JSONException e) {
                            // A response without a "status" field lands here; the progress dialog
                            // was already hidden before the parse, so only the error toast
                            // remains.
                            e.printStackTrace();
                            AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.something_went_wrong), "error", 3000);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        AppWidgets.progressDialog("hide", getActivity());
                        AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.server_offline), "error", 5000);
                    }
                }
        ) {
            // Every request in this class overrides getHeaders the same way, with a JSON content
            // type and the raw fulloAuth value as Authorization.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", fulloAuth);
                return headers;
            }
        };

        // Sets an initial timeout of 0 ms while keeping Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Opens a full-screen, cancelable dialog that lists the replies held in repliesAdapter, headed
     * by a count from the comments format string. For example, 4 list entries give the text from
     * R.string.comments with "4" filled in.
     */
    private void showComments() {
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comments);
        dialog.setCancelable(true);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The count text is set only for a non-null adapter; the ListView is given the adapter
        // either way.
        if (repliesAdapter != null)
            ((TextView) dialog.findViewById(R.id.comments_count)).setText(String.format(getString(R.string.comments), String.valueOf(repliesAdapter.getCount())));
        ((ListView) dialog.findViewById(R.id.comments_list)).setAdapter(repliesAdapter);

        dialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The match-parent size prepared in lp is applied to the window after show(), with the
        // other attributes copied from the dialog's own window.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Reuses the add-question dialog layout for a reply. The title section is hidden, so only the
     * body field, a live length counter and the cancel and submit buttons remain.
     */
    private void showRepliesAdd(final View view) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_question);
        // Not cancelable, so back presses and outside touches do not close it; only cancel or a
        // valid submit dismisses it.
        dialog.setCancelable(false);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final LinearLayout qst_add_ly_title = dialog.findViewById(R.id.question_add);
        final EditText qst_add_edit_content = dialog.findViewById(R.id.question_add_content);

        // Hides the title block so the layout serves as a reply form, and swaps the body hint for
        // the reply prompt.
        qst_add_ly_title.setVisibility(View.GONE);
        qst_add_edit_content.setHint(getString(R.string.question_replies_add_text));

        // After each edit the counter shows the label followed by the current length, e.g. label +
        // "30" once 30 characters are typed; the other two callbacks are empty.
        qst_add_edit_content.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                final TextView lengthText = dialog.findViewById(R.id.question_add_length);
                lengthText.setText(getString(R.string.question_add_text_length) + qst_add_edit_content.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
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

        // Validation order: empty text gets the required-field error, then anything under 25
        // characters gets the minimum-length error. For example, a 24-character reply is rejected
        // and a 25-character one is sent.
        dialog.findViewById(R.id.question_add_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences titlePrefs = getActivity().getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
                String postMail = titlePrefs.getString(Keys.PREF_ISMAIL, "");
                String postContent = qst_add_edit_content.getText().toString();

                if (postContent.isEmpty())
                    qst_add_edit_content.setError(getString(R.string.fill_in_required));
                else if (postContent.length() < 25)
                    qst_add_edit_content.setError(getString(R.string.question_add_min_content));
                else {
                    // The dialog closes as soon as the request is queued, so the outcome is
                    // reported only through the toasts in postReply.
                    postReply(postMail, fullID, postContent, view);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Posts a reply to the question with type "questions". Only a "SUCCESS" status reloads the
     * replies, passing "again" so the old list is cleared before refilling. Any other status, a
     * parse failure or a network error only shows a toast.
     */
    public void postReply(String email_us, String get_id, String content, final View view) {
        AppWidgets.progressDialog("show", getActivity());

        final RequestQueue requestQueue = AppWidgets.getRequestQueue(getActivity());

        Map<String, String> params = new HashMap<>();
        params.put(Keys.USER_MAIL, email_us);
        params.put("type_id", get_id);
        params.put("replies_content", content);
        params.put("type", "questions");

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getString(R.string.api_url) + "RepliesAdd",
                new JSONObject(params),
                response -> {
                    if (!isAdded()) return;
                    AppWidgets.progressDialog("hide", getActivity());
                    String status;

                    try {
                        status = response.getString("status");
                        if (status.equals("SUCCESS")) {
                            AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.question_replies_success), "info", 2500);
                            // The view passed down from the dialog lets getReplies find the
                            // progress indicator in this fragment's layout.
                            getReplies(view, "again");
                        } else
                            AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.something_went_wrong), "error", 2500);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.something_went_wrong), "error", 2500);
                    }
                },
                error -> {
                    if (!isAdded()) return;
                    AppWidgets.progressDialog("hide", getActivity());
                    AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.server_offline), "error", 5000);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", fulloAuth);
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the question by id and fills the title, body, like count and date. It also wires the
     * share button to send the title plus a store link built from the app's package name.
     */
    public void getQuestion(final View view) {
        showLoading(view);

        // fullID is appended as-is to the query string, so the URL carries whatever text the
        // argument held, including "null".
        String url = getString(R.string.api_url) + "UserQuestion?question_id=" + fullID;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray results = jsonObj.getJSONArray("result");
                            // Each entry in "result" overwrites the same views, so with several
                            // entries the last one wins.
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);

                                final String title = result.getString(Keys.KEY_QUES_TITLE);
                                final String content = result.getString(Keys.KEY_QUES_CONTENT);
                                final String likes = result.getString(Keys.KEY_QUES_LIKES);
                                final String date = result.getString(Keys.KEY_QUES_DATE);

                                question_detail_title.setText(title);
                                question_detail_content.setText(content);
                                // The like count is shown directly followed by the likes label
                                // resource, e.g. "12" plus the label.
                                question_detail_likes.setText(likes + getString(R.string.likes));
                                question_detail_date.setText(date);

                                ImageView share = view.findViewById(R.id.question_detail_share);
                                share.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setType("text/plain");
                                        intent.setAction(Intent.ACTION_SEND);
                                        // The shared text is the title, then the share-text
                                        // resource, then the store link ending in this app's
                                        // package name.
                                        intent.putExtra(Intent.EXTRA_TEXT, title + getString(R.string.question_details_share_text) + "https://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // Without an app that handles ACTION_SEND for plain text,
                                        // startActivity throws ActivityNotFoundException, which is
                                        // turned into an error toast.
                                        try {
                                            startActivity(intent);
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.no_activity_found), "error", 4000);
                                        }
                                    }
                                });

                                // The progress indicator is hidden only from inside the loop, so
                                // an empty "result" array leaves it as it is.
                                hideLoading(view);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing field shows the server-offline text in
                            // red in the shared error view and makes it visible.
                            e.printStackTrace();
                            hideLoading(view);

                            getQuestionDetailError(FragmentQuestionDetail.this).setText(getString(R.string.server_offline));
                            getQuestionDetailError(FragmentQuestionDetail.this).setTextColor(getResources().getColor(R.color.colorRed));
                            getQuestionDetailError(FragmentQuestionDetail.this).setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Sets the error text and red colour without changing the error view's visibility.
                if (!isAdded()) return;
                hideLoading(view);

                getQuestionDetailError(FragmentQuestionDetail.this).setText(getString(R.string.server_offline));
                getQuestionDetailError(FragmentQuestionDetail.this).setTextColor(getResources().getColor(R.color.colorRed));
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

        AppWidgets.getRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Loads the replies for this question; checkWhat "again" empties the adapter first, so a
     * reload does not duplicate entries. The first array entry fills contentCardView, and each
     * later entry is added to the list behind cardView.
     */
    public void getReplies(final View view, final String checkWhat) {
        // Clears any earlier error message before a new load, so a "no replies" or offline message
        // from a previous call does not linger.
        if (question_detail_error.getVisibility() == View.VISIBLE)
            question_detail_error.setVisibility(View.GONE);

        // Relies on repliesAdapter having been created in onCreateView; "main" skips the clear on
        // the first load.
        if (checkWhat.equals("again"))
            repliesAdapter.clear();

        showLoading(view);

        // The URL is built by CommonUtils.appendTwoStrings from api_url, the Replies path, fullID
        // and the type=questions parameter.
        String url = CommonUtils.appendTwoStrings(new StringBuilder().append(getString(R.string.api_url)).append("Replies?get_id="), fullID, "&type=questions");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        System.out.println(response);
                        //  MAIN COMMENT //////////////////////////////////////////////////
                        try {
                            // This block and the next parse the same response separately, so a
                            // failure here, for instance an empty replies array making
                            // getJSONObject(0) throw, does not stop the rest of the list from
                            // loading.
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray replies = jsonObj.getJSONArray("replies");

                            // Runs exactly once, for index 0 only; the entries from index 1 onward
                            // are handled by the second loop.
                            for (int i = 0; i < 1; i++) {
                                JSONObject rep = replies.getJSONObject(i);
                                String reply_content = rep.getString("reply_content"),
                                        user_fullname = rep.getString("user_fullname"),
                                        user_photo = rep.getString("user_photo"),
                                        user_type = rep.getString("user_type");

                                // org.json's getString returns the text "null" for a JSON null, so
                                // both that text and an empty body count as no first reply and
                                // leave the content card untouched.
                                if (reply_content.equals("null") || reply_content.isEmpty())
                                    continue;

                                // The photo is loaded only when present; otherwise user_img keeps
                                // whatever it showed before, including a photo from an earlier
                                // load.
                                if (!user_photo.isEmpty() && !user_photo.equals("null"))
                                    Picasso.with(getActivity())
                                            .load(user_photo)
                                            .placeholder(R.drawable.no_image)
                                            .error(R.drawable.no_image)
                                            .resize(200, 200)
                                            .into(user_img);

                                // default falls through into "null", so unknown types hide the
                                // badge and label just like "null" and "normal". The four known
                                // types set an icon, a tint and a label.
                                switch (user_type) {
                                    default:
                                    case "null":
                                        user_img_type.setVisibility(View.GONE);
                                        user_type_text.setVisibility(View.GONE);
                                        break;
                                    case "normal":
                                        user_img_type.setVisibility(View.GONE);
                                        user_type_text.setVisibility(View.GONE);
                                        break;
                                    case "dogrulanmis":
                                        user_img_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_approved));
                                        user_img_type.setColorFilter(getResources().getColor(R.color.colorBlue));
                                        user_type_text.setText(getString(R.string.user_approved));
                                        break;
                                    case "vip":
                                        user_img_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_vip));
                                        user_img_type.setColorFilter(getResources().getColor(R.color.colorYellow));
                                        user_type_text.setText(getString(R.string.user_vip));
                                        break;
                                    case "editor":
                                        user_img_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_editor));
                                        user_img_type.setColorFilter(getResources().getColor(R.color.colorBlue));
                                        user_type_text.setText(getString(R.string.user_editor));
                                        break;
                                    case "yonetici":
                                        user_img_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_admin));
                                        user_img_type.setColorFilter(getResources().getColor(R.color.colorYellow));
                                        user_type_text.setText(getString(R.string.user_admin));
                                        break;
                                }

                                user_fullname_text.setText(user_fullname);
                                user_replies.setText(reply_content);

                                // The single-reply card appears only after a non-empty first reply
                                // has filled its views.
                                getContentCardView(FragmentQuestionDetail.this).setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // Errors in this pass are only logged; the second pass still runs.
                            e.printStackTrace();
                        }

                        ///////////////  ALL COMMENTS ///////////////////////////////
                        try {
                            // The response is parsed a second time here for the entries after the
                            // first.
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray replies = jsonObj.getJSONArray("replies");

                            // Starts at 1 because index 0 went to the single-reply card; a
                            // one-element array adds nothing and leaves cardView as it was.
                            for (int i = 1; i < replies.length(); i++) {
                                QuestionsModel questionsModel = new QuestionsModel();

                                JSONObject rep = replies.getJSONObject(i);
                                String reply_content = rep.getString("reply_content"),
                                        user_fullname = rep.getString("user_fullname"),
                                        user_photo = rep.getString("user_photo"),
                                        user_type = rep.getString("user_type");

                                // A later entry whose body is JSON null shows the "no replies"
                                // message for the author's name in red. It then hides cardView if
                                // visible, otherwise contentCardView if visible.
                                if (reply_content.equals("null")) {
                                    getQuestionDetailError(FragmentQuestionDetail.this).setText(String.format(getString(R.string.question_replies_no_exist), fullName));
                                    getQuestionDetailError(FragmentQuestionDetail.this).setTextColor(getResources().getColor(R.color.colorRed));
                                    getQuestionDetailError(FragmentQuestionDetail.this).setVisibility(View.VISIBLE);

                                    // Only one of the two cards is hidden per null entry: cardView
                                    // first, and contentCardView only when cardView was already
                                    // hidden.
                                    if (getCardView(FragmentQuestionDetail.this).getVisibility() == View.VISIBLE)
                                        getCardView(FragmentQuestionDetail.this).setVisibility(View.GONE);
                                    else if (getContentCardView(FragmentQuestionDetail.this).getVisibility() == View.VISIBLE)
                                        getContentCardView(FragmentQuestionDetail.this).setVisibility(View.GONE);
                                } else {
                                    questionsModel.setUser_question(reply_content);
                                    questionsModel.setUser_fullname(user_fullname);
                                    questionsModel.setUser_photo(user_photo);
                                    questionsModel.setUser_type(user_type);
                                    // Adds through the static getters to the list the adapter
                                    // wraps, then notifies the adapter so the open dialog list
                                    // refreshes.
                                    getQuestionsModelArrayList(FragmentQuestionDetail.this).add(questionsModel);
                                    getRepliesAdapter(FragmentQuestionDetail.this).notifyDataSetChanged();

                                    getCardView(FragmentQuestionDetail.this).setVisibility(View.VISIBLE);
                                    // The count is the array length minus the first entry, e.g. 5
                                    // replies give "4"; it is rewritten with the same value for
                                    // each added entry.
                                    question_details_comments.setText(String.format(getString(R.string.question_details_comments), String.valueOf(replies.length() - 1)));

                                    if (getQuestionDetailError(FragmentQuestionDetail.this).getVisibility() == View.VISIBLE)
                                        getQuestionDetailError(FragmentQuestionDetail.this).setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The progress indicator is hidden after both passes, whether either of
                        // them threw or not.
                        hideLoading(view);
                    }
                }, new Response.ErrorListener() {
            // A network failure shows the server-offline message in red and makes the error view
            // visible.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                hideLoading(view);

                getQuestionDetailError(FragmentQuestionDetail.this).setText(getString(R.string.server_offline));
                getQuestionDetailError(FragmentQuestionDetail.this).setTextColor(getResources().getColor(R.color.colorRed));
                getQuestionDetailError(FragmentQuestionDetail.this).setVisibility(View.VISIBLE);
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

        AppWidgets.getRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Looks the progress view up in the given root each time, so the caller must pass the layout
     * inflated in onCreateView.
     */
    public void showLoading(View view) {
        view.findViewById(R.id.question_detail_progress).setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of showLoading; the request callbacks and the no-arguments path call it with the
     * same root view.
     */
    public void hideLoading(View view) {
        view.findViewById(R.id.question_detail_progress).setVisibility(View.GONE);
    }
}
