/*
 * Sends one HTTP request on a background thread and turns the outcome into a JSON-shaped string.
 * The caller builds it with a URL, a method, parallel field and value arrays and a cookie string,
 * then calls startPut, waits in onComplete and reads getResult. run writes the pairs as a
 * form-encoded body, stores any Set-Cookie headers in SSID, and reads the response body. It then
 * stores either a success object that holds the body or a failure object that holds the exception
 * text.
 */
package com.example.ops;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;


public class PutData extends Thread {
    /**
     * getResult returns this until run stores an outcome, and also if the thread is never started
     * or dies on an unchecked exception.
     */
    String result_data = "Empty";
    public String SSID = "";
    private String url;
    private String method;
    private String coockies;
    String[] data;
    String[] field;

    /**
     * Both arrays are copied. run pairs them by index over field.length, so data must be at least
     * that long, or run throws an uncaught ArrayIndexOutOfBoundsException and the result stays
     * "Empty".
     */
    public PutData(String Url, String met, String[] field, String[] data, String coockies) {
        url = Url;
        method = met;
        this.coockies = coockies;
        this.data = new String[data.length];
        this.field = new String[field.length];
        System.arraycopy(field, 0, this.field, 0, field.length);
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    public void run() {
        HttpURLConnection httpcon = null;
        try {
            OutputStream OS;
            URL pageurl = new URL(url);
            String UTF8 = "UTF-8";
            httpcon = (HttpURLConnection) pageurl.openConnection();
            httpcon.setRequestMethod(method);
            //ustawienie cookies
            httpcon.setRequestProperty("Cookie", coockies);
            httpcon.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
            httpcon.setDoOutput(true);
            httpcon.setDoInput(true);
            httpcon.setConnectTimeout(2000);
            // getOutputStream connects, and the form body is sent whatever the request method is.
            OS = httpcon.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
            StringBuilder post_data = new StringBuilder();
            // For fields {"a","b"} and data {"1","x y"} the body is "a=1&b=x+y&": URLEncoder turns
            // a space into '+', and the trailing '&' is kept.
            for (int i = 0; i < field.length; i++) {
                post_data.append(URLEncoder.encode(field[i], UTF8)).append("=").append(URLEncoder.encode(data[i], UTF8)).append("&");
            }
            writer.write(post_data.toString());
            writer.flush();
            writer.close();
            OS.close();
            List<String> cookieList = httpcon.getHeaderFields().get("Set-Cookie");
            // Reading the header fields waits for the response, so the cookie list above and this
            // log both see the server's reply.
            Map<String, List<String>> headerFields = httpcon.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                final String klucz = entry.getKey();
                // session cookies are not written to the log
                final String wartosc = "Set-Cookie".equalsIgnoreCase(klucz) ? "***" : entry.getValue().toString();
                System.out.println("Key : " + klucz + " ,Value : " + wartosc);
            }
            // SSID takes the List's toString form, with the values in square brackets and
            // separated by ", ". It becomes empty when no Set-Cookie header came back.
            if(cookieList!=null) {
                SSID = cookieList.toString();
            }else SSID = "";
            StringBuilder result = new StringBuilder();
            String line = "";
            InputStream response_body;

            try {
                // HttpURLConnection throws IOException here for error status codes, so HTTP errors
                // end in the inner catch with success "false".
                response_body = httpcon.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(response_body, "UTF8"));
                // readLine drops line breaks, so a body of several lines is joined without
                // separators.
                while ((line = in.readLine()) != null) {
                        result.append(line);
                }
                System.out.println(result.toString());
                in.close();
                response_body.close();
            } catch (IOException e){
                // Double quotes in the exception text become single quotes so the "dane" string
                // stays valid JSON. SSID is already set, so cookies are reported even on this
                // failure. The return skips the success path.
                setData("{\"coockies\" : \"" + SSID +"\", \"success\" : \"false\", \"dane\" : \""+ e.toString().replace("\"","'") + "\"}");
                httpcon.disconnect();
                return;
            }

            //success=true
            String result_out = "{\"coockies\" : \"" + SSID +"\", \"success\" : \"true\", \"dane\" : " + result + "}";
            httpcon.disconnect();
            setData(result_out);

        } catch (IOException e) {
            // This catch covers a bad URL and connect or write failures, when httpcon may still be
            // null. SSID is empty if the failure came before the headers were read.
            if (httpcon != null) httpcon.disconnect();
            setData("{\"coockies\" : \"" + SSID +"\", \"success\" : \"false\", \"dane\" : \""+ e.toString().replace("\"","'") + "\"}");
        }
    }

    /**
     * A Thread can be started only once, so a second call throws IllegalThreadStateException.
     * Otherwise this always returns true.
     */
    public boolean startPut() {
        this.start();
        return true;
    }

    public boolean onComplete() {
        while (this.isAlive());
        return true;
    }

    public String getResult() {
        return getData();
    }

    public void setData(String result_data) {
        this.result_data = result_data;
    }

    public String getData() {
        return result_data;
    }


}
