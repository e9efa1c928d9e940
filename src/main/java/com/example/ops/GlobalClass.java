/*
 * Holds process-wide session state and a few helpers that activities reach through the Application
 * instance. Callers set login details, the server base URL, cookies and permission strings, then
 * read them back later. get_rows needs ops_url and coockies set before it can reach the server.
 * Query results are cached as a JSONArray or JSONObject, each beside a Boolean refresh flag that
 * starts true; this class only stores these pairs and never reads the flags itself. get_rows posts
 * to a script under ops_url and unwraps the reply's rows. On a status other than logon it calls
 * logoff, which starts Logoff in a fresh task and finishes the calling activity.
 */
package com.example.ops;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.example.ops.ui.main.NoConnectDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android creates one instance for the whole process, so every value stored here is shared by all
 * activities and survives moves between them. It lasts until the process ends.
 */
public class GlobalClass extends Application {

    /**
     * Starts null, unlike the list caches below, until setARKUSZ_JSON is called.
     */
    private JSONObject arkusz_json;
    private String user, user_id;
    private String akcja;
    /**
     * Joined to the script name with plain string concatenation and no separator added, so the
     * base must carry its own trailing separator: base "X/" and script "list" give "X/list".
     */
    private String ops_url;
    /**
     * Passed as the last argument of every PutData request made by get_rows; it is null until
     * setCOOCKIES runs.
     */
    private String coockies;
    private String indeks;
    private String indeks_nazwa;
    private String dok;
    private String dok_poz;
    private String device_id;
    /**
     * Kept as a String and set only through setINET_CONNECTED. get_rows does not use it; it asks
     * Networkservice.isOnline instead.
     */
    private String isConnected;
    private boolean ops_conn_stat;
    /**
     * Private and assigned only here, with no setter in this class, so getKONTROLA_STANOW returns
     * false for the life of the process.
     */
    private boolean kontrola_stanow = false;
    private String ver = "v.1.02.6";
    private String key = "API_KEY_PLACEHOLDER";

    private String upr_sm; //stan mag
    private String upr_mrw; //mon rw
    private String upr_inwent; //inwenatrz
    private JSONObject arkusz_poz;

    /**
     * Public and returned as-is by getFILEPATHS, so any caller that adds to or clears the list
     * changes it for every other reader. setFILEPATHS swaps in the caller's list object rather
     * than copying its contents.
     */
    public ArrayList<String> filePaths = new ArrayList<String>();

    public boolean getKONTROLA_STANOW() {
        return this.kontrola_stanow;
    }

    public String getUSER() {
        return this.user;
    }

    public void setUSER(String luser) {
        this.user = luser;
    }

    public String getUSER_ID() {
        return this.user_id;
    }

    public void setUSER_ID(String luser_id) {
        this.user_id = luser_id;
    }

    public String getAKCJA() {
        return this.akcja;
    }

    public void setAKCJA(String lakcja) {
        this.akcja = lakcja;
    }

    public String getops_URL() {
        return this.ops_url;
    }

    public void setops_URL(String lurl) {
        this.ops_url = lurl;
    }

    public String getCOOCKIES() {
        return this.coockies;
    }

    public void setCOOCKIES(String cooc) {
        this.coockies = cooc;
    }

    public ArrayList<String> getFILEPATHS() {
        return this.filePaths;
    }

    public void setFILEPATHS(ArrayList<String> fp) {
        this.filePaths = fp;
    }

    public String getINDEKS() {
        return this.indeks;
    }

    public void setINDEKS(String lindeks) {
        this.indeks = lindeks;
    }

    public String getINDEKS_NAZWA() {
        return this.indeks_nazwa;
    }

    public void setINDEKS_NAZWA(String lindeks_nazwa) {
        this.indeks_nazwa = lindeks_nazwa;
    }

    public String getDOK() {
        return this.dok;
    }

    public void setDOK(String dokum) {
        this.dok = dokum;
    }

    public String getDOK_POZ() {
        return this.dok_poz;
    }

    public void setDOK_POZ(String dok_pozyc) {
        this.dok_poz = dok_pozyc;
    }

    public String getDEVICE_ID() {
        return this.device_id;
    }

    public void setDEVICE_ID(String ldevice_id) {
        this.device_id = ldevice_id;
    }

    public String getINET_CONNECTED() {
        return this.isConnected;
    }

    public void setINET_CONNECTED(String lisConnected) {
        this.isConnected = lisConnected;
    }


    public boolean getops_CONN_STAT() {
        return this.ops_conn_stat;
    }

    public void setops_CONN_STAT(boolean lops_conn_stat) {
        this.ops_conn_stat = lops_conn_stat;
    }

    public String getKEY() {
        return this.key;
    }

    public String getVER() {
        return this.ver;
    }

    public void setVER(String Ver) {
        this.ver = Ver;
    }

    public String getUPR_SM() {
        return this.upr_sm;
    }

    public void setUPR_SM(String upr_stan_mag) {
        this.upr_sm = upr_stan_mag;
    }

    public String getUPR_MRW() {
        return this.upr_mrw;
    }

    public void setUPR_MRW(String upr_mon_rw) {
        this.upr_mrw = upr_mon_rw;
    }

    public String getUPR_INWENT() {
        return this.upr_inwent;
    }

    public void setUPR_INWENT(String upr_inw) {
        this.upr_inwent = upr_inw;
    }


    //Zmienne i Metody używane podczas kontroli stanów w magazynie

    public Boolean refresh_dok_poz_hist_itemList = true;
    /**
     * Each cache in this class follows the same pattern: a public JSONArray or JSONObject next to
     * a public Boolean flag that starts true. Both can be reached directly or through the getter
     * and setter. Because the flags are boxed, a null passed to a refresh setter is stored as is,
     * and an if on the getter would then throw NullPointerException during unboxing.
     */
    public JSONArray dok_poz_hist_itemList = new JSONArray();

    public JSONArray getDOK_POZ_HIST_ITEMLIST() {
        return this.dok_poz_hist_itemList;
    }

    public void setDOK_POZ_HIST_ITEMLIST(JSONArray dok_poz_hist_itemLista) {
        this.dok_poz_hist_itemList = dok_poz_hist_itemLista;
    }

    public Boolean getREFRESH_DOK_POZ_HIST_ITEMLIST() {
        return this.refresh_dok_poz_hist_itemList;
    }

    public void setREFRESH_DOK_POZ_HIST_ITEMLIST(Boolean refresh_dok_poz_hist_itemLista) {
        this.refresh_dok_poz_hist_itemList = refresh_dok_poz_hist_itemLista;
    }


    public Boolean refresh_dok_poz_itemList = true;
    public JSONArray dok_poz_itemList = new JSONArray();

    public JSONArray getDOK_POZ_ITEMLIST() {
        return this.dok_poz_itemList;
    }

    public void setDOK_POZ_ITEMLIST(JSONArray dok_poz_itemLista) {
        this.dok_poz_itemList = dok_poz_itemLista;
    }

    public Boolean getREFRESH_DOK_POZ_ITEMLIST() {
        return this.refresh_dok_poz_itemList;
    }

    public void setREFRESH_DOK_POZ_ITEMLIST(Boolean refresh_dok_poz_itemLista) {
        this.refresh_dok_poz_itemList = refresh_dok_poz_itemLista;
    }

    /**
     * The date filters start as empty strings rather than null, so callers can concatenate or
     * compare them before any date is chosen.
     */
    private String data_od = "";
    private String data_do = "";
    /**
     * Starts as "dowyd" and changes only through setDOK_SEARCH_STAT.
     */
    private String dok_search_stat = "dowyd";
    public Boolean refresh_dok_search_itemList = true;
    public JSONArray dok_search_itemList = new JSONArray();


    //:#Wyszukwianie dokumentów


    public JSONArray getDOK_SEARCH_ITEMLIST() {
        return this.dok_search_itemList;
    }

    public void setDOK_SEARCH_ITEMLIST(JSONArray dok_search_itemLista) {
        this.dok_search_itemList = dok_search_itemLista;
    }

    public Boolean getREFRESH_DOK_SEARCH_ITEMLIST() {
        return this.refresh_dok_search_itemList;
    }

    public void setREFRESH_DOK_SEARCH_ITEMLIST(Boolean refresh_dok_search_itemLista) {
        this.refresh_dok_search_itemList = refresh_dok_search_itemLista;
    }

    public String getDOK_SEARCH_STAT() {
        return this.dok_search_stat;
    }

    public void setDOK_SEARCH_STAT(String dok_search_status) {
        this.dok_search_stat = dok_search_status;
    }

    public String getDATA_OD() {
        return this.data_od;
    }

    public void setDATA_OD(String data_odd) {
        this.data_od = data_odd;
    }

    public String getDATA_DO() {
        return this.data_do;
    }

    public void setDATA_DO(String data_dod) {
        this.data_do = data_dod;
    }

    //:#Wyszukwianie indeksów
    public Boolean refresh_indeks_search_itemList = true;
    public JSONArray indeks_search_itemList = new JSONArray();

    public JSONArray getINDEKS_SEARCH_ITEMLIST() {
        return this.indeks_search_itemList;
    }

    public void setINDEKS_SEARCH_ITEMLIST(JSONArray indeks_search_itemLista) {
        this.indeks_search_itemList = indeks_search_itemLista;
    }

    public Boolean getREFRESH_INDEKS_SEARCH_ITEMLIST() {
        return this.refresh_indeks_search_itemList;
    }

    public void setREFRESH_INDEKS_SEARCH_ITEMLIST(Boolean refresh_indeks_search_itemLista) {
        this.refresh_indeks_search_itemList = refresh_indeks_search_itemLista;
    }


    //:IndeksInf (obecne stany)
    public Boolean refresh_indeks_inf_jobj = true;
    /**
     * Starts as an empty JSONObject rather than null, so reads such as optString work before the
     * first fetch.
     */
    public JSONObject indeks_inf_jobj = new JSONObject();

    public Boolean getREFRESH_INDEKS_INF_JOBJ() {
        return this.refresh_indeks_inf_jobj;
    }

    public void setREFRESH_INDEKS_INF_JOBJ(Boolean refresh_indeks_inf_jobject) {
        this.refresh_indeks_inf_jobj = refresh_indeks_inf_jobject;
    }

    public JSONObject getINDEKS_INF_JOBJ() {
        return this.indeks_inf_jobj;
    }

    public void setINDEKS_INF_JOBJ(JSONObject indeks_inf_jobject) {
        this.indeks_inf_jobj = indeks_inf_jobject;
    }

    //:Dokumenty do Wydania
    public Boolean refresh_indeks_dok_do_wydania_itemList = true;
    public JSONArray indeks_dok_do_wydania_itemList = new JSONArray();

    public Boolean getREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST() {
        return this.refresh_indeks_dok_do_wydania_itemList;
    }

    public void setREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST(Boolean refresh_indeks_dok_do_wydania_itemLista) {
        this.refresh_indeks_dok_do_wydania_itemList = refresh_indeks_dok_do_wydania_itemLista;
    }

    public JSONArray getINDEKS_DOK_DO_WYDANIA_ITEMLIST() {
        return this.indeks_dok_do_wydania_itemList;
    }

    public void setINDEKS_DOK_DO_WYDANIA_ITEMLIST(JSONArray indeks_dok_do_wydania_itemLista) {
        this.indeks_dok_do_wydania_itemList = indeks_dok_do_wydania_itemLista;
    }


    //:Historia Ruchów magazynowych
    public Boolean refresh_indeks_hist_itemList = true;
    public JSONArray indeks_hist_itemList = new JSONArray();
    /**
     * Both sums start null, unlike the list caches, so readers must check for null before showing
     * them.
     */
    public Spannable indeks_hist_suma_przych = null;
    public Spannable indeks_hist_suma_wyd = null;

    public Boolean getREFRESH_INDEKS_HIST_ITEMLIST() {
        return this.refresh_indeks_hist_itemList;
    }

    public void setREFRESH_INDEKS_HIST_ITEMLIST(Boolean refresh_indeks_hist_itemLista) {
        this.refresh_indeks_hist_itemList = refresh_indeks_hist_itemLista;
    }

    public JSONArray getINDEKS_HIST_ITEMLIST() {
        return this.indeks_hist_itemList;
    }

    public void setINDEKS_HIST_ITEMLIST(JSONArray indeks_hist_itemLista) {
        this.indeks_hist_itemList = indeks_hist_itemLista;
    }

    public Spannable getINDEKS_HIST_SUMA_PRZYCH() {
        return this.indeks_hist_suma_przych;
    }

    public void setINDEKS_HIST_SUMA_PRZYCH(Spannable indeks_hist_suma_przychod) {
        this.indeks_hist_suma_przych = indeks_hist_suma_przychod;
    }

    public Spannable getINDEKS_HIST_SUMA_WYD() {
        return this.indeks_hist_suma_wyd;
    }

    public void setINDEKS_HIST_SUMA_WYD(Spannable indeks_hist_suma_wydan) {
        this.indeks_hist_suma_wyd = indeks_hist_suma_wydan;
    }

    //:Arkusze_Spisów

    private String data_arkusze_od = "";
    private String data_arkusze_do = "";
    /**
     * Starts as "O" and changes only through setARKUSZE_STAT; the arkusze date filters default to
     * empty strings like the document-search ones.
     */
    private String arkuszelist_stat = "O";
    public Boolean refresh_arkuszelist_itemList = true;
    public JSONArray arkuszelist_itemList = new JSONArray();

    public JSONArray getARKUSZE_ITEMLIST() {
        return this.arkuszelist_itemList;
    }

    public void setARKUSZE_ITEMLIST(JSONArray arkuszelist_itemLista) {
        this.arkuszelist_itemList = arkuszelist_itemLista;
    }

    public Boolean getREFRESH_ARKUSZE_ITEMLIST() {
        return this.refresh_arkuszelist_itemList;
    }

    public void setREFRESH_ARKUSZE_ITEMLIST(Boolean refresh_arkuszelist_itemLista) {
        this.refresh_arkuszelist_itemList = refresh_arkuszelist_itemLista;
    }

    public String getARKUSZE_STAT() {
        return this.arkuszelist_stat;
    }

    public void setARKUSZE_STAT(String arkuszelist_status) {
        this.arkuszelist_stat = arkuszelist_status;
    }

    public String getDATA_ARKUSZE_OD() {
        return this.data_arkusze_od;
    }

    public void setDATA_ARKUSZE_OD(String data_arkusze_odd) {
        this.data_arkusze_od = data_arkusze_odd;
    }

    public String getDATA_ARKUSZE_DO() {
        return this.data_arkusze_do;
    }

    public void setDATA_ARKUSZE_DO(String data_arkusze_dod) {
        this.data_arkusze_do = data_arkusze_dod;
    }

    public JSONObject getARKUSZ_JSON() {
        return this.arkusz_json;
    }

    public void setARKUSZ_JSON(JSONObject arkuszek) {
        this.arkusz_json = arkuszek;
    }

    public JSONObject getARKUSZ_POZ() {
        return this.arkusz_poz;
    }

    public void setARKUSZ_POZ(JSONObject arkusz_pozyc) {
        this.arkusz_poz = arkusz_pozyc;
    }


    public Boolean refresh_arkusz_poz_itemList = true;
    public JSONArray arkusz_poz_itemList = new JSONArray();

    public JSONArray getARKUSZ_POZ_ITEMLIST() {
        return this.arkusz_poz_itemList;
    }

    public void setARKUSZ_POZ_ITEMLIST(JSONArray arkusz_poz_itemLista) {
        this.arkusz_poz_itemList = arkusz_poz_itemLista;
    }

    public Boolean getREFRESH_ARKUSZ_POZ_ITEMLIST() {
        return this.refresh_arkusz_poz_itemList;
    }

    public void setREFRESH_ARKUSZ_POZ_ITEMLIST(Boolean refresh_arkusz_poz_itemLista) {
        this.refresh_arkusz_poz_itemList = refresh_arkusz_poz_itemLista;
    }


    public Boolean refresh_arkusz_poz_spisane_itemList = true;
    public JSONArray arkusz_poz_spisane_itemList = new JSONArray();

    public JSONArray getARKUSZ_POZ_SPISANE_ITEMLIST() {
        return this.arkusz_poz_spisane_itemList;
    }

    public void setARKUSZ_POZ_SPISANE_ITEMLIST(JSONArray arkusz_poz_spisane_itemLista) {
        this.arkusz_poz_spisane_itemList = arkusz_poz_spisane_itemLista;
    }

    public Boolean getREFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST() {
        return this.refresh_arkusz_poz_spisane_itemList;
    }

    public void setREFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST(Boolean refresh_arkusz_poz_spisane_itemLista) {
        this.refresh_arkusz_poz_spisane_itemList = refresh_arkusz_poz_spisane_itemLista;
    }

    public Boolean refresh_indeks_hist_spisu_itemList = true;
    public JSONArray indeks_hist_spisu_itemList = new JSONArray();

    public Boolean getREFRESH_INDEKS_HIST_SPISU_ITEMLIST() {
        return this.refresh_indeks_hist_spisu_itemList;
    }

    public void setREFRESH_INDEKS_HIST_SPISU_ITEMLIST(Boolean refresh_indeks_hist_spisu_itemLista) {
        this.refresh_indeks_hist_spisu_itemList = refresh_indeks_hist_spisu_itemLista;
    }

    public JSONArray getINDEKS_HIST_SPISU_ITEMLIST() {
        return this.indeks_hist_spisu_itemList;
    }

    public void setINDEKS_HIST_SPISU_ITEMLIST(JSONArray indeks_hist_spisu_itemLista) {
        this.indeks_hist_spisu_itemList = indeks_hist_spisu_itemLista;
    }

    public Boolean refresh_indeks_log_spisu_itemList = true;
    public JSONArray indeks_log_spisu_itemList = new JSONArray();

    public Boolean getREFRESH_INDEKS_LOG_SPISU_ITEMLIST() {
        return this.refresh_indeks_log_spisu_itemList;
    }

    public void setREFRESH_INDEKS_LOG_SPISU_ITEMLIST(Boolean refresh_indeks_log_spisu_itemLista) {
        this.refresh_indeks_log_spisu_itemList = refresh_indeks_log_spisu_itemLista;
    }

    public JSONArray getINDEKS_LOG_SPISU_ITEMLIST() {
        return this.indeks_log_spisu_itemList;
    }

    public void setINDEKS_LOG_SPISU_ITEMLIST(JSONArray indeks_log_spisu_itemLista) {
        this.indeks_log_spisu_itemList = indeks_log_spisu_itemLista;
    }

    /**
     * c is used only to build the Intent, and the Application itself starts the activity. act is
     * then finished so the calling screen does not stay open. get_rows passes the same
     * FragmentActivity as both arguments.
     */
    public void logoff(Context c, Activity act) {
        // startActivity is called on the application, not on an activity, so
        // FLAG_ACTIVITY_NEW_TASK has to stay set or Android refuses to start the activity from
        // this context. With CLEAR_TASK it leaves no earlier screen to go back to.
        Intent intent = new Intent(c, Logoff.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        act.finish();

    }

    /**
     * Changes the given Spannable in place and returns the same object. Only the first occurrence
     * of path is resized: for "Suma: 12 / 12" and path "12", indexOf gives 6 and the span covers 6
     * to 8. If path does not occur, index is -1 and setSpan throws, so callers must pass text that
     * contains path.
     */
    public Spannable setFontSizeForPath(Spannable spannable, String path, int fontSizeInPixel) {
        int index = spannable.toString().indexOf(path);
        spannable.setSpan(new AbsoluteSizeSpan(fontSizeInPixel), index, index + path.length(), 0);
        return spannable;
    }

    /**
     * Each call creates a new dialog and shows it under the tag "OffLine". Nothing here looks for
     * one that is already showing.
     */
    public void openNoConnDialog(FragmentActivity fa) {
        NoConnectDialog noconndialog = new NoConnectDialog();
        noconndialog.show(fa.getSupportFragmentManager(), "OffLine");
    }

    /**
     * Posts field/data to the script and returns the reply's "rows". Null when offline or when the
     * request fails (both open the connection dialog) or the reply can't be read; a status other
     * than "logon" logs the user off.
     */
    public JSONArray get_rows(FragmentActivity fa, String script, String[] field, String[] data) {
        JSONArray rows = null;
        // Connectivity is checked before any request is built, so offline calls return null
        // without touching PutData.
        if (Networkservice.isOnline(this)) {
            PutData putData = new PutData(ops_url + script, "POST", field, data, coockies);
            // If startPut or onComplete returns false, no dialog opens and the method falls
            // through to return null.
            if (putData.startPut()) {
                if (putData.onComplete()) {
                    try {
                        JSONObject json_result = new JSONObject(putData.getResult());
                        // getString turns a JSON boolean true into "true", so this test passes
                        // whether the server sends the string or the boolean. If the key is
                        // missing, getString throws, and the catch below handles it.
                        if (json_result.getString("success").equals("true")) {
                            // dane is read as text and parsed again. This works whether the reply
                            // nests it as an object or as a string that holds JSON, because
                            // getString turns both into JSON text.
                            JSONObject json_dane = new JSONObject(json_result.getString("dane"));
                            if (json_dane.getString("status").equals("logon")) {
                                rows = json_dane.getJSONArray("rows");
                            } else {
                                // rows stays null here, so the caller gets null after the logoff
                                // has started.
                                logoff(fa, fa);
                            }
                        } else {
                            openNoConnDialog(fa);
                        }
                    } catch (Throwable t) {
                        // Any parse error, missing key or other Throwable from the block above is
                        // only logged. No dialog is shown and rows keeps whatever value it had,
                        // which is null unless getJSONArray had already succeeded.
                        Log.e("get_rows", "Błąd pobrania danych: \"" + t + "\"");
                    }
                }
            }
        } else {
            openNoConnDialog(fa);
        }
        // Returns null in every path except a successful reply whose status is logon. Callers must
        // handle null before they read the array.
        return rows;
    }
}
