package com.intel.wearable.platform.timeiq.common.textmessage;

/**
 * Interface for the engine responsible for getting new text messages from different sources,
 * extract intents out of them and report results through ITextMessageListener interface.<br>
 *
 */
public interface ITextMessageEngine {
    /**
     * Register text message listener in order to get new received/sent messages and reminders.<br>
     * @param listener Listener implementation.
     */
    void registerListener(ITextMessageListener listener);

    /**
     * Start operating the engine.<br>
     */
    void startEngine();

    /**
     * Stop operating the engine.<br>
     */
    void stopEngine();
}
