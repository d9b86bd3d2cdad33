/*
 * Keeps a store of asks (requests exchanged with a peer about a reminder or a "be" event) and
 * moves each ask through its states. Outbound asks are saved and then sent by push, or by
 * immediate or delayed SMS. Inbound asks and peer status updates arrive as internal push messages.
 * Confirming an ask turns its data into a real reminder or event. Every state change goes through
 * setAskState, which writes the ask to the database, may notify the peer, and posts an ASK_STATUS
 * message to the app. Internal messages are handled on the executor, not on the caller's thread.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAsk;
import com.intel.wearable.platform.timeiq.api.ask.IAskBe;
import com.intel.wearable.platform.timeiq.api.ask.IAskDataBase;
import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskInboundFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.ask.IAskToSmsParser;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.EventSource;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuilderUtils;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.network.push.IPushNotification;
import com.intel.wearable.platform.timeiq.common.network.push.PushInternalMessage;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.IDelayedSMSSender;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.SMSSentMessage;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.reminders.ReminderChangeMsg;
import com.intel.wearable.platform.timeiq.reminders.ReminderChangeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Serves both the app-facing IAskManager API and the internal message engine, which calls
 * onReceive after the constructor registers this instance.
 */
public class AskManager implements IAskManager, IMessageListener {

    private static final String TAG = AskManager.class.getSimpleName();
    private final IInternalMessageEngine internalMessageEngine;
    private final IExternalMessageEngine externalMessageEngine;
    private final IRemindersManagerModule remindersManagerModule;
    private final IEventsEngineModule eventsEngineModule;
    private final IAskDataBase db;
    private final ITSOLogger logger;
    /**
     * Runs every job that onReceive schedules; the 13-argument constructor supplies a
     * single-thread executor, so in that setup these jobs run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executorService;
    private final IPushNotification pushNotification;
    private final IAskInboundFactory askInboundFactory;
    private final IDelayedSMSSender smsSender;
    /**
     * Not final because setAskToSmsParser can replace it after construction; askToMessage reads it
     * each time it builds an SMS text.
     */
    private IAskToSmsParser askToSmsParser;
    private final IAskFactory askFactory;
    private final ITSOTimeUtil timeUtil;
    /**
     * Supplies the local user's ask nickname, which getAskAlertMsg uses in the alert texts for
     * accepted, declined and done asks.
     */
    private final IPushEnginePrefManager mPushEnginePrefManager;

    /**
     * Lead time for delayed BE SMS asks: the SMS is scheduled this long (3,600,000 ms) before the
     * event's arrival time.
     */
    public final static long BE_DELAYED_SMS_TIME = TimeUnit.HOURS.toMillis(1);

    /**
     * Takes every dependency from the shared ClassFactory instance.
     */
    public AskManager() {
        this(ClassFactory.getInstance());
    }

    /**
     * Resolves each collaborator by interface type from the given factory, in the order the
     * 13-argument constructor expects.
     */
    public AskManager(ClassFactory factory) {
        this(
                factory.resolve(IInternalMessageEngine.class),
                factory.resolve(IExternalMessageEngine.class),
                factory.resolve(IRemindersManagerModule.class),
                factory.resolve(IEventsEngineModule.class),
                factory.resolve(ITSOLogger.class),
                factory.resolve(IAskDataBase.class),
                factory.resolve(IPushNotification.class),
                factory.resolve(IAskInboundFactory.class),
                factory.resolve(IDelayedSMSSender.class),
                factory.resolve(IAskToSmsParser.class),
                factory.resolve(IAskFactory.class),
                factory.resolve(ITSOTimeUtil.class),
                factory.resolve(IPushEnginePrefManager.class)
        );
    }

    public AskManager(
            IInternalMessageEngine internalMessageEngine,
            IExternalMessageEngine externalMessageEngine,
            IRemindersManagerModule remindersManagerModule,
            IEventsEngineModule eventsEngineModule,
            ITSOLogger logger,
            IAskDataBase db,
            IPushNotification pushNotification,
            IAskInboundFactory askInboundFactory,
            IDelayedSMSSender smsSender,
            IAskToSmsParser askToSmsParser,
            IAskFactory askFactory,
            ITSOTimeUtil timeUtil,
            IPushEnginePrefManager mPushEnginePrefManager
    ) {
        // Delegates with a new single-thread executor, so all background ask handling is
        // serialized for this manager.
        this(
                internalMessageEngine,
                externalMessageEngine,
                remindersManagerModule,
                eventsEngineModule,
                logger,
                db,
                pushNotification,
                askInboundFactory,
                smsSender,
                askToSmsParser,
                askFactory,
                Executors.newSingleThreadExecutor(),
                timeUtil,
                mPushEnginePrefManager
        );
    }

    /**
     * Full constructor; it takes the executor from the caller, mainly so callers can control how
     * message handling is scheduled.
     */
    public AskManager(
            IInternalMessageEngine internalMessageEngine,
            IExternalMessageEngine externalMessageEngine,
            IRemindersManagerModule remindersManagerModule,
            IEventsEngineModule eventsEngineModule,
            ITSOLogger logger,
            IAskDataBase db,
            IPushNotification pushNotification,
            IAskInboundFactory askInboundFactory,
            IDelayedSMSSender smsSender,
            IAskToSmsParser askToSmsParser,
            IAskFactory askFactory,
            ExecutorService executorService,
            ITSOTimeUtil timeUtil,
            IPushEnginePrefManager mPushEnginePrefManager
    ) {
        this.internalMessageEngine = internalMessageEngine;
        this.externalMessageEngine = externalMessageEngine;
        this.remindersManagerModule = remindersManagerModule;
        this.eventsEngineModule = eventsEngineModule;
        this.logger = logger;
        this.executorService = executorService;
        this.db = db;
        this.pushNotification = pushNotification;
        this.askInboundFactory = askInboundFactory;
        this.smsSender = smsSender;
        this.askToSmsParser = askToSmsParser;
        this.askFactory = askFactory;
        this.timeUtil = timeUtil;
        // Registration is what delivers REMINDER_CHANGE, PUSH_MESSAGE_RECEIVED and SMS_SENT
        // messages to onReceive. Without it, inbound asks, peer status updates and SMS results
        // would never reach this class.
        this.internalMessageEngine.register(this);
        this.mPushEnginePrefManager = mPushEnginePrefManager;
    }

    /**
     * A null askType or a null askStateFilter turns that filter off. For example, (OUTBOUND, null)
     * returns every outbound ask in any state.
     */
    @Override
    public ResultData<Collection<IAsk>> getAsks(AskType askType, EnumSet<AskState> askStateFilter) {
        logger.d(TAG, "get asks with ask type filter: " + askType + " and ask state filter: " + askStateFilter);

        // Loads asks of every data type and filters them in memory. A failed or empty load still
        // yields SUCCESS with an empty collection.
        ResultData<List<Ask>> asksResult = db.getAsks(EnumSet.allOf(AskDataType.class));
        List<IAsk> filteredAsks = new ArrayList<>();

        if(asksResult.isSuccess() && asksResult.getData() !=null){

            for(Ask ask : asksResult.getData()){

                //skip asks filtered out by type or state
                if((askType != null && askType != ask.getType()) ||
                        (askStateFilter != null && !askStateFilter.contains(ask.getState()))){
                    // An ask must pass both filters to be kept. With type INBOUND and states
                    // {RECEIVED}, an inbound ACCEPTED ask is skipped.
                    continue;
                }

                filteredAsks.add(ask);
                logger.d(TAG, "found ask " + ask.getId());
            }
        }

        return new ResultData<>(ResultCode.SUCCESS, filteredAsks);
    }

    /**
     * Linear scan of the reminder asks. It returns the first one whose reminder id equals
     * reminderId, or REMINDER_NOT_FOUND when none match or the load fails.
     */
    @Override
    public ResultData<IAskReminder> getAskByReminderId(String reminderId) {

        ResultData<List<Ask>> askResult = db.getAsks(EnumSet.of(AskDataType.REMINDER));
        ResultData<IAskReminder> ret = new ResultData<>(ResultCode.REMINDER_NOT_FOUND,null);

        if(askResult.isSuccess() && askResult.getData() != null){

            for(Ask ask : askResult.getData()){
                // The cast relies on the database returning only reminder asks for the REMINDER
                // filter used above.
                AskReminder askReminder = (AskReminder) ask;
                if(askReminder.getReminder().getId().equals(reminderId)){
                    ret = new ResultData<>(ResultCode.SUCCESS,askReminder);
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Same scan as getAskByReminderId, but over BE asks and matching on the event id. It returns
     * ERROR_EVENT_ID_NOT_FOUND when nothing matches.
     */
    @Override
    public ResultData<IAskBe> getAskByEventId(String eventId) {

        ResultData<List<Ask>> askResult = db.getAsks(EnumSet.of(AskDataType.BE));
        ResultData<IAskBe> ret = new ResultData<>(ResultCode.ERROR_EVENT_ID_NOT_FOUND,null);

        if(askResult.isSuccess() && askResult.getData() != null){

            for(Ask ask : askResult.getData()){
                AskBe askBe  = (AskBe) ask;
                if(askBe.getEvent().getId().equals(eventId)){
                    ret = new ResultData<>(ResultCode.SUCCESS,askBe);
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Only outbound asks can be sent. The ask is stored first and sent only if storing succeeded.
     * The result is the send result, or the database result when storing fails.
     */
    @Override
    public Result ask(IAsk iAsk) {
        logger.d(TAG, "ask called id: " + iAsk.getId());
        Result askProcessingResult;
        if(iAsk.getType() != AskType.OUTBOUND){
            askProcessingResult = new Result(ResultCode.ERROR_ASK_SENDING_INBOUND);
        }
        else {
            // Builds the internal Ask form of the given ask; see buildAskInner for how it is
            // created.
            Ask ask = buildAskInner(iAsk);
            Result askDbResult = db.addAsk(ask);
            askProcessingResult = askDbResult;

            // A null database result counts as failure, so nothing is sent and null is returned to
            // the caller.
            if(askDbResult != null && askDbResult.isSuccess()){
                askProcessingResult = sendAskRequest(ask);
            }
        }

        return askProcessingResult;
    }

    /**
     * An ask that is already an Ask is used as is. Any other IAsk is rebuilt through the factory
     * from its contact, transport, data, send-when-triggered flag (reminders only) and asker
     * nickname.
     */
    private Ask buildAskInner(IAsk iAsk) {

        Ask ask = null;
        if(iAsk instanceof Ask){
            ask = (Ask) iAsk;
        }
        else {
            // Only REMINDER and BE are handled here; any other data type leaves ask as null.
            AskDataType askDataType = iAsk.getAskDataType();
            switch (askDataType){
                case REMINDER:
                    BaseReminder baseReminder = ((IAskReminder)iAsk).getReminder();
                    ask = (AskReminder) askFactory.createAsk(iAsk.getContact(), iAsk.getTransport(), baseReminder, iAsk.isSendWhenTriggered(), iAsk.getAskerNickname());
                    break;
                case BE:
                    BeEvent beEvent = ((IAskBe) iAsk).getEvent();
                    ask = (AskBe) askFactory.createAsk(iAsk.getContact(), iAsk.getTransport(), beEvent, iAsk.getAskerNickname());
                    break;
            }
        }
        return ask;
    }

    /**
     * Chooses the delivery path from the ask's transport. Each path records SENT, PENDING or
     * FAILED through setAskState, so the stored state matches the returned result.
     */
    private Result sendAskRequest(Ask ask) {

        Result sendingResult;
        AskTransport askTransport = ask.getTransport();

        if(askTransport == AskTransport.PUSH){

            //send push notification to the peer
            processOutboundAsk(ask);
            // The alert text follows the ask's current state; an ask still in NEW gets the "New
            // request from <nickname>" text.
            String pushMessage = getAskAlertMsg(ask);
            Result pushResult = pushNotification.send(ask.getContact(), ask, pushMessage, false);
            // Push delivery is judged only by the result of pushNotification.send. The state is
            // set without notifying the peer, because the push just sent is itself the
            // notification.
            setAskState(ask,pushResult.isSuccess() ? AskState.SENT : AskState.FAILED, false);
            sendingResult = pushResult;

        }
        else if (askTransport == AskTransport.SMS){

            // Delayed sending applies only to SMS asks flagged to send when triggered; other SMS
            // asks go out at once.
            if(ask.isSendWhenTriggered()){
                //a reminder ask is delayed only if it has an exact time trigger

                AskDataType askDataType = ask.getAskDataType();
                if(askDataType == AskDataType.REMINDER){
                    ITrigger trigger = ((AskReminder)ask).getReminder().getTrigger();
                    // A reminder ask can be delayed only when it has an EXACT_TIME trigger. A
                    // missing trigger or any other trigger type marks the ask FAILED without
                    // sending anything.
                    if (trigger == null || trigger.getTriggerType() != TriggerType.EXACT_TIME) {
                        logger.w(TAG, "trying to delay non time triggered ask");
                        setAskState(ask, AskState.FAILED, false);
                        sendingResult = new Result(ResultCode.GENERAL_ERROR, "trying to delay non time triggered ask");

                    } else {
                        // The reminder's trigger time becomes the scheduled SMS time passed to
                        // sendAskAsSms.
                        Long triggerTime = ((TimeTrigger) trigger).getTriggerTime();
                        sendingResult = sendAskAsSms(ask, triggerTime);
                    }
                }
                else if(askDataType == AskDataType.BE){
                    AskBe be = (AskBe) ask;
                    // Example: an arrival at 15:00 gives a scheduled time of 14:00. If the current
                    // time is already 14:30, the scheduled time has passed and the SMS is sent
                    // immediately instead.
                    long beArrivalTime = be.getEvent().getArrivalTime();
                    long beTriggerTime = beArrivalTime - BE_DELAYED_SMS_TIME;
                    if (beTriggerTime > timeUtil.getCurrentTimeMillis()) {
                        sendingResult = sendAskAsSms(ask, beTriggerTime);
                    } else {
                        sendingResult = sendAskAsSms(ask, null);
                    }
                }
                else{
                    logger.w(TAG, "trying to delay non reminder ask");
                    setAskState(ask, AskState.FAILED, false);
                    sendingResult = new Result(ResultCode.GENERAL_ERROR, "trying to delay unsupported  ask data type : " + askDataType);
                }
            }
            else {
                sendingResult = sendAskAsSms(ask,null);
            }
        }
        else {
            // Transports other than PUSH and SMS are rejected without any state change.
            sendingResult = new Result(ResultCode.GENERAL_ERROR, "unsupported ask transport " + askTransport);
        }

        return sendingResult;
    }

    private void processOutboundAsk(Ask ask) {
    }

    /**
     * Dispatches on the stored ask's data type with a null trigger or null event details, so the
     * ask's own data is confirmed unchanged. An unknown data type throws instead of returning a
     * result.
     */
    @Override
    public Result confirmAsk(String askId, boolean notifyPeer) {

        ResultData<Ask> askRes = db.getAsk(askId);
        Result confirmResult = askRes;

        if(askRes.isSuccess()){
            AskDataType askDataType =  askRes.getData().getAskDataType();
            switch (askDataType){
                case REMINDER:
                    confirmResult = confirmAskReminder(askId,notifyPeer,(BaseTrigger)null);
                    break;
               case BE:
                   // The cast to BeEvent picks the event-details overload of confirmAskBe rather
                   // than the TSOPlace one.
                   confirmResult = confirmAskBe(askId,notifyPeer,(BeEvent)null);
                   break;
                default:
                    throw new RuntimeException("unsupported ask data type :" + askDataType);
            }
        }
        else {
            logger.e(TAG, "trying to confirm non existing ask, failed to fetch ask " + askId + "from data base");
        }
        return confirmResult;
    }

    /**
     * The reminder is added first, and the ask becomes ACCEPTED only if that add succeeds. A
     * failed add leaves the ask in its previous state and returns the failure.
     */
    @Override
    public Result confirmAskReminder(String askId, boolean notifyPeer, BaseTrigger trigger) {
        logger.d(TAG, "confirm ask: " + askId);

        ResultData<Ask> askRes = db.getAsk(askId, AskDataType.REMINDER);
        Result confirmResult = askRes;

        if (askRes.isSuccess()) {
            Ask storedAsk = askRes.getData();

            // A non-null trigger replaces the reminder's trigger before the reminder is added.
            Result addResult = addAskReminderData((IAskReminder) storedAsk, trigger);

            confirmResult = addResult;
            if (addResult != null && addResult.isSuccess()) {
                confirmResult = setAskState(storedAsk, AskState.ACCEPTED, notifyPeer);
            }
        } else {
            logger.e(TAG, "trying to confirm non existing ask reminder, failed to fetch ask " + askId + "from data base");
        }
        return confirmResult;
    }


    /**
     * Same flow as the other confirmAskBe overload, but only the event location can be overridden,
     * using place.
     */
    @Override
    public Result confirmAskBe(String askId, boolean notifyPeer, TSOPlace place){

        logger.d(TAG, "confirm ask: " + askId);

        ResultData<Ask> askRes = db.getAsk(askId, AskDataType.BE);
        Result confirmResult = askRes;

        if(askRes.isSuccess()){
            Ask storedAsk = askRes.getData();

            Result addResult = addAskBeData((IAskBe)storedAsk,place);

            confirmResult = addResult;
            if(addResult != null && addResult.isSuccess()){
                confirmResult = setAskState(storedAsk, AskState.ACCEPTED,notifyPeer);
            }
        }
        else {
            logger.e(TAG, "trying to confirm non existing ask be, failed to fetch ask " + askId + "from data base");
        }

        return confirmResult;
    }

    /**
     * Confirms a BE ask after adding its event to the events engine, optionally updated with the
     * caller's details. The ask becomes ACCEPTED only when the event was added.
     */
    @Override
    public Result confirmAskBe(String askId, boolean notifyPeer, BeEvent beEventDetails) {

        logger.d(TAG, "confirm ask: " + askId);
        ResultData<Ask> askRes = db.getAsk(askId, AskDataType.BE);
        Result confirmResult = askRes;

        if(askRes.isSuccess()){
            Ask storedAsk = askRes.getData();

            Result addResult = addAskBeData((IAskBe)storedAsk,beEventDetails);

            confirmResult = addResult;
            if(addResult != null && addResult.isSuccess()){
                confirmResult = setAskState(storedAsk, AskState.ACCEPTED,notifyPeer);
            }
        }
        else {
            logger.e(TAG, "trying to confirm non existing ask be, failed to fetch ask " + askId + "from data base");
        }

        return confirmResult;
    }

    /**
     * With a null trigger, the ask's reminder is added unchanged. Otherwise a copy builder
     * rebuilds it with the new trigger.
     */
    private Result addAskReminderData(IAskReminder askReminder, BaseTrigger trigger) {

        IReminder reminder = askReminder.getReminder();
        Result remindersManagerResult;

        if (trigger != null) {
            try {
                BaseReminder.BaseReminderBuilder builder = ReminderBuilderUtils
                        .getCopyBuilderForExistingReminder(reminder);
                builder.setTrigger(trigger);
                reminder = ReminderBuilderUtils.buildBaseBuilder(builder);
            } catch (ReminderBuildException e) {
                logger.e(TAG, "failed to update ask reminder ", e);
                // A build failure returns the exception as the result and never reaches the
                // reminders manager, so confirmAskReminder leaves the ask unaccepted.
                return new Result(e);
            }
        }

        remindersManagerResult = remindersManagerModule.addReminder(reminder);
        return remindersManagerResult;
    }

    /**
     * Copies the ask's event with only the location changed when place is given, then adds the
     * event to the events engine.
     */
    private Result addAskBeData(IAskBe askBe, TSOPlace place){
        BeEvent beFromAsk = askBe.getEvent();
        BeEvent adjustedByPlace = beFromAsk;

        if(place != null){
            adjustedByPlace = new BeEvent.BeEventBuilder(beFromAsk).location(place).build();
        }

        Result eventsEngineResult = eventsEngineModule.addEvent(adjustedByPlace);

        return eventsEngineResult;
    }

    /**
     * Takes duration, description, location, arrival time and the add-to-calendar flag from
     * eventUpdate, and keeps all other fields from the ask's event.
     */
    private Result addAskBeData(IAskBe askBe, BeEvent eventUpdate) {
        BeEvent beFromAsk = askBe.getEvent();
        BeEvent adjustedEvent = beFromAsk;

        if (eventUpdate != null) {
            adjustedEvent = new BeEvent.BeEventBuilder(beFromAsk)
                    .duration(eventUpdate.getDuration())
                    .description(eventUpdate.getDescription())
                    .eventSource(EventSource.ASK)
                    .location(eventUpdate.getLocation())
                    .arrivalTime(eventUpdate.getArrivalTime())
                    .addToCalendar(eventUpdate.isAddToCalendar())
                    .build();
        }

        Result eventsEngineResult = eventsEngineModule.addEvent(adjustedEvent);
        return eventsEngineResult;
    }

    /**
     * Marks a stored ask DECLINED. Once the ask is found, SUCCESS is returned whatever setAskState
     * reports; a lookup failure returns the database result.
     */
    @Override
    public Result declineAsk(String askId, boolean notifyPeer) {
        logger.d(TAG, "decline ask: " + askId);

        ResultData<Ask> askRes = db.getAsk(askId);
        Result declineResult = askRes;

        if(askRes.isSuccess()){
            setAskState(askRes.getData(), AskState.DECLINED, notifyPeer);
            declineResult = Result.SUCCESS;
        }

        return declineResult;
    }

    /**
     * Same pattern as declineAsk, with the DONE state.
     */
    @Override
    public Result doneAsk(String askId, boolean notifyPeer) {
        logger.d(TAG, "done ask: " + askId);

        ResultData<Ask> askRes = db.getAsk(askId);
        Result doneRes = askRes;

        if(askRes.isSuccess()){
            setAskState(askRes.getData(), AskState.DONE, notifyPeer);
            doneRes = Result.SUCCESS;
        }

        return doneRes;
    }

    /**
     * Rewraps the stored Ask as an IAsk. On failure it keeps the database's result code and
     * returns null data.
     */
    @Override
    public ResultData<IAsk> getAsk(String askId, AskDataType askType) {
        ResultData<IAsk> ret;
        ResultData<Ask> askRes = db.getAsk(askId, askType);

        if(askRes.isSuccess()){
            Ask ask = askRes.getData();
            ret = new ResultData<>(ResultCode.SUCCESS, ask);
        }
        else{
            ret = new ResultData<>(askRes.getResultCode(), null);
        }

        return ret;
    }

    /**
     * Same as the typed overload, but the lookup does not filter by data type.
     */
    @Override
    public ResultData<IAsk> getAsk(String askId) {
        ResultData<IAsk> ret;
        ResultData<Ask> askRes = db.getAsk(askId);

        if(askRes.isSuccess()){
            Ask ask = askRes.getData();
            ret = new ResultData<>(ResultCode.SUCCESS,ask);
        }
        else{
            ret = new ResultData<>(askRes.getResultCode(),null);
        }

        return ret;
    }

    /**
     * The single path for state changes. It updates the ask, persists it, and after a successful
     * write optionally pushes the new state to the peer and always tells the app.
     */
    private Result setAskState(Ask ask, AskState askState, boolean notifyPeer){

        ContactInfo contact = ask.getContact();
        // The state is set on the object before the write, so later code in this call and
        // getAskAlertMsg see the new state.
        ask.setState(askState);
        Result result = db.updateAsk(ask);

        // A null or failed update returns that result and sends no message to the peer or the app.
        if (result != null && result.isSuccess()) {
            AskStatusMessage askStatusMessage = new AskStatusMessage(ask.getId(),ask.getPeerId(), askState, ask.getType(),ask.getAskDataType(),ask.getTransport());
            // Peers are notified only for PUSH asks when notifyPeer is set. A failed push is only
            // logged and does not change the returned result.
            if(notifyPeer && ask.getTransport() == AskTransport.PUSH){
                String alertMsg = getAskAlertMsg(ask);
                if(pushNotification.send(contact, askStatusMessage, alertMsg, true).isSuccess()){
                    logger.d(TAG, "send state update to peer. ask status message is: " + askStatusMessage);
                }
                else{
                    logger.e(TAG, "failed to send state update to peer. ask status message is: " + askStatusMessage);
                }
            }
            //send update to app
            MessageImpl message = new MessageImpl(MessageType.ASK_STATUS, askStatusMessage);
            // The app gets an ASK_STATUS message for every state change that was persisted,
            // whether or not the peer was notified.
            externalMessageEngine.addMessage(message);
            // Success is reported as Result.SUCCESS rather than the database's own result object.
            result = Result.SUCCESS;
        } else {
            logger.e(TAG, "failed to update state for ask: " + ask.getId());
        }
        return result;
    }

    /**
     * A null triggerTime sends the SMS now. A non-null triggerTime schedules it, and the ask's own
     * id is used as the SMS id so that a later SMS_SENT message can find the ask.
     */
    private Result sendAskAsSms(Ask ask, Long triggerTime) {
        ContactInfo contact = ask.getContact();

        Result smsResult;
        // A missing contact or a missing preferred phone number marks the ask FAILED before any
        // SMS is attempted.
        if (contact != null) {
            PhoneNumber preferredPhoneNumber = contact.getPreferredPhoneNumber();
            if (preferredPhoneNumber == null) {
                logger.w(TAG, "no phone number given for ask " + ask.getId() + " can't send SMS message");
                setAskState(ask, AskState.FAILED, false);
                smsResult = new Result(ResultCode.GENERAL_ERROR, "no phone number given for ask " + ask.getId() + " can't send SMS message");
            } else {
                String phone = preferredPhoneNumber.getFullPhoneNumber();
                String message = askToMessage(ask);
                // A scheduled SMS leaves the ask PENDING until the SMS_SENT message reports the
                // real outcome.
                if(triggerTime != null) {
                    setAskState(ask, AskState.PENDING, false);
                }

                if (smsSender.sendDelayedTextSms(phone, message, ask.getId(), triggerTime)) {
                    // Only an immediate send is marked SENT here; a delayed one stays PENDING even
                    // though scheduling succeeded.
                    if(triggerTime == null) {
                        setAskState(ask, AskState.SENT, false);
                    }
                    smsResult = Result.SUCCESS;
                } else {
                    // If the sender reports failure, the ask is marked FAILED, including a delayed
                    // ask that was just set to PENDING.
                    setAskState(ask, AskState.FAILED, false);
                    smsResult = new Result(ResultCode.GENERAL_ERROR, "failed to send ask as sms");
                }
            }
        } else {
            setAskState(ask, AskState.FAILED, false);
            smsResult = new Result(ResultCode.GENERAL_ERROR, "failed to send ask as sms - missing contact info");
        }

        return smsResult;
    }

    /**
     * Picks the parser overload that matches the ask's data type.
     */
    private String askToMessage(Ask ask) {

        String message;
        AskDataType askDataType = ask.getAskDataType();

        if(askDataType == AskDataType.REMINDER){
            message = askToSmsParser.parse((AskReminder) ask);
        }
        else if (askDataType == AskDataType.BE){
            message = askToSmsParser.parse((AskBe) ask);
        }
        else {
            // Data types other than REMINDER and BE throw, which ends sendAskAsSms without setting
            // a state.
            throw new UnsupportedOperationException("unsupported ask data type: " + askDataType);
        }

        return message;
    }

    /**
     * Handles internal messages and submits the work to the executor, so the message engine's
     * thread does no database or network work here. Message types not handled below are ignored.
     */
    @Override
    public void onReceive(IMessage iMessage) {

        Enum type = iMessage.getType();

        if (type == InnerMessageType.REMINDER_CHANGE)
        {
            ReminderChangeMsg msg = (ReminderChangeMsg) iMessage.getData();
            // Only UPDATED reminder changes matter; they are used to detect when a reminder
            // created from an ask has become DONE.
            if(msg.getReminderChangeType() == ReminderChangeType.UPDATED){
                IReminder reminder = msg.getReminder();
                // The id is captured for the background job. A message with no reminder leaves it
                // null, and the job then looks up a null id.
                final String reminderId = reminder != null ? reminder.getId() : null;
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The reminder is fetched again on the executor so the check uses its
                        // current stored status, not the one in the message.
                        ResultData<IReminder> reminderRes = remindersManagerModule.getReminder(reminderId);
                        if (reminderRes.isSuccess()) {
                            IReminder reminder = reminderRes.getData();
                            ReminderStatus status = reminder.getStatus();
                            // Example: a reminder with source ASK and status DONE makes its linked
                            // ask DATA_DONE. A DONE reminder from any other source is ignored.
                            if( reminder.getReminderSource() == ReminderSource.ASK && status == ReminderStatus.DONE) {
                                logger.d(TAG, "reminder " + reminderId + " was created from ask and is done");
                                ResultData<List<Ask>> askList = db.getAsks(EnumSet.of(AskDataType.REMINDER));
                                if (askList != null && askList.isSuccess()) {
                                    for (Ask ask : askList.getData()) {
                                        AskReminder askReminder = (AskReminder) ask;
                                        String rId = askReminder.getReminder().getId();
                                        if((rId != null) && rId.equals(reminderId)) {
                                            // Only the first matching ask is updated, and the peer
                                            // is not notified.
                                            setAskState(ask, AskState.DATA_DONE, false);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        else if (type == InnerMessageType.PUSH_MESSAGE_RECEIVED)
        {
            // A push carries either a full Ask (a new inbound request) or an AskStatusMessage (a
            // peer's state change for one of our asks); other payloads are ignored.
            PushInternalMessage pushMsg = (PushInternalMessage) iMessage.getData();
            final ContactInfo sender = pushMsg.getSender();
            final IMappable payload = pushMsg.getData();

            //create inbound ask
            if (payload instanceof Ask) {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        Ask ask = (Ask) payload;
                        logger.d(TAG, "received pushed ask: " + ask.getId());
                        if (validateReceivedAsk(ask)) {
                            // The received outbound ask is turned into a local inbound ask tied to
                            // the sender. It is stored before any state is set.
                            Ask inbound = askInboundFactory.newInbound(ask, sender);
                            if (db.addAsk(inbound).isSuccess()) {
                                // Setting RECEIVED with notifyPeer sends the new state back to the
                                // sender when the ask uses PUSH transport.
                                setAskState(inbound, AskState.RECEIVED, true);
                                // Besides the ASK_STATUS message from setAskState, the app gets an
                                // ASKS_ADDED message carrying the new inbound ask.
                                AskToAppMessage askToAppMessage = new AskToAppMessage(inbound.getState(), inbound.getType());
                                askToAppMessage.add(inbound);
                                MessageImpl message = new MessageImpl(MessageType.ASKS_ADDED, askToAppMessage);
                                externalMessageEngine.addMessage(message);
                            }
                        }
                    }
                });
            }

            //handle peer ask state update
            else if (payload instanceof AskStatusMessage) {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        AskStatusMessage askStatusMessage = (AskStatusMessage) payload;
                        logger.d(TAG, "received pushed ask status message: " + askStatusMessage);

                        // The message's peer id is used as the local ask id to find the ask it
                        // refers to.
                        ResultData<Ask> askRes = db.getAsk(askStatusMessage.getPeerId());
                        if (askRes != null && askRes.isSuccess()) {
                            Ask peerAsk = askRes.getData();
                            // An ask that is not outbound is only logged; its state is still
                            // updated below.
                            if (peerAsk.getType() != AskType.OUTBOUND) {
                                logger.e(TAG, "got status on inbound ask !!");
                            }
                            // A status equal to the stored state is dropped, so repeated pushes
                            // don't write the database again or send duplicate app messages.
                            if(peerAsk.getState() == askStatusMessage.getState()){
                                logger.w(TAG,"got status update to the ask existing state - ignoring");
                            }
                            else {
                                setAskState(peerAsk, askStatusMessage.getState(), false);
                            }
                        }
                    }
                });
            }
        }

        else if(type == InnerMessageType.SMS_SENT){
            // The SMS id was set to the ask id in sendAskAsSms; this is how a delayed or immediate
            // SMS result finds its ask.
            final SMSSentMessage smsSentMessage = (SMSSentMessage) iMessage.getData();
            final String askId = smsSentMessage.getSmsId();
            if(askId != null){
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        logger.d(TAG, "sms status update received");
                        ResultData<Ask> askRes = db.getAsk(askId);
                        if(askRes.isSuccess()){
                            // Maps the SMS outcome to SENT or FAILED. For a delayed ask this moves
                            // it out of PENDING.
                            setAskState(askRes.getData(), smsSentMessage.isSuccess() ? AskState.SENT : AskState.FAILED,false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Accepts only outbound asks with an id that don't match an inbound ask already stored from
     * the same source.
     */
    private boolean validateReceivedAsk(Ask ask) {

        AskDataType askDataType = ask.getAskDataType();
        AskType type = ask.getType();
        // The sender's ask id is what the local inbound ask keeps as its peer id, so it is the key
        // for spotting duplicates.
        String peerId = ask.getId();

        if(type != AskType.OUTBOUND){
            logger.w(TAG,"got invalid ask, ask is not outbound");
            return false;
        }

        if(peerId == null){
            logger.w(TAG,"got invalid ask,  ask has no id");
            return  false;
        }

        ResultData<List<Ask>> existingAskRes = db.getAsks(EnumSet.of(askDataType));
        if (existingAskRes.isSuccess()){
            for (Ask existing : existingAskRes.getData()){
                // Example: if inbound ask X has peer id "p1", a second pushed ask with id "p1" and
                // the same data type is rejected, so a repeated push creates only one inbound ask.
                if (existing.getType() == AskType.INBOUND && existing.getPeerId().equals(peerId)){
                    logger.w(TAG,"got invalid ask,  ask has the same id as previously received ask");
                    return  false;
                }
            }
        }


        return true;
    }

    /**
     * Replaces the parser used for all later SMS texts.
     */
    @Override
    public synchronized void setAskToSmsParser(IAskToSmsParser parser) {

        askToSmsParser = parser;
    }

    /**
     * Only asks in the FAILED state can be resent, and they go through the same sendAskRequest
     * path, which sets the new state. Any other state returns RESEND_NON_FAILED_ASK.
     */
    @Override
    public Result resendFailedAsk(String askId) {

        logger.d(TAG, "re-send failed ask: " + askId);
        ResultData<Ask> askRes = db.getAsk(askId);
        Result addRes = askRes;

        if(askRes.isSuccess()){
            Ask ask = askRes.getData();
            if(ask.getState() == AskState.FAILED){
                addRes = sendAskRequest(ask);
            }
            else {
                logger.w(TAG, "failed to re send ask " + askId + " resend only valid for previously failed asks");
                addRes = new Result(ResultCode.RESEND_NON_FAILED_ASK, "ask again only valid for previously failed asks");
            }
        }
        else {
            logger.w(TAG, "failed to get ask " + askId + " can only resend ask that already been added");
        }

        return addRes;
    }

    /**
     * Cancelling is carried out as removal; notifyPeer has no effect here.
     */
    @Override
    public Result cancelAsk(String askId, boolean notifyPeer) {
        return removeAsk(askId);
    }

    /**
     * Deletes the stored ask, cancels a scheduled SMS if one is pending, and tells the app the ask
     * is REMOVED. The peer is not told.
     */
    @Override
    public Result removeAsk(String askId) {

        logger.d(TAG, "remove ask: " + askId);
        ResultData<Ask> askRes = db.getAsk(askId);
        Result removeRes = askRes;

        if(askRes.isSuccess()){
            Ask ask = askRes.getData();
            // If deletion fails, the SMS is not cancelled and the app is not notified; the failure
            // result is returned.
            removeRes = db.removeAsk(ask);
            if(removeRes.isSuccess()){

                //cancel delayed ask if needed
                if(ask.getState() == AskState.PENDING && ask.getTransport() == AskTransport.SMS && ask.getType() == AskType.OUTBOUND){
                    // Only outbound SMS asks still PENDING have a scheduled SMS; the ask id is the
                    // SMS id given to the sender when it was scheduled.
                    smsSender.cancelSms(askId);
                }

                // REMOVED is sent directly to the app rather than through setAskState, because the
                // ask is no longer in the database to update.
                AskStatusMessage askStatusMessage = new AskStatusMessage(ask.getId(), ask.getPeerId(),AskState.REMOVED, ask.getType(),ask.getAskDataType(),ask.getTransport());
                MessageImpl pushMessageToApp = new MessageImpl(MessageType.ASK_STATUS, askStatusMessage);
                externalMessageEngine.addMessage(pushMessageToApp);
            }
            else {
                logger.w(TAG,"failed to remove ask " + askId);
            }
        }
        else {
            logger.w(TAG,"failed to get ask " + askId + " can only remove ask that already been added");
        }

        return removeRes;
    }

    /**
     * NEW uses the asker's nickname from the ask. ACCEPTED, DECLINED and DONE use the local
     * nickname from preferences. Every other state gives null.
     */
    private String getAskAlertMsg(IAsk ask){
        String alertMsg = null;
        AskState state = ask.getState();

        switch (state){
            case NEW:
                alertMsg = "New request from " + ask.getAskerNickname();
                break;
            case ACCEPTED:
                alertMsg = mPushEnginePrefManager.getAskNickname() + " accepted the request";
                break;
            case DECLINED:
                alertMsg = mPushEnginePrefManager.getAskNickname() + " declined the request";
                break;
            case DONE:
                alertMsg = mPushEnginePrefManager.getAskNickname() + " completed the task";
                break;
        }

        return alertMsg;
    }
}
