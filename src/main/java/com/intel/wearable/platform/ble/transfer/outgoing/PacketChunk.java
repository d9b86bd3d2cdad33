/*
 * Pairs a packet with the transfer it was read from, since ChannelPool.nextPacket picks that
 * transfer itself.
 */
package com.intel.wearable.platform.ble.transfer.outgoing;

import com.intel.wearable.platform.ispp.packet.OutgoingPacket;

public class PacketChunk {
    public final OutgoingTransfer transfer;
    public final OutgoingPacket packet;

    public PacketChunk(OutgoingTransfer transfer, OutgoingPacket packet) {
        this.transfer = transfer;
        this.packet = packet;
    }
}
