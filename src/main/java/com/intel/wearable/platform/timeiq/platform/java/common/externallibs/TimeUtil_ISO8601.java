package com.intel.wearable.platform.timeiq.platform.java.common.externallibs;

import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.text.ParseException;

import org.c.a.d.b_2;
import org.c.a.d.j;

/**
 * The current time comes from ITSOTimeUtil, not the system clock, so a time set through it also
 * moves these results.
 */
public class TimeUtil_ISO8601 implements ITimeUtil_ISO8601 {

    /**
     * The same TIMESTAMP_PARSER both formats output and parses input.
     */
    private static final b_2 TIMESTAMP_PARSER =j.c().d();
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
        final org.c.a.b_2 now = getNow();
        return dateTimeAsISO(now);
    }

    @Override
    public String addMinutesToNow(final int minutesToAdd) {
        return dateTimeAsISO(getNow().a(minutesToAdd));
    }

    @Override
    public String minusMinutesFromNow(final int minutesToAdd) {
        return dateTimeAsISO(getNow().b(minutesToAdd));
    }

    private org.c.a.b_2 getNow() {
        return new org.c.a.b_2(m_tsoTimeUtil.getCurrentTimeMillis());
    }

    @Override
    public String millisAsISO(long millis) {
        return dateTimeAsISO(new org.c.a.b_2(millis));
    }

    @Override
    public long getMillisFromIso(String iso) throws ParseException {
        // Any exception thrown while parsing becomes a ParseException with error offset -1,
        // because no position is known.
        try {
            return TIMESTAMP_PARSER.b(iso).a();
        } catch (Exception e) {
            throw new ParseException(e.getMessage(),-1);
        }
    }

    private String dateTimeAsISO(final org.c.a.b_2 dateTime) {
        return dateTime.a(TIMESTAMP_PARSER);
    }

}
