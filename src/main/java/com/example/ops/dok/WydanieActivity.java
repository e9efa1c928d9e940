/*
 * Lists the issue documents of the period stored in GlobalClass and opens the tapped one in
 * ActivityDokMain. The list lives in GlobalClass. refreshData calls get_dokumenty only while
 * REFRESH_DOK_SEARCH_ITEMLIST is set, stores the answer and clears the flag; otherwise it redraws
 * the cached list. As a result, onStart after returning from a document sends no request unless an
 * issue raised the flag.
 */
package com.example.ops.dok;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.ops.GlobalClass;
import com.example.ops.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wydanie: the issue documents of the period chosen on the menu. The list is cached in GlobalClass
 * and asked again only while its refresh flag is set (the menu, a swipe and an issue set it).
 */
public class WydanieActivity extends AppCompatActivity {
    SwipeRefreshLayout mySwipeRefreshLayout;
    RecyclerView recyclerView;
    dok_search_ItemAdapter adapter;
    GlobalClass globalVariable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wydanie);
        globalVariable = (GlobalClass) getApplicationContext();
        setTitle("Wydanie " + globalVariable.getDATA_OD() + " - " + globalVariable.getDATA_DO());

        recyclerView = findViewById(R.id.dok_search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty, and onStart fills it.
        adapter = new dok_search_ItemAdapter(new JSONArray(), this);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new dok_search_ItemAdapter.RecyclerviewOnClickListener() {
            @Override
            public void onClick(int position, JSONObject model) throws JSONException {
                // The tapped row's NRDOK becomes the current document, and both of its lists are
                // flagged for a fresh request before ActivityDokMain starts.
                globalVariable.setDOK(model.getString("NRDOK"));
                globalVariable.setREFRESH_DOK_POZ_ITEMLIST(true);
                globalVariable.setREFRESH_DOK_POZ_HIST_ITEMLIST(true);
                startActivity(new Intent(WydanieActivity.this, ActivityDokMain.class));
            }
        });

        mySwipeRefreshLayout = findViewById(R.id.swiperefresh1);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forcing the flag makes refreshData ask the server even when a list is cached.
                globalVariable.setREFRESH_DOK_SEARCH_ITEMLIST(true);
                refreshData();
                // refreshData returns only after get_dokumenty has answered, so the spinner can
                // stop right after it.
                mySwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, which is how a flag raised elsewhere gets picked
        // up.
        refreshData();
    }

    public void refreshData() {
        if (globalVariable.getREFRESH_DOK_SEARCH_ITEMLIST().equals(true)) {
            JSONArray lista = get_dokumenty();
            // No list (offline or failed request): keep the flag so the next start retries
            if (lista == null) {
                return;
            }
            globalVariable.setDOK_SEARCH_ITEMLIST(lista);
            globalVariable.setREFRESH_DOK_SEARCH_ITEMLIST(false);
        }
        // Reached with a fresh list or with the flag clear; either way the adapter shows the list
        // GlobalClass holds.
        adapter.updateData(globalVariable.getDOK_SEARCH_ITEMLIST());
    }

    /**
     * The documents of the period with DOK_SEARCH_STAT. Null when offline or when the request
     * fails; a status other than "logon" logs the user off.
     */
    public JSONArray get_dokumenty() {
        String[] field = {"polecenie", "status", "dod", "ddo"};
        // The status filter comes from DOK_SEARCH_STAT and the dates from DATA_OD and DATA_DO,
        // each paired by index with its name in field.
        String[] data = {"dokumenty", globalVariable.getDOK_SEARCH_STAT(), globalVariable.getDATA_OD(), globalVariable.getDATA_DO()};
        return globalVariable.get_rows(this, "/ops/rw_monitor_query.php", field, data);
    }
}
