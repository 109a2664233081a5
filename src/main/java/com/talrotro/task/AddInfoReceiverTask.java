/*
 * Downloads an app's icon, title and package for a promotion into the basic-info part of an
 * AddContainer, then reports the container to a listener. doInBackground reads the info endpoint
 * off the main thread and fills the part. onPostExecute calls OnReceive on the main thread with
 * the same container, whether the fetch succeeded or not.
 */
package com.talrotro.task;

import android.content.Context;
import android.os.AsyncTask;

import com.talrotro.helper.AddContainer;
import com.talrotro.listener.OnAddInfoListener;
import com.talrotro.utils.API;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddInfoReceiverTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private AddContainer addContainer;
    private final OnAddInfoListener onAddInfoListener;


    /**
     * With a null container, doInBackground creates a new one, and that new object is the one the
     * listener receives.
     */
    public AddInfoReceiverTask(Context context, AddContainer addContainer, OnAddInfoListener onAddInfoListener) {
        this.context = context;
        this.addContainer = addContainer;
        this.onAddInfoListener = onAddInfoListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(addContainer==null){
            addContainer=new AddContainer();
        }
        try {
            URL url = new URL(API.AAP_INFO);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Only the connection step is limited to 5000 ms, and a timeout ends in the catch
            // below.
            urlConnection.setConnectTimeout(5000);
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            AddContainer.AddBasicInfo addBasicInfo=addContainer.getAddBasicInfo();
            JSONObject obj = new JSONObject(result.toString());
            JSONArray arr = obj.getJSONArray("info");
            // Only the first "info" entry is used, and an empty array marks the info inactive. A
            // missing key throws before active is set, so the info stays inactive.
            if(arr.length()>0){
                // The setter prefixes the icon path, so the stored icon is a full URL, not the
                // bare name from JSON.
                addBasicInfo.setAppIcon(arr.getJSONObject(0).getString("app_icon"));
                addBasicInfo.setAppTitle(arr.getJSONObject(0).getString("app_title"));
                // The "app_url" value is stored as the package, and the dialog appends it to the
                // store link as the id.
                addBasicInfo.setAppPackage(arr.getJSONObject(0).getString("app_url"));
                addBasicInfo.setActive(true);
            }else{
                addBasicInfo.setActive(false);
            }
            addContainer.setAddBasicInfo(addBasicInfo);

            urlConnection.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void temp) {
        super.onPostExecute(temp);

        // Always called, on the main thread, even when the fetch failed.
        onAddInfoListener.OnReceive(context,addContainer);
    }
}
