/*
 * Base suggestion record holding a type, an ID, a short date and a date, and converting to and
 * from a string-keyed map. objectToMap writes only non-null fields and stores the type by its enum
 * name. initObjectFromMap reads the same keys back, so both rely on one set of key constants.
 * StopAtHomeSuggestionData extends both methods by calling these first and then adding its own
 * keys.
 */
package com.intel.wearable.platform.timeiq.suggestions;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSuggestionData implements IMappable {

    /**
     * These strings are the map keys; changing one means maps written under the old key are no
     * longer read into that field.
     */
    private static final String SUGGESTION_TYPE_FIELD = "suggestionType";
    private static final String ID_FIELD = "ID";
    private static final String SHORT_DATE_FIELD = "shortDate";
    private static final String DATE_FIELD = "date";


    private SuggestionType suggestionType;
    private String ID;
    private Integer shortDate;
    private Long date;

    public BaseSuggestionData() {
    }

    public BaseSuggestionData(SuggestionType suggestionType, String ID, Integer shortDate, Long date) {
        this.suggestionType = suggestionType;
        this.ID = ID;
        this.shortDate = shortDate;
        this.date = date;
    }

    public SuggestionType getSuggestionType() {
        return suggestionType;
    }

    public String getID() {
        return ID;
    }

    @Override
    public String toString() {
        return "BaseSuggestionData{" +
                "suggestionType=" + suggestionType +
                ", ID='" + ID + '\'' +
                ", shortDate=" + shortDate +
                ", date=" + date +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            this.ID = (String) map.get(ID_FIELD);
            this.suggestionType = MapConversionUtils.getEnumOrDefault(map, SUGGESTION_TYPE_FIELD, null, SuggestionType.class);
            this.shortDate = MapConversionUtils.getInteger(map, SHORT_DATE_FIELD);
            this.date = MapConversionUtils.getLong(map, DATE_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> result = new HashMap<>();
        if (ID != null)
            result.put(ID_FIELD, ID);
        if (suggestionType != null)
            result.put(SUGGESTION_TYPE_FIELD, suggestionType.name());
        if (shortDate != null)
            result.put(SHORT_DATE_FIELD, shortDate);
        if (date != null)
            result.put(DATE_FIELD, date);
        return result;
    }

    public Integer getShortDate() {
        return shortDate;
    }

    public Long getDate() {
        return date;
    }
}
