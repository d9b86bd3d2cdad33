package com.intel.wearable.platform.timeiq.memory;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * manages the audit mechanism of memory state
 */
public class MemoryStateManager implements ITSOAlarmListener {
    private static final String TAG = "MemoryStateManager";
    protected final IAuditManager auditManager;
    protected final ITSOAlarmManager alarmManager;
    protected final ITSOLogger logger;
    /**
     * 2^20 = 1,048,576 bytes, so dividing a byte count by this gives whole MiB.
     */
    private static final int MB = (int) Math.pow(2, 20);
    /**
     * The first audit runs 6 minutes after init. After that, every fired alarm re-arms with the
     * 60-minute interval.
     */
    private static final long INITIAL_MEMORY_AUDIT_DELAY_AFTER_STARTUP = TimeUnit.MINUTES.toMillis(6);
    private static final long MEMORY_AUDIT_INTERVAL = TimeUnit.MINUTES.toMillis(60);
    protected String currentAlarmId;
    private final Object lock = new Object();

    /**
     * ctor
     * @param auditManager
     * @param alarmManager
     * @param logger
     */
    public MemoryStateManager(IAuditManager auditManager,
                              ITSOAlarmManager alarmManager,
                              ITSOLogger logger) {
        this.auditManager = auditManager;
        this.alarmManager = alarmManager;
        this.logger = logger;
    }

    /**
     * ctor
     */
    private MemoryStateManager() {
        this(ClassFactory.getInstance());
    }

    /**
     * ctor
     * @param classFactory
     */
    public MemoryStateManager(ClassFactory classFactory) {
        this(classFactory.resolve(IAuditManager.class),
                classFactory.resolve(ITSOAlarmManager.class),
                classFactory.resolve(ITSOLogger.class));
    }

    /**
     * init the manager
     */
    public void init() {
        logger.d(TAG, "init");
        safeSetNextAlarm(INITIAL_MEMORY_AUDIT_DELAY_AFTER_STARTUP);
    }

    /**
     * audits memory state
     */
    public void auditMemoryState() {
        auditCurrentState();
    }

    /**
     * stops the current audit alarm and sets a new audit
     */
    public void auditMemoryStateAndResetAlarm() {
        safeCancelCurrentAlarm();
        auditCurrentState();
        safeSetNextAlarm(MEMORY_AUDIT_INTERVAL);
    }

    /**
     * audits the current memory state
     */
    private void auditCurrentState() {
        Runtime runTime = Runtime.getRuntime();
        // Calculating the size of Heap memory in Bytes
        // Converting the bytes into MiB
        // total = actual used heap size(allocated) =available to heap + garbage collected and garbage to be collected
        int available = (int) (runTime.freeMemory() / MB);
        int total = (int) (runTime.totalMemory() / MB);
        int used = total - available;
        MemoryStateAudit memoryStateAudit = new MemoryStateAudit(used, available, total);
        logger.d(TAG, memoryStateAudit.toString());
        auditManager.audit(memoryStateAudit, eAuditLabels.MEMORY_STATE_AUDIT);
    }

    /**
     * cancels the current alarm if one was set
     */
    private void safeCancelCurrentAlarm() {
        // The outer check skips the lock when no alarm is held. The inner check stops two threads
        // from cancelling the same id twice.
        if (currentAlarmId != null) {
            synchronized (lock) {
                if (currentAlarmId != null) {
                    alarmManager.cancelAlarm(this, currentAlarmId);
                    currentAlarmId = null;
                }
            }
        }
    }

    /**
     * sets a new alarm of an audit
     * @param interval
     */
    private void safeSetNextAlarm(long interval) {
        // A held id blocks a new alarm, so calling init twice still arms only one. Each alarm gets
        // a fresh random UUID, so cancelAlarm targets exactly that one.
        if (currentAlarmId == null) {
            synchronized (lock) {
                if (currentAlarmId == null) {
                    currentAlarmId = UUID.randomUUID().toString();
                    alarmManager.setApproximateAlarm(this, null, currentAlarmId, null, interval);
                }
            }
        }
    }

    /**
     * triggered when the alarm fired
     * @param alarmId - id of the alarm fired, matches the id that was returned when the alarm was set
     * @param alarmName - name of the alarm fired
     * @param alarmData - alarm data associated with the fired alarm
     */
    @Override
    public void onAlarm(String alarmId, String alarmName, String alarmData) {
        // The id is cleared first, so the reset below does not try to cancel the alarm that has
        // just fired.
        currentAlarmId = null;
        auditMemoryStateAndResetAlarm();
    }
}
