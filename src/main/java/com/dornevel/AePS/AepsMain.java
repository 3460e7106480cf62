/*
 * Collects an Aadhaar number, a bank, a name, a mobile number and, for withdrawals, an amount,
 * then captures one fingerprint through an installed RD service app and passes everything to
 * AepsConfirmation. onCreate shows a progress dialog, loads the bank list on a worker thread and
 * wires the listeners; once the typed number reaches 12 digits, a second request looks up the
 * member name and fills the name field. The proceed button checks the inputs in a fixed order,
 * records the transaction type in selectedchoice, and launches the capture intent with request
 * code 2, carrying the XML built by getPIDOptions. onActivityResult parses the returned PID XML,
 * rejects device errors and starts the confirmation screen with the values this activity
 * collected. Network threads reach the UI only through the runOnUiThread helpers setNameValue,
 * showToast and setdata.
 */
package com.dornevel.AePS;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dornevel.AePS.global.Verhoeff;
import com.dornevel.AePS.maskedittext.MaskedEditText;
import com.dornevel.AePS.model.Opts;
import com.dornevel.AePS.model.PidData;
import com.dornevel.AePS.model.PidOptions;
import com.dornevel.GetResponce;
import com.dornevel.Login;
import com.dornevel.NewHomeActivity;
import com.dornevel.R;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AepsMain extends AppCompatActivity {
    @BindView(R.id.result)
    EditText result;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.mobile)
    EditText mobile;
    @BindView(R.id.terms)
    CheckBox terms;
    @BindView(R.id.balancecheck)
    RadioButton balancecheck;
    @BindView(R.id.proceed)
    Button proceed;
    /**
     * Shows the raw PID XML after a successful withdraw capture. It is looked up by the same view
     * id as the bound result field, so both refer to one widget.
     */
    EditText resultdata;
    /**
     * Holds the last parsed capture response. The serializer field is created in onCreate and used
     * only to read PID_DATA in onActivityResult.
     */
    private PidData pidData = null;
    private Serializer serializer = null;
    @BindView(R.id.bankspinner)
    Spinner bankspinner;
    /**
     * BankName and BankIIN are parallel lists: index i of one describes the same bank as index i
     * of the other. The spinner shows BankName, so a spinner position indexes BankIIN directly.
     * Index 0 is the placeholder pair added in onCreate.
     */
    ArrayList<String> BankName = new ArrayList<>();
    ArrayList<String> BankIIN = new ArrayList<>();
    /**
     * Transaction type, "withdraw" or "balancecheck". The radio listener sets it, and the proceed
     * handler sets it again just before capture. onActivityResult branches on it to decide which
     * extras go to the confirmation screen.
     */
    String selectedchoice = "";
    Context ctx = this;
    /**
     * Stays "" until a device radio is checked, and the proceed handler treats "" like the first
     * device choice. devicename is the value actually forwarded to the confirmation screen.
     */
    String choosendevice = "";
    /**
     * bankname and bankiin stay empty until the user picks a spinner row other than the
     * placeholder.
     */
    String bankname = "";
    String bankiin = "";
    String devicename = "";
    @BindView(R.id.withdrawaeps)
    RadioButton withdrawaeps;
    RadioGroup radiogroup, selecteddevice;
    @BindView(R.id.amount)
    EditText amount;
    TextInputLayout amounttextinput;
    /**
     * Aadhaar digits with dashes removed. The text watcher refreshes it on every edit and the
     * withdraw branch of the proceed handler refreshes it again. It is both the name-lookup
     * parameter and the number forwarded to the confirmation screen.
     */
    String aadharNo;
    MaskedEditText aadhanrnew;
    /**
     * Non-cancelable progress dialog. It is shown while a network call runs and dismissed on each
     * outcome path, which keeps the user from interacting until the call returns.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_main);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The dialog must exist before getBankListAPI below, because that method shows it straight
        // away.
        dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.customdialodspinner);
        dialog.setCancelable(false);
        serializer = new Persister();
        // The placeholder pair is added before the bank request starts, so fetched banks are
        // appended after it and index 0 stays reserved. The proceed handler reads position 0 as
        // "no bank selected".
        BankName.add("Select Bank Name");
        BankIIN.add("0");
        getBankListAPI();
        bankspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and leaves the previous bankname and bankiin
                // untouched. For position 3, bankname becomes the third fetched bank and bankiin
                // becomes BankIIN.get(3), its matching code.
                if(i==0) {
                } else {
                    bankname = bankspinner.getSelectedItem().toString();
                    bankiin = BankIIN.get(i).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        aadhanrnew = (MaskedEditText) findViewById(R.id.extaadharno);
        resultdata = findViewById(R.id.result);
        radiogroup = findViewById(R.id.radiogroup);
        selecteddevice = findViewById(R.id.selecteddevice);
        amounttextinput = findViewById(R.id.amounttextinput);

        aadhanrnew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any dashes are stripped before use, so "1234-5678-9012" becomes "123456789012".
                // filter then starts the name lookup once the cleaned text is exactly 12
                // characters long.
                aadharNo = aadhanrnew.getText().toString();
                if(aadharNo.contains("-")) {
                    aadharNo = aadharNo.replaceAll("-", "").trim();
                }
                String text = aadharNo.toString().toLowerCase(Locale.getDefault());
                filter(text);
            }
        });

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Switching the type also shows or hides the amount input, because only
                // withdrawals send an amount. Any other checked id falls back to "withdraw".
                switch (i) {
                    case R.id.withdrawaeps:
                        amounttextinput.setVisibility(View.VISIBLE);
                        amount.setVisibility(View.VISIBLE);
                        selectedchoice = "withdraw";
                        break;
                    case R.id.balancecheck:
                        selectedchoice = "balancecheck";
                        amount.setVisibility(View.GONE);
                        amounttextinput.setVisibility(View.GONE);
                        break;
                    default:
                        selectedchoice = "withdraw";
                        break;
                }
            }
        });

        selecteddevice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Ids other than the two device buttons leave choosendevice unchanged.
                switch (i) {
                    case R.id.mantra:
                        choosendevice = "mantra";
                        break;
                    case R.id.morpho:
                        choosendevice = "morpho";
                        break;
                }
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Withdraw path. The checks run in this order: Aadhaar present, Aadhaar valid,
                // bank chosen, name, mobile present, mobile length, amount, terms. The first
                // failure shows a toast and nothing after it is checked.
                if (withdrawaeps.isChecked()) {
                    amount.setVisibility(View.VISIBLE);
                    amounttextinput.setVisibility(View.VISIBLE);
                    aadharNo = aadhanrnew.getText().toString();
                    if(aadharNo.contains("-")) {
                        aadharNo = aadharNo.replaceAll("-","").trim();
                    }
                    // Emptiness is tested on the raw field text, while the validity check below
                    // uses the dash-free aadharNo.
                    if (aadhanrnew.getText().toString().compareToIgnoreCase("") == 0) {
                        Toast.makeText(AepsMain.this, "Please Enter Aadhar No.", Toast.LENGTH_SHORT).show();
                    } else {
                        // A valid number has exactly 12 characters after dash removal and passes
                        // the Verhoeff checksum, so a mistyped final digit fails even at the right
                        // length. An invalid number returns early instead of reaching the nested
                        // checks.
                        if (aadharNo.length() == 12 && Verhoeff.validateVerhoeff(aadharNo)) {
                        } else {
                            Toast.makeText(AepsMain.this, "Please Enter Valid Aadhar No.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (bankspinner.getSelectedItemPosition() == 0) {
                            Toast.makeText(AepsMain.this, "Please Select Bank", Toast.LENGTH_SHORT).show();
                        } else {
                            if (name.getText().toString().compareToIgnoreCase("") == 0) {
                                Toast.makeText(AepsMain.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
                            } else {
                                if (mobile.getText().toString().compareToIgnoreCase("") == 0) {
                                    Toast.makeText(AepsMain.this, "Please Enter Mobile No.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only a minimum length of 10 characters is enforced; longer
                                    // input passes.
                                    if (mobile.getText().toString().length() < 10) {
                                        Toast.makeText(AepsMain.this, "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The amount is only checked for being non-empty, and it
                                        // is forwarded as typed.
                                        if (amount.getText().toString().compareToIgnoreCase("") == 0) {
                                            Toast.makeText(AepsMain.this, "Please Enter Amount", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (terms.isChecked()) {
                                                // Set here regardless of the radio listener, because
                                                // onActivityResult relies on it to choose what to
                                                // forward after capture.
                                                selectedchoice = "withdraw";
                                                // This device choice needs two companion packages.
                                                // Each is checked in turn, and the first one without
                                                // a launch intent sends the user to its store page
                                                // instead of capturing. Capture starts only when
                                                // both packages resolve.
                                                if(choosendevice == "mantra") {
                                                    devicename = "mantra";
                                                    String pckg = "com.mantra.rdservice";
                                                    String pckg1 = "com.mantra.clientmanagement";
                                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pckg);
                                                    Intent launchIntent1 = getPackageManager().getLaunchIntentForPackage(pckg1);
                                                    if (launchIntent == null) {
                                                        DownloadApplication(pckg);
                                                    } else {
                                                        if (launchIntent1 == null) {
                                                            DownloadApplication(pckg1);
                                                        } else {
                                                            try {
                                                                // getPIDOptions returns null if serialization fails.
                                                                // In that case nothing is launched and no message is
                                                                // shown.
                                                                String pIDOptions = getPIDOptions();
                                                                if (pIDOptions != null) {
                                                                    Log.e("PidOptions", pIDOptions);
                                                                    Intent fingerIntent = new Intent();
                                                                    // The capture intent carries only an action, so
                                                                    // Android resolves whichever installed app handles
                                                                    // it. The result returns to onActivityResult under
                                                                    // request code 2.
                                                                    fingerIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                                                    fingerIntent.putExtra("PID_OPTIONS", pIDOptions);
                                                                    startActivityForResult(fingerIntent, 2);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                } else if (choosendevice == "morpho") {
                                                    devicename = "morpho";
                                                    String morpho = "com.scl.rdservice";
                                                    Intent morphofinger = getPackageManager().getLaunchIntentForPackage(morpho);
                                                    if(morphofinger == null) {
                                                        DownloadApplication(morpho);
                                                    } else {
                                                        try {
                                                            String pIDOptions = getPIDOptions();
                                                            if (pIDOptions != null) {
                                                                Log.e("PidOptions", pIDOptions);
                                                                Intent fingerIntent = new Intent(
                                                                        "in.gov.uidai.rdservice.fp.CAPTURE"
                                                                );
                                                                fingerIntent.setPackage("com.scl.rdservice");
                                                                fingerIntent.putExtra("PID_OPTIONS", pIDOptions);
                                                                startActivityForResult(fingerIntent, 2);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } else {
                                                    // When no device radio is checked, choosendevice is
                                                    // still "" and the flow takes the same route as the
                                                    // first device choice, including its two-package
                                                    // check.
                                                    devicename = "mantra";
                                                    String pckg = "com.mantra.rdservice";
                                                    String pckg1 = "com.mantra.clientmanagement";
                                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pckg);
                                                    Intent launchIntent1 = getPackageManager().getLaunchIntentForPackage(pckg1);
                                                    if (launchIntent == null) {
                                                        DownloadApplication(pckg);
                                                    } else {
                                                        if (launchIntent1 == null) {
                                                            DownloadApplication(pckg1);
                                                        } else {
                                                            try {
                                                                String pIDOptions = getPIDOptions();
                                                                if (pIDOptions != null) {
                                                                    Log.e("PidOptions", pIDOptions);
                                                                    Intent fingerIntent = new Intent();
                                                                    fingerIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                                                    fingerIntent.putExtra("PID_OPTIONS", pIDOptions);
                                                                    startActivityForResult(fingerIntent, 2);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(AepsMain.this, "Please Accept Terms and Conditions !", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (balancecheck.isChecked()) {
                    // Balance path: the same checks as withdraw, minus the amount. This local
                    // shadows the aadharNo field. The number forwarded later comes from the field,
                    // which the text watcher keeps in step with the same stripped text.
                    String aadharNo = aadhanrnew.getText().toString();
                    amount.setVisibility(View.GONE);
                    amounttextinput.setVisibility(View.GONE);
                    if(aadharNo.contains("-")) {
                        aadharNo = aadharNo.replaceAll("-","").trim();
                    }
                    if (aadhanrnew.getText().toString().compareToIgnoreCase("") == 0) {
                        Toast.makeText(AepsMain.this, "Please Enter Aadhar No.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (aadharNo.length() == 12 && Verhoeff.validateVerhoeff(aadharNo)) {
                        } else {
                            Toast.makeText(AepsMain.this, "Please Enter Valid Aadhar No.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (bankspinner.getSelectedItemPosition() == 0) {
                            Toast.makeText(AepsMain.this, "Please Select Bank", Toast.LENGTH_SHORT).show();
                        } else {
                            if (name.getText().toString().compareToIgnoreCase("") == 0) {
                                Toast.makeText(AepsMain.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
                            } else {
                                if (mobile.getText().toString().compareToIgnoreCase("") == 0) {
                                    Toast.makeText(AepsMain.this, "Please Enter Mobile No.", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (mobile.getText().toString().length() < 10) {
                                        Toast.makeText(AepsMain.this, "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (terms.isChecked()) {
                                            selectedchoice = "balancecheck";
                                            // Device handling here mirrors the withdraw branch;
                                            // only the selectedchoice value set above differs.
                                            if (choosendevice == "mantra") {
                                                devicename = "mantra";
                                                String pckg = "com.mantra.rdservice";
                                                String pckg1 = "com.mantra.clientmanagement";
                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pckg);
                                                Intent launchIntent1 = getPackageManager().getLaunchIntentForPackage(pckg1);
                                                if (launchIntent == null) {
                                                    DownloadApplication(pckg);
                                                } else {
                                                    if (launchIntent1 == null) {
                                                        DownloadApplication(pckg1);
                                                    } else {
                                                        try {
                                                            String pIDOptions = getPIDOptions();
                                                            if (pIDOptions != null) {
                                                                Log.e("PidOptions", pIDOptions);
                                                                Intent fingerIntent = new Intent();
                                                                fingerIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                                                fingerIntent.putExtra("PID_OPTIONS", pIDOptions);
                                                                startActivityForResult(fingerIntent, 2);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } else if (choosendevice == "morpho") {
                                                devicename = "morpho";
                                                String morpho = "com.scl.rdservice";
                                                Intent morphofinger = getPackageManager().getLaunchIntentForPackage(morpho);
                                                if(morphofinger == null) {
                                                    DownloadApplication(morpho);
                                                } else {
                                                    try {
                                                        String pIDOptions = getPIDOptions();
                                                        if (pIDOptions != null) {
                                                            Log.e("PidOptions", pIDOptions);
                                                            Intent fingerIntent = new Intent(
                                                                    "in.gov.uidai.rdservice.fp.CAPTURE"
                                                            );
                                                            fingerIntent.setPackage("com.scl.rdservice");
                                                            fingerIntent.putExtra("PID_OPTIONS", pIDOptions);
                                                            startActivityForResult(fingerIntent, 2);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                devicename = "mantra";
                                                String pckg = "com.mantra.rdservice";
                                                String pckg1 = "com.mantra.clientmanagement";
                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pckg);
                                                Intent launchIntent1 = getPackageManager().getLaunchIntentForPackage(pckg1);
                                                if (launchIntent == null) {
                                                    DownloadApplication(pckg);
                                                } else {
                                                    if (launchIntent1 == null) {
                                                        DownloadApplication(pckg1);
                                                    } else {
                                                        try {
                                                            String pIDOptions = getPIDOptions();
                                                            if (pIDOptions != null) {
                                                                Log.e("PidOptions", pIDOptions);
                                                                Intent fingerIntent = new Intent();
                                                                fingerIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                                                fingerIntent.putExtra("PID_OPTIONS", pIDOptions);
                                                                startActivityForResult(fingerIntent, 2);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Toast.makeText(AepsMain.this, "Please Accept Terms and Conditions !", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The text is digits after dash removal, so lowercasing does not change its length. Each edit
     * that leaves exactly 12 characters starts a new lookup, before any checksum check; 11 or 13
     * characters start none.
     */
    public void filter(String charText) {
        if(charText.toLowerCase(Locale.getDefault()).length() == 12) {
            getNameByAdhar();
        }
    }

    /**
     * Fetches the member name for aadharNo and writes it into the name field. The request runs on
     * a new thread because get() below waits for the response. UI updates go through setNameValue
     * and showToast, which post to the UI thread.
     */
    private void getNameByAdhar() {

        dialog.show();

        // Session values stored under the login preferences file. A missing key becomes an empty
        // string rather than null.
        SharedPreferences settings = getSharedPreferences(
                getString(com.dornevel.R.string.sharedlogin),
                Context.MODE_PRIVATE
        );

        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();

        // key and data are filled in the same order, so each key sits at the same index as its
        // value: url, operation "iname", mcode, deviceid, loginip and aadhar.
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();

        String urll = getString(com.dornevel.R.string.domain_name);

        data.add(urll);
        data.add("iname");
        data.add(mcode);
        data.add(devid);
        data.add(devip);
        data.add(aadharNo);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("aadhar");

        new Thread() {
            @Override
            public void run() {
                GetResponce responce = new GetResponce(ctx, key, data);

                try {
                    // get() declares InterruptedException and ExecutionException, which are caught
                    // below. The expected reply is an object whose "iname" array holds a result
                    // object with ResponseCode and, on success, membername.
                    String res = responce.execute().get().toString();
                    JSONObject jObj = new JSONObject(res);
                    JSONObject jsonObject = jObj.getJSONArray("iname").getJSONObject(0);

                    // Any ResponseCode that contains the character 1 counts as success. Any other
                    // code clears the name field by setting it to "".
                    if(jsonObject.getString("ResponseCode").contains("1")) {
                        AepsMain.this.dialog.dismiss();
                        setNameValue(jsonObject.getString("membername").toString());
                    } else {
                        AepsMain.this.dialog.dismiss();
                        setNameValue("");
                    }
                } catch (InterruptedException e) {
                    // The "Toast" prefix is what makes showToast display this message; without it
                    // the text would only be logged.
                    AepsMain.this.showToast("Toast InterruptedException");
                    AepsMain.this.dialog.dismiss();
                } catch (ExecutionException e) {
                    AepsMain.this.dialog.dismiss();
                    AepsMain.this.showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    // A malformed reply only dismisses the dialog, and the name field keeps
                    // whatever text it had.
                    e.printStackTrace();
                    AepsMain.this.dialog.dismiss();
                }
                // This final dismiss runs on every path, including the ones that have already
                // dismissed.
                AepsMain.this.dialog.dismiss();
            }
        }.start();

    }

    /**
     * Posts to the UI thread, because getNameByAdhar calls this from its worker thread.
     */
    private void setNameValue(final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                name.setText(value);
            }
        });
    }

    /**
     * Builds the PID_OPTIONS XML by serializing a PidOptions with Simple XML. fCount comes from
     * fingerCount (1), iCount and pCount are 0, pidVer is 2.0, timeout is 10000 and env is P. Any
     * exception is logged and null is returned, and the callers read null as "do not launch".
     */
    private String getPIDOptions() {
        int fingerCount = 1;
        try {
            String pidVer = "2.0";
            String timeOut = "10000";
            String posh = "UNKNOWN";
            Opts opts = new Opts();
            opts.fCount = String.valueOf(fingerCount);
            opts.fType = "0";
            opts.iCount = "0";
            opts.iType = "0";
            opts.pCount = "0";
            opts.pType = "0";
            opts.format = "0";
            opts.pidVer = pidVer;
            opts.timeout = timeOut;
            opts.posh = posh;
            opts.env = "P";

            PidOptions pidOptions = new PidOptions();
            pidOptions.ver = "1.0";
            pidOptions.Opts = opts;
            // A fresh local Persister writes the options; the serializer field is kept for reading
            // results.
            Serializer serializer = new Persister();
            StringWriter writer = new StringWriter();
            serializer.write(pidOptions, writer);
            return writer.toString();
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled, and every capture launch uses it. A result that is not
        // RESULT_OK, or one with no data, does nothing.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        try {
                            // The three branches differ only in their extras. Withdraw forwards
                            // the amount and shows the raw XML. Balancecheck omits both. Any other
                            // value is forwarded as a withdrawal with an amount.
                            if(selectedchoice == "withdraw") {
                                String resultvalue = data.getStringExtra("PID_DATA");
                                // PID_DATA is XML from the capture app. An errCode of "0" means
                                // the capture succeeded; any other code shows errInfo and stops.
                                pidData = serializer.read(PidData.class, resultvalue);
                                if (!pidData._Resp.errCode.equals("0")) {
                                    Toast.makeText(ctx, "Error: " + pidData._Resp.errInfo, Toast.LENGTH_SHORT).show();
                                } else {
                                    // A DNC or DNR extra, whatever its value, is read as "device
                                    // not connected" or "device not registered". These extras are
                                    // checked only after errCode is "0".
                                    String dnc = data.getStringExtra("DNC");
                                    String dnr = data.getStringExtra("DNR");
                                    if (dnc != null) {
                                        Toast.makeText(ctx, "Error : Device Not Connected. Please try later.", Toast.LENGTH_SHORT).show();
                                    } else if (dnr != null) {
                                        Toast.makeText(ctx, "Error : Device Not Registered . Please try later.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if(resultvalue != null) {
                                            resultdata.setText("Result is = " + resultvalue);
                                            // lat and lon are not computed here. They are copied
                                            // from the intent that started this activity, and are
                                            // null if that intent had none.
                                            Intent main = new Intent(AepsMain.this, AepsConfirmation.class)
                                                    .putExtra("aadharno",aadharNo)
                                                    .putExtra("bankname",bankname)
                                                    .putExtra("bankiin",bankiin)
                                                    .putExtra("name",name.getText().toString())
                                                    .putExtra("mobile",mobile.getText().toString())
                                                    .putExtra("type",selectedchoice)
                                                    .putExtra("devicedata",resultvalue)
                                                    .putExtra("lat",getIntent().getStringExtra("lat"))
                                                    .putExtra("lon",getIntent().getStringExtra("lon"))
                                                    .putExtra("devicename",devicename)
                                                    .putExtra("amount",amount.getText().toString());
                                            startActivity(main);
                                        } else {
                                            Toast.makeText(AepsMain.this, "Something went Wrong... Please Try later.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } else if(selectedchoice == "balancecheck") {
                                String resultvalue = data.getStringExtra("PID_DATA");
                                pidData = serializer.read(PidData.class, resultvalue);
                                if (!pidData._Resp.errCode.equals("0")) {
                                    Toast.makeText(ctx, "Error: " + pidData._Resp.errInfo, Toast.LENGTH_SHORT).show();
                                } else {
                                    String dnc = data.getStringExtra("DNC");
                                    String dnr = data.getStringExtra("DNR");
                                    if (dnc != null) {
                                        Toast.makeText(ctx, "Error : Device Not Connected. Please try later.", Toast.LENGTH_SHORT).show();
                                    } else if (dnr != null) {
                                        Toast.makeText(ctx, "Error : Device Not Registered . Please try later.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if(resultvalue != null) {
                                            Intent main = new Intent(AepsMain.this, AepsConfirmation.class)
                                                    .putExtra("aadharno",aadharNo)
                                                    .putExtra("bankname",bankname)
                                                    .putExtra("bankiin",bankiin)
                                                    .putExtra("devicedata",resultvalue)
                                                    .putExtra("name",name.getText().toString())
                                                    .putExtra("mobile",mobile.getText().toString())
                                                    .putExtra("lat",getIntent().getStringExtra("lat"))
                                                    .putExtra("lon",getIntent().getStringExtra("lon"))
                                                    .putExtra("devicename",devicename)
                                                    .putExtra("type",selectedchoice);
                                            startActivity(main);
                                        } else {
                                            Toast.makeText(AepsMain.this, "Something went Wrong... Please Try later.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } else {
                                String resultvalue = data.getStringExtra("PID_DATA");
                                pidData = serializer.read(PidData.class, resultvalue);
                                if (!pidData._Resp.errCode.equals("0")) {
                                    Toast.makeText(ctx, "Error: " + pidData._Resp.errInfo, Toast.LENGTH_SHORT).show();
                                } else {
                                    String dnc = data.getStringExtra("DNC");
                                    String dnr = data.getStringExtra("DNR");
                                    if (dnc != null) {
                                        Toast.makeText(ctx, "Error : Device Not Connected. Please try later.", Toast.LENGTH_SHORT).show();
                                    } else if (dnr != null) {
                                        Toast.makeText(ctx, "Error : Device Not Registered . Please try later.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if(resultvalue != null) {
                                            resultdata.setText("Result is = " + resultvalue);
                                            Intent main = new Intent(AepsMain.this, AepsConfirmation.class)
                                                    .putExtra("aadharno", aadharNo)
                                                    .putExtra("bankname", bankname)
                                                    .putExtra("bankiin", bankiin)
                                                    .putExtra("name", name.getText().toString())
                                                    .putExtra("mobile", mobile.getText().toString())
                                                    .putExtra("type","withdraw")
                                                    .putExtra("devicedata", resultvalue)
                                                    .putExtra("lat", getIntent().getStringExtra("lat"))
                                                    .putExtra("lon", getIntent().getStringExtra("lon"))
                                                    .putExtra("devicename", devicename)
                                                    .putExtra("amount", amount.getText().toString());
                                            startActivity(main);
                                        } else {
                                            Toast.makeText(AepsMain.this, "Something went Wrong... Please Try later.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure in the branches above ends here with a log entry and a
                            // toast, including XML that does not fit PidData.
                            Log.e("Error", "Error while deserialze pid data", e);
                            Toast.makeText(ctx, "Error in deserialze Data", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Loads banks into the spinner on a worker thread. On success, each bank is appended after the
     * placeholder and the adapter is rebuilt. A failure reply sends the user to Login if the
     * status says the account is not active, and to NewHomeActivity otherwise.
     */
    private void getBankListAPI() {
        dialog.show();

        SharedPreferences settings = getSharedPreferences(
                getString(com.dornevel.R.string.sharedlogin),
                Context.MODE_PRIVATE
        );

        String devip = settings.getString("devip", "").toString();
        String devid = settings.getString("devid", "").toString();
        String mcode = settings.getString("mcode", "").toString();

        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();

        String urll = getString(com.dornevel.R.string.domain_name);

        data.add(urll);
        data.add("ibank");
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
                GetResponce responce = new GetResponce(ctx, key, data);

                try {
                    String res = responce.execute().get().toString();
                    JSONObject jObj = new JSONObject(res);
                    JSONObject jsonObject = jObj.getJSONArray("ibank").getJSONObject(0);
                    // ResponseStatus holds a JSON array encoded as a string, so it is parsed a
                    // second time. Each element supplies bankname and bankiin, which are appended
                    // together to keep the two lists aligned.
                    if(jsonObject.getString("ResponseCode").contains("1")) {
                        String response_status = jsonObject.getString("ResponseStatus");
                        JSONArray jarr = new JSONArray(response_status);
                        for(int i = 0;i < jarr.length(); i++) {
                            JSONObject jpb = jarr.getJSONObject(i);
                            BankName.add(jpb.getString("bankname"));
                            BankIIN.add(jpb.getString("bankiin"));
                        }
                        // setdata builds the adapter on the UI thread only after the loop has
                        // finished appending, so the spinner never sees a partly filled list.
                        setdata();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        // Both failure paths start a new activity without finishing this one.
                        if(jsonObject.getString("ResponseStatus").contains("Your account not active")) {
                            showToast("Toast Other Device Is Logged Please Login Again !!");
                            Intent in = new Intent(ctx, Login.class);
                            startActivity(in);
                        } else {
                            showToast("Toast "+jsonObject.getString("ResponseStatus"));
                            Intent in = new Intent(ctx, NewHomeActivity.class);
                            startActivity(in);
                        }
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
     * Displays only messages that contain "Toast", showing the text from the first space onward:
     * "Toast ExecutionException" appears as " ExecutionException", leading space included. Other
     * messages go to the debug log under the tag "result". Worker threads can call it because it
     * posts to the UI thread.
     */
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {

                if(toast.contains("Toast")) {
                    String ss = toast.substring(toast.indexOf(' '));
                    Toast.makeText(ctx, ss, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("result", toast);
                }
            }
        });
    }

    /**
     * The adapter reads BankName directly, so spinner positions line up with BankIIN indexes,
     * placeholder included.
     */
    public void setdata() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, BankName);
                bankspinner.setAdapter(arrayAdapter);
            }
        });
    }

    /**
     * Sends the user to the store page for the given package. It tries the market: scheme first
     * and falls back to the web store URL if no app handles that scheme. The toast appears before
     * either attempt.
     */
    private void DownloadApplication(final String pack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(AepsMain.this, "Please download Required driver app From Play Store...", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pack)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate, simply closes this screen and returns to whatever
        // launched it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
