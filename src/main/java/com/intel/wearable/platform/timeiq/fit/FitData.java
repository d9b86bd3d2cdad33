/*
 * Immutable snapshot of fitness figures: a step count, a calorie count, a goal value, and a
 * timestamp for each of the steps and the goal. The constructor sets every field once, and the
 * getters and toString only read them.
 */
package com.intel.wearable.platform.timeiq.fit;

public class FitData {

    private final int mSteps;
    private final float mCalories;
    private final double mGoalValue;
    private final long mStepsTodayTimeStamp;
    private final long mGoalTimeStamp;

    //region init
    public FitData(int steps, float calories, long stepsTodayTimeStamp, double goalValue, long goalTimeStamp) {
        // The argument order is not the field order. The steps timestamp is the third argument and
        // comes before the goal value, so a caller that swaps them has its long widened silently
        // into the goal's double.
        mSteps = steps;
        mCalories = calories;
        mGoalValue = goalValue;
        mStepsTodayTimeStamp = stepsTodayTimeStamp;
        mGoalTimeStamp = goalTimeStamp;
    }
    //endregion

    public int getSteps() {
        return mSteps;
    }

    public float getCalories() {
        return mCalories;
    }

    public long getStepsTodayTimeStamp() {
        return mStepsTodayTimeStamp;
    }

    public double getGoalValue() {
        return mGoalValue;
    }

    public long getGoalTimeStamp() {
        return mGoalTimeStamp;
    }

    @Override
    public String toString() {
        return "FitData{" +
                "mSteps=" + mSteps +
                ", mCalories=" + mCalories +
                ", mGoalValue=" + mGoalValue +
                ", mStepsTodayTimeStamp=" + mStepsTodayTimeStamp +
                ", mGoalTimeStamp=" + mGoalTimeStamp +
                '}';
    }
}
