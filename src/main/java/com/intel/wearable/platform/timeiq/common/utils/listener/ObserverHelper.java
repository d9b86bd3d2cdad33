/*
 * Keeps a set of observers of type E and runs a supplied notifier on each one, either on the
 * caller's thread or inside a task handed to an Executor. The copy-on-write set lets observers
 * register or unregister while a notification is running, since each loop walks a snapshot taken
 * when it starts. Duplicates are ignored and iteration follows insertion order. The breakable
 * variants stop at the first observer whose notifier returns true.
 */
package com.intel.wearable.platform.timeiq.common.utils.listener;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

/**
 * ObserverHelper is a helper class to manage the observers of an internal generic observer pattern.
 */

public class ObserverHelper<E> {
    private static final String TAG = "TSO " + ObserverHelper.class.getSimpleName();
    private CopyOnWriteArraySet<E> observerSet;

    public ObserverHelper() {
        observerSet = new CopyOnWriteArraySet<>();
    }

    public void register(E observer) throws IllegalArgumentException {
        if (observer == null) {
            throw new IllegalArgumentException("observer cannot be null");
        }
        observerSet.add(observer);
    }

    /**
     * Every element is checked before any is added, so a null anywhere leaves the set unchanged.
     */
    public void registerAll(Collection<E> observers) throws IllegalArgumentException {
        if (observers == null) {
            throw new IllegalArgumentException("observers cannot be null");
        }

        // make sure we are not adding any null objects
        for (E observer : observers) {
            if (observer == null) {
                throw new IllegalArgumentException("observers cannot be null");
            }
        }

        observerSet.addAll(observers);
    }

    /**
     * Removing an observer that is not registered does nothing.
     */
    public void unregister(E observer) {
        observerSet.remove(observer);
    }

    public void unregisterAll() {
        observerSet.clear();
    }

    public interface IObserverNotifier<E> {
        void notify(E listener);
    }

    public int size() {
        return observerSet.size();
    }

    public void notifyObservers(IObserverNotifier<E> observerNotifier) {
        // An exception from the notifier reaches the caller and skips the remaining observers.
        for (E observer : observerSet) {
            observerNotifier.notify(observer);
        }
    }

    /**
     * The snapshot is taken when the executor runs the task, not at this call, so observers
     * registered in between are notified.
     */
    public void notifyObservers(final Executor executor, final IObserverNotifier<E> observerNotifier) {

        // send our callback to the executor
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // One failing notifier ends the pass for the observers after it; the exception is
                // logged and does not reach the executor.
                try {
                    for (E observer : observerSet) {
                        observerNotifier.notify(observer);
                    }
                } catch (Exception e) {
                    TSOLogger.get().e(TAG, "Runnable Exception:", e);
                }
            }
        });
    }


    /**
     * Breakable listener interface
     */
    public interface IBreakableObserverNotifier<E> {
        boolean notify(E listener);
    }

    public void notifyObservers(IBreakableObserverNotifier<E> breakableObserverNotifier) {
        for (E observer : observerSet) {
            // Returning true means the event was handled, and later observers are not called.
            if (breakableObserverNotifier.notify(observer)) break;
        }
    }

    public void notifyObservers(final Executor executor, final IBreakableObserverNotifier<E> breakableObserverNotifier) {
        // send our listener callback to the executor
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Same as the breakable synchronous loop, but any exception is logged here instead
                // of being thrown to the caller.
                try {
                    for (E observer : observerSet) {
                        if (breakableObserverNotifier.notify(observer)) break;
                    }
                } catch (Exception e) {
                    TSOLogger.get().e(TAG, "Runnable Exception:", e);
                }
            }
        });

    }

}
