/*
 * Screen for requesting a withdrawal of AePS wallet money to a bank account: it shows the member
 * from saved login preferences, fills a bank spinner from the server, prefills saved payout
 * details, checks the form and sends the request. onCreate starts the bank-list fetch and shows a
 * terms dialog, and only that dialog's OK button starts the prefill fetch, so the two replies can
 * arrive in either order. Each request runs on its own thread, blocks on GetResponce for a JSON
 * string and hands UI work back through runOnUiThread via setdata, updateUI and showToast. The
 * fields bank_name, arrayAdapter, selectedbank and accounttypeselected are shared by these threads
 * and the spinner listeners, and submitDetails reads the last two once the checks pass.
 */
package com.dornevel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AepswithdrawalRequest extends AppCompatActivity {

    /**
     * Lets anonymous listeners and worker threads pass the activity as a Context without writing
     * AepswithdrawalRequest.this.
     */
    Context ctx = this;
    @BindView(R.id.memberid)
    TextView memberid;
    @BindView(R.id.membername)
    TextView membername;
    @BindView(R.id.walletbal)
    EditText walletbal;
    @BindView(R.id.withdrawamount)
    EditText withdrawamount;
    @BindView(R.id.bankname)
    EditText bankname;
    @BindView(R.id.inputbankedit)
    TextInputLayout inputbankedit;
    @BindView(R.id.bankspinner)
    SearchableSpinnerBank bankspinner;
    @BindView(R.id.accountname)
    EditText accountname;
    @BindView(R.id.accountno)
    EditText accountno;
    @BindView(R.id.reenteraccount)
    EditText reenteraccount;
    @BindView(R.id.accounttype)
    Spinner accounttype;
    /**
     * Choices for the accounttype spinner; submitDetails sends the selected label, not its index.
     */
    ArrayList<String> Accounttype = new ArrayList<>();
    /**
     * Starts empty and changes only through the accounttype listener.
     */
    String accounttypeselected = "";
    @BindView(R.id.ifsccode)
    EditText ifsccode;
    @BindView(R.id.submit)
    Button submit;
    /**
     * Text of the chosen bank-spinner row, set by its listener; null until a selection event
     * fires, and submitDetails sends it under the key bankname.
     */
    String selectedbank;

    /**
     * Shared non-cancelable progress dialog built in onCreate; getLoadAPI and submitDetails show
     * it, and each worker thread dismisses it when it finishes.
     */
    private Dialog dialog;
    /**
     * Adapter for the bank spinner, created by setdata; it stays null until the bank list arrives,
     * which updateUI checks before using it.
     */
    ArrayAdapter arrayAdapter;
    /**
     * Index 0 holds the placeholder Select Bank, which the submit check rejects; server bank names
     * follow from index 1 in response order.
     */
    ArrayList<String> bank_name = new ArrayList<>();
    SharedPreferences settings;

    String member_id,member_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepswithdrawal_request);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("AePS Withdraw Request");
        settings = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.customdialodspinner);
        dialog.setCancelable(false);
        // Missing keys yield empty strings, so the header shows blanks rather than failing.
        member_id = settings.getString("memberid", "").toString();
        member_name = settings.getString("membername", "").toString();
        memberid.setText(member_id);
        membername.setText(member_name);
        // Added before the fetch starts so the placeholder stays at index 0 ahead of every server
        // name.
        bank_name.add("Select Bank");
        getBankListAPI();
        // The terms dialog cannot be cancelled, and its OK button is the only path to getLoadAPI.
        showTermsPOPUP();//show terms
        Accounttype.add("Saving Account");
        Accounttype.add("Current Account");
        // This local adapter is for account types and shadows the bank adapter field, which it
        // leaves null.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, Accounttype);
        accounttype.setAdapter(arrayAdapter);
        accounttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                accounttypeselected = accounttype.getSelectedItem().toString();
                System.out.println("accountselected is" + accounttypeselected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        withdrawamount.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        accountname.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ifsccode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        bankspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedbank = bankspinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is toasted. Each emptiness test
                // with compareToIgnoreCase is zero only for an empty string, so a field holding
                // only spaces passes.
                if (withdrawamount.getText().toString().compareToIgnoreCase("")==0){
                    Toast.makeText(AepswithdrawalRequest.this, "Please Enter Withdrawal Amount", Toast.LENGTH_SHORT).show();
                }
                else if(bankspinner.getSelectedItem() == null || bankspinner.getSelectedItem().toString().compareToIgnoreCase("Select Bank")==0){
                    Toast.makeText(AepswithdrawalRequest.this, "Please Select Bank Name", Toast.LENGTH_SHORT).show();
                }
                else if(accountname.getText().toString().compareToIgnoreCase("")==0){
                    Toast.makeText(AepswithdrawalRequest.this, "Please Enter Account Holder Name", Toast.LENGTH_SHORT).show();
                }
                else if (accountno.getText().toString().compareToIgnoreCase("")==0){
                    Toast.makeText(AepswithdrawalRequest.this, "Please Enter Account No.", Toast.LENGTH_SHORT).show();
                }
                else if (reenteraccount.getText().toString().compareToIgnoreCase("")==0){
                    Toast.makeText(AepswithdrawalRequest.this, "Please Re- Enter Account No.", Toast.LENGTH_SHORT).show();
                }
                else if (accountno.getText().toString().compareToIgnoreCase(reenteraccount.getText().toString())!=0) {
                    Toast.makeText(AepswithdrawalRequest.this, "Account Number Not Match !! Please try again", Toast.LENGTH_SHORT).show();
                }
                else if (ifsccode.getText().toString().compareToIgnoreCase("")==0){
                    Toast.makeText(AepswithdrawalRequest.this, "Please Enter IFSC Code", Toast.LENGTH_SHORT).show();
                }else {
                    submitDetails();
                }
            }
        });
    }
    /**
     * Builds a modal terms dialog whose OK button dismisses it and then starts getLoadAPI on the
     * UI thread, so the prefill request never runs before the user accepts.
     */
    private void showTermsPOPUP() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AepswithdrawalRequest.this);
        builder.setTitle("Terms Of Use");
        builder.setCancelable(false);
        builder.setMessage("\n * Minimum Amount must be Rs. 1000/- . \n\n *  Wallet Name & Account Name Must be same \n (If not, provide letter pad of your Organization)\n\n * Rural bank is not allowed . \n\n  * Payout TAT minimum 24 Hours Maximum 72 Hours Bank Working Hour. \n\n  * Amount will be credit in your bank account in banking hours minimum \nT+1 day or maximum T+3 days");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getLoadAPI();
            }
        });
        builder.show();
    }

    /**
     * Fetches the bank list on a new thread and appends each name to bank_name before setdata
     * installs the spinner adapter. It does not show the progress dialog itself but dismisses it
     * when done.
     */
    private void getBankListAPI() {
        final SharedPreferences settings = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();
        // key and data are parallel lists: entry i of key names entry i of data, so both must grow
        // in the same order.
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        String urll = getString(R.string.domain_name);
        data.add(urll);
        data.add("ipay_getbanks");
        data.add(mcode);
        data.add(devid);
        data.add(devip);
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        System.out.print("key=" + key + "\n data=" + data);

        new Thread() {
            public void run() {
                GetResponce task = new GetResponce(ctx, key, data);
                try {
                    // get() blocks this worker thread until the task delivers its response string,
                    // which keeps the UI thread free.
                    String res = task.execute().get();
                    // The raw response goes to showToast, which displays it only if it contains
                    // Toast and otherwise logs it.
                    showToast(res);

                    JSONArray jsonarray;
                    JSONObject jsonobject = new JSONObject(res);
                    // Expected shape: an object whose ipay_getbanks array holds a status object at
                    // index 0.
                    jsonarray = jsonobject.getJSONArray("ipay_getbanks");
                    System.out.println("moh response"+res);
                    JSONObject jObj = jsonarray.getJSONObject(0);
                    // A substring test, so any ResponseCode containing the digit 1 counts as
                    // success.
                    if (jObj.getString("ResponseCode").contains("1")) {
                        String response_status = jObj.getString("ResponseStatus");
                        // On success ResponseStatus is itself JSON text, an array of objects each
                        // with a bank_name field, so it is parsed a second time.
                        JSONArray jarr = new JSONArray(response_status);
                        for (int i= 0; i<jarr.length(); i++){
                            JSONObject jpb = jarr.getJSONObject(i);
                            bank_name.add(jpb.getString("bank_name"));
                        }
                        setdata();
                    }  else {
                        // This status text is read as the session being taken over by another
                        // device, so the Login screen is opened; any other failure toasts the
                        // status and closes this screen.
                        if (jObj.getString("ResponseStatus").contains("Your account not active")) {
                            showToast("Toast Other Device Is Logged Please Login Again !!");
                            startActivity(new Intent(ctx, Login.class));
                        } else {
                            showToast("Toast " + jObj.getString("ResponseStatus"));
                            finish();
                        }
                    }
                } catch (InterruptedException e) {
                    showToast("Toast InterruptedException");
                } catch (ExecutionException e) {
                    showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    // Malformed JSON is only printed: no toast appears and setdata is not called.
                    e.printStackTrace();
                }
                // Runs after every outcome, including each caught exception.
                dialog.dismiss();
            }
        }.start();
    }

    /**
     * Replaces the bank adapter on the UI thread with one over the shared bank_name list; it runs
     * after all names are appended because the adapter reads that list directly.
     */
    public void setdata() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrayAdapter = new ArrayAdapter(ctx, android.R.layout.simple_list_item_1, bank_name);
                bankspinner.setAdapter(arrayAdapter);
            }
        });
    }

    /**
     * Posts to the UI thread. A string containing Toast is shown from its first space on, so Toast
     * Invalid IFSC displays Invalid IFSC with a leading space kept; any other string, such as a
     * raw server reply, goes to the debug log under the tag result.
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
     * Shows the shared progress dialog; every outcome, the exception paths too, dismisses it.
     */
    private void getLoadAPI() {
        // Shown before the thread starts so the dialog covers the form while the saved details
        // load.
        dialog.show();
        final SharedPreferences settings = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        String urll = getString(R.string.domain_name);
        data.add(urll);
        data.add("bank_withdraw_load");
        data.add(mcode);
        data.add(devid);
        data.add(devip);
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        System.out.println("Key="+key+"\n Data="+data);
        new Thread() {
            public void run() {
                GetResponce task = new GetResponce(ctx, key, data);
                try {
                    String res = task.execute().get();
                    showToast(res);

                    JSONArray jsonarray;
                    JSONObject jsonobject = new JSONObject(res);
                    // The reply array is keyed by the operation name that was sent, here
                    // bank_withdraw_load.
                    jsonarray = jsonobject.getJSONArray("bank_withdraw_load");

                    JSONObject jObj = jsonarray.getJSONObject(0);
                    if (jObj.getString("ResponseCode").contains("1")) {
                        dialog.dismiss();
                        // optString yields an empty string for any missing field, which updateUI
                        // writes as blank text and treats as no saved bank.
                        String balance = jObj.optString("balance");
                        String bankname = jObj.optString("bankname");
                        String accountname = jObj.optString("accountname");
                        String accountno = jObj.optString("accountnumber");
                        String ifsccode = jObj.optString("ifsc_code");

                        updateUI(balance, bankname, accountname, accountno, ifsccode);
                    } else {
                        dialog.dismiss();
                        if (jObj.getString("ResponseStatus").contains("Your account not active")) {
                            showToast("Toast Other Device Is Logged Please Login Again !!");
                            startActivity(new Intent(AepswithdrawalRequest.this, Login.class));
                        } else {
                            // Unlike the bank-list failure path, this one keeps the screen open so
                            // details can still be entered by hand.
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
                dialog.dismiss();
            }
        }.start();
    }

    /**
     * Called only after the click handler's checks pass. Sends the form with the device fields;
     * amount, account name and IFSC go as typed, already upper-cased by their input filters.
     */
    private void submitDetails() {
        dialog.show();
        final SharedPreferences settings = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        String urll = getString(R.string.domain_name);
        data.add(urll);
        data.add("bank_withdraw");
        data.add(mcode);
        data.add(devid);
        data.add(devip);
        // These six values line up with the six keys added after loginip; reordering one list
        // without the other sends values under the wrong names.
        data.add(withdrawamount.getText().toString());
        // The spinner's text from its listener, not the row index.
        data.add(selectedbank);
        data.add(accountname.getText().toString());
        data.add(accountno.getText().toString());
        // Still empty if no account-type selection event has fired.
        data.add(accounttypeselected);
        data.add(ifsccode.getText().toString());
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("amount");
        key.add("bankname");
        key.add("accountname");
        key.add("accountnumber");
        key.add("accounttype");
        key.add("ifsccode");
        System.out.println("Key="+key+"\n Data="+data);
        new Thread() {
            public void run() {
                GetResponce task = new GetResponce(ctx, key, data);
                try {
                    String res = task.execute().get();
                    showToast(res);

                    JSONArray jsonarray;
                    JSONObject jsonobject = new JSONObject(res);
                    jsonarray = jsonobject.getJSONArray("bank_withdraw");

                    JSONObject jObj = jsonarray.getJSONObject(0);
                    // Success toasts the server's status text and closes the screen; failures keep
                    // the form filled so it can be sent again.
                    if (jObj.getString("ResponseCode").contains("1")) {
                        dialog.dismiss();
                        jObj.getString("ResponseStatus");
                        showToast("Toast " + jObj.getString("ResponseStatus"));
                      finish();
                    } else {
                        dialog.dismiss();
                        if (jObj.getString("ResponseStatus").contains("Your account not active")) {
                            showToast("Toast Other Device Is Logged Please Login Again !!");
                            startActivity(new Intent(AepswithdrawalRequest.this, Login.class));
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
                dialog.dismiss();
            }
        }.start();
    }

    /**
     * Before setdata has created arrayAdapter the spinner has no banks, so no bank is selected.
     */
    private void updateUI(final String bal, final String bank, final String accname, final String accno, final String ifsc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                walletbal.setText(bal);
                accountname.setText(accname);
                accountno.setText(accno);
                // Both account fields get the saved number so the match check passes without
                // retyping.
                reenteraccount.setText(accno);
                ifsccode.setText(ifsc);
                // An empty saved bank selects the placeholder at index 0.
                if (bank.compareToIgnoreCase("")==0){
                    bankspinner.setSelection(0);
                }else {
                    // indexOf needs the exact, case-sensitive name as stored in bank_name and
                    // returns -1 when it is absent.
                    int pos = bank_name.indexOf(bank);
                    bankspinner.setSelection(pos);
                    // Notifies the spinner only once setdata has installed the bank adapter.
                    if (arrayAdapter != null) arrayAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case handles the up arrow enabled in onCreate by closing this screen.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
