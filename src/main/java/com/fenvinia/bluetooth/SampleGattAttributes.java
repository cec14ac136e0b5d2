/*
 * Holds the UUID strings that name the wristband's GATT services, characteristics and one
 * descriptor, as shared static values with no behaviour.
 */
package com.fenvinia.bluetooth;

public class SampleGattAttributes {
    /**
     * The custom service and status UUIDs share one base and differ only in the fb0x part of the
     * third group.
     */
    public static String WRISTBAND_ADVERT_SERVICE = "450d494d-494c-fb00-4544-55544954414c";
    /**
     * These constants put a 16-bit short ID inside the standard Bluetooth base UUID ending
     * 0000-1000-8000-00805f9b34fb.
     */
    public static String WRISTBAND_ADVERT_DEVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    public static String WRISTBAND_ADVERT_BATTERY = "0000180f-0000-1000-8000-00805f9b34fb";

    public static String WRISTBAND_FIRMWARE_SERVICE = "f000ffc0-0451-4000-b000-000000000000";

    public static String WRISTBAND_USER_INFO = "450d494d-494c-fb01-4544-55544954414c";

    public static String WRISTBAND_STATUS_REQUEST = "450d494d-494c-fb02-4544-55544954414c";
    public static String WRISTBAND_STATUS_RECEIVE = "450d494d-494c-fb03-4544-55544954414c";
    public static String WRISTBAND_STATUS_CURRENT = "450d494d-494c-fb04-4544-55544954414c";

    public static String WRISTBAND_MODEL_CHECK = "00002a24-0000-1000-8000-00805f9b34fb";
    public static String WRISTBAND_FIRMWARE_CHECK = "00002a26-0000-1000-8000-00805f9b34fb";
    public static String WRISTBAND_BATTERY_CHECK = "00002a19-0000-1000-8000-00805f9b34fb";

    /**
     * Both send UUIDs share the firmware service's base and differ only in the last hex digit of
     * the first group.
     */
    public static String WRISTBAND_SEND_IDENTIFY = "f000ffc1-0451-4000-b000-000000000000";
    public static String WRISTBAND_SEND_BLOCK = "f000ffc2-0451-4000-b000-000000000000";

    /**
     * Under the GATT standard, writing this descriptor turns notifications or indications on or
     * off.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
