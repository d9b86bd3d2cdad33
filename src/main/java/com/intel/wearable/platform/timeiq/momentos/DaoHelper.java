/*
 * Rebuilds Interest and Moment objects from their map-serialized form. Each factory method reads
 * the "type" enum from the map and picks a concrete class through a switch. It then either hands
 * off to MapConversionUtils.getIMappable or instantiates the class and lets it fill itself through
 * initObjectFromMap. A null map, a non-map entry, an unreadable type or a type with no class gives
 * null instead of an exception from these checks.
 */
package com.intel.wearable.platform.timeiq.momentos;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.momentos.interests.FitInterest;
import com.intel.wearable.platform.timeiq.momentos.interests.Interest;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;
import com.intel.wearable.platform.timeiq.momentos.interests.MusicPlayerInterest;
import com.intel.wearable.platform.timeiq.momentos.interests.NewsInterest;
import com.intel.wearable.platform.timeiq.momentos.interests.NotificationsInterest;
import com.intel.wearable.platform.timeiq.momentos.interests.TextInterest;
import com.intel.wearable.platform.timeiq.momentos.interests.TranslateInterest;
import com.intel.wearable.platform.timeiq.momentos.interests.UserNoteInterest;
import com.intel.wearable.platform.timeiq.momentos.interests.WeatherInterest;
import com.intel.wearable.platform.timeiq.momentos.interests.WhatNextInterest;
import com.intel.wearable.platform.timeiq.momentos.moments.AlwaysMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.EventMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.LogicalAndMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.Moment;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentType;
import com.intel.wearable.platform.timeiq.momentos.moments.MotMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.NeverMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.NowMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.PhoneMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.PlaceMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.TimeMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.WakeUpMoment;

import java.util.Map;

public class DaoHelper {
    /**
     * The path names the entry holding the nested interest map. The type is read from that nested
     * map, but the conversion call gets the outer map plus path again. For example, an entry
     * "interest" whose nested type resolves to WEATHER, looked up with path "interest", gives a
     * WeatherInterest.
     */
    public static Interest createInterestFromMap(Map<String, Object> map, String path) {
        if (map != null) {
            Object mapObj = map.get(path);
            // instanceof is false for null, so a missing path falls through to the null return.
            if (mapObj instanceof Map) {
                InterestType interestType = MapConversionUtils.getEnum((Map<String, Object>) mapObj, "type",
                        InterestType.class);
                // Stopping on a null type also keeps null out of the switch in
                // getInterestClassFromType, where it would throw.
                if (interestType != null) {
                    Class<? extends Interest> actualClass = getInterestClassFromType(interestType);
                    if (actualClass != null) {
                        return (Interest) MapConversionUtils.getIMappable(map, path, actualClass);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null for any constant without a case. The final cast is unchecked, so T is only what
     * the caller infers, not something this method verifies.
     */
    public static <T extends Interest> Class<T> getInterestClassFromType(
            InterestType interestType) {
        Class<? extends Interest> actualClass = null;
        switch (interestType) {
            case TEXT: {
                actualClass = TextInterest.class;
                break;
            }
            case NOTE: {
                actualClass = UserNoteInterest.class;
                break;
            }
            case WEATHER: {
                actualClass = WeatherInterest.class;
                break;
            }
            case WHAT_NEXT: {
                actualClass = WhatNextInterest.class;
                break;
            }
            case MUSIC_PLAYER: {
                actualClass = MusicPlayerInterest.class;
                break;
            }
            case NOTIFICATIONS: {
                actualClass = NotificationsInterest.class;
                break;
            }
            case FIT: {
                actualClass = FitInterest.class;
                break;
            }
            case NEWS: {
                actualClass = NewsInterest.class;
                break;
            }
            case TRANSLATE: {
                actualClass = TranslateInterest.class;
                break;
            }
        }

        return (Class<T>) actualClass;
    }

    /**
     * Same lookup as createInterestFromMap, but for moments: the type comes from the nested map at
     * path, and conversion gets the outer map and path.
     */
    public static Moment createMomentFromMap(Map<String, Object> map, String path) {
        if (map != null) {
            Object mapObj = map.get(path);
            if (mapObj instanceof Map) {
                MomentType momentType = MapConversionUtils.getEnum((Map<String, Object>) mapObj, "type",
                        MomentType.class);
                if (momentType != null) {
                    Class<? extends Moment> actualClass = getMomentClassFromType(momentType);
                    if (actualClass != null) {
                        return (Moment) MapConversionUtils.getIMappable(map, path, actualClass);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike the path overload, the type is read straight from this map and the object is built by
     * reflection. That needs an accessible no-arg constructor. Only IllegalAccessException and
     * InstantiationException are caught; anything else thrown by newInstance or initObjectFromMap
     * propagates.
     */
    public static Moment createMomentFromMap(Map<String, Object> map) {
        if (map != null) {
            MomentType momentType = MapConversionUtils.getEnum(map, "type", MomentType.class);
            if (momentType != null) {
                Class<? extends Moment> actualClass = getMomentClassFromType(momentType);
                if (actualClass != null) {
                    Moment result = null;
                    try {
                        result = actualClass.newInstance();
                        result.initObjectFromMap(map);
                    } catch (IllegalAccessException | InstantiationException e) {
                        // instantiation failed; whatever was created is returned
                    }
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Same type-to-class mapping as for interests. The default branch leaves null for constants
     * without a case, and the cast to Class<T> is unchecked.
     */
    public static <T extends Moment> Class<T> getMomentClassFromType(MomentType momentType) {
        Class<? extends Moment> actualClass = null;
        switch (momentType) {
            case LOGICAL_AND:
                actualClass = LogicalAndMoment.class;
                break;
            case EVENT:
                actualClass = EventMoment.class;
                break;
            case ALWAYS:
                actualClass = AlwaysMoment.class;
                break;
            case NEVER:
                actualClass = NeverMoment.class;
                break;
            case TIME:
                actualClass = TimeMoment.class;
                break;
            case PLACE:
                actualClass = PlaceMoment.class;
                break;
            case MOT:
                actualClass = MotMoment.class;
                break;
            case NOW:
                actualClass = NowMoment.class;
                break;
            case PHONE:
                actualClass = PhoneMoment.class;
                break;
            case WAKE_UP:
                actualClass = WakeUpMoment.class;
                break;
            default:
                break;
        }

        return (Class<T>) actualClass;
    }
}
