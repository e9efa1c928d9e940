/*
 * Shows one inventory-sheet position and lets the user record a counted quantity and unit for it.
 * onCreateView reads the sheet and position JSON held by GlobalClass and wires the tap, button,
 * unit, quantity and swipe listeners. onStart restores the input rows and calls refreshData, which
 * either fetches the item through get_dane_indeks or re-renders the cached INDEKS_INF_JOBJ, and
 * then loads the unit list through get_jm_indeks. Rendering goes through setWodData in both cases.
 * A save starts in the confirm dialog built by message and is posted by set_poz, which raises
 * GlobalClass refresh flags so other screens reload, then leaves the screen.
 */
package com.example.ops.inwent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.ops.GlobalClass;
import com.example.ops.Networkservice;
import com.example.ops.PutData;
import com.example.ops.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe gestures are handled by the anonymous listener registered in onCreateView, not by this
 * class's own onRefresh.
 */
public class Inwent_Fragment1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static Inwent_Fragment1 instance;
    /**
     * Sheet object, read once in onCreateView for ID and UPR.
     */
    JSONObject arkusz_json;
    /**
     * Position object, read once in onCreateView for ID, STOWARU, SMAGAZYN, ILOSC_SPIS, JM_SPIS
     * and ID_USER_SPIS.
     */
    JSONObject indeks_json;
    SwipeRefreshLayout mySwipeRefreshLayout;
    String ops_url;
    String coockies;
    TextView textView_IN;
    TextView textView_IM;
    TextView textView_GRUPA;
    TextView textView_ILOSC;
    TextView textView_arkusz_poz_data_spis;
    TextView textView_arkusz_poz_user_spis;
    TextView textView_arkusz_poz_ilosc_spis;
    TextView textView_MAGAZYN_NAZWA;
    TextView textViewUPR_INFO;
    /**
     * indeks, smagazyn, arkusz_id and id together identify the item for the get_indeks request.
     */
    String indeks;
    String smagazyn;
    String id_user;
    Integer arkusz_id;
    String indeks_nazwa;
    MaterialAutoCompleteTextView  mactv;
    TextInputEditText etn_ilosc_spis;
    String jm_spis;
    /**
     * The stored count and unit as text, where the text "null" marks a position not yet counted;
     * isWriteEnabled relies on that.
     */
    String ilosc_spis;
    String id;
    /**
     * Permission code from the sheet; it decides both whether the stock quantity can be revealed
     * and whether the report flow is offered.
     */
    String upr;
    String id_user_spis;
    MaterialCardView card_view3;
    MaterialCardView card_view5;
    Button btn_raportuj;
    Button btn_raportuj_zatwierdz;
    View rootView;

    public Inwent_Fragment1() {
        // Required empty public constructor
    }

    @Override
    public void onRefresh() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept because the listeners, onStart and setWodData all look views up through
        // it later.
        rootView = inflater.inflate(R.layout.inwent_fragment1_layout, container, false);
        // The application object must be a GlobalClass, and the fragment must be attached here, or
        // the cast or getActivity fails.
        final GlobalClass globalVariable = (GlobalClass)getActivity().getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        id_user = globalVariable.getUSER_ID();
        mactv = rootView.findViewById(R.id.editTextNumber_jm_spis);
        etn_ilosc_spis = rootView.findViewById(R.id.editTextNumber_ilosc_spis);
        card_view3 = rootView.findViewById(R.id.card_view3);

        arkusz_json = globalVariable.getARKUSZ_JSON();
        // A sheet without ID or UPR throws out of onCreateView, so the screen cannot open without
        // both keys.
        try {
            arkusz_id = arkusz_json.getInt("ID");
            upr = arkusz_json.getString("UPR");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        indeks_json = globalVariable.getARKUSZ_POZ();
        // All six position keys are required in the same way; one missing key aborts view
        // creation.
        try {
            id = indeks_json.getString("ID");
            indeks = indeks_json.getString("STOWARU");
            smagazyn = indeks_json.getString("SMAGAZYN");
            ilosc_spis = indeks_json.getString("ILOSC_SPIS");
            jm_spis = indeks_json.getString("JM_SPIS");
            id_user_spis = indeks_json.getString("ID_USER_SPIS");

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        card_view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only ALL may reveal the stock quantity; setWodData always masks it with "*****"
                // first, so a tap replaces the mask with the cached value. Before the first
                // render there is nothing to reveal.
                if (upr.equals("ALL") && textView_ILOSC != null) {
                    JSONObject dane_indeksu = globalVariable.getINDEKS_INF_JOBJ();
                    try {
                        // The revealed value comes from the cached INDEKS_INF_JOBJ, so no request
                        // is made on tap.
                        String ilosc =  dane_indeksu.getString("ilosc") + " (" + dane_indeksu.getString("jm") + ")";
                        // The unit suffix is drawn smaller: with a text size of 42 px the suffix
                        // gets 42 / 1.4 = 30 px, and 43 px gives 30.71, truncated to 30.
                        textView_ILOSC.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc), " (" + dane_indeksu.getString("jm") + ")", (int) ((int) textView_ILOSC.getTextSize() / 1.4)));

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });

        btn_raportuj = rootView.findViewById(R.id.button_raportuj_stan);
        // The report flow is wired only when isWriteEnabled agrees; otherwise the confirm button
        // never gets a listener.
        if (isWriteEnabled(upr, ilosc_spis, jm_spis, id_user_spis, id_user)) {
            btn_raportuj.setVisibility(View.VISIBLE);
            btn_raportuj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Step one of the reveal chain: the report button hides itself and the unit
                    // row appears. Picking a unit then shows the quantity row, typing shows the
                    // confirm button, and confirming opens the dialog.
                    view = rootView.findViewById(R.id.button_raportuj_stan);
                    view.setVisibility(View.INVISIBLE);
                    view = rootView.findViewById(R.id.editTextNumber_jm_spis_layout);
                    view.setVisibility(View.VISIBLE);
                }
            });

            btn_raportuj_zatwierdz = rootView.findViewById(R.id.button_raportuj_zatwierdz);

            btn_raportuj_zatwierdz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is saved here; the write happens only from the dialog's positive
                    // button.
                    message("Potwierdź zapis","", getContext());
                }
            });

        } else {
            btn_raportuj.setVisibility(View.INVISIBLE);
        }




        // Inside this listener the parameter id is the adapter row id and hides the position ID
        // field of the same name.
        mactv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 String s = parent.getItemAtPosition(position).toString();
                 // A non-empty unit reveals the quantity row; an empty entry leaves it hidden.
                 if (!s.equals("")) {
                     view = rootView.findViewById(R.id.editTextNumber_ilosc_spis_layout);
                     view.setVisibility(View.VISIBLE);
                 }
            }
        });



        // Only onTextChanged acts; the other two callbacks are left empty.
        etn_ilosc_spis.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // show the confirm button only while the field holds any text
                 int count_s = etn_ilosc_spis.getText().length();
                 if (count_s > 0) {

                     rootView.findViewById(R.id.button_raportuj_zatwierdz).setVisibility(View.VISIBLE);
                 } else {
                     rootView.findViewById(R.id.button_raportuj_zatwierdz).setVisibility(View.INVISIBLE);
                 }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh1);

        // A pull-to-refresh always forces a server fetch, unlike onStart, which may use the cache.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        globalVariable.setREFRESH_INDEKS_INF_JOBJ(true);
                        try {
                            refreshData(indeks);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        // The spinner is stopped right after refreshData returns, whatever the
                        // outcome of the fetch.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When the fields still hold text, for example when the fragment is started again with its
        // views kept, the rows revealed earlier by the listeners are shown again.
        if (!mactv.getText().toString().equals("")) {
            View view = rootView.findViewById(R.id.editTextNumber_jm_spis_layout);
            view.setVisibility(View.VISIBLE);
            view = rootView.findViewById(R.id.editTextNumber_ilosc_spis_layout);
            view.setVisibility(View.VISIBLE);
        }
        // A quantity already typed means the flow was at its last step, so the report button stays
        // hidden and the confirm button is shown.
        if (!etn_ilosc_spis.getText().toString().equals("")) {
            View view = rootView.findViewById(R.id.button_raportuj_stan);
            view.setVisibility(View.INVISIBLE);
            view = rootView.findViewById(R.id.button_raportuj_zatwierdz);
            view.setVisibility(View.VISIBLE);
        }

        try {
            // Runs on every start, so the item is re-rendered each time the screen becomes
            // visible.
            refreshData(indeks);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Posts the get_indeks command with the four identifiers and, on success, caches the item in
     * INDEKS_INF_JOBJ and renders it through setWodData. The return value is null when offline,
     * when startPut or onComplete report false, when the server answers success other than "true",
     * or when parsing fails; refreshData uses that null to keep its refresh flag set.
     */
    public JSONObject get_dane_indeks(Context c, String indeks, Integer arkusz_id, String id, String smagazyn) {
        GlobalClass globalVariable = (GlobalClass)c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        JSONObject dane_indeksu = null;
        String[] field = new String[5];
        field[0] = "polecenie";
        field[1] = "indeks";
        field[2] = "arkusz_id";
        field[3] = "id";
        field[4] = "smagazyn";
        String[] data = new String[5];
        data[0] = "get_indeks";
        data[1] = indeks;
        data[2] = arkusz_id.toString();
        data[3] = id;
        data[4] = smagazyn;
        if (Networkservice.isOnline(c)){
            // field and data are paired by index, so both arrays must keep the same order and
            // length.
            PutData putData = new PutData(ops_url  + "/ops/inwent_query.php", "POST", field, data, coockies);
            if (putData.startPut()) {
                if (putData.onComplete()){
                    String result = putData.getResult();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("success").equals("true")) {
                            // dane is read as a string and parsed again, so it may arrive as an
                            // embedded object or as a JSON-encoded string.
                            dane_indeksu = new JSONObject(jsonObject.getString("dane"));
                            globalVariable.setINDEKS_INF_JOBJ(dane_indeksu);
                            setWodData(dane_indeksu);
                        } else {
                            globalVariable.openNoConnDialog(getActivity());
                        }
                    } catch (
                            Throwable tx) {
                        // The raw response is logged, and no dialog is shown for a parse failure.
                        Log.e("get_dane_indeks", "Błąd odczytu danych z serwera: \"" + result + "\"");
                    }
                }
            }
        } else {
            globalVariable.openNoConnDialog(getActivity());
        }
        return dane_indeksu;
    }

    /**
     * Asks for the units of the item and loads them as the dropdown choices of mactv. Here the
     * command travels in the URL query and the item code is sent under the field name x. For
     * example, dane [{"JM":"kg"},{"JM":"m"}] yields ["kg","m"].
     */
    public String[] get_jm_indeks(Context c, String indeks) {
        GlobalClass globalVariable = (GlobalClass)c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        // Starts empty, so every failure path returns a zero-length array and leaves the dropdown
        // as it was.
        String[] jm_items = {};
        String[] field = new String[1];
        field[0] = "x";
        String[] data = new String[1];
        data[0] = indeks;

        if (Networkservice.isOnline(c)){
            PutData putData = new PutData(ops_url  + "/ops/inwent_query.php?polecenie=get_jm", "POST", field, data, coockies);
            if (putData.startPut()) {
                if (putData.onComplete()){
                    String result = putData.getResult();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("success").equals("true")) {
                            JSONArray jCastArr = jsonObject.getJSONArray("dane");
                            jm_items = new String[jCastArr.length()];
                            for (int i=0; i < jCastArr.length(); i++) {
                                jm_items[i] = jCastArr.getJSONObject(i).getString("JM");
                            }
                            mactv.setSimpleItems(jm_items);
                        } else {
                            globalVariable.openNoConnDialog(getActivity());
                        }
                    } catch (
                            Throwable tx) {
                        Log.e("get_dane_indeks", "Błąd odczytu danych z serwera: \"" + tx.toString() + "\"");
                    }
                }
            }
        } else {
            globalVariable.openNoConnDialog(getActivity());
        }
        return jm_items;
    }

    /**
     * Success is checked at two levels. The outer "success" means the server answered the command,
     * and dane.success means the count was accepted. On acceptance, six refresh flags are raised
     * so the item, history, log, the sheet's two position lists and the sheet list reload from the
     * server, and then the screen is left. On rejection, the server's info is shown and OK leaves
     * the screen too.
     */
    public void set_poz(Context c, String id, String ilosc_spis, String jm_spis) {
        GlobalClass globalVariable = (GlobalClass)c.getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        String[] field = new String[5];
        field[0] = "polecenie";
        field[1] = "oper";
        field[2] = "ID";
        field[3] = "ILOSC_SPIS";
        field[4] = "JM_SPIS";
        String[] data = new String[5];
        data[0] = "set_poz_arkuszy";
        data[1] = "update_spis";
        // The values are sent exactly as typed, with no check of number format on this side.
        data[2] = id;
        data[3] = ilosc_spis;
        data[4] = jm_spis;

        if (Networkservice.isOnline(c)){
            PutData putData = new PutData(ops_url  + "/ops/inwent_query.php", "POST", field, data, coockies);
            if (putData.startPut()) {
                if (putData.onComplete()){
                    String result = putData.getResult();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("success").equals("true")) {

                            JSONObject json_dane = jsonObject.getJSONObject("dane");
                            if (json_dane.getBoolean("success")) {
                                globalVariable.setREFRESH_INDEKS_INF_JOBJ(true);
                                globalVariable.setREFRESH_INDEKS_HIST_SPISU_ITEMLIST(true);
                                globalVariable.setREFRESH_INDEKS_LOG_SPISU_ITEMLIST(true);
                                globalVariable.setREFRESH_ARKUSZE_ITEMLIST(true);
                                globalVariable.setREFRESH_ARKUSZ_POZ_ITEMLIST(true);
                                globalVariable.setREFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST(true);
                                Toast.makeText(c,json_dane.getString("info"), Toast.LENGTH_SHORT).show();
                                // The refresh flags must be set before leaving, so the screens
                                // below reload once they are shown again.
                                getActivity().onBackPressed();
                            } else {
                                showMessageOKCancel(json_dane.getString("info"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                });
                            }

                        } else {
                            globalVariable.openNoConnDialog(getActivity());
                        }
                    } catch (
                            Throwable tx) {
                        // Reached when the response is not the expected JSON, for example when
                        // dane or its success key is missing; the user is told the data was not
                        // saved and the screen stays open.
                        Toast.makeText(c, "Dane NIE zostały zapisane", Toast.LENGTH_SHORT).show();
                        Log.e("set_dane_indeks", "Błąd zapisu danych na serwer: \"" + tx.toString() + "\"");
                    }
                }
            }
        } else {
            globalVariable.openNoConnDialog(getActivity());
        }
    }


    /**
     * Renders an item only when its status is "logon"; any other status logs the user off through
     * GlobalClass. The views are looked up on every call. A missing field is caught inside, so the
     * render can stop halfway, but a missing status key throws to the caller.
     */
    public void setWodData(JSONObject dane_indeksu) throws JSONException {
        GlobalClass globalVariable = (GlobalClass)getActivity().getApplicationContext();
        if (dane_indeksu.getString("status").equals("logon")) {
            textView_IN = rootView.findViewById(R.id.textViewINDEKS_NAZWA);
            textView_IM = rootView.findViewById(R.id.textViewJM);
            textView_GRUPA = rootView.findViewById(R.id.textViewGRUPA);
            textView_ILOSC = rootView.findViewById(R.id.textViewILOSC);
            card_view5 = rootView.findViewById(R.id.card_view5);
            textView_MAGAZYN_NAZWA = rootView.findViewById(R.id.textViewMAGAZYN_NAZWA);
            textView_arkusz_poz_data_spis = rootView.findViewById(R.id.textView_arkusz_poz_data_spis);
            textView_arkusz_poz_user_spis = rootView.findViewById(R.id.textView_arkusz_poz_user_spis);
            textView_arkusz_poz_ilosc_spis = rootView.findViewById(R.id.textView_arkusz_poz_ilosc_spis);
            textViewUPR_INFO = rootView.findViewById(R.id.textViewUPR_INFO);

            try {
                textView_IN.setText(dane_indeksu.getString("nazwa"));
                textView_IM.setText(dane_indeksu.getString("jm"));
                textView_GRUPA.setText(dane_indeksu.getString("grupa"));
                String s = dane_indeksu.getString("ilosc")  + " (" + dane_indeksu.getString("jm") + ")";
                String ilosc_spis = dane_indeksu.getString("ILOSC_SPIS") + " (" + dane_indeksu.getString("JM_SPIS") + ")";
                // The count card turns red when ILOSC_SPIS is "null" (not counted yet) and green
                // otherwise.
                if (dane_indeksu.getString("ILOSC_SPIS").equals("null")) {
                    card_view5.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.red_super_light));
                } else {
                    card_view5.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.green_super_light));
                }

                String klik;
                if (upr.equals("ALL")) {
                    klik = "Klik to show";
                } else {
                    klik = "Brak uprawnień 'ALL',\n podgląd stanu magazynowego jest nie dostępny.";
                }
                // The stock quantity is always masked on render; only the card tap in
                // onCreateView, allowed for ALL, replaces the mask.
                textView_ILOSC.setText("*****");
                textViewUPR_INFO.setText(klik);

                // Each "null" text becomes an empty field, so an uncounted position shows blank
                // date, user and count.
                if (dane_indeksu.getString("DATA_SPIS").equals("null")) {
                    textView_arkusz_poz_data_spis.setText("");
                } else {
                    textView_arkusz_poz_data_spis.setText(dane_indeksu.getString("DATA_SPIS"));
                }
                if (dane_indeksu.getString("USER_SPIS_NAZWISKO_IMIE").equals("null")) {
                    textView_arkusz_poz_user_spis.setText("");
                } else {
                    textView_arkusz_poz_user_spis.setText(dane_indeksu.getString("USER_SPIS_NAZWISKO_IMIE"));
                }
                if (dane_indeksu.getString("JM_SPIS").equals("null")) {
                    textView_arkusz_poz_ilosc_spis.setText("");
                } else {
                    // The count is written as "12 (kg)" for ILOSC_SPIS 12 and JM_SPIS kg, with "
                    // (kg)" shrunk by the same 1.4 factor as the stock quantity.
                    textView_arkusz_poz_ilosc_spis.setText(globalVariable.setFontSizeForPath(new SpannableString(ilosc_spis), " (" + dane_indeksu.getString("JM_SPIS") + ")", (int) ((int) textView_arkusz_poz_ilosc_spis.getTextSize() / 1.4)));
                }
                textView_MAGAZYN_NAZWA.setText(dane_indeksu.getString("magazyn_nazwa"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            globalVariable.logoff(getContext(),getActivity());
        }
    }


    public void refreshData(String indeks) throws JSONException {
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        // When the flag is set, the item is fetched from the server and the flag is cleared
        // afterwards, unless nothing came back. Otherwise the cached INDEKS_INF_JOBJ is rendered
        // again. The unit list is requested in both branches.
        if (globalVariable.getREFRESH_INDEKS_INF_JOBJ().equals(true)) {
            JSONObject dane_indeksu = get_dane_indeks(getContext(), indeks, arkusz_id, id, smagazyn);
            // The unit list is a separate request made after the item fetch, whether or not that
            // fetch succeeded.
            get_jm_indeks(getContext(), indeks);
            globalVariable.setREFRESH_INDEKS_INF_JOBJ(dane_indeksu == null);
        } else {
            // The cache path makes no item request, so it shows whatever object was stored by the
            // last successful fetch.
            setWodData(globalVariable.getINDEKS_INF_JOBJ());
            get_jm_indeks(getContext(), indeks);

        }
    }

    /**
     * Traced by case: ADD or RWOWN on an uncounted position (count and unit both "null") is true;
     * RWOWN on a position counted by this same user is true and by another user false; RWALL,
     * RWALLKOR and ALL are always true; ADD on a counted position and any other code are false.
     */
    public Boolean isWriteEnabled(String upr, String ilosc_spis, String jm_spis, String id_user_spis, String id_user) {
        if((upr.equals("ADD") || upr.equals( "RWOWN")) && ilosc_spis.equals("null") && jm_spis.equals("null")) {
            return true;
        } else if (upr.equals("RWOWN") && id_user_spis.equals(id_user)) {
            return true;
        } else if (upr.equals("RWALL") || upr.equals( "RWALLKOR") || upr.equals("ALL")) {
            return true;
        } else return false;
    }

    /**
     * Builds the confirm dialog; tresc is its body text. The positive button reads the unit and
     * quantity fields at the moment it is pressed. Cancel and dismissal do nothing, so the typed
     * values stay in place for another try.
     */
    public void message(String title, String tresc, Context c) {

        MaterialAlertDialogBuilder  alert = new MaterialAlertDialogBuilder(c);

        alert.setTitle(title);
        alert.setMessage(tresc);

        alert.setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                set_poz(getContext(), id, etn_ilosc_spis.getText().toString(), mactv.getText().toString());
            }
        });
        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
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
     * Adds only an OK button that runs okListener; dismissing the dialog without OK, for example
     * with the back key, skips the listener.
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

}
