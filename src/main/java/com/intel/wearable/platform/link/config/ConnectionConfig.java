/*
 * Holds link settings with fixed defaults, exposed only through getters; since there is no setter
 * and no other constructor, every instance reports the same values and gets a DefaultDelayPolicy.
 */
package com.intel.wearable.platform.link.config;

import com.intel.wearable.platform.link.config.policy.DefaultDelayPolicy;
import com.intel.wearable.platform.link.config.policy.DelayPolicy;

public final class ConnectionConfig {
  /**
   * Same value as the fixed 19-byte length that HandshakeFrame builds.
   */
  private int headerSize = 19;
  private int windowSize = 2000;
  private byte flagMask = 0x20;
  private long initialDelay = 1000;
  private int maxAttempts = 5;
  /**
   * 60 * 1000 gives 60000, half of maxTimeout's 120000.
   */
  private long timeout = 60 * 1000;
  private long maxTimeout = 120 * 1000;
  private long pingInterval = 2 * 1000;
  private long idleTimeout = 10 * 1000;
  private long connectTimeout = 30 * 1000;
  private DelayPolicy delayPolicy;

  public ConnectionConfig() {
    // Each config gets its own DefaultDelayPolicy, which returns the negated request length.
    this.delayPolicy = new DefaultDelayPolicy();
  }

  public int getHeaderSize() {
    return headerSize;
  }

  public int getWindowSize() {
    return windowSize;
  }

  public byte getFlagMask() {
    return flagMask;
  }

  public long getInitialDelay() {
    return initialDelay;
  }

  public int getMaxAttempts() {
    return maxAttempts;
  }

  public long getTimeout() {
    return timeout;
  }

  public long getMaxTimeout() {
    return maxTimeout;
  }

  public long getPingInterval() {
    return pingInterval;
  }

  public long getIdleTimeout() {
    return idleTimeout;
  }

  public long getConnectTimeout() {
    return connectTimeout;
  }

  public DelayPolicy getDelayPolicy() {
    return delayPolicy;
  }

}
