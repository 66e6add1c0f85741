package at.valvanix.amliebstenimmer.data.source.bluetooth;

import at.valvanix.amliebstenimmer.data.source.bluetooth.types.UInt32;
import at.valvanix.amliebstenimmer.data.source.bluetooth.types.UInt8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * This class holds the settings of the oven.
 */
public class OvenSettings {

    // the data type for language
    public UInt8 language;

    // the data type for audio volume
    public UInt8 volume;

    // the data type for display brightness
    public UInt8 brightness;

    // the data type for an unused byte
    public UInt8 reserved1;

    // the data type for 4 unused bytes
    public UInt32 reserved32;

    /**
     * The constructor with all relevant attributes.
     *
     * @param language   the language
     * @param volume     the audio volume during operation
     * @param brightness the display brightness during operation
     */
    public OvenSettings(int language, int volume, int brightness) {
        this.language = new UInt8(language);
        this.volume = new UInt8(volume);
        this.brightness = new UInt8(brightness);
        // Reserved fields are always sent as zero when settings are built from user values.
        this.reserved1 = new UInt8(0);
        this.reserved32 = new UInt32(0);
    }

    /**
     * The constructor from the raw data received from the oven.
     *
     * @param data the data to create the object
     */
    public OvenSettings(byte[] data) {
        // The layout is language, volume, brightness, one reserved byte, then four reserved bytes,
        // for 8 bytes in total. The data must hold at least 4 bytes, or indexing throws. Bytes 4
        // to 7 that are missing are filled with zeros by copyOfRange.
        this.language = new UInt8(data[0]);
        this.volume = new UInt8(data[1]);
        this.brightness = new UInt8(data[2]);
        this.reserved1 = new UInt8(data[3]);
        this.reserved32 = new UInt32(Arrays.copyOfRange(data, 4, 8));
    }

    /**
     * @return the object oven settings as a byte array to send it to the oven
     */
    public byte[] getAsByteArray() {
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        try {
            // The write order must match the order read in the byte[] constructor, so that sent
            // and received settings keep the same 8-byte layout.
            outStream.write(language.getData());
            outStream.write(volume.getData());
            outStream.write(brightness.getData());
            outStream.write(reserved1.getData());
            outStream.write(reserved32.getData());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outStream.toByteArray();
    }
}
