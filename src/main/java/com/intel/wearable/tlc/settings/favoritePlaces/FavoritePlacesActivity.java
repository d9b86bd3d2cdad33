/*
 * Shows the favorite places in a recycler view and keeps the view current. The adapter is filled
 * from the favorite places manager's data, the activity registers as the manager's listener, and
 * each change notification replaces the adapter's items on the UI thread. The add button runs the
 * data's add-new action when there is one. ensureVisible scrolls only when a position is not
 * already fully on screen, and the listener is cleared in onDestroy.
 */
package com.intel.wearable.tlc.settings.favoritePlaces;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.model.actions.BucketAction;
import com.intel.wearable.tlc.tlc_logic.data.FavoritePlacesListener;
import com.intel.wearable.tlc.tlc_logic.places.favorites.FavoritePlacesData;
import com.intel.wearable.tlc.tlc_logic.places.favorites.FavoritePlacesManager;
import com.intel.wearable.tlc.utils.uiUtils.TlcLinearLayoutManager;
import com.intel.wearable.tlc.utils.uiUtils.TlcRecyclerView;

import java.util.Map;

public class FavoritePlacesActivity extends MainActivityBase implements FavoritePlacesListener {

    private TlcRecyclerView recyclerView;
    private FavoritePlacesManager placesManager;
    private TlcLinearLayoutManager layoutManager;
    private FavoritePlacesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If a check fails, the manager is never resolved, which is why onDestroy tests it for
        // null.
        if (runOnCreateChecks() == false) return;
        setContentView(R.layout.activity_favorite_places);
        recyclerView = (TlcRecyclerView) findViewById(R.id.favorite_places_RecyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new TlcLinearLayoutManager(this);
        layoutManager.setPredictiveAnimationsEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        placesManager = ClassFactory.getInstance().resolve(FavoritePlacesManager.class);
        // The click listener below reads the add-new action from this object, not from a fresh
        // getData call.
        final FavoritePlacesData placesData = placesManager.getData();
        adapter = new FavoritePlacesAdapter(this, placesData.getPlaces());
        recyclerView.setAdapter(adapter);

        placesManager.setListener(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        findViewById(R.id.favorite_places_add_new_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BucketAction addNew = placesData.getAddNewAction();
                // When no action is available, the click does nothing.
                if (addNew != null) {
                    placesManager.executeAction(addNew);
                }
            }
        });
    }

    public void ensureVisible(int position) {
        // The test uses the fully visible bounds, so a partly visible item still scrolls. For
        // example, with items 2 to 6 fully shown, position 7 scrolls and position 4 does not.
        if (isPositionVisible(position) == false) {
            scrollToItem(position);
        }
    }

    private boolean isPositionVisible(int position) {
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        return (position >= first) && (position <= last);
    }

    private void scrollToItem(int position) {
        layoutManager.scrollToPosition(position);
    }


    @Override
    public void onDataChanged(Map<String, Object> map) {
        // The update is posted to the main thread so the adapter is only touched there, and the
        // places are re-read from the manager when it runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(placesManager.getData().getPlaces());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (placesManager != null) {
            // Unregisters so the manager stops calling into this destroyed activity.
            placesManager.setListener((FavoritePlacesListener) null);
        }
    }
}
