/*
 * Lists the user's fortunes from the API in a grid. newInstance stores an authorization value and
 * an email. onCreateView reads them, starts getUserFortunes and then creates the list and adapter
 * that the response listener fills. This order works because Volley calls the listeners later on
 * the main thread, after onCreateView has returned and both fields are set. Each valid result is
 * appended and the adapter refreshed. A placeholder entry, a parse error or a network error is
 * shown through the user_fortunes_nothing text view instead.
 */
package net.minemex.fragments;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minemex.R;
import net.minemex.adapters.FortunesAdapter;
import net.minemex.models.FortunesModel;
import net.minemex.utils.AppWidgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFortuneList extends Fragment {

    /**
     * fulloAuth is sent unchanged as the Authorization header. fullMail goes URL-encoded into the
     * query string.
     */
    public String fulloAuth, fullMail;
    /**
     * The adapter holds this same list instance, so adding to it and then calling
     * notifyDataSetChanged refreshes the grid.
     */
    public ArrayList<FortunesModel> fortunesModelArrayList;
    public FortunesAdapter fortunesAdapter;

    //Get FortuneList from API
    public void getUserFortunes(final View v) {

        showLoading(v);

        String url = getString(R.string.api_url) + "Fortunes?email=" + Uri.encode(fullMail);
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The array is read from the key "results". A missing key throws
                            // JSONException and is handled in the catch below.
                            JSONArray results = jObj.getJSONArray("results");

                            for (int i = 0; i < results.length(); i++) {

                                FortunesModel fModel = new FortunesModel();
                                JSONObject c = results.getJSONObject(i);

                                //Response with fortunes in here;
                                System.out.println(response);

                                String id = c.getString("fortune_id");
                                String content = c.getString("fortune_content");
                                String type = c.getString("fortune_type");
                                String date = c.getString("fortune_date");

                                // An entry whose id, type and date are all the text "null" counts
                                // as "no fortunes". getString also yields that text for a JSON
                                // null. Such an entry shows the empty message and adds nothing to
                                // the grid.
                                if (id.equals("null") && type.equals("null") && date.equals("null")) {
                                    v.findViewById(R.id.user_fortunes_nothing).setVisibility(View.VISIBLE);
                                    System.out.println("null");
                                } else {

                                    fModel.setId(id);
                                    fModel.setContent(content);
                                    fModel.setType(type);
                                    fModel.setDate(date);

                                    // The model is added to the list the adapter holds, and the
                                    // adapter is told to redraw.
                                    fortunesModelArrayList.add(fModel);
                                    fortunesAdapter.notifyDataSetChanged();

                                }

                                // Runs once per entry. Repeated calls only keep the progress view
                                // hidden.
                                hideLoading(v);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading(v);
                            // The server_offline text replaces whatever the empty-message view
                            // held, and the view is made visible.
                            TextView fortunes_nothing = v.findViewById(R.id.user_fortunes_nothing);
                            fortunes_nothing.setText(getString(R.string.server_offline));
                            fortunes_nothing.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Drops the error if the fragment was detached, since getString needs an attached
                // fragment.
                if (!isAdded()) return;
                hideLoading(v);
                TextView fortunes_nothing = v.findViewById(R.id.user_fortunes_nothing);
                fortunes_nothing.setText(getString(R.string.server_offline));
                fortunes_nothing.setVisibility(View.VISIBLE);

            }
        }) {
            //This is for Headers AKA: OAuth...
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Sends a JSON Content-Type even though this GET has no body. Authorization
                // carries fulloAuth exactly as passed in.
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", fulloAuth);
                return params;
            }
        };

        AppWidgets.getRequestQueue(getActivity()).add(strReq);

    }

    /**
     * The keys "dataOuth" and "dataMail" must match the ones onCreateView reads.
     */
    public static FragmentFortuneList newInstance(String fulloAuth, String fullMail) {

        FragmentFortuneList fortunelist = new FragmentFortuneList();
        Bundle mData = new Bundle();
        mData.putSerializable("dataOuth", fulloAuth);
        mData.putSerializable("dataMail", fullMail);
        fortunelist.setArguments(mData);

        return fortunelist;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_fortune_list, container, false);

        // Without arguments, no request is made and the empty-message view shows
        // something_went_wrong.
        if (getArguments() != null) {

            //Get Data from Previous Fragment
            fulloAuth = String.valueOf(getArguments().getSerializable("dataOuth"));
            fullMail = String.valueOf(getArguments().getSerializable("dataMail"));

            //Fetch FortuneList
            getUserFortunes(v);

            //Initialize FortuneList Grid
            GridView fortunesListView = v.findViewById(R.id.user_fortunes_listview);

            //Call FortuneList
            fortunesModelArrayList = new ArrayList<>();
            // Created after the request is queued, yet before any listener can run.
            fortunesAdapter = new FortunesAdapter(getActivity(), fortunesModelArrayList);
            fortunesListView.setAdapter(fortunesAdapter);

        } else {
            TextView fortunes_nothing = v.findViewById(R.id.user_fortunes_nothing);
            fortunes_nothing.setText(getString(R.string.something_went_wrong));
            fortunes_nothing.setVisibility(View.VISIBLE);
        }

        return v;

    }

    //Show Progress
    public void showLoading(View v) {
        // Only the progress view is toggled. Unlike the article screen, the grid itself is never
        // hidden.
        v.findViewById(R.id.user_fortunes_progress).setVisibility(View.VISIBLE);
    }

    //Hide Progress
    public void hideLoading(View v) {
        v.findViewById(R.id.user_fortunes_progress).setVisibility(View.GONE);
    }

}
