/*
 * Receives the tutorial's step changes from a fling, forward or back.
 */
package com.intel.wearable.tlc.main.tutorial;

/**
 * Told of the tutorial's swipes.
 */
public interface TutorialListener {
    void onNextStep();

    void onPreviousStep();
}
