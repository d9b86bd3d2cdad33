/*
 * Declares a named wake lock that can be acquired with or without a long argument and then
 * released.
 */
package com.intel.wearable.platform.timeiq.common.system;

/**
 * @file		IWakeLock.java
 * 
 * 				---------------------------
 * 
 * 
 * @brief		WakeLock interface
 * 
 *
 */
public interface IWakeLock 
{
	public void acquire();
	public void setName(final String str);
	public void release();
	public void acquire(final long val);
	
}
