/*
 * Worker-side body of a queued task: runs execute and reports the result to onSuccess or
 * onFailure.
 */
package com.intel.wearable.platform.async.queue;

class TaskExecutor implements Runnable {

    final TaskRunner runner;

    TaskExecutor(TaskRunner taskRunner) {
        runner = taskRunner;
    }

    @Override
    public void run() {
        // If execute is interrupted, for example by TaskRunner's cancel(true) after a timeout, no
        // callback is made from here.
        try {
            if (runner.task.execute()) {
                runner.task.onSuccess();
            } else {
                runner.task.onFailure();
            }
        } catch (InterruptedException e) {
            // Do nothing
        }
    }
}
