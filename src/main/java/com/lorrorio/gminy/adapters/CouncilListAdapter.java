/*
 * Lists councils by name and shows a tick on those recorded as selected. The selected positions
 * are read from DBAdapter once, in the constructor, so later database changes don't show until a
 * new adapter is built. getView compares list positions, not council ids, so the ticks stay right
 * only while the list keeps the order the positions were stored for.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Council;

import java.util.ArrayList;

/**
 * Council rows; the tick is visible on the positions stored as selected.
 */
public class CouncilListAdapter extends ArrayAdapter<Council> {
    private final ArrayList<Integer> mSelectedPositions;

    public CouncilListAdapter(Context context, ArrayList<Council> councils) {
        super(context, R.layout.list_item_council, councils);
        // Loaded once here; getView only reads it.
        mSelectedPositions = DBAdapter.getInstance(context.getApplicationContext()).getAllSelectedCouncilsPositions();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Inflating with attachToRoot false applies the
        // parent's layout params without adding the row to the parent.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_council, parent, false);
        ((TextView) row.findViewById(R.id.council_TV_name)).setText(getItem(position).name);
        // INVISIBLE keeps the icon's space, so the names stay aligned. It is set on every call
        // because a recycled row may still carry the previous row's state. contains() boxes
        // position and compares it with equals.
        row.findViewById(R.id.council_select_icon)
                .setVisibility(mSelectedPositions.contains(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
