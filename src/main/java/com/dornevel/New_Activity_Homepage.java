/*
 * Places the new_activity_homepage layout as the main content of the drawer inherited from
 * MainActivity, and opens the drawer when new_nav_drawer is tapped.
 */
package com.dornevel;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class New_Activity_Homepage extends MainActivity {
    LinearLayout ndrawer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.new_activity_homepage, null, false);
        drawer.addView(contentView, 0);
        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);

        ndrawer=(LinearLayout) findViewById(R.id.new_nav_drawer);
        ndrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer on the trailing edge, the right in left-to-right layouts.
                // openDrawer needs a drawer view with END gravity in the layout.
                drawer.openDrawer(Gravity.END);

            }
        });
    }


}
