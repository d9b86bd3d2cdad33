/*
 * Unchecked exception type with no message, cause or fields of its own.
 */
package com.intel.wearable.platform.content;

public class ContentStateException extends RuntimeException {
}
