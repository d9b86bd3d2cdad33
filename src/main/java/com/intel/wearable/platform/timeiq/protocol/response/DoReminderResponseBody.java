/*
 * Extends the shared reminder body with what to do, for whom, where and a DoBeActionType, and
 * converts these to and from a string-keyed map. Each conversion runs the base class first, so
 * base keys such as "when" and this class's keys share one flat map. The enum travels as its
 * constant name and the three nested objects as their own maps. Equality and hashing chain to the
 * base class, so two bodies match only when the inherited fields and all four of these fields
 * match.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.DoBeActionType;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.What;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Where;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Who;

import java.util.Map;

/**
 * Represents body for do intent reminder response
 *
 */
public class DoReminderResponseBody extends IntentReminderResponseBody implements IMappable {
    /**
     * Stays null until it is set or read from the "doBeActionType" key.
     */
    private DoBeActionType doBeActionType;
    private What whatToDo;
    private Who toWhomToDo;
    private Where where;

    public DoBeActionType getDoBeActionType() {
        return doBeActionType;
    }

    public void setDoBeActionType(DoBeActionType doBeActionType) {
        this.doBeActionType = doBeActionType;
    }

    public What getWhatToDo() {
        return whatToDo;
    }

    public void setWhatToDo(What whatToDo) {
        this.whatToDo = whatToDo;
    }

    public Who getToWhomToDo() {
        return toWhomToDo;
    }

    public void setToWhomToDo(Who toWhomToDo) {
        this.toWhomToDo = toWhomToDo;
    }

    public Where getWhere() {
        return where;
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Seeding with super.hashCode() folds in the base fields, keeping the hash in step with
        // equals, which also calls super.equals.
        int result = super.hashCode();
        result = prime * result + ((doBeActionType == null) ? 0 : doBeActionType.hashCode());
        result = prime * result + ((toWhomToDo == null) ? 0 : toWhomToDo.hashCode());
        result = prime * result + ((whatToDo == null) ? 0 : whatToDo.hashCode());
        result = prime * result + ((where == null) ? 0 : where.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals handles null and class mismatch first, so the cast below cannot fail once
        // this check passes.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        DoReminderResponseBody other = (DoReminderResponseBody) obj;
        // Enum constants are singletons, so identity comparison is enough, and it also treats two
        // nulls as equal.
        if (doBeActionType != other.doBeActionType)
            return false;
        if (toWhomToDo == null) {
            if (other.toWhomToDo != null)
                return false;
        } else if (!toWhomToDo.equals(other.toWhomToDo))
            return false;
        if (whatToDo == null) {
            if (other.whatToDo != null)
                return false;
        } else if (!whatToDo.equals(other.whatToDo))
            return false;
        if (where == null) {
            if (other.where != null)
                return false;
        } else if (!where.equals(other.where))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DoReminderResponseBody{ ");
        builder.append(super.toString());
        builder.append(" doBeActionType=");
        builder.append(doBeActionType);
        builder.append(", whatToDo=");
        builder.append(whatToDo);
        builder.append(", toWhomToDo=");
        builder.append(toWhomToDo);
        builder.append(", where=");
        builder.append(where);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        super.initObjectFromMap(objectAsMap);
        String doBeAsStr = (String) objectAsMap.get("doBeActionType");
        if (doBeAsStr != null) {
            // valueOf needs the exact constant name written by objectToMap. Any other string
            // throws IllegalArgumentException and stops the read, leaving the later fields unset.
            this.doBeActionType = DoBeActionType.valueOf( doBeAsStr );
        }

        // Each nested object is built fresh only when its key holds a map; an absent key keeps
        // whatever the field already held.
        Map<String,Object> whatAsMap = (Map<String, Object>) objectAsMap.get("whatToDo");
        if (whatAsMap != null) {
            this.whatToDo = new What();
            this.whatToDo.initObjectFromMap( whatAsMap );
        }
        Map<String,Object> toWhomAsMap = (Map<String, Object>) objectAsMap.get("toWhomToDo");
        if (toWhomAsMap != null) {
            this.toWhomToDo = new Who();
            this.toWhomToDo.initObjectFromMap( toWhomAsMap );
        }
        Map<String,Object> whereAsMap = (Map<String, Object>) objectAsMap.get("where");
        if (whereAsMap != null) {
            this.where = new Where();
            this.where.initObjectFromMap( whereAsMap );
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // The base map already holds the inherited keys and this method adds to it, so a key added
        // here with the same name as a base key would replace the base value.
        Map<String,Object> objectAsMap = super.objectToMap();
        if (doBeActionType != null) {
            // name() gives the string that valueOf in initObjectFromMap turns back into the same
            // constant.
            objectAsMap.put("doBeActionType", doBeActionType.name());
        }
        if (whatToDo != null) {
            objectAsMap.put("whatToDo", whatToDo.objectToMap());
        }
        if (toWhomToDo != null) {
            objectAsMap.put("toWhomToDo", toWhomToDo.objectToMap());
        }
        if (where != null) {
            objectAsMap.put("where", where.objectToMap());
        }
        return objectAsMap;
    }
}
