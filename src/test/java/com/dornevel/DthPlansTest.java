/*
 * Checks the plan and add-on lists that TabPagerDthActivity shows for the operator passed as its
 * extra, as served by the backend. open logs in, starts the screen and waits until the plan list
 * view exists, because the tab fragment creates it after setup returns.
 */
package com.dornevel;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class DthPlansTest extends TestSupport {

    static TabPagerDthActivity open(String operator) throws InterruptedException {
        login("RT1001", "1234");
        final TabPagerDthActivity tabs = start(TabPagerDthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabPagerDthActivity.class).putExtra("operator", operator));
        waitFor(() -> tabs.findViewById(R.id.browse_list) != null);
        return tabs;
    }

    @Test
    public void tabShowsPlansAndAddOns() throws Exception {
        TabPagerDthActivity tabs = open("SkyStar");
        ListView plans = (ListView) tabs.findViewById(R.id.browse_list);
        assertEquals(3, plans.getAdapter().getCount());
        View row = plans.getAdapter().getView(0, null, plans);
        assertEquals("\u20B9 199", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertEquals(2, ((ListView) tabs.findViewById(R.id.browse_listaddon)).getAdapter().getCount());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.addonslistview).getVisibility());

        // Detaching and re-attaching the first tab rebuilds its views; the unchanged counts show
        // the lists are filled again when the views are recreated.
        Fragment tab = tabs.getSupportFragmentManager().getFragments().get(0);
        tabs.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        tabs.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(3, ((ListView) tabs.findViewById(R.id.browse_list)).getAdapter().getCount());
        assertEquals(2, ((ListView) tabs.findViewById(R.id.browse_listaddon)).getAdapter().getCount());
    }

    @Test
    public void operatorWithoutAddOnsHidesThemAndOneWithoutPlansHidesThePlans() throws Exception {
        TabPagerDthActivity tabs = open("DishOne");
        assertEquals(2, ((ListView) tabs.findViewById(R.id.browse_list)).getAdapter().getCount());
        // An operator with plans but no add-ons hides the whole add-on section.
        assertEquals(View.GONE, tabs.findViewById(R.id.addonslistview).getVisibility());

        tabs = open("NoSuchOperator");
        // An operator the backend has no plans for hides the plan list itself.
        assertEquals(View.GONE, tabs.findViewById(R.id.browse_list).getVisibility());
    }
}
