/*
 * Protocol codes for the oven's Bluetooth link, grouped as constant-only annotation types kept
 * only in source. The communicator builds requests from a command code, a function code and a data
 * type, then matches each response's command code to pick the callback to run.
 */
package at.valvanix.amliebstenimmer.data.source.bluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Collection of commands and parameters for oven control.
 */
public class OvenParameters {

    @Retention(RetentionPolicy.SOURCE)
    @interface GroupFunctions {

    }

    /**
     * Constant functions codes for oven control.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FunctionCodes {
        /**
         * A DEVICE read is routed by data type to the settings, status or time callback. A SYSTEM
         * read is only handled for DATE_TIME.
         */
        int DEVICE = 0;
        int SYSTEM = 1;
        int EVENT_LOG = 2;
    }

    /**
     * Constant commands codes for oven control
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Commands {
        /**
         * In a response, OK completes a success or sync callback and ERROR calls onFailure. SYNC
         * completes a sync and READ_FUNC carries read data; any other code is ignored.
         */
        int CMD_OK = 0x01;
        int CMD_RESEND = 0x02;
        int CMD_ERROR = 0x03;
        int CMD_WAIT = 0x04;
        /**
         * Sent after the queue is cleared and the transaction counter is reset to zero.
         */
        int CMD_SYNC = 0x08;
        int CMD_READ_VARIABLE = 0x10;
        int CMD_WRITE_VARIABLE = 0x11;
        int CMD_READ_MEMORY = 0x13;
        int CMD_WRITE_MEMORY = 0x14;
        int CMD_FLASH = 0x09;
        int CMD_READ_STATUS = 0x0D;
        int CMD_STOP_PROG = 0x0E;
        int CMD_START_PROG = 0x0F;
        int CMD_READ_INFO = 0x0C;
        int CMD_READ_DATA = 0x16;
        int CMD_WRITE_DATA = 0x17;
        /**
         * Response layout: bytes 2–5 timestamp, 6–7 offset, 8–9 size, then the payload.
         */
        int CMD_READ_FUNC = 0x18;
        int CMD_WRITE_FUNC = 0x19;
        int CMD_READ_MEMORY_EXT = 0x1A;
        int CMD_WRITE_MEMORY_EXT = 0x1B;
        int CMD_WRITE_CONT_CMD = 0x1C;
        int CMD_READ_CONT_STATUS = 0x1D;
    }

    /**
     * System data types.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemDataTypes {
        int INFO_BOOT = 0x80;
        int INFO_BOOT_TEXT = 0x81;
        int INFO_OS = 0x84;
        int INFO_OS_TEXT = 0x85;
        /**
         * This is above 127, so the communicator compares it as a byte: (byte) 0x8E is -114.
         */
        int DATE_TIME = 0x8E;
    }

    /**
     * Device data types.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceDataTypes {
        int INFO = 0x00;
        int ENABLE = 0x02;
        int DISABLE = 0x03;
        int CALIBRATION = 0x04;
        int CALIBRATION_DEFAULT = 0x05;
        int CALIBRATION_LOAD = 0x06;
        int CALIBRATION_SAVE = 0x07;
        /**
         * Used for both reading and writing the 8-byte settings block.
         */
        int CONFIG = 0x08;
        int CONFIG_DEFAULT = 0x09;
        int CONFIG_LOAD = 0x0A;
        int CONFIG_SAVE = 0x0B;
        int PARAMETER = 0x0C;
        int PARAMETER_DEFAULT = 0x0D;
        int PARAMETER_LOAD = 0x0E;
        int PARAMETER_SAVE = 0x0F;
        int SETTINGS = 0x10;
        int SETTINGS_RESET = 0x11;
        /**
         * A status response needs at least 26 payload bytes; shorter ones get no callback.
         */
        int STATUS = 0x14;
        int SAFETY_STATUS = 0x16;
        int DIAGNOSTICS = 0x18;
        int DIAGNOSTICS_RESET = 0x19;
        int ERROR = 0x1A;
        int ERROR_RESET = 0x1B;
        int STATISTICS = 0x1C;
        int STATISTICS_RESET = 0x1D;
        /**
         * Values from 0x80 on are negative as bytes; a request keeps their low 8 bits.
         */
        int OVEN_DYN_MENU_TEXT = 0x80;
        int OVEN_DYN_MENU_TEXT_CLEAR = 0x81;
        int OVEN_DYN_MENU_TEXT_LOAD = 0x82;
        int OVEN_DYN_MENU_TEXT_SAVE = 0x83;
        /**
         * Carries a one-byte program index in the request payload.
         */
        int OVEN_SELECT_PROGRAM = 0x84;
        int OVEN_NEXT_PROGRAM = 0x85;
        int OVEN_PREV_PGROGRAM = 0x86;
        int OVEN_START_SELECTED = 0x87;
        int OVEN_START_SPECIFIED = 0x88;
        int OVEN_STOP_PROGRAM = 0x89;
        int OVEN_SAVE_DEFAULT_PROGRAMS = 0x8A;
    }

    public static final int TIME_OFFSET = 946681200;
}
