/*
 * Lists the rows the server returns for the command poz_log_spis. Each request carries the stock
 * code STOWARU from GlobalClass's ARKUSZ_POZ and the sheet ID from ARKUSZ_JSON, plus a sort column
 * and direction chosen with a three-button toggle group. refreshData runs from onStart and from a
 * swipe; it reuses the array cached in GlobalClass unless the REFRESH_INDEKS_LOG_SPISU_ITEMLIST
 * flag calls for a fetch through get_indeks_log. get_indeks_log returns an empty array at once; a
 * Handler-posted runnable later fills it, switches the card's visibility and gives it to the
 * adapter. sortowanie and order are shared by the toggle listener and both fetch paths.
 */
package com.example.ops.inwent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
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

public class Inwent_Fragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    String ops_url;
    String coockies;

    public static Inwent_Fragment3 instance;
    View rootView;

    /**
     * Sort column sent to the server: DATA_SPIS, NAZWISKO_IMIE or ILOSC_SPIS. It is set in
     * onCreateView and changed afterwards only by the toggle listener.
     */
    String sortowanie;
    /**
     * Id of the last toggle button that ended up checked; it is checked again when the user
     * unchecks the selected button.
     */
    Integer old_klawisz;
    String order; //  ASC, DESC
    JSONObject arkusz_json;
    /**
     * Sheet ID read from ARKUSZ_JSON in onCreateView and sent with every request as arkusz_id.
     */
    Integer arkusz_id;

    JSONObject indeks_json;
    String indeks;

    RecyclerView recyclerView;
    private ImageAdapter imageAdapter;

    public ArrayList<String> imagePaths = new ArrayList<>();
    SpacePhoto[] sp = new SpacePhoto[0];


    /**
     * Starts empty and is given to the adapter; refreshData swaps in the cached array when it does
     * not ask the server.
     */
    public JSONArray itemListLog = new JSONArray();

    Inwent_log_spisu_ItemAdapter adapter;
    SwipeRefreshLayout mySwipeRefreshLayout;

    RecyclerView list;
    private Utils utils;
    MaterialButtonToggleGroup toggleButton;

    /**
     * Left empty: the refresh is done by the anonymous listener set on the swipe layout in
     * onCreateView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.inwent_fragment3_layout, container, false);
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

        // These defaults, descending by DATA_SPIS, drive the first fetch from onStart, before any
        // button is pressed.
        sortowanie = "DATA_SPIS";
        order = "DESC";  //  ASC, DESC

        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();

        arkusz_json = globalVariable.getARKUSZ_JSON();
        try {
            // ARKUSZ_JSON must carry an integer ID; otherwise a RuntimeException ends view
            // creation.
            arkusz_id = arkusz_json.getInt("ID");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        indeks_json = globalVariable.getARKUSZ_POZ();
        try {
            // ARKUSZ_POZ must carry STOWARU as well, for the same reason.
            indeks = indeks_json.getString("STOWARU");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


        recyclerView = rootView.findViewById(R.id.inwent_log_spisu_recycler);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter holds this array by reference until updateData passes it another.
        adapter = new Inwent_log_spisu_ItemAdapter(itemListLog, getContext());
        recyclerView.setAdapter(adapter);
        // Row taps are accepted but do nothing.
        adapter.setOnClickListener(new Inwent_log_spisu_ItemAdapter.RecyclerviewOnClickListener() {
            public void onClick(int position, JSONObject model) throws JSONException {
            }
        });

        // Klawisze Sug / Order
        toggleButton = rootView.findViewById(R.id.f3_toggleButton);
        toggleButton.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                Log.e("QQQQ", String.valueOf(group.getCheckedButtonId()) + " " + isChecked + " " + order);

                // Unchecking the selected button leaves none checked, which flips the direction
                // and restores that button. Example: button2 is checked with order ASC; a tap on
                // button2 sets DESC, checks button2 again and keeps NAZWISKO_IMIE.
                if (!isChecked && group.getCheckedButtonId() == View.NO_ID) { // Jesli kliknalem w wybrany to jest odkliknięty, to zmieniam sort
                    Log.e("QQQQ", "Old klawisz: " + old_klawisz);
                    if (order == "ASC") {
                        order = "DESC";
                    } else {
                        order = "ASC";
                    }
                    // Checking the old button again keeps a column selected while only the
                    // direction changes.
                    toggleButton.check(old_klawisz);
                }
                // Maps the checked button to its column; with none checked, the previous column
                // and button id stay.
                if (group.getCheckedButtonId() == R.id.button1) {
                    sortowanie = "DATA_SPIS";
                    old_klawisz = R.id.button1;
                } else if (group.getCheckedButtonId() == R.id.button2) {
                    sortowanie = "NAZWISKO_IMIE";
                    old_klawisz = R.id.button2;
                } else if (group.getCheckedButtonId() == R.id.button3) {
                    sortowanie = "ILOSC_SPIS";
                    old_klawisz = R.id.button3;
                }
                // Only callbacks that report a button as checked start a fetch; uncheck callbacks
                // just update the fields.
                if (isChecked) {
                    // pobierz dane z bazy jesli wcisnalem któryś z przycisków i poszedł order albo sort to dobierz sie do bazy
                    get_indeks_log(getContext(), indeks, arkusz_id, sortowanie, order);
                }

            }
        });

        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh1);
        mySwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Log.i("ops", "onRefresh called from SwipeRefreshLayout");

                // Setting the flag makes refreshData skip the cache and ask the server.
                globalVariable.setREFRESH_INDEKS_LOG_SPISU_ITEMLIST(true);

                refreshData(indeks);
                // The spinner stops at once, because the rows come later from the posted runnable.
                mySwipeRefreshLayout.setRefreshing(false);
            }
            }
        );

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start; it fetches only while the flag is set and otherwise shows the
        // cached array.
        refreshData(indeks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends a POST to inwent_query.php for the code, sheet ID, sort and order. The returned array
     * is still empty when the method returns and is filled by the posted runnable, so refreshData
     * caches the same object the rows later land in.
     */
    public JSONArray get_indeks_log(final Context c, final String indeks, final Integer arkusz_id, final String sort, final String order) {

        GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        Log.e("XXX", "order :" + order);

        JSONArray lista_log_spisu = new JSONArray();

        // Offline, nothing is sent: the flag is set so the next start or swipe retries, and the
        // no-connection dialog opens.
        if (Networkservice.isOnline(c)) {
            // A no-argument Handler posts to the calling thread's Looper, so the runnable runs
            // after this method has returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {

                    // Five name/value pairs, matched by index; arkusz_id is the one this request
                    // adds compared with a code-only query.
                    String[] field = new String[5];
                    String[] data = new String[5];

                    field[0] = "polecenie";
                    data[0] = "poz_log_spis";
                    field[1] = "stow";
                    data[1] = indeks.toUpperCase();
                    field[2] = "arkusz_id";
                    // arkusz_id must be non-null here, which holds once onCreateView has read it.
                    data[2] = arkusz_id.toString();
                    field[3] = "sort";
                    data[3] = sort;
                    field[4] = "order";
                    data[4] = order;

                    PutData putData = new PutData(ops_url + "/ops/inwent_query.php", "POST", field, data, coockies);

                    // If either call returns false, the runnable ends quietly and the flag keeps
                    // the value refreshData left.
                    if (putData.startPut()) {
                        if (putData.onComplete()) {
                            String result = putData.getResult();

                            try {
                                JSONObject json_result = new JSONObject(result);
                                boolean success = json_result.getString("success").equals("true");
                                // A success value other than true is handled as a lost connection:
                                // the flag is set again and the dialog opens.
                                if (success) {
                                    JSONObject json = new JSONObject(json_result.getString("dane"));
                                    // dane is read as text and parsed again; any status other than
                                    // logon logs the user off and leaves the list empty.
                                    boolean status = json.getString("status").equals("logon");
                                    if (status) {
                                        JSONArray jCastArr = json.getJSONArray("rows");
                                        for (int i = 0 ; i < jCastArr.length(); i++){
                                            // Appending to the returned array also fills the
                                            // GlobalClass cache that holds the same object.
                                            lista_log_spisu.put(jCastArr.getJSONObject(i));
                                        }
                                    } else {
                                        globalVariable.logoff(getContext(), getActivity());
                                    }
                                    // An empty result hides the card with INVISIBLE, which keeps
                                    // its space in the layout.
                                    if (lista_log_spisu.length() > 0) {
                                        rootView.findViewById(R.id.inwent_log_spis_card_view3).setVisibility(View.VISIBLE);
                                    } else {
                                        rootView.findViewById(R.id.inwent_log_spis_card_view3).setVisibility(View.INVISIBLE);
                                    }
                                    adapter.updateData(lista_log_spisu);
                                }  else {
                                    // nie udało się połączyć z zapleczem
                                    globalVariable.setREFRESH_INDEKS_LOG_SPISU_ITEMLIST(true);
                                    globalVariable.openNoConnDialog(getActivity());
                                }
                            } catch (Throwable t) {
                                // Parse and view errors are only logged, and the rows on screen
                                // stay as they were; the next start asks the server again.
                                globalVariable.setREFRESH_INDEKS_LOG_SPISU_ITEMLIST(true);
                                Log.e("XXXXX get_indeks_log", "Błąd pobrania danych: " + "\"" + t + "\"");
                            }
                        }
                    }
                }
            });
        } else {
            // nie udało się połączyć z zapleczem
            globalVariable.setREFRESH_INDEKS_LOG_SPISU_ITEMLIST(true);
            globalVariable.openNoConnDialog(getActivity());
        }
        return lista_log_spisu;
    }

    /**
     * Sets an absolute text size in pixels on the first occurrence of path and returns the same
     * Spannable. path must occur in the text: indexOf returns -1 otherwise, and setSpan rejects
     * the negative start. Example: in 12.5 (szt), the path " (szt)" starts at 4, so the span
     * covers 4 to 10.
     */
    public Spannable setFontSizeForPath(Spannable spannable, String path, int fontSizeInPixel) {
        int startIndexOfPath = spannable.toString().indexOf(path);
        spannable.setSpan(new AbsoluteSizeSpan(fontSizeInPixel),
                startIndexOfPath, (startIndexOfPath + path.length()), 0);
        return spannable;
    }

    /**
     * Chooses between server and cache by the GlobalClass flag, using the sheet ID and sort fields
     * set in onCreateView.
     */
    public void refreshData(String indeks) {

        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        // Sprawdzam czy ma pobierać dane z bazy, czy z globals
        if (globalVariable.getREFRESH_INDEKS_LOG_SPISU_ITEMLIST().equals(true)) {
            // Caches the array that is returned at once, which the posted runnable fills later.
            // Clearing the flag makes later starts reuse this cache, unless the request fails and
            // sets it again.
            globalVariable.setREFRESH_INDEKS_LOG_SPISU_ITEMLIST(false);
            globalVariable.setINDEKS_LOG_SPISU_ITEMLIST(get_indeks_log(getContext(), indeks, arkusz_id, sortowanie, order));
        } else {
            // Cache path: the stored array becomes both this field and the adapter's list, with no
            // request.
            itemListLog = globalVariable.getINDEKS_LOG_SPISU_ITEMLIST();
            adapter.updateData(itemListLog);
        }

    }

}
