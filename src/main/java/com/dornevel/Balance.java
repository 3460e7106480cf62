/*
 * Refreshes the member's wallet balance: onRestart, an ordinary method a caller invokes, sends a
 * bal request with the saved device fields and the LongCode string, and the GetBalance task
 * handles the reply. On success the balance is saved in the login preferences under bal and
 * written into the mybal TextView of the calling screen. The Context given to the constructor must
 * be an Activity whose layout contains mybal, because onPostExecute casts it and looks the view
 * up.
 */
package com.dornevel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Balance {
    Context context;
    public static String s1;
    String membertype;
    String user;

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
        // LongCode is the sixth value and pairs with the sixth key, so the two lists must stay in
        // step.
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
        // execute() returns at once; the reply is handled in onPostExecute, not here.
        task.execute();
    }


    /**
     * Reuses GetResponce's request and changes only what is done with the reply string.
     */
    public class GetBalance extends GetResponce {

        GetBalance(Context ctx, ArrayList<String> key, ArrayList<String> data){
            super(ctx, key, data);
        }

        @Override
        protected void onPostExecute(final String result) {
            JSONObject jObj;
            JSONArray jsonarray;
            try {
                jsonarray = new JSONObject(result).getJSONArray("bal");
                jObj = jsonarray.getJSONObject(0);
                // Non-success codes and malformed JSON leave both the stored and the shown balance
                // unchanged; JSON errors are only printed.
                if (jObj.getString("ResponseCode").contains("1")) {
                    final SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.sharedlogin), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("bal", jObj.getString("balance"));
                    // commit writes synchronously, so later readers of bal see the new value.
                    editor.commit();
                    TextView txtView = ((Activity) context).findViewById(R.id.mybal);
                    // Shows My Balance, two line breaks, the Rs string resource, two spaces and
                    // then the server's balance text.
                    txtView.setText("My Balance  \n\n" + context.getString(R.string.Rs) + "  " + jObj.getString("balance"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
