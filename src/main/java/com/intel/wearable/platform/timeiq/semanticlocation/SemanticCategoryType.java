/*
 * Kinds of semantic category. SemanticCategory.compareTo sorts by this declaration order, so
 * reordering the constants changes sort results.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

public enum SemanticCategoryType {
    NEIGHBORHOOD,
    CITY,
    METROPOLIS,
    REGION,
    STATE,
    COUNTRY,
    POI_TYPE,
    BUSINESS,
    AREA_TYPE,
    TRANSPORTATION,
    MEDICAL,
    SERVICES_OFFICES,
    GOVERNMENT,
    SHOP,
    NIGHTLIFE,
    FOOD,
    ARTS_ENTERTAINMENT,
    EDUCATION,
    OUTDOORS,
    MILITARY,
    SPORT,
    ROUTE,
    ACCOMODATION,
    RESIDENTIAL,
    SHOPPING_CENTER,
    HOME,
    WORK
}
