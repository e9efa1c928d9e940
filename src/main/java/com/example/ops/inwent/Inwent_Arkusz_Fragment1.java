/*
 * Shows one inventory sheet's positions, taken from the sheet JSON held in GlobalClass, for the
 * request that sends jakie=dospisania. onStart calls refreshData, which reuses the list cached in
 * GlobalClass unless the REFRESH_ARKUSZ_POZ_ITEMLIST flag is TRUE. In that case get_arkusz_poz
 * posts the server request to a Handler, and the posted Runnable fills the adapter, caches the
 * rows and updates the empty-sheet card and the first tab's count. A swipe sets the flag first, so
 * the list is always fetched again. Tapping a row stores it in GlobalClass as ARKUSZ_POZ and opens
 * ActivityInwentIndeksMain.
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

public class Inwent_Arkusz_Fragment1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    String ops_url;
    /**
     * Session cookie string sent with each PutData request. Both request methods read it again
     * from GlobalClass before use, so they use the value current at call time.
     */
    String coockies;
    String arkusz;
    String upr;
    /**
     * Sheet ID from the "ID" key of ARKUSZ_JSON; it is the arkusz_id value posted in the position
     * query.
     */
    Integer arkusz_id;

    View rootView;
    RecyclerView recyclerView;
    arkusz_poz_ItemAdapter adapter;
    MaterialCardView card_view_info;
    SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Starts empty and is handed to the adapter when the view is created. The cached branch of
     * refreshData replaces it with the list from GlobalClass.
     */
    public JSONArray itemList = new JSONArray();
    public JSONArray itemList_cash = new JSONArray();

    TextView textView_STATUS;
    TextView textView_DATA_WYST;
    TextView textView_POBRAL;
    TextView textView_WYSTAWIL;
    TextView textView_MDOSTAWY;
    JSONObject arkusz_json;
    ProgressBar progress_loader;
    Button btn_wydaj_all;


    public Inwent_Arkusz_Fragment1() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The application object must be the GlobalClass subclass, or this cast throws. Declaring
        // it final lets the click and swipe listeners below use it.
        final GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        ops_url =  globalVariable.getops_URL();
        coockies =  globalVariable.getCOOCKIES();


        arkusz_json =  globalVariable.getARKUSZ_JSON();
        // The sheet JSON must hold ID as an int and KOD and UPR as strings. A missing key or an
        // unreadable ID becomes a RuntimeException, and the view is never created.
        try {
            this.arkusz_id = arkusz_json.getInt("ID");
            this.arkusz = arkusz_json.getString("KOD");
            this.upr = arkusz_json.getString("UPR");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        System.out.println("Dane o arkusz: " + arkusz);

        rootView = inflater.inflate(R.layout.inwent_arkusz_fragment1_layout, container, false);


        progress_loader = rootView.findViewById(R.id.progress_loader);
        btn_wydaj_all = rootView.findViewById(R.id.btn_wydaj_all);
        card_view_info = rootView.findViewById(R.id.card_view_info);


        recyclerView = rootView.findViewById(R.id.arkusz_poz_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter begins with the empty itemList. Rows arrive later through updateData, either
        // from the GlobalClass cache or from the server reply.
        adapter = new arkusz_poz_ItemAdapter(itemList, getContext());
        recyclerView.setAdapter(adapter);


        adapter.setOnClickListener(new arkusz_poz_ItemAdapter.RecyclerviewOnClickListener() {
            @Override
            public void onClick(int position, JSONObject model) throws JSONException {
                // The loader stays visible while the next activity opens. When this fragment
                // starts again, refreshData or the handled reply hides it.
                progress_loader.setVisibility(View.VISIBLE);
                // The tapped row reaches ActivityInwentIndeksMain through GlobalClass; the Intent
                // carries no extras.
                globalVariable.setARKUSZ_POZ(model);

                Intent intent = new Intent(Inwent_Arkusz_Fragment1.this.getContext(), ActivityInwentIndeksMain.class);
                startActivity(intent);
            }
        });

        //pull refresh
        mySwipeRefreshLayout =  rootView.findViewById(R.id.swiperefresh1);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("tag", "onRefresh called from SwipeRefreshLayout");
                        // Setting the flag before refreshData makes it take the server branch
                        // instead of showing the cached list.
                        globalVariable.setREFRESH_ARKUSZ_POZ_ITEMLIST(Boolean.TRUE);
                        try {
                            refreshData(arkusz_id);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        // The swipe spinner stops as soon as the request is queued, not when the
                        // reply arrives; progress_loader shows the load instead.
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
        super.onStart();
        // Runs each time the fragment starts, so coming back from the position screen either
        // re-shows the cache or reloads. The three flags set afterwards make the INF, HIST_SPISU
        // and LOG_SPISU data for the index screen be loaded again. A JSONException from
        // refreshData ends up as a RuntimeException.
        try {
            refreshData(arkusz_id);
            GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
            globalVariable.setREFRESH_INDEKS_INF_JOBJ(Boolean.TRUE);
            globalVariable.setREFRESH_INDEKS_HIST_SPISU_ITEMLIST(Boolean.TRUE);
            globalVariable.setREFRESH_INDEKS_LOG_SPISU_ITEMLIST(Boolean.TRUE);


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
     * The REFRESH_ARKUSZ_POZ_ITEMLIST flag decides between a server fetch and the cached list. The
     * cached branch shows the FAB and the empty-sheet card at once; in the server branch the
     * posted Runnable does this.
     */
    public void refreshData(Integer ark) throws JSONException {
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();


        if (globalVariable.getREFRESH_ARKUSZ_POZ_ITEMLIST().equals(Boolean.TRUE)){
            get_arkusz_poz(this.getContext(), ark);
            // The flag is cleared as soon as the request is queued; a reply that cannot be read
            // sets it again.
            globalVariable.setREFRESH_ARKUSZ_POZ_ITEMLIST(Boolean.FALSE);
        }else{
            itemList = globalVariable.getARKUSZ_POZ_ITEMLIST();

            adapter.updateData(itemList);
            progress_loader.setVisibility(View.INVISIBLE);
            ActivityInwentArkuszMain.fab.setVisibility(View.VISIBLE);
            // Example: a cached list of 0 rows shows card_view_info, while 5 rows hide it.
            if (itemList.length() > 0) {
                card_view_info.setVisibility(View.INVISIBLE);// info o pustym arkuszu
            } else {
                card_view_info.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches sheet details synchronously on the calling thread. Returns the parsed "dane" object,
     * or null in four cases: when offline, when startPut or onComplete returns false, when success
     * is not "true" (the no-connection dialog opens then), or when parsing throws (the error is
     * logged).
     */
    public JSONObject get_dane_arkusz(Context c , Integer arkusz_id) {
        GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();

        String field[] = {"arkusz_id"};
        String data[] = {arkusz_id.toString()};

        JSONObject dane_arkusza = null;
        if (Networkservice.isOnline(c)) {

            // Here polecenie goes in the query string, while the position request sends it as a
            // POST field.
            PutData putData = new PutData(ops_url +"/ops/inwent_query.php?polecenie=arkusz_szcz", "POST", field, data, coockies);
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
                    }catch (Throwable e){
                        Log.e("get_dane_arkusz", "Błąd odczytu danych z serwera: \"" + e + "\"");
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

        // The loader is shown before the online check. It is hidden again by the offline branch,
        // by a reply that is read successfully, or by a parse error.
        progress_loader.setVisibility(View.VISIBLE);

        // This empty array is what the method returns at once. The rows read in the Runnable go
        // into a separate local of the same name, and from there to the adapter and GlobalClass.
        final JSONArray jCastArr = new JSONArray();
        if (Networkservice.isOnline(c)) {

            // A Handler built without a Looper uses the calling thread's Looper, here the main
            // thread from onStart or the swipe. So run() executes after the current callback
            // returns, can touch views, and performs the request on that same thread.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    String field[] = {"polecenie", "arkusz_id", "jakie"};
                    // jakie selects which group of positions the server returns; the second
                    // fragment sends "spisane" to the same endpoint.
                    String data[] = {"poz", arkusz_id.toString(), "dospisania"};
                    PutData putData = new PutData(ops_url + "/ops/inwent_query.php", "POST", field, data, coockies);
                    if (putData.startPut()) {
                        if (putData.onComplete()) {
                            String result = putData.getResult();


                            try {
                                JSONObject json_result = new JSONObject(result);

                                // The reply is nested: success must be the string "true", and dane
                                // is itself a JSON string holding status and rows. Any status
                                // other than "logon" logs the user off.
                                if (json_result.getString("success").equals("true")) {

                                    JSONObject json_dane = new JSONObject(json_result.getString("dane"));

                                    if (json_dane.getString("status").equals("logon")) {
                                        final JSONArray jCastArr = json_dane.getJSONArray("rows");

                                        globalVariable.setARKUSZ_POZ_ITEMLIST(jCastArr);
                                        adapter.updateData(jCastArr);


                                        progress_loader.setVisibility(View.INVISIBLE);
                                        ActivityInwentArkuszMain.fab.setVisibility(View.VISIBLE);
                                        if (jCastArr.length() > 0) {
                                            card_view_info.setVisibility(View.INVISIBLE);// info o pustym arkuszu
                                        } else {
                                            card_view_info.setVisibility(View.VISIBLE);
                                        }
                                        // The first tab's label carries the row count; for
                                        // example, 12 rows give "Do spisania (12)". A missing tab
                                        // throws inside the try, so the catch below runs and the
                                        // flag is set again.
                                        ActivityInwentArkuszMain.tabs.getTabAt(0).setText("Do spisania (" + jCastArr.length() + ")");

                                    } else {
                                        globalVariable.logoff(getContext(), getActivity());
                                    }


                                } else {
                                    globalVariable.openNoConnDialog(getActivity());

                                }
                            } catch (Throwable e) {
                                progress_loader.setVisibility(View.INVISIBLE);
                                // the next start asks the server again
                                globalVariable.setREFRESH_ARKUSZ_POZ_ITEMLIST(Boolean.TRUE);
                                Log.e("get_arkusz_poz", "Błąd pobrania danych: \"" + e + "\"");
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
     * OK runs okListener. Cancel has no listener, so it only closes the dialog.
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
