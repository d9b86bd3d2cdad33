/*
 * Binds each place to a CheckBox row labelled with the place name. The box is checked when
 * isFavoritePlace is TRUE, and null counts as not a favourite. Toggling the box calls
 * FavoritePlacesManager.setFavorite, which is resolved from the class factory on each change. A
 * null list shows no rows.
 */
package com.intel.wearable.tlc.settings.favoritePlaces;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.places.favorites.FavoritePlacesManager;

import java.util.List;

/**
 * A row per place: its name, checked when it is a favourite; checking it marks the place.
 */
public class FavoritePlacesAdapter extends RecyclerView.Adapter<FavoritePlacesAdapter.PlaceHolder> {

    private final Activity activity;
    private List<TSOPlace> items;

    public FavoritePlacesAdapter(Activity activity, List<TSOPlace> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItems(List<TSOPlace> items) {
        // Replace the list through this method so the change is announced; changing the old list
        // in place would not redraw the rows.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceHolder(LayoutInflater.from(activity).inflate(R.layout.favorite_places_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaceHolder holder, int position) {
        final TSOPlace place = items.get(position);
        // The old listener is detached before setChecked. Otherwise, binding a recycled holder
        // would fire the previous place's listener and change that place's favourite state.
        holder.name.setOnCheckedChangeListener(null);
        holder.name.setText(place.getName());
        holder.name.setChecked(Boolean.TRUE.equals(place.isFavoritePlace()));
        holder.name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClassFactory.getInstance().resolve(FavoritePlacesManager.class).setFavorite(place, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class PlaceHolder extends RecyclerView.ViewHolder {
        final CheckBox name;

        PlaceHolder(View itemView) {
            super(itemView);
            // The row's CheckBox also serves as the name label.
            name = (CheckBox) itemView.findViewById(R.id.favorite_places_item_name);
        }
    }
}
