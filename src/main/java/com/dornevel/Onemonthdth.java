/*
 * Shows two lists in a fragment: plans and add-ons copied from the static lists
 * TabPagerDthActivity.listonemonth and listaddononemonth. BrowsePlanDthAdapter backs the plan
 * list, and BrowseplanaddoneAdapter backs the add-on list, whose section is hidden when its source
 * list is empty.
 */
package com.dornevel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Onemonthdth extends Fragment {


    LinearLayout addonactive;
    ListView browse_list,browse_listaddon;
    ArrayList<HashMap<String, String>> planlist = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> addonlist = new ArrayList<HashMap<String, String>>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.browseplans, container, false);

        browse_list = (ListView) rootView.findViewById(R.id.browse_list);
        addonactive = (LinearLayout) rootView.findViewById(R.id.addonslistview);
        browse_listaddon = (ListView) rootView.findViewById(R.id.browse_listaddon);



        // Entries are copied into this fragment's own lists, which the adapters are then built on;
        // a view built again starts them afresh.
        planlist.clear();
        addonlist.clear();
        for (int i = 0; i < TabPagerDthActivity.listonemonth.size(); i++) {
            planlist.add(TabPagerDthActivity.listonemonth.get(i));
        }
        for (int j = 0; j <TabPagerDthActivity.listaddononemonth.size(); j++) {
            addonlist.add(TabPagerDthActivity.listaddononemonth.get(j));
        }

        // GONE removes the empty plan list from the layout. It still gets an adapter over the
        // empty list below.
        if (planlist.size() == 0) {
            browse_list.setVisibility(View.GONE);
        }

        BrowsePlanDthAdapter adapter = new BrowsePlanDthAdapter(getActivity(), planlist);
        browse_list.setAdapter(adapter);

        // Tests the static source list, which has the same size as addonlist right after the copy.
        // The add-on adapter is only created when there are entries to show.
        if (TabPagerDthActivity.listaddononemonth.size() == 0)
        {
            addonactive.setVisibility(View.GONE);
        }
        else
        {
            addonactive.setVisibility(View.VISIBLE);
            BrowseplanaddoneAdapter adapternew = new BrowseplanaddoneAdapter(getActivity(), addonlist);
            browse_listaddon.setAdapter(adapternew);
        }

        return rootView;
    }

}
