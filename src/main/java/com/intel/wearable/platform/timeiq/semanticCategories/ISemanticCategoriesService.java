package com.intel.wearable.platform.timeiq.semanticCategories;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.semanticlocation.GetPlacesSemanticCategoriesResponse;
import com.intel.wearable.platform.timeiq.semanticlocation.PlaceSemanticCategory;

/**
 * Interface to service handling semantic categories
 */
public interface ISemanticCategoriesService {

    /**
     * gets semantic categories of places
     * @return semantic category data
     */
    ResultData<GetPlacesSemanticCategoriesResponse> getSemanticCategoriesForPlaces();

    /**
     * get the semantic categories we support
     * @return semantic categories we support
     */
    ResultData<PlaceSemanticCategory[]> getSupportedSemanticCategories();

    /**
     * send feedback
     * @param id place id
     * @param selectedSemanticCategories place category
     * @return feedback result
     */
    Result sendSemanticCategoriesFeedback(PlaceID id, String selectedSemanticCategories);
}
