/*
 * Wraps a byte array to print it as spaced hex, and converts four big-endian bytes to an int.
 */
package com.intel.wearable.platform.async.queue;

public class HexBytes {
    private byte[] data = new byte[0];

    public HexBytes(byte data) {
        this.data = new byte[]{data};
    }

    public HexBytes(byte[] data) {
        this.data = data;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            int len = bytes.length;
            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes two uppercase digits with single spaces between, so {0x0A,
                // 0xFF} gives "0A FF".
                sb.append(String.format("%02X", bytes[i]));
                if (i + 1 < len) sb.append(" ");
            }
        }
        return sb.toString();
    }

    public static int bytesToInt(byte[] data) {
        // Reads data[0..3] big-endian, so {1, 2, 3, 4} gives 0x01020304; data[0] needs no mask
        // because the shift by 24 pushes its sign bits out.
        return ((data[0] << 24) |
                (data[1] & 0xFF) << 16 |
                (data[2] & 0xFF) << 8 |
                (data[3] & 0xFF));
    }

    @Override
    public String toString() {
        return toHex(data);
    }


}
