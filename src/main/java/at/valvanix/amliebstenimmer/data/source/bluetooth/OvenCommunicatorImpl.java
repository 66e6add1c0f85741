package at.valvanix.amliebstenimmer.data.source.bluetooth;

import android.os.Handler;
import android.util.Log;

import at.valvanix.amliebstenimmer.data.source.bluetooth.converter.UIntConverter;
import at.valvanix.amliebstenimmer.services.BluetoothGattConnectionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the implementation of the {@link OvenCommunicator}. It handles the Bluetooth oven communication.
 */
class OvenCommunicatorImpl implements OvenCommunicator {

    // the log tag
    private static final String TAG = "OvenCommunicatorImpl";

    // the list to hold all commands which should be send
    private final List<OvenCommand> commandList = new ArrayList<>();

    // the list to restore commands after a sync command got executed
    private final List<OvenCommand> restoreList = new ArrayList<>();

    // the bluetooth service
    private final BluetoothGattConnectionService bluetoothGattService;

    // the transaction id counter
    private byte tidCounter = 0x00;

    // the boolean to define that we have to wait until the callback of the response from oven on a request was executed
    private boolean isWaitingForCallback = false;

    // a counter how many times the oven does not send a response on a command
    // after too many tries, a failure is executed on that oven callback and the command will be removed
    private int noResponseCounter = 0;

    /**
     * A handler which executes a runnable after a certain delay.
     */
    private final Handler noResponseHandler = new Handler();

    /**
     * The runnable will be executed after the {@link #noResponseHandler} handler got triggered.
     * It sets the {@link #isWaitingForCallback} to false and resends the current command,
     * or fails and removes it after too many tries.
     */
    private final Runnable noResponseRunnable = () -> {
        // Clearing the flag first is what lets performCommand below write again; with it still
        // set, performCommand would return without sending.
        isWaitingForCallback = false;

        // The counter is 0 on the first timeout and 1 on the second, so each of those resends the
        // head command. On the third timeout the head fails, which is about three seconds after
        // its first write.
        if (noResponseCounter >= 2 && !commandList.isEmpty()) {
            commandList.get(0).getOvenCallback().onFailure();
            commandList.remove(0);
            noResponseCounter = 0;

            // After a failed command is dropped, the next queued one is sent right away instead of
            // waiting for a new request.
            if (!commandList.isEmpty()) {
                performCommand();
            }
        } else {
            performCommand();
            noResponseCounter++;
        }
    };

    /**
     * The constructor.
     *
     * @param bluetoothGattConnectionService the bluetooth service
     */
    OvenCommunicatorImpl(final BluetoothGattConnectionService bluetoothGattConnectionService) {
        this.bluetoothGattService = bluetoothGattConnectionService;
    }

    @Override
    public void handleData(final byte[] data) {
        // oven responded - protect against more tries and remove runnable from handler
        noResponseCounter = 0;
        // The flag and the pending timeout are cleared before any performCommand call below.
        // Otherwise performCommand would be blocked, and the old timer would still resend.
        isWaitingForCallback = false;
        noResponseHandler.removeCallbacks(noResponseRunnable);

        // data has to have at least one byte
        if (data.length <= 0) {
            // Nothing is removed for an empty response, so this writes the same head command
            // again.
            performCommand();
            return;
        }

        // build data output string
        final StringBuilder responseDataBuilder = new StringBuilder();
        for (final byte b : data) {
            responseDataBuilder.append(b).append(" ");
        }

        Log.v(TAG, "[handleData] response: " + responseDataBuilder);

        // create command with response data from oven
        final OvenCommand responseCommand = new OvenCommand(data);

        final OvenCommand requestCommand;
        // The response is matched through OvenCommand.equals. The match may be any queued command,
        // not only the head.
        if (commandList.contains(responseCommand)) {
            requestCommand = commandList.get(commandList.indexOf(responseCommand));
            Log.v(TAG, "[handleData] request found");

            // if the command was found, send the next one in the queue
            if (requestCommand != null) {
                // The request is removed and the next command is written before its callback runs.
                // A command queued from inside the callback therefore lands after everything
                // already waiting.
                commandList.remove(requestCommand);
                performCommand();
            } else {
                performCommand();
                return;
            }
        } else {
            // if the command was not found, send the next one in the queue
            performCommand();
            return;
        }

        // Dispatch uses the response's command byte. Codes other than the four below are dropped
        // without calling any callback.
        switch (responseCommand.getCommand()) {
            // failure
            case OvenParameters.Commands.CMD_ERROR:
                if (requestCommand.getOvenCallback() != null) {
                    requestCommand.getOvenCallback().onFailure();
                }
                break;

            // the oven received the last command successful
            case OvenParameters.Commands.CMD_OK:
                // A plain OK also completes a sync request, just as a SYNC response does.
                if (requestCommand.getOvenCallback() != null) {
                    if (requestCommand.getOvenCallback() instanceof OvenSuccessCallback) {
                        ((OvenSuccessCallback) requestCommand.getOvenCallback()).onSuccess();
                    } else if (requestCommand.getOvenCallback() instanceof OvenSyncCallback) {
                        ((OvenSyncCallback) requestCommand.getOvenCallback()).onSyncSuccessful();
                    }
                }
                break;

            // sync was successful
            case OvenParameters.Commands.CMD_SYNC:
                if (requestCommand.getOvenCallback() instanceof OvenSyncCallback) {
                    ((OvenSyncCallback) requestCommand.getOvenCallback()).onSyncSuccessful();
                }
                break;

            // read function response
            case OvenParameters.Commands.CMD_READ_FUNC:
                // create oven settings overview and get the function code and the parameter data type
                final OvenSettingsOverview overview = new OvenSettingsOverview(Arrays.copyOfRange(data, 2, 6),
                        Arrays.copyOfRange(data, 6, 8), Arrays.copyOfRange(data, 8, 10),
                        Arrays.copyOfRange(data, 10, data.length));
                // The response data was split above as: bytes 2 to 5 are the timestamp, 6 to 7 the
                // offset, 8 to 9 the size, and 10 onward the payload. A response shorter than 10
                // bytes makes the last copyOfRange throw. Function code and data type come from
                // the matched request, not from the response.
                final int functionCode = requestCommand.getFuncCode();
                // Data types above 0x7F, such as DATE_TIME (0x8E), are held here as negative
                // bytes, so comparisons against them need a (byte) cast. Without the cast, the int
                // 142 never equals the byte -114.
                final byte datatype = requestCommand.getDataType();

                // settings read
                if (functionCode == OvenParameters.FunctionCodes.DEVICE) {
                    if (datatype == OvenParameters.DeviceDataTypes.CONFIG) {
                        // create the settings from the oven with the received data
                        final OvenSettings ovenSettings = new OvenSettings(overview.data);

                        if (requestCommand.getOvenCallback() instanceof OvenSettingsCallback) {
                            ((OvenSettingsCallback) requestCommand.getOvenCallback()).onSettingsReceived(ovenSettings);
                        }
                    }

                    // status read
                    else if (datatype == OvenParameters.DeviceDataTypes.STATUS) {
                        // Twelve 2-byte fields plus two single bytes need 26 bytes. With a shorter
                        // payload no status is built and the callback is never called.
                        if (overview.data.length >= 26) {
                            // create the status from the oven with the received data
                            final OvenStatus ovenStatus = new OvenStatus(Arrays.copyOfRange(overview.data, 0, 2),
                                    Arrays.copyOfRange(overview.data, 2, 4), Arrays.copyOfRange(overview.data, 4, 6),
                                    Arrays.copyOfRange(overview.data, 6, 8), Arrays.copyOfRange(overview.data, 8, 10),
                                    Arrays.copyOfRange(overview.data, 10, 12), Arrays.copyOfRange(overview.data, 12, 14),
                                    Arrays.copyOfRange(overview.data, 14, 16), Arrays.copyOfRange(overview.data, 16, 18),
                                    Arrays.copyOfRange(overview.data, 18, 20), Arrays.copyOfRange(overview.data, 20, 22),
                                    Arrays.copyOfRange(overview.data, 22, 24), overview.data[24], overview.data[25]);

                            Log.v(TAG, "[OvenCommand - OvenStatus] status");
                            if (requestCommand.getOvenCallback() instanceof OvenStatusCallback) {
                                ((OvenStatusCallback) requestCommand.getOvenCallback()).onOvenStatus(ovenStatus);
                            }
                        }
                    }

                    // oven datetime in seconds since 2000-01-01
                    else if (datatype == OvenParameters.DeviceDataTypes.SETTINGS) {
                        // The whole payload is handed to the 32-bit converter, the same way as for
                        // the SYSTEM date/time read below.
                        final OvenDateTime dateTime = new OvenDateTime(UIntConverter.uInt32ToInt(overview.data));
                        Log.v(TAG, "[handleData] read time - timestamp: " + dateTime.timestamp);

                        if (requestCommand.getOvenCallback() instanceof OvenTimeCallback) {
                            ((OvenTimeCallback) requestCommand.getOvenCallback()).onTimeReceived(dateTime);
                        }
                    }
                }

                // oven datetime in seconds since 2000-01-01
                else if (functionCode == OvenParameters.FunctionCodes.SYSTEM && datatype == (byte) OvenParameters.SystemDataTypes.DATE_TIME) {
                    final OvenDateTime dateTime = new OvenDateTime(UIntConverter.uInt32ToInt(overview.data));
                    Log.v(TAG, "[handleData] read time - timestamp: " + dateTime.timestamp);

                    if (requestCommand.getOvenCallback() instanceof OvenTimeCallback) {
                        ((OvenTimeCallback) requestCommand.getOvenCallback()).onTimeReceived(dateTime);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets all communication with oven and also the oven callback.
     */
    private void resetAllCommunication() {
        // Pending commands are parked so restoreAfterSyncCommunication can requeue them. They keep
        // their old transaction ids.
        if (!commandList.isEmpty()) {
            restoreList.addAll(commandList);
        }
        commandList.clear();
        // Clearing the flag lets the sync command be written at once, even while a response to an
        // older command is still outstanding; that command's timeout and tries go with it.
        isWaitingForCallback = false;
        noResponseCounter = 0;
        noResponseHandler.removeCallbacks(noResponseRunnable);
    }

    /**
     * Will execute the command if it is not waiting for an oven callback and contains a command.
     */
    private void performCommand() {
        Log.v(TAG, "[performCommand] isWaitingForCallback: " + isWaitingForCallback + ", commandList size: " + commandList.size());

        if (!isWaitingForCallback && !commandList.isEmpty()) {
            // The flag is set before the write so that a nested call cannot send a second command
            // before the response arrives.
            isWaitingForCallback = true;
            final boolean writeSuccess = bluetoothGattService.writeCharacteristic(commandList.get(0).getCommandAsByteArray());

            if (writeSuccess) {
                // Each successful write arms a one-second timeout that resends or fails the head
                // command.
                noResponseHandler.postDelayed(noResponseRunnable, 1000);
            } else {
                // writing to oven failed, remove first command from queue and recall onFailure
                commandList.get(0).getOvenCallback().onFailure();
                commandList.remove(0);
                isWaitingForCallback = false;
                // the commands queued behind it go on
                performCommand();
            }
        }
    }

    /**
     * True, if the passed OvenCommand should be added to the command list.
     * True, if the command list is empty or the last command in the list is not equal to the passed command.
     *
     * @param command the OvenCommand which should be added to the command list
     * @return true, if the passed OvenCommand should be added to the command list
     * false, if the passed OvenCommand should not be added to the command list
     */
    private boolean shouldAddCommand(final OvenCommand command) {
        // Only the tail is compared, so an equal command further up the queue does not stop the
        // add. When the add is skipped, the passed callback is never called.
        if (commandList.isEmpty()) {
            return true;
        } else {
            return !commandList.get(commandList.size() - 1).isSameOvenCommand(command);
        }
    }

    /**
     * True, if the last command in command list should be replaced with a newer one.
     *
     * @param command the new command which should replace a previous one
     * @return true the last command should be replaced
     * false the last command should not be replaced
     */
    private boolean replaceCommandIfNecessary(final OvenCommand command) {
        if (commandList.isEmpty()) {
            return false;
        }

        // The newer write takes the tail's place, so only the latest values are sent. The callback
        // of the replaced command is never called.
        if (commandList.get(commandList.size() - 1).isSameOvenCommand(command)) {
            commandList.remove(commandList.get(commandList.size() - 1));
            commandList.add(command);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void sync(final OvenSyncCallback callback) {
        resetAllCommunication();
        // Numbering restarts at 0 for the sync, so the next command gets id 1. tidCounter is a
        // byte: incrementing past 127 wraps to -128, and ids repeat every 256 commands.
        tidCounter = 0x00;
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_SYNC, null);
        command.setOvenCallback(callback);
        commandList.add(command);
        performCommand();
    }

    @Override
    public void readSettings(final OvenSettingsCallback callback) {
        tidCounter++;
        final ReadFunc readFunc = new ReadFunc(OvenParameters.FunctionCodes.DEVICE, (byte) 0x00, OvenParameters.DeviceDataTypes.CONFIG, 0, 0);
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_READ_FUNC, readFunc.getAsByteArray());
        command.setOvenCallback(callback);

        if (shouldAddCommand(command)) {
            commandList.add(command);
        }
        performCommand();
    }

    @Override
    public void writeSettings(final int language, final int volume, final int brightness,
                              final OvenSuccessCallback callback) {
        tidCounter++;

        final OvenSettings settings = new OvenSettings(language, volume, brightness);
        final WriteFunc writeData = new WriteFunc(OvenParameters.FunctionCodes.DEVICE, (byte) 0x00,
                OvenParameters.DeviceDataTypes.CONFIG, 0, settings.getAsByteArray().length, settings.getAsByteArray());
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_WRITE_FUNC, writeData.getAsByteArray());
        command.setOvenCallback(callback);

        if (!replaceCommandIfNecessary(command)) {
            commandList.add(command);
        }
        performCommand();
    }

    @Override
    public void selectProgram(final int programNumber, final OvenSuccessCallback callback) {
        tidCounter++;

        final OvenProgram program = new OvenProgram(programNumber);
        final WriteFunc writeProgram = new WriteFunc(OvenParameters.FunctionCodes.DEVICE, (byte) 0x00, OvenParameters.DeviceDataTypes.OVEN_SELECT_PROGRAM,
                0, program.getAsByteArray().length, program.getAsByteArray());
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_WRITE_FUNC, writeProgram.getAsByteArray());
        command.setOvenCallback(callback);

        if (!replaceCommandIfNecessary(command)) {
            commandList.add(command);
        }
        performCommand();
    }

    @Override
    public void selectNextProgram(final OvenSuccessCallback callback) {
        writeStep(OvenParameters.DeviceDataTypes.OVEN_NEXT_PROGRAM, callback);
    }

    @Override
    public void selectPreviousProgram(final OvenSuccessCallback callback) {
        writeStep(OvenParameters.DeviceDataTypes.OVEN_PREV_PGROGRAM, callback);
    }

    /**
     * Steps the oven's program selection; each step is queued, as each one moves the selection.
     */
    private void writeStep(final int dataType, final OvenSuccessCallback callback) {
        tidCounter++;
        final WriteFunc writeStep = new WriteFunc(OvenParameters.FunctionCodes.DEVICE, (byte) 0x00, dataType, 0, 0);
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_WRITE_FUNC, writeStep.getAsByteArray());
        command.setOvenCallback(callback);
        commandList.add(command);
        performCommand();
    }

    @Override
    public void startSelectedProgram(final OvenSuccessCallback callback) {
        tidCounter++;
        final WriteFunc writeProgram = new WriteFunc(OvenParameters.FunctionCodes.DEVICE, (byte) 0x00,
                OvenParameters.DeviceDataTypes.OVEN_START_SELECTED, 0, 0);
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_WRITE_FUNC, writeProgram.getAsByteArray());
        command.setOvenCallback(callback);
        if (!replaceCommandIfNecessary(command)) {
            commandList.add(command);
        }
        performCommand();
    }

    @Override
    public void stopRunningProgram(final OvenSuccessCallback callback) {
        tidCounter++;
        final WriteFunc writeProgram = new WriteFunc(OvenParameters.FunctionCodes.DEVICE, (byte) 0x00,
                OvenParameters.DeviceDataTypes.OVEN_STOP_PROGRAM, 0, 0);
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_WRITE_FUNC, writeProgram.getAsByteArray());
        command.setOvenCallback(callback);
        if (!replaceCommandIfNecessary(command)) {
            commandList.add(command);
        }
        performCommand();
    }

    @Override
    public void restoreAfterSyncCommunication() {
        Log.v(TAG, "[restoreAfterSyncCommunication] commands to restore: " + restoreList.size());
        // Restored commands are appended after anything queued since the sync, in their original
        // order.
        this.commandList.addAll(restoreList);
        restoreList.clear();
        performCommand();
    }

    @Override
    public void readTime(OvenTimeCallback callback) {
        tidCounter++;
        final ReadFunc readFunc = new ReadFunc(OvenParameters.FunctionCodes.SYSTEM, (byte) 0x00, OvenParameters.SystemDataTypes.DATE_TIME, 0, 0);
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_READ_FUNC, readFunc.getAsByteArray());
        command.setOvenCallback(callback);

        if (shouldAddCommand(command)) {
            commandList.add(command);
        }
        performCommand();
    }

    @Override
    public void setTime(int timestamp, OvenSuccessCallback callback) {
        tidCounter++;
        final OvenDateTime dateTime = new OvenDateTime(timestamp);
        final WriteFunc writeTime = new WriteFunc(OvenParameters.FunctionCodes.SYSTEM, (byte) 0x00,
                OvenParameters.SystemDataTypes.DATE_TIME, 0, 4, dateTime.getAsByteArray());
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_WRITE_FUNC, writeTime.getAsByteArray());
        command.setOvenCallback(callback);
        // Unlike the other requests, time writes are always appended, even when an equal command
        // is already last in the queue.
        commandList.add(command);
        performCommand();
    }

    @Override
    public void readStatus(OvenStatusCallback callback) {
        tidCounter++;
        final ReadFunc readFunc = new ReadFunc(OvenParameters.FunctionCodes.DEVICE, (byte) 0x00, OvenParameters.DeviceDataTypes.STATUS, 0, 0);
        final OvenCommand command = new OvenCommand(tidCounter, OvenParameters.Commands.CMD_READ_FUNC, readFunc.getAsByteArray());
        command.setOvenCallback(callback);

        if (shouldAddCommand(command)) {
            commandList.add(command);
        }
        performCommand();
    }
}
