/*
 * Acts as a single front for five per-type trigger managers (charge, mot, place, time and
 * wake-up), routing each add, remove and end request to the right one by the trigger's
 * TriggerType. Lookups by id ask the managers in a fixed order and take the first match, and list
 * queries join all five results, converting internal triggers to public ITrigger objects through
 * createTrigger. Clients must register a listener id with addTriggerListener before adding
 * triggers under it, because firing callbacks from the managers are delivered by looking that id
 * up at fire time. Lifecycle events from the managers are rebroadcast to registered lifecycle
 * observers, and a backup-restore message makes every manager reload storage and restart.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.WakeUpTrigger;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.charge.IChargeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.IMotTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.place.IPlacesTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.time.ITimeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.IWakeUpTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.WakeUpTriggerInner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * The class plays three roles for its managers: it receives engine messages, it receives grouped
 * firing callbacks through IManagersListener, and it receives single-trigger lifecycle events
 * through ITriggerLifeCycleListener, which it passes on to its own observers.
 */
public class TriggersManagerImpl implements IMessageListener, IManagersListener<ITriggerInner>, ITriggerLifeCycleListener, ITriggersManagerInner {
    private final static String TAG = "TSO " + TriggersManagerImpl.class.getSimpleName();

    private final IChargeTriggersManager m_chargeTriggersManager;
    private final IMotTriggersManager m_motTriggersManager;
    private final IPlacesTriggersManager m_placesTriggersManager;
    private final ITimeTriggersManager m_timeTriggersManager;
    private final IWakeUpTriggersManager m_wakeUpTriggersManager;
    private final ITSOLogger m_logger;
    private final IInternalMessageEngine m_internalMessageEngine;
    /**
     * Maps a listener id to the client listener that gets fired and overdue triggers; triggers
     * only store the id, so the listener is looked up on every firing and a replaced entry takes
     * effect for triggers already added.
     */
    private HashMap<String,ITriggerListener> m_triggerListenerHash;
    /**
     * Lifecycle observers, kept apart from the per-id trigger listeners; removeAllListeners does
     * not clear this set.
     */
    private ObserverHelper<ITriggerLifeCycleListener> m_triggerLifeCycleListeners = new ObserverHelper<>();

    /**
     * Receives every collaborator from the factory-based constructor below, then registers for
     * engine messages, starts the audit and starts each manager in place, kept in that order.
     */
    private TriggersManagerImpl(IChargeTriggersManager chargeTriggersManager, IMotTriggersManager motTriggersManager, IPlacesTriggersManager placesTriggersManager,ITimeTriggersManager timeTriggersManager,IWakeUpTriggersManager wakeUpTriggersManager,ITriggerLifeCycleAuditManager triggerLifeCycleAudit,ITSOLogger logger,IInternalMessageEngine internalMessageEngine) {
        m_chargeTriggersManager=chargeTriggersManager;
        m_motTriggersManager=motTriggersManager;
        m_placesTriggersManager=placesTriggersManager;
        m_timeTriggersManager=timeTriggersManager;
        m_wakeUpTriggersManager=wakeUpTriggersManager;
        m_logger=logger;
        m_internalMessageEngine = internalMessageEngine;
        // Registration makes onReceive get engine messages, including the backup-restore notice;
        // onDestroy undoes it.
        m_internalMessageEngine.register(this);
        m_triggerListenerHash = new HashMap<>();
        // The audit gets this manager before any per-type manager is started.
        triggerLifeCycleAudit.startAudit(this);

        // Each manager gets this object twice: once as the target of grouped onTrigger and
        // onTriggerOverdue calls and once as its lifecycle listener.
        m_placesTriggersManager.start(this, this);
        m_timeTriggersManager.start(this, this);
        m_motTriggersManager.start(this, this);
        m_chargeTriggersManager.start(this,this);
        m_wakeUpTriggersManager.start(this,this);
    }

    /**
     * Resolves every dependency through the ClassFactory singleton, so the interfaces must already
     * be bound there when this runs.
     */
    public TriggersManagerImpl() {
        this(ClassFactory.getInstance());
    }


    private TriggersManagerImpl(ClassFactory factory) {
        this(factory.resolve(IChargeTriggersManager.class), factory.resolve(IMotTriggersManager.class), factory.resolve(IPlacesTriggersManager.class),factory.resolve(ITimeTriggersManager.class), factory.resolve(IWakeUpTriggersManager.class),factory.resolve(ITriggerLifeCycleAuditManager.class),CommonClassPool.getTSOLogger(),factory.resolve(IInternalMessageEngine.class));
    }

    @Override
    public void addTriggerListener(String listenerId, ITriggerListener listener) {
        // A second call with the same id replaces the earlier listener, and no null check is made
        // on either argument.
        m_triggerListenerHash.put(listenerId,listener);
    }

    @Override
    public void registerForTriggerLifeCycle(ITriggerLifeCycleListener listener) {
        // Observers added here are told of every registered, triggered, overdue, ended or removed
        // trigger from any of the five managers.
        m_triggerLifeCycleListeners.register(listener);
    }

    @Override
    public void unregisterForTriggerLifeCycle(ITriggerLifeCycleListener listener) {
        m_triggerLifeCycleListeners.unregister(listener);
    }

    /**
     * remove the trigger with the specific id
     */
    @Override
    public boolean removeTrigger(String triggerId ) {
        m_logger.d(TAG,"removeTrigger: "+triggerId);
        boolean result=false;
        // An unknown id or a trigger with no type leaves result false, and no error is logged,
        // because the logging below only runs inside this branch.
        ITriggerInner trigger =getTriggerInner(triggerId );
        if(trigger!=null&&trigger.getType()!=null) {
            // The cast in each case depends on each manager only holding inner triggers of its own
            // class.
            switch (trigger.getType()) {
                case CHARGE:
                    result=m_chargeTriggersManager.removeTrigger((ChargeTriggerInner)trigger);
                    break;
                case MOT:
                    result= m_motTriggersManager.removeTrigger((MotTriggerInner)trigger);
                    break;
                case PLACE:
                    result=m_placesTriggersManager.removeTrigger((PlaceTriggerInner)trigger);
                    break;
                // All seven time-based types are stored by the one time manager, so they share one
                // case; the same grouping appears in endTrigger, addTrigger and createInnerTrigger
                // and must be kept in step when types are added.
                case EXACT_TIME:
                case LATER_TODAY:
                case WHEN_FREE:
                case PART_OF_DAY:
                case AFTER_MEETING:
                case TIME_RANGE:
                case BEFORE_LEAVE_TO:
                    result=m_timeTriggersManager.removeTrigger((TimeTriggerInner) trigger);
                    break;
                case WAKE_UP:
                    result=m_wakeUpTriggersManager.removeTrigger((WakeUpTriggerInner)trigger);
                    break;
            }
            // Reached only when the trigger was found but its manager returned false.
            if (!result) {
                m_logger.e(TAG,"removeTrigger: could not remove trigger from the specific manager !");
            }
        }
        return result;
    }

    /**
     * end the trigger with the specific id
     */
    @Override
    public boolean endTrigger(String triggerId) {
        // Same lookup and routing as removeTrigger, but the trigger is marked ended instead of
        // being removed.
        boolean result=false;
        ITriggerInner trigger =getTriggerInner(triggerId );
        if(trigger!=null&&trigger.getType()!=null) {
            switch (trigger.getType()) {
                case CHARGE:
                    result=m_chargeTriggersManager.setTriggerAsEnded((ChargeTriggerInner)trigger);
                    break;
                case MOT:
                    result= m_motTriggersManager.setTriggerAsEnded((MotTriggerInner)trigger);
                    break;
                case PLACE:
                    result=m_placesTriggersManager.setTriggerAsEnded((PlaceTriggerInner) trigger);
                    break;
                case EXACT_TIME:
                case LATER_TODAY:
                case WHEN_FREE:
                case PART_OF_DAY:
                case AFTER_MEETING:
                case TIME_RANGE:
                case BEFORE_LEAVE_TO:
                    result=m_timeTriggersManager.setTriggerAsEnded((TimeTriggerInner) trigger);
                    break;
                case WAKE_UP:
                    result=m_wakeUpTriggersManager.setTriggerAsEnded((WakeUpTriggerInner)trigger);
                    break;
            }
            if (!result) {
                m_logger.e(TAG,"endTrigger: could not end trigger from the specific manager !");
            }
        }
        return result;
    }

    /**
     * get the trigger with the specific id
     */
    private ITriggerInner getTriggerInner(String triggerId ) {
        // Managers are asked in the order charge, mot, place, time, wake-up and the first non-null
        // hit wins; null means no manager knows the id.
        ITriggerInner trigger = m_chargeTriggersManager.getTrigger(triggerId);
        if (trigger == null) {
            trigger = m_motTriggersManager.getTrigger(triggerId);
        }
        if (trigger == null) {
            trigger = m_placesTriggersManager.getTrigger(triggerId);
        }
        if (trigger == null) {
            trigger = m_timeTriggersManager.getTrigger(triggerId);
        }
        if (trigger == null) {
            trigger = m_wakeUpTriggersManager.getTrigger(triggerId);
        }
        return trigger;
    }

    /**
     * get the trigger with the specific id
     */
    @Override
    public ITrigger getTrigger(String triggerId ) {
        // Returns null both when the id is unknown and when createTrigger itself yields null.
        return getTriggerDataFromInner(getTriggerInner(triggerId));
    }

    @Override
    public Collection<ITrigger> getTriggers(String triggerId, EnumSet<TriggerStatus> statuses) {
        // Results are joined in the order charge, mot, place, time, wake-up, and a manager that
        // returns null adds nothing instead of failing the whole query.
        Collection<ITriggerInner> innerCollection = new ArrayList<>();
        Collection<ChargeTriggerInner> chargeTriggerInners = m_chargeTriggersManager.getTriggers(triggerId, statuses);
        Collection<MotTriggerInner> motTriggerInners = m_motTriggersManager.getTriggers(triggerId, statuses);
        Collection<PlaceTriggerInner> placeTriggerInners = m_placesTriggersManager.getTriggers(triggerId, statuses);
        Collection<TimeTriggerInner> timeTriggerInners = m_timeTriggersManager.getTriggers(triggerId, statuses);
        Collection<WakeUpTriggerInner> wakeUpTriggerInners = m_wakeUpTriggersManager.getTriggers(triggerId, statuses);
        if (chargeTriggerInners != null) {
            innerCollection.addAll(chargeTriggerInners);
        }
        if (motTriggerInners != null) {
            innerCollection.addAll(motTriggerInners);
        }
        if (placeTriggerInners != null) {
            innerCollection.addAll(placeTriggerInners);
        }
        if (timeTriggerInners != null) {
            innerCollection.addAll(timeTriggerInners);
        }
        if (wakeUpTriggerInners != null) {
            innerCollection.addAll(wakeUpTriggerInners);
        }
        return getAllTriggersDataFromInner(innerCollection);
    }

    /**
     * Same joining as getTriggers but filtered by group id only, with no status filter; visible
     * only inside this package.
     */
    Collection<ITrigger> getAllTriggers(String groupId) {
        Collection<ITriggerInner> innerCollection = new ArrayList<>();
        Collection<ChargeTriggerInner> chargeTriggerInners = m_chargeTriggersManager.getAllTriggers(groupId);
        Collection<MotTriggerInner> motTriggerInners = m_motTriggersManager.getAllTriggers(groupId);
        Collection<PlaceTriggerInner> placeTriggerInners = m_placesTriggersManager.getAllTriggers(groupId);
        Collection<TimeTriggerInner> timeTriggerInners = m_timeTriggersManager.getAllTriggers(groupId);
        Collection<WakeUpTriggerInner> wakeUpTriggerInners = m_wakeUpTriggersManager.getAllTriggers(groupId);
        if (chargeTriggerInners != null) {
            innerCollection.addAll(chargeTriggerInners);
        }
        if (motTriggerInners != null) {
            innerCollection.addAll(motTriggerInners);
        }
        if (placeTriggerInners != null) {
            innerCollection.addAll(placeTriggerInners);
        }
        if (timeTriggerInners != null) {
            innerCollection.addAll(timeTriggerInners);
        }
        if (wakeUpTriggerInners != null) {
            innerCollection.addAll(wakeUpTriggerInners);
        }
        return getAllTriggersDataFromInner(innerCollection);
    }

    private Collection<ITrigger> getAllTriggersDataFromInner(Collection<ITriggerInner> inners) {
        Collection<ITrigger> allTriggers = new ArrayList<>();
        // Entries whose createTrigger returns null are dropped, so the result may be shorter than
        // the input; an empty input gives an empty list, never null.
        for (ITriggerInner inner : inners) {
            ITrigger res = getTriggerDataFromInner(inner);
            if (res != null) {
                allTriggers.add(res);
            }
        }
        return allTriggers;
    }

    private ITrigger getTriggerDataFromInner(ITriggerInner trigger) {
        if (trigger != null) {
            // Each inner trigger builds its own public ITrigger through createTrigger.
            return trigger.createTrigger();
        }
        return null;
    }

    @Override
    public void removeAllTriggers(String groupId) {
        // Every manager is asked regardless of the others, and no result is returned, so callers
        // cannot tell whether anything matched the group id.
        m_chargeTriggersManager.removeAllTriggers(groupId);
        m_motTriggersManager.removeAllTriggers(groupId);
        m_placesTriggersManager.removeAllTriggers(groupId);
        m_timeTriggersManager.removeAllTriggers(groupId);
        m_wakeUpTriggersManager.removeAllTriggers(groupId);
    }

    @Override
    public void onDestroy(){
        // Unregistering first stops onReceive from being called again for later messages while the
        // managers are being destroyed.
        m_internalMessageEngine.unRegister(this);
        m_chargeTriggersManager.onDestroy();
        m_motTriggersManager.onDestroy();
        m_placesTriggersManager.onDestroy();
        m_timeTriggersManager.onDestroy();
        m_wakeUpTriggersManager.onDestroy();
        // Only the per-id trigger listeners are cleared; lifecycle observers stay registered.
        removeAllListeners();
    }


    public void removeAllListeners(){
       // After this, firings for any listener id are logged as having no listener until ids are
       // registered again.
       m_triggerListenerHash.clear();
    }

    /**
     * add a trigger
     *
     */
    @Override
    public synchronized Result addTrigger(ITrigger trigger, String listenerId) {
        m_logger.d(TAG,"addTrigger: "+trigger);
        if(trigger==null){
            return  new Result(ResultCode.GENERAL_NULL_ERROR,"Trigger is null");
        }
        // A triggered time other than -1 means the trigger already fired, so it is refused with
        // COULD_NOT_ADD_REMINDER.
        if(trigger.getTriggeredTime() != -1) { //trigger was already triggered according to time
            return new Result(ResultCode.COULD_NOT_ADD_REMINDER,"Can't add trigger with triggered time != -1");
        }
        // Duplicates are found by id across all five managers, so a time trigger cannot reuse the
        // id of a place trigger either.
        if (getTriggerInner(trigger.getId()) != null) {
            return new Result(ResultCode.TRIGGER_ALREADY_ADDED,"This trigger was already added. can\'t add same trigger twice!");
        }

        // The inner trigger is built from the public one before the listener checks, so a rejected
        // request still creates and discards this object.
        BaseTriggerInner innerTrigger = createInnerTrigger(trigger);
        if(listenerId==null){
            return  new Result(ResultCode.GENERAL_NULL_ERROR,"Trying to add a trigger without a listener");
        }

        if(!m_triggerListenerHash.containsKey(listenerId)){
            return  new Result(ResultCode.TRIGGERS_LISTENER_NOT_REGISTERED,"Trying to add a trigger with a listener that was not set");
        }
        // Refuses a trigger whose inner copy already carries a listener id, so the id set on the
        // next line is always the one from this call.
        if (innerTrigger.getListenerId() !=null) {
            return  new Result(ResultCode.ADD_TRIGGER_WITH_LISTENER,"Trying to add a trigger that already has a listenerId");
        }

        // The listener id is stored on the inner trigger before it is handed to its manager, since
        // firing callbacks group triggers by this id.
        innerTrigger.setListenerId(listenerId);
        boolean result=false;
        TriggerType triggerType = innerTrigger.getType();
        switch (triggerType) {
            case CHARGE:
                result= m_chargeTriggersManager.addTrigger((ChargeTriggerInner)innerTrigger);
                break;
            case MOT:
                result= m_motTriggersManager.addTrigger((MotTriggerInner)innerTrigger);
                break;
            case PLACE:
                result= m_placesTriggersManager.addTrigger((PlaceTriggerInner) innerTrigger);
                // Place usage is recorded only after the places manager accepted the trigger, so a
                // refused add leaves the place untouched.
                if(result) {
                    updatePlaceTouched((PlaceTriggerInner) innerTrigger);
                }
                break;
            case EXACT_TIME:
            case LATER_TODAY:
            case WHEN_FREE:
            case PART_OF_DAY:
            case AFTER_MEETING:
            case TIME_RANGE:
            case BEFORE_LEAVE_TO:
                result= m_timeTriggersManager.addTrigger((TimeTriggerInner) innerTrigger);
                break;
            case WAKE_UP:
                result= m_wakeUpTriggersManager.addTrigger((WakeUpTriggerInner) innerTrigger);
                break;
        }

        // SUCCESS does not depend on the place-usage update above, whose result is only logged.
        if (result) {
            return Result.SUCCESS;
        }
        m_logger.e(TAG,"addTrigger: could not add trigger to the specific manager !");
        return  new Result(ResultCode.COULD_NOT_ADD_TRIGGER,"Could not add trigger with this specific type");
    }

    private void updatePlaceTouched(PlaceTriggerInner trigger) {
        // The place repository is resolved on each call rather than held as a field.
        IPlaceRepoModule placeRepo = ClassFactory.getInstance().resolve(IPlaceRepoModule.class);
        ResultData<TSOPlace> placeResultData = placeRepo.getPlace(trigger.getPlaceId());
        // A failed lookup or a null place skips the usage update without any error reaching
        // addTrigger.
        if(placeResultData.isSuccess()) {
            TSOPlace place = placeResultData.getData();
            if(place != null) {
                // Usage is recorded with ManualPlaceSource.TRIGGER, using the id from the loaded
                // place.
                Result result = placeRepo.updatePlaceUsage(ManualPlaceSource.TRIGGER, place.getPlaceId());
                m_logger.d(TAG, "Place Trigger updatePlaceTouched: " + place + ". Result: " + result.toString());
            }
        }

    }

    private BaseTriggerInner createInnerTrigger(ITrigger baseTrigger) {
        // Picks the inner class from the reported trigger type and casts the public object to the
        // matching API class; for example a trigger reporting LATER_TODAY is cast to TimeTrigger
        // and wrapped in TimeTriggerInner.
        TriggerType triggerType = baseTrigger.getTriggerType();
        BaseTriggerInner innerTrigger = null;
        switch (triggerType) {
            case CHARGE:
                innerTrigger=new ChargeTriggerInner((ChargeTrigger)baseTrigger);
                break;
            case MOT:
                innerTrigger=new MotTriggerInner((MotTrigger)baseTrigger);
                break;
            case PLACE:
                innerTrigger=new PlaceTriggerInner((PlaceTrigger)baseTrigger);
                break;
            case EXACT_TIME:
            case LATER_TODAY:
            case WHEN_FREE:
            case PART_OF_DAY:
            case AFTER_MEETING:
            case TIME_RANGE:
            case BEFORE_LEAVE_TO:
                innerTrigger=new TimeTriggerInner((TimeTrigger)baseTrigger);
                break;
            case WAKE_UP:
                innerTrigger=new WakeUpTriggerInner((WakeUpTrigger)baseTrigger);
                break;
        }
        return innerTrigger;
    }


    @Override
    public void onTriggerOverdue(Collection<TriggersListenerList<ITriggerInner>> triggersListenerLists) {
        // Managers call this with triggers grouped by listener id; both this and onTrigger share
        // one handler that only differs in which listener method it calls.
        handleOnTriggerTriggeredOrOverdue( triggersListenerLists, TriggerStatus.OVERDUE);
    }

    @Override
    public void onTrigger(Collection<TriggersListenerList<ITriggerInner>> triggersListenerLists) {
        handleOnTriggerTriggeredOrOverdue(triggersListenerLists, TriggerStatus.TRIGGERED);
    }


    private void handleOnTriggerTriggeredOrOverdue(Collection<TriggersListenerList<ITriggerInner>> triggersListenerLists , TriggerStatus triggerStatus){
        // Each group holds the triggers of one listener id, so each listener gets one call per
        // group carrying all its triggers together.
        for (TriggersListenerList<ITriggerInner> group : triggersListenerLists) {
            // The listener is looked up now, not when the trigger was added, so one registered
            // with the same id later still receives these triggers.
            ITriggerListener listener = m_triggerListenerHash.get(group.getListenerId());
            if (listener != null) {
                    // Conversion drops triggers whose createTrigger yields null, so the list
                    // passed on may be shorter than the group.
                    Collection<ITrigger> triggersFromInner = getAllTriggersDataFromInner(group.getList());
                    m_logger.d(TAG, "handleOnTriggerTriggeredOrOverdue  - triggerStatus= "+triggerStatus+". group= "+triggersFromInner);
                if(triggersFromInner!=null) {
                    // Statuses other than TRIGGERED and OVERDUE reach no listener method.
                    if (triggerStatus == TriggerStatus.TRIGGERED) {
                        listener.onTrigger(triggersFromInner);
                    } else if (triggerStatus == TriggerStatus.OVERDUE) {
                        listener.onTriggerOverdue(triggersFromInner);
                    }
                }
            } else {
                // A group whose listener id is not in the map is logged and skipped, and its
                // triggers are not delivered to anyone.
                m_logger.e(TAG, "handleOnTriggerTriggeredOrOverdue group " + group.getListenerId() + " has no listener");
            }
        }
    }

    @Override
    public void onTriggerRegistered(final ITriggerInner trigger) {
        // The trigger parameter is final so the anonymous notifier can capture it; each registered
        // observer gets the same inner trigger object. The four methods below repeat this pattern
        // for the other lifecycle events.
        m_triggerLifeCycleListeners.notifyObservers(new ObserverHelper.IObserverNotifier<ITriggerLifeCycleListener>() {
            @Override
            public void notify(ITriggerLifeCycleListener listener) {
                listener.onTriggerRegistered(trigger);
            }
        });
    }



    @Override
    public void onTriggerTriggered(final ITriggerInner trigger) {
        m_triggerLifeCycleListeners.notifyObservers(new ObserverHelper.IObserverNotifier<ITriggerLifeCycleListener>() {
            @Override
            public void notify(ITriggerLifeCycleListener listener) {
                listener.onTriggerTriggered(trigger);
            }
        });
    }

    @Override
    public void onTriggerOverdue(final ITriggerInner trigger) {
        m_triggerLifeCycleListeners.notifyObservers(new ObserverHelper.IObserverNotifier<ITriggerLifeCycleListener>() {
            @Override
            public void notify(ITriggerLifeCycleListener listener) {
                listener.onTriggerOverdue(trigger);
            }
        });
    }

    @Override
    public void onTriggerEnded(final ITriggerInner trigger) {
        m_triggerLifeCycleListeners.notifyObservers(new ObserverHelper.IObserverNotifier<ITriggerLifeCycleListener>() {
            @Override
            public void notify(ITriggerLifeCycleListener listener) {
                listener.onTriggerEnded(trigger);
            }
        });
    }

    @Override
    public void onTriggerRemoved(final ITriggerInner trigger) {
        m_triggerLifeCycleListeners.notifyObservers(new ObserverHelper.IObserverNotifier<ITriggerLifeCycleListener>() {
            @Override
            public void notify(ITriggerLifeCycleListener listener) {
                listener.onTriggerRemoved(trigger);
            }
        });
    }

    @Override
    public void onReceive(IMessage message) {
        // Only the backup-restore message is handled; any other message type is ignored.
        if (message.getType() == InnerMessageType.DAO_RESTORED_FROM_BACKUP) {
            // All five managers reload their storage before any of them restarts.
            m_placesTriggersManager.refreshStorage();
            m_timeTriggersManager.refreshStorage();
            m_wakeUpTriggersManager.refreshStorage();
            m_motTriggersManager.refreshStorage();
            m_chargeTriggersManager.refreshStorage();

            // Place, time and wake-up managers use restartAfterRestore, while mot and charge are
            // started again with start, as done in the constructor.
            m_placesTriggersManager.restartAfterRestore(this,this);
            m_timeTriggersManager.restartAfterRestore(this, this);
            m_wakeUpTriggersManager.restartAfterRestore(this, this);
            m_motTriggersManager.start(this,this);
            m_chargeTriggersManager.start(this,this);
            // Posted only after every manager has reloaded and restarted, so receivers of this
            // message see the restored triggers in place.
            IMessage msg = new MessageImpl<>(InnerMessageType.DAO_RESTORED_FROM_BACKUP_TRIGGER_ENDED, null);
            m_internalMessageEngine.addMessage(msg);
        }
    }
}
