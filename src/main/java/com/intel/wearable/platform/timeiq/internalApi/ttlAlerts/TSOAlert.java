package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The TTL alert. <br>
 * use {@link TSOAlertsEngine} to add alerts to the queue <br>
 * use {@link TSOAlertBuilder} to create alerts
 *
 */
public class TSOAlert {

	private final TSOPlace m_destination;
	private final long m_arrivalTime;
    private final boolean m_enableAlertAtTtl;
	private TransportType m_preferredTransportType;
	/**
	 * Offsets relative to TTL that are zero or negative, kept ascending so the earliest reminder
	 * comes first.
	 */
	private Vector<Long> m_sortedReminders; /* trigger before TTL */
	private final String m_id;
	private String m_tag;
	protected long m_creationTime;

    // Builder class to safely construct an alert object
	public static class TSOAlertBuilder {

		
        private final TSOPlace destination;
        private final long arrivalTime;
        private final String id;
        private String tag;
		/**
		 * This vector is handed to the alert without copying, so later builder calls change the
		 * built alert's reminders too.
		 */
		private Vector<Long> sortedReminders = new Vector<>();
        /**
         * By default the alert also fires at TTL itself (offset 0), unless setReminderBeforeTTL
         * turns this off.
         */
        private boolean enableAlertAtTtl = true;
		private TransportType preferredTransportType = null;

		/**
		 * TtlAlert Builder Constructor<br>
		 * The parameters should be provided prior to calling build()<br>
		 * 
		 * @param destination
		 *            the alert destination place
		 * @param arrivalTime
		 *            the desired arrival time
		 */
		public TSOAlertBuilder(TSOPlace destination, long arrivalTime) {

			this.destination = destination;
			this.arrivalTime = arrivalTime;
			// The id is made once per builder, so every alert built from the same builder shares
			// it.
			this.id = "Alert:" + UUIDGenerator.getNewId();

		}

		/**
		 * Builds a single alert from parameters
		 * 
		 * @return the constructed alert
		 * @throws AlertBuildException if location is missing or doesn't have coordinates,
		 *                             arrival time is not in the future or there is no reminder
		 */
		public TSOAlert build() throws AlertBuildException {
            // All validation runs in the TSOAlert constructor.
            return new TSOAlert(this);
		}

		/**
		 * 
		 * @param tag
		 *            the alert tag
		 * @return the updated Builder
		 */
		public TSOAlertBuilder setTag(String tag) {
			this.tag = tag;
			return this;
		}

        /**
         * <br>
         * Sets the single reminder trigger of the alert, replacing any previous reminder.<br>
         * The alert at TTL itself is disabled.
         *
         * @param timeDiff the non-negative time before TTL at which the reminder fires
         * @return the updated Builder
         */
        public TSOAlertBuilder setReminderBeforeTTL(long timeDiff) throws IllegalNumberException {
            // Negative values are rejected here, so the negation below cannot overflow, even for
            // Long.MIN_VALUE.
            if (timeDiff < 0) {
                throw new IllegalNumberException("Time difference before TTL must be non-negative");
            }
            enableAlertAtTtl = false;
            sortedReminders.clear();
            // Stored negated as an offset before TTL. For example, 300 is stored as -300, and 0
            // gives a single reminder exactly at TTL.
            sortedReminders.add(-timeDiff);
            return this;
        }

		/**
		 * <br>
		 * If I want to enforce mode use this
		 *
		 * @param preferredTransportType
		 *            the alert preferred transport mode
		 * @return the updated Builder
		 */
		public TSOAlertBuilder setPreferredTransportType(TransportType preferredTransportType) {

			this.preferredTransportType = preferredTransportType;
			return this;

		}

	}

    // called by TSOAlertBuilder.build()
    protected TSOAlert(TSOAlertBuilder builder) throws AlertBuildException {
        // The time util is resolved from ClassFactory here and used only to set the creation time.
        this(builder.destination,
                builder.arrivalTime,
                builder.enableAlertAtTtl,
                builder.preferredTransportType,
                builder.sortedReminders,
                builder.id,
                builder.tag,
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }


	/**
	 * The creation time comes from timeUtil, but the future check below resolves its own
	 * ITSOTimeUtil from ClassFactory.
	 */
	TSOAlert(TSOPlace destination, long arrivalTime, boolean enableAlertAtTtl,
             TransportType preferredTransportType, Vector<Long> reminders, String id,
             String tag, ITSOTimeUtil timeUtil) throws AlertBuildException {
        this.m_destination = destination;
        this.m_arrivalTime = arrivalTime;
        this.m_enableAlertAtTtl = enableAlertAtTtl;
        this.m_preferredTransportType = preferredTransportType;
        // The caller's list is kept and sorted in place below. For example, [0, -600, -300]
        // becomes [-600, -300, 0].
        this.m_sortedReminders = reminders;
        this.m_id = id;
        this.m_tag = tag;
        this.m_creationTime = timeUtil.getCurrentTimeMillis();

        //add alert when TTL is reached by default
        if (m_enableAlertAtTtl) {
            // The contains check keeps offset 0 unique when the given list already has it.
            if (!m_sortedReminders.contains(0L)) {
                m_sortedReminders.add(0L);
            }
        }

        // sort reminders
        Collections.sort(m_sortedReminders);

        // Fields are set and the list is changed before validation, so a failed build has still
        // added 0 and sorted the builder's vector.
        if (m_destination == null) {
            throw new AlertBuildException(AlertBuildExceptionType.AlertMustHaveALocation);
        }

        if (m_destination.getCoordinate() == null) {
            throw new AlertBuildException(AlertBuildExceptionType.AlertLocationMustHaveCoordinates);
        }

        if (!ClassFactory.getInstance().resolve(ITSOTimeUtil.class).timeIsInTheFuture(m_arrivalTime)) {
            throw new AlertBuildException(AlertBuildExceptionType.AlertArrivalTimeMustBeInTheFuture);
        }

        // This is reached only when the TTL alert is disabled and no reminder was given, because
        // otherwise 0 was added above.
        if (m_sortedReminders.size() == 0) {
            throw new AlertBuildException(AlertBuildExceptionType.AlertMustHaveAtLeastOneReminder);
        }
    }

	/* Getters */

	public String getId() {

		return m_id;
	}

	public String getTag() {

		return m_tag;

	}

	public long getAlertArrivalTime() {

		return m_arrivalTime;
	}

	public TransportType getPreferredTransportType() {

		return this.m_preferredTransportType;

	}

	public TSOPlace getAlertDestination() {

		return m_destination;
	}

	/**
	 * Returns the internal vector, not a copy, sorted ascending with the earliest reminder first.
	 */
	public List<Long> getReminders() {
		return m_sortedReminders;
	}

	/**
	 * Set once at construction. The field is protected, so subclasses can overwrite it.
	 */
	public long getCreationTime() {
		return m_creationTime;
	}

	@Override
	public String toString() {

        StringBuffer stringBuffer = new StringBuffer("TSO Alert: ");
        stringBuffer.append("location=").append((m_destination == null) ? "null" : m_destination.toString())
                .append(" Tag=").append(m_tag)
                .append(" Time=").append(TimeFormatUtil.timeToStr(m_arrivalTime))
                .append(" sortedReminders=").append((m_sortedReminders == null) ? "null" : m_sortedReminders.toString());

        return stringBuffer.toString();
    }

    public boolean isEnableAlertAtTtl() {
        return m_enableAlertAtTtl;
    }
}
