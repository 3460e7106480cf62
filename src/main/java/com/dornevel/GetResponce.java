package com.dornevel;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * POSTs key[i]=data[i] (i >= 1) as a form to the URL in data[0]; the result is the response body.
 */
public class GetResponce extends AsyncTask<String, String, String> {
    HttpURLConnection conn;
    Dialog pd;
    URL url = null;
    ArrayList<String> key=new ArrayList<>();
    ArrayList<String> data=new ArrayList<>();
    Context ctx;

    public GetResponce(Context ctx, ArrayList<String> key, ArrayList<String> data){
        this.ctx=ctx;
        this.key=key;
        this.data=data;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            url = new URL(data.get(0));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "exception";
        }
        try {
            // Setup HttpURLConnection class to send and receive data
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // setDoInput and setDoOutput to true as we send and recieve data
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // add parameters to the request body
            Uri.Builder builder = new Uri.Builder();
            // Starts at 1 because data[0] is the request URL, not a form field. Each key[i] is
            // sent with data[i].
            for(int i=1;i<data.size();i++){
                builder.appendQueryParameter(key.get(i), data.get(i));
            }
            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // Parameters go in the POST body as URL-encoded form data, not in the URL.
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
        } catch (IOException e1) {
            e1.printStackTrace();
            return "exception";
        }

        try {
            int response_code = conn.getResponseCode();

            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {

                // Read data sent from server
                InputStream input = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;

                // Lines are joined without separators. This works for a single JSON document.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                // Pass data to onPostExecute method
                return(result.toString());

            }else{
                // Non-200 replies and I/O errors return plain text, not JSON. onPostExecute
                // then fails to parse and changes nothing.
                return("Connection Error");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "Network Error Try Again";
        } finally {
            // conn is always set here, since earlier failures return before reaching this try.
            conn.disconnect();
        }
    }
}
