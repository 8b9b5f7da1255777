package com.telrinor.adnovel.global;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list adapters: holds the page data and inflates getItemLayout() for each
 * holder. Binding is left to the subclasses.
 */
public abstract class PageableAdapter<VH extends RecyclerView.ViewHolder, D> extends RecyclerView.Adapter<VH> {

    private List<D> dataSet = new ArrayList<>();

    @NonNull
    public List<D> getDataSet() {
        return dataSet;
    }

    /**
     * Keeps the given list itself, not a copy; call notifyDataSetChanged() afterwards.
     */
    public void setDataSet(@NonNull List<D> dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * The layout each item view is inflated from.
     */
    public abstract int getItemLayout();

    /**
     * Creates the holder for an item view inflated from getItemLayout().
     */
    public abstract VH onCreateViewHolder(View itemView);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
        return onCreateViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
