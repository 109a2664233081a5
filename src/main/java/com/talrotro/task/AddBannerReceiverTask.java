/*
 * Downloads the banner texts for a promotion, writes them into the banner part of an AddContainer,
 * and reports that container to a listener. doInBackground fetches JSON from the banner endpoint
 * off the main thread and fills the part. onPostExecute then runs on the main thread and calls
 * OnReceive with the same container, whether or not the fetch worked.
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

public class AddBannerReceiverTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private AddContainer addContainer;
    private final OnAddInfoListener onAddInfoListener;


    /**
     * The container may be null. doInBackground then creates a new one, and the listener receives
     * that one.
     */
    public AddBannerReceiverTask(Context context, AddContainer addContainer, OnAddInfoListener onAddInfoListener) {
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
            URL url = new URL(API.AAP_BANNER);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Limits establishing the connection to 5000 ms. A timeout throws and is handled by
            // the catch below.
            urlConnection.setConnectTimeout(5000);
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;
            // Lines are joined without separators, which the JSON parser accepts because line
            // breaks between tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            AddContainer.AddBanner addBanner=addContainer.getAddBanner();
            JSONObject obj = new JSONObject(result.toString());
            JSONArray arr = obj.getJSONArray("info");
            // Only the first "info" entry is read, and an empty array marks the banner inactive. A
            // missing text key throws before active is set, so the banner stays inactive.
            if(arr.length()>0){
                addBanner.setText1(arr.getJSONObject(0).getString("text1"));
                addBanner.setText2(arr.getJSONObject(0).getString("text2"));
                addBanner.setText3(arr.getJSONObject(0).getString("text3"));
                addBanner.setActive(true);
            }else{
                addBanner.setActive(false);
            }
            addContainer.setAddBanner(addBanner);

            urlConnection.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void temp) {
        super.onPostExecute(temp);

        // Runs on the main thread after doInBackground returns, so the listener may update views,
        // and it runs even after a failed fetch.
        onAddInfoListener.OnReceive(context,addContainer);
    }
}
