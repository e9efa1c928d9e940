/*
 * Shows the documents still to be issued for the current index, lets the user mark them, and posts
 * the marked ones to the server in one request. onCreateView reads the server address, session
 * cookie and index from the application object and wires up the list, the check-all toggle, the
 * swipe gesture and the issue button. refreshData picks between the list cached in the application
 * object and a fresh server query, using a refresh flag that a swipe, a successful issue or a
 * failed read sets. Issuing passes two confirmation dialogs before the checked document ids are
 * sent and the list reloads.
 */
package com.example.ops.indeks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.example.ops.Utils;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout mySwipeRefreshLayout;
    RecyclerView recyclerView;
    ImageView imageView_no_pictures;
    ProgressBar progress_loader;
    private ImageAdapter imageAdapter;
    private Utils utils;
    public ArrayList<String> imagePaths = new ArrayList<String>();
    indeks_dok_do_wydania_ItemAdapter adapter;

    public JSONArray itemList =new JSONArray();
    MaterialButtonToggleGroup toggleButton;


    static TextView textViewZAZNACZONO;
    static TextView textViewSUMA_DO_WYD;
    MaterialCardView card_view_info;
    static Button btn_wydaj_checked;
    /**
     * Server base URL and session cookie, copied from the application object in onCreateView and
     * again on each list fetch; both requests build their POST on them.
     */
    String ops_url;
    String coockies;
    RecyclerView list;
    /**
     * Sort order sent with the list query; it is set to DATA DESC in onCreateView and nothing else
     * in this class changes it.
     */
    String sortowanie;
    /**
     * Read once in onCreateView; the list query, the issue request and both dialog texts all use
     * this value.
     */
    String indeks;
    View rootView;

    public static Fragment2 instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment2_layout, container, false);
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        sortowanie="DATA DESC";
        ops_url=globalVariable.getops_URL();
        coockies=globalVariable.getCOOCKIES();
        indeks=globalVariable.getINDEKS();

        btn_wydaj_checked = rootView.findViewById(R.id.btn_wydaj_checked);
        textViewZAZNACZONO=rootView.findViewById((R.id.textViewZAZNACZONO));
        textViewSUMA_DO_WYD=rootView.findViewById((R.id.textViewSUMA_DO_WYD));
        card_view_info=rootView.findViewById((R.id.card_view_info));
        progress_loader=rootView.findViewById(R.id.progress_loader);

        // Set up RecyclerView for the list of documents to issue
        recyclerView = rootView.findViewById(R.id.indeks_dok_do_wydania_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts bound to the empty itemList; rows reach it later only through
        // updateData.
        adapter = new indeks_dok_do_wydania_ItemAdapter(itemList,getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new indeks_dok_do_wydania_ItemAdapter.RecyclerviewOnClickListener() {
        @Override
        public void onClick(int position, JSONObject model) throws JSONException {
        }
        });

        toggleButton = rootView.findViewById(R.id.f2_toggleButton);
        toggleButton.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
        @Override
          //////////////////  ZAZNACZANIE DOKUMENTÓW   ////////////////
        public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
             // button1 marks every row and button3 clears every row, and the adapter call must
             // return true before the issue button changes and the toggle resets.
             if (group.getCheckedButtonId() == R.id.button1 ) {
                try {
                        if(adapter.getItemCount()>0) {
                            if (adapter.setRVCheckedAll(true)) {
                                btn_wydaj_checked.setVisibility(View.VISIBLE);
                                // Unchecking at once lets the same button work again. The uncheck
                                // fires this listener a second time, but with no button checked
                                // getCheckedButtonId no longer matches either id, so nothing
                                // repeats.
                                toggleButton.uncheck((R.id.button1));
                            }
                        }
                } catch (JSONException e) {throw new RuntimeException(e); }
             }else
            if (group.getCheckedButtonId() == R.id.button3 ) {
                try {
                    if(adapter.getItemCount()>0) {
                        if (adapter.setRVCheckedAll(false)){
                            // With every row cleared there is nothing to issue, so the button
                            // hides.
                            btn_wydaj_checked.setVisibility(View.INVISIBLE);
                            toggleButton.uncheck((R.id.button3));
                        }
                    }
                } catch (JSONException e) {throw new RuntimeException(e); }
             }
          }
        });


        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh1);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Setting the flag first makes refreshData query the server instead of
                        // reusing the cached list.
                        globalVariable.setREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST(true);
                        refreshData(indeks);
                        // The spinner stops at once because refreshData only queues the fetch;
                        // progress_loader shows the wait instead.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );


        btn_wydaj_checked.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

             Integer RVCount=0;
            // Number of checked rows, taken from the adapter's static count, shown in the first
            // confirmation text.
            try {RVCount = indeks_dok_do_wydania_ItemAdapter.getRVCheckedCount(); } catch (JSONException e) {throw new RuntimeException(e); }
            message("Potwierdź", "Wydaj indeks: "+indeks+" \n z wybranych "+RVCount +" dokumentów ?", getContext());
        }
        });


        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads the list, from the cache or from the server depending on the refresh
        // flag.
        refreshData(indeks);
        }

    /**
     * The static views would keep this screen in memory after it is gone; onCreateView sets them
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textViewZAZNACZONO = null;
        textViewSUMA_DO_WYD = null;
        btn_wydaj_checked = null;
    }
    @Override
    public void onRefresh() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

}

    public JSONArray get_indeks_dok_do_wyd(Context c, String indeks, String sort) {
    GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
    progress_loader.setVisibility(View.VISIBLE);
    ops_url=globalVariable.getops_URL();
    coockies=globalVariable.getCOOCKIES();

    // This array is returned before the queued request runs, and the runnable fills this same
    // object later, so a caller holding it sees the rows only once the request finishes.
    JSONArray lista_dok_do_wydania =  new JSONArray();


        if (Networkservice.isOnline(c) ) {
        // A Handler built without arguments uses the current thread's looper, so the request runs
        // later on that thread rather than inside this call.
        Handler handler = new Handler();
        handler.post(new Runnable() {
        @Override
        public void run() {
        String[] field = {"polecenie", "stow", "sort"};
        // The index is sent upper-cased under the key stow, together with the sort order.
        String[] data = {"poz_dok_do_wyd", indeks.toUpperCase(), sort};

        PutData putData = new PutData(ops_url + "/ops/rw_monitor_query.php", "POST", field, data,coockies);
        if (putData.startPut()) {
            if (putData.onComplete()) {
                String result = putData.getResult();
                try {
                JSONObject json_result = new JSONObject(result);
                Log.e("XXX","json_result_F2:"+json_result.toString());
                // The server's success value is compared as the string "true", and dane holds a
                // nested JSON document encoded as a string.
                if (json_result.getString("success").equals("true")) {
                    Log.i("json_result_F2", json_result.toString());
                    JSONObject json_dane = new JSONObject(json_result.getString("dane"));

                    // Only status logon yields rows. Any other status logs the user off, and the
                    // code below still runs with the empty list, so the info card shows.
                    if (json_dane.getString("status").equals("logon")) {



                    JSONArray jCastArr = json_dane.getJSONArray("rows");
                    for (int i = 0; i < jCastArr.length(); i++) {
                    JSONObject row =jCastArr.getJSONObject(i);
                    // Each row starts unchecked. The adapter's select-all and the issue dialog
                    // both read this checked key, and a row without it would throw there.
                    row.put("checked", false);
                    lista_dok_do_wydania.put(row);
                    }
                    }else{
                    globalVariable.logoff(getContext(),getActivity() );
                    }
                    // The info card shows only when no rows came back. For example, three rows
                    // hide it and zero rows show it.
                    if(lista_dok_do_wydania.length()>0){
                        card_view_info.setVisibility(View.INVISIBLE);
                    }else{
                        card_view_info.setVisibility(View.VISIBLE);
                    }
                    // The new list has nothing checked, so the issue button hides until rows are
                    // marked again.
                    btn_wydaj_checked.setVisibility(View.INVISIBLE); // wyłączenie buttona bo curent list przeładowana
                    adapter.updateData(lista_dok_do_wydania);
                    progress_loader.setVisibility(View.INVISIBLE);

                    } else {
                    progress_loader.setVisibility(View.INVISIBLE);
                    globalVariable.openNoConnDialog(getActivity());
                    }
                } catch (Throwable t) {
                    progress_loader.setVisibility(View.INVISIBLE);
                    // the next start asks the server again
                    globalVariable.setREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST(true);
                    Toast.makeText(getContext(), "Błąd odczytu danych z serwera", Toast.LENGTH_SHORT).show();
                    Log.e("XXXXX get_dok_do_wyd", "Błąd pobrania danych: \"" + t + "\"");
                }
            }
        }
        }
        });
        }else{
            progress_loader.setVisibility(View.INVISIBLE);
            globalVariable.openNoConnDialog(getActivity());
        }

    return lista_dok_do_wydania;
    }


    /**
     * Returns true only when the server reports success and a new_id above zero. Offline, a failed
     * reply, a bad JSON reply or an unparsable new_id all end in false.
     */
    public Boolean set_wydanie_poz_dok_checked(Context c, String indeks, String dok) throws JSONException {
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
    String[] field = {"polecenie", "indeks","dok"};
    String[] data = {"set_poz_dok_do_wydania_checked",indeks,dok};
    Boolean wynik=false;

    if (Networkservice.isOnline(c) ) {
        // This request is not queued on a Handler, so it runs and finishes on the calling thread,
        // here the dialog click, before the result is read.
        PutData putData = new PutData(ops_url + "/ops/rw_monitor_query.php", "POST", field, data,coockies);

        if (putData.startPut()) {
            if (putData.onComplete()) {
                String result = putData.getResult();

                try {
                    JSONObject json_result = new JSONObject(result);
                    if (json_result.getString("success").equals("true")) {
                        Log.i("json_result", json_result.toString());
                        JSONObject json_dane = new JSONObject(json_result.getString("dane"));
                        // A non-numeric new_id throws NumberFormatException, which the catch below
                        // logs, leaving wynik false.
                        int new_id = Integer.parseInt(json_dane.getString("new_id"));
                        if(new_id>0){wynik=true;}
                        Log.e("do_wydania_checked", "Pobrane dane: \"" + json_dane.toString() + "\"");
                    } else {
                        globalVariable.openNoConnDialog(getActivity());
                    }
                } catch (Throwable t) {
                    Log.e("set_poz_all", "Błąd zapisu danych: \"" + t + "\"");
                }
            }
        }
    }else{
        globalVariable.openNoConnDialog(getActivity());
    }
        return wynik;
    }



    /**
     * First confirmation. Only its positive button continues, and it opens the second dialog;
     * Cancel and dismissal do nothing.
     */
    public void message(String title, String tresc, Context c) {

            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(c);
            alert.setTitle(title);
            alert.setMessage(tresc);
            alert.setPositiveButton("TAK POTWIERDZAM...", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            // The second dialog uses the fragment's own context, not the one passed in.
            message_wydaj_poz_all("Potwierdzasz?", "Czy na pewno wydać " + indeks + " z zaznaczonych dokumentów ?", getContext());
            }
            });
            alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
            }
            });
            alert.show();
    }

    /////////////////// WYDAJ POZYCJE //////////////////////
    public void message_wydaj_poz_all(String title, String tresc, Context c) {
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(c);
            alert.setTitle(title);
            alert.setMessage(tresc);
            alert.setPositiveButton("WYDAJĘ WYBRANE...", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

            // The id list starts with a fixed leading value, and each checked row's IDDOK is
            // appended after a comma. With rows 12 and 15 checked, the value sent is that prefix
            // followed by ",12,15".
            String lista_iddok_do_wyd_str="99999999999";
            JSONArray RVData=indeks_dok_do_wydania_ItemAdapter.getRVData();
            for (int i = 0; i < RVData.length(); i++) {
                try {JSONObject row=RVData.getJSONObject(i);
                        // get returns the Boolean stored by put, so equals(true) matches only rows
                        // whose checked value is the Boolean true.
                        if(row.get("checked").equals( true)){
                        lista_iddok_do_wyd_str=lista_iddok_do_wyd_str+","+row.getString("IDDOK");
                        Log.e("AAAAAA",row.getString("IDDOK"));
                    }
                } catch (JSONException e) {throw new RuntimeException(e); }
            }

            try {
                // The sending call blocks until the server answers; the list reloads only when it
                // reports success.
                if(set_wydanie_poz_dok_checked(c , indeks, lista_iddok_do_wyd_str)){
                Toast.makeText(getContext(), "Dane zostały zapisane", Toast.LENGTH_SHORT).show();
                // The flag forces refreshData to fetch fresh rows, so the issued documents leave
                // the list.
                globalVariable.setREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST(true);
                refreshData(indeks);
                }else{
                Toast.makeText(getContext(), "Dane NIE zostały zapisane", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {throw new RuntimeException(e); }

            }
            });

            alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
            }
            });
            alert.show();
    }

    /**
     * With the flag set, it queries the server, caches the returned array and clears the flag.
     * Without it, it shows the cached array. In both cases it needs the fragment attached to an
     * activity.
     */
    public void refreshData(String indeks) {
            GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

            if (globalVariable.getREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST().equals(true)) { // reload from server when the refresh flag is set
                // The cached value is the array that get_indeks_dok_do_wyd returns at once.
                // Because the queued request fills that same object, the cache holds the rows
                // after the request finishes.
                globalVariable.setINDEKS_DOK_DO_WYDANIA_ITEMLIST(get_indeks_dok_do_wyd(getContext(), indeks, sortowanie));
                globalVariable.setREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST(false);
            } else {
                // itemList is replaced only here, from the cache; the server branch updates the
                // adapter directly.
                itemList = globalVariable.getINDEKS_DOK_DO_WYDANIA_ITEMLIST();
                adapter.updateData(itemList);
            }
    }

}
