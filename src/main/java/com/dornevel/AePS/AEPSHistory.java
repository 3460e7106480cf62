package com.dornevel.AePS;

import android.support.v7.app.AppCompatActivity;

/** A screen that the AePS menu opens; its content is not part of this source. */
public class AEPSHistory extends AppCompatActivity {
}
