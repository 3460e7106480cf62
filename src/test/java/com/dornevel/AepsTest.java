/*
 * Drives the AePS flow under Robolectric, against the backend that TestSupport starts, from
 * LocalMembers through AepsMain, the fingerprint capture hand-off and AepsConfirmation to the text
 * of AepsReport. The helpers chain together: openAepsMain logs in and returns a loaded AepsMain,
 * fill enters the form, proceedAndCapture answers the capture with RdService.capture's output and
 * returns the next screen started, and confirm runs the confirmation and returns the report text.
 * The tests also cover the validation toasts, missing capture apps, capture errors, a refused
 * withdrawal, a device change, malformed replies and a refused location permission.
 */
package com.dornevel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornevel.AePS.AepsConfirmation;
import com.dornevel.AePS.AepsMain;
import com.dornevel.AePS.AepsReport;
import com.dornevel.AePS.LocalMembers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RdService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AepsTest extends TestSupport {
    /**
     * The backend knows this holder at two banks: the withdrawal test expects 11500.00 left after
     * taking 500 at spinner position 1, and the balance test expects 800.00 at position 2.
     */
    static final String HOLDER = "234567890124";   // Mohan Lal: SBI 12000.00, PNB 800.00

    /** Logs the retailer in and opens AepsMain the way the ICICI tile does, through LocalMembers. */
    static AepsMain openAepsMain() throws InterruptedException {
        login("RT1001", "1234");
        // Location permission is granted before LocalMembers starts so that it can read the fix
        // set below; localMembersAsksForTheLocationAndGoesOnWithout covers the case where it is
        // not granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(26.9);
        here.setLongitude(75.8);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled, this last known fix is what the test expects to reach AepsMain as the
        // string extras lat and lon.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        LocalMembers local = start(LocalMembers.class);
        Intent intent = shadowOf(local).getNextStartedActivity();
        assertEquals("26.9", intent.getStringExtra("lat"));
        assertEquals("75.8", intent.getStringExtra("lon"));
        // LocalMembers finishes itself after starting AepsMain, so it is not left on the back
        // stack.
        assertTrue(local.isFinishing());
        final AepsMain main = start(AepsMain.class, intent);
        // The spinner reaches five entries only after the screen has finished loading, so waiting
        // here keeps fill from selecting a position that does not exist yet.
        waitFor(() -> ((Spinner) main.findViewById(R.id.bankspinner)).getCount() == 5);
        return main;
    }

    /** Types the Aadhaar number digit by digit, waits for the name lookup, fills the rest. */
    static void fill(final AepsMain main, String aadhaar, int bank, String mobile, String amount) throws InterruptedException {
        TextView number = (TextView) main.findViewById(R.id.extaadharno);
        // Each append changes the text once, the way typing would; the withdrawal test then
        // expects the field to read 2345-6789-0124, grouped in fours.
        for (char digit : aadhaar.toCharArray()) {
            number.append(String.valueOf(digit));
        }
        // fill blocks until the lookup writes a name, so a number the backend does not know would
        // make it time out after ten seconds.
        waitFor(() -> !text(main, R.id.name).isEmpty());
        ((Spinner) main.findViewById(R.id.bankspinner)).setSelection(bank);
        type(main, R.id.mobile, mobile);
        type(main, R.id.amount, amount);
        main.findViewById(R.id.terms).performClick();
    }

    /** Proceeds, answers the capture with the RD service stand-in, returns what AepsMain then opens. */
    static Intent proceedAndCapture(AepsMain main) {
        ShadowActivity screen = shadowOf(main);
        main.findViewById(R.id.proceed).performClick();
        // Robolectric records the capture in both queues; draining the plain started queue on the
        // next line keeps the final getNextStartedActivity from returning the capture again
        // instead of what follows the result.
        ShadowActivity.IntentForResult capture = screen.getNextStartedActivityForResult();
        screen.getNextStartedActivity();   // the same capture, recorded as started too
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.intent.getAction());
        // RdService.capture builds PID data from the options the app sent;
        // captureFailuresGiveTheirToasts shows that options without an Opts element produce an
        // error toast instead.
        String pidData = RdService.capture(capture.intent.getStringExtra("PID_OPTIONS"));
        // On an OK result carrying PID_DATA, AepsMain starts the confirmation screen, which the
        // next line collects.
        screen.receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pidData));
        return screen.getNextStartedActivity();
    }

    /**
     * Starts AepsConfirmation with the given intent, clicks confirm, waits up to ten seconds for
     * it to open AepsReport, because the transaction finishes asynchronously, and returns the text
     * of the report's R.id.report view.
     */
    static String confirm(Intent confirmation) throws InterruptedException {
        AepsConfirmation confirm = start(AepsConfirmation.class, confirmation);
        confirm.findViewById(R.id.confirm).performClick();
        Intent report = next(confirm);
        assertEquals(AepsReport.class.getName(), report.getComponent().getClassName());
        return text(start(AepsReport.class, report), R.id.report);
    }

    @Test
    public void withdrawalRunsFromAepsMainToTheReport() throws Exception {
        AepsMain main = openAepsMain();
        // Both packages must be present for the default device path to reach the capture;
        // missingRdServiceAppsOpenTheirStorePages shows that each one missing opens its store page
        // instead.
        install("com.mantra.rdservice");
        install("com.mantra.clientmanagement");
        fill(main, HOLDER, 1, "9999988888", "500");
        assertEquals("2345-6789-0124", text(main, R.id.extaadharno));
        assertEquals("Mohan Lal", text(main, R.id.name));
        // Selects the device whose button id is R.id.mantra before proceeding.
        main.findViewById(R.id.mantra).performClick();

        Intent confirmation = proceedAndCapture(main);
        assertEquals(AepsConfirmation.class.getName(), confirmation.getComponent().getClassName());
        // The confirmation intent carries the request type, the IIN of the selected bank and the
        // latitude from openAepsMain.
        assertEquals("withdraw", confirmation.getStringExtra("type"));
        assertEquals("607094", confirmation.getStringExtra("bankiin"));
        assertEquals("26.9", confirmation.getStringExtra("lat"));
        AepsConfirmation confirm = start(AepsConfirmation.class, confirmation);
        assertEquals(HOLDER, text(confirm, R.id.adharno));
        assertEquals("State Bank of India", text(confirm, R.id.bankname));
        assertEquals("500", text(confirm, R.id.amount));

        String report = confirm(confirmation);
        assertTrue(report, report.contains("Status Code : TXN"));
        assertTrue(report, report.contains("Amount : 500.00"));
        // 12000.00 at the first bank less the 500 withdrawn leaves 11500.00.
        assertTrue(report, report.contains("Balance : 11500.00"));
    }

    @Test
    public void balanceEnquiryRunsFromAepsMainToTheReport() throws Exception {
        AepsMain main = openAepsMain();
        // The R.id.morpho device needs only this one package.
        install("com.scl.rdservice");
        main.findViewById(R.id.balancecheck).performClick();
        // Choosing balance check hides the amount field, so fill types "" into a hidden field, and
        // the confirmation hides its amount row too.
        assertEquals(View.GONE, main.findViewById(R.id.amount).getVisibility());
        fill(main, HOLDER, 2, "9999988888", "");
        main.findViewById(R.id.morpho).performClick();

        Intent confirmation = proceedAndCapture(main);
        assertEquals("balancecheck", confirmation.getStringExtra("type"));
        AepsConfirmation confirm = start(AepsConfirmation.class, confirmation);
        assertEquals(View.GONE, confirm.findViewById(R.id.amountlay).getVisibility());

        String report = confirm(confirmation);
        assertTrue(report, report.contains("Transaction Mode : BE"));
        // 800.00 is the holder's balance at the bank in spinner position 2.
        assertTrue(report, report.contains("Balance : 800.00"));
    }

    @Test
    public void eachMissingOrWrongFieldStopsProceedWithItsToast() throws Exception {
        final AepsMain main = openAepsMain();
        // The steps run in order on one screen; each fixes the field the previous toast named, so
        // the expected toast, always the last element, names the next check. The first step
        // changes nothing, and the last empties name, showing that name is reported only once
        // every other check passes.
        String[][] steps = {
                {"", "Please Enter Aadhar No."},
                {"aadhaar", "234567890123", "Please Enter Valid Aadhar No."},
                {"aadhaar", HOLDER, "Please Select Bank"},
                {"bank", "1", "Please Enter Mobile No."},
                {"mobile", "99999", "Please Enter Valid Mobile No."},
                {"mobile", "9999988888", "Please Enter Amount"},
                {"amount", "500", "Please Accept Terms and Conditions !"},
                {"name", "", "Please Enter Name"}};
        for (String[] step : steps) {
            if (step[0].equals("aadhaar")) {
                type(main, R.id.extaadharno, "");
                type(main, R.id.extaadharno, step[1]);
                waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the name lookup is done
            } else if (step[0].equals("bank")) {
                ((Spinner) main.findViewById(R.id.bankspinner)).setSelection(1);
            } else if (!step[0].isEmpty()) {
                // Any other step[0] is resolved as a view id name through getIdentifier, so it
                // must match the layout id exactly (mobile, amount, name).
                type(main, main.getResources().getIdentifier(step[0], "id", main.getPackageName()), step[1]);
            }
            // Pending main-thread work runs before the toasts are reset, so a toast posted by the
            // previous step cannot be read as this step's.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowToast.reset();
            main.findViewById(R.id.proceed).performClick();
            assertEquals(step[step.length - 1], toast());
        }
        // None of the refused proceeds opened a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aadhaarOfNoHolderLeavesTheNameEmpty() throws Exception {
        final AepsMain main = openAepsMain();
        // The name is filled beforehand so that the wait below can only pass if the failed lookup
        // clears it.
        type(main, R.id.name, "Someone");
        type(main, R.id.extaadharno, "499118665246");
        waitFor(() -> text(main, R.id.name).isEmpty());
    }

    @Test
    public void missingRdServiceAppsOpenTheirStorePages() throws Exception {
        AepsMain main = openAepsMain();
        fill(main, HOLDER, 1, "9999988888", "500");
        // The cases build on one another: with nothing installed the first package's store page
        // opens; after installing it, the second package is the one missing; after switching to
        // R.id.morpho, that device's package is asked for.
        String[][] cases = {{"", "com.mantra.rdservice"}, {"mantra", "com.mantra.clientmanagement"}, {"morpho", "com.scl.rdservice"}};
        for (String[] c : cases) {
            if (c[0].equals("mantra")) {
                install("com.mantra.rdservice");
            } else if (c[0].equals("morpho")) {
                main.findViewById(R.id.morpho).performClick();
            }
            main.findViewById(R.id.proceed).performClick();
            Intent store = next(main);
            assertEquals("market://details?id=" + c[1], store.getDataString());
        }
    }

    @Test
    public void captureFailuresGiveTheirToasts() throws Exception {
        AepsMain main = openAepsMain();
        install("com.scl.rdservice");
        fill(main, HOLDER, 1, "9999988888", "500");
        main.findViewById(R.id.morpho).performClick();
        ShadowActivity screen = shadowOf(main);
        main.findViewById(R.id.proceed).performClick();
        Intent capture = screen.getNextStartedActivityForResult().intent;
        screen.getNextStartedActivity();
        assertEquals("com.scl.rdservice", capture.getPackage());
        // good is valid PID data for the app's own options; it is reused below with error extras
        // added.
        String good = RdService.capture(capture.getStringExtra("PID_OPTIONS"));

        // PID data built from options that lack an Opts element gives the invalid-options toast.
        screen.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", RdService.capture("<PidOptions/>")));
        assertEquals("Error: Invalid PID_OPTIONS", toast());
        // The DNC extra, present even with an empty value, gives the not-connected toast; DNR
        // likewise gives the not-registered one.
        screen.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", good).putExtra("DNC", ""));
        assertEquals("Error : Device Not Connected. Please try later.", toast());
        screen.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", good).putExtra("DNR", ""));
        assertEquals("Error : Device Not Registered . Please try later.", toast());
        // None of the three results opened a screen, because the capture's extra started entry was
        // already drained.
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    public void refusedWithdrawalIsReportedAndAnotherDeviceSendsToLogin() throws Exception {
        login("RT1001", "1234");
        // The confirmation intent is built by hand, skipping AepsMain; 5000 is more than the
        // 800.00 the holder has at this bank.
        Intent confirmation = new Intent().putExtra("aadharno", HOLDER).putExtra("bankname", "Punjab National Bank")
                .putExtra("bankiin", "607027").putExtra("name", "Mohan Lal").putExtra("mobile", "9999988888")
                .putExtra("type", "withdraw").putExtra("amount", "5000").putExtra("devicename", "mantra")
                .putExtra("devicedata", RdService.capture("<PidOptions><Opts fCount=\"1\"/></PidOptions>"));
        String report = confirm(confirmation);
        assertTrue(report, report.contains("Status : FAILED"));
        assertTrue(report, report.contains("Insufficient Balance"));

        // Any devid other than the ANDROID_ID set in TestSupport sends the next confirm to Login
        // instead of the report.
        setPreference("devid", "an-earlier-device");
        AepsConfirmation confirm = start(AepsConfirmation.class, confirmation);
        confirm.findViewById(R.id.confirm).performClick();
        assertEquals(Login.class.getName(), next(confirm).getComponent().getClassName());
    }

    @Test
    public void malformedTransactionReplyClosesTheWait() throws Exception {
        // Every operation is answered with an empty JSON object, so the reply lacks every field
        // the screen reads.
        answer(op -> "{}");
        for (String type : new String[] {"withdraw", "balancecheck"}) {
            AepsConfirmation confirm = start(AepsConfirmation.class,
                    new Intent(RuntimeEnvironment.getApplication(), AepsConfirmation.class).putExtra("type", type));
            confirm.findViewById(R.id.confirm).performClick();
            // The confirm click opens a progress dialog, and the test needs it to close even
            // though the reply is unusable, for both request types.
            assertTrue(waiting());
            waitFor(() -> !waiting());
        }
    }

    @Test
    public void localMembersAsksForTheLocationAndGoesOnWithout() throws Exception {
        LocalMembers local = start(LocalMembers.class);
        // No permission was granted in this test, so LocalMembers asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(local).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 1 and -1,
        // PackageManager.PERMISSION_DENIED; AepsMain still opens, with no lat extra.
        local.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        Intent main = shadowOf(local).getNextStartedActivity();
        assertEquals(AepsMain.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra("lat"));
    }
}
