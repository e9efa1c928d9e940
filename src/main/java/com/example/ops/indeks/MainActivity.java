/*
 * Searches items by a typed fragment of code or name and opens the tapped one in
 * ActivityDeviceMain. Results are cached in GlobalClass. refreshData calls get_indeksy with the
 * current text only while REFRESH_INDEKS_SEARCH_ITEMLIST is set, stores the list and clears the
 * flag; otherwise it redraws the cache. Returning from an item therefore keeps the earlier results
 * without a request.
 */
package com.example.ops.indeks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.GlobalClass;
import com.example.ops.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel: finds items by a part of their code or name. The result list is cached in GlobalClass and
 * asked again only while its refresh flag is set (the menu and the search button set it).
 */
public class MainActivity extends AppCompatActivity {
    EditText editText_szukaj;
    Button btn_szukaj;
    RecyclerView recyclerView;
    indeks_search_ItemAdapter adapter;
    GlobalClass globalVariable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle("Panel");
        globalVariable = (GlobalClass) getApplicationContext();
        editText_szukaj = findViewById(R.id.editText_szukaj);
        btn_szukaj = findViewById(R.id.btn_szukaj);

        recyclerView = findViewById(R.id.indeks_search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new indeks_search_ItemAdapter(new JSONArray(), this);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new indeks_search_ItemAdapter.RecyclerviewOnClickListener() {
            @Override
            public void onClick(int position, JSONObject model) throws JSONException {
                // The item's code and name go to GlobalClass, where ActivityDeviceMain reads them
                // for its title.
                globalVariable.setINDEKS(model.getString("indeks"));
                globalVariable.setINDEKS_NAZWA(model.getString("nazwa"));
                // The item's stock, documents to issue and history are flagged for a fresh
                // request, since their caches may still hold the previous item's data.
                globalVariable.setREFRESH_INDEKS_INF_JOBJ(true);
                globalVariable.setREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST(true);
                globalVariable.setREFRESH_INDEKS_HIST_ITEMLIST(true);
                startActivity(new Intent(MainActivity.this, ActivityDeviceMain.class));
            }
        });

        btn_szukaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forcing the flag makes the button always search, even when a list is cached.
                globalVariable.setREFRESH_INDEKS_SEARCH_ITEMLIST(true);
                refreshData();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On each start, a raised flag sends a search with whatever the field holds.
        refreshData();
    }

    public void refreshData() {
        if (globalVariable.getREFRESH_INDEKS_SEARCH_ITEMLIST().equals(true)) {
            // The text is sent as typed, so an empty field sends an empty szukaj.
            JSONArray lista = get_indeksy(editText_szukaj.getText().toString());
            // No list (offline or failed request): keep the flag so the next start retries
            if (lista == null) {
                return;
            }
            globalVariable.setINDEKS_SEARCH_ITEMLIST(lista);
            globalVariable.setREFRESH_INDEKS_SEARCH_ITEMLIST(false);
        }
        // Reached after a successful search or with the flag clear; shows whatever list
        // GlobalClass holds.
        adapter.updateData(globalVariable.getINDEKS_SEARCH_ITEMLIST());
    }

    /**
     * Items whose code or name holds szukaj. Null when offline or when the request fails; a status
     * other than "logon" logs the user off.
     */
    public JSONArray get_indeksy(String szukaj) {
        String[] field = {"polecenie", "szukaj"};
        // Names and values pair by index: polecenie=indeksy, szukaj=the typed text.
        String[] data = {"indeksy", szukaj};
        return globalVariable.get_rows(this, "/ops/stan_magazynu_query.php", field, data);
    }
}
