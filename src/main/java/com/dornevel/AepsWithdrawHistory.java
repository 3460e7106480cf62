/*
 * Shows a scrollable list of AePS bank withdrawal requests for the logged-in member, fetched once
 * when the screen opens. getReportAPI sends the stored login values to the "bank_withdraw_list"
 * operation on a background thread, copies each returned record into nine parallel string lists,
 * and setList then zips them into AepsData rows on the UI thread. ListViewAdapter draws each row
 * as an expandable card and narrows the list by request-ID prefix as the search box changes. A
 * modal spinner dialog covers the screen while the request runs, and a "no record" layout is shown
 * whenever the visible list is empty.
 */
package com.dornevel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity; its fields are written by a worker thread and read on the UI thread only after
 * setList posts to it.
 */
public class AepsWithdrawHistory extends AppCompatActivity {

    private Context ctx = this;
    ListView list;

    SharedPreferences settings;
    private Dialog dialog;

    TextView editsearch;
    LinearLayout searchlayout;

    /**
     * Parallel lists filled in the same loop, so index i in each refers to the same response
     * record; setList relies on all nine having equal length.
     */
    ArrayList<String> ReqID = new ArrayList<String>();
    ArrayList<String> DateTime = new ArrayList<String>();
    ArrayList<String> NewBalance = new ArrayList<String>();
    ArrayList<String> BankName = new ArrayList<String>();
    ArrayList<String> AccName = new ArrayList<String>();
    ArrayList<String> ReqAmt = new ArrayList<String>();
    ArrayList<String> ACCNo = new ArrayList<String>();
    ArrayList<String> UpdateDate = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();

    /**
     * Immutable holder for one withdrawal record; every value is kept as the raw string from the
     * response, so amounts are not parsed.
     */
    public class AepsData {
        private String reqid;
        private String date;
        private String balance;
        private String bankname;
        private String accname;
        private String reqamount;
        private String accno;
        private String updatedate;
        private String status;

        public AepsData(String reqid, String date, String balance, String bankname,
                        String accname, String reqamount, String accno, String updatedate, String status) {
            super();
            this.reqid = reqid;
            this.date = date;
            this.balance = balance;
            this.bankname = bankname;
            this.accname = accname;
            this.reqamount = reqamount;
            this.accno = accno;
            this.updatedate = updatedate;
            this.status = status;
        }

        public String getReqid() {
            return reqid;
        }

        public String getDate() {
            return date;
        }

        public String getBalance() {
            return balance;
        }

        public String getBankname() {
            return bankname;
        }

        public String getAccname() {
            return accname;
        }

        public String getReqamount() {
            return reqamount;
        }

        public String getAccno() {
            return accno;
        }

        public String getUpdatedate() {
            return updatedate;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Rows built by setList; the adapter keeps this same list object as its visible data, so
     * filtering changes its contents.
     */
    ArrayList<AepsData> arraylist = new ArrayList<AepsData>();
    ListViewAdapter adapter;
    RelativeLayout norecord;

    /**
     * Builds the views and the non-cancelable spinner dialog before getReportAPI runs, because the
     * request shows the dialog and its results touch the list and no-record views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_withdraw_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("AePS Withdraw History");

        list = (ListView) findViewById(R.id.list_search);
        dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.customdialodspinner);
        dialog.setCancelable(false);
        norecord = (RelativeLayout) findViewById(R.id.norecord);
        searchlayout = (LinearLayout) findViewById(R.id.lll);

        editsearch = (TextView) findViewById(R.id.serch_et);
        editsearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                try {
                    // The adapter only exists after a successful response; typing earlier throws
                    // inside filter and the exception is just printed.
                    String text = editsearch.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        getReportAPI();
    }


    /**
     * Shows the spinner, then runs the request off the UI thread so the blocking get() below does
     * not freeze the screen.
     */
    private void getReportAPI() {
        dialog.show();

        // Missing keys are sent as empty strings.
        settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();

        // Keys and values are paired by position: "url" goes with the domain string,
        // "OPERATIONNAME" with the operation name, and so on, so both lists must be extended in
        // the same order.
        ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        String urll = getString(R.string.domain_name);
        data.add(urll);
        data.add("bank_withdraw_list");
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

                GetResponce task =new GetResponce(ctx, key, data);
                try {
                    // Blocks this worker thread until the request task finishes; the raw response
                    // is then passed to showToast, which only logs it because it normally has no
                    // "Toast" marker.
                    String res = task.execute().get().toString();
                    showToast(res);
                    JSONArray jsonarray = new JSONObject(res).getJSONArray("bank_withdraw_list");
                    // The first record's ResponseCode and ResponseStatus decide success or failure
                    // for the whole array.
                    JSONObject jObj =  jsonarray.getJSONObject(0);
                    // Any code containing the character 1, such as "1" or "10", counts as success.
                    if (jObj.getString("ResponseCode").contains("1")){
                        dialog.dismiss();
                        // Every array element, including the first, is copied into the parallel
                        // lists, so a missing field throws JSONException and stops the loop.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            ReqID.add(jsonobject.getString("RequestID"));
                            DateTime.add(jsonobject.getString("Request_date"));
                            NewBalance.add(jsonobject.getString("New_Balance"));
                            BankName.add(jsonobject.getString("BankName"));
                            AccName.add(jsonobject.getString("AccountName"));
                            ReqAmt.add(jsonobject.getString("Amount"));
                            ACCNo.add(jsonobject.getString("AccountNumber"));
                            UpdateDate.add(jsonobject.getString("update_date"));
                            Status.add(jsonobject.getString("Status"));
                        }
                        setList();
                    }else{
                        dialog.dismiss();
                        // An inactive account opens the Login screen; the message text after
                        // "Toast " is what the user sees.
                        if (jObj.getString("ResponseStatus").contains("Your account not active")) {
                            showToast("Toast Other Device Is Logged Please Login Again !!");
                            Intent i = new Intent(getApplicationContext(), Login.class);
                            startActivity(i);
                        } else if (jObj.getString("ResponseStatus").equals("No Record Found")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    norecord.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            showToast("Toast " + jObj.getString("ResponseStatus"));
                        }
                    }
                } catch (InterruptedException e) {
                    showToast("Toast InterruptedException");
                } catch (ExecutionException e) {
                    showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, failure or a caught exception, so the spinner is
                // dismissed on every path that ends without an uncaught error.
                dialog.dismiss();
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Strings containing "Toast" become on-screen messages and anything else goes to the debug log
     * under the tag "result"; both are posted to the UI thread so worker threads can call this.
     */
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                if (toast.contains("Toast")) {
                    // Keeps everything from the first space on, so "Toast ExecutionException"
                    // shows " ExecutionException" with its leading space; a marker string with no
                    // space would make indexOf return -1 and substring throw.
                    String msg = toast.substring(toast.indexOf(' '));
                    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                }else{
                    Log.d("result",toast);
                }
            }
        });
    }

    /**
     * Must run after the parallel lists are complete; it posts to the UI thread because it changes
     * views and sets the adapter.
     */
    public void setList(){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Appends rather than replaces, so calling this a second time without clearing
                // would duplicate every row.
                for (int i = 0; i < ReqID.size(); i++) {
                    AepsData wp = new AepsData(ReqID.get(i),DateTime.get(i),NewBalance.get(i),
                            BankName.get(i),AccName.get(i),ReqAmt.get(i),
                            ACCNo.get(i),UpdateDate.get(i),Status.get(i));
                    arraylist.add(wp);
                }
                if (arraylist.size() == 0) {
                    norecord.setVisibility(View.VISIBLE);
                } else {
                    norecord.setVisibility(View.GONE);
                }

                // A new adapter is created over arraylist, which also copies it as the unfiltered
                // source for later searches.
                adapter = new ListViewAdapter(ctx, arraylist);
                list.setAdapter(adapter);
                dialog.dismiss();
            }});
    }


    /**
     * Adapter that reads from datalist for display and keeps a private copy of all rows so that a
     * search can be undone.
     */
    class ListViewAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater inflater;
        /**
         * Holds the caller's list itself, so clearing or refilling it here also changes the
         * activity's arraylist.
         */
        private List<AepsData> datalist = null;
        /**
         * Snapshot taken at construction; later changes to the caller's list do not reach it, and
         * every filter starts from it.
         */
        private ArrayList<AepsData> arraylist;

        public ListViewAdapter(Context context, List<AepsData> aepsdatalist) {
            mContext = context;
            this.datalist = aepsdatalist;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<AepsData>();
            this.arraylist.addAll(aepsdatalist);
        }

        public class ViewHolder {
            CardView cardview;
            ImageView dropdown;
            TextView reqid,datetime,balance,requestid,bankname,accname,reqamount,accno,updatedate;
            ExpandableRelativeLayout explayout;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row for each call and ignores the recycled view, so each row's expand
         * state starts fresh.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_withdrawhistory, null);

            holder.cardview = (CardView) view.findViewById(R.id.cardview);
            holder.dropdown = (ImageView) view.findViewById(R.id.dropdown);
            holder.explayout = (ExpandableRelativeLayout) view.findViewById(R.id.explayout);

            holder.reqid = (TextView) view.findViewById(R.id.reqid);
            holder.datetime = (TextView) view.findViewById(R.id.datetime);
            holder.balance = (TextView) view.findViewById(R.id.balance);
            holder.requestid = (TextView) view.findViewById(R.id.requestid);
            holder.bankname = (TextView) view.findViewById(R.id.bankname);
            holder.accname = (TextView) view.findViewById(R.id.accname);
            holder.reqamount = (TextView) view.findViewById(R.id.reqamount);
            holder.accno = (TextView) view.findViewById(R.id.accno);
            holder.updatedate = (TextView) view.findViewById(R.id.updatedate);

            // The request ID appears twice, in the card header and in the expanded detail section,
            // both prefixed with "#".
            holder.reqid.setText("#"+datalist.get(position).getReqid());
            holder.datetime.setText(datalist.get(position).getDate());
            // Balance and amount are shown as the raw strings followed by the currency string
            // resource, for example "500" becomes "500 " plus that string.
            holder.balance.setText(datalist.get(position).getBalance()+" "+ getString(R.string.rs));
            holder.requestid.setText("#"+datalist.get(position).getReqid());
            holder.bankname.setText(datalist.get(position).getBankname());
            holder.accname.setText(datalist.get(position).getAccname());
            holder.reqamount.setText(datalist.get(position).getReqamount()+" "+ getString(R.string.rs));
            holder.accno.setText(datalist.get(position).getAccno());
            holder.updatedate.setText(datalist.get(position).getUpdatedate());

            // A case-insensitive match on "Rejected" shows the balance in red and removes the
            // expand arrow, detail section and card clicks; any other status shows green and an
            // expandable card.
            if (datalist.get(position).getStatus().compareToIgnoreCase("Rejected") == 0) {
                holder.balance.setTextColor(Color.parseColor("#FFE71515"));
                holder.dropdown.setVisibility(View.GONE);
                holder.explayout.setVisibility(View.GONE);
                holder.cardview.setClickable(false);
                holder.cardview.setEnabled(false);
            } else {
                holder.balance.setTextColor(Color.parseColor("#FF0C8C39"));
                holder.dropdown.setVisibility(View.VISIBLE);
                holder.explayout.setVisibility(View.VISIBLE);
                holder.cardview.setClickable(true);
                holder.cardview.setEnabled(true);
                // Each non-rejected row starts collapsed; the click listener below toggles it open
                // and closed.
                holder.explayout.collapse();
            }

            // The listener is set even for rejected rows, but those cards were made unclickable
            // and disabled just above.
            holder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                holder.explayout.toggle();
                }
            });
            return view;
        }

        /**
         * Rebuilds datalist from the unfiltered copy: empty text restores every row, otherwise
         * only rows whose request ID starts with the text are kept, so "12" keeps "1234" but not
         * "5123".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Cleared first so matches are not added on top of rows from the previous search.
            datalist.clear();
            // Empty text restores all rows; the no-record layout then reflects whether any rows
            // were loaded at all.
            if (charText.length() == 0) {
                if (arraylist.size() == 0) {
                    norecord.setVisibility(View.VISIBLE);
                } else {
                    norecord.setVisibility(View.GONE);
                }
                datalist.addAll(arraylist);
            } else {
                // Both sides are lowercased with the default locale, so the prefix match ignores
                // case.
                for (AepsData wp : arraylist) {
                    if (wp.getReqid().toLowerCase(Locale.getDefault())
                            .startsWith(charText)) {
                        datalist.add(wp);
                    }
                }
                if (datalist.size() == 0) {
                    norecord.setVisibility(View.VISIBLE);
                } else {
                    norecord.setVisibility(View.GONE);
                }
            }
            // Tells the ListView that datalist changed so it calls getCount and getView again with
            // the new rows.
            notifyDataSetChanged();
        }
    }

}
