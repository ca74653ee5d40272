package com.dx.fighteditor.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The part the four list adapters share: one item view per string of the array, and a tap on an
 * item reported with that item's string.
 */
abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final String[] items;
    final Context context;

    ItemAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Builds an empty item view; bindItem fills it.
     */
    abstract View createItem();

    abstract void bindItem(View view, String item);

    abstract void itemClicked(View view, String item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(createItem()) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    itemClicked(view, items[position]);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder.itemView, items[position]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
