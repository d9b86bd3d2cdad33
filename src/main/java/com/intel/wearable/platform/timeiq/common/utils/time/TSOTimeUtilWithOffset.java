/*
 * Shifts the clock by a constant so that it reads the given time at construction and then advances
 * in real time. Every inherited relative check follows the shift.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

public class TSOTimeUtilWithOffset extends TSOTimeUtil {
  private long offset;

  public TSOTimeUtilWithOffset(final long time){
    // For example, a time 1 hour ahead of the real clock stores +3,600,000; later readings stay
    // that far ahead.
    offset = time - super.getCurrentTimeMillis();
  }

  @Override
  public long getCurrentTimeMillis(){
    return super.getCurrentTimeMillis() + offset;
  }

  public long getOffset() {
    return offset;
  }

  public void setOffset(long offset){
    this.offset = offset;
  }
}
