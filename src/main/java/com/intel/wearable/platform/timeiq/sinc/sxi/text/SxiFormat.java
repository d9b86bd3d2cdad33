/*
 * Formatting and rounding helpers for building SXI text. Clock times are delegated to the platform
 * services. Minute durations go through one getDuration routine in two styles, compact spans and
 * travel times. Event, place and travel values get fallback text when empty. calcEtaDiff sorts an
 * arrival gap into EtaDiff buckets. The platform services are resolved once at construction, from
 * the ClassFactory singleton unless given directly.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.sinc.sxi.EventSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.StaySxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.TravelSxiData;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class SxiFormat
{
    private final IPlatformServices platformServices;

    public SxiFormat()
    {
        this(ClassFactory.getInstance());
    }

    public SxiFormat(ClassFactory classFactory)
    {
        this(classFactory.resolve(IPlatformServices.class));
    }

    public SxiFormat(IPlatformServices platformServices)
    {
        this.platformServices = platformServices;
    }

    public String formatTime(long timeMs)
    {
        return platformServices.formatTime(timeMs);
    }

    public String formatMinutesSpan(long durationMinutes)
    {
        // Compact style: 45 gives "45min", 120 gives "2h", 135 gives "2h15m", and 0 gives "1min".
        return getDuration(durationMinutes, "1min", "h", "min", "h", "", "m", false);
    }

    public String formatTravelMinutes(long durationMinutes)
    {
        // Travel style pads the minutes after a colon: 135 gives "2:15h", 125 gives "2:05h", 120
        // gives "2h", and 0 gives "1min".
        return getDuration(durationMinutes, "1min", "h", "min", "", ":", "h", true);
    }

    /**
     * Exactly 1 gives "1hr"; any other value gets "hrs" with at most one fraction digit, so 1.5
     * gives "1.5hrs" and 2.0 gives "2hrs".
     */
    public String formatHoursSpan(float durationHours)
    {
        String hrowrdAppendix;

        if (durationHours == 1)
        {
            hrowrdAppendix = "hr";
        }
        else
        {
            hrowrdAppendix = "hrs";
        }

        DecimalFormat sTwoDigitsNumberFormat = new DecimalFormat();
        sTwoDigitsNumberFormat.setMaximumFractionDigits(1);
        sTwoDigitsNumberFormat.setDecimalSeparatorAlwaysShown(false);

        String value = sTwoDigitsNumberFormat.format(durationHours);

        return value + hrowrdAppendix;
    }

    /**
     * Zero returns minuteWord unchanged. Negative values fall into the under-60 branch, so -5
     * gives "-5" plus the minute appendix. At 60 or more, whole hours come first, then either the
     * exact-hour appendix or the leftover minutes.
     */
    private String getDuration(long durationMinutes, String minuteWord, String exactHourDurationAppendix, String minuteDurationAppendix, String amountDurationAppendix, String hourDelimiter,
            String minuteWordAppendix, boolean addZeroIfNeeded)
    {
        String minuteWordToUse = minuteWord;

        if (durationMinutes != 0)
        {
            StringBuilder sb = new StringBuilder();

            if (durationMinutes < 60)
            {
                sb.append(durationMinutes).append(minuteDurationAppendix);
            }
            else
            {
                sb.append(durationMinutes / 60);
                long minutes = durationMinutes % 60;
                if (minutes > 0)
                {
                    sb.append(amountDurationAppendix);
                    sb.append(hourDelimiter);
                    if (addZeroIfNeeded && minutes < 10)
                    {
                        sb.append('0');
                    }
                    sb.append(minutes).append(minuteWordAppendix);
                }
                else
                {
                    sb.append(exactHourDurationAppendix);
                }
            }
            minuteWordToUse = sb.toString();
        }
        return minuteWordToUse;
    }

    /**
     * round value to nearest position defined
     *
     * @param value
     * @param nearest
     * @return
     */
    public long roundToNearest(long value, long nearest)
    {
        // Rounds halves up through Math.round: 7 to the nearest 5 is 1.4 steps, so 5; 8 is 1.6
        // steps, so 10.
        return Math.round((double)value / nearest) * nearest;
    }

    /**
     * round to nearest position but return smallest
     *
     * @param value
     * @param nearest
     * @return
     */
    public long roundDownToNearest(long value, long nearest)
    {
        // Integer division truncates toward zero: 37 with step 5 gives 35, but -7 gives -5. A step
        // of zero throws ArithmeticException.
        return (value / nearest) * nearest;
    }
    /**
     * round to nearest position but return largest
     *
     * @param value
     * @param nearest
     * @return
     */
    public long roundUpToNearest(long value, long nearest)
    {
        // Ceiling of the step count: 36 with step 5 gives 40.
        return (long) (Math.ceil((double)value / nearest) * nearest);
    }

    public EtaDiff calcEtaDiff(long eta, long meetingTime)
    {
        // The millisecond gap is truncated to whole minutes and 1 is added. A gap of 0 or -30
        // seconds gives 1 (ON_TIME), 20 minutes gives 21 (AHEAD_OF_TIME), -11 minutes gives -10
        // (A_BIT_LATE), and -12 minutes gives -11 (LATE).
        long timeDiff = TimeUnit.MILLISECONDS.toMinutes(eta - meetingTime) + 1; //add 1 minute, so Math.ceil
        EtaDiff etaDiff;
        if (timeDiff > 15)
        {
            etaDiff = EtaDiff.AHEAD_OF_TIME;
        }
        else if (timeDiff > 0)
        {
            etaDiff = EtaDiff.ON_TIME;
        }
        else if (timeDiff >= -10)
        {
            etaDiff = EtaDiff.A_BIT_LATE;
        }
        else
        {
            etaDiff = EtaDiff.LATE;
        }
        return etaDiff;
    }

    private String getQuotedText(String eventName)
    {
        return encloseText("\"", eventName, "\"");
    }

    protected String encloseText(String enclosing, String eventName, String enclosing2)
    {
        // Null or blank text is returned as given, without the enclosing strings.
        return (eventName != null && eventName.trim().length() != 0) ? String.format("%s%s%s", enclosing, eventName, enclosing2) : eventName;
    }

    public String formatEventName(EventSxiData eventSxiData)
    {
        String meetingName = eventSxiData.meetingName();
        // A blank or missing title becomes "(no title)"; any other title is wrapped in double
        // quotes.
        meetingName = (meetingName != null && meetingName.trim().length() != 0) ? getQuotedText(meetingName) : "(no title)";
        return meetingName;
    }

    public String formatEventPlaceName(EventSxiData eventSxiData)
    {
        String meetingPlaceName = eventSxiData.meetingPlaceName();
        meetingPlaceName = ensureName(meetingPlaceName);
        return meetingPlaceName;
    }

    public String ensureName(String name)
    {
        // Null or whitespace-only names become "-"; other names are returned untrimmed.
        String validName = (name == null || name.trim().length() == 0) ? "-" : name;
        return validName;
    }

    public String formatTravel(EventSxiData eventSxiData)
    {
        return formatTravel(eventSxiData.getTravel());
    }

    public String formatTravel(StaySxiData staySxiData)
    {
        return formatTravel(staySxiData.getIncomingTravel());
    }

    public String formatTravel(TravelSxiData travelSxiData)
    {
        String travelDuration = null;

        long timeMinutes = travelSxiData.timeMinutes();
        // Long.MIN_VALUE marks an unknown travel time, and the method then returns null without
        // reading the mode of travel.
        if (timeMinutes != Long.MIN_VALUE)
        {
            travelDuration = formatTravelMinutes(timeMinutes);

            MotType mot = travelSxiData.mot();
            if (mot == MotType.CAR)
            {
                travelDuration = String.format("%1$s drive", travelDuration);
            }
            else if (mot == MotType.WALK)
            {
                travelDuration = String.format("%1$s walk", travelDuration);
            }
            else if (mot == MotType.PUBLIC_TRANSPORT)
            {
                travelDuration = String.format("%1$s public transport", travelDuration);
            }
            else
            {
                // Any mode other than car, walk or public transport, including null, throws; 45
                // minutes by car gives "45min drive".
                throw new IllegalStateException("Unhandled MOT type " + mot);
            }
        }

        return travelDuration;
    }

    public String formatToPlaceName(String place)
    {
        place = ensureName(place);

        // The comparison ignores case, so "Home" is left bare while "Office" becomes "to Office"
        // and a null place becomes "to -".
        if (!place.toLowerCase().equals("home"))
        {
            place = String.format("to %s", place);
        }

        return place;
    }

}
