/*
 * Shows stock details for one item index in a swipe-to-refresh fragment, with the data coming from
 * a POST to the ops server and cached in the application-wide GlobalClass. onStart and a swipe
 * both call refreshData, which fetches through get_dane_indeks only while GlobalClass's refresh
 * flag is set and otherwise re-renders the cached JSONObject. setWodData fills the text views when
 * the response status is "logon" and logs the user off otherwise. The index is read from
 * GlobalClass once in onCreateView, so onStart relies on onCreateView having run first.
 */
package com.example.ops.indeks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.ops.GlobalClass;
import com.example.ops.Networkservice;
import com.example.ops.PutData;
import com.example.ops.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout mySwipeRefreshLayout;
    RelativeLayout relativelayout_progress;
    String ops_url;
    String coockies;
    String indeks;
    String indeks_nazwa;
    TextView textView_IN;
    TextView textView_IM;
    TextView textView_GRUPA;
    TextView textView_ILOSC;
    TextView textView_WART_EWID;
    TextView textView_KOSZT_EWID;
    TextView textView_MAGAZYN_NAZWA;
    TextView textView_last_nrdok_przych;
    TextView textView_last_ilosc_przych;
    TextView textView_last_data_przych;
    TextView textView_last_jm_przych;
    TextView textView_last_nrdok_wyd;
    TextView textView_last_ilosc_wyd;
    TextView textView_last_data_wyd;
    TextView textView_last_jm_wyd;

    View rootView;
    public static Fragment1 instance = null;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment1_layout, container, false);
        // The application object is cast to GlobalClass, which holds the server URL, session
        // cookies, current index and the cached item data shared across screens.
        final GlobalClass globalVariable = (GlobalClass)getActivity().getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        indeks = globalVariable.getINDEKS();
        indeks_nazwa = globalVariable.getINDEKS_NAZWA();

        // The progress overlay lives in the host activity's layout, so it is looked up through
        // getActivity rather than rootView.
        relativelayout_progress = getActivity().findViewById(R.id.relativelayout_progress);
        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh1);
        // A swipe forces the refresh flag to true before calling refreshData, so it always goes to
        // the network instead of reusing the cache; the spinner is stopped once refreshData
        // returns.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        globalVariable.setREFRESH_INDEKS_INF_JOBJ(true);
                        try {
                            refreshData(indeks);
                        } catch (JSONException e) {
                            // A JSONException here, for example a response without a "status" key,
                            // is rethrown unchecked and ends the app.
                            throw new RuntimeException(e);
                        }
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        return rootView;
    }


    /**
     * The overlay is hidden on a fixed 700 ms timer after the view is created, independent of
     * whether the data has arrived.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                relativelayout_progress.setVisibility(View.GONE);
            }
        };
        handler.postDelayed(r, 700);


    }

    @Override
    public void onRefresh() {

    }

    /**
     * Runs each time the fragment becomes visible, so returning to it re-renders the cached data
     * unless the refresh flag was set elsewhere.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            refreshData(indeks);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Returns the "dane" object from the server response, or null when offline, when success is
     * not "true", when the request does not start or complete, or when parsing fails; the first
     * two cases also open the no-connection dialog, while the others return null silently because
     * the catch block discards the error.
     */
    public JSONObject get_dane_indeks (Context c, String indeks){
        GlobalClass globalVariable = (GlobalClass)getActivity().getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        JSONObject dane_indeksu = null;
        // PutData takes parallel arrays of field names and values; here one pair sends the index
        // as "indeks".
        String[] field = new String[1];
        field[0] = "indeks";
        String[] data = new String[1];
        data[0] = indeks;

        if(Networkservice.isOnline(c) == true) {
            PutData putData = new PutData(ops_url + "/ops/stan_magazynu_query.php?polecenie=get_indeks", "POST", field, data, coockies);
            if (putData.startPut()) {

                if (putData.onComplete()) {
                    String result = putData.getResult();
                    try {
                        JSONObject jobj = new JSONObject(result);
                        String success = jobj.getString("success");
                        if (success.equals("true")) {
                            // Reading "dane" with getString and parsing it again accepts it either
                            // as a nested object or as a JSON-encoded string.
                            dane_indeksu = new JSONObject(jobj.getString("dane"));
                        } else {
                            globalVariable.openNoConnDialog(getActivity());
                        }
                    } catch (Throwable tx) {
                    }
                }
            }
        }else{
            globalVariable.openNoConnDialog(getActivity());
        }
        return dane_indeksu;
    }
    /**
     * "status" is read outside the try block, so a missing key throws to the caller; any value
     * other than "logon" leads to logoff and leaves the views unchanged.
     */
    public void setWodData(JSONObject dane_indeksu) throws JSONException {
        final GlobalClass globalVariable = (GlobalClass)getActivity().getApplicationContext();
        if(dane_indeksu.getString("status").equals("logon")==true) {
            // Views are looked up again on every call, so this works whether or not it has run
            // before on this rootView.
            textView_IN = rootView.findViewById(R.id.textViewINDEKS_NAZWA);
            textView_IM = rootView.findViewById(R.id.textViewJM);
            textView_GRUPA = rootView.findViewById(R.id.textViewGRUPA);
            textView_ILOSC = rootView.findViewById(R.id.textViewILOSC);
            textView_WART_EWID = rootView.findViewById(R.id.textViewWART_EWID);
            textView_KOSZT_EWID = rootView.findViewById(R.id.textViewKOSZT_EWID);
            textView_MAGAZYN_NAZWA = rootView.findViewById(R.id.textViewMAGAZYN_NAZWA);
            textView_last_nrdok_przych = rootView.findViewById(R.id.textView_indeks_last_nrdok_przych);
            textView_last_ilosc_przych = rootView.findViewById(R.id.textView_indeks_last_ilosc_przych);
            textView_last_data_przych = rootView.findViewById(R.id.textView_indeks_last_data_przych);
            textView_last_jm_przych = rootView.findViewById(R.id.textView_indeks_last_jm_przych);
            textView_last_nrdok_wyd = rootView.findViewById(R.id.textView_indeks_last_nrdok_wyd);
            textView_last_ilosc_wyd = rootView.findViewById(R.id.textView_indeks_last_ilosc_wyd);
            textView_last_data_wyd = rootView.findViewById(R.id.textView_indeks_last_data_wyd);
            textView_last_jm_wyd = rootView.findViewById(R.id.textView_indeks_last_jm_wyd);
            // A missing key stops at that field: the views set before it keep their new text and
            // the rest keep their old text.
            try {
                textView_IN.setText(dane_indeksu.getString("nazwa"));
                textView_IM.setText(dane_indeksu.getString("jm"));
                textView_GRUPA.setText(dane_indeksu.getString("grupa"));
                // With ilosc "12.5" and jm "kg" the text is "12.5 (kg)", and the " (kg)" part is
                // drawn at the text size divided by 1.4, for example 42 px becomes 30 px.
                String ilosc_full = dane_indeksu.getString("ilosc") + " (" + dane_indeksu.getString("jm") + ")";
                SpannableString ilosc_span = new SpannableString(ilosc_full);
                // Unit suffix is drawn smaller than the quantity
                textView_ILOSC.setText(globalVariable.setFontSizeForPath(ilosc_span," (" + dane_indeksu.getString("jm") + ")", (int)(((int)textView_ILOSC.getTextSize())/1.4)));
                textView_WART_EWID.setText(dane_indeksu.getString("wart_ewid"));
                textView_KOSZT_EWID.setText(dane_indeksu.getString("ewid_koszt"));
                textView_MAGAZYN_NAZWA.setText(dane_indeksu.getString("magazyn_nazwa"));
                textView_last_nrdok_przych.setText(dane_indeksu.getString("last_nrdok_przych"));
                textView_last_ilosc_przych.setText(dane_indeksu.getString("last_ilosc_przych"));
                textView_last_data_przych.setText(dane_indeksu.getString("last_data_przych"));
                // Both the last receipt and last issue quantities show the item's own unit from
                // "jm".
                textView_last_jm_przych.setText(" (" + dane_indeksu.getString("jm") + ")");
                textView_last_nrdok_wyd.setText(dane_indeksu.getString("last_nrdok_wyd"));
                textView_last_ilosc_wyd.setText(dane_indeksu.getString("last_ilosc_wyd"));
                textView_last_data_wyd.setText(dane_indeksu.getString("last_data_wyd"));
                textView_last_jm_wyd.setText(" (" + dane_indeksu.getString("jm") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            globalVariable.logoff(getContext(),getActivity());
        }
    }

    /**
     * The flag decides between fetching and reusing the cached object; after a successful fetch
     * the result is cached and the flag cleared, so later onStart calls skip the network.
     */
    public void refreshData(String indeks) throws JSONException {
        final GlobalClass globalVariable = (GlobalClass)getActivity().getApplicationContext();
        if (globalVariable.getREFRESH_INDEKS_INF_JOBJ().equals(true)) {
            JSONObject dane_indeksu = get_dane_indeks(getContext(), indeks);
            // No data (offline or failed request): keep the refresh flag so the next attempt retries
            if (dane_indeksu == null) {
                return;
            }
            // Rendering comes before caching, so a JSONException from setWodData leaves the old
            // cache and the flag in place and the next call fetches again; a non-"logon" status
            // still gets cached and clears the flag.
            setWodData(dane_indeksu);
            globalVariable.setINDEKS_INF_JOBJ(dane_indeksu);
            globalVariable.setREFRESH_INDEKS_INF_JOBJ(false);
        } else {
            setWodData(globalVariable.getINDEKS_INF_JOBJ());
        }
    }

}
