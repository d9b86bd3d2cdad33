/*
 * Turns places that have detected semantic labels but no stored semantic category into cards that
 * start the add-category flow. A semantic-categories update runs generateData, which gets
 * per-place semantics from the semantic categories service and looks each place up in the place
 * repository. A card is made only when the lookup succeeds and the stored category is null. The
 * new list always replaces the old one and the listener is notified, even when the service call
 * failed.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.dataObjects.SemanticCategoryInsightDataObject;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ISemanticCategoryForPlaceInsightProvider;
import com.intel.wearable.platform.timeiq.semanticCategories.ISemanticCategoriesService;
import com.intel.wearable.platform.timeiq.semanticlocation.GetPlacesSemanticCategoriesResponse;
import com.intel.wearable.platform.timeiq.semanticlocation.PlaceSemanticCategory;
import com.intel.wearable.platform.timeiq.semanticlocation.PlaceSemantics;
import com.intel.wearable.platform.timeiq.semanticlocation.SemanticProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SemanticCategoryForPlaceInsightProvider implements ISemanticCategoryForPlaceInsightProvider {
	private final static String TAG = "SemanticCategoryForPlaceInsightProvider";
	/**
	 * Called at the end of every generateData without a null check, so setListener has to run
	 * first.
	 */
	private IInsightsProviderListener listener;
	/**
	 * Replaced wholesale on each run; the local of the same name in generateData is what gets
	 * built.
	 */
	private ArrayList<InsightDataItem> data;
	private final ITSOLogger logger;
	private ISemanticCategoriesService semanticCategoriesService;
	/**
	 * Used to check whether a place already has a stored category.
	 */
	private final IPlaceRepo placeRepo;

	public SemanticCategoryForPlaceInsightProvider() {
		data = new ArrayList<>();
		logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
		semanticCategoriesService = ClassFactory.getInstance().resolve(ISemanticCategoriesService.class);
		placeRepo = ClassFactory.getInstance().resolve(IPlaceRepo.class);
	}

	@Override
	public void setListener(IInsightsProviderListener continueInsightProviderListener) {
		this.listener = continueInsightProviderListener;
	}

	@Override
	public ArrayList<InsightDataItem> getLatestInsightsData() {

		logger.d(TAG, "getLatestInsightsData() called");

		return data;
	}

	@Override
	public void generateData() {
		logger.d(TAG, "generateData() called");

		ArrayList<InsightDataItem> data = new ArrayList<>();

		// Null means the service call failed.
		List<PlaceSemantics> semanticCategories = getSemanticCategories();
		//if getSemanticCategories returns an error then just treat it as an empty list.. (empty is also success)
		if (semanticCategories != null && !semanticCategories.isEmpty()) {
			for (PlaceSemantics placeSemantics : semanticCategories) {
				PlaceID placeId = placeSemantics.getPlaceId();
				ResultData<TSOPlace> getPlaceResult = placeRepo.getPlace(placeId);
				// Places whose lookup fails are skipped without logging.
				if (getPlaceResult.isSuccess()) {
					String category = getPlaceResult.getData().getSemanticCategory();
					logger.d(TAG, "got category for place " + category);
					// A place that already has a category gets no card.
					if (category == null) {
						//no card for this place have category already assigned
						data.add(new InsightDataItem(getSourceType() + " @ " + placeId + " @ " + placeSemantics.getSemanticLabels() + " @ " +
								placeSemantics.getPlaceName(), placeId, new SemanticCategoryInsightDataObject(placeSemantics, getPlaceResult.getData()),
								getSourceType(), InsightActionType.ACTION_FLOW_ADD_PLACE_WITH_SEMANTIC_CATEGORY));
					}

				}
			}
		}

		// Swapped in only after all places are checked, so readers never see a partial list.
		this.data = data;
		listener.onProviderUpdated(getSourceType());
	}

	@Override
	public InsightSourceType getSourceType() {
		return InsightSourceType.SemanticCategoryForPlace;
	}

	private List<PlaceSemantics> getSemanticCategories() {
		List<PlaceSemantics> res = null;

		// Returns null on failure; a success with no places gives whatever list the response
		// holds.
		ResultData<GetPlacesSemanticCategoriesResponse> getSemanticCategoriesForPlaceResult = semanticCategoriesService.getSemanticCategoriesForPlaces();
		if (getSemanticCategoriesForPlaceResult.isSuccess()) {
			// A successful result's data is assumed non-null here.
			res = getSemanticCategoriesForPlaceResult.getData().getPlaceSemantics();
		} else {
			logger.e(TAG, "error when trying to get categories for places");
		}

		return res;
	}

	private List<PlaceSemantics> getSemanticCategoriesMock() {
		List<PlaceSemantics> res = new ArrayList<>();

		ResultData<Collection<TSOPlace>> allPlaces = placeRepo.getAllPlaces();
		if (allPlaces.isSuccess()) {
			for (TSOPlace place : allPlaces.getData()) {
				if (!place.isWork() && !place.isHome()) {
					List<PlaceSemanticCategory> listOfStrings = new ArrayList<>();
					listOfStrings.add(PlaceSemanticCategory.RESTAURANT);
					PlaceSemantics p = new PlaceSemantics(place.getPlaceId(), listOfStrings);
					p.setPlaceName("Sample Bistro");
					p.setProvider(SemanticProvider.OSM_OVERPASS);
					res.add(p);

					return res;
				}
			}

		}


		return res;
	}

	@Override
	public void onSemanticCategoriesUpdate() {
		logger.d(TAG, "onSemanticCategoriesUpdate() called");

		//regenerate the data
		generateData();


	}
}
