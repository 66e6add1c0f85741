package at.valvanix.amliebstenimmer.data.source.bluetooth.types;

/**
 * An unsigned 8-bit oven value; only the low 8 bits of the given int are kept.
 */
public class UInt8 {

    private final byte data;

    public UInt8(final int value) {
        data = (byte) value;
    }

    public byte getData() {
        return data;
    }
}
