/*
 * Builds the home screen of the money-transfer section inside the drawer layout inherited from
 * MainActivity and fills it from the sharedlogin preferences. onCreate reads membertype and dmr,
 * then calls SetData to parse the stored login JSON into the profile fields, and only after that
 * copies name and picture into the main view and the navigation header. The first two letters of
 * membertype choose between a wallet-style screen for CT members and a transfer screen for the
 * rest, while a dmr value of "1" unlocks the transfer login and the report. A timer method can
 * repeat the Balance refresh every ten seconds.
 */
package com.dornevel;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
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
import com.dornevel.Idmr.Idmr_transreport;
import com.dornevel.Idmr.LoginSignup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listener interfaces are implemented with empty bodies; the views wired in onCreate use their
 * own anonymous listeners instead.
 */
public class NewDmr extends MainActivity implements
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    LinearLayout add_fund,
            layele, layoutgas, laymyntra, layamazon, layflipkart, laymonytransfer,
            laysnapdeal, layinsu, fund_request, laythistory;

    /**
     * membertype and dmr come from preferences in onCreate; myEmail, myId, myName, myDp and msrNo
     * come from the login JSON in SetData, and myBal and myCon from preferences there.
     */
    String myEmail, myId, myName, myDp, myBal,
            membertype,
            dmr,
            msrNo, myCon, myLastLogin,
            mcode;
    ImageView dp, notifi;
    Typeface fontbold, fontregular;
    SharedPreferences settings;
    TextView lastLogin, mybal, profileName, memberid, lasttm, lastdt, lastamt, fundtransfer, loadmoney;
    /**
     * Holds the whole stored reply at first, then is overwritten with the first login entry.
     */
    JSONObject jsonObject = null;
    ArrayList<String> serviceNames = new ArrayList<String>();
    Context ctx = this;
    LinearLayout laydata, ndrawer, quick;
    ImageView nDrawer, send, receive;
    private SamplePagerAdapter mAdapter;
    private Dialog dialog;
    JSONArray jsonarray;
    ViewFlipper vf;
    TextView tv_news;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String newsDesc, newsName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_new_dmr, null, false);
        // Relies on super.onCreate having already set the inherited drawer field, or addView
        // throws. Index 0 puts this content first, where DrawerLayout expects its main content
        // view.
        drawer.addView(contentView, 0);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        nDrawer = (ImageView) findViewById(R.id.nDrawer);
        nDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);

            }
        });




        // Missing keys default to "", so with empty preferences membertype "" fails the CT test
        // and dmr "" leaves transfers and the report blocked.
        settings = getSharedPreferences(
                getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        membertype = settings.getString("membertype", "")
                .toString();
        dmr = settings.getString("dmr", "")
                .toString();
        String MemberId = settings.getString("memberid", "")
                .toString();
        memberid = (TextView) findViewById(R.id.mmbrid);
        memberid.setText("Member Id  : " + MemberId);
        fontbold = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/fontbold.ttf");
        fontregular = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/fontregular.ttf");
        profileName = (TextView) findViewById(R.id.name_profile);
        fundtransfer = (TextView) findViewById(R.id.mnytransfertitle);
        dp = (ImageView) findViewById(R.id.dp);
        dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.customdialodspinner);
        dialog.setCancelable(false);

        notifi = (ImageView) findViewById(R.id.notifi);
        // Must come before the profile lines at the end of onCreate, which read myName and myDp
        // that SetData fills.
        SetData();
        laymonytransfer = (LinearLayout) findViewById(R.id.laymanytransfer);
        quick = (LinearLayout) findViewById(R.id.quickReport);
        // Only the first two characters of membertype decide the role, compared without case, so
        // "ct..." also counts; a shorter membertype is not "CT".
        if (membertype.regionMatches(true, 0, "CT", 0, 2)) {
            fundtransfer.setText("Add Fund");
            quick.setVisibility(View.INVISIBLE);
        } else {
            fundtransfer.setText("Money Transfer");
            quick.setVisibility(View.VISIBLE);
        }
        loadmoney = (TextView) findViewById(R.id.loadmoney);
        send = (ImageView) findViewById(R.id.send);
        receive = (ImageView) findViewById(R.id.receive);
        // INVISIBLE hides the send button for CT members but keeps its space in the layout.
        if (membertype.regionMatches(true, 0, "CT", 0, 2)) {
            send.setVisibility(View.INVISIBLE);
        }
        loadmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx,
                        Activity_fund.class));
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact value "1" opens the transfer login; "0", "" or anything else
                // shows the toast.
                if (dmr.compareToIgnoreCase("1") == 0) {
                    startActivity(new Intent(ctx,
                            LoginSignup.class));
                } else {
                    Toast.makeText(ctx,
                            "Dmr Not Active. Please Contact to Admin", Toast.LENGTH_SHORT).show();
                }
            }
        });
        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx,
                        Wallet.class));
            }
        });

        laymonytransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For CT members this panel leads to Wallet, the same screen as the receive
                // button.
                if (membertype.regionMatches(true, 0, "CT", 0, 2)) {
                    startActivity(new Intent(ctx,
                            Wallet.class));
                } else {
                    // Case-sensitive here, unlike the other dmr checks, but for "1" the result is
                    // the same.
                    if (dmr.compareTo("1") == 0) {
                        startActivity(new Intent(ctx,
                                LoginSignup.class));
                    } else {
                        Toast.makeText(ctx, "Dmr Not Active...", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dmr.compareToIgnoreCase("1") == 0) {
                    startActivity(new Intent(ctx,
                            Idmr_transreport.class));
                } else {
                    Toast.makeText(ctx,
                            "Not Active...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        profileName.setText(myName);
        profileName.setTypeface(fontbold);
        // An empty URL is replaced by null, so Picasso never gets an empty path string.
        Picasso.with(ctx).load(TextUtils.isEmpty(myDp) ? null : myDp).into(dp);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Mirrors the same name and picture into the first header of the navigation drawer.
        View v = navigationView.getHeaderView(0);
        TextView profileNamedrower = (TextView) v.findViewById(R.id.name_profiledrower);
        TextView view = (TextView) v.findViewById(R.id.email_profiledrower);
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

    @Override
    public void onClick(View v) {
        v.getId();
    }


    public void SetData() {
        // Called from onCreate on the UI thread, so runOnUiThread runs the block at once and the
        // fields are set before SetData returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences settings = getSharedPreferences(
                        getString(R.string.sharedlogin), Context.MODE_PRIVATE);
                settings.getString("news",
                        null);
                settings.getString("lastseen",
                        null);
                // With the "" default, new JSONObject throws, the catch swallows it, the profile
                // fields stay null and no balance refresh happens.
                String res = settings.getString("info",
                        "").toString();
                myBal = settings.getString("bal",
                        "").toString();
                myCon = settings.getString("mob",
                        "").toString();

                try {
                    // Expects a reply shaped like {"login":[{...}]}; only the first array entry is
                    // read.
                    jsonObject = new JSONObject(res);
                    JSONArray jsonarray = jsonObject.getJSONArray("login");
                    jsonObject = jsonarray.getJSONObject(0);
                    myEmail = jsonObject.getString("Email").toString();
                    myId = jsonObject.getString("Memberid")
                            .toString();
                    myName = jsonObject.getString("MemberName")
                            .toString();
                    myDp = jsonObject.getString("MemberImage")
                            .toString();
                    msrNo = jsonObject.getString("Msrno")
                            .toString();


                    // Reached only if all five keys exist, since getString throws on a missing key
                    // and skips the refresh.
                    Balance bl = new Balance(ctx);
                    bl.onRestart();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Ends the activity on back even while the navigation drawer is open, because the drawer
        // state is not checked first.
        finish();

    }

    public void callAsynchronousTask() {
        // The Handler binds to the looper of the calling thread, so this method must run on a
        // thread that has one, such as the UI thread.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        // Refreshes the balance every 10 seconds
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread; posting moves the Balance
                // work onto the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Balance bl = new Balance(ctx);
                            bl.onRestart();
                        } catch (Exception e) {
                            System.out.println("asynctask response"
                                    + e.toString());
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Delay 0 runs the first refresh at once, then every 10000 ms.
        timer.schedule(doAsynchronousTask, 0, 10000);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
