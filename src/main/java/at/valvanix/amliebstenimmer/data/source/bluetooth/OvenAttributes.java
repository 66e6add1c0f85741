/*
 * Names the GATT services and characteristics the oven exposes and maps their UUID strings to
 * readable labels. The standard entries use the Bluetooth base UUID form
 * 0000xxxx-0000-1000-8000-00805f9b34fb. The communication service and its two command
 * characteristics instead share a vendor-specific 128-bit pattern. lookup only reads the map,
 * which the static block fills once when the class is initialised.
 */
package at.valvanix.amliebstenimmer.data.source.bluetooth;

import java.util.HashMap;

public class OvenAttributes {

    /**
     * Primary Services
     **/
    public static String SERVICE_GENERIC_ACCESS = "00001800-0000-1000-8000-00805f9b34fb";
    public static String SERVICE_GENERIC_ATTRIBUTE = "00001801-0000-1000-8000-00805f9b34fb";
    /**
     * Unlike the standard services, this UUID does not follow the Bluetooth base form;
     * CHAR_CMD_RECEIVE and CHAR_CMD_RESPONSE share its prefix pattern.
     */
    public static String SERVICE_COMMUNICATION = "01ff0100-ba5e-f4ee-5ca1-eb1e5e4b1ce0";
    public static String SERVICE_DEVICE_INFORMATION = "0000180a-0000-1000-8000-00805f9b34fb";

    /** Generic Access Profile **/
    public static String CHAR_DEVICE_NAME = "00002a00-0000-1000-8000-00805f9b34fb";
    public static String CHAR_APPEARANCE = "00002a01-0000-1000-8000-00805f9b34fb";

    /** Generic Attribute **/
    public static String CHAR_SERVICE_CHANGED = "00002a05-0000-1000-8000-00805f9b34fb";

    /** Communication **/
    public static String CHAR_CMD_RECEIVE = "01ff0101-ba5e-f4ee-5ca1-eb1e5e4b1ce0";
    public static String CHAR_CMD_RESPONSE = "01ff0102-ba5e-f4ee-5ca1-eb1e5e4b1ce0";

    /** Device Information **/
    public static String CHAR_MANUFACTURER = "00002a29-0000-1000-8000-00805f9b34fb";
    public static String CHAR_MODEL_NUMBER = "00002a24-0000-1000-8000-00805f9b34fb";
    public static String CHAR_SERIAL_NUMBER = "00002a25-0000-1000-8000-00805f9b34fb";
    public static String CHAR_HARDWARE_REVISION = "00002a27-0000-1000-8000-00805f9b34fb";
    public static String CHAR_FIRMWARE_REVISION = "00002a26-0000-1000-8000-00805f9b34fb";
    public static String CHAR_SOFTWARE_REVISION = "00002a28-0000-1000-8000-00805f9b34fb";

    /**
     * The map is keyed by the constant values at class initialisation; because the fields are not
     * final, reassigning one later does not update the map.
     */
    private static HashMap<String, String> attributes = new HashMap<>();
    static {
        attributes.put(SERVICE_GENERIC_ACCESS, "Generic Access");
        attributes.put(SERVICE_GENERIC_ATTRIBUTE, "Generic Attribute");
        attributes.put(SERVICE_COMMUNICATION, "Communication");
        attributes.put(SERVICE_DEVICE_INFORMATION, "Device Information");
        attributes.put(CHAR_SERVICE_CHANGED, "Service Changed");
        attributes.put(CHAR_DEVICE_NAME, "Device Name");
        attributes.put(CHAR_APPEARANCE, "Appearance");
        attributes.put(CHAR_CMD_RECEIVE, "Command Receive");
        attributes.put(CHAR_CMD_RESPONSE, "Command Response");
        attributes.put(CHAR_MANUFACTURER, "Manufacturer Name");
        attributes.put(CHAR_MODEL_NUMBER, "Model Number");
        attributes.put(CHAR_SERIAL_NUMBER, "Serial Number");
        attributes.put(CHAR_HARDWARE_REVISION, "Hardware Revision");
        attributes.put(CHAR_FIRMWARE_REVISION, "Firmware Revision");
        attributes.put(CHAR_SOFTWARE_REVISION, "Software Revision");
    }

    /**
     * Matching is an exact, case-sensitive string comparison, so
     * lookup("00002a00-0000-1000-8000-00805f9b34fb", "Unknown") gives "Device Name", while the
     * same UUID in upper case, or a null uuid, gives "Unknown". UUID.toString() yields lower case,
     * so its output matches.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
