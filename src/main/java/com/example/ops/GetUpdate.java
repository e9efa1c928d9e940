/*
 * Downloads an application package on a background thread. run() posts URL-encoded form fields
 * with the given cookie header, keeps any Set-Cookie values, streams the response body into
 * files/download/ops.apk and stores a JSON-like status string. Callers start it with startPut(),
 * wait with onComplete(), then read getResult(); result_data holds "Empty" until run() sets it.
 * Any earlier ops.apk is first renamed to carry the version held by GlobalClass.
 */
package com.example.ops;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;


public class GetUpdate extends Thread {
	private String url;
	private String method;
	private String coockies;
	String[] data;
	String result_data = "Empty";
	String[] field;
	Context context;
	public String SSID = "";
	GlobalClass globalVariable;

	/**
	 * Both arrays are copied, so later changes by the caller do not reach the request; data must
	 * be at least as long as field, since run() indexes both by field's positions.
	 */
	public GetUpdate(String url,String method,String[] field,String[] data,String coockies,Context c){
		this.url = url;
		this.method = method;
		this.coockies = coockies;
		this.data = new String[data.length];
		this.field = new String[field.length];		
		this.context = c;
		System.arraycopy(field,0, this.field, 0, field.length);
		System.arraycopy(data,0, this.data, 0, data.length);
	}
		
	@Override
	public void run() {	
		HttpURLConnection connection = null;
		try {
					// The context must be the GlobalClass instance; a failed cast is not an
					// IOException, so it escapes run() and the result stays "Empty".
					globalVariable = (GlobalClass)context;
					String UTF8 = "UTF-8";
					URL obj = new URL(url);
					connection = (HttpURLConnection) obj.openConnection();						
		            //add request header
					connection.setRequestMethod(method);
					connection.setRequestProperty("Cookie",coockies);
					connection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					// Only connecting is limited to two seconds; no read timeout is set here.
					connection.setConnectTimeout(2000);						
				
										
					StringBuilder post_data = new StringBuilder();
					OutputStream os = connection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, UTF8));
					// Each pair becomes key=value& with both sides encoded, so fields a and b with
					// values "x y" and "1" give "a=x+y&b=1&", trailing ampersand included.
					for (int i=0; i<field.length; i++) {
					               post_data.append(URLEncoder.encode(field[i], UTF8));
					               post_data.append('=');
					               post_data.append(URLEncoder.encode(data[i], UTF8));
					               post_data.append('&');
					        }
										 
					writer.write(post_data.toString());
					writer.flush();
					writer.close();
					os.close();
					 
					
		            List<String> ciasteczka;
					// A Set-Cookie list is kept in its List.toString form, such as "[a=1;
					// Path=/]", brackets included.
					ciasteczka = connection.getHeaderFields().get("Set-Cookie");
					Map<String, List<String>> mapaNaglowkow = connection.getHeaderFields();
	
					
		            // Prints every response header to standard output; this does not affect the
		            // result.
		            for (Map.Entry<String, List<String>> wpisMapy : mapaNaglowkow.entrySet() ) 
		            {
		                String klucz = wpisMapy.getKey();
		                String wartosc = wpisMapy.getValue().toString();
		                System.out.println("Key : " + klucz +" ,Value : " + wartosc);
		            }
		            if (ciasteczka!=null) {
		            	SSID = ciasteczka.toString();
					} else {
						SSID = "";
					}	
		            
					StringBuilder wyniki = new StringBuilder();  
					String PATH =  context.getFilesDir() + "/download/" ;					
		            Log.e("aaa", PATH);
		            File file = new File(PATH);

		            // Make sure the path directory exists.
		            if(!file.exists()){
		            	// Make it, if it doesn't exist
		            	file.mkdirs();
		            }
		            
		            File outputFile = new File(file, "ops" + ".apk");
		            // With getVER() returning 5, the old package is renamed to ops_5.apk; the
		            // result of renameTo is ignored.
		            File outputFile_old  = new File(file, "ops" + "_" + globalVariable.getVER()+".apk");
		            
		            
		            // Keep the previously downloaded package under a versioned name
		            if(outputFile.exists()){
		            	outputFile.renameTo(outputFile_old);
		            }
		            
		            
		          
		            // Creates or truncates ops.apk before the body is read; if reading fails, the
		            // inner catch deletes it.
		            FileOutputStream fos = new FileOutputStream(outputFile);
		            InputStream is = null;
		            try {
		            	is = connection.getInputStream();
		            	// Copies the body in 1 KB chunks until read returns -1 at end of stream.
		            	byte[] buffer = new byte[1024];
		                int len1 = 0;
		                while ((len1 = is.read(buffer)) != -1) {
		                    fos.write(buffer, 0, len1);
		                    
		                }
		                fos.close();
		                is.close();
					} catch (IOException e1)  {
						// no partial package is left behind
						fos.close();
						if (is != null) is.close();
						outputFile.delete();
						connection.disconnect();
						// Double quotes in the exception text become single quotes so the text
						// fits inside the quoted dane value.
						setData("{\"coockies\" : \"" + SSID + "\", \"success\" : \"false\", \"dane\" : \""
								+ e1.toString().replace("\"","'") + "\"}");
						return;
					}  
	    
					// On success, dane holds the full path of the saved package under the app's
					// files directory.
					wyniki.append("{\"coockies\" : \"" + SSID + "\", \"success\" : \"true\", \"dane\" : \"" + PATH
							+ "ops" + ".apk\"}");
					
					connection.disconnect();
					setData(wyniki.toString());
				

		} catch (IOException xe) {
			// connection is still null when URL parsing or openConnection fails, hence the check.
			if (connection != null) connection.disconnect();
			setData("{\"coockies\" : \"" + SSID + "\", \"success\" : \"false\", \"dane\" : \""
					+ xe.toString().replace("\"","'") + "\"}");
		}

	}
		
	/**
	 * Always returns true; a second call throws IllegalThreadStateException from Thread.start.
	 */
	public boolean startPut(){		
		start();			
		return true;		
	}
	
	/**
	 * Spins on isAlive() until run() ends and blocks the calling thread for the whole download;
	 * called before startPut() it returns at once.
	 */
	public boolean onComplete(){
	        while(this.isAlive()) {}
	        return true;		
	}
		
	public String getResult(){
		return getData();
	}
	
	public void setData(String dane){
		this.result_data = dane;
	}

	public String getData() {
		return this.result_data;
	}
}
