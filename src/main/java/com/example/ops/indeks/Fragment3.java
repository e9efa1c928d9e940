/*
 * Requests rows and two quantity totals for the index value held in GlobalClass, shows them in a
 * list and two text views, and caches both in GlobalClass. onCreateView reads the URL, cookies and
 * index from GlobalClass and wires up the adapter, the sort toggle group and swipe refresh.
 * onStart calls refreshData, which either starts a new request through get_indeks_hist or restores
 * the cached list and totals, depending on the REFRESH_INDEKS_HIST_ITEMLIST flag. get_indeks_hist
 * fills, later, the array it has already returned, and on failure it sets the flag again so the
 * next start asks again.
 */
package com.example.ops.indeks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.example.ops.Utils;
import com.example.ops.ui.main.SpacePhoto;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {

    RecyclerView recyclerView;
    RecyclerView list;

    indeks_hist_obrotow_ItemAdapter adapter;

    SwipeRefreshLayout mySwipeRefreshLayout;
    ProgressBar progress_loader;
    ImageView imageView_no_pictures;
    View rootView;
    TextView textView_indeks_hist_obr_suma_przych;
    TextView textView_indeks_hist_obr_suma_wyd;

    public static Fragment3 instance;
    String coockies,indeks, ops_url,sortowanie;
    private ImageAdapter imageAdapter;
    private Utils utils;
    public ArrayList<String> imagePaths = new ArrayList<>();
    SpacePhoto[] sp =new SpacePhoto[0];

    /**
     * Starts empty and is the adapter's first data. refreshData's cached branch replaces it with
     * the array kept in GlobalClass.
     */
    public JSONArray itemListHist = new JSONArray();
    public JSONObject indeksHist = new JSONObject();
    public JSONObject HistSuma = new JSONObject();
    MaterialButtonToggleGroup toggleButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment3_layout, container, false);
        final GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

        // Reset to "DATA" on every view creation, so a recreated view sorts by the button1 key
        // until another button is checked.
        sortowanie = "DATA";
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        indeks = globalVariable.getINDEKS();

        textView_indeks_hist_obr_suma_przych = rootView.findViewById(R.id.textViewSUMA_PRZYCH);
        textView_indeks_hist_obr_suma_wyd = rootView.findViewById(R.id.textViewSUMA_WYD);
        progress_loader = rootView.findViewById(R.id.progress_loader);
        recyclerView = rootView.findViewById(R.id.indeks_hist_obrotow_recycler);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts with the empty itemListHist. Rows reach it only through updateData,
        // either from the request callback or from the cached branch of refreshData.
        adapter = new indeks_hist_obrotow_ItemAdapter(itemListHist,getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new indeks_hist_obrotow_ItemAdapter.RecyclerviewOnClickListener() {
            @Override
            public void onClick(int position, JSONObject model) throws JSONException {

            }
        });

        toggleButton =rootView.findViewById(R.id.f3_toggleButton);
        toggleButton.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Reads the group's current checked button rather than checkedId, so an uncheck
                // event still resolves to the button that stays checked. If no button is checked,
                // sortowanie keeps its previous value.
                if (group.getCheckedButtonId()==R.id.button1){
                    sortowanie = "DATA";
                }
                else if(group.getCheckedButtonId()==R.id.button2){
                    sortowanie = "NRDOK";
                }
                else if(group.getCheckedButtonId()==R.id.button3){
                    sortowanie = "ILOSC";
                }
                // Every check change refetches with the current sort key, regardless of the cache
                // flag, and the sorted list becomes the cached one.
                globalVariable.setINDEKS_HIST_ITEMLIST(get_indeks_hist(getContext(),indeks,sortowanie)); // wykonaj zapytanie ponownie
            }
        });

        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh1);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the flag forces refreshData into its request branch. The spinner is
                // stopped at once because the request completes later and progress_loader shows
                // its own progress.
                globalVariable.setREFRESH_INDEKS_HIST_ITEMLIST(true);
                refreshData(indeks);
                mySwipeRefreshLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. A new request is made only when the flag is set; otherwise the
        // cached list and totals are shown.
        refreshData(indeks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Left empty; the swipe layout uses the anonymous listener set in onCreateView instead.
     */
    @Override
    public void onRefresh() {
    }

    // pobierz indeks_hist
    public JSONArray get_indeks_hist(final Context context, final String indeks, final String sort) {
        //zainicjuj global variables
        final GlobalClass globalVariable = (GlobalClass) context.getApplicationContext();
        // Shown before the network check. The success, server-error, exception and offline
        // branches each hide it again.
        progress_loader.setVisibility(View.VISIBLE);
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        // Returned to the caller before the posted Runnable runs. Rows are added to this same
        // object afterwards, so a reference cached in GlobalClass gains the rows once the reply
        // arrives.
        final JSONArray lista_hist_wydan_dok = new JSONArray();

        // sprawdz stan sieci
        if (Networkservice.isOnline(context)) {
            // A Handler made with no arguments is bound to the calling thread's Looper. The
            // Runnable therefore runs after this method has returned, on that same thread, which
            // lets it touch the views.
            Handler handler = new Handler();handler.post(new Runnable() {
                @Override
                public void run() {
                    PutData putData;
                    //dodaj parametry: polecenie i jego argumenty
                    String[] field = {"polecenie","stow","sort"};
                    // The request carries command "poz", the index value upper-cased with the
                    // default locale, and the sort key, for example {"poz", "AB12", "ILOSC"} for
                    // indeks "ab12".
                    String[] data = {"poz",indeks.toUpperCase(),sort};

                    putData = new PutData(ops_url+"/ops/stan_magazynu_query.php", "POST", field, data, coockies);
                    if (putData.startPut()) {
                        if (putData.onComplete()) {
                            String result = putData.getResult();
                            try {
                                JSONObject json = new JSONObject(result); // WPARSUJ WYNIK ZAPYTANIA DO TABLICY JSON
                                // "success" is compared as the text "true", and "dane" holds JSON
                                // text that is parsed a second time.
                                if (json.getString("success").equals("true")) {
                                    JSONObject json_dane = new JSONObject(json.getString("dane")); // weź blok dane
                                    // Any status other than "logon" calls logoff. The code still
                                    // goes on to show the empty array and to read "suma"; if that
                                    // key is absent, the exception branch below sets the refresh
                                    // flag.
                                    if (json_dane.getString("status").equals("logon")) {
                                        JSONArray jCastArr = json_dane.getJSONArray("rows");
                                        for (int i = 0; i < jCastArr.length(); i++) {
                                            // Each row is copied into the already-returned array,
                                            // so callers holding that reference see the rows too.
                                            lista_hist_wydan_dok.put(jCastArr.getJSONObject(i));
                                        }
                                    } else {
                                        globalVariable.logoff(getContext(), getActivity());
                                    }
                                    //wyświetlenie historii obrotów
                                    adapter.updateData(lista_hist_wydan_dok);

                                    //SUMA obrotów
                                    JSONObject hist_wydan_dok_suma = new JSONObject(json_dane.getString("suma"));
                                    // ustaw ilosc przychod suma i uzgodnij czcionke
                                    String ilosc_przych_suma = hist_wydan_dok_suma.getString("ILOSC_PRZYCH")+" ("+hist_wydan_dok_suma.getString("JM")+")";
                                    // The " (JM)" suffix gets a size of the view's text size
                                    // divided by 1.4, then truncated. For example, with 42 px text
                                    // the size is (int)(42 / 1.4) = 30, and totals "120" with JM
                                    // "szt" read "120 (szt)".
                                    Spannable ilosc_przych_suma_format = globalVariable.setFontSizeForPath(new SpannableString(ilosc_przych_suma)," ("+hist_wydan_dok_suma.getString("JM")+")",(int)((int)textView_indeks_hist_obr_suma_przych.getTextSize()/1.4));
                                    // Stored in GlobalClass so the cached branch of refreshData
                                    // can show the totals again without a request.
                                    globalVariable.setINDEKS_HIST_SUMA_PRZYCH(ilosc_przych_suma_format);
                                    textView_indeks_hist_obr_suma_przych.setText(ilosc_przych_suma_format);

                                    // ustaw ilosc wydan suma i uzgodnij czcionke
                                    String ilosc_wyd_suma = hist_wydan_dok_suma.getString("ILOSC_WYD")+" ("+hist_wydan_dok_suma.getString("JM")+")";
                                    Spannable ilosc_wyd_suma_format = globalVariable.setFontSizeForPath(new SpannableString(ilosc_wyd_suma)," ("+hist_wydan_dok_suma.getString("JM")+")",(int)((int)textView_indeks_hist_obr_suma_wyd.getTextSize()/1.4));
                                    globalVariable.setINDEKS_HIST_SUMA_WYD(ilosc_wyd_suma_format);
                                    textView_indeks_hist_obr_suma_wyd.setText(ilosc_wyd_suma_format);
                                    progress_loader.setVisibility(View.INVISIBLE);

                                } else {
                                    progress_loader.setVisibility(View.INVISIBLE);
                                    // A reply without success "true" marks the data for a new
                                    // request at the next start and opens the no-connection
                                    // dialog.
                                    globalVariable.setREFRESH_INDEKS_HIST_ITEMLIST(true);
                                    globalVariable.openNoConnDialog(getActivity());
                                }
                            } catch (Throwable t) {
                                progress_loader.setVisibility(View.INVISIBLE);
                                globalVariable.setREFRESH_INDEKS_HIST_ITEMLIST(true);
                                Log.e("XXXXX get_indeks_hist", "B\u0142\u0105d pobrania danych: \"" + t + "\"");
                            }
                        }
                    }
                }
            });
        } else {

            // When offline, no request is made, the returned array stays empty and the next start
            // asks again.
            progress_loader.setVisibility(View.INVISIBLE);
            globalVariable.setREFRESH_INDEKS_HIST_ITEMLIST(true);
            globalVariable.openNoConnDialog(getActivity());
        }
        //przekaz argument
        return lista_hist_wydan_dok;
    }

    // odświeżenie zawartości okna dla wszystkich ekranów
    public void refreshData(String indeks){

        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        if (globalVariable.getREFRESH_INDEKS_HIST_ITEMLIST().equals(true)) {
            // Caches the array reference before it is filled. Clearing the flag makes later starts
            // reuse it, unless the request fails and sets it again.
            globalVariable.setREFRESH_INDEKS_HIST_ITEMLIST(false);
            globalVariable.setINDEKS_HIST_ITEMLIST(get_indeks_hist(getContext(),indeks,sortowanie));

        }else{
            // Cached branch: shows the array and totals stored by an earlier request. The array
            // may still be filling if that request has not finished.
            itemListHist = globalVariable.getINDEKS_HIST_ITEMLIST();
            textView_indeks_hist_obr_suma_wyd.setText(globalVariable.getINDEKS_HIST_SUMA_WYD());
            textView_indeks_hist_obr_suma_przych.setText(globalVariable.getINDEKS_HIST_SUMA_PRZYCH());
            adapter.updateData(itemListHist);
        }

    }
}
