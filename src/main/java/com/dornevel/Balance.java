package com.dornevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the balance through the "bal" operation. It stores the result and shows it in the
 * caller's R.id.mybal view.
 */
public class Balance {
    Context context;
    public static String s1;
    String membertype;
    String user;

    /**
     * ctx must be an Activity whose layout contains R.id.mybal, because onPostExecute casts it and
     * writes to that view.
     */
    public Balance(Context ctx) {
        context = ctx;
    }

    public void onRestart() {
        final SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        String urll = context.getString(R.string.domain_name);
        data.add(urll);
        data.add("bal");
        data.add(mcode);
        data.add(devid);
        data.add(devip);
        data.add(context.getString(R.string.LongCode));
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("LongCode");
        System.out.print("key=" + key.toString());
        System.out.print("data=" + data.toString());
        GetBalance task = new GetBalance(context, key, data);
        task.execute();
    }


    public class GetBalance extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        Dialog pd;
        URL url = null;
        ArrayList<String> key=new ArrayList<>();
        ArrayList<String> data=new ArrayList<>();
        Context ctx;

        GetBalance(Context ctx, ArrayList<String> key, ArrayList<String> data){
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

        @Override
        protected void onPostExecute(final String result) {
            JSONObject jObj;
            JSONArray jsonarray;
            try {
                jsonarray = new JSONObject(result).getJSONArray("bal");
                jObj = jsonarray.getJSONObject(0);
                // Any code containing the digit 1 counts as success.
                if (jObj.getString("ResponseCode").contains("1")) {
                    final SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.sharedlogin), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("bal", jObj.getString("balance"));
                    // commit writes synchronously, so the stored "bal" is updated before the view
                    // changes.
                    editor.commit();
                    TextView txtView = ((Activity) context).findViewById(R.id.mybal);
                    txtView.setText("My Balance  \n\n" + context.getString(R.string.Rs) + "  " + jObj.getString("balance"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
