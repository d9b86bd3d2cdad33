/*
 * On click, fetches every place from the place data provider and lists them in an item dialog.
 * When one is picked, it asks the semantic tags helper to give that place the semantic tag this
 * row was built with. The listener hears onSettingsChanged(null) only when setPlaceTag returns
 * true. A false result or a cancel changes nothing here and notifies no one. The place list is
 * fetched fresh on each click and captured by the pick handler, so the picked index always matches
 * the list shown.
 */
package com.intel.wearable.tlc.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.tlc.tlc_logic.places.FavoritePlacesListener;
import com.intel.wearable.tlc.tlc_logic.places.SemanticTagsHelper;
import com.intel.wearable.tlc.tlc_logic.places.data.provider.PlaceDataProvider;

import java.util.List;

/**
 * The home or work row of the settings: chooses one of the user's places for it and tells the
 * listener when it was set.
 */
public class PlaceItemClickListener implements View.OnClickListener {

    private final SemanticTag semanticTag;
    private final PlaceDataProvider placeDataProvider;
    private final FavoritePlacesListener listener;
    private final SemanticTagsHelper semanticTagsHelper;

    public PlaceItemClickListener(SemanticTag semanticTag, PlaceDataProvider placeDataProvider,
                                  FavoritePlacesListener listener, SemanticTagsHelper semanticTagsHelper) {
        this.semanticTag = semanticTag;
        this.placeDataProvider = placeDataProvider;
        this.listener = listener;
        this.semanticTagsHelper = semanticTagsHelper;
    }

    @Override
    public void onClick(View view) {
        final List<TSOPlace> places = placeDataProvider.getAllPlaces();
        String[] names = new String[places.size()];
        for (int i = 0; i < places.size(); i++) {
            TSOPlace place = places.get(i);
            // A place without a name is shown by its address instead.
            names[i] = place.getName() != null ? place.getName() : place.getAddress();
        }
        new AlertDialog.Builder(view.getContext())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (semanticTagsHelper.setPlaceTag(semanticTag, places.get(which))) {
                            listener.onSettingsChanged(null);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
