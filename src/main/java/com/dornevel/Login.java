/*
 * Checks the two fields, then sends a six-field login form through GetResponce on a worker thread
 * while a non-cancellable spinner shows. On success it saves the raw reply and selected member
 * fields into the shared login preferences and replaces itself with NewHomeActivity. Later screens
 * read those preferences; TabPagerDthActivity, for example, takes mcode, devid and devip from
 * them. Any other outcome dismisses the spinner and reports through showToast, which posts to the
 * UI thread because the reply is handled off it.
 */
package com.dornevel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: logs the member in through the "login" operation and stores the preferences that
 * every other screen reads, then opens NewHomeActivity.
 */
public class Login extends AppCompatActivity {
    EditText userid, password;
    Button login;
    Context ctx = this;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userid = (EditText) findViewById(R.id.userid);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.customdialodspinner);
        // Not cancellable, so the spinner stays until a reply path or an error path dismisses it.
        dialog.setCancelable(false);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected; a field of spaces passes and is sent as typed.
                if (userid.getText().toString().compareToIgnoreCase("") == 0) {
                    Toast.makeText(ctx, "Please Enter Member Id", Toast.LENGTH_SHORT).show();
                } else if (password.getText().toString().compareToIgnoreCase("") == 0) {
                    Toast.makeText(ctx, "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else {
                    doLogin();
                }
            }
        });
    }

    private void doLogin() {
        dialog.show();
        final String devid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final String devip = getIpAddress();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        // data and key must stay aligned index by index. GetResponce uses data[0] as the URL and
        // sends key[i]=data[i] from index 1 on, so the "url" key itself is never sent.
        data.add(getString(R.string.domain_name));
        data.add("login");
        data.add(userid.getText().toString());
        data.add(password.getText().toString());
        data.add(devid);
        data.add(devip);
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("userid");
        key.add("password");
        key.add("deviceid");
        key.add("loginip");

        new Thread() {
            public void run() {
                GetResponce task = new GetResponce(ctx, key, data);
                try {
                    // get() blocks until GetResponce's background work ends, which is why this
                    // runs on its own thread and not on the UI thread.
                    String res = task.execute().get();
                    // On failure GetResponce returns plain text such as "exception" or "Connection
                    // Error". Parsing that throws JSONException, which leads to the network error
                    // branch below.
                    JSONObject reply = new JSONObject(res);
                    JSONObject jObj = reply.getJSONArray("login").getJSONObject(0);
                    dialog.dismiss();
                    // Success is tested by containment, so any code containing the digit 1, such
                    // as "1" or "11", counts.
                    if (jObj.getString("ResponseCode").contains("1")) {
                        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).edit();
                        editor.putString("info", res);
                        editor.putString("news", reply.getJSONArray("news").toString());
                        editor.putString("lastseen", reply.getJSONArray("lastseen").toString());
                        editor.putString("membertype", jObj.getString("membertype"));
                        editor.putString("dmr", jObj.getString("dmr"));
                        editor.putString("memberid", jObj.getString("Memberid"));
                        editor.putString("mcode", jObj.getString("mcode"));
                        editor.putString("mob", jObj.getString("mob"));
                        editor.putString("devid", devid);
                        editor.putString("devip", devip);
                        // commit writes synchronously, so the values are stored before
                        // NewHomeActivity starts and reads them.
                        editor.commit();
                        startActivity(new Intent(ctx, NewHomeActivity.class));
                        // Finishing removes the login screen from the back stack.
                        finish();
                    } else {
                        // The "Toast " prefix makes showToast display the server's message instead
                        // of only logging it.
                        showToast("Toast " + jObj.getString("ResponseStatus"));
                    }
                } catch (InterruptedException e) {
                    dialog.dismiss();
                    showToast("Toast InterruptedException");
                } catch (ExecutionException e) {
                    dialog.dismiss();
                    showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    dialog.dismiss();
                    showToast("Toast Network Error Try Again");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** The device's first IPv4 address other than loopback, or "" when it has none. */
    private String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }

    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                // A message containing "Toast" is shown as the text after its first space; any
                // other message only goes to the log under the tag result.
                if (toast.contains("Toast")) {
                    Toast.makeText(ctx, toast.substring(toast.indexOf(' ')), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("result", toast);
                }
            }
        });
    }
}
