/*
 * Downloads three screenshot names for a promotion into the interstitial part of an AddContainer
 * and then reports the container to a listener. doInBackground reads the interstitial endpoint off
 * the main thread. Each setter turns a name into a full URL under the screenshots path, and
 * onPostExecute passes the same container to OnReceive on the main thread, on success or failure.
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

public class AddInterstitialReceiverTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private AddContainer addContainer;
    private final OnAddInfoListener onAddInfoListener;


    /**
     * A null container is replaced in doInBackground by a new one, which the listener then
     * receives.
     */
    public AddInterstitialReceiverTask(Context context, AddContainer addContainer, OnAddInfoListener onAddInfoListener) {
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
            URL url = new URL(API.AAP_INTERSTITIAL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Caps connection setup at 5000 ms. On timeout the exception is caught below and the
            // part is left as it was.
            urlConnection.setConnectTimeout(5000);
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            AddContainer.AddInterstitial addInterstitial=addContainer.getAddInterstitial();
            JSONObject obj = new JSONObject(result.toString());
            JSONArray arr = obj.getJSONArray("info");
            // Only the first "info" entry counts, and an empty array makes the interstitial
            // inactive. A missing screenshot key throws before active is set, so the interstitial
            // stays inactive.
            if(arr.length()>0){
                // Each stored value becomes the screenshots path plus the given name, in the order
                // that getScreenshots later returns them.
                addInterstitial.setScreenshot1(arr.getJSONObject(0).getString("screenshot1"));
                addInterstitial.setScreenshot2(arr.getJSONObject(0).getString("screenshot2"));
                addInterstitial.setScreenshot3(arr.getJSONObject(0).getString("screenshot3"));
                addInterstitial.setActive(true);
            }else{
                addInterstitial.setActive(false);
            }
            addContainer.setAddInterstitial(addInterstitial);

            urlConnection.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void temp) {
        super.onPostExecute(temp);

        // Runs on the main thread once doInBackground ends, whether or not the download succeeded.
        onAddInfoListener.OnReceive(context,addContainer);
    }
}
