/*
 * Enumerates seven value kinds: text, integer, floating and two-dimensional numeric types.
 */
package com.intel.wearable.platform.timeiq.dbobjects;

enum PrimitiveType {STRING, LONG, DOUBLE, DOUBLE_2D, INT_2D ,FLOAT ,INT}
