/*
 * Queues messages and delivers them one at a time, first in first out, to the registered listeners
 * on a single worker thread. Producers add to a lock-guarded queue and wake the worker. init
 * starts the worker and dispose stops it. Messages added before init are kept until init, which
 * drops them if no listener is registered at that moment. Each queued item carries a snapshot of
 * the queue so long waits can be reported, each listener call is timed, and an optional
 * sent-validation listener is called after delivery.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageHandler;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class AMessageEngine implements IMessageHandler
{
    protected static final String TAG = "TSO " + AMessageEngine.class.getSimpleName();
    /**
     * Thresholds in ms: a listener call over 500 is reported to monitor and one over 200 gets a
     * warning, so 300 ms gives only the warning and 600 ms gives both. A queue wait over 500 is
     * reported to monitor.
     */
    private static final long MESSAGE_PROCESS_TIME_LIMIT_FOR_MONITOR = 500; // 500 ms
    protected static final long MESSAGE_PROCESS_TIME_LIMIT_FOR_WARNING = 200; // 200 ms
    private static final long MESSAGE_QUEUE_TIME_LIMIT_FOR_MONITOR = 500; // 500 ms
    protected final ObserverHelper<IMessageListener> m_listeners = new ObserverHelper<>();
    private boolean m_isInitialized = false;
    /**
     * The queue also serves as the lock and wait/notify object for m_isInitialized and running.
     */
    private final Queue<MessageWithStateInfo> m_sendMessageQueue;
    protected final ITSOLogger m_logger;
    private WorkerThread m_workerThread;
    private boolean running = false;
    private final ITSOTimeUtil m_timeUtil;


    public AMessageEngine(ClassFactory classFactory)
    {
        this(classFactory.resolve(ITSOLogger.class), classFactory.resolve(ITSOTimeUtil.class));
    }


    public AMessageEngine()
    {
        this(ClassFactory.getInstance());
    }


    public AMessageEngine(ITSOLogger i_logger, ITSOTimeUtil i_timeUtil)
    {
        m_logger = i_logger;
        m_timeUtil = i_timeUtil;
        m_sendMessageQueue = new LinkedList<>();
    }


    private void addToQueue(MessageWithValidation i_message)
    {
        synchronized (m_sendMessageQueue)
        {
            m_logger.d(TAG, "addToQueue " + i_message.getMessage().getType() + " initialized: " + m_isInitialized);
            // The snapshot is taken before the add, so it lists only the messages already waiting
            // ahead of this one, along with the time and whether init had run.
            final QueueStateInfo queueStateInfo = new QueueStateInfo(m_sendMessageQueue);
            m_sendMessageQueue.add(new MessageWithStateInfo(i_message, queueStateInfo));
            // Before init there is no worker to wake, so the message just waits in the queue.
            if (m_isInitialized)
            {
                m_sendMessageQueue.notify();
            }
        }
    }


    @Override
    public void init()
    {
        synchronized (m_sendMessageQueue)
        {
            // A second init only logs a warning, so a single instance starts at most one worker.
            if (!m_isInitialized)
            {
                // The flags are set under the lock, and the worker blocks on this same lock until
                // init returns.
                m_isInitialized = true;
                running = true;
                m_workerThread = new WorkerThread();
                m_workerThread.start();

                // Messages queued before init are discarded when no listener is registered yet;
                // otherwise the worker is woken to drain them.
                if (m_listeners == null || m_listeners.size() <= 0)
                {
                    m_sendMessageQueue.clear();
                }
                else if (!m_sendMessageQueue.isEmpty())
                {
                    m_sendMessageQueue.notify();
                }
            }
            else{
                m_logger.w(TAG, "init should be called only once. " +
                        "did the BGService got destroyed, then started again (while the application is still running)? " +
                        "it might happen on Oreo, when the user disabled 'BG activity' from the app's setting.");
            }
        }
    }


    /**
     * Clears running so the worker stops at its next check of the flag instead of taking another
     * message. Before init it does nothing.
     */
    @Override
    public void dispose()
    {
        synchronized (m_sendMessageQueue)
        {
            if (m_isInitialized)
            {
                running = false;
                // Wakes a worker that is waiting on an empty queue so it sees running cleared and
                // returns. A message already being delivered finishes first, and any messages
                // still queued are not delivered.
                m_sendMessageQueue.notify();
            }
        }
    }


    @Override
    public void register(IMessageListener i_listener)
    {
        m_listeners.register(i_listener);
    }


    @Override
    public void unRegister(IMessageListener i_listener)
    {
        m_listeners.unregister(i_listener);
    }


    public void removeAllListeners()
    {
        m_listeners.unregisterAll();
    }


    public void addMessage(MessageWithValidation message)
    {
        addToQueue(message);
    }


    /**
     * Wraps the message's type and data in a new MessageWithValidation; the listener may be null,
     * as in the one-argument form.
     */
    protected void addMessage(IMessage message, ISentValidationListener listener)
    {
        addMessage(new MessageWithValidation(message.getType(), message.getData(), listener));
    }


    protected void addMessage(IMessage message)
    {
        addMessage(new MessageWithValidation(message.getType(), message.getData(), null));
    }


    /**
     * Pairs a queued message with the queue snapshot taken when it was added.
     */
    private class MessageWithStateInfo
    {
        final MessageWithValidation m_message;
        final QueueStateInfo m_stateInfo;

        public MessageWithStateInfo(MessageWithValidation i_message, QueueStateInfo i_stateInfo)
        {
            m_message = i_message;
            m_stateInfo = i_stateInfo;
        }
    }

    private class QueueStateInfo
    {
        final List<Enum> m_currentQueueMessages = new LinkedList<>();
        final Long m_timestamp;
        /**
         * Records whether init had run when the message was queued; only waits for messages queued
         * after init are measured.
         */
        final boolean m_isQueueWasInitialized;

        public QueueStateInfo(Queue<MessageWithStateInfo> i_queue)
        {
            // create a list of messages types that are currently in queue ...
            m_timestamp = m_timeUtil.getCurrentTimeMillis();
            m_isQueueWasInitialized = m_isInitialized;
            for (MessageWithStateInfo messageWithStateInfo : i_queue)
            {
                m_currentQueueMessages.add(messageWithStateInfo.m_message.getMessage().getType());
            }
        }
    }


    private class WorkerThread extends Thread
    {
        @Override
        public void run()
        {
            while (running)
            {
                MessageWithValidation messageWithValidation;
                synchronized (m_sendMessageQueue)
                {
                    // Waits until init has run and a message is available, or until running is
                    // cleared; the condition is checked again after every wakeup.
                    while (running && (!m_isInitialized || m_sendMessageQueue.isEmpty()))
                    {
                        try
                        {
                            m_sendMessageQueue.wait();
                        }
                        catch (InterruptedException i_e)
                        {
                            // ignore exception
                        }
                    }

                    // Stopping takes priority over pending messages.
                    if (!running)
                    {
                        return;
                    }

                    // failsafe code, should never happen ...
                    final MessageWithStateInfo queuePoll = m_sendMessageQueue.poll();
                    messageWithValidation = queuePoll != null ? queuePoll.m_message : null;
                    if (queuePoll != null && queuePoll.m_stateInfo.m_isQueueWasInitialized)
                    {
                        // Example: a message queued at 10,000 ms and polled at 10,700 ms waited
                        // 700 ms, which is above 500, so the monitor log lists the message types
                        // that were ahead of it.
                        long queueTime = m_timeUtil.getCurrentTimeMillis() - queuePoll.m_stateInfo.m_timestamp;
                        if (queueTime > MESSAGE_QUEUE_TIME_LIMIT_FOR_MONITOR)
                        {
                            List<Enum> currentQueueMessages = queuePoll.m_stateInfo.m_currentQueueMessages;
                            m_logger.monitor(TAG, String.format("message (%s) was in queue more then %d ms messages in queue where : %s", messageWithValidation.getMessage().getType(), queueTime, currentQueueMessages));
                        }
                    }
                }
                // Delivery runs outside the lock, so producers can keep adding messages while
                // listeners work.
                m_logger.d(TAG, String.format("send message type: %s", messageWithValidation.getMessage().getType()));
                final MessageWithValidation finalMessageWithValidation = messageWithValidation;
                m_listeners.notifyObservers(new ObserverHelper.IObserverNotifier<IMessageListener>()
                {
                    @Override
                    public void notify(IMessageListener iMessageListener)
                    {
                        // Each listener is timed separately, so a slow one is named in the log by
                        // its class.
                        long start = m_timeUtil.getCurrentTimeMillis();
                        iMessageListener.onReceive(finalMessageWithValidation.getMessage());
                        // check if the message process time is less them middle time-frame for monitor
                        long procesTime = m_timeUtil.getCurrentTimeMillis() - start;
                        if (procesTime > MESSAGE_PROCESS_TIME_LIMIT_FOR_MONITOR)
                        {
                            m_logger.monitor(TAG, String.format("message (%s) processing by %s took %d ms", finalMessageWithValidation.getMessage().getType(), iMessageListener.getClass().getSimpleName(), procesTime));
                        }
                        if (procesTime > MESSAGE_PROCESS_TIME_LIMIT_FOR_WARNING)
                        {
                            m_logger.w(TAG, String.format("message (%s) processing by %s took %d ms", finalMessageWithValidation.getMessage().getType(), iMessageListener.getClass().getSimpleName(), procesTime));
                        }
                    }
                });
                // Called once per message, after notifyObservers returns.
                final ISentValidationListener sentValidationListener = messageWithValidation.getSentValidationListener();
                if (sentValidationListener != null)
                {
                    sentValidationListener.onMessageSent(messageWithValidation.getMessage());
                }
            }
        }
    }
}
