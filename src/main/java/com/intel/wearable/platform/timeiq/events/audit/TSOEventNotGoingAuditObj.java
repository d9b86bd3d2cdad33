/*
 * Keeps a snapshot of an event at the moment it is marked as not going, together with the ttl
 * alert state at that update, as an IMappable audit record. The constructor copies id, type,
 * arrival time, duration and location coordinate from an IEvent. The not-going time, ttl fields
 * and inner event id are filled later through setters, or all fields come from a map. objectToMap
 * and initObjectFromMap use the same keys, store enums by name and nest the location as its own
 * map, so a record can be written out and read back. equals, hashCode and toString cover all ten
 * fields.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;

import java.util.HashMap;
import java.util.Map;

public class TSOEventNotGoingAuditObj implements IMappable {

   private String eventId;
   private TSOEventType eventType;
   private long eventStartTime;
   private long eventDuration;
   private TSOCoordinate eventLocation;
   private long notGoingUpdateTime;
   /**
    * Boxed so that "never set" stays null, apart from zero. The getter turns null into 0, but
    * equals, hashCode, toString and objectToMap all see the null itself.
    */
   private Long ttlAlertTimeAtNotGoingUpdate;
   private UpdateAlertResultType ttlType;
   private String ttlTriggerId;
   private String innerEventId;

   /**
    * Only the event fields are filled here; notGoingUpdateTime stays 0 and the ttl fields and
    * innerEventId stay null until set. The event must not be null, since its getters are called
    * directly.
    */
   public TSOEventNotGoingAuditObj(IEvent event) {
      this.eventId = event.getId();
      this.eventType = event.getEventType();
      this.eventStartTime = event.getArrivalTime();
      this.eventDuration = event.getDuration();
      // Keeps only the coordinate of the event location, and null when the event has none, so
      // getLocation() is not dereferenced on null.
      this.eventLocation = (event.getLocation() == null) ? null : event.getLocation().getCoordinate();

   }

   public UpdateAlertResultType getTtlType() {
      return ttlType;
   }

   public void setTtlType(UpdateAlertResultType ttlType) {
      this.ttlType = ttlType;
   }

   public String getEventId() {
      return eventId;
   }

   public void setEventId(String eventId) {
      this.eventId = eventId;
   }

   public TSOEventType getEventType() {
      return eventType;
   }

   public void setEventType(TSOEventType eventType) {
      this.eventType = eventType;
   }

   public long getEventStartTime() {
      return eventStartTime;
   }

   public void setEventStartTime(long eventStartTime) {
      this.eventStartTime = eventStartTime;
   }

   public long getEventDuration() {
      return eventDuration;
   }

   public void setEventDuration(long eventDuration) {
      this.eventDuration = eventDuration;
   }

   public TSOCoordinate getEventLocation() {
      return eventLocation;
   }

   public void setEventLocation(TSOCoordinate eventLocation) {
      this.eventLocation = eventLocation;
   }

   public long getNotGoingUpdateTime() {
      return notGoingUpdateTime;
   }

   public void setNotGoingUpdateTime(long notGoingUpdateTime) {
      this.notGoingUpdateTime = notGoingUpdateTime;
   }

   /**
    * Returns 0 when no value was set, so a caller can't tell "unset" from a stored 0.
    */
   public long getTtlAlertTimeAtNotGoingUpdate() {
      return (ttlAlertTimeAtNotGoingUpdate == null) ? 0L : ttlAlertTimeAtNotGoingUpdate;
   }

   public void setTtlAlertTimeAtNotGoingUpdate(Long ttlAlertTimeAtNotGoingUpdate) {
      this.ttlAlertTimeAtNotGoingUpdate = ttlAlertTimeAtNotGoingUpdate;
   }

   public String getTtlTriggerId() {
      return ttlTriggerId;
   }

   public void setTtlTriggerId(String ttlTriggerId) {
      this.ttlTriggerId = ttlTriggerId;
   }

   public String getInnerEventId() {
      return innerEventId;
   }

   public void setInnerEventId(String innerEventId) {
      this.innerEventId = innerEventId;
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder("TSOEventNotGoingAuditObj{");
      sb.append("eventId='").append(eventId).append('\'');
      sb.append(", eventType=").append(eventType);
      sb.append(", eventStartTime=").append(eventStartTime);
      sb.append(", eventDuration=").append(eventDuration);
      sb.append(", eventLocation=").append(eventLocation);
      sb.append(", notGoingUpdateTime=").append(notGoingUpdateTime);
      sb.append(", ttlAlertTimeAtNotGoingUpdate=").append(ttlAlertTimeAtNotGoingUpdate);
      sb.append(", ttlType=").append(ttlType);
      sb.append(", ttlTriggerId='").append(ttlTriggerId).append('\'');
      sb.append(", innerEventId='").append(innerEventId).append('\'');
      sb.append('}');
      return sb.toString();
   }

   @Override
   public boolean equals(Object o) {
      if (this == o)
         return true;
      // Uses getClass rather than instanceof, so an instance of a subclass never equals an
      // instance of this class.
      if (o == null || getClass() != o.getClass())
         return false;

      TSOEventNotGoingAuditObj that = (TSOEventNotGoingAuditObj) o;

      if (eventStartTime != that.eventStartTime)
         return false;
      if (eventDuration != that.eventDuration)
         return false;
      if (notGoingUpdateTime != that.notGoingUpdateTime)
         return false;
      if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null)
         return false;
      // Enums are compared by identity, which is exact since each constant has one instance.
      if (eventType != that.eventType)
         return false;
      if (eventLocation != null ? !eventLocation.equals(that.eventLocation) : that.eventLocation != null)
         return false;
      if (ttlAlertTimeAtNotGoingUpdate != null ? !ttlAlertTimeAtNotGoingUpdate.equals(that.ttlAlertTimeAtNotGoingUpdate) : that.ttlAlertTimeAtNotGoingUpdate != null)
         return false;
      if (ttlType != that.ttlType)
         return false;
      if (ttlTriggerId != null ? !ttlTriggerId.equals(that.ttlTriggerId) : that.ttlTriggerId != null)
         return false;
      return innerEventId != null ? innerEventId.equals(that.innerEventId) : that.innerEventId == null;

   }

   @Override
   public int hashCode() {
      // Built from the same fields that equals compares, so equal records give equal hashes. Each
      // long is folded by xor of its high and low 32 bits; for example 2^32 + 5 gives 1 ^ 5 = 4.
      int result = eventId != null ? eventId.hashCode() : 0;
      result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
      result = 31 * result + (int) (eventStartTime ^ (eventStartTime >>> 32));
      result = 31 * result + (int) (eventDuration ^ (eventDuration >>> 32));
      result = 31 * result + (eventLocation != null ? eventLocation.hashCode() : 0);
      result = 31 * result + (int) (notGoingUpdateTime ^ (notGoingUpdateTime >>> 32));
      result = 31 * result + (ttlAlertTimeAtNotGoingUpdate != null ? ttlAlertTimeAtNotGoingUpdate.hashCode() : 0);
      result = 31 * result + (ttlType != null ? ttlType.hashCode() : 0);
      result = 31 * result + (ttlTriggerId != null ? ttlTriggerId.hashCode() : 0);
      result = 31 * result + (innerEventId != null ? innerEventId.hashCode() : 0);
      return result;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void initObjectFromMap(Map<String, Object> map) {
      // A null map leaves the object unchanged. For enums, numbers and location, an absent key
      // keeps the current value. eventId, ttlTriggerId and innerEventId are always overwritten,
      // with null when absent. An unknown enum name makes valueOf throw IllegalArgumentException.
      if (map != null) {
         this.eventId = (String) map.get("eventId");
         String type = (String) map.get("eventType");
         if (type != null) {
            this.eventType = TSOEventType.valueOf(type);
         }

         String ttlTypeAsString = (String) map.get("ttlType");
         if (ttlTypeAsString != null) {
            this.ttlType = UpdateAlertResultType.valueOf(ttlTypeAsString);
         }

         // Read as Number so Integer, Long or Double values all load. A Double is truncated by
         // longValue, so 12.9 becomes 12.
         Number num = (Number) map.get("eventStartTime");
         if (num != null) {
            this.eventStartTime = num.longValue();
         }

         num = (Number) map.get("eventDuration");
         if (num != null) {
            this.eventDuration = num.longValue();
         }

         Map eventLocationMap = (Map) map.get("eventLocation");
         if (eventLocationMap != null) {
            // The coordinate starts at (0.0, 0.0) and then takes its values from the nested map.
            this.eventLocation = new TSOCoordinate(0.0, 0.0);
            eventLocation.initObjectFromMap(eventLocationMap);
         }

         num = (Number) map.get("notGoingUpdateTime");
         if (num != null) {
            this.notGoingUpdateTime = num.longValue();
         }

         num = (Number) map.get("ttlAlertTimeAtNotGoingUpdate");
         if (num != null) {
            this.ttlAlertTimeAtNotGoingUpdate = num.longValue();
         }

         this.ttlTriggerId = (String) map.get("ttlTriggerId");
         this.innerEventId = (String) map.get("innerEventId");

      }

   }

   @Override
   public Map<String, Object> objectToMap() {
      // The three primitive longs are always written. Null object fields are left out, except
      // ttlTriggerId, which is put even when null, so its key may map to null.
      HashMap<String, Object> map = new HashMap<String, Object>();
      if (eventId != null) {
         map.put("eventId", eventId);
      }
      if (eventType != null) {
         map.put("eventType", eventType.name());
      }

      map.put("eventStartTime", eventStartTime);
      map.put("eventDuration", eventDuration);

      if (eventLocation != null) {
         map.put("eventLocation", eventLocation.objectToMap());
      }
      map.put("notGoingUpdateTime", notGoingUpdateTime);

      if (ttlAlertTimeAtNotGoingUpdate != null) {
         map.put("ttlAlertTimeAtNotGoingUpdate", ttlAlertTimeAtNotGoingUpdate);
      }
      map.put("ttlTriggerId", ttlTriggerId);

      if (ttlType != null) {
         map.put("ttlType", ttlType.name());
      }

      if (innerEventId != null) {
         map.put("innerEventId", innerEventId);
      }

      return map;
   }
}
