/*
 * Lets the user issue a quantity of one document position. onCreate parses the position from the
 * dok_poz_json_object extra, fills the labels and prefills the quantity with the amount still to
 * issue. The button opens a confirmation built in message, and its positive answer calls
 * set_wydanie_poz, which posts the issue to the server. On success the screen raises the refresh
 * flags of the document's positions, its history and the document list, then closes.
 */
package com.example.ops.dok;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ops.GlobalClass;
import com.example.ops.Networkservice;
import com.example.ops.PutData;
import com.example.ops.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues a quantity of one position of the document, passed as dok_poz_json_object.
 */
public class ActivityDokMain_Wydawanie extends AppCompatActivity {
    GlobalClass globalVariable;
    /**
     * The position as parsed in onCreate; the button and the dialog read its stowaru again when
     * they fire.
     */
    JSONObject dok_poz;
    EditText editText_ilosc;
    Button btn_wydaj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dok_main_wydawanie);
        globalVariable = (GlobalClass) getApplicationContext();
        setTitle(globalVariable.getDOK());
        editText_ilosc = findViewById(R.id.editText_ilosc);
        btn_wydaj = findViewById(R.id.btn_wydaj);
        try {
            dok_poz = new JSONObject(getIntent().getStringExtra("dok_poz_json_object"));
            // The unit is shown in brackets after both quantities, for example " (szt)".
            String jm = " (" + dok_poz.getString("jm") + ")";
            ((TextView) findViewById(R.id.textView_dok_poz_indeks)).setText(dok_poz.getString("stowaru"));
            ((TextView) findViewById(R.id.textView_dok_poz_nazwa)).setText(dok_poz.getString("nazwa"));
            ((TextView) findViewById(R.id.textView_dok_poz_ilosc_do_wyd)).setText("do wydania: " + dok_poz.getString("ilosc_do_wyd") + jm);
            ((TextView) findViewById(R.id.textView_dok_poz_akt_stan_mag)).setText("stan mag.: " + dok_poz.getString("akt_stan_mag") + jm);
            // The field starts at the full quantity to issue, so confirming it unchanged issues
            // all of it.
            editText_ilosc.setText(dok_poz.getString("ilosc_do_wyd"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        btn_wydaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The question echoes the typed quantity and the item code; nothing is sent
                    // until the dialog's positive button is pressed.
                    message("Potwierdź", "Wydać " + editText_ilosc.getText() + " " + dok_poz.getString("stowaru") + "?", ActivityDokMain_Wydawanie.this);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * True only when the server answers success "true" and new_id above zero.
     */
    public Boolean set_wydanie_poz(Context c, String stowaru, String ilosc) {
        // field and data pair by index: polecenie=set_poz, dok=the current document, and stowaru
        // and ilosc as given.
        String[] field = {"polecenie", "dok", "stowaru", "ilosc"};
        String[] data = {"set_poz", globalVariable.getDOK(), stowaru, ilosc};
        Boolean wynik = false;
        // When offline nothing is sent, the no-connection dialog opens and the result stays false.
        if (Networkservice.isOnline(c)) {
            PutData putData = new PutData(globalVariable.getops_URL() + "/ops/rw_monitor_query.php", "POST", field, data, globalVariable.getCOOCKIES());
            // startPut begins the request and onComplete reports whether it finished. If either
            // returns false, the method returns false with no dialog.
            if (putData.startPut()) {
                if (putData.onComplete()) {
                    String result = putData.getResult();
                    try {
                        JSONObject json_result = new JSONObject(result);
                        // success is compared as text, so only the string "true" counts; any other
                        // value opens the no-connection dialog.
                        if (json_result.getString("success").equals("true")) {
                            // dane is read as text and parsed as a second JSON object.
                            JSONObject json_dane = new JSONObject(json_result.getString("dane"));
                            // new_id must be a number above zero: "17" gives true, "0" gives
                            // false. Text that is not a number throws NumberFormatException, which
                            // the catch below turns into false.
                            if (Integer.parseInt(json_dane.getString("new_id")) > 0) {
                                wynik = true;
                            }
                        } else {
                            globalVariable.openNoConnDialog(this);
                        }
                    } catch (Throwable t) {
                        Log.e("set_poz", "Błąd zapisu danych: \"" + t + "\"");
                    }
                }
            }
        } else {
            globalVariable.openNoConnDialog(this);
        }
        return wynik;
    }

    /**
     * Builds and shows the confirmation; c is the activity, passed in from the button listener.
     */
    public void message(String title, String tresc, Context c) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(c);
        alert.setTitle(title);
        alert.setMessage(tresc);
        alert.setPositiveButton("Wydaj", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // The save runs inside the click handler, and its boolean answer decides
                    // between the two toasts.
                    if (set_wydanie_poz(c, dok_poz.getString("stowaru"), editText_ilosc.getText().toString())) {
                        Toast.makeText(c, "Dane zostały zapisane", Toast.LENGTH_SHORT).show();
                        // These flags make the document's positions, its history and the document
                        // list ask the server again on their next start. finish then returns to
                        // the screen below.
                        globalVariable.setREFRESH_DOK_POZ_ITEMLIST(true);
                        globalVariable.setREFRESH_DOK_POZ_HIST_ITEMLIST(true);
                        globalVariable.setREFRESH_DOK_SEARCH_ITEMLIST(true);
                        finish();
                    } else {
                        // On failure the screen stays open with the typed quantity, so the user
                        // can confirm again.
                        Toast.makeText(c, "Dane NIE zostały zapisane", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Cancel has an empty handler, so the dialog simply closes.
        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alert.show();
    }
}
