/*
 * Builds and parses the 8-byte header that comes before READ_FUNC and WRITE_FUNC data. The int and
 * byte arguments are packed into UInt16 and UInt8 holders, which keep the low-byte-first order,
 * and getAsByteArray joins them with the data. The byte-array constructor does the reverse, so a
 * payload that is written and read back gives the same field values.
 */
package at.valvanix.amliebstenimmer.data.source.bluetooth;

import at.valvanix.amliebstenimmer.data.source.bluetooth.types.UInt16;
import at.valvanix.amliebstenimmer.data.source.bluetooth.types.UInt8;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The payload of a READ_FUNC request: function code (2 bytes), index (1), data type (1), offset (2),
 * size (2), then the data (none for a read).
 */
class ReadFunc {

    public UInt16 functionCode;
    public UInt8 index;
    public UInt8 dataType;
    public UInt16 offset;
    public UInt16 size;
    public byte[] data;

    /**
     * A read sends no data, so its payload is just the 8-byte header.
     */
    ReadFunc(final int functionCode, final byte index, final int dataType, final int offset, final int size) {
        this(functionCode, index, dataType, offset, size, new byte[]{});
    }

    ReadFunc(final int functionCode, final byte index, final int dataType, final int offset, final int size,
             final byte[] data) {
        this.functionCode = new UInt16(functionCode);
        this.index = new UInt8(index);
        this.dataType = new UInt8(dataType);
        this.offset = new UInt16(offset);
        this.size = new UInt16(size);
        this.data = data;
    }

    /**
     * Reads a payload written by {@link #getAsByteArray()}.
     */
    ReadFunc(final byte[] payload) {
        // Padding to 8 bytes lets a short payload parse: missing header bytes read as zero, and
        // the data is then empty.
        final byte[] head = Arrays.copyOf(payload, 8);
        functionCode = new UInt16(Arrays.copyOfRange(head, 0, 2));
        index = new UInt8(head[2]);
        dataType = new UInt8(head[3]);
        offset = new UInt16(Arrays.copyOfRange(head, 4, 6));
        size = new UInt16(Arrays.copyOfRange(head, 6, 8));
        data = payload.length > 8 ? Arrays.copyOfRange(payload, 8, payload.length) : new byte[]{};
    }

    byte[] getAsByteArray() {
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Example: function code 0x0102 is written as the byte 02, then the byte 01.
        outStream.write(functionCode.getData(), 0, 2);
        outStream.write(index.getData());
        outStream.write(dataType.getData());
        outStream.write(offset.getData(), 0, 2);
        outStream.write(size.getData(), 0, 2);
        outStream.write(data, 0, data.length);
        return outStream.toByteArray();
    }
}
