package at.valvanix.amliebstenimmer.data.source.bluetooth;

/**
 * Class representation of an oven program.
 */
public class OvenProgram {
    public byte programIndex;

    /**
     * Constructs a new oven program.
     *
     * @param programIndex the program index to run
     */
    public OvenProgram(int programIndex) {
        // The cast keeps only the low 8 bits. For example, 300 becomes 44, and 200 is stored as
        // -56 but still sent as 0xC8.
        this.programIndex = (byte) programIndex;
    }

    /**
     * @return the program as byte array
     */
    public byte[] getAsByteArray() {
        return new byte[]{programIndex};
    }
}
