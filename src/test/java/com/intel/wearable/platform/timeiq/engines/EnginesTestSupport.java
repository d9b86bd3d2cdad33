/*
 * Builds a fresh ClassFactory for each engine test. The constructor wipes earlier registrations
 * and installs a fake clock, the message engines and an alarm clock; the static helpers then add
 * in-memory DAOs and reflective proxies for parts not under test. The clock object is shared by
 * the time util and TestAlarmClock, so advanceTo moves the time the engines read and rings the
 * alarms they set at once. Helpers must be called after the constructor, which clears everything
 * registered before it. startReminders or startMessageEngines initialise the message engines, and
 * external messages pile up in a queue that awaitExternal drains.
 */
package com.intel.wearable.platform.timeiq.engines;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import com.intel.wearable.platform.timeiq.reminders.RemindersManagerFactory;
import com.intel.wearable.platform.timeiq.reminders.factory.RemindersFactoryInitializer;
import com.intel.wearable.platform.timeiq.sinc.managers.TimeLineManagerMock;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.AuditManagerForTests;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLoggerMock;
import com.intel.wearable.platform.timeiq.common.messagehandler.ExternalEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InternalEngine;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProvider;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProviderListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmData;
import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.JavaApiUsageDebug;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtilMock;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.GenericMemoryDao;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Joins the SDK's common services in the ClassFactory for the engines' tests: a settable clock, the
 * message engines, the audit for tests, and an alarm clock the test moves forward.
 */
public class EnginesTestSupport {

    /**
     * One clock instance is registered as ITSOTimeUtil and read by the alarm clock, so both use
     * the same current time.
     */
    public final TSOTimeUtilMock time = new TSOTimeUtilMock();
    public final TestAlarmClock alarms = new TestAlarmClock(time);
    /**
     * Every message the external engine delivers lands here in arrival order, and awaitExternal
     * takes them off.
     */
    public final BlockingQueue<IMessage> externalMessages = new LinkedBlockingQueue<>();

    public EnginesTestSupport(long now) {
        ClassFactory cf = ClassFactory.getInstance();
        // The factory is reached through a single getInstance, so clearing it and the DAO factory
        // keeps one test's registrations and stored objects from reaching the next.
        cf.clearAll();
        DaoFactory.clearDaoFacroty();
        time.setCurrentTimeMillis(now);
        time.setUseFakeTime(true);
        // The logger, time util and alarm clock are registered as instances, so the test holds the
        // very objects the engines get; the rest are registered by class.
        cf.register(ITSOLogger.class, new TSOLoggerMock());
        cf.register(ITSOTimeUtil.class, time);
        cf.register(IApiUsageUtil.class, JavaApiUsageDebug.class);
        cf.register(IAuditManager.class, AuditManagerForTests.class);
        cf.register(IAlarmProvider.class, alarms);
        cf.register(ITSOAlarmManager.class, TSOAlarmManager.class);
        cf.register(IInternalMessageEngine.class, InternalEngine.class);
        cf.register(IExternalMessageEngine.class, ExternalEngine.class);
        // Resolved here only to attach the queue listener; init on the engines happens later, in
        // startMessageEngines.
        IExternalMessageEngine external = cf.resolve(IExternalMessageEngine.class);
        external.register(new IMessageListener() {
            @Override
            public void onReceive(IMessage message) {
                externalMessages.add(message);
            }
        });
    }

    /**
     * Registers a do-nothing stand-in for a service of a part that is not joined here: every call
     * returns false, zero, an empty collection, a failed result or null.
     */
    public static <T> void absent(final Class<T> type) {
        // An empty answer map sends every call to the per-type defaults in standIn.
        standIn(type, new HashMap<String, Object>());
    }

    /**
     * The SDK's default preferences as its raw resource {@code sdk_default_prefs.json} gives them
     * ("Group.KEY" holds [value, ...]), for the preferences part that is not joined here.
     */
    public static void sdkDefaultPrefs() {
        final JsonObject groups;
        // The path is relative to the working directory, so tests must run from the module root.
        try (Reader reader = new FileReader("src/main/res/raw/sdk_default_prefs.json")) {
            groups = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Answer value = new Answer() {
            @Override
            public Object answer(Object[] args) {
                // The key is split at its first dot only: Group.KEY gives group Group and key KEY,
                // and A.B.C gives group A and key B.C. The first array element is the value.
                String[] key = ((String) args[0]).split("\\.", 2);
                return groups.getAsJsonObject(key[0]).getAsJsonArray(key[1]).get(0);
            }
        };
        Map<String, Object> answers = new HashMap<>();
        // Each typed getter converts the same JSON element, so asking getInt for a key stored as
        // non-numeric text fails in the conversion rather than returning a default.
        answers.put("getLong", (Answer) args -> ((JsonElement) value.answer(args)).getAsLong());
        answers.put("getInt", (Answer) args -> ((JsonElement) value.answer(args)).getAsInt());
        answers.put("getDouble", (Answer) args -> ((JsonElement) value.answer(args)).getAsDouble());
        answers.put("getFloat", (Answer) args -> ((JsonElement) value.answer(args)).getAsFloat());
        answers.put("getBoolean", (Answer) args -> ((JsonElement) value.answer(args)).getAsBoolean());
        answers.put("getString", (Answer) args -> ((JsonElement) value.answer(args)).getAsString());
        standIn(ISdkDefaultPrefs.class, answers);
    }

    /** An answer worked out from the call's arguments. */
    public interface Answer {
        Object answer(Object[] args);
    }

    /**
     * Registers a stand-in for a service of a part that is not joined here: the named methods give
     * the given answers (an {@link Answer} is asked with the call's arguments), the others what
     * {@link #absent} gives.
     */
    @SuppressWarnings("unchecked")
    public static <T> void standIn(final Class<T> type, final Map<String, Object> answers) {
        ClassFactory.getInstance().register(type, (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // An Answer is tried first, then a plain value, which may be null and is
                        // still returned because containsKey holds; only unnamed methods fall
                        // through.
                        Object answer = answers.get(method.getName());
                        if (answer instanceof Answer) return ((Answer) answer).answer(args);
                        if (answers.containsKey(method.getName())) return answer;
                        // Object's own methods need answers too, so proxies can be compared,
                        // hashed and printed, for example when kept in a set; equality is
                        // identity.
                        switch (method.getName()) {
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            case "toString": return "absent " + type.getSimpleName();
                        }
                        // Defaults by return type: primitives get their zero or false so unboxing
                        // never sees null, results are GENERAL_ERROR failures, and collections are
                        // new, empty and mutable. Anything else, including boxed types and void,
                        // gets null.
                        Class<?> r = method.getReturnType();
                        if (r == boolean.class) return false;
                        if (r == int.class) return 0;
                        if (r == long.class) return 0L;
                        if (r == double.class) return 0d;
                        if (r == float.class) return 0f;
                        if (r == ResultData.class) return new ResultData<>(ResultCode.GENERAL_ERROR, null);
                        if (r == Result.class) return new Result(ResultCode.GENERAL_ERROR);
                        if (r == List.class || r == Collection.class) return new ArrayList<>();
                        if (r == Set.class) return new HashSet<>();
                        if (r == Map.class) return new HashMap<>();
                        return null;
                    }
                }));
    }

    /** Gives each stored class an in-memory store, as the SDK's memory DAO initializer does. */
    @SafeVarargs
    public static void memoryDaos(Class<? extends ITSOBaseDBObject>... classes) {
        for (Class<? extends ITSOBaseDBObject> type : classes) {
            putMemoryDao(type);
        }
    }

    private static <T extends ITSOBaseDBObject> void putMemoryDao(Class<T> type) {
        DaoFactory.putDao(type, new GenericMemoryDao<T>((DataBaseControl) null, type));
    }

    /** The reminders and triggers as the SDK joins them; the phone is not charging. */
    public IRemindersManager startReminders() {
        return startReminders(new HashMap<String, Object>());
    }

    /** As {@link #startReminders()}, with the user's preferences giving the given answers. */
    public IRemindersManager startReminders(Map<String, Object> prefs) {
        // The device state proxy reports no charging method, and other device calls get the
        // defaults.
        Map<String, Object> device = new HashMap<>();
        device.put("getChargingMethod", ChargeMethod.NA);
        EnginesTestSupport.standIn(IDeviceStateManager.class, device);
        EnginesTestSupport.absent(IUserStateManagerModule.class);
        EnginesTestSupport.absent(IPlaceRepoModule.class);
        EnginesTestSupport.absent(ILocationProvider.class);
        // The user preferences answer from the caller's map and otherwise give zero, false or
        // null; the SDK defaults come from the raw resource.
        EnginesTestSupport.standIn(IPrefs.class, prefs);
        EnginesTestSupport.sdkDefaultPrefs();
        EnginesTestSupport.absent(IRecurrenceManager.class);
        ClassFactory cf = ClassFactory.getInstance();
        // All proxies are registered before the reminders initializer runs and the manager is
        // built, so nothing they resolve is missing.
        RemindersFactoryInitializer.initFactoryGeneral4Testing(cf);
        cf.register(IRemindersManager.class, RemindersManager.class);
        cf.register(ITimeLineManager.class, TimeLineManagerMock.class);
        // Called for its side effect before the engines start; its result is dropped, and the
        // manager is resolved again at the end.
        RemindersManagerFactory.getRemindersManager();
        startMessageEngines();
        return cf.resolve(IRemindersManager.class);
    }

    public void startMessageEngines() {
        ClassFactory.getInstance().resolve(IInternalMessageEngine.class).init();
        ClassFactory.getInstance().resolve(IExternalMessageEngine.class).init();
    }

    /** The next external message of the given type, waiting up to five seconds. */
    public IMessage awaitExternal(Enum type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        IMessage message;
        // Each poll waits only the time left, at least 1 ms so the timeout never reaches zero or
        // below, and messages of other types are taken off the queue and dropped. For example, a
        // non-matching message after one second is discarded and the wait goes on for about four
        // more seconds; with no message before the deadline, null is returned.
        while ((message = externalMessages.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (message.getType() == type) {
                return message;
            }
        }
        return null;
    }

    /** Plays the platform's alarm clock: keeps the alarms set and rings those due when time moves. */
    public static class TestAlarmClock implements IAlarmProvider {
        private final TSOTimeUtilMock m_time;
        private final List<TSOAlarmData> m_alarms = new ArrayList<>();

        TestAlarmClock(TSOTimeUtilMock time) {
            m_time = time;
        }
        private IAlarmProviderListener m_listener;

        @Override
        public synchronized void setAlarm(TSOAlarmData alarmData) {
            // Cancelling by id first makes a repeated setAlarm replace the earlier alarm rather
            // than add a second.
            cancelAlarm(alarmData);
            m_alarms.add(alarmData);
            // An alarm set for a time already come rings at once, as the platform's do.
            if (alarmData.m_alarmTime <= m_time.getCurrentTimeMillis()) {
                // The due alarm rings on another thread, whose ringDue waits for this monitor. The
                // listener is therefore never called from inside the caller's setAlarm, and it
                // finds the alarm already added.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ringDue();
                    }
                }).start();
            }
        }

        @Override
        public synchronized void cancelAlarm(TSOAlarmData alarmData) {
            // Walking backwards lets removal by index go on without skipping the element that
            // slides into a removed slot.
            for (int i = m_alarms.size() - 1; i >= 0; i--) {
                if (m_alarms.get(i).m_alarmId.equals(alarmData.m_alarmId)) {
                    m_alarms.remove(i);
                }
            }
        }

        @Override
        public synchronized void cancelAllAlarms() {
            m_alarms.clear();
        }

        @Override
        public void register(IAlarmProviderListener listener) {
            // Only one listener is kept; a later register replaces it.
            m_listener = listener;
        }

        /** Sets the clock to the time and rings every alarm due by then. */
        public void advanceTo(long now) {
            // Moving the clock back rings nothing new; alarms stay set until the clock reaches a
            // time at or after theirs.
            m_time.setCurrentTimeMillis(now);
            ringDue();
        }

        private void ringDue() {
            long now = m_time.getCurrentTimeMillis();
            List<TSOAlarmData> due = new ArrayList<>();
            synchronized (this) {
                // Iterates a copy so that removal from the list is allowed. For example, alarms at
                // now+1 min and now+5 min with advanceTo(now+4 min) ring only the first, and the
                // second stays set.
                for (TSOAlarmData alarm : new ArrayList<>(m_alarms)) {
                    if (alarm.m_alarmTime <= now) {
                        due.add(alarm);
                        m_alarms.remove(alarm);
                    }
                }
            }
            // The listener is called outside the lock, in the order the alarms were set, so it may
            // set or cancel alarms. An alarm it sets for a time already past rings from setAlarm's
            // own thread, not in this pass.
            for (TSOAlarmData alarm : due) {
                m_listener.onAlarm(alarm.m_isApproximate, alarm.m_action, alarm.m_alarmId, alarm.m_listenerKey, alarm.m_data);
            }
        }
    }
}
