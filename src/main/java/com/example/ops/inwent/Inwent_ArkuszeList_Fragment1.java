/*
 * Shows inventory sheets fetched from the server in a list, with a status filter, and opens a
 * sheet's main activity when one is tapped. onCreateView reads the server URL, cookies and status
 * filter from the application-wide GlobalClass, then wires up the RecyclerView adapter, the swipe
 * gesture and the status toggle. Each of these, and onStart, ends in refreshData. refreshData
 * either queues a POST through get_arkusze or, when the shared refresh flag is clear, reuses the
 * sheet list cached in GlobalClass, so GlobalClass is where this screen and others hand state to
 * each other. get_dane_arkusz and get_arkusz_poz fetch one sheet's details and its positions from
 * a second endpoint.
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
import com.google.android.material.button.MaterialButtonToggleGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inwent_ArkuszeList_Fragment1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Copied from GlobalClass in onCreateView; get_dane_arkusz and get_arkusz_poz overwrite them
     * from their Context argument. get_arkusze's queued task reads whatever values they hold when
     * it runs.
     */
    String ops_url, coockies;
    ProgressBar progress_loader;
    MaterialButtonToggleGroup toggleButton;
    RecyclerView recyclerView;
    SwipeRefreshLayout mySwipeRefreshLayout;
    TextView TV_info;
    Button btn_wydaj_all;
    View rootView;
    TextView textView_DATA_WYST;
    TextView textView_MDOSTAWY;
    TextView textView_POBRAL;
    TextView textView_STATUS;
    TextView textView_WYSTAWIL;

    /**
     * stat is the status filter sent to the server, "O" or "ALL" as chosen by the toggle. It
     * starts from GlobalClass and is written back on every toggle change, so a newly created view
     * starts from the last choice.
     */
    String arkusz,stat;
    arkuszelist_ItemAdapter adapter;

    /**
     * Starts empty and is given to the adapter at creation. refreshData's cache branch replaces it
     * with the list held in GlobalClass.
     */
    public JSONArray itemList = new JSONArray(); // lista arkuszy w formie listy JSONObject
    public JSONArray itemList_cash = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.inwent_arkuszelist_fragment1_layout, container, false);
        // Needs an attached activity; the application object is the shared GlobalClass that holds
        // the session, the filter, the flags and the cached lists.
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        stat = globalVariable.getARKUSZE_STAT();
        globalVariable.setARKUSZE_STAT(stat);


        progress_loader = rootView.findViewById(R.id.progress_loader);
        TV_info = rootView.findViewById(R.id.textView_informacja);

        // używanie RecyclerView ///////
        recyclerView = rootView.findViewById(R.id.arkuszelist_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Built over the still-empty itemList, so rows only ever arrive through updateData.
        adapter = new arkuszelist_ItemAdapter(itemList, getContext());
        recyclerView.setAdapter(adapter);

        // The intent built below carries no extras, so the tapped sheet's JSON reaches the next
        // activity only through GlobalClass.
        adapter.setOnClickListener(new arkuszelist_ItemAdapter.RecyclerviewOnClickListener() {
            @Override
            public void onClick(int position, final JSONObject model) throws JSONException {
                // to jest event z klawisza w adapterze i ma tutaj wywołać co trzeba
                globalVariable.setARKUSZ_JSON(model);

                Intent intent = new Intent(getContext(), ActivityInwentArkuszMain.class);

                startActivity(intent);
            } // public void onClick(int position, final JSONObject model)
        });

        /* Przypisz obsługę tych kontrolek - interface**/
        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh1);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Setting the flag forces refreshData to ask the server, even when a
                        // cached list exists.
                        globalVariable.setREFRESH_ARKUSZE_ITEMLIST(true);
                        try {
                            refreshData();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        // This method performs the actual data-refresh operation.
                        // The method calls setRefreshing(false) when it's finished.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }// public void onRefresh() {
                }
        );// mySwipeRefreshLayout.setOnRefreshListener

        toggleButton = rootView.findViewById(R.id.df2_toggleButton);
        toggleButton.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
                    @Override
                    public  void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                        // The listener fires both when a button is checked and when it is
                        // unchecked, so the group's current selection is read instead of
                        // checkedId. For example, unchecking button2 with nothing else checked
                        // gives View.NO_ID, which falls to the else branch and means "O".
                        if (group.getCheckedButtonId() == R.id.button1) {
                            stat = "O" ;
                        } else if (group.getCheckedButtonId() == R.id.button2) {
                            stat = "ALL";
                        } else {
                            stat = "O" ;
                        }
                        try {
                            // The choice is stored before the fetch, so a view created later
                            // restores the same button in onStart.
                            globalVariable.setARKUSZE_STAT(stat);
                            globalVariable.setREFRESH_ARKUSZE_ITEMLIST(true);
                            refreshData();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
             }
         });// toggleButton.addOnButtonCheckedListener( new MaterialButtonToggleGroup.OnButtonCheckedListener() {

        return rootView;
    }// public View onCreateView(...

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onRefresh() { }

    @Override
    public void onStart() {
        super.onStart();
        // Checking a button that changes the group's state fires the toggle listener, which queues
        // its own fetch. A stat other than "O" or "ALL" leaves the toggle untouched.
        if (stat.equals("O")) {
                    toggleButton.check(R.id.button1);
                } else if (stat.equals("ALL")) {
                    toggleButton.check(R.id.button2);
                }

        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        // Coming back to this list sets both sheet-position refresh flags in GlobalClass.
        globalVariable.setREFRESH_ARKUSZ_POZ_ITEMLIST(true);
        globalVariable.setREFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST(true);
        try {
            // This call fetches only if the flag is still set. If the toggle listener has just
            // queued a fetch and cleared the flag, this call shows the cached list until the
            // queued task replaces it.
            refreshData();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Callers wrap the declared JSONException in a RuntimeException; the network path itself
     * catches its own errors.
     */
    public void refreshData() throws JSONException {
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

        if ( globalVariable.getREFRESH_ARKUSZE_ITEMLIST().equals(true)) {
            get_arkusze(globalVariable.getDATA_OD(),globalVariable.getDATA_DO(), stat);
            // The flag is cleared as soon as the request is queued; a reply that cannot be read sets
            // it again.
            globalVariable.setREFRESH_ARKUSZE_ITEMLIST(false);
        } else {
            // This is the cache branch: the list last stored by get_arkusze is shown without a
            // request, and TV_info is visible only when that list is empty.
            itemList = globalVariable.getARKUSZE_ITEMLIST();
            if (itemList.length()==0) {
                TV_info.setVisibility(View.VISIBLE);
            } else {
                TV_info.setVisibility(View.INVISIBLE);
            }
            adapter.updateData(itemList);
        } // if ( globalVariable.getREFRESH_ARKUSZE_ITEMLIST().equals(true)) {

    }




    /* pobierz listę arkuszy */
    private JSONArray get_arkusze(String dod, String ddo, String stat)  {
        // Queues the request and returns at once. Rows reach the screen through the adapter and
        // the GlobalClass cache, both set inside the posted task.
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        progress_loader.setVisibility(View.VISIBLE);
        JSONArray jCastArr = new JSONArray();

        if(Networkservice.isOnline(globalVariable)) {
            // jeśli istnieje połączenie z internetem to wykonaj pobranie danych
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's Looper, so run() executes later on this
            // same thread, after refreshData has returned. That is why refreshData's clearing of
            // the flag always comes before the catch below can set it again.
            handler.post(new Runnable() {
                public void run() {
                    // przygotuj dane do wysłania
                    final String[] field = new String[6];
                    // field and data are parallel arrays: field[i] is posted with the value
                    // data[i]. For example, "status" is sent with stat, and "sort"/"order" ask for
                    // DATA_ARKUSZA descending.
                    field[0] = "polecenie";
                    field[1] = "status";
                    field[2] = "dod";
                    field[3] = "ddo";
                    field[4] = "sort";
                    field[5]="order";

                    final String[] data = new String[6];
                    data[0] = "arkusze";
                    data[1] = stat;
                    data[2] = dod;
                    data[3] = ddo;
                    data[4] = "DATA_ARKUSZA";
                    data[5]="DESC";


                    // The session cookies go with the request; the endpoint path is added to the
                    // configured base URL.
                    PutData putData = new PutData(ops_url+"/ops/inwent_query.php",
                            "POST", field, data,
                            coockies);

                    // The reply is parsed only when startPut and onComplete both return true.
                    if (putData.startPut()) {
                        if (putData.onComplete()) {
                            String result = putData.getResult();
                            try {
                                // The expected reply is an object whose "success" is the text
                                // "true" and whose "dane" holds JSON text with a "rows" array, for
                                // example {"success":"true","dane":"{\"rows\":[]}"}.
                                JSONObject json_result = new JSONObject(result);
                                if (json_result.getString("success").equals("true")) {
                                    Log.e("json_result",json_result.toString());
                                    JSONObject json_arr = new JSONObject(json_result.getString("dane"));
                                    JSONArray jCastArr = json_arr.getJSONArray("rows");
                                    if (jCastArr.length()==0) {
                                        TV_info.setVisibility(View.VISIBLE);
                                    } else { TV_info.setVisibility(View.INVISIBLE); }
                                    // Cached in GlobalClass so that later refreshData calls, with
                                    // the flag clear, can show these rows without a request.
                                    globalVariable.setARKUSZE_ITEMLIST(jCastArr);
                                    adapter.updateData(jCastArr);
                                    progress_loader.setVisibility(View.INVISIBLE);
                                } else {
                                    // A reply that is not successful is reported with the same
                                    // dialog as having no connection.
                                    progress_loader.setVisibility(View.INVISIBLE);
                                    globalVariable.openNoConnDialog(getActivity());
                                }
                            } catch (Throwable t) {
                                // Reached for a reply that is not JSON or lacks "success", "dane"
                                // or "rows".
                                progress_loader.setVisibility(View.INVISIBLE);
                                // the next start asks the server again
                                globalVariable.setREFRESH_ARKUSZE_ITEMLIST(true);
                                Toast.makeText(getContext(), "Błąd odczytu danych z serwera", Toast.LENGTH_SHORT).show();
                                Log.e("DOK", "Błąd pobrania danych: \"" + t + "\"");
                            }
                        } // if(putData.onComplete())
                    } // if (putData.startPut())
                } // public void run()
            }); // handler.post(new Runnable()
        } else {
            // No request is queued, yet refreshData still clears the flag after this returns. The
            // next refreshData therefore shows the cached list unless something sets the flag
            // again.
            progress_loader.setVisibility(View.INVISIBLE);
            globalVariable.openNoConnDialog(getActivity());
        }
        return jCastArr;
    }


    /* pobierz dane konkretnego arkusza */
    public JSONObject get_dane_arkusz(Context c, String arkusz) {
        // Runs the request on the calling thread and returns its result directly. It returns null
        // when offline, when startPut or onComplete is false, when success is not "true", or when
        // the reply cannot be parsed.
        JSONObject dane_arkusza = null;
        GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
        // These calls replace the fragment's URL and cookie fields with the values from c's
        // application.
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        // przygotuj dane do wysłania

        final String[] field = new String[1];
        field[0] = "arkusz";
        final String[] data = new String[1];
        // arkusz must be non-null; it is upper-cased before sending, so "ab12" is posted as
        // "AB12".
        data[0] = arkusz.toUpperCase();

        if(Networkservice.isOnline(c))
        {
            // Here the command travels in the query string, and only the sheet id is posted as a
            // field.
            PutData putData = new PutData(ops_url+"/ops/rw_monitor_query.php?polecenie=arkusz_szcz",
                    "POST", field, data,
                    coockies);
            if (putData.startPut()) {
                if (putData.onComplete()) {
                    String result = putData.getResult();
                    try {
                        JSONObject json_result = new JSONObject(result);
                        if (json_result.getString("success").equals("true")) {
                            Log.i("polec: arkusz_szcz ",json_result.toString());
                            dane_arkusza =  new JSONObject(json_result.getString("dane"));
                            Log.e("get_dane_arkusz","Pobrane dane: \"" + dane_arkusza.toString() + "\"");
                        } else {
                            globalVariable.openNoConnDialog(getActivity());
                        }
                    } catch (Throwable t) {
                        Log.e("get_dane_arkusz", "Błąd odczytu danych z serwera: \"" + t + "\"");
                    }
                } // if(putData.onComplete())
            } // if (putData.startPut()) {
        } else {
            globalVariable.openNoConnDialog(getActivity());
        }
        return dane_arkusza;
    }// get_dane_arkusz(Context c, String arkusz)



    /* pobierz pozycje arkusza */
    public JSONArray get_arkusz_poz(Context c, String arkusz) {
        // Uses the same queue-then-fill pattern as get_arkusze, against the positions command of
        // the second endpoint.
        GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();

        progress_loader.setVisibility(View.VISIBLE);
        // This array is returned at once, and the posted task fills the same object later. A
        // caller sees it empty on return and sees the rows only after the task has run on this
        // thread.
        JSONArray lista_pozycji_arkusz = new JSONArray();
        if(Networkservice.isOnline(c)) {
            // jeśli istnieje połączenie z internetem to wykonaj pobranie danych
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    // przygotuj dane do wysłania
                    final String[] field = new String[2];
                    field[0] = "polecenie";
                    field[1] = "arkusz";
                    final String[] data = new String[2];
                    data[0] = "poz";
                    data[1] = arkusz.toUpperCase();
                    PutData putData = new PutData(ops_url+"/ops/rw_monitor_query.php",
                            "POST", field, data,
                            coockies);

                    if (putData.startPut()) {
                        if (putData.onComplete()) {
                            String result = putData.getResult();
                            try {
                                JSONObject json_result = new JSONObject(result);
                                // Two checks must pass: the outer "success" must be "true", and
                                // the inner "status" inside "dane" must be "logon".
                                if (json_result.getString("success").equals("true")) {
                                    Log.i("polec:poz", json_result.toString());
                                    JSONObject json_dane = new JSONObject(json_result.getString("dane"));
                                    if (json_dane.getString("status").equals("logon")) {
                                        JSONArray jCastArr = json_dane.getJSONArray("features");
                                        // Becomes true as soon as any row has a quantity above
                                        // zero. For example, rows with 0 and 2.5 show the button,
                                        // and rows with 0 and 0 hide it.
                                        Boolean jest_do_wyd = false;
                                        for (int i = 0; i < jCastArr.length(); i++) {
                                            JSONObject row = jCastArr.getJSONObject(i);

                                            // The button is shown if at least one row has a
                                            // positive ilosc_do_wyd. A non-numeric value throws
                                            // into the catch below, which hides the loader.
                                            if (Double.parseDouble(row.getString("ilosc_do_wyd"))> 0)  {
                                                jest_do_wyd = true;
                                            }
                                            // Each row is added to the list whatever its quantity;
                                            // the quantity only decides the button.
                                            lista_pozycji_arkusz.put(row);
                                        }

                                        adapter.updateData(lista_pozycji_arkusz);
                                        progress_loader.setVisibility(View.INVISIBLE);

                                        if (jest_do_wyd) {
                                            btn_wydaj_all.setVisibility(View.VISIBLE);
                                        } else {
                                            btn_wydaj_all.setVisibility(View.INVISIBLE);
                                        }
                                        Log.e("get_arkusz_pozk","Pobrane dane: \"" + lista_pozycji_arkusz.toString() + "\"");
                                    }  else {
                                        // Any inner status other than "logon" is treated as an
                                        // ended session and logs the user off, rather than showing
                                        // the connection dialog.
                                        globalVariable.logoff(getContext(), getActivity());
                                    } // if (json_dane.getString("status").equals("logon")) {
                                } else {
                                    globalVariable.openNoConnDialog(getActivity());
                                } //  if (json_result.getString("success").equals("true"))
                            } catch (Throwable t) {
                                progress_loader.setVisibility(View.INVISIBLE);
                                // The raw reply text is logged rather than the exception, so a
                                // reply that could not be read can be seen in the log.
                                Log.e("XXXXX get_arkusz_poz","Błąd pobrania danych: \"" + result + "\"");
                            }
                        } // if(putData.onComplete())
                    } // if (putData.startPut())
                } // public void run()
            }); // handler.post(new Runnable()
        } else {
            globalVariable.openNoConnDialog(getActivity());
        }
        return lista_pozycji_arkusz;
    }// get_arkusz_poz(Context c, String arkusz)




    // przypisz do przycisku Potwierdz okno ok/cancel
    public void showMessageOKCancel(String message,  DialogInterface.OnClickListener okListener) {
        // OK runs okListener; Cancel has a null listener, so it only closes the dialog. Call this
        // only while the fragment has a context.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


}// public class Inwent_ArkuszeList_Fragment1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener
