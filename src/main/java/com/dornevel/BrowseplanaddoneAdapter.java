package com.dornevel;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of DTH add-ons, shown like the plans.
 */
public class BrowseplanaddoneAdapter extends BrowsePlanDthAdapter {
    public BrowseplanaddoneAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        super(context, list);
    }
}
