/*
 * Exercises the home-type screens NewHomeActivity, NewDmr, AePSServices and New_Activity_Homepage
 * after login: what they show to retailer RT1001 and customer CT2001, which screen each tile
 * opens, and how the dmr and membertype preferences turn tiles into toasts or hide them. It also
 * covers the banner slider and its timer thread, the navigation drawer and the balance refresh.
 * opened clicks a tile and names the class it started, waitForBalance waits for the balance text,
 * and waitForDrawer steps the drawer's slide until it is open.
 */
package com.dornevel;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevel.AePS.AEPSHistory;
import com.dornevel.AePS.LocalMembers;
import com.dornevel.Idmr.Idmr_transreport;
import com.dornevel.Idmr.LoginSignup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreensTest extends TestSupport {

    /**
     * Returns the class of the activity the click started, or null when the click only toasted;
     * taking the intent from the queue means each call sees only its own click.
     */
    static Class<?> opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    static Class<?> classOf(Intent intent) {
        try {
            // Resolving the class lets tests compare against class literals; an unknown name fails
            // the test.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T waitForBalance(final T screen) throws InterruptedException {
        // The balance text gains a decimal point only once the amount has loaded, for example
        // 2500.00.
        waitFor(() -> text(screen, R.id.mybal).contains("."));
        return screen;
    }

    /** Lets the drawer's slide run on the paused clock (nothing draws here to drive it). */
    static void waitForDrawer(Activity activity, final int gravity) throws InterruptedException {
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            // Each round advances the paused clock by 50 ms and calls computeScroll to apply the
            // drawer's next scroll step, repeating until the drawer reports open or waitFor's ten
            // seconds run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
            return drawer.isDrawerOpen(gravity);
        });
    }

    @Test
    public void homeShowsMemberNewsBalanceAndSlider() throws Exception {
        login("RT1001", "1234");
        final NewHomeActivity home = waitForBalance(start(NewHomeActivity.class));
        assertEquals("Member Id  : RT1001", text(home, R.id.mmbrid));
        assertEquals("Ravi Kumar", text(home, R.id.name_profile));
        assertTrue(text(home, R.id.news).startsWith("AePS Cash Withdrawal : "));
        // The exact text holds two spaces, two line breaks and the rupee sign before the amount.
        assertEquals("My Balance  \n\n\u20B9  2500.00", text(home, R.id.mybal));
        ViewPager slider = (ViewPager) home.findViewById(R.id.vp_slider);
        // Three banners give three slider pages and one dot view for each.
        waitFor(() -> slider.getAdapter().getCount() == 3);
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.ll_dots)).getChildCount());
        // The slider advances on its own from page 0 to 1 to 2 and then wraps; the timing check
        // requires the wrap to come less than 7000 ms after page 2 was reached.
        waitFor(() -> slider.getCurrentItem() == 1);
        waitFor(() -> slider.getCurrentItem() == 2);
        long last = System.currentTimeMillis();
        waitFor(() -> slider.getCurrentItem() == 0);
        assertTrue(System.currentTimeMillis() - last < 7000);   // one tick after the last page
        final ImageView photo = (ImageView) home.findViewById(R.id.dp);
        // The photo loads off the main thread, so each round advances the main looper by 250 ms
        // until the image view holds a drawable whose class name contains Picasso.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return photo.getDrawable() != null && photo.getDrawable().getClass().getName().contains("Picasso");
        });

        home.findViewById(R.id.nDrawer).performClick();
        waitForDrawer(home, GravityCompat.START);
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ravi Kumar", ((TextView) header.findViewById(R.id.name_profiledrower)).getText().toString());

        home.onBackPressed();
        // On the home screen, back shows a dialog, whereas NewDmr finishes on back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    static int timers() {
        // Counts live threads whose names start with "Timer-", the default naming of
        // java.util.Timer threads, so tests can see the slider's timer start and end.
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void bannersArriveAfterTheHomeScreenIsUpAndItsSlideStopsWithIt() throws Exception {
        // The banner reply is held on this latch until setup has returned, which shows that setup
        // does not wait for the banners; every other operation gets an empty object.
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicBoolean answered = new AtomicBoolean();
        answer(op -> {
            if (!op.equals("banner")) {
                return "{}";
            }
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            answered.set(true);
            return "{\"banner\":[{\"SliderImageNew\":\"http://127.0.0.1:18080/1.png\"},{\"SliderImageNew\":\"http://127.0.0.1:18080/2.png\"}]}";
        });
        // No login is run with answer in place, so the member type is set directly.
        setPreference("membertype", "RT");
        int before = timers();
        ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class).setup();
        assertFalse(answered.get());
        release.countDown();
        final LinearLayout dots = (LinearLayout) home.get().findViewById(R.id.ll_dots);
        waitFor(() -> dots.getChildCount() == 2);
        // Two banners give two dots and exactly one new timer thread.
        assertEquals(before + 1, timers());
        home.pause().stop().destroy();
        // Pausing, stopping and destroying the screen ends that timer thread.
        waitFor(() -> timers() == before);
    }

    @Test
    public void homeScreensOpenForAMemberWithoutTypeOrPhoto() throws Exception {
        login("RT1001", "1234");
        JSONObject info = new JSONObject(preference("info"));
        // An empty MemberImage and an empty member type must not stop the screens from opening;
        // the photo falls back to R.drawable.index and the send tile stays visible on all three
        // screens.
        info.getJSONArray("login").getJSONObject(0).put("MemberImage", "");
        setPreference("info", info.toString());
        setPreference("membertype", "");
        NewHomeActivity home = start(NewHomeActivity.class);
        assertEquals(R.drawable.index, shadowOf(((ImageView) home.findViewById(R.id.dp)).getDrawable()).getCreatedFromResId());
        for (Activity screen : Arrays.asList(home, start(NewDmr.class), start(AePSServices.class))) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.send).getVisibility());
        }
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        login("RT1001", "1234");
        NewHomeActivity home = start(NewHomeActivity.class);
        assertEquals(Activity_fund.class, opened(home, R.id.loadmoney));
        assertEquals(LoginSignup.class, opened(home, R.id.send));
        assertEquals(Wallet.class, opened(home, R.id.receive));
        // The receive and fund-transfer tiles both open Wallet.
        assertEquals(Wallet.class, opened(home, R.id.fund_transfer));
        assertEquals(WalletHistory.class, opened(home, R.id.wallet_history));
        assertEquals(Help.class, opened(home, R.id.support));
        assertEquals(BankDetails.class, opened(home, R.id.bank));
        assertEquals(RechargeHome.class, opened(home, R.id.layrecharge));
        assertEquals(NewDmr.class, opened(home, R.id.laydmr));
        assertEquals(AePSServices.class, opened(home, R.id.aepsindia));
        assertEquals(TermsWebActivity.class, opened(home, R.id.laykotak));

        // With dmr set to "0", the send tile toasts instead of opening LoginSignup.
        setPreference("dmr", "0");
        home = start(NewHomeActivity.class);
        assertNull(opened(home, R.id.send));
        assertEquals("DMR Not Active .Please Contact to Admin !!", toast());
    }

    @Test
    public void customerHomeHasAddFundAndNoSendAepsOrNews() throws Exception {
        login("CT2001", "1234");
        NewHomeActivity home = waitForBalance(start(NewHomeActivity.class));
        assertEquals("My Balance  \n\n\u20B9  300.00", text(home, R.id.mybal));
        assertEquals("Add Fund", text(home, R.id.mnytranstext));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.send).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.aepsindia).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.news).getVisibility());
        // For a customer, this tile opens Wallet rather than NewDmr, and the bank tile only
        // toasts.
        assertEquals(Wallet.class, opened(home, R.id.laydmr));
        assertNull(opened(home, R.id.bank));
        assertEquals("Bank Details Not Active for Customers", toast());
    }

    @Test
    public void moneyTransferHomeFollowsMemberTypeAndDmr() throws Exception {
        login("RT1001", "1234");
        NewDmr dmr = waitForBalance(start(NewDmr.class));
        assertEquals("Member Id  : RT1001", text(dmr, R.id.mmbrid));
        assertEquals("Ravi Kumar", text(dmr, R.id.name_profile));
        assertEquals("Money Transfer", text(dmr, R.id.mnytransfertitle));
        assertEquals(LoginSignup.class, opened(dmr, R.id.laymanytransfer));
        assertEquals(Idmr_transreport.class, opened(dmr, R.id.quickReport));
        assertEquals(LoginSignup.class, opened(dmr, R.id.send));
        ((TextView) dmr.findViewById(R.id.mybal)).setText("");
        dmr.callAsynchronousTask();
        waitForBalance(dmr);
        assertEquals("My Balance  \n\n\u20B9  2500.00", text(dmr, R.id.mybal));
        dmr.onBackPressed();
        assertTrue(dmr.isFinishing());

        // With dmr set to "0", each of the three tiles toasts its own message and opens nothing.
        setPreference("dmr", "0");
        dmr = start(NewDmr.class);
        assertNull(opened(dmr, R.id.laymanytransfer));
        assertEquals("Dmr Not Active...", toast());
        assertNull(opened(dmr, R.id.quickReport));
        assertEquals("Not Active...", toast());
        assertNull(opened(dmr, R.id.send));
        assertEquals("Dmr Not Active. Please Contact to Admin", toast());
    }

    @Test
    public void customerMoneyTransferHomeOffersAddFund() throws Exception {
        login("CT2001", "1234");
        NewDmr dmr = start(NewDmr.class);
        assertEquals("Add Fund", text(dmr, R.id.mnytransfertitle));
        assertEquals(View.INVISIBLE, dmr.findViewById(R.id.quickReport).getVisibility());
        assertEquals(View.INVISIBLE, dmr.findViewById(R.id.send).getVisibility());
        // For a customer, the transfer tile opens Wallet instead of LoginSignup.
        assertEquals(Wallet.class, opened(dmr, R.id.laymanytransfer));
    }

    @Test
    public void aepsMenuTilesOpenTheirScreens() throws Exception {
        login("RT1001", "1234");
        AePSServices aeps = waitForBalance(start(AePSServices.class));
        assertEquals("Member Id  : RT1001", text(aeps, R.id.mmbrid));
        assertEquals("Ravi Kumar", text(aeps, R.id.name_profile));
        assertEquals(LocalMembers.class, opened(aeps, R.id.layiciciaeps));
        assertEquals(AepswithdrawalRequest.class, opened(aeps, R.id.aepswithdraw));
        assertEquals(AepsWithdrawHistory.class, opened(aeps, R.id.aepshist));
        assertEquals(AEPSHistory.class, opened(aeps, R.id.aepsreport));
    }

    @Test
    public void aepsLoginHandsTheSessionToTheAepsAppOrItsStorePageOrToastsWhy() throws Exception {
        login("RT1001", "1234");
        AePSServices aeps = start(AePSServices.class);
        aeps.findViewById(R.id.layybaeps).performClick();
        Intent store = next(aeps);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=aepsapp.paisanikal.com.aepsandroid", store.getDataString());

        install("aepsapp.paisanikal.com.aepsandroid");
        aeps.findViewById(R.id.layybaeps).performClick();
        // Once installed, the package receives an ACTION_SEND with the member's contact number,
        // the member id as agentCode, a 36-character token and a ts extra.
        Intent handOver = next(aeps);
        assertEquals("aepsapp.paisanikal.com.aepsandroid", handOver.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, handOver.getAction());
        assertEquals("9876543210", handOver.getStringExtra("contactNo"));
        assertEquals("RT1001", handOver.getStringExtra("agentCode"));
        assertEquals(36, handOver.getStringExtra("token").length());
        assertTrue(handOver.hasExtra("ts"));

        login("CT2001", "1234");
        aeps = start(AePSServices.class);
        ShadowToast.reset();
        aeps.findViewById(R.id.layybaeps).performClick();
        // The customer's refusal toast is asynchronous, so the toasts are reset first and the test
        // waits for one to appear.
        waitFor(() -> toast() != null);
        assertEquals(" AePS Service Not Active. Please Contact to Admin", toast());
        assertNull(shadowOf(aeps).getNextStartedActivity());
    }

    @Test
    public void variantHomeButtonOpensTheEndPanel() throws Exception {
        login("RT1001", "1234");
        final New_Activity_Homepage home = start(New_Activity_Homepage.class);
        home.findViewById(R.id.new_nav_drawer).performClick();
        // On this screen the drawer button opens the panel at the END edge rather than START.
        waitForDrawer(home, GravityCompat.END);
    }

    @Test
    public void balanceFollowsTheBackendAndARefusalChangesNothing() throws Exception {
        login("RT1001", "1234");
        NewDmr dmr = waitForBalance(start(NewDmr.class));
        // Loading the balance also stores it in the bal preference.
        assertEquals("2500.00", preference("bal"));

        setPreference("bal", "1.00");
        // With devid changed, Balance's refresh is refused, and both the preference and the view
        // must keep what was set here.
        setPreference("devid", "an-earlier-device");
        ((TextView) dmr.findViewById(R.id.mybal)).setText("unchanged");
        new Balance(dmr).onRestart();
        // No view changes to signal that the refused fetch has finished, so the test waits for the
        // AsyncTask pool to be idle and then runs whatever result was posted to the main looper.
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unchanged", text(dmr, R.id.mybal));
        assertEquals("1.00", preference("bal"));
    }
}
