package com.dornevel;

import android.support.v7.app.AppCompatActivity;

/** A screen that the home screens open; its content is not part of this source. */
public class TermsWebActivity extends AppCompatActivity {
}
