/*
 * Builds a dashboard inside the drawer inherited from MainActivity. onCreate reads the saved login
 * preferences, points each button and tile at another screen, and starts a banner slider. Banner
 * addresses come back on a worker thread and are handed to the UI thread, which refreshes the
 * pager adapter and the dot row; a Timer advances the pager every five seconds until onDestroy
 * cancels it. SetData parses the stored login and news JSON into the fields that the name labels
 * and profile images read, so onCreate calls it before filling them. Balance.onRestart runs in
 * onCreate, in SetData when parsing succeeds, and in every onResume.
 */
package com.dornevel;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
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
 * Home screen whose layout is inflated into the drawer inherited from MainActivity. A member type
 * starting with "CT" hides the send button, the AEPS tile and the news ticker; a shorter member
 * type, including the empty default, counts as not "CT".
 */
public class NewHomeActivity extends MainActivity implements GoogleApiClient.OnConnectionFailedListener,View.OnClickListener {
    ImageView dp,send,receive,nDrawer,notifi;
    TextView lastLogin,lasttm,lastdt,lastamt;
    /**
     * myCon, myBal, myEmail, myId, myName, myDp and msrNo are assigned by SetData; myName and myDp
     * stay null if the stored login JSON fails to parse before reaching them.
     */
    String myCon,myEmail,myBal,myId,myName,myDp,myLastLogin,msrNo,newsName,newsDesc,membertype,mcode,aepsstatus;
    /**
     * Read once in onCreate from the "dmr" preference. The send button opens LoginSignup only when
     * this equals "1" ignoring case, so the empty default for a missing key gets the toast
     * instead.
     */
    String dmr;
    ViewFlipper vf;
    SharedPreferences settings;
    JSONArray jsonarray;
    /**
     * Lets anonymous listeners and runnables pass this activity as a Context, where a bare this
     * would mean the inner object.
     */
    Context ctx = this;
    /**
     * SetData reuses this field: it first holds the whole "info" object and is then replaced by
     * the first entry of its "login" array.
     */
    JSONObject jsonObject = null;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private SamplePagerAdapter mAdapter;
    TextView fundtransfer,profileName,loadmoney,memberid,mybal,tv_news,mnytranstext;
    LinearLayout layhotel,laydth,layland,layele,layaeps,layinsu,laypripaid,laypostpaid,layrecharge,laysupport,laydmr,laywallet,laythistory,laymonytransfer,layshopping,layoutgas,layft,layfood,laybank,laykotak,newssecion,laydata,aepsicici,quick,laymovie;
    Typeface fontregular, fontbold;
    ArrayList<String> serviceNames = new ArrayList<>();
    /**
     * Spinner dialog that cannot be dismissed by the user. checkAepsStatus shows it, and the
     * request threads dismiss it.
     */
    private Dialog dialog;
    SliderPagerAdapter sliderPagerAdapter;
    private ViewPager vp_slider;
    private LinearLayout ll_dots;
    /**
     * Shared by the slider adapter, the auto-scroll runnable and addBottomDots. It only grows on
     * the UI thread, so each of them sees the current banner count.
     */
    ArrayList<String> slider_image_list;
    /**
     * Holds the page the auto-scroll last moved to. onPageSelected does not update it, so after a
     * swipe the next tick continues from the last automatic page, not the one the user chose.
     */
    int page_position = 0;
    Timer timer;
    /**
     * Rebuilt by every addBottomDots call, with one TextView per banner image.
     */
    private TextView[] dots;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_new_home, null, false);
        // Index 0 puts the home content before the navigation panel among the drawer's children,
        // so the panel is drawn over it. The drawer field is then looked up again by id.
        drawer.addView(contentView, 0);
        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);

        nDrawer=(ImageView)findViewById(R.id.nDrawer);
        nDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.START opens the drawer on the leading edge, which is the left in
                // left-to-right layouts.
                drawer.openDrawer(Gravity.START);

            }
        });


        settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        // A missing key gives "", which the "CT" tests below treat as another member type.
        membertype = settings.getString("membertype", "").toString();
        dmr = settings.getString("dmr", "").toString();
        // Shown with a fixed "Member Id  : " prefix; a missing key shows the prefix alone.
        String MemberId=settings.getString("memberid", "").toString();
        memberid=(TextView)findViewById(R.id.mmbrid);
        memberid.setText("Member Id  : "+MemberId);



        //setting two fonts
        fontbold = Typeface.createFromAsset(ctx.getAssets(), "fonts/fontbold.ttf");
        fontregular = Typeface.createFromAsset(ctx.getAssets(), "fonts/fontregular.ttf");
        profileName=(TextView)contentView.findViewById(R.id.name_profile);
        dp=(ImageView)contentView.findViewById(R.id.dp);
        // The dialog is built here but not shown. Only checkAepsStatus calls show on it.
        dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.customdialodspinner);
        dialog.setCancelable(false);


        loadmoney=(TextView)findViewById(R.id.loadmoney);
        send=(ImageView)findViewById(R.id.send);
        receive=(ImageView)findViewById(R.id.receive);
        mnytranstext= (TextView) findViewById(R.id.mnytranstext);
        Balance bl = new Balance(ctx);
        // On a fresh start onRestart is reached here, again inside SetData when its parse
        // succeeds, and again when onResume follows onCreate.
        bl.onRestart();

        vp_slider = (ViewPager) findViewById(R.id.vp_slider);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
        slider_image_list = new ArrayList<>();
        // The banner request runs on a worker thread; its images are added on the UI thread once
        // the adapter below exists, and the adapter and dots are then refreshed.
        getImagesliderAPI();
        // onCreate is still running on the UI thread, so the worker's posted runnable cannot run
        // yet. The list is therefore empty, and this call only clears ll_dots. The same ordering
        // means sliderPagerAdapter, created next, already exists when that runnable uses it.
        addBottomDots(0);
        sliderPagerAdapter = new SliderPagerAdapter(this,slider_image_list);
        vp_slider.setAdapter(sliderPagerAdapter);
        vp_slider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only recolors the dots. It leaves page_position unchanged.
                addBottomDots(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Creating a handler to move the images automatically:
        final Handler handlerimage = new Handler();
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                // With three images, page_position runs 1, 2, 0, 1, ….
                if (page_position >= slider_image_list.size() - 1) {
                    page_position = 0;
                }else {
                    page_position = page_position+1;
                }
                vp_slider.setCurrentItem(page_position, true);
            }
        };

        // TimerTask runs on the Timer's own thread. Posting to a Handler created here moves
        // setCurrentItem onto the main thread. The first tick comes after 100 ms, then one every
        // 5000 ms, until onDestroy cancels the timer.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerimage.post(update);
            }
        }, 100, 5000);
        // INVISIBLE hides these views but keeps their space in the layout, so the other tiles do
        // not shift for CT members.
        layaeps = (LinearLayout) findViewById(R.id.aepsindia);
        if (membertype.regionMatches(true, 0, "CT", 0, 2)) {
            send.setVisibility(View.INVISIBLE);
            mnytranstext.setText("Add Fund");
            layaeps.setVisibility(View.INVISIBLE);
        }
        loadmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fund loading opens Activity_fund for every member type.
                startActivity(new Intent(ctx, Activity_fund.class));
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The local Intent below is also called dmr and hides the field only inside the if
                // branch; the test itself reads the field.
                if (dmr.compareToIgnoreCase("1") == 0) {
                    Intent dmr = new Intent(ctx, LoginSignup.class);
                    startActivity(dmr);
                } else{
                    Toast.makeText(ctx,"DMR Not Active .Please Contact to Admin !!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        receive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both this button and the fund_transfer tile open Wallet.
                Intent wallet = new Intent(ctx, Wallet.class);
                startActivity(wallet);
            }
        });
        notifi = (ImageView) findViewById(R.id.notifi);
        tv_news = (TextView) findViewById(R.id.news);
        if (membertype.regionMatches(true, 0, "CT", 0, 2)) {
            tv_news.setVisibility(View.INVISIBLE);
        } else
        {
            // A marquee scrolls only while its TextView is selected, so setSelected(true) starts
            // the ticker. SetData, called next, supplies the text.
            tv_news.setSelected(true);
            tv_news.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        // Must run before profileName and the drawer header are filled, because it sets myName and
        // myDp. Called from the UI thread, runOnUiThread runs its body at once instead of queueing
        // it.
        SetData();

        layrecharge = (LinearLayout) findViewById(R.id.layrecharge);
        laydmr = (LinearLayout) findViewById(R.id.laydmr);
        laykotak = (LinearLayout) findViewById(R.id.laykotak);
        layft = (LinearLayout) findViewById(R.id.fund_transfer);
        laywallet = (LinearLayout) findViewById(R.id.wallet_history);
        laysupport = (LinearLayout) findViewById(R.id.support);
        laybank = (LinearLayout) findViewById(R.id.bank);


        layft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent ft = new Intent(ctx, Wallet.class);
                startActivity(ft);
            }
        });


        laywallet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent newsfr = new Intent(ctx, WalletHistory.class);
                startActivity(newsfr);
            }
        });


        laysupport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent newsfr = new Intent(ctx, Help.class);
                startActivity(newsfr);
            }
        });

        laybank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every other tile opens its screen without checking the member type; only this
                // one shows a toast to CT members.
                if (membertype.regionMatches(true, 0, "CT", 0, 2)) {
                    Toast.makeText(ctx, "Bank Details Not Active for Customers", Toast.LENGTH_SHORT).show();

                } else {
                    Intent mbl = new Intent(ctx, BankDetails.class);
                    startActivity(mbl);
                }

            }
        });

        // These four tiles share this activity's onClick, which chooses the screen by view id.
        layrecharge.setOnClickListener(this);
        laydmr.setOnClickListener(this);
        laykotak.setOnClickListener(this);
        layaeps.setOnClickListener(this);
        // setText(null) shows an empty label, so a failed parse in SetData leaves the name blank.
        profileName.setText(myName);
        profileName.setTypeface(fontbold);


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // getHeaderView(0) returns the first header attached to the NavigationView.
        View v = navigationView.getHeaderView(0);
        TextView profileNamedrower=(TextView)v.findViewById(R.id.name_profiledrower);
        TextView view=(TextView)v.findViewById(R.id.email_profiledrower);
        ImageView dpDrower=(ImageView)v.findViewById(R.id.dpdrower);
        profileNamedrower.setText(myName);
        profileNamedrower.setTypeface(fontbold);

        // The drawable index is shown while the image at myDp loads, when it fails to load, and
        // when the path is empty.
        Picasso.with(ctx).load(TextUtils.isEmpty(myDp) ? null : myDp).placeholder(R.drawable.index).error(R.drawable.index).into(dpDrower);
        Picasso.with(ctx).load(TextUtils.isEmpty(myDp) ? null : myDp).placeholder(R.drawable.index).error(R.drawable.index).into(dp);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops future ticks. Without this, the Timer's non-daemon thread keeps posting page
        // changes to a destroyed activity and keeps it reachable.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View view) {
        // Ids with no case fall through and do nothing. Only the DMR tile depends on the member
        // type: CT members go to Wallet, others to NewDmr.
        switch (view.getId()) {
            case R.id.layrecharge:
                Intent rechch = new Intent(ctx, RechargeHome.class);
                startActivity(rechch);
                break;
            case R.id.laydmr:
                if(membertype.regionMatches(true, 0, "CT", 0, 2))
                {
                    Intent wallet= new Intent(ctx,Wallet.class);
                    startActivity(wallet);
                }
                else {
                    Intent dmr = new Intent(ctx, NewDmr.class);
                    startActivity(dmr);
                }

                break;

            case R.id.aepsindia:
                Intent aeps = new Intent(ctx, AePSServices.class);
                startActivity(aeps);
                break;

            case R.id.laykotak:
                Intent insurance_activity = new Intent(ctx, TermsWebActivity.class);
                startActivity(insurance_activity);
                break;


        }

    }

    /**
     * Reads the saved login preferences and fills the profile fields and the news ticker. Parsing,
     * the preference write and the balance refresh all run on the UI thread.
     */
    public void SetData() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
                // "news" and "lastseen" default to null, unlike the other keys read here, which
                // default to "".
                String news = settings.getString("news", null);
                String lastUpdate = settings.getString("lastseen", null);
                String res = settings.getString("info", "").toString();
                myBal = settings.getString("bal", "").toString();
                myCon = settings.getString("mob", "").toString();
                // A JSONException at any step skips everything after it. Fields assigned before
                // the failing read keep their values, and the ticker text, the preference write
                // and the Balance call happen only when every key is present.
                try {

                    // Expects "info" to look like
                    // {"login":[{"Email":…,"Memberid":…,"MemberName":"A",…}]}. Only the first
                    // login entry is read, so that example sets myName to "A".
                    jsonObject = new JSONObject(res);
                    JSONArray jsonarray = jsonObject.getJSONArray("login");
                    jsonObject = jsonarray.getJSONObject(0);

                    myEmail = jsonObject.getString("Email").toString();
                    myId = jsonObject.getString("Memberid").toString();
                    myName = jsonObject.getString("MemberName").toString();
                    myDp = jsonObject.getString("MemberImage").toString();
                    msrNo = jsonObject.getString("Msrno").toString();

                    // "news" is expected to be a JSON array. Only its first entry supplies
                    // NewsName and NewsDesc.
                    JSONArray nws = new JSONArray(news);
                    JSONObject nwobj = nws.getJSONObject(0);

                    newsName = nwobj.getString("NewsName");
                    newsDesc = nwobj.getString("NewsDesc");
                    Log.d("lastUpdate=",lastUpdate);
                    JSONArray temparr = new JSONArray(lastUpdate);
                    JSONObject tempobj = temparr.getJSONObject(0);


                    // commit writes synchronously on the UI thread and keeps the member id and
                    // name under the keys "Memberid" and "membername".
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("Memberid", myId);
                    editor.putString("membername", myName);
                    editor.commit();

                    // For example, NewsName "Offer" and NewsDesc "Cashback" produce the ticker
                    // text "Offer : Cashback".
                    tv_news.setText(newsName+ " : " + newsDesc);

                    Balance bl = new Balance(ctx);
                    bl.onRestart();

                } catch (JSONException e) {

                }


            }
        });


    }


    @Override
    public void onBackPressed() {
        // OK finishes this activity; from API 16 (JELLY_BEAN) onward, finishAffinity also finishes
        // the activities below it that share its affinity. Cancel only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Want to Quit Your Application")
                .setMessage("You can Close Your Application by pressing ok button Or click cancel to stay continue..")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        } else {
                            finish();
                        }

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance each time the screen returns to the foreground.
        Balance b1 = new Balance(ctx);
        b1.onRestart();
    }


    /**
     * key and data are parallel lists: the key at index i is sent with the value at index i, so
     * both must keep the same order. Network or JSON failures leave slider_image_list empty, and
     * the slider and dots then stay blank.
     */
    private void getImagesliderAPI() {


        settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);

        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();
        ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        // The pairs sent are url to the domain_name string, OPERATIONNAME to "banner", mcode to
        // the stored mcode, deviceid to devid and loginip to devip.
        String urll = getString(R.string.domain_name);
        data.add(urll);
        data.add("banner");
        data.add(mcode);
        data.add(devid);
        data.add(devip);
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");

        System.out.println("Key="+key+"Data="+data);

        final GetResponce as = new GetResponce(this, key, data);

        new Thread() {
            public void run() {
                try {
                    // get() blocks this worker thread, not the UI thread, until the reply comes.
                    String res = as.execute().get().toString();
                    System.out.println("res="+res);
                    JSONObject jObj = new JSONObject(res);
                    // Expects a reply shaped like {"banner":[{"SliderImageNew":…},…]}. Each
                    // entry's SliderImageNew becomes one slider image, in array order.
                    JSONArray titleTags = jObj.getJSONArray("banner");
                    // getJSONObject(0) throws on an empty array, so a reply with no banners goes
                    // straight to the JSONException handler.
                    JSONObject jo = titleTags.getJSONObject(0);
                    final ArrayList<String> images = new ArrayList<String>();

                    for (int i = 0; i < titleTags.length(); i++) {
                        JSONObject imgsdata = titleTags.getJSONObject(i);
                        images.add(imgsdata.getString("SliderImageNew"));
                        dialog.dismiss();
                    }
                    // Images are collected in a local list and added only on the UI thread. This
                    // way the adapter's backing list never changes off that thread, and
                    // notifyDataSetChanged follows the change at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            slider_image_list.addAll(images);
                            sliderPagerAdapter.notifyDataSetChanged();
                            // Page 0 is correct to highlight here, because the timer cannot move
                            // the pager past 0 while the list was empty.
                            addBottomDots(0);
                        }
                    });

                } catch (InterruptedException | ExecutionException e) {

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * Removes every dot view and builds new ones for the current list, so the row always matches
     * the image count. currentPage must be below that count. An empty list leaves the row empty
     * and skips the highlight.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[slider_image_list.size()];
        ll_dots.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            // setTextSize with one argument uses scaled pixels, so the dots follow the user's font
            // scale.
            dots[i].setTextSize(35);
            dots[i].setTextColor(Color.parseColor("#717171"));
            ll_dots.addView(dots[i]);
        }

        // Every dot starts grey (#717171); the dot for the selected page is drawn darker.
        if (dots.length > 0)
            dots[currentPage].setTextColor(Color.parseColor("#FF484444"));
    }

    /**
     * Shows the spinner, sends an "aepslogin" request from a worker thread, and on success passes
     * token, contactNo, agentCode and ts from DATA to another app's launch intent. If that app has
     * no launch intent, DownloadApplication sends the user to its store page.
     */
    private void checkAepsStatus() {
        dialog.show();
        settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        final String urll = getString(R.string.domain_name);
        final String devip = settings.getString("devip", "").toString();
        final String devid = settings.getString("devid", "").toString();
        final String mcode = settings.getString("mcode", "").toString();

        data.add(urll);
        // Same five keys as the banner request. Only OPERATIONNAME differs, selecting this login
        // operation.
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
            public void run() {

                GetResponce as = new GetResponce(ctx, key, data);

                try {

                    String res = as.execute().get().toString();
                    // The raw reply is logged under "result" unless it contains "Toast", in which
                    // case showToast displays it.
                    showToast(res);
                    JSONObject jObj = new JSONObject(res);
                    String RES_CODE = jObj.getString("RESP_CODE");
                    // A substring test: any RESP_CODE text containing "100" takes the success
                    // branch.
                    if (RES_CODE.contains("100")) {
                        String RESP_MSG = jObj.getString("RESP_MSG");
                        // DATA is read as a string and parsed again as its own JSON object.
                        String data = jObj.getString("DATA");
                        JSONObject dataobject = new JSONObject(data);
                        String tokenofAeps = dataobject.getString("token");
                        String contactNo = dataobject.getString("contactNo");
                        String agentCode = dataobject.getString("agentCode");
                        String ts = dataobject.getString("ts");


                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launcher activity; that case leads to the store page.
                        Intent launchintent = getPackageManager().getLaunchIntentForPackage("aepsapp.paisanikal.com.aepsandroid");
                        if (launchintent != null) {
                            try {
                                // The launch intent keeps its target component but gets
                                // ACTION_SEND with a text/plain type, and the four values go along
                                // as string extras.
                                launchintent.setAction(Intent.ACTION_SEND);
                                launchintent.putExtra("token", tokenofAeps);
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
                        // The "Toast " prefix is what makes showToast display RESP_MSG instead of
                        // only logging it.
                        showToast("Toast " + jObj.getString("RESP_MSG"));
                    }

                } catch (InterruptedException e) {
                    showToast("Toast InterruptedException");
                } catch (ExecutionException e) {
                    showToast("Toast ExecutionException");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();

            }
        }.start();
    }


    /**
     * Callable from worker threads, since the work is posted to the UI thread. Text containing
     * "Toast" is shown from its first space onward, so "Toast Something went wrong" displays "
     * Something went wrong" with the leading space. Any other text goes to the log.
     */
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
     * Opens the external app's store listing through the market: scheme. If no activity handles
     * that scheme, ActivityNotFoundException leads to the web store page instead. Work is posted
     * to the UI thread because the caller runs on a worker thread.
     */
    private void DownloadApplication() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(ctx, "Please download Paisa Nikal App From Play Store...", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=aepsapp.paisanikal.com.aepsandroid")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=aepsapp.paisanikal.com.aepsandroid")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


}
