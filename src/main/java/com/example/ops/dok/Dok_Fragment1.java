/*
 * Shows one document's header fields and its position list, loaded by POST from the server's
 * rw_monitor_query.php, and after two confirmations sends the set_poz_all command for the whole
 * document. The document id, base URL, cookies, the cached position list and its refresh flag live
 * in GlobalClass and are shared with the rest of the app. onStart and swipe-to-refresh both go
 * through refreshData. refreshData reloads the header each time, then either fetches positions
 * from the server (flag true) or redraws the cached list (flag false). Fetched positions arrive
 * later through a Handler post, which fills the adapter and shows or hides the bulk button and the
 * activity's fab.
 */
package com.example.ops.dok;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.ops.GlobalClass;
import com.example.ops.Networkservice;
import com.example.ops.PutData;
import com.example.ops.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The progress overlay is looked up in the host activity, so the activity's layout must contain
 * relativelayout_progress. The fab shown or hidden here is the static fab field of
 * ActivityDokMain.
 */
public class Dok_Fragment1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Starts empty and is the adapter's first data; refreshData replaces it with the cached global
     * list when it takes the no-refresh branch.
     */
    public JSONArray itemList = new JSONArray();
    SwipeRefreshLayout mySwipeRefreshLayout;
    RecyclerView recyclerView;
    dok_poz_ItemAdapter adapter;
    RelativeLayout relativelayout_progress;
    View rootView;
    /**
     * Document id read from GlobalClass when the view is created; every request and dialog text in
     * this fragment uses it.
     */
    String dok;
    /**
     * get_dane_dok and get_dok_poz re-read these two from GlobalClass, while set_wydanie_poz_all
     * uses whatever value was last stored here.
     */
    String ops_url;
    String coockies;
    Button btn_wydaj_all;
    TextView textView_DATA_WYST,textView_WYSTAWIL,textView_STATUS,
            textView_POBRAL,textView_MDOSTAWY;

    public JSONArray itemList_cash = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dok_fragment1_layout, container, false);
        // The cast requires the application object to be a GlobalClass; the swipe listener below
        // uses this same reference.
        final GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        dok = globalVariable.getDOK();
        System.out.println("Dane o dok: " + dok);
        relativelayout_progress = getActivity().findViewById(R.id.relativelayout_progress);
        btn_wydaj_all = rootView.findViewById(R.id.btn_wydaj_all);

        recyclerView = rootView.findViewById(R.id.dok_poz_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built on the still-empty itemList; rows reach it later through
        // updateData, from refreshData or from the runnable in get_dok_poz.
        adapter = new dok_poz_ItemAdapter(itemList, getContext());
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(new dok_poz_ItemAdapter.RecyclerviewOnClickListener() {
            @Override
            public void onClick(int position, JSONObject model) throws JSONException {
                // Tapping a row passes the whole row, serialized as a JSON string, to the detail
                // activity under the key dok_poz_json_object.
                Intent intent = new Intent(getContext(), ActivityDokMain_Wydawanie.class);
                intent.putExtra("dok_poz_json_object", model.toString());
                startActivity(intent);
            }
        });
        /**
         * Listeners for Swiper refresh
         */
        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh1);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("tag", "onRefresh called from SwipeRefreshLayout");
                        // Setting the flag first makes refreshData ask the server for positions
                        // instead of reusing the cached list.
                        globalVariable.setREFRESH_DOK_POZ_ITEMLIST(true);
                        try {
                            refreshData(dok);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        // The spinner stops as soon as refreshData returns. The position request
                        // is still queued on the Handler at that point, so the progress overlay,
                        // not this spinner, covers the wait.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        btn_wydaj_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the first of two confirmation dialogs; nothing is sent to the server until
                // the second one is accepted.
                message("Potwierdź","Czy wydać wszystkie pozycje dokumentu "+dok+"?",
                        getContext());
            }
        });

        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ukryj pasek postępu po krótkim opóźnieniu
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Hides the activity's progress overlay 700 ms after the view is created, whether
                // or not a request is still in flight.
                relativelayout_progress.setVisibility(View.GONE);
            }
        };
        //opóźnienie wykonania o ileś ms
        handler.postDelayed(runnable, 700);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on every start, so coming back from the detail activity reloads the header and,
            // if the flag was set in the meantime, the positions too.
            refreshData(dok);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the header first, then chooses the source of the positions from the global flag. When
     * the flag is true it fetches from the server and clears the flag; when it is false it redraws
     * the cached list. A JSONException from the header, for example a reply without a status key,
     * is rethrown as a RuntimeException.
     */
    public void refreshData(String dok) throws JSONException {
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        /**
         * Odczytaj nagłówek dokumentu
         */
        try {
            setWodData(dok);
            /**
             * Odczytaj listę pozycji
             */
            if (globalVariable.getREFRESH_DOK_POZ_ITEMLIST().equals(true)){
                // get_dok_poz returns an empty array at once, and its posted runnable later fills
                // that same array object. The adapter and the buttons are updated inside that
                // runnable, not here.
                globalVariable.setDOK_POZ_ITEMLIST(get_dok_poz(getContext(), dok));
                // With the flag cleared, the next onStart reuses the cached list unless something
                // sets the flag again, as the error path in get_dok_poz and the bulk action do.
                globalVariable.setREFRESH_DOK_POZ_ITEMLIST(false);
            }else{
                itemList = globalVariable.getDOK_POZ_ITEMLIST();
                // The button and the fab are shown if at least one row has ilosc_do_wyd above
                // zero. For example, the values 0, 0, 2.5 show them and all zeros hide them; the
                // loop does not stop at the first hit.
                Boolean jest_do_wyd =false;
                for (int i = 0; i < itemList.length(); i++) {
                    JSONObject row = itemList.getJSONObject(i);
                    // ilosc_do_wyd is read as a string; a value that is not a number throws
                    // NumberFormatException, which nothing in this method catches.
                    if (Double.parseDouble(row.getString("ilosc_do_wyd")) > 0.0){
                        jest_do_wyd = true;
                    };
                }
                if (jest_do_wyd) {
                    btn_wydaj_all.setVisibility(View.VISIBLE);
                    ActivityDokMain.fab.setVisibility(View.VISIBLE);
                }else{
                    btn_wydaj_all.setVisibility(View.INVISIBLE);
                    ActivityDokMain.fab.setVisibility(View.INVISIBLE);
                }
                adapter.updateData(itemList);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Fills the five header views only when the header's status is logon; any other status logs
     * the user off through GlobalClass.
     */
    public void setWodData(String fdok) throws JSONException {
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        JSONObject dane_dok = get_dane_dok(getContext(),fdok);
        // null: no header came back, and get_dane_dok has said why where it could
        if (dane_dok == null) return;
        if (dane_dok.getString("status").equals("logon")) {
            // The views are looked up on every call, which requires rootView to be inflated
            // already.
            textView_DATA_WYST = rootView.findViewById(R.id.textViewDATA_WYST);
            textView_WYSTAWIL = rootView.findViewById(R.id.textViewWYSTAWIL);
            textView_STATUS = rootView.findViewById(R.id.textViewSTATUS);
            textView_POBRAL = rootView.findViewById(R.id.textViewPOBRAL);
            textView_MDOSTAWY = rootView.findViewById(R.id.textViewMDOSTAWY);
            try {
                /**
                 *  dane dok
                 */
                textView_DATA_WYST.setText(dane_dok.getString("data_wyst"));
                textView_WYSTAWIL.setText(dane_dok.getString("wystawil"));
                textView_STATUS.setText(dane_dok.getString("status"));
                textView_POBRAL.setText(dane_dok.getString("pobral"));
                textView_MDOSTAWY.setText(dane_dok.getString("mdostawy"));

            } catch(JSONException e) {
                // A missing field stops the filling at that view, and the views before it keep
                // their new text.
                e.printStackTrace();
            }
        }else{
            globalVariable.logoff(getContext(),getActivity());
        }
    }

    /**
     * Sends the uppercased document id as field dok, with polecenie=dok_szcz in the query string,
     * and returns the parsed dane object. It returns null when offline, when startPut or
     * onComplete returns false, when success is not true, or when parsing throws. Of these, only
     * the offline and unsuccessful cases open the no-connection dialog.
     */
    public JSONObject get_dane_dok(Context c, String dok) {
        final GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
        // As a side effect, this updates the shared url and cookie fields from GlobalClass.
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        JSONObject dane_dok = null;
        String[] field = new String[1];
        String[] data = new String[1];
        field[0] = "dok";
        data[0] = dok.toUpperCase();
        PutData putData;
        if (Networkservice.isOnline(c)) {
            putData = new PutData(ops_url + "/ops/rw_monitor_query.php?polecenie=dok_szcz", "POST", field, data, coockies);
            if (putData.startPut()) {
                if (putData.onComplete()) {
                    String result = putData.getResult();
                    try {
                        JSONObject json_result = new JSONObject(result);
                        String success = json_result.getString("success");
                        if (success.equals("true")){
                            Log.i("polec: dok_szcz ",json_result.toString());
                            // dane holds a JSON object encoded as a string, hence the second
                            // parse.
                            dane_dok = new JSONObject(json_result.getString("dane"));
                            Log.e("get_dane_dok", "Pobrane dane: \"" + dane_dok.toString() + "\"");
                        } else {
                            globalVariable.openNoConnDialog(getActivity());
                        }
                    } catch (Throwable t) {
                        Log.e("get_dane_dok", "Błąd odczytu danych z serwera: \"" + t + "\"");
                    }
                }
            }
        } else {
            globalVariable.openNoConnDialog(getActivity());
        }
        return dane_dok;
    }

    /**
     * Shows the overlay, posts the request to a Handler bound to the calling thread's looper and
     * returns the new array right away, still empty. The runnable appends rows to that array when
     * it runs later, so callers see no rows in the returned value at return time.
     */
    public JSONArray get_dok_poz(Context c, String dok) {
        final GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        //Wyświetl progress bar
        relativelayout_progress.setVisibility(View.VISIBLE);
        JSONArray lista_pozycji_dok = new JSONArray();
        Handler handler = new Handler();
        if (Networkservice.isOnline(c)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike get_dane_dok, polecenie is sent here as a POST field, with the value
                    // poz, alongside the uppercased id.
                    String[] field = new String[2];
                    String[] data = new String[2];
                    field[0] = "polecenie";
                    field[1] = "dok";
                    data[0] = "poz";
                    data[1] = dok.toUpperCase();
                    PutData putData;
                    putData = new PutData(ops_url + "/ops/rw_monitor_query.php", "POST", field, data, coockies);
                    if (putData.startPut()) {
                        if (putData.onComplete()) {
                            String result = putData.getResult();
                            try {
                                JSONObject json_result = new JSONObject(result);
                                String success = json_result.getString("success");
                                if (success.equals("true")) {
                                    Log.i("polec:poz", json_result.toString());
                                    JSONObject json_dane = new JSONObject(json_result.getString("dane"));
                                    String status_sesji = json_dane.getString("status");
                                    // The session status sits inside dane; any value but logon
                                    // logs off instead of showing rows.
                                    if (status_sesji.equals("logon")) {
                                        /**
                                         * Obsłóż wynik
                                         */
                                        JSONArray jCastArr = json_dane.getJSONArray("features");
                                        Boolean jest_do_wyd = false;
                                        // Each row is appended before the adapter is updated. If a
                                        // later row's ilosc_do_wyd fails to parse, the catch below
                                        // runs with the earlier rows already in the array and the
                                        // adapter left unchanged.
                                        for (int i = 0; i < jCastArr.length(); i++) {
                                            JSONObject row = jCastArr.getJSONObject(i);
                                            if (Double.parseDouble(row.getString("ilosc_do_wyd")) > 0.0){
                                                jest_do_wyd = true;
                                            };
                                            lista_pozycji_dok.put(row);
                                        }
                                        adapter.updateData(lista_pozycji_dok);
                                        relativelayout_progress.setVisibility(View.INVISIBLE);
                                        if (jest_do_wyd) {
                                            btn_wydaj_all.setVisibility(View.VISIBLE);
                                            ActivityDokMain.fab.setVisibility(View.VISIBLE);
                                        }else{
                                            btn_wydaj_all.setVisibility(View.INVISIBLE);
                                            ActivityDokMain.fab.setVisibility(View.INVISIBLE);
                                        }
                                        Log.e("get_dok_pozk", "Pobrane dane: \"" + lista_pozycji_dok.toString() + "\"");
                                    } else {
                                        /**
                                         * Wyloguj
                                         */
                                        globalVariable.logoff(getContext(),getActivity());
                                    }

                                } else {
                                    globalVariable.openNoConnDialog(getActivity());
                                }
                            } catch (Throwable t) {
                                // Any failure in parsing or handling the reply ends here; hiding
                                // the overlay keeps it from staying over the list.
                                relativelayout_progress.setVisibility(View.INVISIBLE);
                                // the next start asks the server again
                                globalVariable.setREFRESH_DOK_POZ_ITEMLIST(true);
                                Log.e("XXXXX get_dok_poz", "Błąd pobrania danych: \"" + result + "\"");
                            }
                        }
                    }
                }
            });
        } else {
            // When offline, no request is posted, the overlay is hidden at once and the returned
            // array stays empty.
            relativelayout_progress.setVisibility(View.INVISIBLE);
            globalVariable.openNoConnDialog(getActivity());
        }
        return lista_pozycji_dok;

    }

    /**
     * Sends polecenie=set_poz_all with the document id exactly as given, not uppercased. It
     * returns true only when the reply succeeds and dane.new_id parses to a positive integer:
     * new_id "12" gives true, "0" gives false. Every failure path returns false, and the context
     * is used only for the online check.
     */
    public Boolean set_wydanie_poz_all(Context c, String dok) throws JSONException {
        final GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        String[] field = new String[2];
        String[] data = new String[2];
        field[0] = "polecenie";
        field[1] = "dok";
        data[0] = "set_poz_all";
        data[1] = dok;
        PutData putData;
        Boolean wynik = false;
        if (Networkservice.isOnline(c)) {
            // Uses the ops_url and coockies fields as they were last stored by onCreateView or an
            // earlier fetch.
            putData = new PutData(ops_url + "/ops/rw_monitor_query.php", "POST", field, data, coockies);
            if (putData.startPut()) {
                if (putData.onComplete()) {
                    String result = putData.getResult();
                    try {
                        JSONObject json_result = new JSONObject(result);
                        String success = json_result.getString("success");
                        if (success.equals("true")){
                            Log.i("json_result", json_result.toString());
                            JSONObject json_dane = new JSONObject(json_result.getString("dane"));
                            int new_id = Integer.parseInt(json_dane.getString("new_id"));
                            if (new_id >0){
                                wynik = true;
                            }
                            Log.e("set_poz_all", "Pobrane dane: \"" + json_dane.toString() + "\"");
                        } else {
                            globalVariable.openNoConnDialog(getActivity());
                        }
                    } catch (Throwable t) {
                        Log.e("set_poz_all", "Błąd zapisu danych: \"" + t + "\"");
                    }
                }
            }
        } else {
            globalVariable.openNoConnDialog(getActivity());
        }
        return wynik;
    }


    /**
     * First confirmation: its positive button only opens the second dialog. The Cancel and
     * cancel-listener handlers are empty, so the dialog just closes.
     */
    public void message(String title, String tresc, Context c){
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(c);
        alert.setTitle(title);
        alert.setMessage(tresc);
        alert.setPositiveButton("Wydaj wszystkie...", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String title = "Potwierdź";
                String tresc = "Czy na pewno wydać wszystkie pozycje dokumentu "+dok+"?";
                message_wydaj_poz_all(title, tresc, getContext());
            }
        });
        alert.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        alert.show();
    }
    /**
     * Second confirmation. Accepting sends the request from the click callback. On success it sets
     * both refresh flags and calls refreshData, which fetches the list from the server again
     * because the position flag is now true.
     */
    public void message_wydaj_poz_all(String title, String tresc, Context c) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(c);
        alert.setTitle(title);
        alert.setMessage(tresc);
        alert.setPositiveButton("Wydaj wszystkie...", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
                try{
                    if (set_wydanie_poz_all(getContext(), dok)) {
                        Toast toast = Toast.makeText(getContext(), "Dane zostały zapisane", Toast.LENGTH_SHORT);
                        toast.show();
                        globalVariable.setREFRESH_DOK_POZ_ITEMLIST(true);
                        globalVariable.setREFRESH_DOK_SEARCH_ITEMLIST(true);
                        try {
                            refreshData(dok);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }else{
                        Toast toast = Toast.makeText(getContext(), "Dane NIE zostały zapisane", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                        // This catch only satisfies the declared signature of set_wydanie_poz_all,
                        // whose body catches every Throwable itself.
                        e.printStackTrace();
                }
            }
        });

        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        alert.show();
    }
    /**
     * General OK/Cancel dialog: OK runs the caller's listener, while Cancel has no listener and
     * only dismisses the dialog.
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
