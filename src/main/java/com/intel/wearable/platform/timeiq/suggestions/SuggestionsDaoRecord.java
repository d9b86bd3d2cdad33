/*
 * Holds a snapshot time and suggestion records grouped first by short date and then by type. It
 * converts them to and from the nested string-keyed maps used for storage. Lookups read one group
 * by type and date. cleanSuggestions and updateSuggestion never alter this instance: they return
 * either it or a new one built from copied maps, so an earlier snapshot stays as it was. Empty
 * groups are dropped when stored maps are read back.
 */
package com.intel.wearable.platform.timeiq.suggestions;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.places.modules.persistence.ITSOPersistentObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SuggestionsDaoRecord extends ATSOBaseDBObject implements ITSOPersistentObject {

    private static final String TAG = "SuggestionsDaoRecord";
    private static final String SNAPSHOT_TIME = "st";
    private static final String SUGGESTIONS_FIELD = "suggestions";

    /**
     * Snapshot time in milliseconds, stored under "st" and returned by getSnapshotTime.
     */
    private long st;
    /*
    * complex Map type is
    * Map<int, Map<SuggestionType,Collection<SuggestionDaoRecord>>>
    * int is the shortDate
    * */
    private Map<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>> suggestions;

    /**
     * Leaves suggestions null and st zero until initObjectFromMap sets them.
     */
    public SuggestionsDaoRecord() {
    }

    @Override
    public long getSnapshotTime() {
        return st;
    }

    public SuggestionsDaoRecord(long st, Map<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>> suggestions) {
        this.st = st;
        this.suggestions = suggestions;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        super.initObjectFromMap(map);
        Map<String, Map<String, Collection<Map<String, Object>>>> temp;
        // Unchecked cast that assumes the stored value has the nested string-keyed shape
        // objectToMap writes.
        temp = (Map<String, Map<String, Collection<Map<String, Object>>>>) map.get(SUGGESTIONS_FIELD);
        st = MapConversionUtils.getLong(map, SNAPSHOT_TIME, 0L);

        if (null != temp) {
            this.suggestions = new HashMap<>(temp.size());
            for (Map.Entry<String, Map<String, Collection<Map<String, Object>>>> entry : temp.entrySet()) {
                Map<String, Collection<Map<String, Object>>> entryValue = entry.getValue();
                Integer key = Integer.parseInt(entry.getKey());
                Map<SuggestionType, Collection<SuggestionDaoRecord>> suggestionsEntryValue = null;

                if (null != entryValue && !entryValue.isEmpty()) {
                    suggestionsEntryValue = new HashMap<>(entryValue.size());
                    for (Map.Entry<String, Collection<Map<String, Object>>> entryValueEntry : entryValue.entrySet()) {
                        String entryValueEntryKey = entryValueEntry.getKey();
                        Collection<SuggestionDaoRecord> collection = MapConversionUtils.getCollection((Map) entryValue, entryValueEntryKey, ArrayList.class, SuggestionDaoRecord.class);
                        if (null != collection && !collection.isEmpty()) { // add only non empty collection to suggestions
                            suggestionsEntryValue.put(SuggestionType.valueOf(entryValueEntryKey), collection);
                        }
                    }
                }

                // Dates whose type lists were all null or empty are left out, so a null or empty
                // inner map written by objectToMap does not come back as an entry.
                if (suggestionsEntryValue != null && !suggestionsEntryValue.isEmpty()) { // add only non empty maps to suggestions
                    this.suggestions.put(key, suggestionsEntryValue);
                }
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> ret = super.objectToMap();

        ret.put(SNAPSHOT_TIME, st);

        // When suggestions is null, no suggestions entry is written, and reading the map back
        // leaves the field null.
        if (null != this.suggestions) {
            Map<String, HashMap<String, List<Map<String, Object>>>> extraData;
            extraData = new HashMap<>(this.suggestions.size());
            for (Map.Entry<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>> suggestionsMapEntry : suggestions.entrySet()) {
                Map<SuggestionType, Collection<SuggestionDaoRecord>> innerMap = suggestionsMapEntry.getValue();
                HashMap<String, List<Map<String, Object>>> innerConverted = null; // will remain null if innerMap is null or empty

                if (innerMap != null && !innerMap.isEmpty()) {
                    innerConverted = new HashMap<>(innerMap.size());
                    for (Map.Entry<SuggestionType, Collection<SuggestionDaoRecord>> e : innerMap.entrySet()) {
                        SuggestionType key = e.getKey();
                        Collection<SuggestionDaoRecord> collection = e.getValue();

                        if (null != collection && !collection.isEmpty()) {
                            List<Map<String, Object>> suggestionsList = new ArrayList<Map<String, Object>>(collection.size());
                            for (SuggestionDaoRecord suggestionDaoRecord : collection) {
                                suggestionsList.add(suggestionDaoRecord.objectToMap());
                            }
                            innerConverted.put(key.name(), suggestionsList);
                        }

                    }
                }

                extraData.put(String.valueOf(suggestionsMapEntry.getKey()), innerConverted);
            }
            ret.put(SUGGESTIONS_FIELD, extraData);
        }

        return ret;
    }

    @Override
    public String toString() {
        return "SuggestionsDaoRecord{" +
                "st=" + st +
                ", suggestions=" + suggestions +
                '}';
    }

    /**
     * Returns an empty list when there is no map or the date is absent, but null when the date
     * exists without this type, so callers must handle both. When a list is found, it is the
     * stored collection itself, not a copy.
     */
    public Collection<SuggestionDaoRecord> getSuggestions(SuggestionType suggestionType, Integer shortDate) {
        Collection<SuggestionDaoRecord> suggestionList = new ArrayList<>();
        if (suggestions != null) {
            Map<SuggestionType, Collection<SuggestionDaoRecord>> daoRecord = suggestions.get(shortDate);
            if (daoRecord != null) {
                suggestionList = daoRecord.get(suggestionType);
            }
        }

        return suggestionList;
    }

    /**
     * Finds the first record matching both the ID and the show value and returns null when none
     * matches. A record with the same ID but the other show value is ignored, which lets
     * updateSuggestion tell a missing record apart from one whose show value must change.
     */
    public SuggestionDaoRecord getSuggestionFromDao(SuggestionType suggestionType, Integer shortDate, String suggestionId, boolean should) {
        SuggestionDaoRecord suggestionDaoRecordResult = null;

        Collection<SuggestionDaoRecord> suggestionListInDao = getSuggestions(suggestionType, shortDate);

        if (suggestionListInDao != null) {
            for (SuggestionDaoRecord daoSuggestion : suggestionListInDao) {
                if (daoSuggestion.getID().equals(suggestionId) && daoSuggestion.getShow().equals(should)) {
                    suggestionDaoRecordResult = daoSuggestion;
                    break;
                }
            }
        }

        return suggestionDaoRecordResult;
    }

    /**
     * Short dates are whole days since the epoch, and a date is removed when it is seven or more
     * days before today. Example: with today at 19000, dates from 18994 on are kept and 18993 and
     * earlier are removed. A first pass only checks whether such a date exists, and if none does
     * the same instance is returned. Otherwise a new record stamped now holds the kept dates and
     * shares their inner maps with this one.
     */
    public SuggestionsDaoRecord cleanSuggestions(ITSOTimeUtil timeUtil, ITSOLogger logger) {

        int todayInShortDate = (int) TimeUnit.MILLISECONDS.toDays(timeUtil.startOfDayTime(timeUtil.getCurrentTimeMillis()));
        SuggestionsDaoRecord suggestionsDaoRecordToReturn = this;
        boolean foundRecordsOlderThan7Days = false;

        if (suggestions != null) {

            for (Map.Entry<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>> integerMapEntry : suggestions.entrySet()) {
                if (integerMapEntry.getKey() <= todayInShortDate - 7) { // it's time to delete older records than 7 days ago
                    foundRecordsOlderThan7Days = true;
                    break;
                }
            }

            if (foundRecordsOlderThan7Days) {
                Map<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>> suggestionsToKeep = new HashMap<>((suggestions.size() * 3 / 2) + 1);
                for (Map.Entry<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>> integerMapEntry : suggestions.entrySet()) {
                    Integer shortDate = integerMapEntry.getKey();
                    if (shortDate > todayInShortDate - 7) { // keep records newer than 7 days ago
                        suggestionsToKeep.put(shortDate, integerMapEntry.getValue());
                    } else {
                        logger.d(TAG, "removing from suggestions old record with shortDate " + shortDate);
                    }
                }
                suggestionsDaoRecordToReturn = new SuggestionsDaoRecord(timeUtil.getCurrentTimeMillis(), suggestionsToKeep);
            }
        }
        return suggestionsDaoRecordToReturn;
    }

    /**
     * Returns a record holding a SuggestionDaoRecord for this ID, type, date and show value,
     * stamped now with a null tag. Maps and lists on the changed path are copied so this instance
     * is not altered. There are three cases: no entry for the date, no list for the type, or an
     * existing list that gets the record appended when it holds no equal record. This instance is
     * returned unchanged when suggestions is null or nothing needed writing.
     */
    public SuggestionsDaoRecord updateSuggestion(ITSOTimeUtil timeUtil, SuggestionType suggestionType, Integer shortDate, String suggestionId, boolean should) {

        SuggestionsDaoRecord suggestionsDaoRecordToReturn = this;
        boolean shouldUpdateDao = false;

        SuggestionDaoRecord suggestionDaoRecord = new SuggestionDaoRecord(timeUtil.getCurrentTimeMillis(), suggestionId, suggestionType, should, shortDate, null);
        Collection<SuggestionDaoRecord> newCollectionWithNewRecord = new ArrayList<SuggestionDaoRecord>();
        newCollectionWithNewRecord.add(suggestionDaoRecord);

        if (suggestions != null) {

            Map<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>> newSuggestions = new HashMap<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>>(suggestions);
            Map<SuggestionType, Collection<SuggestionDaoRecord>> suggestionListsPerTypeForShortDate = suggestions.get(shortDate);
            Map<SuggestionType, Collection<SuggestionDaoRecord>> newSuggestionListsPerTypeForShortDate;

            if (suggestionListsPerTypeForShortDate == null) { // means that not even one record has been added for the current shortDate (for which suggestionDaoRecord exists)

                newSuggestionListsPerTypeForShortDate = new HashMap<>();
                newSuggestionListsPerTypeForShortDate.put(suggestionType, newCollectionWithNewRecord);
                newSuggestions.put(shortDate, newSuggestionListsPerTypeForShortDate);
                shouldUpdateDao = true;

            } else {

                newSuggestionListsPerTypeForShortDate = new HashMap<>(suggestionListsPerTypeForShortDate); // shallow copy - deep clone not done
                Collection<SuggestionDaoRecord> suggestionList = suggestionListsPerTypeForShortDate.get(suggestionType);

                if (suggestionList == null) { // means that not even one record has been added for the current shortDate for the current suggestionType (for which suggestionDaoRecord exists)
                    newSuggestionListsPerTypeForShortDate.put(suggestionType, newCollectionWithNewRecord);
                    newSuggestions.put(shortDate, newSuggestionListsPerTypeForShortDate);
                    shouldUpdateDao = true;
                } else {
                    Collection<SuggestionDaoRecord> newSuggestionList = new ArrayList<>(suggestionList); // shallow copy - the records are not cloned

                    // contains and the later remove both depend on how SuggestionDaoRecord defines
                    // equality.
                    if (!suggestionList.contains(suggestionDaoRecord)) {

                        newSuggestionList.add(suggestionDaoRecord);
                        newSuggestionListsPerTypeForShortDate.put(suggestionType, newSuggestionList);
                        shouldUpdateDao = true;

                    } else { // suggestionDaoRecord's id already exists in suggestionList for the shortDate and type - still update DB in case should (show) values of new and old suggestionDaoRecord are different
                        SuggestionDaoRecord existingSuggestionRecordInCollection = getSuggestionDaoRecordById(suggestionList, suggestionDaoRecord.getID());
                        // Only a differing show value triggers a write. The replacement takes the
                        // new record's time stamp and null tag, so the old record's values are not
                        // carried over.
                        if (existingSuggestionRecordInCollection != null && existingSuggestionRecordInCollection.getShow() != suggestionDaoRecord.getShow()) {

                            // replace the existing record in newSuggestionList with one carrying the new show value
                            SuggestionDaoRecord suggestionDaoRecordNew = new SuggestionDaoRecord(suggestionDaoRecord.getTimeStamp(), suggestionDaoRecord.getID(), suggestionDaoRecord.getSuggestionType(),
                                    suggestionDaoRecord.getShow(), suggestionDaoRecord.getShortDate(), suggestionDaoRecord.getTag());

                            newSuggestionList.remove(suggestionDaoRecord);
                            newSuggestionList.add(suggestionDaoRecordNew);
                            newSuggestionListsPerTypeForShortDate.put(suggestionType, newSuggestionList);
                            shouldUpdateDao = true;
                        }
                    }

                    // Re-inserting the copied per-date map makes newSuggestions point at the copy
                    // rather than at this instance's map.
                    newSuggestions.put(shortDate, newSuggestionListsPerTypeForShortDate);
                }
            }

            if (shouldUpdateDao) {
                // The new snapshot time marks the change; when nothing is written, this instance
                // and its time stay as they were.
                suggestionsDaoRecordToReturn = new SuggestionsDaoRecord(timeUtil.getCurrentTimeMillis(), newSuggestions);
            }
        }


        return suggestionsDaoRecordToReturn;
    }

    /**
     * Linear search by ID that returns the first match, or null when none is found.
     */
    private SuggestionDaoRecord getSuggestionDaoRecordById(Collection<SuggestionDaoRecord> suggestionList, String id) {
        SuggestionDaoRecord suggestionDaoRecord = null;

        for (SuggestionDaoRecord suggestionRecord : suggestionList) {
            if (suggestionRecord.getID().equals(id)) {
                suggestionDaoRecord = suggestionRecord;
                break;
            }
        }

        return suggestionDaoRecord;
    }

    /**
     * Exposes the live map, not a copy.
     */
    public Map<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>> getSuggestions() {
        return suggestions;
    }

}
