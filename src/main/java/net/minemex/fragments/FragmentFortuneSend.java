/*
 * Lets the user pick up to three photos and send them, with the fortune type, to the API. Tapping
 * a slot marks it "default" and opens the system picker. onActivityResult puts a thumbnail in the
 * first slot still marked "default", keeps the full image in the matching bitmap field and marks
 * that slot "choosed". The send button calls uploadImage, which checks the stored email and the
 * first photo, shows a progress dialog and posts the images as Base64 form fields. On success the
 * host FortuneActivity is asked to refresh the user info. The static methods give callers with an
 * instance access to the private actions and to the fields.
 */
package net.minemex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import net.minemex.R;
import net.minemex.activities.FortuneActivity;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

public class FragmentFortuneSend extends Fragment {

    /**
     * Each slot's tag records its state: "default" means it is waiting for a picked image, and
     * "choosed" means it holds one.
     */
    public ImageView fortune_choose_1, fortune_choose_2, fortune_choose_3;
    /**
     * Full-size images for slots 1 to 3. Only bitmap is required to send; bitmap2 and bitmap3 are
     * sent when set.
     */
    public Bitmap bitmap, bitmap2, bitmap3;
    /**
     * Both are read through String.valueOf, so a missing argument becomes the text "null", never
     * null.
     */
    public String fortuneType, fulloAuth;
    /**
     * Request code for the picker. onActivityResult ignores results that carry any other code.
     */
    public int PICK_IMAGE_REQUEST = 1;

    public static FragmentFortuneSend newInstance(String fortuneType, String fulloAuth) {

        FragmentFortuneSend fortunesend = new FragmentFortuneSend();
        Bundle mData = new Bundle();
        mData.putSerializable("dataType", fortuneType);
        mData.putSerializable("dataoAuth", fulloAuth);
        fortunesend.setArguments(mData);

        return fortunesend;
    }

    //Fetch Image
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    //Upload Image and Details to API
    private void uploadImage() {

        //Get Mail from SharedPreferences;
        final String email = Objects.requireNonNull(getActivity()).getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).getString(Keys.PREF_ISMAIL, "");

        // An empty email means no logged-in user, and this includes the "" default used when the
        // key is absent. In that case nothing is sent and the user is asked to log in again.
        if (Objects.requireNonNull(email).isEmpty()) {

            AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.user_login_again), "error", 3500);

        } else if (bitmap == null) {

            // No photo chosen yet: the screen's own instruction to choose photos is shown instead.
            AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), ((TextView) getView().findViewById(R.id.fortune_send_content)).getText().toString(), "error", 3500);

        } else {

            // The dialog shown here is hidden in both the success and the error listener, unless
            // the fragment has left its activity by then.
            AppWidgets.progressDialog("show", getActivity());

            // POST to FortuneADD. The body is form-encoded from getParams.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.api_url) + "FortuneADD",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Ignores late responses after detach. Otherwise it hides the dialog
                            // and shows the server's response text as an info toast. It then calls
                            // getUserInfo on the host, which must be a FortuneActivity or the cast
                            // throws ClassCastException.
                            if (!isAdded()) return;
                            //Hide Loading
                            AppWidgets.progressDialog("hide", getActivity());

                            //Show alert
                            AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), response, "info", 3500);

                            //Refresh User Info
                            ((FortuneActivity) getActivity()).getUserInfo();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Same detach guard as the success listener, so the dialog and toast
                            // are only touched while the fragment is attached.
                            if (!isAdded()) return;
                            //Hide Loading
                            AppWidgets.progressDialog("hide", getActivity());
                            // The toast text is the Volley error's message.
                            AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), volleyError.getMessage(), "error", 3500);
                        }
                    }) {
                // Runs when Volley builds the request body, not when the button is tapped. Each
                // filled slot's full-size image is encoded: bitmap as "image", then bitmap2 and
                // bitmap3 as "image2" and "image3".
                @Override
                public Map<String, String> getParams() {
                    //Encode Image as Base64
                    String image = getStringImage(bitmap);

                    //Creating parameters
                    Map<String, String> params = new Hashtable<>();

                    //Adding parameters
                    params.put("image", image);
                    // Empty slots are left out of the map. A Hashtable rejects null values. The
                    // other values are never null: the email was checked, and the two strings come
                    // from String.valueOf.
                    if (bitmap2 != null) params.put("image2", getStringImage(bitmap2));
                    if (bitmap3 != null) params.put("image3", getStringImage(bitmap3));
                    params.put("user_email", Objects.requireNonNull(email));
                    params.put("fortune_type", fortuneType);
                    // The authorization value is sent twice: as a form field here and as a header
                    // below.
                    params.put("Authorization", fulloAuth);
                    //returning parameters
                    return params;
                }

                //This is for Headers AKA: OAuth...
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // Unlike the fortune list request, only the Authorization header is set here.
                    params.put("Authorization", fulloAuth);
                    return params;
                }
            };

            //Creating a Request Queue
            RequestQueue requestQueue = AppWidgets.getRequestQueue(getActivity());

            //Set Retry Policy
            stringRequest.setRetryPolicy(
                    new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );

            //Adding request to the queue
            requestQueue.add(stringRequest);

        }
    }

    //Convert Image to Base64
    public String getStringImage(Bitmap bmp) {
        // Compresses to JPEG at quality 100, then encodes with Base64.DEFAULT. That mode inserts
        // line breaks, and the text is about a third longer than the JPEG bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    //Get Activity Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a missing intent or an intent without a URI changes nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

            Uri imageUri = data.getData();

            // Reading the image can throw IOException if the URI cannot be opened. The catch then
            // shows something_went_wrong.
            try {

                //Getting the Bitmap from Gallery
                Bitmap picked = MediaStore.Images.Media.getBitmap(Objects.requireNonNull(getActivity()).getContentResolver(), imageUri);
                // The 150x150 copy is only for the thumbnail, while the filled slot's field keeps
                // the full-size image for upload. Scaling to a square does not keep the aspect
                // ratio.
                Bitmap thumbnail = Bitmap.createScaledBitmap(picked, 150, 150, true);

                // Slots are tried in order 1, 2, 3, and the first tagged "default" gets the image.
                // After a send resets all three tags, the next pick goes to slot 1 whichever slot
                // was tapped. If no slot is "default", the pick is discarded.
                if (fortune_choose_1 != null && fortune_choose_1.getTag().equals("default")) {

                    fortune_choose_1.setImageBitmap(thumbnail);
                    fortune_choose_1.setTag("choosed");
                    // The full-size image is stored, not the thumbnail, so the upload uses the
                    // original resolution.
                    bitmap = picked;

                } else if (fortune_choose_2 != null && fortune_choose_2.getTag().equals("default")) {

                    fortune_choose_2.setImageBitmap(thumbnail);
                    fortune_choose_2.setTag("choosed");
                    bitmap2 = picked;

                } else if (fortune_choose_3 != null && fortune_choose_3.getTag().equals("default")) {

                    fortune_choose_3.setImageBitmap(thumbnail);
                    fortune_choose_3.setTag("choosed");
                    bitmap3 = picked;

                }

            } catch (IOException e) {
                // Picking failures are reported to the user. The slots and bitmaps keep their
                // previous state.
                e.printStackTrace();
                AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.something_went_wrong), "error", 3500);
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_fortune_send, container, false);

        // Without arguments, the else branch shows an error and finishes the host activity.
        if (getArguments() != null) {

            //Get Type from Previous Fragment
            fortuneType = String.valueOf(getArguments().getSerializable("dataType"));
            fulloAuth = String.valueOf(getArguments().getSerializable("dataoAuth"));

            //Bound Image Views
            fortune_choose_1 = v.findViewById(R.id.fortune_choose_1);
            fortune_choose_2 = v.findViewById(R.id.fortune_choose_2);
            fortune_choose_3 = v.findViewById(R.id.fortune_choose_3);

            //Check if type is Hand or Coffee
            if (fortuneType.equals("hand")) {

                TextView fortune_send_content = v.findViewById(R.id.fortune_send_content);
                TextView fortune_send_title = v.findViewById(R.id.fortune_send_title);

                fortune_send_content.setText(getString(R.string.fortune_send_content) + getString(R.string.fortune_send_content_hand) + getString(R.string.fortune_send_content_continue));
                fortune_send_title.setText(getString(R.string.fortune_send_title_hand));

            } else if (fortuneType.equals("coffee")) {

                TextView fortune_send_content = v.findViewById(R.id.fortune_send_content);
                TextView fortune_send_title = v.findViewById(R.id.fortune_send_title);

                fortune_send_content.setText(getString(R.string.fortune_send_content) + getString(R.string.fortune_send_content_coffee) + getString(R.string.fortune_send_content_continue));
                fortune_send_title.setText(getString(R.string.fortune_send_title_fortune));

            }

            //Tell Listeners to Listen Them
            fortune_choose_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFileChooser(FragmentFortuneSend.this);
                    // Marking the slot after starting the picker still happens before
                    // onActivityResult, which runs only when the picker returns.
                    fortune_choose_1.setTag("default");
                }
            });

            fortune_choose_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFileChooser(FragmentFortuneSend.this);
                    fortune_choose_2.setTag("default");

                }
            });

            fortune_choose_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFileChooser(FragmentFortuneSend.this);
                    fortune_choose_3.setTag("default");
                }
            });

            // Queues the upload first, then resets all slot tags. The bitmap fields keep their
            // images until a new pick overwrites them.
            v.findViewById(R.id.fortune_btn_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Request |-> Upload IMG
                    requestUpload(FragmentFortuneSend.this);

                    //Reset Tags
                    fortune_choose_1.setTag("default");
                    // Resetting the tags does not affect the upload queued above, because its body
                    // is built from the bitmap fields, not from these views.
                    fortune_choose_2.setTag("default");
                    fortune_choose_3.setTag("default");

                }
            });

        } else {

            // The toast is shown before the activity is finished.
            AppWidgets.SKToast(getActivity(), getActivity().getApplicationContext(), getString(R.string.something_went_wrong), "error", 5000);
            getActivity().finish();

        }

        return v;

    }

    /**
     * Static wrapper around the private showFileChooser, used by the slot listeners.
     */
    public static void openFileChooser(FragmentFortuneSend fragmentFortuneSend) {
        fragmentFortuneSend.showFileChooser();
    }

    /**
     * Static wrapper around the private uploadImage, used by the send button.
     */
    public static void requestUpload(FragmentFortuneSend fragmentFortuneSend) {
        fragmentFortuneSend.uploadImage();
    }

    /**
     * The slot accessors return the fields directly, which are null before onCreateView binds the
     * views.
     */
    public static ImageView getFortune_choose_1(FragmentFortuneSend fragmentFortuneSend) {
        return fragmentFortuneSend.fortune_choose_1;
    }

    public static ImageView getFortune_choose_2(FragmentFortuneSend fragmentFortuneSend) {
        return fragmentFortuneSend.fortune_choose_2;
    }

    public static ImageView getFortune_choose_3(FragmentFortuneSend fragmentFortuneSend) {
        return fragmentFortuneSend.fortune_choose_3;
    }

    /**
     * Returns the first slot's full-size image, or null if none was picked.
     */
    public static Bitmap getBitmap(FragmentFortuneSend fragmentFortuneSend) {
        return fragmentFortuneSend.bitmap;
    }

    /**
     * The type and the authorization value are set in onCreateView from the arguments.
     */
    public static String getFortuneType(FragmentFortuneSend fragmentFortuneSend) {
        return fragmentFortuneSend.fortuneType;
    }

    public static String getFulloAuth(FragmentFortuneSend fragmentFortuneSend) {
        return fragmentFortuneSend.fulloAuth;
    }

}
