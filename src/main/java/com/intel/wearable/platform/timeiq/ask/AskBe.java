/*
 * An ask tied to a BeEvent. It reports the BE data type, decides whether it is overdue from the
 * event's arrival time, and adds the event under the key "event" to the map built by Ask. equals
 * and hashCode extend Ask's versions with the event.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAskBe;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;

import java.util.Map;

public class AskBe extends Ask implements IAskBe{

    private BeEvent event;

    public AskBe(){
        super();
    }

    public AskBe(BeEvent event, AskType type, String id, AskTransport transport, ContactInfo contact,
                 AskState state, boolean sendWhenTriggered, String peerId, String nickName) {
        super(type, id, transport, contact, state, sendWhenTriggered, peerId, nickName);
        this.event = event;
    }

    @Override
    public AskDataType getAskDataType() {
        return AskDataType.BE;
    }

    /**
     * get the event contains all data event relevant info
     */
    @Override
    public BeEvent getEvent() {
        return event;
    }

    /**
     * the ask is overdue when the event's arrival time is before the given time
     */
    @Override
    public boolean isOverdue(long time) {
        // The comparison is strict. With arrival 1000, time 1000 gives false and time 1001 gives
        // true. A null event throws NullPointerException.
        return (getEvent().getArrivalTime() < time);
    }
    private static final String EVENT = "event";

    @Override
    public void initObjectFromMap(Map<String, Object> docAsMap) {
        // docAsMap must be non-null, because it is read directly after the base call.
        super.initObjectFromMap(docAsMap);
        // A present key builds a new BeEvent, and an absent key keeps the current event.
        if( docAsMap.containsKey(EVENT)){
            event = new BeEvent();
            event.initObjectFromMap((Map<String, Object>)docAsMap.get(EVENT));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        // A null event is left out of the map, so reading the map back keeps whatever event the
        // target already holds.
        if (event != null) map.put(EVENT,event.objectToMap());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AskBe askBe = (AskBe) o;

        // Null-safe comparison of the events, applied after Ask has matched the shared fields.
        return event != null ? event.equals(askBe.event) : askBe.event == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (event != null ? event.hashCode() : 0);
        return result;
    }
}
