package com.dornevel;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawalTest extends TestSupport {

    /** Logs in and passes the home screen, which stores the member's name, as the app does. */
    static void loginAndHome(String memberId) throws InterruptedException {
        login(memberId, "1234");
        start(NewHomeActivity.class);
    }

    /** Opens the request form, waits for the banks, accepts the terms and waits for the prefill. */
    static AepswithdrawalRequest openPrefilledForm() throws InterruptedException {
        loginAndHome("RT1001");
        final AepswithdrawalRequest form = start(AepswithdrawalRequest.class);
        waitFor(() -> ((Spinner) form.findViewById(R.id.bankspinner)).getCount() == 5);
        acceptTerms();
        waitFor(() -> !text(form, R.id.walletbal).isEmpty());
        return form;
    }

    static void acceptTerms() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String submit(AepswithdrawalRequest form) throws InterruptedException {
        ShadowToast.reset();
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> toast() != null);
        return toast();
    }

    @Test
    public void requestIsPrefilledFiledAndListed() throws Exception {
        AepswithdrawalRequest form = openPrefilledForm();
        assertEquals("RT1001", text(form, R.id.memberid));
        assertEquals("Ravi Kumar", text(form, R.id.membername));
        assertEquals("5000.00", text(form, R.id.walletbal));
        assertEquals("State Bank of India", ((Spinner) form.findViewById(R.id.bankspinner)).getSelectedItem());
        assertEquals("RAVI KUMAR", text(form, R.id.accountname));
        assertEquals("123456789012", text(form, R.id.reenteraccount));
        assertEquals("SBIN0001234", text(form, R.id.ifsccode));
        type(form, R.id.withdrawamount, "1500");
        assertEquals(" Withdrawal Request Submitted Successfully", submit(form));
        assertTrue(form.isFinishing());

        final AepsWithdrawHistory history = start(AepsWithdrawHistory.class);
        final ListView list = (ListView) history.findViewById(R.id.list_search);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("#104", ((TextView) newest.findViewById(R.id.reqid)).getText().toString());
        assertEquals("1500.00 \u20B9", ((TextView) newest.findViewById(R.id.reqamount)).getText().toString());
    }

    @Test
    public void eachMissingFieldAndTheBackendsRefusalsKeepTheForm() throws Exception {
        AepswithdrawalRequest form = openPrefilledForm();
        type(form, R.id.withdrawamount, "1500");
        String[][] steps = {
                {"ifsccode", "", "Please Enter IFSC Code"},
                {"reenteraccount", "999", "Account Number Not Match !! Please try again"},
                {"reenteraccount", "", "Please Re- Enter Account No."},
                {"accountno", "", "Please Enter Account No."},
                {"accountname", "", "Please Enter Account Holder Name"},
                {"bankspinner", "0", "Please Select Bank Name"},
                {"withdrawamount", "", "Please Enter Withdrawal Amount"}};
        for (String[] step : steps) {
            int id = form.getResources().getIdentifier(step[0], "id", form.getPackageName());
            if (step[0].equals("bankspinner")) {
                ((Spinner) form.findViewById(id)).setSelection(0);
            } else {
                type(form, id, step[1]);
            }
            ShadowToast.reset();
            form.findViewById(R.id.submit).performClick();
            assertEquals(step[2], toast());
        }

        form = openPrefilledForm();
        type(form, R.id.withdrawamount, "999");
        assertEquals(" Minimum Withdrawal Amount is Rs. 1000", submit(form));
        type(form, R.id.withdrawamount, "9000");
        assertEquals(" Insufficient AePS Wallet Balance", submit(form));
        assertFalse(form.isFinishing());

        setPreference("devid", "an-earlier-device");
        type(form, R.id.withdrawamount, "1500");
        assertEquals(" Other Device Is Logged Please Login Again !!", submit(form));
        assertEquals(Login.class.getName(), next(form).getComponent().getClassName());
    }

    @Test
    public void formWithoutItsBankListTakesThePrefillAndAsksForABank() throws Exception {
        answer(op -> !op.equals("bank_withdraw_load") ? "not json" : "{\"bank_withdraw_load\":[{\"ResponseCode\":\"1\","
                + "\"balance\":\"5000.00\",\"bankname\":\"State Bank of India\",\"accountname\":\"RAVI KUMAR\","
                + "\"accountnumber\":\"123456789012\",\"ifsc_code\":\"SBIN0001234\"}]}");
        final AepswithdrawalRequest form = start(AepswithdrawalRequest.class);
        acceptTerms();
        waitFor(() -> text(form, R.id.walletbal).equals("5000.00"));
        type(form, R.id.withdrawamount, "1500");
        assertEquals("Please Select Bank Name", submit(form));
    }

    @Test
    public void malformedPrefillSubmitOrHistoryReplyClosesTheWait() throws Exception {
        answer(op -> !op.equals("ipay_getbanks") ? "not json"
                : "{\"ipay_getbanks\":[{\"ResponseCode\":\"1\",\"ResponseStatus\":\"[{\\\"bank_name\\\":\\\"State Bank of India\\\"}]\"}]}");
        final AepswithdrawalRequest form = start(AepswithdrawalRequest.class);
        acceptTerms();
        assertTrue(waiting());
        waitFor(() -> !waiting() && ((Spinner) form.findViewById(R.id.bankspinner)).getCount() == 2);
        type(form, R.id.withdrawamount, "1500");
        ((Spinner) form.findViewById(R.id.bankspinner)).setSelection(1);
        type(form, R.id.accountname, "RAVI KUMAR");
        type(form, R.id.accountno, "123456789012");
        type(form, R.id.reenteraccount, "123456789012");
        type(form, R.id.ifsccode, "SBIN0001234");
        form.findViewById(R.id.submit).performClick();
        assertTrue(waiting());
        waitFor(() -> !waiting());

        start(AepsWithdrawHistory.class);
        waitFor(() -> !waiting());
    }

    @Test
    public void historySearchesRequestIdsAndOnlyOpenRowsThatAreNotRejected() throws Exception {
        loginAndHome("RT1001");
        final AepsWithdrawHistory history = start(AepsWithdrawHistory.class);
        final ListView list = (ListView) history.findViewById(R.id.list_search);
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View card = row.findViewById(R.id.cardview);
            TextView balance = (TextView) row.findViewById(R.id.balance);
            boolean rejected = ((TextView) row.findViewById(R.id.reqid)).getText().toString().equals("#102");
            assertEquals(rejected ? Color.parseColor("#FFE71515") : Color.parseColor("#FF0C8C39"), balance.getCurrentTextColor());
            assertEquals(!rejected, card.isEnabled());
            if (!rejected) {
                assertEquals(0, detailsHeight(row));
                card.performClick();
                assertTrue(detailsHeight(row) > 0);
                card.performClick();
                assertEquals(0, detailsHeight(row));
            }
        }

        type(history, R.id.serch_et, "10");
        assertEquals(3, list.getAdapter().getCount());
        type(history, R.id.serch_et, "103");
        assertEquals(1, list.getAdapter().getCount());
        type(history, R.id.serch_et, "2");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.norecord).getVisibility());
        type(history, R.id.serch_et, "");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, history.findViewById(R.id.norecord).getVisibility());
    }

    static int detailsHeight(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row.findViewById(R.id.explayout).getMeasuredHeight();
    }

    @Test
    public void memberWithoutRequestsSeesNoRecordFound() throws Exception {
        loginAndHome("CT2001");
        final AepsWithdrawHistory history = start(AepsWithdrawHistory.class);
        waitFor(() -> history.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
        assertNull(((ListView) history.findViewById(R.id.list_search)).getAdapter());
    }
}
