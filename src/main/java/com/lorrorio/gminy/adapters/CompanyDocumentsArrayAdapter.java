/*
 * Shows a fixed array of document names, one per row. It relies entirely on ArrayAdapter's default
 * binding, which puts each item's toString() into the TextView given by the resource.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Names of a company's documents; the row layout is a single TextView.
 */
public class CompanyDocumentsArrayAdapter extends ArrayAdapter<String> {

    public CompanyDocumentsArrayAdapter(Context context, int resource, String[] docNames) {
        super(context, resource, docNames);
    }
}
