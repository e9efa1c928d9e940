/*
 * Main menu shown after login. It reads the server address, user, version, permission flags and
 * stored period from the application-wide GlobalClass. It shows panel, wydanie and inwent buttons,
 * hidden by permission, that each open their activity only when Networkservice reports the device
 * online. A date range picker opened from the bottom card stores the period in GlobalClass and
 * refreshes its label. A receiver registered in onResume and onRestart, and removed in onPause,
 * follows "checkinternet" broadcasts and opens a no-connection dialog when the status changes to
 * anything but "true".
 */
package com.example.ops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.example.ops.dok.WydanieActivity;
import com.example.ops.indeks.MainActivity;
import com.example.ops.inwent.ActivityInwentArkuszeListMain;
import com.example.ops.ui.main.NoConnectDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

public class Wybierz_akcje extends AppCompatActivity {

    /**
     * intentFilter and onReceive both match on this action string, and onReceive ignores any other
     * action.
     */
    public static final String BROADCAST = "checkinternet";
    public Intent intent;
    public String ops_url = null;
    public String coockies = null;
    TextView TextView_wynik;
    Button button_btn_panel;
    Button button_btn_wydanie;
    Button button_btn_inwent;
    Button button_btn_wyloguj;
    TextView textViewUser;
    TextView textViewVer;
    TextView textViewdaty;
    TextView textViewIlosc;
    MaterialCardView cardView_bottom;
    //GlobalData
    GlobalClass globalVariable;

    //BROADCAST RECEIVER
    IntentFilter intentFilter;

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(action.equals(BROADCAST)) {
                GlobalClass globalVariable = (GlobalClass) Wybierz_akcje.this.getApplicationContext();
                String is_conn_old = globalVariable.getINET_CONNECTED();
                String is_conn = intent.getStringExtra("online_status");
                // Only a change of status is acted on, so repeated offline broadcasts open the
                // dialog once per change rather than on every broadcast.
                if(!is_conn_old.equals(is_conn)) {
                    globalVariable.setINET_CONNECTED(intent.getStringExtra("online_status"));
                    if(!intent.getStringExtra("online_status").equals("true")) {
                        openNoConnDialog();
                    }
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wybierz_akcje);
        intent = getIntent();
        //odczyt danych globalnych
        globalVariable = (GlobalClass) getApplicationContext();
        ops_url = globalVariable.getops_URL();
        coockies = globalVariable.getCOOCKIES();
        button_btn_panel = findViewById(R.id.btn_panel);
        button_btn_wydanie = findViewById(R.id.btn_wydanie);
        button_btn_inwent = findViewById(R.id.btn_inwent);
        button_btn_wyloguj = findViewById(R.id.btn_wyloguj);

        //ustawienie filtra na broadcast z networkservice - służy do sprawdzania stanu sieci
        intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST);
        this.setTitle("OPS mobile");
        TextView_wynik = findViewById(R.id.wynik);
        TextView_wynik.setText(ops_url);
        textViewUser = findViewById(R.id.textViewUser);
        textViewUser.setText(globalVariable.getUSER());

        textViewVer = findViewById(R.id.textViewVer);
        textViewVer.setText(globalVariable.getVER());

        //daty okresu
        textViewdaty = findViewById(R.id.textViewDatyInfo);
        cardView_bottom = findViewById(R.id.cardView_bottom);

        globalVariable.setREFRESH_INDEKS_SEARCH_ITEMLIST(true);
        globalVariable.setREFRESH_DOK_SEARCH_ITEMLIST(true);

        // Replaces the plain title set a few lines above with the spannable one returned by
        // setFontSizeForPath.
        setTitle(globalVariable.setFontSizeForPath(new SpannableString("OPS Mobile"), "OPS Mobile", 50));

        // java.time needs API 26 here. On older versions the period is not filled in and the label
        // keeps its layout text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate now = LocalDate.now();
            LocalDate date_do = now.with(TemporalAdjusters.lastDayOfMonth());
            LocalDate date_od = now.with(TemporalAdjusters.firstDayOfMonth());
            // The defaults are the first and last day of the current month, and they apply only
            // when no period is stored yet, so a range picked earlier survives when the activity
            // is created again.
            if (globalVariable.getDATA_OD().equals("")) globalVariable.setDATA_OD((date_od.toString()));
            if (globalVariable.getDATA_DO().equals("")) globalVariable.setDATA_DO((date_do.toString()));
            textViewdaty.setText(globalVariable.getDATA_OD() + " - " + globalVariable.getDATA_DO());
        }

        // Built once per onCreate and reused on every card click.
        MaterialDatePicker<Pair<Long, Long>> dateRangePicker = MaterialDatePicker.Builder.dateRangePicker().setTitleText("Wybierz zakres dat").build();

        dateRangePicker.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Object selection) {
                        // The selection holds the start and end of the range as epoch
                        // milliseconds at UTC midnight, so whole days since the epoch give the
                        // picked dates in any time zone.
                        Pair<Long, Long> zakres = (Pair<Long, Long>) selection;
                        //wybór daty do indeksów i okresu magazynowego
                        String dateString_od = LocalDate.ofEpochDay(zakres.first / 86400000L).toString();
                        // The end is converted like the start, e.g. 3 × 86400000 gives epoch day
                        // 3. A range within a single day gives equal od and do.
                        String dateString_do = LocalDate.ofEpochDay(zakres.second / 86400000L).toString();
                        globalVariable.setDATA_OD(dateString_od);
                        globalVariable.setDATA_DO(dateString_do);
                        setDatyInfo();
                    }
                });
        // Cancelling only closes the picker, and the stored period is left unchanged.
        dateRangePicker.addOnNegativeButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        cardView_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateRangePicker.show(getSupportFragmentManager(), "aaa");
            }
        });

        button_btn_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked here and again inside open_main, so an offline tap shows
                // the dialog instead of opening the screen.
                if (Networkservice.isOnline(getApplicationContext())) open_main("panel");
                else openNoConnDialog();
            }
        });

        //uprawnienia
        Boolean uprawnienia_ok = false;

        // uprawnienia_ok becomes true when any of the three flags is not exactly "false".
        // INVISIBLE buttons still take their layout space. With SM "false", MRW "true" and INWENT
        // "false", only the wydanie button shows and no warning appears.
        if (globalVariable.getUPR_SM().equals("false")) button_btn_panel.setVisibility(View.INVISIBLE);
        else uprawnienia_ok = true;
        if (globalVariable.getUPR_MRW().equals("false")) button_btn_wydanie.setVisibility(View.INVISIBLE);
        else uprawnienia_ok = true;
        if (globalVariable.getUPR_INWENT().equals("false")) button_btn_inwent.setVisibility(View.INVISIBLE);
        else uprawnienia_ok = true;
        // Shown only when all three flags are "false". That dialog closes this activity however it
        // is dismissed.
        if (uprawnienia_ok.equals(false)) {message("Uwaga", "Nie posiadasz uprawnień do użycia tej aplikacji. Skontaktuj się z administratorem.", this);}

        button_btn_wydanie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Networkservice.isOnline(getApplicationContext())) open_main("wydanie");
                else openNoConnDialog();
            }
        });
        button_btn_inwent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Networkservice.isOnline(getApplicationContext())) open_main("inwent");
                else openNoConnDialog();
            }
        });
        //BUTTON WYLOGUJ

        button_btn_wyloguj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the task starts Login in a fresh back stack, so Back from Login does
                // not return to this menu. finish ends this instance too.
                Intent intent = new Intent(getApplicationContext(), Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });



    }

    /**
     * The dialog is built on c. Both its positive button and cancelling it with Back or a tap
     * outside call finish on this activity.
     */
    public void message(String title, String tresc, Context c) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(c);
        alert.setTitle(title);
        alert.setMessage(tresc);
        alert.setPositiveButton("Wyloguj", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        alert.show();
    }

    /**
     * Callers pass only "panel", "wydanie" or "inwent". The choice is stored in GlobalClass as
     * AKCJA before the target activity starts, and the shared intent field is reassigned to that
     * target.
     */
    private void open_main(String akcja) {
        if (Networkservice.isOnline(getApplicationContext())) {
            globalVariable.setAKCJA(akcja);
            if (akcja.equals("panel")) {
                intent = new Intent(this, MainActivity.class);
            } else if (akcja.equals("wydanie")) {
                intent = new Intent(this, WydanieActivity.class);
            } else if (akcja.equals("inwent")) {
                intent = new Intent(this, ActivityInwentArkuszeListMain.class);
            }
            startActivity(intent);
        } else openNoConnDialog();
    }

    public void openNoConnDialog() {
        // A new dialog is created and shown under the "OffLine" tag on each call.
        NoConnectDialog noconndialog = new NoConnectDialog();
        noconndialog.show(getSupportFragmentManager(), "OffLine");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when a stopped activity comes back, before onStart and onResume.
        registerReceiver(broadcastReceiver, intentFilter);
    }
    //PAUSE AND RESTART START
    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so broadcasts reach the menu only while it
        // is in the foreground. unregisterReceiver throws IllegalArgumentException for a receiver
        // that is not registered.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(broadcastReceiver, intentFilter);
    }

    public void setDatyInfo() {
        // Looks the view up again on each call and shows the stored period as "od - do".
        textViewdaty = findViewById(R.id.textViewDatyInfo);
        textViewdaty.setText(globalVariable.getDATA_OD() + " - " + globalVariable.getDATA_DO());
    }

}
