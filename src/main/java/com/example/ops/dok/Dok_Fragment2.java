/*
 * Shows the issue history rows of one document, held in GlobalClass as DOK, in a RecyclerView
 * through dok_poz_hist_ItemAdapter. Rows come from a POST to rw_monitor_query.php with polecenie
 * set to dok_wydania. get_dok_hist posts the request to the current thread's queue and, when it
 * runs, pushes the parsed features into the adapter. refreshData is called from onStart and from a
 * swipe. It fetches when GlobalClass's REFRESH_DOK_POZ_HIST_ITEMLIST flag is true, and otherwise
 * rebinds the list cached in GlobalClass's DOK_POZ_HIST_ITEMLIST. The toggle group picks the sort
 * value sent with the request and fetches again on each change.
 */
package com.example.ops.dok;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dok_Fragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Utils utils;
    public static Dok_Fragment2 instance;
    dok_poz_hist_ItemAdapter adapter;
    RecyclerView recyclerView;
    public ArrayList<String> imagePaths = new ArrayList<>();
    private ImageAdapter imageAdapter;
    String ops_url, coockies;
    SwipeRefreshLayout mySwipeRefreshLayout;
    SpacePhoto [] sp = new SpacePhoto[0];
    MaterialCardView card_view_info;
    ProgressBar progress_loader;
    RecyclerView list;
    String dok;
    ImageView imageView_no_pictures;
    /**
     * Array handed to the adapter at creation. The toggle listener and refreshData replace this
     * reference, while the adapter only changes its rows through updateData.
     */
    public JSONArray itemListHist = new JSONArray();
    MaterialButtonToggleGroup toggleButton;
    /**
     * Value sent as the sort field. It is reset to DATA_WYD in each onCreateView, so a choice made
     * in the toggle group does not survive a recreated view.
     */
    String sortowanie;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.dok_fragment2_layout, container, false);

        // The application object must be a GlobalClass for this cast to succeed. The URL and
        // cookie read here are read again in each get_dok_hist call.
        final GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        // dok is read once per view creation. Later refreshes and toggle changes all use this
        // copy, not the current global value.
        this.dok = globalVariable.getDOK();

        sortowanie="DATA_WYD";
        card_view_info = rootView.findViewById(R.id.card_view_info);

        progress_loader = rootView.findViewById(R.id.progress_loader);

        recyclerView = rootView.findViewById(R.id.dok_hist_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts with the empty itemListHist, so rows appear only after updateData is
        // called from get_dok_hist or refreshData.
        adapter = new dok_poz_hist_ItemAdapter(itemListHist, getContext());
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(new dok_poz_hist_ItemAdapter.RecyclerviewOnClickListener() {
            @Override
            public void onClick(int position, JSONObject model) throws JSONException {
            }
        });


        toggleButton = rootView.findViewById(R.id.df2_toggleButton);
        toggleButton.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The listener fires on both checking and unchecking. Each call reads the group's
                // current checked id rather than checkedId, so when none of the three buttons is
                // checked sortowanie keeps its old value. A fetch still runs on every call.
                if (group.getCheckedButtonId() == R.id.button1){
                    sortowanie="DATA_WYD";
                }
                else if (group.getCheckedButtonId() == R.id.button2) {
                        sortowanie="STOWARU";
                }
                else if (group.getCheckedButtonId() == R.id.button3) {
                        sortowanie="USER_WYD";;
                }
                // get_dok_hist returns at once with an array that its posted task fills
                // afterwards. itemListHist is therefore empty here, and the rows reach the screen
                // through the adapter instead.
                itemListHist = get_dok_hist(getContext(), dok,sortowanie);
            }
        });


        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh1);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("tag", "onRefresh called from SwipeRefreshLayout");

                        // Setting the flag first makes refreshData fetch from the server instead
                        // of rebinding the cached list.
                        globalVariable.setREFRESH_DOK_POZ_HIST_ITEMLIST(true);
                        try {
                            refreshData(dok);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        // This runs as soon as refreshData returns, before the posted fetch has
                        // run. The swipe spinner therefore stops early, and progress_loader shows
                        // the load instead.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return rootView;
    }

    /**
     * Empty; swipes are handled by the anonymous listener set in onCreateView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onStart(){
        super.onStart();
        try {
            // Runs each time the fragment starts. It rebinds the cached list unless the refresh
            // flag asks for a new fetch.
            refreshData(dok);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }




    /**
     * Returns an array at once and fills it later. With a network connection the request runs in a
     * Runnable posted to a Handler, which copies each feature into the array and passes it to
     * adapter.updateData. Offline, the no-connection dialog opens and the array stays empty.
     */
    public JSONArray get_dok_hist(Context c, String dok, String sort) {
        GlobalClass globalVariable = (GlobalClass) c.getApplicationContext();

        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        // Shown before the request. It is hidden again in the offline branch, and inside the task
        // on the success, unsuccessful-reply and parse-failure outcomes.
        progress_loader.setVisibility(View.VISIBLE);

        // A one-element array lets the anonymous Runnable add to the same list object that this
        // method returns.
        final JSONArray[] lista_hist_wydan_dok = {new JSONArray()};

        if (Networkservice.isOnline(c)) {
            // The Handler is bound to the calling thread's looper. From onStart or a view listener
            // that is the main thread, so run() executes after this method has already returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    String[] field = new String[3];
                    field[0] = "polecenie";
                    field[1] = "dok";
                    field[2] = "sort";

                    String[] data = new String[3];
                    data[0] = "dok_wydania";
                    data[1] = dok.toUpperCase();
                    data[2] = sort;

                    // Fields and values pair by index. For example, dok "ab12" with sort DATA_WYD
                    // sends polecenie=dok_wydania, dok=AB12 and sort=DATA_WYD to ops_url plus the
                    // script path, together with the stored cookies.
                    PutData putData = new PutData(ops_url + "/ops/rw_monitor_query.php", "POST", field, data,coockies);
                    if (putData.startPut()) {
                        if (putData.onComplete()) {
                            String result = putData.getResult();
                            try {
                                JSONObject json_result = new JSONObject(result);
                                JSONObject json_dane;
                                // The expected reply has success as the string "true" and dane as
                                // a string holding a second JSON object. That object's status is
                                // "logon" and its features array holds the rows.
                                if (json_result.getString("success").equals("true")){
                                    Log.i("json_result", json_result.toString());
                                    json_dane = new JSONObject(json_result.getString("dane"));
                                    if (json_dane.getString("status").equals("logon")){

                                        JSONArray jCastArr = json_dane.getJSONArray("features");
                                        for(int i=0; i< jCastArr.length();i++) {
                                            lista_hist_wydan_dok[0].put(jCastArr.getJSONObject(i));
                                        }
                                        // The info card is shown only when the reply held zero
                                        // rows, for example an empty features array.
                                        if (lista_hist_wydan_dok[0].length()>0){
                                            card_view_info.setVisibility(View.INVISIBLE);

                                        }
                                        else{
                                            card_view_info.setVisibility(View.VISIBLE);
                                        }
                                        // This call is what puts the fetched rows on screen.
                                        adapter.updateData(lista_hist_wydan_dok[0]);
                                    }
                                    else{
                                        // Any status other than logon ends the session through
                                        // GlobalClass.
                                        globalVariable.logoff(getContext(),getActivity());
                                    }
                                    progress_loader.setVisibility(View.INVISIBLE);
                                }
                                else{
                                    progress_loader.setVisibility(View.INVISIBLE);
                                    // A reply whose success is not "true" is treated like a lost
                                    // connection.
                                    globalVariable.openNoConnDialog(getActivity());
                                }
                            }
                            catch (Throwable t) {
                                // Any parse error or missing key only hides the loader and logs.
                                // The list and the info card keep their previous state.
                                progress_loader.setVisibility(View.INVISIBLE);
                                Log.e("XXXXX get_dok_hist", "Błąd pobrania danych: \"" + t + "\"");
                            }
                        }
                    }
                }
            });
        }
        else
        {
            progress_loader.setVisibility(View.INVISIBLE);
            globalVariable.openNoConnDialog(getActivity());
        }

        return lista_hist_wydan_dok[0];
    }

    public void refreshData(String dok) throws JSONException {
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        if (globalVariable.getREFRESH_DOK_POZ_HIST_ITEMLIST().equals(true)){
            // A fetch result replaces the cached list and the flag is cleared, so the next onStart
            // rebinds from the cache instead of fetching.
            globalVariable.setDOK_POZ_HIST_ITEMLIST(get_dok_hist(getContext(), dok,sortowanie));
            globalVariable.setREFRESH_DOK_POZ_HIST_ITEMLIST(false);
        }
        else{
            // Without the flag no request is made, and the cached list is shown as it is.
            itemListHist = globalVariable.getDOK_POZ_HIST_ITEMLIST();
            adapter.updateData(itemListHist);
        }
    }
}
