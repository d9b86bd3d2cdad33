package com.intel.wearable.platform.timeiq.common.messagehandler;

public class MessageUtils {


    /**
     * add INIT_COMPLETED message to the internal engine.
     * @param internalEngine    a {@link IInternalMessageEngine} in order to add the message {@link InnerMessageType#INIT_COMPLETED}
     * @param initializedComponent part of the message {@link InitializedComponents}
     * @return MessageImpl added to the internal engine.
     */
    public static MessageImpl sendInitDoneMsg(IInternalMessageEngine internalEngine, InitializedComponents initializedComponent) {
        // The instance returned is the same one given to the engine. With InternalEngineMock it is
        // built but never delivered.
        MessageImpl msg = new MessageImpl<>(InnerMessageType.INIT_COMPLETED,
                new InitializationCompletedMsg(initializedComponent));
        internalEngine.addMessage(msg);
        return msg;
    }
 }
