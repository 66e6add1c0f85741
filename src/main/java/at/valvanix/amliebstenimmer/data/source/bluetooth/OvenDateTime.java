package at.valvanix.amliebstenimmer.data.source.bluetooth;

import at.valvanix.amliebstenimmer.data.source.bluetooth.types.UInt32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class holds the oven time.
 * <p>
 * The time is a 32 bit value in seconds since 2000-01-01.
 */
public class OvenDateTime {

    // the data type UInt32 object
    public UInt32 timestampUInt;

    // the time in seconds since 2000-01-01
    public int timestamp;

    /**
     * The constructor.
     *
     * @param timestampInSeconds the time in seconds since 2000-01-01
     */
    public OvenDateTime(final int timestampInSeconds) {
        timestamp = timestampInSeconds;
        timestampUInt = new UInt32(timestampInSeconds);
    }

    /**
     * @return the time as a byte array to send it to the oven
     */
    public byte[] getAsByteArray() {
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        try {
            // The catch exists only because OutputStream.write(byte[]) declares IOException. The
            // result is the 4 bytes of the UInt32 value.
            outStream.write(timestampUInt.getData());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outStream.toByteArray();
    }
}
