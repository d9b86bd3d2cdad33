/*
 * Empty package-private class with no fields or methods.
 */
package com.intel.wearable.platform.ble.transfer.outgoing;

class Placeholder {
}
