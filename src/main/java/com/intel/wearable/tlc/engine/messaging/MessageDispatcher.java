/*
 * Passes messages to every registered listener on one background thread that exists only between
 * start() and stop(). dispatch() queues one job per message, so listeners see messages one at a
 * time and in the order they were dispatched. Two pieces of state are shared: the listener list,
 * which any thread may change, and the executor field, which the object's lock guards in start(),
 * stop() and dispatch().
 */
package com.intel.wearable.tlc.engine.messaging;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands the SDK's external messages, which TlcBgService receives, on to the program's listeners on
 * one thread of its own, between start() and stop().
 */
public class MessageDispatcher {

    private static final String TAG = "TLC_MessageDispatcher";

    /**
     * Copy-on-write, so register and unRegister may run while the worker thread walks the list. A
     * walk sees the list as it was when it began. Duplicates are kept, so a listener added twice
     * is called twice per message.
     */
    private final List<IMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final ITSOLogger logger;
    /**
     * Null before start() and after stop(); a later start() makes a new executor.
     */
    private ExecutorService executor;

    public MessageDispatcher() {
        logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

    public void register(IMessageListener listener) {
        listeners.add(listener);
    }

    public void unRegister(IMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdown() still runs the jobs already queued but accepts no new ones, so messages
            // dispatched just before stop() are still delivered.
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Messages that come before start() or after stop() are dropped.
     */
    public synchronized void dispatch(final IMessage message) {
        if (executor == null) {
            logger.w(TAG, "dispatch: not started, dropped " + message.getType());
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (IMessageListener listener : listeners) {
                    try {
                        listener.onReceive(message);
                    } catch (RuntimeException e) {
                        logger.e(TAG, "dispatch: listener failed on " + message.getType(), e);
                    }
                }
            }
        });
    }
}
