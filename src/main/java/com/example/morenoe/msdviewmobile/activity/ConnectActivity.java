package com.example.morenoe.msdviewmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.data.ExpandableListDataConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Help on how to connect: each section of ExpandableListDataConnect is a group that opens to show
 * its steps.
 */
public class ConnectActivity extends Activity {

    private static final String NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_activity);
        setTitle("How to connect");

        HashMap<String, List<String>> data = ExpandableListDataConnect.getData();
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (Map.Entry<String, List<String>> section : data.entrySet()) {
            Map<String, String> group = new HashMap<>();
            group.put(NAME, section.getKey());
            groups.add(group);

            List<Map<String, String>> steps = new ArrayList<>();
            for (String step : section.getValue()) {
                Map<String, String> child = new HashMap<>();
                child.put(NAME, step);
                steps.add(child);
            }
            children.add(steps);
        }

        SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(this,
                groups, android.R.layout.simple_expandable_list_item_1, new String[]{NAME}, new int[]{android.R.id.text1},
                children, android.R.layout.simple_list_item_1, new String[]{NAME}, new int[]{android.R.id.text1});
        ExpandableListView connectList = findViewById(R.id.connectList);
        connectList.setAdapter(adapter);
    }
}
