/*
 * Shows the customer details passed in by the launching screen and, on confirm, sends either a
 * cash withdrawal or a balance enquiry for that customer. onCreate copies the intent extras into
 * fields, fills the labels and hides the amount row for balance checks. The confirm click picks
 * RequestAepsWithdraw or RequestBalanceEnq by the type extra. Each request builds paired key and
 * value lists from those fields plus login values in shared preferences, runs GetResponce on a new
 * thread and parses the JSON reply. A parsed reply either opens Login or forwards the result
 * fields to AepsReport and closes this screen, while errors only dismiss the spinner.
 */
package com.dornevel.AePS;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dornevel.GetResponce;
import com.dornevel.Login;
import com.dornevel.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AepsConfirmation extends AppCompatActivity {

    @BindView(R.id.adharno)
    TextView adharno;
    @BindView(R.id.bankname)
    TextView bankname;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.mobileno)
    TextView mobileno;
    @BindView(R.id.amount)
    TextView amount;
    @BindView(R.id.confirm)
    Button confirm;
    /**
     * Copies of the intent extras, kept so the request methods can send them after onCreate; type
     * must be present, because onCreate compares it straight away, and must equal withdraw or
     * balancecheck in any letter case for the confirm button to do anything.
     */
    String aadharno, bank, type, pname, pmobile,tamount,bankiin, devicedata,devicename;
    /**
     * Looked up with findViewById rather than a binding; onCreate shows it for withdrawals and
     * hides it for balance checks.
     */
    LinearLayout amountlay;
    Context ctx = this;
    /**
     * Modal spinner shown while a request runs and dismissed on every reply and error path inside
     * the worker thread.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_confirmation);
        // Binding must come after setContentView, because the bound views are looked up in the
        // layout that call inflates.
        ButterKnife.bind(this);

        // this make Action bar button enable  //
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Confirm Request");

// Initialize and Set Dialog View
        dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.customdialodspinner);
        // Not cancelable, so the user cannot dismiss the spinner and tap around while a request is
        // still waiting for its reply.
        dialog.setCancelable(false);


        amountlay = findViewById(R.id.amountlay);
        aadharno = getIntent().getStringExtra("aadharno");
        bank = getIntent().getStringExtra("bankname");
        pname = getIntent().getStringExtra("name");
        pmobile = getIntent().getStringExtra("mobile");
        tamount = getIntent().getStringExtra("amount");
        type = getIntent().getStringExtra("type");
        devicedata = getIntent().getStringExtra("devicedata");
        bankiin = getIntent().getStringExtra("bankiin");
        devicename = getIntent().getStringExtra("devicename");
        adharno.setText(getIntent().getStringExtra("aadharno"));
        bankname.setText(getIntent().getStringExtra("bankname"));
        name.setText(getIntent().getStringExtra("name"));
        mobileno.setText(getIntent().getStringExtra("mobile"));
        // compareToIgnoreCase returning 0 means equal apart from case, so "Withdraw" also matches;
        // a type that is neither value leaves amountlay at the layout's own visibility.
        if (type.compareToIgnoreCase("withdraw") == 0) {
            amountlay.setVisibility(View.VISIBLE);
            amount.setText(getIntent().getStringExtra("amount"));
        } else if (type.compareToIgnoreCase("balancecheck") == 0) {

            amountlay.setVisibility(View.GONE);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.compareToIgnoreCase("withdraw") == 0) {

                    RequestAepsWithdraw();
                    // The button is disabled after the request starts so a second tap cannot send
                    // a duplicate transaction; nothing here enables it again, even after a failed
                    // request.
                    confirm.setEnabled(false);
                    confirm.setClickable(false);

                } else if (type.compareToIgnoreCase("balancecheck") == 0) {
                    RequestBalanceEnq();
                    confirm.setEnabled(false);
                    confirm.setClickable(false);
                }
            }
        });
    }

    /**
     * Sends operation icw carrying the withdrawal amount; this part runs on the UI thread to show
     * the spinner and build the request, and the blocking wait is handed to a new thread.
     */
    private void RequestAepsWithdraw() {
        dialog.show();
        // Login values saved under the sharedlogin preferences; a missing value is sent as an
        // empty string.
        SharedPreferences settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();
        // The two lists are paired by index, so the i-th key names the i-th value; both hold 14
        // entries, and adding or moving an entry in one needs the same change in the other.
        ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        String urll = getString(R.string.domain_name);
        data.add(urll);
        data.add("icw");
        data.add(mcode);
        data.add(devid);
        data.add(devip);
        data.add(aadharno);
        // The bank IIN is sent under the key bankname here, whereas the balance enquiry sends the
        // bank name under that key.
        data.add(bankiin);
        // Coordinates are read from the intent on each call rather than from fields.
        data.add(getIntent().getStringExtra("lat"));
        data.add(getIntent().getStringExtra("lon"));
        data.add(pmobile);
        data.add(pname);
        data.add(tamount);
        data.add(devicedata);
        data.add(devicename);


        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("aadhar");
        key.add("bankname");
        key.add("lat");
        key.add("lon");
        key.add("mobile");
        key.add("customername");
        key.add("amount");
        key.add("devicedata");
        key.add("devicename");

        // The wait below blocks, so it runs on its own thread to keep the UI responsive.
        new Thread() {
            public void run() {
                GetResponce as = new GetResponce(ctx, key, data);
                try {
                    // get() waits for GetResponce's result; an interrupted wait or a failed task
                    // lands in the matching catch below.
                    String res = as.execute().get().toString();
                    JSONObject jObj = new JSONObject(res);

                    // The reply must have the shape {"icw":[{...}]}; only the first element is
                    // read, and a missing array or element raises JSONException.
                    JSONArray jsonarray = jObj.getJSONArray("icw");
                    jObj = jsonarray.getJSONObject(0);
                    // A statuscode without the substring TXN takes this branch, which also
                    // requires a ResponseStatus field.
                    if (!jObj.getString("statuscode").contains("TXN")) {
                        dialog.dismiss();
                        // On this reply the user is sent to Login; this screen is not finished,
                        // and its button stays disabled.
                        if (jObj.getString("ResponseStatus").contains("Your account not active")) {
                            showToast("Toast Other Device Is Logged Please Login Again !!");
                            startActivity(new Intent(ctx,Login.class));

                        }else {
                        // optString yields an empty string for a missing key, so a partial reply
                        // still reaches AepsReport with whatever fields it has.
                        String statuscode = jObj.getString("statuscode");
                        String status = jObj.optString("status");
                        String amounttxn = jObj.optString("amount_txn");
                        String aadhar = jObj.optString("aadhar");
                        String bankname = jObj.optString("bankname");
                        String account_no = jObj.optString("account_no");
                        String txn_mode = jObj.optString("txn_mode");
                        String bankrrn = jObj.optString("bankrrn");
                        String balance = jObj.optString("balance");
                        String datetime = jObj.optString("datetime");
                        String status1 = jObj.optString("status1");
                        Intent intent = new Intent(AepsConfirmation.this, AepsReport.class);
                        intent.putExtra("statuscode", statuscode);
                        intent.putExtra("amounttxn", amounttxn);
                        intent.putExtra("aadhar", aadhar);
                        intent.putExtra("bankname", bankname);
                        intent.putExtra("account_no", account_no);
                        intent.putExtra("txn_mode", txn_mode);
                        intent.putExtra("bankrrn", bankrrn);
                        intent.putExtra("balance", balance);
                        intent.putExtra("datetime", datetime);
                        intent.putExtra("status", status);
                        intent.putExtra("status1", status1);
                        startActivity(intent);
                        finish();
                    }
                        }else {
                        // In the TXN branch every field except status1 is read with getString, so
                        // one missing field raises JSONException and no report opens.
                        String statuscode = jObj.getString("statuscode");
                        String status = jObj.getString("status");
                        String amounttxn = jObj.getString("amount_txn");
                        String aadhar = jObj.getString("aadhar");
                        String bankname = jObj.getString("bankname");
                        String account_no = jObj.getString("account_no");
                        String txn_mode = jObj.getString("txn_mode");
                        String bankrrn = jObj.getString("bankrrn");
                        String balance = jObj.getString("balance");
                        String datetime = jObj.getString("datetime");
                        String status1 = jObj.optString("status1");
                        Intent intent = new Intent(AepsConfirmation.this, AepsReport.class);
                        intent.putExtra("statuscode", statuscode);
                        intent.putExtra("status", status);
                        intent.putExtra("amounttxn", amounttxn);
                        intent.putExtra("aadhar", aadhar);
                        intent.putExtra("bankname", bankname);
                        intent.putExtra("account_no", account_no);
                        intent.putExtra("txn_mode", txn_mode);
                        intent.putExtra("bankrrn", bankrrn);
                        intent.putExtra("balance", balance);
                        intent.putExtra("status1", status1);
                        intent.putExtra("datetime", datetime);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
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

    /**
     * Same flow as RequestAepsWithdraw, but with operation ibe, the bank name in place of the IIN,
     * an amount of "0", and reply array ibe.
     */
    private void RequestBalanceEnq() {
        dialog.show();
        SharedPreferences settings = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();
        ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        String urll = getString(R.string.domain_name);

        data.add(urll);
        data.add("ibe");
        data.add(mcode);
        data.add(devid);
        data.add(devip);
        data.add(aadharno);
        data.add(bank);
        data.add(getIntent().getStringExtra("lat"));
        data.add(getIntent().getStringExtra("lon"));
        data.add(pmobile);
        data.add(pname);
        // The amount slot must still be filled so the lists stay paired; a balance enquiry has no
        // amount, so it is sent as "0".
        data.add("0");
        data.add(devicedata);
        data.add(devicename);


        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("aadhar");
        key.add("bankname");
        key.add("lat");
        key.add("lon");
        key.add("mobile");
        key.add("customername");
        key.add("amount");
        key.add("devicedata");
        key.add("devicename");


        new Thread() {
            public void run() {
                GetResponce as = new GetResponce(ctx, key, data);
                try {
                    String res = as.execute().get().toString();
                    JSONObject jObj = new JSONObject(res);
                    JSONArray jsonarray = jObj.getJSONArray("ibe");
                    jObj = jsonarray.getJSONObject(0);
                    if (!jObj.getString("statuscode").contains("TXN")) {
                        dialog.dismiss();
                        if (jObj.getString("ResponseStatus").contains("Your account not active")) {
                            showToast("Toast Other Device Is Logged Please Login Again !!");
                            startActivity(new Intent(ctx,Login.class));

                        } else {
                            String statuscode = jObj.getString("statuscode");
                            // Unlike the withdrawal path, status is required here even on a non
                            // TXN reply, so a reply without it raises JSONException.
                            String status = jObj.getString("status");
                            String txn_mode = jObj.optString("txn_mode");
                            String datetime = jObj.optString("datetime");
                            String amounttxn = jObj.optString("amount_txn");
                            String aadhar = jObj.optString("aadhar");
                            String bankname = jObj.optString("bankname");
                            String account_no = jObj.optString("account_no");
                            String bankrrn = jObj.optString("bankrrn");
                            String balance = jObj.optString("balance");
                            String status1 = jObj.optString("status1");
                            Intent intent = new Intent(AepsConfirmation.this, AepsReport.class);
                            intent.putExtra("statuscode", statuscode);
                            intent.putExtra("amounttxn", amounttxn);
                            intent.putExtra("aadhar", aadhar);
                            intent.putExtra("bankname", bankname);
                            intent.putExtra("account_no", account_no);
                            intent.putExtra("txn_mode", txn_mode);
                            intent.putExtra("bankrrn", bankrrn);
                            intent.putExtra("balance", balance);
                            intent.putExtra("datetime", datetime);
                            intent.putExtra("status", status);
                            intent.putExtra("status1", status1);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        String statuscode = jObj.getString("statuscode");
                        String status = jObj.getString("status");
                        String amounttxn = jObj.getString("amount_txn");
                        String aadhar = jObj.getString("aadhar");
                        String bankname = jObj.getString("bankname");
                        String account_no = jObj.getString("account_no");
                        String txn_mode = jObj.getString("txn_mode");
                        String bankrrn = jObj.getString("bankrrn");
                        String balance = jObj.getString("balance");
                        String datetime = jObj.getString("datetime");
                        String status1 = jObj.optString("status1");
                        Intent intent = new Intent(AepsConfirmation.this, AepsReport.class);
                        intent.putExtra("statuscode", statuscode);
                        intent.putExtra("status", status);
                        intent.putExtra("amounttxn", amounttxn);
                        intent.putExtra("aadhar", aadhar);
                        intent.putExtra("bankname", bankname);
                        intent.putExtra("account_no", account_no);
                        intent.putExtra("txn_mode", txn_mode);
                        intent.putExtra("bankrrn", bankrrn);
                        intent.putExtra("balance", balance);
                        intent.putExtra("status1", status1);
                        intent.putExtra("datetime", datetime);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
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

    /**
     * Runs on the UI thread, so worker threads can call it. A message containing Toast is shown
     * from its first space onward, e.g. "Toast ExecutionException" shows " ExecutionException"
     * with the leading space kept; any other message is only logged under the tag result.
     */
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (toast.contains("Toast")) {
                    String t = toast.substring(toast.indexOf(' '));
                    Toast.makeText(ctx, t, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("result", toast);
                }

            }
        });

    }

    //Action of Action bar button //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow enabled in onCreate closes this screen without sending anything.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
