package com.intel.wearable.platform.timeiq.common.messagehandler;

/**
 * a message together with a {@link ISentValidationListener} attached to it.
 * @param <T>
 * @param <D>
 */
class MessageWithValidation<T extends Enum, D> {
    private final MessageImpl<T,D> m_message;
    private final ISentValidationListener m_validationListener;

    /**
     *
     * @param type message type
     * @param data data attached to the message
     * @param validationListener {@link ISentValidationListener}
     */

    MessageWithValidation(T type, D data, ISentValidationListener validationListener) {
        // The message is built here from type and data. Only the listener is kept as passed in,
        // and it may be whatever the caller supplied.
        m_message = new MessageImpl<>(type,data);
        m_validationListener = validationListener;
    }

    ISentValidationListener getSentValidationListener(){ return m_validationListener;}
    MessageImpl<T,D> getMessage(){ return m_message;}
 }
