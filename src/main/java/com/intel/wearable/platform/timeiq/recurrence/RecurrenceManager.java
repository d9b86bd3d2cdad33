/*
 * Keeps recurrence rules for reminders in memory and mirrors each change to a database through the
 * dao given at construction. Four concurrent maps form the shared state: rule id to rule details,
 * rule id to its computed instances, and a two-way link between rule id and reminder id. All four
 * are filled from stored records when the object is built, and the add, update and remove methods
 * change them together, then write or delete one RecurrenceManagerRecord keyed by the rule id.
 * Base times come from the reminder's trigger through RecurrenceUtils. A set of helpers also joins
 * and splits composite instance ids made of a rule id, a separator and an instance id.
 */
package com.intel.wearable.platform.timeiq.recurrence;

import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecurrenceManager implements IRecurrenceManager {

    /**
     * Sentinel meaning no base time could be derived from a reminder's trigger. Adding a rule or
     * updating its time refuses a rule with this value, while updateRecurrenceRule takes it as a
     * cue to derive the base time from the trigger.
     */
    private final long INVALID_TIME = -1L;
    private static final String TAG = "RecurrenceManager";

    /**
     * Separator inside composite instance ids; String.split reads it as a regex, and since it
     * holds no regex metacharacters it matches literally.
     */
    private static final String ID_SPLITTER = "#REC_SPLIT#";

    protected final ITSOLogger logger;
    private final IGenericDaoImpl<RecurrenceManagerRecord> dao;

    /**
     * The four maps must stay in step: a rule id in the rules map is expected in the other two
     * rule-keyed maps, and its reminder id maps back to it. ConcurrentHashMap rejects null keys
     * and values, which is why some lookups check for null or empty ids first.
     */
    Map<String, IRecurrenceDetailsInner> recurrenceRulesMap;
    Map<String, RecurrenceInstancesCollection> recurrenceInstancesMap;
    Map<String, String> ruleToReminderIdMap;
    Map<String, String> reminderIdToRuleMap;


    /**
     * Loading happens in the constructor, so a failed database read makes construction itself
     * throw.
     */
    public RecurrenceManager(ITSOLogger logger, IGenericDaoImpl<RecurrenceManagerRecord> dao) {
        recurrenceRulesMap = new ConcurrentHashMap<>();
        recurrenceInstancesMap = new ConcurrentHashMap<>();
        ruleToReminderIdMap = new ConcurrentHashMap<>();
        reminderIdToRuleMap = new ConcurrentHashMap<>();
        this.logger = logger;
        this.dao = dao;
        loadData();
    }

    public RecurrenceManager() {
        // The logger comes from the ClassFactory container and the dao from DaoFactory for the
        // record type.
        this(ClassFactory.getInstance().resolve(ITSOLogger.class), DaoFactory.getDaoBySourceType(RecurrenceManagerRecord.class));
    }


    /**
     * Rebuilds all four maps from every stored record, queried with a null user id. A
     * TSODBException is logged and rethrown unchecked, so the constructor fails instead of
     * returning a manager with partial data.
     */
    private void loadData() {
        try {
            for (RecurrenceManagerRecord record : dao.getAllObjectsByUserId(null)) {
                recurrenceRulesMap.put(record.recurrenceId, record.recurrenceDetails);
                recurrenceInstancesMap.put(record.recurrenceId, record.recurrenceInstancesCollection);
                ruleToReminderIdMap.put(record.recurrenceId, record.reminderId);
                reminderIdToRuleMap.put(record.reminderId, record.recurrenceId);
            }
        } catch (TSODBException e) {
            logger.e(TAG, "failed to initialize recurrence manager", e);
            throw new RuntimeException(e);
        }
    }


    @Override
    public synchronized IRecurrenceDetails getRecurrenceRule(String recurrentReminderId) {
        RecurrenceDetailsInner recurrenceRule = getInnerRecurrenceRule(recurrentReminderId);
        // Converts the stored inner form back to the public details type; returns null when no
        // rule is stored under the id.
        return recurrenceRule != null ? recurrenceRule.createRecurrenceDetails() : null;
    }

    @Override
    public synchronized RecurrenceDetailsInner getInnerRecurrenceRule(String recurrentReminderId) {
        // The null and empty check comes first because ConcurrentHashMap.get throws on a null key.
        // The key is a rule id, and the cast assumes every stored rule is a
        // RecurrenceDetailsInner.
        return (recurrentReminderId == null || recurrentReminderId.isEmpty()) ? null :
                (RecurrenceDetailsInner) recurrenceRulesMap.get(recurrentReminderId);
    }

    @Override
    public synchronized boolean addRecurrenceRule(IRecurrenceDetails details, IReminder reminder) {
        // Returns true only if the rule id is new, a base time can be derived from the reminder's
        // trigger, and the dao insert succeeds. The maps are filled before the insert, so on a dao
        // failure the rule stays in memory even though false is returned.
        boolean result = true;
        //if a rule already exists then we can't update it
        if (details != null && !recurrenceRulesMap.containsKey(details.getId())) {
            // The base instance supplies both the base time stored in the rule and the starting
            // point of the instances collection.
            RecurrenceInstance baseTimeDetails = RecurrenceUtils.createBaseRecurrenceInstanceFromTrigger(logger, reminder.getTrigger());
            long baseTime = baseTimeDetails != null ? baseTimeDetails.getTime() : INVALID_TIME;
            if (baseTime != INVALID_TIME) {
                // The cast requires details to be a RecurrenceDetails; the builder copies it and
                // adds the base time.
                RecurrenceDetailsInner recurrenceDetailsInner = new RecurrenceDetailsInner.RecurrenceDetailsInnerBuilder((RecurrenceDetails)details).baseTime(baseTime).build();
                recurrenceRulesMap.put(recurrenceDetailsInner.getId(), recurrenceDetailsInner);
                // Records the link in both directions so later lookups work from either the rule
                // id or the reminder id.
                ruleToReminderIdMap.put(recurrenceDetailsInner.getId(), reminder.getId());
                reminderIdToRuleMap.put(reminder.getId(), recurrenceDetailsInner.getId());
                RecurrenceInstancesCollection recurrenceInstancesCollection = 
                        new RecurrenceInstancesCollection(recurrenceDetailsInner, baseTimeDetails);
                recurrenceInstancesMap.put(recurrenceDetailsInner.getId(), recurrenceInstancesCollection);
                try {
                    RecurrenceManagerRecord record = new RecurrenceManagerRecord(recurrenceDetailsInner.getId(), reminder.getId(),
                            recurrenceInstancesCollection, recurrenceDetailsInner);
                    // A new rule is inserted with addObject; the update methods use updateObject
                    // on an existing record.
                    dao.addObject(record);
                } catch (TSODBException e) {
                    logger.e(TAG, "failed to add recurrence object to persistence dao", e);
                    result = false;
                }
            }
            else {
                result = false;
                logger.d(TAG, "Couldn't calculate base time for recurrent rule: " + (details != null ? details.toString() : ""));
            }
        }
        else {
            result = false;
            logger.d(TAG, "Couldn't add recurrence rule to map: " + (details != null ? details.toString() : ""));
        }
        return result;
    }

    @Override
    public synchronized void removeRecurrenceRule(String recurrentReminderId) {
        // Null or unknown ids do nothing. Map removal happens before the dao delete, so a failed
        // delete is only logged and the rule is already gone from memory.
        if (recurrentReminderId != null && recurrenceRulesMap.containsKey(recurrentReminderId)) {
            recurrenceRulesMap.remove(recurrentReminderId);
            recurrenceInstancesMap.remove(recurrentReminderId);

            // Reads the linked reminder id before removing the entry so the reverse link can be
            // cleared as well.
            String originalReminderId = ruleToReminderIdMap.get(recurrentReminderId);

            ruleToReminderIdMap.remove(recurrentReminderId);
            if (originalReminderId != null) {
                reminderIdToRuleMap.remove(originalReminderId);
            }

            try {
                // The record is fetched by rule id, the same id the record hands to its base
                // constructor.
                RecurrenceManagerRecord record = dao.getObjectById(null, recurrentReminderId);
                dao.deleteObject(record);
            } catch (TSODBException e) {
                logger.e(TAG, "failed to delete recurrence object to persistence dao", e);
            }
        }
    }

    @Override
    public synchronized boolean updateRecurrenceRule(IRecurrenceDetailsInner recurrenceDetails, IReminder reminder) {
        // Finds the reminder's current rule through the reverse map and replaces it with the given
        // details, stored under the id taken from the reminder's own recurrence details. Returns
        // false if either argument is null, the reminder has no linked rule, or a dao call fails.
        boolean result = false;
        if (recurrenceDetails != null && reminder != null) {
            String newRecurrenceId = reminder.getRecurrenceDetails().getId();
            String recurrenceId = reminderIdToRuleMap.get(reminder.getId());
            RecurrenceDetailsInner oldRecurrenceDetails = recurrenceId != null ?
                    (RecurrenceDetailsInner) recurrenceRulesMap.get(recurrenceId) : null;
            RecurrenceDetailsInner recurrenceDetailsInner = (RecurrenceDetailsInner) recurrenceDetails;
            if (recurrenceId != null) {
                boolean needSaveOperation = false;

                // When the reminder now carries a different rule id, the old entries and the
                // stored record are dropped, and the new record must be inserted rather than
                // updated. A failed delete returns false at once, with the old entries already
                // removed from memory.
                if (!newRecurrenceId.equals(recurrenceId)) {
                    recurrenceRulesMap.remove(recurrenceId);
                    ruleToReminderIdMap.remove(recurrenceId);
                    recurrenceInstancesMap.remove(recurrenceId);

                    try {
                        RecurrenceManagerRecord record = dao.getObjectById(null,recurrenceId);
                        dao.deleteObject(record);
                        needSaveOperation = true;
                    } catch (TSODBException e) {
                        logger.e(TAG, "failed to delete recurrence object from persistence dao", e);
                        return false;
                    }
                }

                long baseTime = recurrenceDetailsInner.getBaseTime();
                RecurrenceInstance baseTimeDetails = RecurrenceUtils.createBaseRecurrenceInstanceFromTrigger(logger, reminder.getTrigger());
                // A given base time is kept, and only the -1 sentinel is replaced by the trigger's
                // time when one can be derived. For example, baseTime 5000 stays 5000, while
                // baseTime -1 with a trigger instance at 7000 becomes 7000.
                long newBaseTime = baseTime == INVALID_TIME && baseTimeDetails != null ?baseTimeDetails.getTime() : baseTime;
                RecurrenceDetailsInner newRecurrenceDetailsInner = new RecurrenceDetailsInner.RecurrenceDetailsInnerBuilder(recurrenceDetailsInner).baseTime(newBaseTime).build();
                recurrenceRulesMap.put(newRecurrenceId, newRecurrenceDetailsInner);
                RecurrenceInstancesCollection recurrenceInstancesCollection;
                // When only per-instance time changes differ, the collection stored under the new
                // id is kept and only new or changed entries are applied. Old changes {100:200}
                // and new changes {100:200, 300:350} give a single addTimeException(300, 350). Any
                // other difference rebuilds the collection from scratch.
                if (isInstanceChangeOnly(oldRecurrenceDetails, recurrenceDetailsInner)) {
                    recurrenceInstancesCollection = recurrenceInstancesMap.get(newRecurrenceId);
                    Map<Long, Long> oldRecurrenceInstanceChangeMap = oldRecurrenceDetails.getInstanceChangesMap();
                    Map<Long, Long> instanceChangeMap = recurrenceDetailsInner.getInstanceChangesMap();
                    if (instanceChangeMap != null) {
                        for (Long instanceId : instanceChangeMap.keySet()) {
                            Long instanceChange = instanceChangeMap.get(instanceId);
                            if (instanceChange != null) {
                                if (oldRecurrenceInstanceChangeMap == null || !instanceChange.equals(oldRecurrenceInstanceChangeMap.get(instanceId))) {
                                    recurrenceInstancesCollection.addTimeException(instanceId, instanceChange);
                                }
                            }
                        }
                    }
                }
                else {
                    recurrenceInstancesCollection = new RecurrenceInstancesCollection(newRecurrenceDetailsInner, baseTimeDetails);
                }
                recurrenceInstancesMap.put(newRecurrenceId, recurrenceInstancesCollection);

                ruleToReminderIdMap.put(newRecurrenceId, reminder.getId());
                reminderIdToRuleMap.put(reminder.getId(), newRecurrenceId);
                RecurrenceManagerRecord record = new RecurrenceManagerRecord(newRecurrenceId, reminder.getId(),
                        recurrenceInstancesCollection, newRecurrenceDetailsInner);
                try {
                    // needSaveOperation is true only after the old record was deleted, in which
                    // case no record exists yet under the new id and it must be added.
                    if (needSaveOperation) {
                        dao.addObject(record);
                    }
                    else {
                        dao.updateObject(record);
                    }
                    result = true;
                } catch (TSODBException e) {
                    logger.e(TAG, "failed to update recurrence object in persistence dao", e);
                }
            }
            else {
                result = false;
                logger.d(TAG, "Couldn't find rule for reminder id so no update to recurrence rule " + (recurrenceDetails != null ? recurrenceDetails.toString() : ""));
            }
        }
        else {
            result = false;
            logger.d(TAG, "Couldn't update recurrence rule " + (recurrenceDetails != null ? recurrenceDetails.toString() : ""));
        }

        return result;
    }

    //returns true if recurrenceDetails is identical to currentRecurrence apart from recurrence instance changes
    private boolean isInstanceChangeOnly(RecurrenceDetailsInner currentRecurrence, RecurrenceDetailsInner recurrenceDetails) {
        // A null old rule always counts as more than an instance change, so the caller rebuilds
        // the instances collection.
        return (currentRecurrence != null && !currentRecurrence.equals(recurrenceDetails) && currentRecurrence.isSameRule(recurrenceDetails));
    }

    @Override
    public synchronized boolean updateRecurrenceRuleTime(IReminder reminder) {
        // Recomputes the base time from the reminder's trigger and rebuilds both the stored rule
        // and its instances, replacing any collection built earlier. The rule is looked up by the
        // id in the reminder's recurrence details and is expected to exist already, since the
        // record is written with updateObject. Returns false when no base time can be derived or
        // the write fails.
        boolean result = true;
        RecurrenceInstance baseTimeDetails = RecurrenceUtils.createBaseRecurrenceInstanceFromTrigger(logger, reminder.getTrigger());
        long baseTime = baseTimeDetails != null ? baseTimeDetails.getTime() : INVALID_TIME;
        if (baseTime != INVALID_TIME) {
            RecurrenceDetailsInner existingRecurrence = (RecurrenceDetailsInner) recurrenceRulesMap.get(reminder.getRecurrenceDetails().getId());
            RecurrenceDetailsInner recurrenceDetails = new RecurrenceDetailsInner.RecurrenceDetailsInnerBuilder(existingRecurrence).baseTime(baseTime).build();
            recurrenceRulesMap.put(recurrenceDetails.getId(), recurrenceDetails);
            RecurrenceInstancesCollection recurrenceInstancesCollection = new RecurrenceInstancesCollection(recurrenceDetails, baseTimeDetails);
            recurrenceInstancesMap.put(recurrenceDetails.getId(), recurrenceInstancesCollection);
            RecurrenceManagerRecord record = new RecurrenceManagerRecord(recurrenceDetails.getId(), reminder.getId(),
                    recurrenceInstancesCollection, recurrenceDetails);
            try {
                dao.updateObject(record);
            } catch (TSODBException e) {
                result = false;
                logger.e(TAG, "failed to update recurrence object in persistence dao", e);
            }
        }
        else {
            result = false;
            logger.d(TAG, "No update to rule time. Couldn't calculate base time for recurrent rule: " + (reminder != null ? reminder.getRecurrenceDetails().toString() : ""));
        }
        return result;
    }


    @Override
    public synchronized void updateRecurrentReminder(String newReminderId, String recurrentReminderId) {
        // Moves a rule's link from one reminder id to another: the old reverse entry is removed,
        // both maps point at the new reminder id, and the stored record's reminderId is rewritten.
        // A dao failure is only logged, and the in-memory change stays.
        String oldReminderId = ruleToReminderIdMap.get(recurrentReminderId);

        reminderIdToRuleMap.remove(oldReminderId);

        ruleToReminderIdMap.put(recurrentReminderId, newReminderId);

        reminderIdToRuleMap.put(newReminderId, recurrentReminderId);

        try {
            RecurrenceManagerRecord updatedRecord = dao.getObjectById(null, recurrentReminderId);
            updatedRecord.reminderId = newReminderId;
            dao.updateObject(updatedRecord);
        } catch (TSODBException e) {
            logger.e(TAG, "failed to delete recurrence object to persistence dao", e);
        }

    }

    @Override
    public synchronized RecurrenceInstancesCollection getRecurrenceInstances(String recurrentReminderId) {
        // The key is a rule id; null and empty ids return null without touching the map.
        return recurrentReminderId == null || recurrentReminderId.isEmpty() ? null : recurrenceInstancesMap.get(recurrentReminderId);
    }

    @Override
    public synchronized String getRecurrentReminderId(String originalReminderId) {
        // The argument is looked up in ruleToReminderIdMap, so it acts as a rule id and the linked
        // reminder id is returned.
        return ruleToReminderIdMap != null ? ruleToReminderIdMap.get(originalReminderId) : null ;
    }

    @Override
    public String getInstanceId(String recurringId) {
        // The id helpers touch no shared state and so are not synchronized. For
        // "rule#REC_SPLIT#17", getInstanceId returns "17" and getRuleId returns "rule"; an id
        // without the separator gives null.
        String instanceId = null;
        if (recurringId != null && !recurringId.isEmpty() && recurringId.contains(ID_SPLITTER)) {
            instanceId = recurringId.split(ID_SPLITTER)[1];
        }
        return instanceId;
    }

    @Override
    public String getRuleId(String recurringId) {
        String ruleId = null;
        if (recurringId != null && !recurringId.isEmpty() && recurringId.contains(ID_SPLITTER)) {
            ruleId = recurringId.split(ID_SPLITTER)[0];
        }
        return ruleId;
    }

    @Override
    public boolean isInstanceId(String recurringId) {
        // Any id containing the separator counts, whatever surrounds it.
        return recurringId != null && recurringId.contains(ID_SPLITTER);
    }

    @Override
    public String buildRecurrentReminderInstanceId(String recurrentReminderId, String instanceId) {
        // Inverse of getRuleId and getInstanceId; returns null if either part is null.
        return recurrentReminderId != null && instanceId != null ?
                recurrentReminderId + ID_SPLITTER + instanceId : null;
    }

    @Override
    public synchronized RecurrenceInstance getRecurrentInstance(String originalReminderId, String instanceId) {
        // Calling the synchronized getRecurrenceInstances while holding the lock works because
        // Java monitors are reentrant; returns null when no collection is stored under the id.
        RecurrenceInstancesCollection recurrenceInstancesCollection = getRecurrenceInstances(originalReminderId);
        return  (recurrenceInstancesCollection != null) ?
                recurrenceInstancesCollection.getRecurrentInstance(instanceId) : null;
    }




}
