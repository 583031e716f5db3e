/*
 * Lists country names in the platform's one-line row layout, with filtering left to ArrayAdapter.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Country names, one per row. The filter keeps the names whose words start with the typed text;
 * an empty text shows every name.
 */
public class CountryAdapter extends ArrayAdapter<String> {

    /**
     * ArrayAdapter keeps this list itself, so changes made through the adapter change the caller's
     * list.
     */
    public CountryAdapter(Context context, ArrayList<String> countryNames) {
        super(context, android.R.layout.simple_list_item_1, countryNames);
    }
}
