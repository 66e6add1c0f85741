package at.valvanix.amliebstenimmer.data.source.bluetooth;

/**
 * The payload of a WRITE_FUNC request: the layout of {@link ReadFunc}, with the data to write
 * after the header.
 */
class WriteFunc extends ReadFunc {

    WriteFunc(final int functionCode, final byte index, final int dataType, final int offset, final int size) {
        super(functionCode, index, dataType, offset, size);
    }

    WriteFunc(final int functionCode, final byte index, final int dataType, final int offset, final int size,
              final byte[] data) {
        super(functionCode, index, dataType, offset, size, data);
    }
}
