/*
 * Lists in a RecyclerView the rows the server returns for the command poz_hist_spis and the stock
 * code STOWARU, read from GlobalClass's ARKUSZ_POZ. A three-button toggle group chooses the sort
 * column and direction. refreshData runs from onStart and from a swipe: it reuses the array cached
 * in GlobalClass, or fetches new rows through get_indeks_hist when GlobalClass's
 * REFRESH_INDEKS_HIST_SPISU_ITEMLIST flag is set. get_indeks_hist returns an empty array at once;
 * a runnable posted to a Handler later fills it, shows or hides the card and passes it to the
 * adapter. The fields sortowanie and order are shared by the toggle listener and both fetch paths.
 */
package com.example.ops.inwent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.ops.GlobalClass;
import com.example.ops.Networkservice;
import com.example.ops.PutData;
import com.example.ops.R;
import com.example.ops.Utils;
import com.example.ops.indeks.ImageAdapter;
import com.example.ops.ui.main.SpacePhoto;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inwent_Fragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    String ops_url;
    String coockies;

    public static Inwent_Fragment2 instance;
    View rootView;

    /**
     * Column name sent as the sort parameter: DATA_SPIS, KOD or ILOSC_SPIS. It is set in
     * onCreateView and changed afterwards only by the toggle listener.
     */
    String sortowanie;
    String order;       //  ASC, DESC
    JSONObject indeks_json;
    String indeks;

    RecyclerView recyclerView;
    private ImageAdapter imageAdapter;

    public ArrayList<String> imagePaths = new ArrayList<>();
    SpacePhoto[] sp = new SpacePhoto[0];

    /**
     * Starts empty and is handed to the adapter in onCreateView; refreshData replaces it with the
     * cached array when it skips the server.
     */
    public JSONArray itemListHist = new JSONArray();

    public JSONObject indeksHist = new JSONObject();
    public JSONObject HistSuma = new JSONObject();

    Inwent_hist_spisu_ItemAdapter adapter;
    SwipeRefreshLayout mySwipeRefreshLayout;
    Integer arkusz_id;

    RecyclerView list;
    private Utils utils;
    MaterialButtonToggleGroup toggleButton;

    /**
     * Id of the last toggle button that ended up checked; the listener checks it again when the
     * user unchecks the selected button.
     */
    Integer old_klawisz;

    /**
     * Left empty: the swipe layout is given its own anonymous listener in onCreateView, and that
     * one does the refresh.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.inwent_fragment2_layout, container, false);
        // The cast requires the application object to be a GlobalClass, from which the URL,
        // cookies, selected row and cached list are read.
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

        // These defaults, descending by DATA_SPIS, are used by the first fetch from onStart,
        // before any toggle button is pressed.
        sortowanie = "DATA_SPIS";
        order = "DESC";  //  ASC, DESC

        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();

        indeks_json = globalVariable.getARKUSZ_POZ();
        try {
            // ARKUSZ_POZ must hold a STOWARU value before this view is created; a missing key ends
            // in a RuntimeException.
            indeks = indeks_json.getString("STOWARU");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        recyclerView = rootView.findViewById(R.id.inwent_hist_spisu_recycler);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter keeps a reference to the array it is given; later lists reach it through
        // updateData.
        adapter = new Inwent_hist_spisu_ItemAdapter(itemListHist, getContext());
        recyclerView.setAdapter(adapter);
        // Row taps are accepted but do nothing.
        adapter.setOnClickListener(new Inwent_hist_spisu_ItemAdapter.RecyclerviewOnClickListener() {
            public void onClick(int position, JSONObject model) throws JSONException {
            }
        });

        // Klawisze Sug / Order
        toggleButton = rootView.findViewById(R.id.f2_toggleButton);
        toggleButton.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // When the user taps the button that is already checked, it is unchecked and no
                // button is left checked, which reverses the direction. Example: button1 is
                // checked with order DESC; a tap on button1 sets order to ASC, checks button1
                // again, keeps DATA_SPIS and fetches with DATA_SPIS ASC.
                if (!isChecked && group.getCheckedButtonId() == View.NO_ID) { // Jesli kliknalem w wybrany to jest odkliknięty, to zmieniam sort
                    Log.e("QQQQ", "Old klawisz: " + old_klawisz);
                    if (order == "ASC") {
                        order = "DESC";
                    } else {
                        order = "ASC";
                    }
                    // Restores the previous button, so a sort column stays selected while only the
                    // direction changes.
                    toggleButton.check(old_klawisz);
                }
                // Maps the checked button to its column. When none is checked, sortowanie and
                // old_klawisz keep their values. The fetch below runs on every callback, whether
                // the button was checked or unchecked.
                if (group.getCheckedButtonId() == R.id.button1) {
                    sortowanie = "DATA_SPIS";
                    old_klawisz = R.id.button1;
                } else if (group.getCheckedButtonId() == R.id.button2) {
                    sortowanie = "KOD";
                    old_klawisz = R.id.button2;
                } else if (group.getCheckedButtonId() == R.id.button3) {
                    sortowanie = "ILOSC_SPIS";
                    old_klawisz = R.id.button3;
                }
                // pobierz dane z bazy jesli wcisnalem któryś z przycisków i poszedł order albo sort to dobierz sie do bazy
                get_indeks_hist(getContext(), indeks, sortowanie, order);
            }
        });

        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh1);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Forces refreshData to go to the server instead of the cache.
                        globalVariable.setREFRESH_INDEKS_HIST_SPISU_ITEMLIST(true);
                        refreshData(indeks);
                        // The spinner is stopped at once, because the rows arrive later from the
                        // posted runnable.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. It reaches the server only while the refresh flag is set; otherwise
        // it shows the cached array.
        refreshData(indeks); // get new values
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Sends a POST to inwent_query.php for the given code, sort and order. It returns a new array
     * that the response fills later, not by the time this method returns.
     */
    public JSONArray get_indeks_hist(final Context c, final String indeks, final String sort, final String order) {

        // The URL and cookies are read again here, so each request uses the values GlobalClass
        // holds at that moment.
        GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        JSONArray lista_hist_spisu = new JSONArray();

        // Offline, no request is made: the flag is set so the next start or swipe tries again, and
        // the no-connection dialog opens.
        if (Networkservice.isOnline(c)) {
            // A Handler created without a Looper argument posts to the calling thread's Looper, so
            // the runnable runs only after this method has returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {

                    // Parameter names and values are paired by index.
                    String[] field = new String[4];
                    String[] data = new String[4];

                    field[0] = "polecenie";
                    data[0] = "poz_hist_spis";
                    field[1] = "stow";
                    // The code is sent upper-cased; for example, abc12 goes out as ABC12.
                    data[1] = indeks.toUpperCase();
                    field[2] = "sort";
                    data[2] = sort;
                    field[3] = "order";
                    data[3] = order;

                    PutData putData = new PutData(ops_url + "/ops/inwent_query.php", "POST", field, data, coockies);

                    // If either call returns false, the runnable ends without a message and the
                    // flag keeps the value refreshData left.
                    if (putData.startPut()) {
                        if (putData.onComplete()) {
                            String result = putData.getResult();

                            try {
                                // Expects success to be the string true, and dane to be text
                                // holding a second JSON object with status and rows.
                                JSONObject json_result = new JSONObject(result);
                                boolean success = json_result.getString("success").equals("true");
                                if (success) {
                                    JSONObject json = new JSONObject(json_result.getString("dane"));
                                    // Any status other than logon logs the user off; the list
                                    // stays empty, so the card is hidden and the adapter is
                                    // emptied.
                                    boolean status = json.getString("status").equals("logon");
                                    if (status) {
                                        JSONArray jCastArr = json.getJSONArray("rows");
                                        for (int i = 0 ; i < jCastArr.length(); i++){
                                            // Rows are appended to the array that was already
                                            // returned, so the caller's reference and the
                                            // GlobalClass cache see them too.
                                            lista_hist_spisu.put(jCastArr.getJSONObject(i));
                                        }
                                    } else {
                                        globalVariable.logoff(getContext(), getActivity());
                                    }
                                    // INVISIBLE hides the card but keeps its place in the layout.
                                    if (lista_hist_spisu.length() > 0) {
                                        rootView.findViewById(R.id.inwent_hist_spis_card_view3).setVisibility(View.VISIBLE);
                                    } else {
                                        rootView.findViewById(R.id.inwent_hist_spis_card_view3).setVisibility(View.INVISIBLE);
                                    }
                                    adapter.updateData(lista_hist_spisu);
                                }  else {
                                    // nie udało się połączyć z zapleczem
                                    globalVariable.openNoConnDialog(getActivity());
                                }
                            } catch (Throwable t) {
                                // Parse and view errors leave the rows on screen as they were, and
                                // the next start asks the server again.
                                globalVariable.setREFRESH_INDEKS_HIST_SPISU_ITEMLIST(true);
                                Toast.makeText(getContext(), "Błąd odczytu danych z serwera", Toast.LENGTH_SHORT).show();
                                Log.e("XXXXX get_indeks_hist", "Błąd pobrania danych: " + "\"" + t + "\"");
                            }
                        }
                    }
                }
            });
        } else {
            // nie udało się połączyć z zapleczem
            globalVariable.setREFRESH_INDEKS_HIST_SPISU_ITEMLIST(true);
            globalVariable.openNoConnDialog(getActivity());
        }
        return lista_hist_spisu;
    }

    /**
     * Chooses between server and cache by the GlobalClass flag. It is called from onStart and from
     * the swipe listener with the stock code read in onCreateView.
     */
    public void refreshData(String indeks) {
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        // Sprawdzam czy pobierać dane z bazy, czy z globalVariables
        if (globalVariable.getREFRESH_INDEKS_HIST_SPISU_ITEMLIST().equals(true)) {
            // Caches the array that is returned at once. The posted runnable adds its rows
            // afterwards to the same object. The flag is cleared straight away, so later starts
            // reuse this cache, unless the request fails and sets it again.
            globalVariable.setREFRESH_INDEKS_HIST_SPISU_ITEMLIST(false);
            globalVariable.setINDEKS_HIST_SPISU_ITEMLIST(get_indeks_hist(getContext(), indeks, sortowanie, order));
        } else {
            // Cache path: the cached array becomes both this field and the adapter's list, and no
            // request is sent.
            itemListHist = globalVariable.getINDEKS_HIST_SPISU_ITEMLIST();
            adapter.updateData(itemListHist);
        }
    }


}
