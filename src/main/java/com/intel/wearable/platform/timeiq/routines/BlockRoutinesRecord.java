/*
 * Records, per place identifier, on which days routines are blocked there, plus a snapshot time
 * set by the block methods, and converts itself to and from the DB layer's map form. Each place
 * maps to a BlockData: no days and no dates means the whole place is blocked; otherwise a set of
 * weekdays, a set of dates truncated to midnight, or both. The three block overloads create or
 * widen a place's BlockData, and isBlocked asks that BlockData about a timestamp. deepClone copies
 * the sets so a clone can change independently.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.places.modules.persistence.ITSOPersistentObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlockRoutinesRecord extends ATSOBaseDBObject implements ITSOPersistentObject {

    private static final String BLOCKED_ROUTINES = "blockedRoutines";
    private static final String SNAPSHOT_TIME = "st";
    //values are stored in the map as Sets, for efficiency
    private Map<String,BlockData> blockedRoutines;
    /**
     * Snapshot time from the caller's last block call; read back through getSnapshotTime and
     * stored under the "st" key.
     */
    private long st;

    public BlockRoutinesRecord() {
    }



    /**
     * The map is stored as given, not copied; deepClone relies on this to install its freshly
     * built map.
     */
    public BlockRoutinesRecord(Map<String,BlockData> blockedRoutines,long st) {
        this.blockedRoutines = blockedRoutines;
        this.st = st;
    }

    public long getSnapshotTime() {
        return st;
    }

    /**
     * Block rule for one place. Both sets null means blocked at every time; a non-null set blocks
     * only the weekdays or midnight-truncated dates it holds. msg is the text of the most recent
     * change that widened the block.
     */
    public static class BlockData implements IMappable {

        private static final String CALENDARS = "calendars";
        private static final String DAYS_OF_WEEK = "days";
        private static final String MSG = "msg";

        private Set<Calendar> calendars;
        private Set<Integer> days;
        private String msg;

        public BlockData() {
            //default ctor to allow serialization
        }

        /**
         * The sets are new, so adding to the copy leaves the original unchanged; the Calendar
         * elements themselves are shared between both.
         */
        public BlockData(BlockData other) {
            if (other == null) {
                throw new NullPointerException("other instance to copy was null!");
            }
            this.calendars = other.calendars == null ? null : new HashSet<Calendar>(other.calendars);
            this.days = other.days == null ? null : new HashSet<Integer>(other.days);
            this.msg = other.msg;
        }

        /**
         * Leaves days and calendars null, which makes this a whole-place block.
         */
        public BlockData(String msg) {
            //a block without specifying a specific calendar date\day
            this.msg = msg;
        }

        public BlockData(Integer dayOfTheWeek, String msg) {
            days = new HashSet<>();
            days.add(dayOfTheWeek);
            this.msg = msg;
        }

        /**
         * Truncates the given Calendar in place before storing it. A null date leaves an empty but
         * non-null set, so it is not treated as a whole-place block.
         */
        public BlockData(Calendar date,String msg) {
            calendars = new HashSet<>();
            if (date != null) {
                calendars.add(getDayStart(date));
            }
            this.msg = msg;
        }

        public static BlockData buildFromMap(Map<String,Object> rep) {
            BlockData ret = new BlockData();
            ret.initObjectFromMap(rep);
            return ret;
        }

        /**
         * Only keys present in rep are applied; a missing days or calendars entry leaves that set
         * null, matching the whole-place meaning when both are absent.
         */
        @Override
        public void initObjectFromMap(Map<String, Object> rep) {
            if (rep != null) {
                int[] tmp = MapConversionUtils.getIntPrimitiveArray(rep, DAYS_OF_WEEK);
                if (tmp != null) {
                    days = new HashSet<>(tmp.length);
                    for (int t : tmp) {
                        days.add(t);
                    }
                }
                long[] tmp2 = MapConversionUtils.getLongPrimitiveArray(rep, CALENDARS);
                if (tmp2 != null) {
                    calendars = new HashSet<>(tmp2.length);
                    for (long t : tmp2) {
                        // Each stored millisecond value becomes a new Calendar in the default time
                        // zone, so equality checks in isBlocked compare like with like.
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(t);
                        calendars.add(c);
                    }
                }
                msg = (String)rep.get(MSG);
            }
        }

        /**
         * Dates are written as epoch milliseconds and read back by initObjectFromMap. Null sets
         * and a null msg are omitted, so a whole-place block round-trips as a map without those
         * keys.
         */
        @Override
        public Map<String, Object> objectToMap() {
            Map<String, Object> ret = new HashMap<>(3);
            if (days != null) {
                ret.put(DAYS_OF_WEEK, days);
            }
            if (calendars != null) {
                List<Long> tmp = new ArrayList<>(calendars.size());
                for (Calendar c : calendars) {
                    tmp.add(c.getTimeInMillis());
                }
                ret.put(CALENDARS, tmp);
            }
            if (msg != null) {
                ret.put(MSG, msg);
            }
            return ret;
        }

        /**
         * Returns true only when the date was newly added. It returns false for a whole-place
         * block, since that already covers every date, and when the date's weekday is already in
         * days. Note that it truncates the caller's Calendar in place.
         */
        public boolean addCalendar(Calendar date, String msg) {
            boolean ret = false;
            //if calendars and days are null - this BlockData is globally blocked - i.e no need to add
            if (calendars != null || days != null) {
                //check if it's already blocked by weekday
                int weekday = date.get(Calendar.DAY_OF_WEEK);
                if ((days == null || !days.contains(weekday)) || days == null) {
                    date = getDayStart(date);
                    if (calendars == null) {
                        calendars = new HashSet<>();
                    }
                    // msg is replaced only when the set actually grew, so adding an existing date
                    // keeps the earlier message.
                    if (!(ret = calendars.add(date))) {
                        //no need to update msg
                    } else {
                        this.msg = msg;
                    }
                }
            }
            return ret;
        }

        /**
         * Sets the time fields to zero on the given instance and returns that same instance, so
         * callers' Calendars are changed, not copied. For example, 14:30 on the 5th becomes
         * 00:00:00.000 on the 5th.
         */
        private Calendar getDayStart(Calendar date) {
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            return date;
        }

        /**
         * Returns true only when the weekday is newly added. On a whole-place block (both sets
         * null) it changes nothing and returns false.
         */
        public boolean addDay(int dayOfWeek,String msg) {
            boolean ret = false;
            if (days != null) {
                if (!(ret = days.add(dayOfWeek))) {
                    //no need to update msg - previous item also contained the day of week - i.e was a superset of this
                } else {
                    this.msg = msg;
                }
            } else if (calendars != null) {
                //create the days - and remove previous dates having the current day of week
                days = new HashSet<>();
                ret = days.add(dayOfWeek);
                this.msg = msg;
                // Dates falling on the new weekday are now covered by it and are removed. For
                // example, with dates Mon 3rd and Tue 4th, adding Monday (2) leaves days {2} and
                // dates {Tue 4th}.
                Iterator<Calendar> it = calendars.iterator();
                while (it.hasNext()) {
                    Calendar c = it.next();
                    int day = c.get(Calendar.DAY_OF_WEEK);
                    if (day == dayOfWeek) {
                        it.remove();
                    }
                }
                // An emptied date set is reset to null so only days remains non-null; an empty set
                // left here would not change isBlocked but would still be written out by
                // objectToMap.
                if (calendars.isEmpty()) {
                    calendars = null;
                }
            }

            return ret;
        }

        /**
         * The time is truncated to midnight in the default time zone before the lookup. For
         * example, 14:30 on Tuesday the 4th is blocked if the 4th is in calendars or if 3
         * (Tuesday) is in days.
         */
        public boolean isBlocked(long time) {
            boolean ret = (days == null) && (calendars == null);//if both list are null this means all place is blocked
            if (!ret) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(time);
                c = getDayStart(c);
                ret = ((calendars != null && calendars.contains(c)) //day exists - block it
                        || (days != null && days.contains(c.get(Calendar.DAY_OF_WEEK))));  //day of week exists - block it
            }
            return ret;
        }

        /**
         * True only for a whole-place block, which block(PlaceID, String, long) uses to avoid
         * replacing an identical block.
         */
        public boolean isPlaceBlocked() {
            return (days == null) && (calendars == null);//if both list are null this means all place is blocked
        }
    }


    /**
     * An absent or empty routines map returns before st is read, so st and blockedRoutines keep
     * their current values. rep itself must be non-null.
     */
    public void initObjectFromMap(Map<String, Object> rep) {
        Map<String,Object> tmp = (Map<String,Object>)rep.get(BLOCKED_ROUTINES);
        if (tmp == null || tmp.isEmpty()) {
            //leave the object as is - default values
            return;
        }
        st = MapConversionUtils.getLong(rep, SNAPSHOT_TIME, 0);
        blockedRoutines = new HashMap<>(tmp.size());
        Set<Map.Entry<String,Object>> set = tmp.entrySet();
        for (Map.Entry<String,Object> entry : set) {
            blockedRoutines.put(entry.getKey(), BlockData.buildFromMap((Map<String, Object>) entry.getValue()));
        }
    }

    /**
     * st is always written; the routines map is added only when non-empty, matching the early
     * return in initObjectFromMap.
     */
    public Map<String, Object> objectToMap() {
        Map<String,Object> ret = super.objectToMap();
        ret.put(SNAPSHOT_TIME,st);
        if (blockedRoutines != null && !blockedRoutines.isEmpty()) {
            Map<String,Object> map = new HashMap<>(blockedRoutines.size());
            Iterator<Map.Entry<String,BlockData>> it = blockedRoutines.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String,BlockData> entry = it.next();
                Map<String,Object> val = entry.getValue() == null ? null : entry.getValue().objectToMap();
                map.put(entry.getKey(),val);
            }
            ret.put(BLOCKED_ROUTINES,map);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "BlockRoutinesRecord{" +
                "blockedRoutines=" + blockedRoutines +
                ", st=" + st +
                "} " + super.toString();
    }

    /**
     * The map and each BlockData are rebuilt so that block calls on the clone cannot change this
     * record's sets; st is copied as a value.
     */
    public BlockRoutinesRecord deepClone() {
        Map<String,BlockData> map = null;
        if (blockedRoutines != null) {
            map = new HashMap<>(blockedRoutines.size());
            for (Map.Entry<String,BlockData> e : blockedRoutines.entrySet()) {
                BlockData val = e.getValue();
                //must copy all the days and calendar values - since those are managed collections
                map.put(e.getKey(), val == null ? null : new BlockData(val));
            }
        }
        return new BlockRoutinesRecord(map, st);
    }

    /**
     * Returns false for a null place, a null identifier, a missing map or an unknown place;
     * otherwise the place's BlockData decides for the given time.
     */
    public boolean isBlocked(PlaceID placeId,long when) {
        boolean ret = false;
        if (placeId != null) {
            String identifier = placeId.getIdentifier();
            if (identifier != null) {
                if (blockedRoutines != null) {
                    BlockData set = blockedRoutines.get(identifier);
                    ret = (set != null && set.isBlocked(when));
                }
            }
        }
        return ret;
    }

    /**
     * Drops all places; a later block call recreates the map through safeGet.
     */
    public void clear() {
        blockedRoutines = null;
    }

    /**
     * Blocks one date at the place and returns whether anything changed. st is updated whenever
     * the place and date are valid, even if the date was already covered.
     */
    public boolean block(PlaceID placeId, Calendar date,String msg,long st) {
        boolean ret = false;
        if (placeId != null && date != null) {
            String identifier = placeId.getIdentifier();
            if (identifier != null) {
                this.st = st;
                BlockData set = safeGet(identifier);
                if (set == null) {
                    BlockData tmp = new BlockData(date,msg);
                    blockedRoutines.put(identifier,tmp);
                    ret = true;
                } else {
                    ret = set.addCalendar(date,msg);
                }
            }
        }
        return ret;
    }


    /**
     * Creates the map on first use and then returns null, so callers can put into blockedRoutines
     * right after this call.
     */
    private BlockData safeGet(String identifier) {
        BlockData ret = null;
        if (blockedRoutines == null) {
            blockedRoutines = new HashMap<>();
        } else {
            ret = blockedRoutines.get(identifier);
        }
        return ret;
    }

    /**
     * Blocks a weekday (Calendar.DAY_OF_WEEK value, 1 for Sunday to 7 for Saturday) and returns
     * whether anything changed. As with the date overload, st is set before the check.
     */
    public boolean block(PlaceID placeId, Integer dayOfWeek,String msg,long st) {
        boolean ret = false;
        if (placeId != null && dayOfWeek != null) {
            String identifier = placeId.getIdentifier();
            if (identifier != null) {
                this.st = st;
                BlockData set = safeGet(identifier);
                if (set == null) {
                    BlockData tmp = new BlockData(dayOfWeek,msg);
                    blockedRoutines.put(identifier,tmp);
                    ret = true;
                } else {
                    ret = set.addDay(dayOfWeek,msg);
                }
            }
        }
        return ret;
    }

    /**
     * Turns any existing day or date block at the place into a whole-place block by replacing its
     * BlockData. It returns false, and leaves st unchanged, when the place was already fully
     * blocked.
     */
    public boolean block(PlaceID placeId,String msg,long st) {
        boolean ret = false;
        if (placeId != null){
            String identifier = placeId.getIdentifier();
            if (identifier != null) {
                BlockData set = safeGet(identifier);
                if (set == null || !set.isPlaceBlocked()) {
                    BlockData blockData = new BlockData(msg);
                    blockedRoutines.put(identifier, blockData);
                    this.st = st;
                    ret = true;
                }
            }
        }
        return ret;
    }

}
