/*
 * Shows the AePS services menu inside the parent activity's navigation drawer. Login details come
 * from the shared preferences file named by R.string.sharedlogin, and taps on the menu tiles open
 * other activities. The AePS login tile sends the stored member code, device id and IP to the
 * server in the background. A success response passes its token fields to an external app found by
 * package name; if that app is missing, its store page opens instead. SetData must run before the
 * profile views are filled, because it sets myName and myDp.
 */
package com.dornevel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dornevel.AePS.AEPSHistory;
import com.dornevel.AePS.LocalMembers;
import com.dornevel.Idmr.LoginSignup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the AePS menu. Each tile and header button gets its own anonymous listener, so the
 * activity-level onClick plays no part in navigation.
 */
public class AePSServices extends MainActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    LinearLayout add_fund, latybaeps, layiciciaeps, laywithdrawreq, laywithhist, layaepsreport;
    TextView tv_news, fundtransfer, loadmoney, memberid, profileName;
    /**
     * myName, myEmail, myId, myDp and msrNo come from the first login record that SetData parses.
     * myBal and myCon are read straight from preferences. If parsing fails they stay null.
     */
    String mcode, dmr, myName, myEmail, myBal, myCon, myId, myLastLogin, myDp, msrNo;
    ImageView send, dp, receive, notifi, nDrawer;
    LinearLayout laymonytransfer, layinsu, fund_request, ndrawer, quick, laythistory, layoutgas, laydata;
    private SamplePagerAdapter mAdapter;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    ViewFlipper vf;
    SharedPreferences settings;
    String membertype;
    TextView lastdt, lasttm, lastamt, lastLogin, mybal;
    JSONArray jsonarray;
    ArrayList<String> serviceNames = new ArrayList<>();
    Typeface fontbold, fontregular;
    Context ctx = this;
    private Dialog dialog;
    /**
     * Holds the parsed "info" object at first, then is overwritten with its first "login" record.
     */
    JSONObject jsonObject = null;

    String newsName, newsDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View contentView = inflater.inflate(R.layout.activity_ae_psservices, null, false);
        // Index 0 makes the inflated screen the first child, which DrawerLayout treats as the main
        // content beneath the sliding drawer.
        drawer.addView(contentView, 0);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


        nDrawer = (ImageView) findViewById(R.id.nDrawer);
        nDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
        // Missing keys default to "", so the string comparisons below never run on null.
        settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        membertype = settings.getString("membertype", "").toString();
        dmr = settings.getString("dmr", "").toString();
        String MemberId = settings.getString("memberid", "").toString();
        memberid = (TextView) findViewById(R.id.mmbrid);
        memberid.setText("Member Id  : " + MemberId);


        fontbold = Typeface.createFromAsset(ctx.getAssets(), "fonts/fontbold.ttf");
        fontregular = Typeface.createFromAsset(ctx.getAssets(), "fonts/fontregular.ttf");
        profileName = (TextView) findViewById(R.id.name_profile);
        dp = (ImageView) findViewById(R.id.dp);

        dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.customdialodspinner);
        dialog.setCancelable(false);
        notifi = (ImageView) findViewById(R.id.notifi);


        // Called on the UI thread, so runOnUiThread inside SetData runs its block at once. myName
        // and myDp are therefore set before the profile views are filled further down.
        SetData();
        latybaeps = (LinearLayout) findViewById(R.id.layybaeps);
        layiciciaeps = (LinearLayout) findViewById(R.id.layiciciaeps);
        laywithdrawreq = (LinearLayout) findViewById(R.id.aepswithdraw);
        laywithhist = (LinearLayout) findViewById(R.id.aepshist);
        layaepsreport = (LinearLayout) findViewById(R.id.aepsreport);

        latybaeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the blocking spinner and asks the server for an AePS session; the reply
                // decides whether the external app or its store page opens.
                checkAepsStatus();

            }
        });
        layiciciaeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AePSServices.this, LocalMembers.class));
            }
        });
        laywithdrawreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AePSServices.this, AepswithdrawalRequest.class));
            }
        });
        laywithhist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AePSServices.this, AepsWithdrawHistory.class));
            }
        });
        layaepsreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AePSServices.this, AEPSHistory.class));
            }
        });

        loadmoney = (TextView) findViewById(R.id.loadmoney);

        send = (ImageView) findViewById(R.id.send);
        receive = (ImageView) findViewById(R.id.receive);
        // Members whose type starts with "CT", in any case, get no send button.
        if (membertype.regionMatches(true, 0, "CT", 0, 2)) {
            send.setVisibility(View.INVISIBLE);
        }
        loadmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, Activity_fund.class));
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a stored dmr of exactly "1" (case ignored) opens money transfer. An empty
                // or other value shows the "not active" toast.
                if (dmr.compareToIgnoreCase("1") == 0) {
                    startActivity(new Intent(ctx, LoginSignup.class));
                } else {
                    Toast.makeText(ctx, "Dmr Not Active. Please Contact to Admin", Toast.LENGTH_SHORT).show();
                }
            }
        });

        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, Wallet.class));
            }
        });

        profileName.setText(myName);
        profileName.setTypeface(fontbold);
        // Picasso rejects an empty path but accepts null, so a missing or empty image URL is
        // passed as null.
        Picasso.with(ctx).load(TextUtils.isEmpty(myDp) ? null : myDp).into(dp);


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Header view 0 is the drawer's header layout; its name and picture mirror the values
        // shown on the main screen.
        View v = navigationView.getHeaderView(0);
        TextView profileNamedrower = (TextView) v.findViewById(R.id.name_profiledrower);
        TextView view1 = (TextView) v.findViewById(R.id.email_profiledrower);
        ImageView dpDrower = (ImageView) v.findViewById(R.id.dpdrower);

        profileNamedrower.setText(myName);
        profileNamedrower.setTypeface(fontbold);
        Picasso.with(ctx).load(TextUtils.isEmpty(myDp) ? null : myDp).into(dpDrower);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Required by View.OnClickListener. It reads the id but takes no action.
     */
    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Fills the profile fields from the JSON in the "info" preference, which is expected to look
     * like {"login":[{...}]}. Only element 0 is read. Any exception, such as an empty "info"
     * string or a missing key, is caught and ignored, leaving the remaining fields unset.
     */
    public void SetData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
                // The news and last-seen values are read but not stored.
                settings.getString("news", null);
                settings.getString("lastseen", null);
                String info = settings.getString("info", "").toString();
                myBal = settings.getString("bal", "").toString();
                myCon = settings.getString("mob", "").toString();
                try {
                    jsonObject = new JSONObject(info);
                    JSONArray jsonarray = jsonObject.getJSONArray("login");
                    jsonObject = jsonarray.getJSONObject(0);
                    myEmail = jsonObject.getString("Email").toString();
                    myId = jsonObject.getString("Memberid").toString();
                    myName = jsonObject.getString("MemberName").toString();
                    myDp = jsonObject.getString("MemberImage").toString();
                    msrNo = jsonObject.getString("Msrno").toString();


                    // A new Balance is built with this context and its onRestart is called after
                    // each successful parse; what that does lies in Balance.
                    Balance bl = new Balance(ctx);
                    bl.onRestart();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Ends this activity directly without calling super, so any back handling in the parent
     * activity is skipped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds a Balance and calls onRestart at once and then every 10 seconds. The Timer thread
     * posts each run to the Handler, which is bound to the calling thread's Looper. Calling this
     * from a thread without a Looper makes new Handler() throw.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            Balance bl = new Balance(ctx);
                            bl.onRestart();
                        } catch (Exception e) {
                            System.out.println("asynctask response" + e.toString());
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // A delay of 0 makes the first run immediate; the period is 10000 ms.
        timer.schedule(doAsynchronousTask, 0, 10000); //execute every 10000 ms
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the "aepslogin" operation with the member code, device id and login IP stored at
     * login. The request runs on a new thread, and the non-cancelable dialog stays up until one of
     * the branches below dismisses it.
     */
    private void checkAepsStatus() {
        dialog.show();
        settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();

        String urll = getString(R.string.domain_name);
        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();
        // key and data are parallel lists: entry i of key names entry i of data. For example,
        // index 2 pairs "mcode" with the stored member code, so the add order of both lists must
        // match.
        data.add(urll);
        data.add("aepslogin");
        data.add(mcode);
        data.add(devid);
        data.add(devip);
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");


        new Thread() {
            @Override
            public void run() {
                GetResponce as = new GetResponce(ctx, key, data);
                try {
                    // get() blocks this worker thread, not the UI thread, until the request
                    // returns. Interruption or a failed execution lands in the matching catch
                    // below.
                    String res = as.execute().get().toString();
                    // The raw reply has no "Toast" marker unless the server includes one, so it
                    // normally goes only to the debug log.
                    showToast(res);
                    JSONObject jObj = new JSONObject(res);
                    // A substring test: "100" passes, and so does any code that contains "100".
                    if (jObj.getString("RESP_CODE").contains("100")) {

                        jObj.getString("RESP_MSG");
                        String data1 = jObj.getString("DATA");
                        // getString returns a nested object as its JSON text, so DATA parses here
                        // whether the server sends it as an object or as a string.
                        JSONObject dataobject = new JSONObject(data1);
                        String token = dataobject.getString("token");
                        String contactNo = dataobject.getString("contactNo");
                        String agentCode = dataobject.getString("agentCode");
                        String ts = dataobject.getString("ts");

                        // Hand the session over to the external AePS app, or send the user to install it
                        Intent launchintent = getPackageManager().getLaunchIntentForPackage("aepsapp.paisanikal.com.aepsandroid");
                        if (launchintent != null) {
                            try {
                                // The launch intent becomes an ACTION_SEND with text/plain type
                                // carrying token, contactNo, agentCode and ts as string extras;
                                // the receiving app reads them by these names.
                                launchintent.setAction(Intent.ACTION_SEND);
                                launchintent.putExtra("token", token);
                                launchintent.putExtra("contactNo", contactNo);
                                launchintent.putExtra("agentCode", agentCode);
                                launchintent.putExtra("ts", ts);
                                launchintent.setType("text/plain");
                                startActivity(launchintent);
                            } catch (Exception e) {
                                showToast("Toast Something went wrong");
                                e.printStackTrace();
                            }
                        } else {
                            DownloadApplication();
                        }

                        dialog.dismiss();
                    } else {

                        dialog.dismiss();
                        // The "Toast " prefix routes the server's RESP_MSG to an on-screen toast
                        // rather than the log.
                        showToast("Toast " + jObj.getString("RESP_MSG"));
                    }
                } catch (InterruptedException e) {
                    dialog.dismiss();
                    showToast("Toast InterruptedException");
                } catch (ExecutionException e) {
                    dialog.dismiss();
                    showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();


    }

    // Messages containing "Toast" are shown from the first space on; anything else is only logged
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {

                if (toast.contains("Toast")) {
                    String msg = toast.substring(toast.indexOf(' '));
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("result", toast);
                }
            }
        });
    }

    /**
     * Tries the store app's market URI first. If no activity handles it, ActivityNotFoundException
     * falls back to the web listing. Any other failure is only printed.
     */
    private void DownloadApplication() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(ctx, "Please download Paisa Nikal App From Play Store...", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=aepsapp.paisanikal.com.aepsandroid")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=aepsapp.paisanikal.com.aepsandroid")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
