package com.intel.wearable.platform.async.queue;

/**
 * NACK sent by the receiver: type 2, then the number of the packet it expects, big-endian, as
 * IsppSender.handleNack reads it back with HexBytes.bytesToInt.
 */
public class NackPacket {
    private final int expectedPacket;

    public NackPacket(int expectedPacket) {
        this.expectedPacket = expectedPacket;
    }

    public byte[] toBytes() {
        return new byte[]{2,
                (byte) (expectedPacket >>> 24),
                (byte) (expectedPacket >>> 16),
                (byte) (expectedPacket >>> 8),
                (byte) expectedPacket};
    }
}
