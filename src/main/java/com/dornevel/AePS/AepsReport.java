/*
 * Builds one text block from a fixed table of extra names and labels, and sets it once when the
 * screen is created.
 */
package com.dornevel.AePS;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dornevel.R;

/**
 * Shows the reply of a withdrawal or balance enquiry that AepsConfirmation hands on, one labelled
 * line per extra.
 */
public class AepsReport extends AppCompatActivity {
    /**
     * Each pair is {extra key, label}, and the rows appear in this order.
     */
    static final String[][] LINES = {
            {"statuscode", "Status Code"}, {"status", "Status"}, {"amounttxn", "Amount"},
            {"aadhar", "Aadhar No."}, {"bankname", "Bank"}, {"account_no", "Account No."},
            {"txn_mode", "Transaction Mode"}, {"bankrrn", "Bank RRN"}, {"balance", "Balance"},
            {"datetime", "Date"}, {"status1", "Message"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_report);
        Intent intent = getIntent();
        StringBuilder report = new StringBuilder();
        for (String[] line : LINES) {
            // A missing extra is appended as the text null, so its row still shows, e.g. "Bank RRN
            // : null".
            report.append(line[1]).append(" : ").append(intent.getStringExtra(line[0])).append('\n');
        }
        ((TextView) findViewById(R.id.report)).setText(report.toString().trim());
    }
}
