package at.valvanix.amliebstenimmer.data.source.bluetooth.types;

import java.util.Arrays;

/**
 * An unsigned 32-bit oven value as its 4 bytes, in the byte order of
 * {@link at.valvanix.amliebstenimmer.data.source.bluetooth.converter.UIntConverter}.
 */
public class UInt32 {

    private final byte[] data;

    public UInt32(final int value) {
        data = new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public UInt32(final byte[] data) {
        this.data = Arrays.copyOf(data, 4);
    }

    public byte[] getData() {
        return data;
    }
}
