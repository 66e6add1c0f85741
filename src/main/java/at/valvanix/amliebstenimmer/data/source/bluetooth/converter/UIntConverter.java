package at.valvanix.amliebstenimmer.data.source.bluetooth.converter;

/**
 * Reads the oven's unsigned values. Every multi-byte value on the oven link is little-endian
 * (lowest byte first); {@link at.valvanix.amliebstenimmer.data.source.bluetooth.types.UInt16} and
 * {@link at.valvanix.amliebstenimmer.data.source.bluetooth.types.UInt32} write them the same way.
 */
public class UIntConverter {

    public static int uInt8ToInt(final byte data) {
        return data & 0xFF;
    }

    public static int uInt16ToInt(final byte[] data) {
        return (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
    }

    public static int uInt32ToInt(final byte[] data) {
        return uInt16ToInt(data) | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
    }
}
