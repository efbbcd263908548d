/*
 * Shows one sign's horoscope reading and lets the user switch the reading period with a bottom
 * navigation bar. onCreateView reads the sign from the arguments set by newInstance, fills in the
 * title, icon and date, and then loads the first reading. getHoroscope sends a Volley GET whose
 * callbacks write the text into detail_horoscope. showLoading and hideLoading switch between the
 * spinner and that text. Each tab change cancels the pending request before adding a new one, so
 * only the most recent period's answer is displayed.
 */
package net.minemex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.minemex.R;
import net.minemex.utils.AppWidgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class FragmentHoroscopeDetails extends Fragment{

    public String sign, fullType;
    public TextView date_horoscope;
    public HtmlTextView detail_horoscope;
    // The text's own colours, restored when a reading arrives after an error coloured it.
    public ColorStateList detailColors;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        final View view = inflater.inflate(R.layout.fragment_horoscope_details, container, false);

        /* DATE */
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy EEE");
        final String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

        // The interstitial is requested each time this view is created, but only when getVIP
        // reports false.
        if(!AppWidgets.getVIP(getActivity()))
            AppWidgets.interstitialAD();

        date_horoscope = view.findViewById(R.id.date_horoscope);
        detail_horoscope = view.findViewById(R.id.detail_horoscope);
        // Captured right after inflation, before any error path has recoloured the text, so it
        // holds the layout's own colours.
        detailColors = detail_horoscope.getTextColors();

        // Only the initial text carries the horoscope_detail_comment suffix; the daily tab later
        // sets the bare date.
        date_horoscope.setText(currentDateandTime + getString(R.string.horoscope_detail_comment));

        // Arguments must be present (create this through newInstance). Otherwise sign stays
        // null and the switch on it throws a NullPointerException.
        if(getArguments() != null){

            // String.valueOf turns a missing entry into the text "null", which matches no case
            // below and is sent as is in the URL.
            sign = String.valueOf(getArguments().getSerializable("datapass"));
            // The first load uses the same type string as the daily tab, so the screen starts out
            // showing the daily reading.
            fullType = "gunluk";
        }

        // There is no default branch, so a sign that matches no case keeps the layout's own title
        // and icon.
        switch(sign){

            case "koc":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_koc));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_koc));
                break;
            case "boga":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_boga));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_boga));
                break;
            case "ikizler":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_ikizler));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_ikizler));
                break;
            case "yengec":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_yengec));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_yengec));
                break;
            case "aslan":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_aslan));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_aslan));
                break;
            case "basak":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_basak));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_basak));
                break;
            case "terazi":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_terazi));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_terazi));
                break;
            case "akrep":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_akrep));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_akrep));
                break;
            case "yay":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_yay));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_yay));
                break;
            case "oglak":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_oglak));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_oglak));
                break;
            case "kova":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_kova));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_kova));
                break;
            case "balik":
                ((TextView) view.findViewById(R.id.title_horoscope)).setText(getString(R.string.horoscope_balik));
                ((ImageView) view.findViewById(R.id.img_horoscope)).setImageDrawable(getResources().getDrawable(R.drawable.ic_horoscope_balik));
                break;
        }

        BottomNavigationView horoscopedetail = view.findViewById(R.id.horoscope_detail_navigation);
        // Each handled id reloads the text for that period and relabels the date line. Returning
        // true lets the bar mark the item as selected, while an unknown id returns false and
        // leaves the selection unchanged.
        horoscopedetail.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener(){

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item){

                switch(item.getItemId()){

                    case R.id.nav_horoscope_daily:

                        // The daily type string is the same one used for the first load.
                        getHoroscope(view, "gunluk");

                        // The static accessor reaches the field of the enclosing fragment from
                        // inside this anonymous listener.
                        getDateHoroscope(FragmentHoroscopeDetails.this).setText(currentDateandTime);
                        return true;

                    case R.id.nav_horoscope_weekly:

                        getHoroscope(view, "haftalik");

                        getDateHoroscope(FragmentHoroscopeDetails.this).setText(getString(R.string.horoscope_detail_week));
                        return true;

                    case R.id.nav_horoscope_mouthly:

                        getHoroscope(view, "aylik");

                        getDateHoroscope(FragmentHoroscopeDetails.this).setText(getString(R.string.horoscope_detail_mouth));
                        return true;

                    case R.id.nav_horoscope_yearly:

                        getHoroscope(view, "yillik");

                        getDateHoroscope(FragmentHoroscopeDetails.this).setText(getString(R.string.horoscope_detail_year));
                        return true;
                }

                return false;
            }
        });

        /* HOROSCOPE DETAIL */
        getHoroscope(view, fullType);

        return view;
    }

    public static FragmentHoroscopeDetails newInstance(String sign){

        FragmentHoroscopeDetails fragment = new FragmentHoroscopeDetails();

        Bundle args = new Bundle();
        args.putSerializable("datapass", sign);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Hides the text and shows the spinner, then asks the API for sign and type. Both go
     * into the URL unencoded, so they must stay plain identifiers.
     */
    public void getHoroscope(final View view, String type){

        showLoading(view);

        // For example, with sign "koc" and type "haftalik" the URL is api_url followed by
        // "GetHoroscopes?horoscope=koc&type=haftalik".
        String url = getString(R.string.api_url) + "GetHoroscopes?horoscope="+sign+"&type="+type;
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>(){

            @Override
            public void onResponse(String response){

                // A late reply can arrive after the fragment is detached, and getString or
                // getResources would then throw IllegalStateException, so it is dropped.
                if (!isAdded()) return;
                try{

                    // The reply must be an object with a "result" array whose items each have a
                    // "comment" string. A missing key throws JSONException and ends up on the
                    // offline message below.
                    JSONObject jsonObj = new JSONObject(response);

                    JSONArray result = jsonObj.getJSONArray("result");

                    // Each item overwrites the text, so the last item is the one shown. With an
                    // empty array the text is left as it was and is simply made visible again.
                    for(int i=0; i<result.length(); i++){

                        JSONObject c = result.getJSONObject(i);
                        String horoscope_comment = c.getString("comment");

                        getDetailHoroscope(FragmentHoroscopeDetails.this).setHtml(horoscope_comment);
                        // Restores the normal colours in case an earlier failure left the view in
                        // the accent colour.
                        getDetailHoroscope(FragmentHoroscopeDetails.this).setTextColor(detailColors);
                    }
                    hideLoading(view);
                }
                catch(JSONException e){

                    e.printStackTrace();
                    // The view is made visible first, so the offline message is not hidden behind
                    // the spinner.
                    hideLoading(view);

                    getDetailHoroscope(FragmentHoroscopeDetails.this).setText(getString(R.string.server_offline));
                    getDetailHoroscope(FragmentHoroscopeDetails.this).setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error){

                if (!isAdded()) return;
                hideLoading(view);

                // A network or HTTP failure shows the same accent-coloured offline message as
                // unparsable JSON.
                getDetailHoroscope(FragmentHoroscopeDetails.this).setText(getString(R.string.server_offline));
                getDetailHoroscope(FragmentHoroscopeDetails.this).setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });

        // A period picked before the previous answer arrived cancels that request, so an older
        // period's answer cannot replace the newer one.
        strreq.setTag(FragmentHoroscopeDetails.this);
        RequestQueue requestQueue = AppWidgets.getRequestQueue(getActivity());
        // Cancellation happens before the add, so only requests that are already queued are
        // dropped and never the new one.
        requestQueue.cancelAll(FragmentHoroscopeDetails.this);
        requestQueue.add(strreq);
    }

    /**
     * Leaves the date and title untouched and hides only the reading text. hideLoading reverses
     * both visibility changes.
     */
    public void showLoading(View view){

        ProgressBar progressBar = view.findViewById(R.id.horoscope_detail_progress);
        progressBar.setVisibility(View.VISIBLE);

        detail_horoscope.setVisibility(View.GONE);
    }

    public void hideLoading(View view){

        ProgressBar progressBar = view.findViewById(R.id.horoscope_detail_progress);
        progressBar.setVisibility(View.GONE);

        detail_horoscope.setVisibility(View.VISIBLE);
    }

    /**
     * Static accessors let the anonymous callbacks reach this fragment's views.
     */
    public static TextView getDateHoroscope(FragmentHoroscopeDetails details){return details.date_horoscope;}

    public static HtmlTextView getDetailHoroscope(FragmentHoroscopeDetails details){return details.detail_horoscope;}
}
