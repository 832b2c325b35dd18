package com.allenia.mobile.modules.main.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allenia.opet.R;

import java.util.List;

/**
 * RecyclerView adapter that shows one title row per NavDrawerItem.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter
        .MyViewHolder>{

    /**
     * items is not assigned here; it must be set before the adapter is used, or these calls fail.
     * inflater is taken from the list's context each time a row is created.
     */
    List<NavDrawerItem> items;
    private LayoutInflater inflater;

    /**
     * Caches the title view so each bind skips a findViewById lookup.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NavigationDrawerAdapter.MyViewHolder holder, int position) {
        NavDrawerItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
    }
}
