package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.platform.timeiq.ttlAlerts.TSOAlertAudit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * In-memory alert store keyed by alert id. Every mutation happens under one lock and writes an
 * audit record of the affected TSOAlertInner.
 */
public class AlertsRepository implements ITSOAlertsRepository {

	/**
	 * Static, so all AlertsRepository instances, including the debug subclass, share one monitor
	 * even though each has its own map.
	 */
	private static final Object m_syncLock = new Object(); // loc-object to lock on
	private Map<String, TSOAlertInner> m_alertsMap = new HashMap<String, TSOAlertInner>();
	private final IAuditManager m_auditManager;
	
	public AlertsRepository() {
		this(ClassFactory.getInstance());
	}

	public AlertsRepository(ClassFactory cf) {
		this(cf.resolve(IAuditManager.class));
	}

	public AlertsRepository(IAuditManager auditManager) {
		m_auditManager = auditManager;
	}

	@Override
	public TSOAlertInner addAlert(TSOAlert alert) {
		TSOAlertInner alertData = null;
		synchronized (m_syncLock) {
			if (alert != null) {
				alertData = getAlertData(alert);
				// An alert with an id already present replaces the old entry. The new
				// TSOAlertInner restarts at reminder index 0, state UN_REGISTERED and a fresh
				// backoff.
				m_alertsMap.put(alert.getId(), alertData);
				sendToAudit(alertData, "add");
			}
		}
		return alertData;
	}

	private void sendToAudit(TSOAlertInner alertData, String action) {
		m_auditManager.audit(new TSOAlertAudit(alertData, action), eAuditLabels.TSO_ALERT);
	}

	/**
	 * Subclasses override this to build entries with other retry intervals.
	 */
	protected TSOAlertInner getAlertData(TSOAlert alert) {
		return new TSOAlertInner(alert);
	}

	@Override
	public TSOAlert getAlertWithId(String id) {
		TSOAlert ret = null;
		synchronized (m_syncLock) {
			// return alert with id if alert is in the map or null otherwise
			TSOAlertInner inner = m_alertsMap.get(id);
			if (inner != null) {
				ret = inner.getAlert();
			}
		}
		return ret;
	}

	@Override
	public TSOAlertInner getAlertDataWithId(String id) {
		synchronized (m_syncLock) {
			return m_alertsMap.get(id);
		}
	}

	@Override
	public boolean deleteAlert(String alertId) {
		synchronized (m_syncLock) {
			TSOAlertInner removedAlert = m_alertsMap.remove(alertId);
			sendToAudit(removedAlert, "delete");
			return (removedAlert != null);
		}
	}

	@Override
	public void deleteAll() {
		synchronized (m_syncLock) {
			// copy the values, since the map's view is emptied by clear()
			Collection<TSOAlertInner> allAlerts = new Vector<TSOAlertInner>(m_alertsMap.values());
			m_alertsMap.clear();
			for (TSOAlertInner inner : allAlerts) {
				sendToAudit(inner, "delete");
			}
		}
	}

	@Override
	public List<TSOAlertInner> getAllAlertsData() {
		synchronized (m_syncLock) {
			return new Vector<TSOAlertInner>(m_alertsMap.values()); // dup. anchor vector to separate it from the data
																	// anchored by the repository
		}
	}

	@Override
	public List<TSOAlertInner> getAllAlertsDataSortedByCreationTime() {
		// TODO: consider this place again... The fact that the whole list of alerts is copied in order to sort it and
		// then throw it away seems bad.
		// It may be needed only once in a while...
		List<TSOAlertInner> allAlertsData = getAllAlertsData(); // copy of the repository data
		Collections.sort(allAlertsData); // sort by creation time -1-
		return allAlertsData;
	}

	@Override
	public void setAlertState(String alertId, AlertState alertState) {
		synchronized (m_syncLock) {
			TSOAlertInner inner = m_alertsMap.get(alertId);
			setAlertState(inner, alertState);
		}
	}

	/**
	 * An unknown alert (null inner) is silently ignored. The null-state check runs only for a
	 * known alert.
	 */
	private void setAlertState(TSOAlertInner inner, AlertState state) {
		if (inner != null) {
			if (state == null) {
				throw new IllegalArgumentException("newState may not be null");
			}
			inner.setState(state);
			sendToAudit(inner, "change state");
		}
	}

	@Override
	public void setAlertWakeUp(String alertId, long nextWakeUpTime, AlertState state) {
		synchronized (m_syncLock) {
			TSOAlertInner inner = m_alertsMap.get(alertId);
			if (inner != null) {
				// State and wake-up time change under one lock, so readers never see one updated
				// without the other. This writes two audit records, one for each change.
				setAlertState(inner, state);
				inner.setWakeUpTime(nextWakeUpTime);
				sendToAudit(inner, "change wake up time");
			}
		}
	}

	@Override
	public void setLastRouteData(String alertId, ResultData<TtlRouteData> lastRouteData) {
		synchronized (m_syncLock) {
			TSOAlertInner inner = m_alertsMap.get(alertId);
			if (inner != null) {
				inner.setLastTtlRouteData(lastRouteData);
				sendToAudit(inner, "change route data");
			}
		}
	}

	@Override
	public List<TSOAlert> getAllAlerts() {
		Vector<TSOAlert> $ = new Vector<TSOAlert>();
		Collection<TSOAlertInner> values;
		synchronized (m_syncLock) { // copy values from to the anchored list inside this lock
			values = new Vector<TSOAlertInner>(m_alertsMap.values());
		}
		for (TSOAlertInner data : values) { // generate the list after release the lock
			$.add(data.getAlert()); // the attached data is already a part of the internal repository
		}
		return $;
	}

	@Override
	public List<TSOAlert> getAllAlertsSortedByCreationTime() {
		// TODO: consider this place again... The fact that the whole list of alerts is copied in order to sort it and
		// then throw it away seems bad.
		// It may be needed only once in a while...
		List<TSOAlertInner> allAlertsData = getAllAlertsDataSortedByCreationTime(); // get sorted anchors -2-
		Vector<TSOAlert> $ = new Vector<TSOAlert>();
		for (TSOAlertInner tsoAlertInner : allAlertsData) { // disconnect sorted anchors from the data
			$.add(tsoAlertInner.getAlert());
		}
		return $;
	}

	/**
	 * Returns reminders[reminderIndex], an offset added to the alert arrival time. Returns null
	 * for an unknown id or once the index has passed the end of the list.
	 */
	@Override
	public Long getNextReminderTimeDiff(String alertId) {
		synchronized (m_syncLock) {
			TSOAlertInner inner = m_alertsMap.get(alertId);
			if (inner != null) {
				List<Long> reminders = inner.getAlert().getReminders();
				int index = inner.getReminderIndex();
				if (reminders.size() > index) {
					return reminders.get(index);
				}
			}
		}
		return null;
	}

	@Override
	public boolean moveToNextReminder(String alertId) {
		synchronized (m_syncLock) {
			TSOAlertInner inner = m_alertsMap.get(alertId);
			if (inner != null) {
				// The index is advanced and audited even when no reminder remains;
				// getNextReminderTimeDiff then returns null. E.g. with 2 reminders, 0→1 returns
				// true and 1→2 returns false.
				int index = inner.getReminderIndex() + 1;
				inner.setReminderIndex(index);
				sendToAudit(inner, "move to next");
				if (inner.getAlert().getReminders().size() > index) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasNextReminder(String alertId) {
		synchronized (m_syncLock) {
			TSOAlertInner inner = m_alertsMap.get(alertId);
			if (inner != null) {
				// Looks one past the current index without moving it. With 2 reminders it is true
				// at index 0 and false at index 1.
				return inner.getAlert().getReminders().size() > inner.getReminderIndex() + 1;
			}
		}
		return false;
	}


	// ####################################################################################################
	// refs

	// ****************************************************************************************************
	// -1-
	// Collections.sort(List) - The list must be modifiable, but need not be resizable.
	// Note:
	// If there is a need to sort the actual repository data - it can be done - modify the repository as modifiable, but
	// not expandable...
	// Hint: look at Collections.unmodifiableList(List<? extends T>) for an example - it returns unmodifiable list that
	// is backed by internal data structure - we need to return in a modifiable list but backed in internal data
	// structure...
	//
	// ****************************************************************************************************
	// -2-
	// It may be possible to store data in a sorted order instead of sort it on demand.
	// When can it be?
	// What is the impact of storing in sorted order compared to re-sorting on demand?
	//
	// ****************************************************************************************************

}
