/*
 * Runs the sign-in screen. Login stays disabled until both fields hold text; it then sends the
 * credentials as Base64-encoded JSON to login_action.php and parses the reply. A valid reply
 * stores the session cookie, user id and permissions in the shared GlobalClass application object,
 * then opens Wybierz_akcje. A BroadcastReceiver follows the connection state that Networkservice
 * broadcasts and enables or disables the button to match. A logo tap counter shows hidden menu
 * entries, and a card starts a version check that can download and install a new APK. All requests
 * read ops_url when they are made, and onResume may replace that value with the one saved in
 * preferences.
 */
package com.example.ops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.example.ops.ui.main.NoConnectDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    EditText EditTextuser,EditTextpass;
    TextView TextViewwynik;
    Button button_btn_zaloguj;
    GlobalClass globalVariable;
    /**
     * Starting server root. onResume overwrites it with the saved preference when there is one,
     * and every request URL is built from it at call time, so a change takes effect on the next
     * request.
     */
    public String ops_url = "https://10.142.10.12/mssqlweb2.0";
    /**
     * Filled only by a successful login, from the reply's coockies field; the same value is also
     * stored in GlobalClass.
     */
    public String coockies = null;
    /**
     * Path appended to ops_url to form the APK download address used by Update.
     */
    public String app_source = "/ops/install/ops.apk";
    /**
     * BROADCAST is the action Networkservice sets on its intents (it reads Login.BROADCAST
     * directly), so the receiver filter and the sender always agree.
     */
    public static final String OPS_URL = "com.example.ops.OPS_URL", COOCKIES = "com.example.ops.COOCKIES",BROADCAST="checkinternet";
    IntentFilter intentFilter;
    ConstraintLayout constraintLayout;
    TextView textViewVer;
    RelativeLayout relativelayout_progress;
    ImageView imageView3;
    MaterialCardView materialCardView2;

    /**
     * Counts taps on the logo. The sixth tap reveals the hidden menu entries and resets the count.
     */
    Integer ile_klik_image = 0;
    /**
     * Null until onCreateOptionsMenu runs; the logo tap handler dereferences it.
     */
    Menu main_menu = null;

    /**
     * Acts only when the broadcast state differs from the last one stored in GlobalClass. Because
     * onCreate stores "", the first broadcast after start always counts as a change.
     */
    public BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(BROADCAST)){
                GlobalClass globalVariable=(GlobalClass) getApplicationContext();
                // The extra is a boolean turned into a string, so the values compared are "true"
                // and "false".
                String is_conn_old = globalVariable.getINET_CONNECTED();
                String is_conn = intent.getStringExtra("online_status");
                if(!is_conn_old.equals(is_conn)) {
                    globalVariable.setINET_CONNECTED(intent.getStringExtra("online_status"));
                    if (intent.getStringExtra("online_status").equals("true")) {
                        Toast.makeText(getApplicationContext(), "Połączono z internetem", Toast.LENGTH_SHORT).show();
                        // Re-enables login only under the same rule the text watchers use: both
                        // fields must be non-empty.
                        if(EditTextuser.getText().length()>0 && EditTextpass.getText().length()>0) {
                            button_btn_zaloguj.setEnabled(true);
                            TextViewwynik.setText("Wylogowano");
                        }
                    } else {
                        // Going offline disables the button whatever the fields contain, and a new
                        // no-connection dialog is shown on each such change.
                        openNoConnDialog();
                        button_btn_zaloguj.setEnabled(false);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        button_btn_zaloguj=findViewById(R.id.btn_zaloguj);
        // Starts disabled because both fields are empty at this point.
        button_btn_zaloguj.setEnabled(false);
        EditTextuser=findViewById(R.id.user);
        EditTextpass=findViewById(R.id.pass);
        TextViewwynik=findViewById(R.id.wynik);
        relativelayout_progress=findViewById(R.id.relativelayout_progress);
        materialCardView2=findViewById(R.id.materialCardView2);


        // Shared state lives in the application object, which this cast treats as a GlobalClass.
        globalVariable=(GlobalClass) getApplicationContext();
        globalVariable.setops_URL(ops_url);
        // The device's ANDROID_ID is stored for other screens to use.
        globalVariable.setDEVICE_ID(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        TextViewwynik.setText("Wylogowano");

        int fontSize = 50;
        SpannableString ss1=  new SpannableString("OPS Mobile");
        // The title text is built by a GlobalClass helper that applies a font size of 50 to "OPS
        // Mobile".
        setTitle(globalVariable.setFontSizeForPath(ss1, "OPS Mobile", fontSize));

        textViewVer=findViewById(R.id.textViewVer);
        textViewVer.setText(globalVariable.getVER());

        imageView3=findViewById(R.id.imageView3);
        intentFilter=new IntentFilter();
        intentFilter.addAction(BROADCAST);
        Intent serviceIntent=new Intent(this,Networkservice.class);
        // Starting the service again restarts its tick chain, as its onStartCommand shows.
        startService(serviceIntent);
        // Checks immediately, so an offline start shows the dialog without waiting for a
        // broadcast.
        if(!Networkservice.isOnline(getApplicationContext()))
            openNoConnDialog();
        // Clearing the stored state makes the next broadcast, whether "true" or "false", count as
        // a change.
        globalVariable.setINET_CONNECTED("");

        // Each watcher reads both fields directly, so either field's edit re-evaluates the pair.
        // Example: clearing the password disables the button even though the user field still has
        // text.
        EditTextuser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(EditTextuser.getText().length()>0 && EditTextpass.getText().length()>0) {
                    button_btn_zaloguj.setEnabled(true);
                }
                else {
                    button_btn_zaloguj.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditTextpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(EditTextuser.getText().length()>0 && EditTextpass.getText().length()>0) {
                    button_btn_zaloguj.setEnabled(true);
                }
                else {
                    button_btn_zaloguj.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hidden menu entries appear after repeated taps on the logo
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps one to five raise the count from 0 to 5; the sixth sees 5, shows settings
                // and update, and resets to 0.
                if(ile_klik_image==5)
                {
                    MenuItem item_setings=main_menu.findItem(R.id.action_settings);
                    MenuItem item_update=main_menu.findItem(R.id.update);
                    item_setings.setVisible(true);
                    item_update.setVisible(true);
                    ile_klik_image=0;
                }
                else
                    ile_klik_image++;
            }
        });

        // sprawdz_ver runs synchronously here and returns the server version string.
        materialCardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ver = sprawdz_ver();
                // null: offline or the request failed, and sprawdz_ver has told the user
                if(ver == null)
                    return;
                // An equal version offers an optional re-download, a different one a required
                // update. Both go through message, whose "Tak" button calls Update.
                if(ver.equals(globalVariable.getVER())) {
                    message("Aktualizacja", "Aktualizacja nie jest wymagana.\nCzy mimo to pobrać aktualna wersję "+ver+"?", Login.this);
                }
                else
                    message("Aktualizacja", "Pobrać wymaganą aktualizację?\nNowa wersja "+ver, Login.this);
            }
        });

        button_btn_zaloguj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Connectivity is checked at click time, independently of the state the receiver
                // stored.
                if(Networkservice.isOnline(getApplicationContext())) {
                    TextViewwynik.setText("Logowanie");
                    // The Handler is created on the UI thread, so the posted runnable runs later
                    // on the same thread and can update views directly.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The body is {"login":…,"pass":…}. A JSONException is only printed,
                            // and the request is still sent.
                            JSONObject jsonObject=new JSONObject();
                            try {
                                jsonObject.put("login",EditTextuser.getText().toString());
                                jsonObject.put("pass",EditTextpass.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // field and data are parallel name and value arrays for PutData:
                            // action=login and dane=the encoded JSON.
                            String[] field = new String[2];

                            field[0]="action";
                            field[1]="dane";

                            String[] data = new String[2];
                            data[0]="login";

                            data[1]=jsonObject.toString();
                            try {
                                // Base64.DEFAULT wraps output with line breaks and ends with a
                                // newline, so the server receives the encoded text in that form.
                                data[1] = Base64.encodeToString(data[1].getBytes("UTF-8"),Base64.DEFAULT);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            System.out.println(field[0]+data[0]);
                            //Creating PutData Object
                            PutData  putData = new PutData(ops_url + "/ops/login_action.php", "POST", field, data,"");
                            // The reply is read only when both startPut and onComplete return
                            // true. Otherwise the click ends with no message and the status text
                            // stays "Logowanie".
                            if (putData.startPut()) {
                                System.out.println("Wysłano dane");
                                if(putData.onComplete()){
                                    String result=putData.getResult();

                                    try{
                                        // Removes "; path=/" and every square bracket anywhere in
                                        // the text, not only the outer pair. Example:
                                        // [{"success":"true"}] becomes {"success":"true"}.
                                        String result1 =result.replace("; path=/", "");
                                        result1 =result1.replace("[","");
                                        result1 =result1.replace("]","");

                                        JSONObject  json_result=new JSONObject(result1);

                                        // A false outer success is treated as a connection problem
                                        // and shows the no-connection dialog.
                                        if(json_result.getString("success").equals("true")) {
                                            coockies = json_result.getString("coockies");
                                            globalVariable.setCOOCKIES(json_result.getString("coockies"));
                                            // dane holds a JSON object encoded as a string, so it
                                            // is parsed a second time.
                                            JSONObject json_dane=new JSONObject(json_result.getString("dane"));

                                            String log_ok = json_dane.getString("success");
                                            // errorMsg is read before success is checked; on
                                            // failure its text is shown as a toast.
                                            String log_errorMsg= json_dane.getString("errorMsg");

                                            if(log_ok.equals("true")) {
                                                // On success the errorMsg field carries the user's permissions
                                                JSONObject errorMsg=new JSONObject(log_errorMsg);

                                                // x is the user id, v the server's version and k the
                                                // application key, all read from the inner object.
                                                String log_id_user = json_dane.getString("x");
                                                String log_ver = json_dane.getString("v");
                                                String log_key = json_dane.getString("k");

                                                // Both the version and the key must match
                                                // GlobalClass before any user state is stored or the
                                                // next screen opens. A version mismatch offers the
                                                // update instead.
                                                if(log_ver.equals(globalVariable.getVER())) {
                                                    if(log_key.equals(globalVariable.getKEY())) {
                                                        globalVariable.setUSER(EditTextuser.getText().toString());
                                                        globalVariable.setUSER_ID(log_id_user);
                                                        // The SM, MRW and INWENT permission strings come
                                                        // from the object parsed out of errorMsg.
                                                        globalVariable.setUPR_SM(errorMsg.getString("SM"));
                                                        globalVariable.setUPR_MRW(errorMsg.getString("MRW"));
                                                        globalVariable.setUPR_INWENT(errorMsg.getString("INWENT"));
                                                        Toast.makeText(getApplicationContext(), "Logowanie prawidłowe", Toast.LENGTH_SHORT).show();
                                                        zalogowano();
                                                    }
                                                    else{
                                                        new MaterialAlertDialogBuilder(Login.this).setTitle("Błąd").setMessage("Błąd klucza aplikacji").setPositiveButton("OK", null).show();
                                                    }
                                                }
                                                else{
                                                    message("Aktualizacja","Wymagana aktualizacja aplikacji. \nAktualna wersja: "+log_ver,Login.this);
                                                }
                                            }
                                            else{
                                                Toast.makeText(getApplicationContext(), log_errorMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else
                                            openNoConnDialog();
                                    }catch (Throwable t) {
                                        // Any failure in parsing, including a missing key
                                        // (getString throws) or a null result, ends here with one
                                        // generic toast.
                                        Toast.makeText(getApplicationContext(), "Błąd odczytu danych z serwera", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        }
                    });
                }
                else {
                    openNoConnDialog();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so the logo tap handler can reveal items later.
        main_menu=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent=new Intent(this, Settings_Activity.class);
            // The current ops_url is passed to the settings screen as an extra under the OPS_URL
            // key.
            intent.putExtra(OPS_URL, ops_url);
            startActivity(intent);
            return true;
        }
        if (id == R.id.update) {
                Update(ops_url+app_source);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts Wybierz_akcje without finishing this activity, so Login stays underneath in the back
     * stack.
     */
    public void zalogowano(){
        Intent intent=new Intent(this,Wybierz_akcje.class);
        startActivity(intent);
    }
    /**
     * Shows a new NoConnectDialog instance tagged "OffLine" on every call.
     */
    public void openNoConnDialog(){
        NoConnectDialog noconndialog=new NoConnectDialog();
        noconndialog.show(getSupportFragmentManager(),"OffLine");

    }
    @Override
    protected void onRestart() {
        super.onRestart();
        registerReceiver(broadcastReceiver,intentFilter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered only while the screen is in the foreground, so broadcasts
        // never touch the views while the screen is paused.
        unregisterReceiver(broadcastReceiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The address saved on the Settings screen, when there is one, replaces the literal one
        ops_url = getSharedPreferences(Settings_Activity.SHARED_PREFS, MODE_PRIVATE).getString(Settings_Activity.URL, ops_url);
        // Pushed into GlobalClass so other screens use the same address.
        globalVariable.setops_URL(ops_url);
        registerReceiver(broadcastReceiver,intentFilter);
    }

    /**
     * Shared confirmation dialog for both optional and required updates. "Tak" starts Update,
     * while "Nie" and cancelling do nothing.
     */
    public void message(String title, String tresc, Context c) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(c);
        alert.setTitle(title);
        alert.setMessage(tresc);
        alert.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Update(ops_url+app_source);
            }
        });
        alert.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
            @Override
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

    public void Update(String apkurl){
        if(Networkservice.isOnline(getApplicationContext())) {
            // Builds the URL from ops_url and app_source, shows the progress layout and posts the
            // download to the UI thread. The reply must be JSON whose dane is a local file path,
            // which is then handed to the installer.
            relativelayout_progress.setVisibility(View.VISIBLE);
            TextViewwynik.setText("Trwa pobieranie nowej wersji...");
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String[] fieldg = new String[1];
                    fieldg[0]="action";
                    String[] data = new String[1];
                    // Sends the single pair action=login with the request.
                    data[0]="login";

                    GetUpdate getUpdate = new GetUpdate(ops_url + app_source, "POST", fieldg, data,"",getApplicationContext());
                    if (getUpdate.startPut()) {
                        System.out.println("Wysłano dane");
                        if(getUpdate.onComplete()){
                            String result=getUpdate.getResult();
                            // The progress layout is hidden only once onComplete returns true.
                            TextViewwynik.setText("Nowa wersja została pobrana...");
                            relativelayout_progress.setVisibility(View.INVISIBLE);
                            try{
                                Log.e("getUpdate_result", result);
                                JSONObject  json_result=new JSONObject(result);
                                if(json_result.getString("success").equals("true")) {
                                    String app_path= json_result.getString("dane");
                                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK is required because the intent is started from the
                                    // application context rather than an activity.
                                    promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Lets the app that handles the view intent read the content
                                    // URI created below.
                                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    promptInstall.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    File f=new File(app_path);

                                    // The authority is the package name plus ".provider".
                                    // getUriForFile throws when no matching provider path covers
                                    // the file, and that error is only logged by the catch below.
                                    Uri uri= FileProvider.getUriForFile(
                                            getApplicationContext(),
                                            getApplicationContext().getApplicationContext().getPackageName() + ".provider",
                                            f);
                                    promptInstall.setData(uri);
                                    getApplicationContext().startActivity(promptInstall);
                                }
                                else
                                    openNoConnDialog();
                            }catch (Throwable t) {
                                // Download and parsing errors are only logged; the user sees no
                                // message here.
                                Log.e("ops","Błąd pobrania danych: \"" + t+ "\"");
                            }

                        }
                    }
                }
            });
        }
        else{
            openNoConnDialog();
        }
    }

    /**
     * Synchronous version query. It returns the server's v value, or null when offline, when the
     * request fails, when either success flag is false, or when parsing fails.
     */
    public String sprawdz_ver(){
        String log_ver = null;
        if(Networkservice.isOnline(getApplicationContext())) {

            String[] field = new String[1];
            field[0]="action";
            String[] data = new String[1];
            // Sends only action=ver, with no dane field.
            data[0]="ver";

            PutData  putData = new PutData(ops_url + "/ops/login_action.php", "POST", field, data,"");
            if (putData.startPut()) {
                if(putData.onComplete()){
                    String result=putData.getResult();
                    try{
                        // Uses the same bracket and path cleanup as the login reply before
                        // parsing.
                        String result1 =result.replace("; path=/", "");
                        result1 =result1.replace("[","");
                        result1 =result1.replace("]","");
                        Log.e("login_result1", result1);
                        JSONObject  json_result=new JSONObject(result1);
                        if(json_result.getString("success").equals("true")) {
                            JSONObject json_dane=new JSONObject(json_result.getString("dane"));
                            String log_ok = json_dane.getString("success");
                            String log_errorMsg= json_dane.getString("errorMsg");
                            if(log_ok.equals("true")) {
                                // The only assignment of a non-null result.
                                log_ver=json_dane.getString("v");
                            }
                            else
                                Toast.makeText(getApplicationContext(), log_errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        else
                            openNoConnDialog();
                    }catch (Throwable t) {
                        Toast.makeText(getApplicationContext(), "Błąd odczytu danych z serwera", Toast.LENGTH_SHORT).show();
                    }
                }
             }
        }
        else
            openNoConnDialog();
        return log_ver;
    }
}
