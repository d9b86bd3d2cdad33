/*
 * Builds outbound asks sent to another contact, each with a fresh random UUID, state NEW and no
 * parent ask id. The event overload always turns auto-delete on. The reminder overload first
 * checks that sendWhenTriggered is used only with SMS and an exact-time trigger, then builds the
 * ask. If the reminder has a place trigger, it attaches AskPlaceExtraData so the ask carries the
 * place itself. Receiver home and work ids map to shared placeholder places. Any other place is
 * copied out of the local place repository.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskConstants;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAskBe;
import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;

import java.util.UUID;

public class AskFactory implements IAskFactory {
    /**
     * Used only to look up the place of a place trigger that is neither the receiver home nor the
     * receiver work placeholder id.
     */
    private final IPlaceRepoModule placeRepoModule;

    /**
     * Resolves dependencies from the ClassFactory singleton and chains down to the constructor
     * that takes the repository.
     */
    @SuppressWarnings("unused")
    public AskFactory(){
        this(ClassFactory.getInstance());
    }

    @SuppressWarnings("unused")
    public AskFactory(ClassFactory cf) {
        this(cf.resolve(IPlaceRepoModule.class));
    }

    public AskFactory(IPlaceRepoModule placeRepoModule) {
        this.placeRepoModule = placeRepoModule;
    }

    /**
     * The seventh argument (auto-delete) is always true for event asks, and the parent id is null;
     * AskInboundFactory later records this ask's id as the parent of the receiver's copy.
     */
    @Override
    public IAskBe createAsk(ContactInfo contact, AskTransport transport, BeEvent input, String askerNickName) {
        return new AskBe(input, AskType.OUTBOUND, UUID.randomUUID().toString(), transport, contact, AskState.NEW, true, null , askerNickName );
    }

    /**
     * The reminder (input) must be non-null because its trigger is read at once, but that trigger
     * may be null.
     */
    @Override
    public IAskReminder createAsk(ContactInfo contact, AskTransport transport, BaseReminder input, boolean sendWhenTriggered, String askerNickName) {
        ITrigger trigger = input.getTrigger();
        // Example: SMS with a PLACE trigger passes the transport check and throws with
        // "(triggerType=PLACE)"; a null trigger throws with "(trigger=null)".
        if (sendWhenTriggered){
            if (AskTransport.SMS != transport){
                throw new IllegalArgumentException("send when triggered only valid for sms");
            }
            if (trigger == null || trigger.getTriggerType() != TriggerType.EXACT_TIME){
                throw new IllegalArgumentException("send when triggered only valid for exact time trigger (" +
                        ((trigger == null ) ? "trigger=null" : ("triggerType=" + trigger.getTriggerType())) + ")");
            }
        }

        // sendWhenTriggered goes into the constructor slot that AskReminder names
        // autoDeleteAfterTriggered.
        AskReminder ask = new AskReminder(input, AskType.OUTBOUND, UUID.randomUUID().toString(), transport, contact, AskState.NEW,sendWhenTriggered, null, askerNickName);
        if (trigger != null && trigger.getTriggerType() == TriggerType.PLACE) {
            AskPlaceExtraData extraData = new AskPlaceExtraData();
            PlaceID placeID = ((PlaceTrigger) trigger).getPlaceId();
            // Receiver home and work are not looked up locally but replaced by placeholder places,
            // which the receiving side swaps for its own home and work.
            if (AskConstants.ASK_RECEIVER_HOME_PLACE_ID.equals(placeID)) {
                extraData.setPlace(AskConstants.ASK_RECEIVER_HOME_PLACE);
            } else if (AskConstants.ASK_RECEIVER_WORK_PLACE_ID.equals(placeID)) {
                extraData.setPlace(AskConstants.ASK_RECEIVER_WORK_PLACE);
            } else {
                // Any other place must already be stored locally; if the lookup fails, the method
                // throws and no ask is returned.
                ResultData<TSOPlace> r = placeRepoModule.getPlace(placeID);
                if (!r.isSuccess())
                    throw new IllegalArgumentException("can't add ask with place trigger, without place already added");
                extraData.setPlace(r.getData());
            }
            ask.setPlaceExtraData(extraData);
        }
        return ask;
    }
}
