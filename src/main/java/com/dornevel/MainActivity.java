package com.dornevel;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the home screens: sets the drawer layout (navigation panel on the start edge, a panel on
 * the end edge). Subclasses add their content to drawer at index 0 right after super.onCreate.
 */
public class MainActivity extends AppCompatActivity {
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    }
}
