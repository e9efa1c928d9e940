/*
 * Shows the current inventory sheet's positions that the server returns for jakie=spisane, using
 * the same pattern as the first tab's fragment. onStart calls refreshData, which reuses the
 * GlobalClass cache unless REFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST is TRUE. In that case
 * get_arkusz_poz queues a Handler Runnable that sends the request, fills the adapter, caches the
 * rows in GlobalClass and writes the second tab's count. A swipe sets the flag first; tapping a
 * row stores it as ARKUSZ_POZ and opens ActivityInwentIndeksMain.
 */
package com.example.ops.inwent;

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
import android.widget.ProgressBar;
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
import com.google.android.material.card.MaterialCardView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inwent_Arkusz_Fragment2 extends Fragment  implements SwipeRefreshLayout.OnRefreshListener {

    String ops_url;
    String coockies;
    String arkusz;
    /**
     * Sheet ID from ARKUSZ_JSON; the position query is built from this field, not from the String
     * that refreshData receives.
     */
    Integer arkusz_id;

    View rootView;
    RecyclerView recyclerView;
    arkusz_poz_spisane_ItemAdapter adapter;
    MaterialCardView card_view_info;
    SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Starts empty and is given to the adapter; the cached branch of refreshData replaces it with
     * the GlobalClass list.
     */
    public JSONArray itemList = new JSONArray();

    TextView textView_STATUS;
    TextView textView_DATA_WYST;
    TextView textView_POBRAL;
    TextView textView_WYSTAWIL;
    TextView textView_MDOSTAWY;
    JSONObject arkusz_json;
    ProgressBar progress_loader;
    Button btn_wydaj_all;

    public Inwent_Arkusz_Fragment2() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The application object must be GlobalClass for this cast. It is held final because both
        // listeners below use it.
        final GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        ops_url =  globalVariable.getops_URL();
        coockies =  globalVariable.getCOOCKIES();

        rootView = inflater.inflate(R.layout.inwent_arkusz_fragment2_layout, container, false);

        arkusz_json =  globalVariable.getARKUSZ_JSON();
        // Only ID and KOD are read here; if either is missing, a RuntimeException stops view
        // creation.
        try {
            this.arkusz_id = arkusz_json.getInt("ID");
            this.arkusz = arkusz_json.getString("KOD");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        System.out.println("Dane o arkusz: " + arkusz);


        progress_loader = rootView.findViewById(R.id.progress_loader);
        btn_wydaj_all = rootView.findViewById(R.id.btn_wydaj_all);
        card_view_info = rootView.findViewById(R.id.card_view_info);



        recyclerView = rootView.findViewById(R.id.arkusz_poz_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Rows reach this adapter later through updateData, from the cache or from the server
        // reply.
        adapter = new arkusz_poz_spisane_ItemAdapter(itemList, getContext());
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(new arkusz_poz_spisane_ItemAdapter.RecyclerviewOnClickListener() {
            @Override
            public void onClick(int position, JSONObject model) throws JSONException {
                // The loader is left visible while the position screen opens; the next refreshData
                // or the handled reply hides it.
                progress_loader.setVisibility(View.VISIBLE);

                // The tapped row is passed through GlobalClass; the Intent carries no extras.
                globalVariable.setARKUSZ_POZ(model);
                Intent intent = new Intent(Inwent_Arkusz_Fragment2.this.getContext(), ActivityInwentIndeksMain.class);
                startActivity(intent);
            }
        });
        //pull refresh
        mySwipeRefreshLayout =  rootView.findViewById(R.id.swiperefresh1);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Setting the flag forces refreshData into the server branch.
                        globalVariable.setREFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST(Boolean.TRUE);

                        try {
                            refreshData(arkusz);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                        // The spinner stops as soon as the request is queued, before any reply has
                        // been read.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onStart()
    {
        // Only this list is reloaded here; unlike the first tab's fragment, no index-screen flags
        // are set.
        super.onStart();
        try {
            refreshData(arkusz);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    /**
     * The server branch stores the value that get_arkusz_poz returns at once, which is an empty
     * array, in GlobalClass. The posted Runnable later overwrites that entry with the real rows.
     * Until then, or after a reply whose success is not "true", the cache holds an empty list.
     */
    public void refreshData(String arkusz) throws JSONException {
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();


        if (globalVariable.getREFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST().equals(Boolean.TRUE)){
            globalVariable.setARKUSZ_POZ_SPISANE_ITEMLIST(get_arkusz_poz(this.getContext(), arkusz_id));
            // This is cleared before run() executes on the looper; the catch in run() sets it back
            // to TRUE when the reply cannot be read.
            globalVariable.setREFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST(Boolean.FALSE);
        }else{
            itemList = globalVariable.getARKUSZ_POZ_SPISANE_ITEMLIST();

            adapter.updateData(itemList);
            progress_loader.setVisibility(View.INVISIBLE);

            // This branch sets the empty-sheet card but leaves the FAB as it is. Example: 0 cached
            // rows show the card, and 3 rows hide it.
            if (itemList.length() > 0){
                card_view_info.setVisibility(View.INVISIBLE);// info o pustym arkuszu
            }else{
                card_view_info.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Synchronous sheet lookup against rw_monitor_query.php, keyed by the upper-cased sheet code;
     * for example, "ab1" is sent as "AB1". It returns the parsed "dane" object. It returns null
     * when offline, when the request fails, or when success is not "true" (a dialog opens then),
     * and also when parsing throws, which is ignored without logging.
     */
    public JSONObject get_dane_arkusz(Context c , String arkusz) {
        GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();

        String field[] = {"arkusz"};
        String data[] = {arkusz.toUpperCase()};

        JSONObject dane_arkusza = null;
        if (Networkservice.isOnline(c)) {

            PutData putData = new PutData(ops_url +"/ops/rw_monitor_query.php?polecenie=arkusz_szcz", "POST", field, data, coockies);
            if (putData.startPut()) {
                if (putData.onComplete()) {
                    String result = putData.getResult();

                    try {
                        JSONObject json_result = new JSONObject(result);

                        if (json_result.getString("success").equals("true")){

                            dane_arkusza = new JSONObject(json_result.getString("dane"));

                        }else {
                            globalVariable.openNoConnDialog(getActivity());
                        }
                    }catch (Throwable ignored){

                    }

                }
            }
        } else {

            globalVariable.openNoConnDialog(getActivity());
        }
        return dane_arkusza;
    }

    public JSONArray get_arkusz_poz(Context c, Integer arkusz_id) {
        GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();

        // Shown before the online check; it is hidden by the offline branch, by a successful reply
        // and by a parse error.
        progress_loader.setVisibility(View.VISIBLE);

        // This is returned immediately and stays empty; the rows in run() are held in a separate
        // local of the same name.
        JSONArray jCastArr = new JSONArray();
        if (Networkservice.isOnline(c)) {

            // A Handler without a Looper argument posts to the calling thread's Looper, the main
            // thread here. run() therefore executes after the current callback, and the request
            // runs on that thread.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    String field[] = {"polecenie", "arkusz_id","jakie"};
                    // "spisane" selects this tab's group of positions from the same endpoint that
                    // the first tab queries with "dospisania".
                    String data[] = {"poz", arkusz_id.toString(),"spisane"};
                    PutData putData = new PutData(ops_url + "/ops/inwent_query.php", "POST", field, data, coockies);
                    if (putData.startPut()) {
                        if (putData.onComplete()) {
                            String result = putData.getResult();


                            try {
                                JSONObject json_result = new JSONObject(result);

                                if (json_result.getString("success").equals("true")) {

                                    JSONObject json_dane = new JSONObject(json_result.getString("dane"));

                                    // success must be the string "true", and dane is a JSON string
                                    // holding status and rows; any status other than "logon" logs
                                    // the user off.
                                    if (json_dane.getString("status").equals("logon")) {
                                        final JSONArray jCastArr = json_dane.getJSONArray("rows");

                                        globalVariable.setARKUSZ_POZ_SPISANE_ITEMLIST(jCastArr);
                                        adapter.updateData(jCastArr);

                                        progress_loader.setVisibility(View.INVISIBLE);
                                        ActivityInwentArkuszMain.fab.setVisibility(View.VISIBLE);
                                        if (jCastArr.length() > 0) {
                                            card_view_info.setVisibility(View.INVISIBLE);// info o pustym arkuszu
                                        } else {
                                            card_view_info.setVisibility(View.VISIBLE);
                                        }
                                        // The second tab's label shows the count, e.g. 4 rows give
                                        // "Spisano (4)". If the tab is missing, the exception is
                                        // caught below.
                                        ActivityInwentArkuszMain.tabs.getTabAt(1).setText("Spisano (" + jCastArr.length() + ")");

                                    }else{
                                        globalVariable.logoff(getContext(), getActivity());
                                    }

                                } else {
                                    globalVariable.openNoConnDialog(getActivity());

                                }
                            }catch (Throwable e) {
                                progress_loader.setVisibility(View.INVISIBLE);
                                // the next start asks the server again
                                globalVariable.setREFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST(Boolean.TRUE);
                                // Read failures here also show a Toast. The log holds the raw
                                // reply text rather than the exception.
                                Toast.makeText(getContext(), "Błąd odczytu danych z serwera", Toast.LENGTH_SHORT).show();
                                Log.e("XXXXX get_arkusz_poz", "Błąd pobrania danych: \"" + result + "\"");

                            }
                        }
                    }
                }
            });

        } else {
            progress_loader.setVisibility(View.INVISIBLE);
            globalVariable.openNoConnDialog(getActivity());

        }
        return jCastArr;
    }

    /**
     * OK calls okListener; Cancel has a null listener, so it just closes the dialog.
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
