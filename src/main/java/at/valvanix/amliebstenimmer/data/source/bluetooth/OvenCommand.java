/*
 * Represents one oven frame: byte 0 is the transaction id, byte 1 the command code, and the
 * remaining bytes are the payload. Commands are built either from parts or from a received frame,
 * and getCommandAsByteArray rebuilds the same layout. equals matches frames by transaction id
 * alone, while isSameOvenCommand compares the payload, command code and callback and ignores the
 * transaction id. An attached callback travels with the command.
 */
package at.valvanix.amliebstenimmer.data.source.bluetooth;

import at.valvanix.amliebstenimmer.data.source.bluetooth.converter.UIntConverter;
import at.valvanix.amliebstenimmer.data.source.bluetooth.types.UInt8;

import java.util.Arrays;

public class OvenCommand {

    private final static String TAG = "OvenCommand";

    private UInt8 tid;
    private UInt8 command;
    private byte[] data;

    private OvenCommunicator.OvenCallback ovenCallback;

    /**
     * A null payload becomes an empty array, so the encoded frame always has at least the two
     * header bytes; a non-null array is kept as given, not copied.
     */
    public OvenCommand(UInt8 tid, UInt8 command, byte[] data) {
        this.tid = tid;
        this.command = command;

        if (data == null)
            this.data = new byte[]{};
        else
            this.data = data;
    }

    public OvenCommand(byte tid, int command, byte[] data) {
        this.tid = new UInt8(tid);
        this.command = new UInt8(command);

        if (data == null)
            this.data = new byte[]{};
        else
            this.data = data;
    }

    public OvenCommand(byte tid, byte command, byte[] data) {
        this.tid = new UInt8(tid);
        this.command = new UInt8(command);

        if (data == null)
            this.data = new byte[]{};
        else
            this.data = data;
    }

    /**
     * The frame must hold at least two bytes: an empty frame fails at frame[0], and a one-byte
     * frame makes copyOfRange(frame, 2, 1) throw IllegalArgumentException. For {0x05, 0x10, 0xAA},
     * tid is 5, command is 0x10 and the payload is {0xAA}.
     */
    public OvenCommand(final byte[] frame) {

        tid = new UInt8(frame[0]);
        command = new UInt8(frame[1]);
        data = Arrays.copyOfRange(frame, 2, frame.length);
    }

    /**
     * A three-byte payload encodes to five bytes: tid, command, then the payload in order.
     */
    public byte[] getCommandAsByteArray() {

        byte[] cmd = new byte[2 + data.length];
        cmd[0] = tid.getData();
        cmd[1] = command.getData();

        for (int i = 0; i < data.length; ++i) {
            cmd[i+2] = data[i];
        }

        return cmd;
    }

    public byte getTid() {
        return tid.getData();
    }

    public byte getCommand() {
        return command.getData();
    }

    /**
     * The payload is parsed through ReadFunc on every call, and the function code is widened from
     * UInt16 to int.
     */
    public int getFuncCode() {

        return UIntConverter.uInt16ToInt(new ReadFunc(data).functionCode.getData());
    }

    public byte getDataType() {
        return new ReadFunc(data).dataType.getData();
    }

    public OvenCommunicator.OvenCallback getOvenCallback() {
        return ovenCallback;
    }

    public void setOvenCallback(OvenCommunicator.OvenCallback callback) {
        this.ovenCallback = callback;
    }

    /**
     * Matches equivalent requests under different transaction ids; the callback must be the same
     * object, not merely an equal one.
     */
    public boolean isSameOvenCommand(OvenCommand ovenCommand) {
        return Arrays.equals(ovenCommand.data, this.data) &&
                ovenCommand.getCommand() == this.getCommand() &&
                ovenCommand.getOvenCallback() == this.getOvenCallback();
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof OvenCommand))
            return false;

        // Only the transaction id counts, so collection lookups such as indexOf or remove find a
        // command by tid whatever its payload.
        return ((OvenCommand)obj).getTid() == this.getTid();
    }
}
