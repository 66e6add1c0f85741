package at.valvanix.amliebstenimmer.data.source.bluetooth.types;

import java.util.Arrays;

/**
 * An unsigned 16-bit oven value as its 2 bytes, in the byte order of
 * {@link at.valvanix.amliebstenimmer.data.source.bluetooth.converter.UIntConverter}.
 */
public class UInt16 {

    private final byte[] data;

    public UInt16(final int value) {
        data = new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public UInt16(final byte[] data) {
        this.data = Arrays.copyOf(data, 2);
    }

    public byte[] getData() {
        return data;
    }
}
