package com.dorsazo.library;

import java.io.Serializable;

/**
 * Class for interfacing with discovered Bluetooth Devices
 *
 */
public class EDBLEDevice implements Serializable {

    protected String name;

    /**
     * Public and writable, and getAddress() returns this same field, so a direct write changes
     * what getAddress() reports.
     */
    public String address;

    protected EDBLEDeviceType type;

    protected int rssi;

    /**
     * @param name    Bluetooth name of device
     * @param address Bluetooth MAC address
     * @param type    Int value representing the type of the device
     * @param rssi    Signal strength
     */
    public EDBLEDevice(String name, String address, int type, int rssi) {
        this.name = name;
        this.address = address;
        // Stored as the enum; any int other than 4 to 9, including -1, becomes UNKNOWN.
        this.type = EDBLEDeviceType.fromIntValue(type);
        this.rssi = rssi;
    }

    /**
     * @return Bluetooth name of this device
     */
    public String getName() {
        return name;
    }

    /**
     * @return Bluetooth MAC address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return Type of this device
     */
    public EDBLEDeviceType getType() {
        return type;
    }

    /**
     * @return Signal strength
     */
    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "EDBLEDevice [name=" + name + ", address=" + address + ", type=" + type + ", rssi=" + rssi + "]";
    }

}
