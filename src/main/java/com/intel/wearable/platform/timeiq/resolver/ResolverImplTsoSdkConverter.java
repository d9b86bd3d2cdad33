/*
 * Translates between the SDK's resolver types and the V1 request and response types.
 * convertToTsoRequest builds a ResolveRequestV1 from an expression, the current place, a radius,
 * ids and a flow type. convertToSdkResponse turns a ResolveResponseV1 into ResultData, converting
 * its definite and plausible lists into ResolvedLocation objects and mapping its status to a
 * ResultCode. Each converted place may be enriched with attributes the place repository already
 * stores under the same place id. All methods are static and keep no state between calls.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.CategoryProvider;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.LocationType;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar.UniqueCalendarEvent;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceAdditionalDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.FlowType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolvedPlaceV1;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolvedResultType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResultStatus;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor.TSOIndoorRoom;
import com.intel.wearable.platform.timeiq.resolver.requests.ResolveRequestV1;
import com.intel.wearable.platform.timeiq.resolver.responses.ResolveResponseV1;

import java.util.ArrayList;
import java.util.List;

public class ResolverImplTsoSdkConverter {

    /**
     * xyFromCurrentLocation and its coordinate are dereferenced directly, so both must be
     * non-null.
     */
    public static ResolveRequestV1 convertToTsoRequest(String expression, TSOPlace xyFromCurrentLocation, int radius,
                                                       String userId, String requestId, FlowType flowType, UniqueCalendarEvent calendarEvent) {

        // Latitude and longitude are narrowed to float, and the cast to short keeps only the low
        // 16 bits of radius, so a radius of 40000 arrives as -25536.
        ResolveRequestV1 request = new ResolveRequestV1(expression, new TSOCoordinate((float) xyFromCurrentLocation.getCoordinate().getLatitude(), (float) xyFromCurrentLocation.getCoordinate().getLongitude()), (short) radius, userId, flowType);
        // The request id is not a constructor argument, so it must be set here for the request to
        // carry it.
        request.setRequestId(requestId);

        // The calendar event is optional; plain location lookups pass null and the request is left
        // without one.
        if (calendarEvent != null) {
            request.setCalendarEvent(calendarEvent);
        }

        return request;
    }

    /**
     * A null response yields GENERAL_NULL_ERROR with an empty ResolvedLocationsResponse whose
     * lists are never set; placeRepoModule may be null, which only skips enrichment.
     */
    public static ResultData<ResolvedLocationsResponse> convertToSdkResponse(ResolveResponseV1 responseV1, IPlaceRepoModule placeRepoModule) {
        ResolvedLocationsResponse sdkResponse = new ResolvedLocationsResponse();

        ResultCode errorCode = ResultCode.GENERAL_NULL_ERROR;
        if (responseV1 != null) {
            List<ResolvedLocation> definiteResults = convertResults(responseV1.getDefiniteResult(), placeRepoModule);
            List<ResolvedLocation> plausibleResults = convertResults(responseV1.getPlausibleResults(), placeRepoModule);
            sdkResponse.setDefiniteResults(definiteResults);
            sdkResponse.setPlausibleResults(plausibleResults);
            // The ResultCode comes only from the V1 status, so empty result lists can still come
            // back as SUCCESS.
            errorCode = convertErrorCode(responseV1.getStatus());
        }

        return new ResultData<>(errorCode, sdkResponse);
    }

    /**
     * Returns a new list in the same order as the input, empty rather than null when places is
     * null.
     */
    private static List<ResolvedLocation> convertResults(List<ResolvedPlaceV1> places, IPlaceRepoModule placeRepoModule) {
        List<ResolvedLocation> definiteResultList = new ArrayList<>();
        if (places != null) {

            IJSONUtils jsonUtilsExternalLib = ClassFactory.getInstance().resolve(IJSONUtils.class);

            for (int i = 0; i < places.size(); i++) {
                ResolvedPlaceV1 ResolvedPlaceV1 = places.get(i);
                // Results without a location keep a null coordinate instead of being dropped.
                TSOCoordinate definiteCoordinate = ResolvedPlaceV1.getLocation() == null ? null : new TSOCoordinate(ResolvedPlaceV1.getLocation().getLatitude(),
                        ResolvedPlaceV1.getLocation().getLongitude());

                LocationType locationType = convertLocationType(ResolvedPlaceV1.getLocationType());
                PlaceID placeId = ResolvedPlaceV1.getPlaceID();
                // These defaults stand whenever there is no repository or the lookup does not
                // succeed; for example, a place unknown to the repository keeps
                // PLACE_SEMATIC_UNKOWN and isFavoritePlace false.
                SemanticTag semanticTag = SemanticTag.PLACE_SEMATIC_UNKOWN;
                boolean isFavoritePlace = false;
                ManualPlaceSource manualPlaceSource = null;
                ManualPlaceSource lastUserInteractionManualPlaceSource = null;
                Long lastUserInteractionTime = null;
                DBPolygon signatureEnvelope = null;
                String semanticCategory = null;
                SourceDataType semanticCategorySource = null;
                String semanticName = null;
                CategoryProvider categoryProvider = null;
                List<Integer> categoryProviderTypes = null;

                if (placeRepoModule != null) {
                    // The lookup result itself is used without a null check, so getPlace must
                    // always return a ResultData.
                    ResultData<TSOPlace> placeResultData = placeRepoModule.getPlace(placeId);
                    if (placeResultData.isSuccess()) {
                        TSOPlace tsoPlace = placeResultData.getData();
                        semanticTag = tsoPlace.getSemanticTag();
                        isFavoritePlace = tsoPlace.isFavoritePlace();
                        manualPlaceSource = tsoPlace.getManualPlaceSource();
                        signatureEnvelope = tsoPlace.getSignatureEnvelope();
                        lastUserInteractionManualPlaceSource = tsoPlace.getLastUserInteractionManualPlaceSource();
                        lastUserInteractionTime = tsoPlace.getLastUserInteractionTime();
                        PlaceAdditionalDataType placeAdditionalDataType = tsoPlace.getPlaceAdditionalDataType();
                        TSOIndoorRoom tsoIndoorRoom = null;
                        semanticCategory = tsoPlace.getSemanticCategory();
                        semanticCategorySource = tsoPlace.getSemanticCategorySource();
                        semanticName = tsoPlace.getSemanticName();

                        if (placeAdditionalDataType != null && PlaceAdditionalDataType.INDOOR_ROOM == placeAdditionalDataType) {
                            Object data = tsoPlace.getPlaceAdditionalData();
                            tsoIndoorRoom = (TSOIndoorRoom) data;
                        }

                        tsoPlace.getPlaceHierarchyType();
                        tsoPlace.getParentPlaceId();

                        categoryProvider = tsoPlace.getCategoryProvider();
                        categoryProviderTypes = tsoPlace.getCategoryProviderTypes();
                    }
                }

                // Name, coordinate, address and provider name and description come from the
                // resolver result, while tag, favorite flag, sources, envelope, interaction data,
                // semantic fields and category data come from the stored place.
                TSOPlace tsoPlace = new TSOPlace(ResolvedPlaceV1.getResultName(), definiteCoordinate,
                        signatureEnvelope, ResolvedPlaceV1.getResultAddress(), placeId, manualPlaceSource, ResolvedPlaceV1.getNameFromProvider(),
                        ResolvedPlaceV1.getDescFromProvider(), semanticTag, isFavoritePlace, lastUserInteractionManualPlaceSource, lastUserInteractionTime, semanticCategory, semanticCategorySource, semanticName, categoryProvider, categoryProviderTypes);


                // The provider description is passed both into the TSOPlace and into the
                // ResolvedLocation.
                ResolvedLocation resolvedLocation = new ResolvedLocation(tsoPlace, locationType, ResolvedPlaceV1.getDetailsID(),
                        ResolvedPlaceV1.getProviderName(), ResolvedPlaceV1.getDescFromProvider());

                definiteResultList.add(resolvedLocation);
            }
        }
        return definiteResultList;
    }

    /**
     * Switching on a null locationType throws NullPointerException, so every ResolvedPlaceV1 must
     * carry a type. Names that differ are mapped explicitly, e.g. LOCATION_POINT becomes ADDRESS
     * and MY_PLACES becomes USER_PLACES. Constants not listed stay UNKNOWN.
     */
    private static LocationType convertLocationType(ResolvedResultType locationType) {
        LocationType result = LocationType.UNKNOWN;

        switch (locationType) {
            case PHONE:
                result = LocationType.PHONE;
                break;
            case ONLINE:
                result = LocationType.ONLINE;
                break;
            case POI_LOCATION:
                result = LocationType.POI;
                break;
            case LOCATION_AREA:
                result = LocationType.AREA;
                break;
            case LOCATION_POINT:
                result = LocationType.ADDRESS;
                break;
            case MY_PLACES:
                result = LocationType.USER_PLACES;
                break;
            case INTEL_BUILDING:
                result = LocationType.INTEL_BUILDINGS;
                break;
            case INDOOR:
                result = LocationType.INDOOR;
                break;
            case UNKNOWN:
                result = LocationType.UNKNOWN;
                break;
            default:
                break;
        }

        return result;
    }

    private static ResultCode convertErrorCode(ResultStatus status) {
        // Statuses the switch does not list keep this initial SUCCESS, while a null status is
        // treated as a server error.
        ResultCode result = ResultCode.SUCCESS;

        if (status != null) {
            switch (status) {
                // A filtered request counts as success, so callers see no error, only whatever
                // result lists came back.
                case REQUEST_FILTERED:
                case OK:
                    result = ResultCode.SUCCESS;
                    break;
                // Missing request, user or flow data and mismatched expression fields all collapse
                // into GENERAL_NULL_ERROR, losing which check failed.
                case ERR_REQUEST_ID_EMPTY:
                case ERR_USER_ID_EMPTY:
                case ERR_FLOW_TYPE_EMPTY:
                case ERR_EXPRESSION_DIFFER_FROM_LOCATION_FIELD:
                case ERR_UNSUPPORTED_FLOW_TYPE:
                    result = ResultCode.GENERAL_NULL_ERROR;
                    break;
                case ERR_SERVER_ERROR:
                    result = ResultCode.GENERAL_SERVER_ERROR;
                    break;

                default:
                    //TODO - think of better default
                    break;
            }
        } else {
            result = ResultCode.GENERAL_SERVER_ERROR;
        }

        return result;
    }

}
