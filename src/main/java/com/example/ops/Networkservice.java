/*
 * Started service that broadcasts, on five-second ticks, whether the device has an active or
 * connecting network. The state travels as the string extra online_status with the Login.BROADCAST
 * action, and each receiver compares it with the value stored in GlobalClass. The static isOnline
 * is also called directly by screens before each request. isConnectedToServer sends an empty
 * request, records the returned cookie in GlobalClass and reports whether the reply's key matched.
 */
package com.example.ops;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import org.json.JSONObject;

public class Networkservice extends Service {
    public Networkservice() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Binding is not supported, so the service must be started with startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every screen starts the service again: one chain of ticks is kept.
        handler.removeCallbacks(perioud);
        handler.post(perioud);
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null intent does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick so the runnable does not keep running after the service is
        // destroyed.
        handler.removeCallbacks(perioud);
        super.onDestroy();
    }
    /**
     * Created while the service is constructed on the main thread, so every tick and broadcast
     * runs on the main looper.
     */
    Handler handler=new Handler();
    // Broadcasts the connection state, aligned to 5-second ticks
    private Runnable perioud = new Runnable() {
        @Override
        public void run() {
            // The next run is aligned to the next multiple of 5000 ms of uptime. Example: at 12300
            // ms, 12300 % 5000 = 2300, so the delay is 2700 and the next tick lands at 15000.
            handler.postDelayed(perioud,5000 - SystemClock.elapsedRealtime() % 5000);
            Intent intent=new Intent();
            intent.setAction(Login.BROADCAST);
            // Concatenating with "" turns the boolean into "true" or "false", the strings Login
            // compares.
            intent.putExtra("online_status",isOnline(Networkservice.this)+"");
            sendBroadcast(intent);
        }
    };

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nf = cm.getActiveNetworkInfo();
        // A null network info means no default network; a connecting network is also counted as
        // online.
        return nf != null && nf.isConnectedOrConnecting();
    }

    public static boolean isConnectedToServer(Context c,String url, int timeout) {
        // The cast requires the application context, because only that is a GlobalClass.
        GlobalClass globalVariable=(GlobalClass) c;
        globalVariable.setops_CONN_STAT(false);
        // Empty arrays mean the request carries no fields.
        String[] field = new String[0];
        String[] data = new String[0];

        PutData  putData = new PutData(url, "POST", field, data,"");
        if (putData.startPut()) {
            System.out.println("Wysłano dane");
            if(putData.onComplete()){
                String result=putData.getResult();

                try{
                    JSONObject  json_result=new JSONObject(result);
                    if(json_result.getString("success").equals("true")) {
                        // The cookie is stored before the key check, so it is kept even when the
                        // method returns false.
                        globalVariable.setCOOCKIES(json_result.getString("coockies"));
                        JSONObject json_dane=new JSONObject(json_result.getString("dane"));
                        if(json_dane.getString("key").equals("YOUR_APP_KEY")) {
                            Toast.makeText(c, "Logowanie prawidłowe", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        else
                            Toast.makeText(c,"Nieprawidłowy klucz aplikacji",Toast.LENGTH_SHORT).show();
                            // Reached only when the key check fails, since the matching branch has
                            // already returned. This return sits outside the else even though it
                            // is indented with it.
                            return false;
                    }
                    else
                        Toast.makeText(c.getApplicationContext(),"Błąd połączenia z serwerem aplikacji.", Toast.LENGTH_SHORT).show();
                    // Reached when the outer success is not "true", after the toast.
                    return false;
                }catch (Throwable t) {
                    // Any parse error or missing key returns false without a message.
                    return false;
                }

            }
        }
        // Returned when the request failed to start or complete; no message is shown in that case.
        return false;
    }
}
