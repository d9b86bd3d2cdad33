/*
 * Turns change signals into ACTIVE_MOMENT_INTEREST_CHANGE messages for moments whose interest has
 * one fixed type. A subclass calls handleActiveMomentsAlert or handleActiveMomentsUpdate; either
 * one queues a task on the executor. That task queries the active-moments provider with a type
 * filter and posts a message only if some moments match.
 */
package com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.momentos.ActiveMoments;
import com.intel.wearable.platform.timeiq.momentos.ActiveMomentsProvider;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AInterestChangeNotifier {

    /**
     * One thread shared by every subclass that takes this default, so their tasks run one at a
     * time in submission order.
     */
    protected static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    private final ActiveMomentsProvider activeMomentsProvider;
    private final InterestTypeCriteria criteria;
    protected final IExternalMessageEngine externalMessageEngine;
    private final InterestType interestType;
    private final ExecutorService executorService;


    public AInterestChangeNotifier(ActiveMomentsProvider activeMomentsProvider, IExternalMessageEngine externalMessageEngine, InterestType interestType, ExecutorService executorService) {
        this.activeMomentsProvider = activeMomentsProvider;
        this.externalMessageEngine = externalMessageEngine;
        this.interestType = interestType;
        this.executorService = executorService;

        // Built once from the fixed type and reused for every provider query.
        this.criteria = new InterestTypeCriteria(interestType);
    }

    private ActiveMoments getActiveMomentsFromProvider() {
        return activeMomentsProvider.getActiveMoments(criteria);
    }

    protected void handleActiveMomentsAlert() {
        handleActiveMomentChange(InterestChangeLevel.ALERT);

    }

    protected void handleActiveMomentsUpdate() {
        handleActiveMomentChange(InterestChangeLevel.UPDATE);
    }

    private void handleActiveMomentChange(InterestChangeLevel level)   {

        // Returns at once; the provider is queried only when the task runs on the executor, so the
        // result reflects state at that moment, not at the time of the signal.
        executorService.submit(new CheckActiveMomentsAndSendMessageTask(level));


    }

    private class CheckActiveMomentsAndSendMessageTask implements Runnable{

        private final InterestChangeLevel severity;

        private CheckActiveMomentsAndSendMessageTask(InterestChangeLevel severity) {
            this.severity = severity;
        }

        @Override
        public void run() {
            ActiveMoments activeMoments = getActiveMomentsFromProvider();
            // Null or empty results send nothing; for example, if no active moment has a
            // MUSIC_PLAYER interest, that notifier posts no message.
            if (activeMoments != null && !activeMoments.isEmpty()) {

                InterestChangeMessage message = new InterestChangeMessage(interestType, activeMoments, severity);
                MessageImpl<MessageType, InterestChangeMessage> msg = new MessageImpl<>(MessageType.ACTIVE_MOMENT_INTEREST_CHANGE, message);
                externalMessageEngine.addMessage(msg);

            }
        }
    }
}
