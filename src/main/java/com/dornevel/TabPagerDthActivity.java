/*
 * Requests "dthplans" for the operator on a worker thread, using the mcode, devid and devip that
 * Login stored, and splits the returned plans by type into two public static lists. Only once the
 * lists are filled does it attach a one-page pager on the UI thread, so the tab sees complete
 * lists. A failed ResponseCode, or any parse or execution error, shows a toast and no tabs.
 */
package com.dornevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DTH plans of the operator in the intent's "operator" extra: fills the one-month plan and add-on
 * lists from "dthplans", then shows them in the Onemonthdth tab.
 */
public class TabPagerDthActivity extends AppCompatActivity {
    /**
     * These lists are static and shared by every instance, so onCreate clears both before each
     * request; otherwise plans of an earlier operator would remain.
     */
    public static ArrayList<HashMap<String, String>> listonemonth = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> listaddononemonth = new ArrayList<HashMap<String, String>>();
    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager_dth);
        getSupportActionBar().setTitle(getIntent().getStringExtra("operator"));
        listonemonth.clear();
        listaddononemonth.clear();

        SharedPreferences settings = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        final ArrayList<String> key = new ArrayList<>();
        // Each key[i] pairs with data[i]; data[0] is the request URL and is not sent as a field.
        final ArrayList<String> data = new ArrayList<>();
        data.add(getString(R.string.domain_name));
        data.add("dthplans");
        data.add(settings.getString("mcode", ""));
        data.add(settings.getString("devid", ""));
        data.add(settings.getString("devip", ""));
        data.add(getIntent().getStringExtra("operator"));
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("operator");

        new Thread() {
            public void run() {
                try {
                    String res = new GetResponce(ctx, key, data).execute().get();
                    // The reply is an object whose "dthplans" array holds one result object; the
                    // plain error text GetResponce returns on failure throws here.
                    JSONObject jObj = new JSONObject(res).getJSONArray("dthplans").getJSONObject(0);
                    if (jObj.getString("ResponseCode").contains("1")) {
                        // On success ResponseStatus holds the plan array as JSON text, so it is
                        // parsed a second time; on failure it holds the message that is shown.
                        JSONArray plans = new JSONArray(jObj.getString("ResponseStatus"));
                        for (int i = 0; i < plans.length(); i++) {
                            JSONObject plan = plans.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("amount", plan.getString("amount"));
                            map.put("validity", plan.getString("validity"));
                            map.put("desc", plan.getString("desc"));
                            // A type of "addon", in any case, goes to the add-on list and every
                            // other type to the one-month list. A plan missing any of its four
                            // fields throws, which leaves the lists partly filled and shows no
                            // tabs.
                            if (plan.getString("type").equalsIgnoreCase("addon")) {
                                listaddononemonth.add(map);
                            } else {
                                listonemonth.add(map);
                            }
                        }
                        showTabs();
                    } else {
                        showToast(jObj.getString("ResponseStatus"));
                    }
                } catch (InterruptedException | ExecutionException | JSONException e) {
                    e.printStackTrace();
                    showToast("Network Error Try Again");
                }
            }
        }.start();
    }

    private void showTabs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // Returns a new fragment on each call; FragmentPagerAdapter asks again
                        // only when the manager does not already hold the fragment.
                        return new Onemonthdth();
                    }

                    @Override
                    public int getCount() {
                        return 1;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return "1 Month";
                    }
                });
                ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
            }
        });
    }

    /**
     * Posts to the UI thread because the callers run on the worker thread; the message is shown
     * exactly as given.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
