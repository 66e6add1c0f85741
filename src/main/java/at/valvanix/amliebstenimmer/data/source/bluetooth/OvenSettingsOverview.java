package at.valvanix.amliebstenimmer.data.source.bluetooth;

import at.valvanix.amliebstenimmer.data.source.bluetooth.converter.UIntConverter;

/**
 * This class has the overview of the oven settings.
 */
public class OvenSettingsOverview {

    // the timestamp
    public int timestamp;

    // the offset
    public int dataOffset;

    // the size of the data
    public int dataSize;

    // the raw data
    public byte[] data;

    /**
     * The constructor.
     *
     * @param timestamp the timestamp as 32 bit value
     * @param dataOffset offset for content of attribute "data"
     * @param dataSize size for content of attribute "data"
     * @param data raw data
     */
    public OvenSettingsOverview(final byte[] timestamp, final byte[] dataOffset, final byte[] dataSize, final byte[] data) {
        // dataOffset and dataSize are stored but never checked against data.length. Readers use
        // data directly.
        this.timestamp = UIntConverter.uInt32ToInt(timestamp);
        this.dataOffset = UIntConverter.uInt16ToInt(dataOffset);
        this.dataSize = UIntConverter.uInt16ToInt(dataSize);
        // The array is kept as passed. OvenCommunicatorImpl hands in a fresh copyOfRange result.
        this.data = data;
    }
}
