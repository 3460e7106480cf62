/*
 * Supplies one row per map in the list, reading its amount, validity and desc keys;
 * BrowseplanaddoneAdapter reuses it unchanged for add-ons. The list is held by reference, so
 * getCount and getView always see its current contents.
 */
package com.dornevel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of DTH plans: amount, validity and description.
 */
public class BrowsePlanDthAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> list;

    public BrowsePlanDthAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused with only its texts reset; a new row is inflated only when none
        // is passed in.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_browseplan, parent, false);
        }
        HashMap<String, String> plan = list.get(position);
        ((TextView) view.findViewById(R.id.amount)).setText(context.getString(R.string.Rs) + " " + plan.get("amount"));
        ((TextView) view.findViewById(R.id.validity)).setText(plan.get("validity"));
        ((TextView) view.findViewById(R.id.desc)).setText(plan.get("desc"));
        return view;
    }
}
