/*
 * Runs the login, starts NewHomeActivity, waits until the balance text contains ".00" and at least
 * one slider dot exists, and then prints the visible text of the drawer layout.
 */
package com.dornevel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (README): logs in as the demo retailer under Robolectric against the stand-in
 * backend and prints what the home screen then shows.
 */
public class Start extends TestSupport {

    @Test
    public void run() throws Exception {
        System.out.println("Login -> " + login("RT1001", "1234").getComponent().getShortClassName());
        final NewHomeActivity home = start(NewHomeActivity.class);
        // Both conditions are needed because the balance and the banners arrive separately.
        waitFor(() -> ((TextView) home.findViewById(R.id.mybal)).getText().toString().contains(".00")
                && ((ViewGroup) home.findViewById(R.id.ll_dots)).getChildCount() > 0);
        System.out.println("\nHome screen shows:");
        print(home.findViewById(R.id.drawer_layout));
    }

    /**
     * Walks the views depth first; a view that is not VISIBLE skips its whole subtree, and each
     * non-empty text is printed with runs of whitespace collapsed to single spaces.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replaceAll("\\s+", " "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
