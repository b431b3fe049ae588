/*
 * Feeds the main menu RecyclerView with module tiles. setDataSource swaps the list reference but
 * calls no notify method, so the grid redraws only when the caller notifies the adapter. Each
 * ViewHolder registers itself as its tile's click listener and forwards the tile view and its
 * adapter position to the ItemClickListener set through setClickListener. With no listener set,
 * clicks are ignored.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu grid: one tile per module with its icon, name and unread count.
 */
public class ModulesGridAdapter extends RecyclerView.Adapter<ModulesGridAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater mInflater;
    /**
     * Starts empty, so getItemCount returns 0 before setDataSource is called.
     */
    private List<Module> mModules = new ArrayList<>();
    private ItemClickListener mClickListener;

    public ModulesGridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself rather than copying it. A null list makes the next getItemCount
     * call throw NullPointerException.
     */
    public void setDataSource(List<Module> modules) {
        mModules = modules;
    }

    public void setClickListener(ItemClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.grid_item_module, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Module module = mModules.get(position);
        holder.mName.setText(module.name);
        // RowBinder.badge hides the badge when unread is 0 or less.
        RowBinder.badge(holder.mBadge, module.unread);
    }

    @Override
    public int getItemCount() {
        return mModules.size();
    }

    /**
     * An inner, non-static class, so onClick reads the adapter's current mClickListener, even one
     * set after the holders were created.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mName;
        final TextView mBadge;

        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.module_TV_name);
            mBadge = itemView.findViewById(R.id.module_TV_badge);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while an update is
            // pending, and that value is passed on unchanged.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
