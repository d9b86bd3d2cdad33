/*
 * Converts between epoch milliseconds and ISO 8601 date-time text with Joda-Time, and takes the
 * current time from the injected ITSOTimeUtil rather than the system clock. Formatting and parsing
 * both go through one shared formatter. Parse failures come back as a checked ParseException.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.externallibs;

import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.text.ParseException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class TimeUtil_ISO8601 implements ITimeUtil_ISO8601 {

    /**
     * Uses the full date, time, milliseconds and offset pattern; withOffsetParsed keeps the offset
     * written in the parsed text. Joda formatters are immutable, so one static instance is shared.
     */
    private static final DateTimeFormatter TIMESTAMP_PARSER =ISODateTimeFormat.dateTime().withOffsetParsed();
    private ITSOTimeUtil m_tsoTimeUtil;

    public TimeUtil_ISO8601() {
    	this(ClassFactory.getInstance());
    }

    public TimeUtil_ISO8601(ClassFactory classFactory) {
    	this(classFactory.resolve(ITSOTimeUtil.class));
    }

    public TimeUtil_ISO8601(ITSOTimeUtil tsoTimeUtil) {
		m_tsoTimeUtil = tsoTimeUtil;
	}

	@Override
    public String nowAsISO() {
        final DateTime now = getNow();
        return dateTimeAsISO(now);
    }

    @Override
    public String addMinutesToNow(final int minutesToAdd) {
        return dateTimeAsISO(getNow().plusMinutes(minutesToAdd));
    }

    @Override
    public String minusMinutesFromNow(final int minutesToAdd) {
        // A negative argument moves forward in time, so -5 gives five minutes ahead.
        return dateTimeAsISO(getNow().minusMinutes(minutesToAdd));
    }

    private DateTime getNow() {
        // Built in the JVM's default zone, so strings made from it carry the local offset, such as
        // +02:00 or Z.
        return new DateTime(m_tsoTimeUtil.getCurrentTimeMillis());
    }

    @Override
    public String millisAsISO(long millis) {
        return dateTimeAsISO(new DateTime(millis));
    }

    @Override
    public long getMillisFromIso(String iso) throws ParseException {
        try {
            return TIMESTAMP_PARSER.parseDateTime(iso).getMillis();
        } catch (Exception e) {
            // Any parse failure, such as malformed text, is rethrown as ParseException with error
            // offset -1, because no position is known.
            throw new ParseException(e.getMessage(),-1);
        }
    }

    private String dateTimeAsISO(final DateTime dateTime) {
        return dateTime.toString(TIMESTAMP_PARSER);
    }

}
